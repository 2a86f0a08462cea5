/*
 * Pages over a given list of fragments, with titles taken by index from a parallel array. A null
 * list yields zero pages, and null titles give empty tab labels.
 */
package com.norvavel.kjds.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.norvavel.baselibrary.base.BaseFragment;

import java.util.List;

public class PagerViewAdapter extends FragmentPagerAdapter {
    private List<BaseFragment> list;
    private String[] titles;

    public PagerViewAdapter(String[] titles, List<BaseFragment> list, FragmentManager fm) {
        super(fm);
        this.list = list;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return list == null ? null : list.get(position);
    }

    /**
     * FragmentPagerAdapter tags fragments by this id, so the fragment's hashCode ties its tag to
     * that instance rather than its index. The position is used if the lookup throws.
     */
    @Override
    public long getItemId(int position) {
        try {
            return list.get(position).hashCode();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return position;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The titles array must have at least as many entries as the fragment list.
        return titles == null ? "" : titles[position];
    }
}
