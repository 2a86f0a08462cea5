/*
 * Lists purchase requests as one tab per goods category, with an "All" tab first, and shows hot
 * searches above them. init() asks the server for the categories; when they arrive, show() builds
 * the tabs and pages and opens the tab whose title matches the optional "type" extra. Each page is
 * a DemandListFragment keyed by the category's label id, and the activity keeps the
 * pull-to-refresh layout of the selected page in ptrFrameLayout. A single RecycledViewPool is held
 * here and handed out through getShareRecycledViewPool().
 */
package com.norvavel.sxyx.activity.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.sxyx.R;
import com.norvavel.sxyx.activity.home.GoodsClassificationActivity.GoodsClassificationInfo;
import com.norvavel.sxyx.activity.home.GoodsClassificationActivity.GoodsClassificationResponse;
import com.norvavel.sxyx.adapter.HotSearchAdapter;
import com.norvavel.sxyx.base.BaseActivity;
import com.norvavel.sxyx.base.BaseFragment;
import com.norvavel.sxyx.bean.HotSearchResponse;
import com.norvavel.sxyx.fragment.DemandListFragment;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.WebAPI;
import com.norvavel.sxyx.util.StatusBarUtil;
import com.norvavel.sxyx.widget.FixPtrFrameLayout;
import com.norvavel.sxyx.widget.StickyNavLayout;

import java.util.ArrayList;
import java.util.List;

public class DemandListActivity extends BaseActivity implements View.OnClickListener {
    /**
     * type is matched against category titles in show() to pick the opening tab.
     */
    public static void start(Context context, String type) {
        Intent intent = new Intent(context, DemandListActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, DemandListActivity.class));
    }

    private TabLayout tablayout;
    private ViewPager vp_demand;
    private List<String> titles;
    private FixPtrFrameLayout ptrFrameLayout;
    private RecyclerView.RecycledViewPool recycledViewPool;
    private StickyNavLayout sticky_nav_layout;
    private HotSearchAdapter adapter;
    private ImageView iv_right;

    @Override
    protected int getLayout() {
        return R.layout.activity_demand_list;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        StatusBarUtil.setColor(this, Color.TRANSPARENT);

        ((TextView) $(R.id.tv_title)).setText(R.string.buy_goods);
        $(R.id.iv_back).setOnClickListener(this);
        //设置共享缓存
        recycledViewPool = new RecyclerView.RecycledViewPool();
        // Pool holds up to 25 recycled holders of view type 0.
        recycledViewPool.setMaxRecycledViews(0, 25);

        tablayout = $(R.id.id_stickynavlayout_indicator);
        vp_demand = $(R.id.id_stickynavlayout_viewpager);

        iv_right = $(R.id.iv_right);
        $(R.id.iv_right).setOnClickListener(this);
        iv_right.setVisibility(View.VISIBLE);

        getClassification();
        initHotSearchAdapter();
        getHotSearchData();
    }

    public RecyclerView.RecycledViewPool getShareRecycledViewPool() {
        return recycledViewPool;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.iv_right:
                HomeSearchActivity.start(this);
                break;
        }
    }

    /**
     * Fetches the goods categories with type "1"; the tabs are only built once this succeeds.
     */
    private void getClassification() {
        loading(true);
        HttpManager.post()
                .url(WebAPI.GETGOODSTYPE)
                .addParams("type", "1")
                .execute(new HttpManager.ResponseCallback<GoodsClassificationResponse>() {
                    @Override
                    public void onFail() {
                        loading(false);
                        ToastUtil.getInstance().showNetError();
                    }

                    @Override
                    public void onError(String message) {
                        loading(false);
                        ToastUtil.getInstance().show(message);
                    }

                    @Override
                    public void onSuccess(GoodsClassificationResponse response) {
                        loading(false);
                        show(response.data);
                    }
                });
    }

    /**
     * Builds two parallel lists in which index 0 is "All" with an empty label, e.g. categories A
     * (id 7) and B (id 9) give titles [All, A, B] and labels ["", 7, 9]. A "type" extra of "B"
     * opens position 2; no match leaves position 0, and if several titles match, the last one
     * wins.
     */
    private void show(List<GoodsClassificationInfo> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        String type = getIntent().getStringExtra("type");

        List<String> labels = new ArrayList<>(list.size() + 1);
        titles = new ArrayList<String>(list.size() + 1);
        titles.add(getString(R.string.all));
        labels.add("");
        for (GoodsClassificationInfo info : list) {
            titles.add(info.title);
            labels.add(info.label_sys_id);
        }
        int position = 0;
        final List<BaseFragment> fragments = new ArrayList<>(list.size() + 1);
        for (int i = 0; i < titles.size(); i++) {
            if (titles.get(i).equals(type)) {
                position = i;
            }
            fragments.add(DemandListFragment.newInstance(labels.get(i)));
        }
        vp_demand.setAdapter(new PagerAdapter(fragments, getSupportFragmentManager()));
        // A limit of page count minus one keeps every category page alive while the user switches
        // tabs.
        vp_demand.setOffscreenPageLimit(fragments.size() - 1);
        tablayout.setupWithViewPager(vp_demand);
        vp_demand.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Lets the newly shown page react to becoming visible.
                fragments.get(position).onSelected();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        tablayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                // Switches pages without the swipe animation and then points ptrFrameLayout at the
                // chosen page's refresh layout.
                vp_demand.setCurrentItem(position, false);
                try {
                    DemandListFragment f = (DemandListFragment) fragments.get(position);
                    ptrFrameLayout = f.getPtrFrameLayout();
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

        vp_demand.setCurrentItem(position);

        // Set here as well, so ptrFrameLayout refers to the opening page even before any tab
        // selection event.
        ptrFrameLayout = ((DemandListFragment) fragments.get(position)).getPtrFrameLayout();
    }

    private void initHotSearchAdapter() {
        RecyclerView rv_hot = $(R.id.rv_hot_search);
        // Nested scrolling is turned off so the horizontal hot search row does not join the
        // vertical scrolling of the page.
        rv_hot.setNestedScrollingEnabled(false);

        rv_hot.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        adapter = new HotSearchAdapter();
        rv_hot.setAdapter(adapter);

    }

    /**
     * Loads hot search terms with type "1" into the adapter. Errors and network failures are
     * ignored, so the row simply stays as it was.
     */
    public void getHotSearchData() {
        String url = WebAPI.HOTSEARCH;
        HttpManager.post().url(url)
                .addParams("type", "1")
                .execute(new HttpManager.ResponseCallback<HotSearchResponse>() {
                    @Override
                    public void onSuccess(HotSearchResponse response) {
                        if (response != null) {
                            adapter.setData(response);
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onError(String message) {

                    }

                    @Override
                    public void onFail() {

                    }
                });
    }

    /**
     * Serves the prebuilt fragments in tab order, and takes page titles from the activity's titles
     * list, which TabLayout uses as tab text.
     */
    private class PagerAdapter extends FragmentPagerAdapter {

        private List<BaseFragment> list;

        PagerAdapter(List<BaseFragment> list, FragmentManager fm) {
            super(fm);
            this.list = list;
        }

        @Override
        public Fragment getItem(int position) {
            return list.get(position);
        }

        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }
}
