/*
 * Pages a list of fragments supplied by the caller, with the title for each page taken from a
 * parallel array at the same index.
 */
package com.norvavel.sxyx.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.norvavel.sxyx.base.BaseFragment;

import java.util.List;

/**
 * Pager of fragments with one title each.
 */
public class MyPagerAdapter extends FragmentPagerAdapter {
    /**
     * Indexed together with fragments: titles must hold at least as many entries as fragments has,
     * or getPageTitle throws on the later pages.
     */
    private final String[] titles;
    private final List<BaseFragment> fragments;

    /**
     * Both the array and the list are kept by reference, so later changes to the list change what
     * getCount and getItem report.
     */
    public MyPagerAdapter(FragmentManager fm, String[] titles, List<BaseFragment> fragments) {
        super(fm);
        this.titles = titles;
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
