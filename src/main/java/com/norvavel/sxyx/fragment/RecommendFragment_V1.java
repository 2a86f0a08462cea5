/*
 * Hosts five recommendation list fragments in a tabbed ViewPager inside a sticky-header layout,
 * and opens the search screen when the search box is tapped. The titles array and the fragment
 * list are built in the same order. Three places rely on that shared indexing: the pager adapter's
 * titles, the tab-click handler and the scroll listener's switch. The scroll listener enables the
 * current page's pull-to-refresh only when the sticky layout reports a scroll percent of exactly
 * zero.
 */
package com.norvavel.sxyx.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.norvavel.sxyx.R;
import com.norvavel.sxyx.activity.home.HomeSearchActivity;
import com.norvavel.sxyx.base.BaseFragment;
import com.norvavel.sxyx.widget.StickyNavLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页->优选
 */

public class RecommendFragment_V1 extends BaseFragment {
    private StickyNavLayout sticky_nav_layout;
    /**
     * Tab labels indexed by page position. getPageTitle reads it, so it must have as many entries
     * as the fragment list.
     */
    private String[] titles;

    public static RecommendFragment_V1 newInstance() {
        Bundle args = new Bundle();
        RecommendFragment_V1 fragment = new RecommendFragment_V1();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TabLayout tabLayout = $(R.id.id_stickynavlayout_indicator);
        final ViewPager vp_recommend =$( R.id.id_stickynavlayout_viewpager);
        titles = new String[5];
        Resources resources = getResources();
        titles[0] = resources.getString(R.string.all);
        titles[1] = resources.getString(R.string.need_service);
        titles[2] = resources.getString(R.string.provide_service);
        titles[3] = resources.getString(R.string.buy_goods);
        titles[4] = resources.getString(R.string.provide_goods);
        final List<BaseFragment> list = new ArrayList<>();
        list.add(RecommendAllFragment.newInstance());
        list.add(RecommendServiceDemandFragment.newInstance());
        list.add(RecommendServiceFragment.newInstance());
        list.add(RecommendDemandFragment.newInstance());
        list.add(RecommendSupplyFragment.newInstance());
        // The child fragment manager makes the pages belong to this fragment rather than to its
        // activity.
        vp_recommend.setAdapter(new PagerAdapter(list,getChildFragmentManager()));
        // With five pages, a limit of 4 keeps every page created, so each fragment's pull layout
        // stays reachable from the scroll listener.
        vp_recommend.setOffscreenPageLimit(4);
        tabLayout.setupWithViewPager(vp_recommend);
        // Drops the listeners installed by setupWithViewPager, so only the handler below moves the
        // pager on tab clicks.
        tabLayout.clearOnTabSelectedListeners();
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            // Last selected position; it starts at 0, matching the pager's initial page.
            int pre;
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                try {
                    int position = tab.getPosition();
                    // Smooth-scrolls only to a neighbouring tab. From 1 to 2 the gap is 1 and the
                    // move animates; from 0 to 3 the gap is 3 and the page jumps directly.
                    vp_recommend.setCurrentItem(position, Math.abs(position - pre) < 2);
                    pre = position;
                }
                catch(Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        $(R.id.et_search).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Opens the search screen from this fragment's activity.
                HomeSearchActivity.start(getActivity());
            }
        });
        sticky_nav_layout = $(R.id.sticky_nav_layout);
        sticky_nav_layout.setOnStickStateChangeListener(new StickyNavLayout.OnStickStateChangeListener() {
            @Override
            public void scrollPercent(float percent) {
                // Each case casts to the class placed at that index in list, so reordering list
                // requires reordering these cases.
                switch (vp_recommend.getCurrentItem()){
                    case 0:
                        ((RecommendAllFragment)list.get(vp_recommend.getCurrentItem()))
                                .getPtrFrameLayout().setEnabled(percent == 0);
                        break;
                    case 1:
                        ((RecommendServiceDemandFragment)list.get(vp_recommend.getCurrentItem()))
                                .getPtrFrameLayout().setEnabled(percent == 0);
                        break;
                    case 2:
                        ((RecommendServiceFragment)list.get(vp_recommend.getCurrentItem()))
                                .getPtrFrameLayout().setEnabled(percent == 0);
                        break;
                    case 3:
                        ((RecommendDemandFragment)list.get(vp_recommend.getCurrentItem()))
                                .getPtrFrameLayout().setEnabled(percent == 0);
                        break;
                    case 4:
                        ((RecommendSupplyFragment)list.get(vp_recommend.getCurrentItem()))
                                .getPtrFrameLayout().setEnabled(percent == 0);
                        break;
                }
            }
        });
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_recommend_v1;
    }

    /**
     * Serves fragments straight from the shared list, so the pager shows them in list order.
     */
    private class PagerAdapter extends FragmentPagerAdapter {
        private List<BaseFragment> list;

        PagerAdapter(List<BaseFragment> list,FragmentManager fm) {
            super(fm);
            this.list = list;
        }

        @Override
        public Fragment getItem(int position) {
            return list.get(position);
        }

        @Override
        public int getCount() {
            // Reports zero pages when no list was given.
            return list == null ? 0 : list.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }
}
