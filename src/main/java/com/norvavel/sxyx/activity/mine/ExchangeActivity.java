/*
 * Hosts two ExchangeFragment pages, created with arguments 0 and 1, in a ViewPager whose tabs come
 * from a linked TabLayout. The inner pager adapter serves the fragments from the list built in
 * init and takes its tab labels from two string resources, unpaid for page 0 and paid for page 1.
 * The order of the fragment list therefore decides which fragment sits under which label.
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

import com.norvavel.sxyx.R;
import com.norvavel.sxyx.base.BaseActivity;
import com.norvavel.sxyx.base.BaseFragment;
import com.norvavel.sxyx.fragment.ExchangeFragment;
import com.norvavel.sxyx.util.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

public class ExchangeActivity extends BaseActivity implements View.OnClickListener {

    public static void start(Context context) {
        Intent intent = new Intent(context, ExchangeActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_exchange;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        StatusBarUtil.setColor(this, Color.TRANSPARENT);
        TabLayout tablayout = $(R.id.tablayout);
        ViewPager vp_exchange = $(R.id.vp_exchange);
        $(R.id.iv_back).setOnClickListener(this);
        // Page order here must match the two titles set in the pager adapter, because both are
        // read by position.
        List<BaseFragment> fragmentList = new ArrayList<>();
        fragmentList.add(ExchangeFragment.newInstance(0));
        fragmentList.add(ExchangeFragment.newInstance(1));
        vp_exchange.setAdapter(new ExchangePagerAdapter(fragmentList, getSupportFragmentManager()));
        // Runs after setAdapter, so the tabs are built from the adapter's page count and
        // getPageTitle.
        tablayout.setupWithViewPager(vp_exchange);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.iv_back:
                onBackPressed();
                break;
        }
    }

    /**
     * Holds the list passed in rather than a copy, so getItem and getCount follow whatever init
     * built.
     */
    private class ExchangePagerAdapter extends FragmentPagerAdapter {

        private List<BaseFragment> mList;
        private String[] titles;

        public ExchangePagerAdapter(List<BaseFragment> list, FragmentManager fm) {
            super(fm);
            mList = list;
            // The array has exactly two slots, matched by position to the two fragments added in
            // init: position 0 gets the unpaid label and position 1 the paid label.
            titles = new String[2];
            titles[0] = ExchangeActivity.this.getResources().getString(R.string.unpaid);
            titles[1] = ExchangeActivity.this.getResources().getString(R.string.paid);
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
