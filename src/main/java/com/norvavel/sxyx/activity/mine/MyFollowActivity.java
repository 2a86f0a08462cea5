/*
 * Shows a two-tab screen: a MomentsFragment page and a FollowFragment page in a ViewPager linked
 * to a TabLayout. The tab labels come from a fixed title array in the adapter, matched by list
 * position. The only click handled is the back button.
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

import com.norvavel.sxyx.R;
import com.norvavel.sxyx.base.BaseActivity;
import com.norvavel.sxyx.base.BaseFragment;
import com.norvavel.sxyx.fragment.FollowFragment;
import com.norvavel.sxyx.fragment.MomentsFragment;
import com.norvavel.sxyx.util.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的关注
 */

public class MyFollowActivity extends BaseActivity implements View.OnClickListener {

    public static void start(Context context) {
        context.startActivity(new Intent(context, MyFollowActivity.class));
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_myfollow;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        StatusBarUtil.setColor(this, 0);

        $(R.id.iv_back).setOnClickListener(this);

        TabLayout tabLayout = (TabLayout) $(R.id.tablayout);
        ViewPager vp = (ViewPager) $(R.id.vp_myfollow);

        List<BaseFragment> list = new ArrayList<>();
        // Order matters: position 0 takes the first title and position 1 the second.
        list.add(MomentsFragment.newInstance());
        list.add(FollowFragment.newInstance());
        vp.setAdapter(new FollowPagerAdapter(list, getSupportFragmentManager()));
        // Must follow setAdapter, since the tabs are created from the adapter's getPageTitle.
        tabLayout.setupWithViewPager(vp);
    }

    /**
     * getCount follows the list size while titles has two entries, so the list must not grow past
     * two.
     */
    private class FollowPagerAdapter extends FragmentPagerAdapter {

        private List<BaseFragment> mList;

        /**
         * Literal labels instead of string resources, indexed by page position.
         */
        private final String[] titles = new String[]{"动态", "关注"};

        FollowPagerAdapter(List<BaseFragment> list, FragmentManager fm) {
            super(fm);
            mList = list;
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
        }
    }
}
