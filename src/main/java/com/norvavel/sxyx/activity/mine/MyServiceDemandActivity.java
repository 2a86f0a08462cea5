/*
 * Shows two MyServiceDemandFragment pages in a ViewPager with a TabLayout, titled from the
 * in_progress and completed strings, and finishes when a publish-service success event comes in.
 * init looks up views in the activity_mydemand layout shared with the other tabbed screens, fills
 * the pager through the inner adapter, ties the tabs to it and then adjusts the tab views'
 * spacing. Both the back icon and the event handler close the activity.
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
import android.widget.TextView;

import com.norvavel.sxyx.R;
import com.norvavel.sxyx.base.BaseActivity;
import com.norvavel.sxyx.base.BaseFragment;
import com.norvavel.sxyx.fragment.MyServiceDemandFragment;
import com.norvavel.sxyx.util.EventCenter;
import com.norvavel.sxyx.util.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

public class MyServiceDemandActivity extends BaseActivity implements View.OnClickListener {

    public static void start(Context context) {
        Intent intent = new Intent(context, MyServiceDemandActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        StatusBarUtil.setColor(this, 0);
        TextView tvTitle = $(R.id.tv_title);
        tvTitle.setText(R.string.need_service);
        TabLayout tabLayout = $(R.id.tablayout);
        ViewPager viewPager = $(R.id.vp_demand);
        $(R.id.iv_back).setOnClickListener(this);
        List<BaseFragment> list = new ArrayList<>();
        // The integer passed to newInstance matches the page position, and the adapter labels
        // position 0 in_progress and position 1 completed.
        list.add(MyServiceDemandFragment.newInstance(0));
        list.add(MyServiceDemandFragment.newInstance(1));
        DemandPagerAdapter pagerAdapter = new DemandPagerAdapter(list, getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        // Runs after the tabs are created from the adapter; before setupWithViewPager the strip
        // has no children to adjust.
        setIndicator(tabLayout, 120, 120);

    }

    /**
     * The margins are set as raw pixel values; no dip conversion is
     * done, so 120 means 120 px on every density.
     */
    public void setIndicator(TabLayout tabs, int leftPx, int rightPx) {
        try {
            // the first child of the TabLayout is the strip holding the tab views
            LinearLayout ll_tab = (LinearLayout) tabs.getChildAt(0);
            // Tabs are handled one by one: padding goes to zero and both side margins become 120
            // px, e.g. two tabs take 480 px of margin in total.
            for (int i = 0; i < ll_tab.getChildCount(); i++) {
                View child = ll_tab.getChildAt(i);
                child.setPadding(0, 0, 0, 0);
                // Assumes each tab sits in a LinearLayout; a different internal layout throws and
                // lands in the catch below, which only logs.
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
        if (v.getId() == R.id.iv_back) {
            onBackPressed();
        }
    }

    @Override
    public void onEvent(EventCenter eventCenter) {
        super.onEvent(eventCenter);
        // This check is the same one MyServiceActivity makes, so a publish-service success closes
        // both screens if both are open.
        if (eventCenter.type == EventCenter.EVENT_PUBLISH_SERVICE_SUCCESS) {
            finish();
        }
    }

    private class DemandPagerAdapter extends FragmentPagerAdapter {
        private List<BaseFragment> mList;
        /**
         * Two labels for two pages; a longer fragment list would make getPageTitle index past this
         * array.
         */
        private final String[] titles = new String[2];

        /**
         * Being an inner class lets the constructor read labels through the activity's
         * getResources.
         */
        public DemandPagerAdapter(List<BaseFragment> list, FragmentManager fm) {
            super(fm);
            this.mList = list;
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

    @Override
    protected int getLayout() {
        return R.layout.activity_mydemand;
    }

    @Override
    protected boolean needEventBus() {
        return true;
    }
}
