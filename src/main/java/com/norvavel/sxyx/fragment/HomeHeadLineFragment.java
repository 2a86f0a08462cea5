/*
 * Fetches the user's news types from the server, keeps those flagged as selected, and shows one
 * HeadLineFragmentNew page per selected type in a ViewPager tied to a TabLayout. The fetch runs
 * when the view is created, again when the fragment becomes visible with no types loaded, and on a
 * home-refresh event while visible. The add icon opens a drop-down popup fed with the full type
 * list; an overlay layer is shown while it is open, and the icon is restored when it closes.
 * newsTypeInfos_all holds every fetched type and newsTypeInfos the selected subset, which also
 * supplies the tab titles, so page order and title order must stay in step.
 */
package com.norvavel.sxyx.fragment;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.transition.TransitionManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.sxyx.R;
import com.norvavel.sxyx.base.BaseFragment;
import com.norvavel.sxyx.bean.UserNewsTypeResponse;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.WebAPI;
import com.norvavel.sxyx.util.EventCenter;
import com.norvavel.sxyx.util.dialog.NewsTypeSelectPopupWindow;

import java.util.ArrayList;
import java.util.List;

public class HomeHeadLineFragment extends BaseFragment implements View.OnClickListener {
    private TabLayout tablayout;
    private ImageView iv_add;
    private ViewPager vp_headline;
    private PagerAdapter adapter;
    private View anim_layer;
    private NewsTypeSelectPopupWindow popupWindow;

    /**
     * Every type the server returned, selected or not; this is what the popup receives. It is null
     * before the first successful fetch and whenever the response carries no data.
     */
    private List<UserNewsTypeResponse.UserNewsTypeInfo> newsTypeInfos_all;
    /**
     * Types with is_select == 1, in server order; entry i is both page i and the title of tab i.
     */
    private List<UserNewsTypeResponse.UserNewsTypeInfo> newsTypeInfos;

    public HomeHeadLineFragment() {
    }

    /**
     * The arguments bundle is empty and nothing in this class reads it back.
     */
    public static HomeHeadLineFragment newInstance() {
        Bundle args = new Bundle();
        HomeHeadLineFragment fragment = new HomeHeadLineFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tablayout = $(R.id.tablayout);
        anim_layer = $(R.id.anim_layer);
        vp_headline = $(R.id.vp_headline);
        iv_add = $(R.id.iv_add);
        iv_add.setOnClickListener(this);
        // The first fetch starts without a loading indicator, unlike the retry in onVisibleChange.
        getNewsType();
    }

