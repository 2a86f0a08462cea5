/*
 * Shows a logistics screen with a back button and two tabs. Each tab is a LogisticsFragment
 * created with "0" or "1" and held in a ViewPager. PagerAdapter supplies the fragments by
 * position, and setupWithViewPager makes TabLayout read its tab labels from getPageTitle.
 */
package com.norvavel.sxyx.activity.mine;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.norvavel.sxyx.R;
import com.norvavel.sxyx.base.BaseActivity;
import com.norvavel.sxyx.base.BaseFragment;
import com.norvavel.sxyx.fragment.LogisticsFragment;
import com.norvavel.sxyx.util.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

public class LogisticsActivity extends BaseActivity implements View.OnClickListener {

    public static void start(Context context) {
        context.startActivity(new Intent(context, LogisticsActivity.class));
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_logistics;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        StatusBarUtil.setColor(this, Color.TRANSPARENT);

        TextView tv_title = (TextView) $(R.id.tv_title);
        tv_title.setText(R.string.logistics);

        $(R.id.iv_back).setOnClickListener(this);

        TabLayout tablayout = (TabLayout) $(R.id.tablayout);
        ViewPager viewpager = (ViewPager) $(R.id.viewpager);

        // List order sets the tab order: "0" is the first tab, titled arriving, and "1" is the
        // second, titled arrived.
        List<BaseFragment> list = new ArrayList<>();
        list.add(LogisticsFragment.newInstance("0"));
        list.add(LogisticsFragment.newInstance("1"));

        viewpager.setAdapter(new PagerAdapter(list, getSupportFragmentManager()));
        tablayout.setupWithViewPager(viewpager);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
        }
    }

    private class PagerAdapter extends FragmentPagerAdapter {
        private List<BaseFragment> mList;
        /**
         * Titles are matched to mList by index. The array has exactly two slots, so a third
         * fragment needs a third title as well.
         */
        private String[] titles = new String[2];

        PagerAdapter(List<BaseFragment> list, FragmentManager fm) {
            super(fm);
            mList = list;
            titles[0] = getResources().getString(R.string.arriving);
            titles[1] = getResources().getString(R.string.arrived);
        }

        @Override
        public Fragment getItem(int i) {
            return mList.get(i);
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
