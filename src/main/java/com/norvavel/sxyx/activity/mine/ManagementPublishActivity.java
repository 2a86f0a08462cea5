/*
 * Shows two pages of ManagementPublishFragment, built with arguments 0 and 1, in a ViewPager tied
 * to a TabLayout whose two titles come from string resources. init builds the fragment list, hands
 * it to the inner pager adapter, links the tabs and then resets the margins of the tab views
 * through setIndicator. The screen subscribes to the event bus and closes itself when an
 * EVENT_PUBLISH_SUPPLY_SUCCESS event arrives.
 */
package com.norvavel.sxyx.activity.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.norvavel.sxyx.R;
import com.norvavel.sxyx.base.BaseActivity;
import com.norvavel.sxyx.base.BaseFragment;
import com.norvavel.sxyx.fragment.ManagementPublishFragment;
import com.norvavel.sxyx.util.EventCenter;
import com.norvavel.sxyx.util.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

public class ManagementPublishActivity extends BaseActivity implements View.OnClickListener {

	public static void start(Context context) {
		context.startActivity(new Intent(context, ManagementPublishActivity.class));
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		StatusBarUtil.setColor(this,0);
		TabLayout tablayout = $(R.id.tablayout);
		ViewPager vpDemand = $(R.id.vp_demand);
		$(R.id.iv_back).setOnClickListener(this);
		List<BaseFragment> fragmentList = new ArrayList<>();
		fragmentList.add(ManagementPublishFragment.newInstance(0));
		fragmentList.add(ManagementPublishFragment.newInstance(1));
		vpDemand.setAdapter(new DemandPagerAdapter(fragmentList, getSupportFragmentManager()));
		// setIndicator runs after this call because it walks the tab views that setupWithViewPager
		// creates from the adapter's page titles; before it the strip would have no children to
		// adjust.
		tablayout.setupWithViewPager(vpDemand);
		setIndicator(tablayout, 64, 64);
	}

	/**
	 * Clears padding and sets raw pixel margins on every child of the tab strip, so 64 and 64 are
	 * pixels, not dp. If the first child is not a LinearLayout or a child lacks LinearLayout
	 * params, the exception is logged and the tabs keep their current layout.
	 */
	public void setIndicator(TabLayout tabs, int leftPx, int rightPx) {
		try {
			// the first child of the TabLayout is the strip holding the tab views
			LinearLayout ll_tab = (LinearLayout) tabs.getChildAt(0);
			for (int i = 0; i < ll_tab.getChildCount(); i++) {
				View child = ll_tab.getChildAt(i);
				child.setPadding(0, 0, 0, 0);
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) child.getLayoutParams();
				params.leftMargin = leftPx;
				params.rightMargin = rightPx;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_back:
				onBackPressed();
				break;
		}
	}

	@Override
	public void onEvent(EventCenter event) {
		super.onEvent(event);
		// Only the publish-supply success event closes this screen; every event still passes
		// through the base class handling first.
		if(event.type == EventCenter.EVENT_PUBLISH_SUPPLY_SUCCESS)
			finish();

	}

	@Override
	protected boolean needEventBus() {
		return true;
	}

	@Override
	protected int getLayout() {
		return R.layout.activity_publish_manage;
	}


	/**
	 * Page positions map straight onto the fragment list, while titles holds exactly two entries,
	 * so the list passed in must not hold more than two fragments or getPageTitle goes out of
	 * bounds.
	 */
	private class DemandPagerAdapter extends FragmentPagerAdapter {
		private List<BaseFragment> mList;
		private String[] titles;

		public DemandPagerAdapter(List<BaseFragment> list, FragmentManager fm) {
			super(fm);
			this.mList = list;
			titles = new String[2];
			titles[0] = getResources().getString(R.string.in_progress);
			titles[1] = getResources().getString(R.string.completed);
		}

		@Override
		public Fragment getItem(int position) {
			return mList.get(position);
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}
	}

}