    @Override
    protected void onVisibleChange(boolean isVisible) {
        super.onVisibleChange(isVisible);
        if (isVisible) {
            // Refetch only when nothing is loaded, so returning to an already filled page costs no
            // request; an empty server list, though, is fetched again on every visible change.
            if (newsTypeInfos_all == null || newsTypeInfos_all.size() == 0) {
                loading(true);
                getNewsType();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_add) {
            ((ImageView) v).setImageResource(R.mipmap.iv_close0);
            // The icon switches to the close image here; the dismiss listener below switches it
            // back to the open image.
            edit();
        }
    }

    private void edit() {
        // The popup is built once and reused. Its dismiss listener undoes both visual changes made
        // when it opens: it hides the overlay and resets the icon.
        if (popupWindow == null) {
            popupWindow = new NewsTypeSelectPopupWindow(getActivity());
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    anim_layer.setVisibility(View.GONE);
                    iv_add.setImageResource(R.mipmap.iv_open);
                }
            });
        }
        // The parent and the full list are handed over on every open, so the popup reflects the
        // latest fetch.
        popupWindow.setAttachParent(this);
        popupWindow.setData(newsTypeInfos_all);
        popupWindow.showAsDropDown(tablayout, 0, 0);
        // The delayed transition must start before the visibility change so that the overlay's
        // appearance is animated; android.transition exists only from API 19, hence the guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            TransitionManager.beginDelayedTransition((ViewGroup) anim_layer.getParent());
        }
        anim_layer.setVisibility(View.VISIBLE);
    }

    public void getNewsType() {
        HttpManager.post().url(WebAPI.GETUSERNEWSTYPE)
                .execute(new HttpManager.ResponseCallback<UserNewsTypeResponse>() {
                    @Override
                    public void onFail() {
                        loading(false);
                        ToastUtil.getInstance().showNetError();
                    }

                    @Override
                    public void onError(String msg) {
                        loading(false);
                        ToastUtil.getInstance().show(msg);
                    }

                    @Override
                    public void onSuccess(UserNewsTypeResponse userNewsTypeResponse) {
                        loading(false);
                        // loading(false) runs first so the indicator is cleared even when the
                        // response arrives after the fragment is detached; past this check, views
                        // and the child fragment manager are used, which need an attached
                        // fragment.
                        if (!isAdded())
                            return;
                        newsTypeInfos_all = userNewsTypeResponse.data;
                        if (newsTypeInfos_all != null && newsTypeInfos_all.size() > 0) {
                            newsTypeInfos = new ArrayList<>();
                            for (UserNewsTypeResponse.UserNewsTypeInfo info : newsTypeInfos_all) {
                                if (info.is_select == 1) {
                                    newsTypeInfos.add(info);
                                }
                            }
                            if (newsTypeInfos.size() > 0) {
                                List<BaseFragment> fragments = new ArrayList<>();
                                for (UserNewsTypeResponse.UserNewsTypeInfo info : newsTypeInfos) {
                                    fragments.add(HeadLineFragmentNew.newInstance(info.news_type_id, info.news_type_name));
                                }
                                adapter = new PagerAdapter(getChildFragmentManager(), fragments);
                                vp_headline.setAdapter(adapter);
                                // A limit of count - 1 keeps every page alive, e.g. 5 types give a
                                // limit of 4. For a single type the value is 0, which ViewPager
                                // raises to its minimum of 1.
                                vp_headline.setOffscreenPageLimit(newsTypeInfos.size() - 1);

                                // setupWithViewPager builds the tabs from the adapter titles.
                                // Clearing the listeners afterwards also removes the one it
                                // installed to move the pager, which is why the listener added
                                // below calls setCurrentItem itself; it also stops listeners
                                // piling up across refetches.
                                tablayout.setupWithViewPager(vp_headline);
                                tablayout.clearOnTabSelectedListeners();
                                tablayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                                    // Position of the previously selected tab; it starts at 0 in
                                    // each new listener, so every rebuild resets it.
                                    int pre;

                                    @Override
                                    public void onTabSelected(TabLayout.Tab tab) {
                                        try {
                                            final int position = tab.getPosition();
                                            // animate only when moving to a neighbouring tab
                                            vp_headline.setCurrentItem(position, Math.abs(position - pre) < 2);
                                            // Example: moving from tab 1 to tab 2 (difference 1)
                                            // scrolls smoothly, while moving from 0 to 3
                                            // (difference 3) jumps; pre is updated afterwards so
                                            // the next selection is compared with this one.
                                            pre = position;
                                        } catch (Exception e) {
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
                                // After each rebuild the pager returns to the first type.
                                vp_headline.setCurrentItem(0);
                            } else {
                                // Types exist but none is selected: the pager and the tabs are
                                // emptied.
                                adapter = null;
                                vp_headline.setAdapter(null);
                                tablayout.setupWithViewPager(null);
                            }
                        } else {
                            // Same empty state when the server returns no types at all.
                            adapter = null;
                            vp_headline.setAdapter(null);
                            tablayout.setupWithViewPager(null);
                        }
                    }
                });
    }

    /**
     * FragmentPagerAdapter names each page's fragment after getItemId and reattaches a fragment
     * already registered under that name instead of calling getItem. So after a refetch, a type
     * that is still present reuses its existing page.
     */
    private class PagerAdapter extends FragmentPagerAdapter {
        private List<BaseFragment> list;

        PagerAdapter(FragmentManager fm, List<BaseFragment> fragments) {
            super(fm);
            this.list = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return list.get(position);
        }

        // the news type id serves as the item id, falling back to the position
        @Override
        public long getItemId(int position) {
            try {
                Bundle args = list.get(position).getArguments();
                if (args != null) {
                    // The string argument is parsed, e.g. "12" gives 12; a missing or non-numeric
                    // value throws, is logged, and the position is used instead.
                    return Integer.parseInt(args.getString("news_type_id"));
                }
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
            // Titles come from newsTypeInfos rather than from list, so both must have the same
            // size and order.
            return newsTypeInfos.get(position).news_type_name;
        }
    }

    @Override
    public void onEvent(EventCenter eventCenter) {
        super.onEvent(eventCenter);
        // mIsVisible comes from BaseFragment; a hidden fragment ignores the refresh and refetches
        // later only if it has no types.
        if (eventCenter.type == EventCenter.EVENT_HOME_REFRESH && mIsVisible) {
            getNewsType();
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_home_head_line;
    }

    @Override
    protected boolean needEventBus() {
        return true;
    }
}
