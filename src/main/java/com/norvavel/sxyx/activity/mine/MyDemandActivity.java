/*
 * Hosts two MyDemandFragment pages, built with arguments 0 and 1, in a ViewPager linked to a
 * TabLayout. The tabs are titled from two string resources in list order, and the tab items are
 * then re-spaced by setIndicator(). The screen opts into event-bus delivery and closes itself when
 * a demand-published-successfully event arrives.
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
import com.norvavel.sxyx.fragment.MyDemandFragment;
import com.norvavel.sxyx.util.EventCenter;
import com.norvavel.sxyx.util.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的需求
 */

public class MyDemandActivity extends BaseActivity implements View.OnClickListener {

    public static void start(Context context) {
        context.startActivity(new Intent(context, MyDemandActivity.class));
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_mydemand;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        StatusBarUtil.setColor(this, 0);

        ((TextView) $(R.id.tv_title)).setText(R.string.buy_goods);

        TabLayout tabLayout = (TabLayout) $(R.id.tablayout);
        ViewPager vp = (ViewPager) $(R.id.vp_demand);

        $(R.id.iv_back).setOnClickListener(this);

        List<BaseFragment> list = new ArrayList<>();
        // List order sets the tab titles: argument 0 sits under the in-progress title and argument
        // 1 under the completed title.
        list.add(MyDemandFragment.newInstance(0));
        list.add(MyDemandFragment.newInstance(1));
        vp.setAdapter(new DemandPagerAdapter(list, getSupportFragmentManager()));

        // setupWithViewPager builds the tabs from the adapter's getPageTitle, so it must follow
        // setAdapter. setIndicator runs after it so that the tab views it adjusts already exist.
        tabLayout.setupWithViewPager(vp);
        // Passes 120 pixels for both margins, not dp, so the visible spacing changes with screen
        // density.
        setIndicator(tabLayout, 120, 120);
    }

    /**
     * getCount follows the list size, but titles has exactly two entries, so the list must hold no
     * more than two fragments or getPageTitle goes out of bounds.
     */
    private class DemandPagerAdapter extends FragmentPagerAdapter {

        private List<BaseFragment> mList;
        private String[] titles;

        public DemandPagerAdapter(List<BaseFragment> list, FragmentManager fm) {
            super(fm);
            mList = list;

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

    /**
     * Takes the first child of the TabLayout as the strip of tab views, clears each tab's padding
     * and sets its left and right margins in pixels. Any cast or null failure from a different
     * internal layout is caught and printed, and the tabs keep their default spacing.
     */
    public void setIndicator(TabLayout tabs, int leftPx, int rightPx) {
        try {
            // the first child of TabLayout is the strip holding the tab views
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

    /**
     * Returns true to opt into the event delivery that onEvent() below relies on.
     */
    @Override
    protected boolean needEventBus() {
        return true;
    }

    @Override
    public void onEvent(EventCenter eventCenter) {
        super.onEvent(eventCenter);
        // Once a demand is published, this screen closes instead of staying behind it.
        if (eventCenter.type == EventCenter.EVENT_PUBLISH_DEMAND_SUCCESS) {
            finish();
        }
    }
}
