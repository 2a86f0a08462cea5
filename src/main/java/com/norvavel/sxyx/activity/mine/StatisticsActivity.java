/*
 * Shows two statistics pages, the user one and the purchase one, in a ViewPager whose tabs are
 * built from the pager's page titles. The status bar is made transparent, and the back button
 * leaves the screen.
 */
package com.norvavel.sxyx.activity.mine;

import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.norvavel.sxyx.R;
import com.norvavel.sxyx.base.BaseActivity;
import com.norvavel.sxyx.fragment.MyPurchaseStatisticsFragment;
import com.norvavel.sxyx.fragment.UserStatisticsFragment;
import com.norvavel.sxyx.util.StatusBarUtil;

/**
 * 我的统计: the user statistics and the purchase statistics pages.
 */
public class StatisticsActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected int getLayout() {
        return R.layout.activity_my_statistics;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // A transparent colour lets this layout's own background show behind the status bar.
        StatusBarUtil.setColor(this, Color.TRANSPARENT);
        $(R.id.iv_back).setOnClickListener(this);
        // Fresh instances are made on every init. FragmentPagerAdapter calls getItem only for a
        // position whose fragment is not already in the fragment manager, so after a recreation
        // the restored fragments may be shown instead of these.
        final Fragment[] fragments = {UserStatisticsFragment.newInstance(), MyPurchaseStatisticsFragment.newInstance()};
        // Titles are matched to fragments by index, so both arrays must keep the same order and
        // length, two here.
        final String[] titles = {getString(R.string.user_statistics), getString(R.string.purchase_statistics)};
        ViewPager vp_statistics = $(R.id.vp_statistics);
        // The anonymous adapter reads the final local arrays, so the count and titles come
        // straight from them.
        vp_statistics.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments[position];
            }

            @Override
            public int getCount() {
                return fragments.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        TabLayout tablayout = $(R.id.tablayout);
        // setupWithViewPager makes one tab per page from getPageTitle and keeps the tab selection
        // and the pager's page in step.
        tablayout.setupWithViewPager(vp_statistics);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            onBackPressed();
        }
    }
}
