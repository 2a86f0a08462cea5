/*
 * Shows supply listings split into category tabs, plus a horizontal strip of hot searches. init
 * sets up the title bar and buttons, starts the category request, sets up the hot-search list and
 * then starts its request. The category callback calls show, which builds one SupplyListFragment
 * per category behind a ViewPager bound to a TabLayout. Tab and page listeners keep ptrFrameLayout
 * pointing at the current page's pull-to-refresh layout and tell each fragment when it is
 * selected. The RecycledViewPool made in init is handed out through getShareRecycledViewPool.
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
import com.norvavel.sxyx.adapter.HotSearchAdapter;
import com.norvavel.sxyx.base.BaseActivity;
import com.norvavel.sxyx.base.BaseFragment;
import com.norvavel.sxyx.bean.HotSearchResponse;
import com.norvavel.sxyx.fragment.SupplyListFragment;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.WebAPI;
import com.norvavel.sxyx.util.StatusBarUtil;
import com.norvavel.sxyx.widget.FixPtrFrameLayout;
import com.norvavel.sxyx.widget.StickyNavLayout;

import java.util.ArrayList;
import java.util.List;

public class SupplyListActivity extends BaseActivity implements View.OnClickListener {

    private TabLayout tablayout;
    private ViewPager vp_demand;
    private StickyNavLayout sticky_nav_layout;

    private FixPtrFrameLayout ptrFrameLayout;

    private List<String> titles;

    /**
     * Created in init and returned by getShareRecycledViewPool, so every caller after init gets
     * this same instance.
     */
    private RecyclerView.RecycledViewPool recycledViewPool;

    private ImageView iv_right;
    private HotSearchAdapter adapter;

    public static void start(Context context) {
        context.startActivity(new Intent(context, SupplyListActivity.class));
    }

    /**
     * show compares the type extra with the category titles to pick the opening tab; a missing or
     * unmatched value opens the first tab.
     */
    public static void start(Context context, String type) {
        Intent intent = new Intent(context, SupplyListActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_demand_list;
    }

    @Override
    protected void init(Bundle savedInstanceState) {

        StatusBarUtil.setColor(this, Color.TRANSPARENT);

        TextView tv_title = $(R.id.tv_title);
        tv_title.setText(R.string.provide_goods);
        $(R.id.iv_back).setOnClickListener(this);

        recycledViewPool = new RecyclerView.RecycledViewPool();
        // Lets up to 25 recycled views of view type 0 wait in the shared pool for reuse.
        recycledViewPool.setMaxRecycledViews(0, 25);

        tablayout = $(R.id.id_stickynavlayout_indicator);
        vp_demand = $(R.id.id_stickynavlayout_viewpager);
        iv_right = $(R.id.iv_right);
        $(R.id.iv_right).setOnClickListener(this);
        iv_right.setVisibility(View.VISIBLE);


        // initHotSearchAdapter creates adapter before getHotSearchData starts the request whose
        // success callback writes to it. The category request runs on its own and builds the tabs
        // when it returns.
        getClassification();
        initHotSearchAdapter();
        getHotSearchData();
    }

    /**
     * Returns null if called before init has run.
     */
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
            default:
                break;
        }
    }

    /**
     * 获取分类
     */
    private void getClassification() {
        // loading(true) is matched by loading(false) in each of the three callbacks, so the
        // indicator is cleared whatever the outcome.
        loading(true);
        // Sends type 2, the same value the hot-search request uses.
        HttpManager.post().url(WebAPI.GETGOODSTYPE)
                .addParams("type", "2")
                .execute(new HttpManager.ResponseCallback<GoodsClassificationActivity.GoodsClassificationResponse>() {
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
                    public void onSuccess(GoodsClassificationActivity.GoodsClassificationResponse response) {
                        loading(false);
                        show(response.data);
                    }
                });
    }

    /**
     * Builds titles and typeIds as parallel lists: position 0 is the All tab with an empty id, and
     * each category follows in server order. A null or empty list returns before any adapter is
     * set, which leaves the pager empty. For three categories the lists hold four entries and four
     * fragments are created.
     */
    private void show(List<GoodsClassificationActivity.GoodsClassificationInfo> data) {

        if (data == null || data.size() == 0) {
            return;
        }

        //初始化 type

        String typeName = getIntent().getStringExtra("type");


        List<String> typeIds = new ArrayList<>(data.size() + 1);

        titles = new ArrayList<>(data.size() + 1);
        titles.add(getString(R.string.all));
        typeIds.add("");
        for (GoodsClassificationActivity.GoodsClassificationInfo info : data) {
            titles.add(info.title);
            typeIds.add(info.label_sys_id);
        }


        //初始化各fragment
        final List<BaseFragment> list = new ArrayList<>(data.size() + 1);

        // Stays 0 (the All tab) unless a title equals the type extra, and String.equals returns
        // false for a null extra. The loop does not break, so if two titles match, the later index
        // wins.
        int curIndex = 0;

        for (int i = 0; i < titles.size(); i++) {

            String title = titles.get(i);
            if (title.equals(typeName)) {
                curIndex = i;
            }
            list.add(SupplyListFragment.newInstance(typeIds.get(i)));
        }

        vp_demand.setAdapter(new PagerAdapter(list, getSupportFragmentManager()));
        // Keeps every page alive: with four pages the limit is 3, so swiping never destroys a
        // fragment. The early return above means there are at least two pages, so the limit is at
        // least 1.
        vp_demand.setOffscreenPageLimit(list.size() - 1);
        //绑定
        tablayout.setupWithViewPager(vp_demand);

        vp_demand.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Calls BaseFragment.onSelected on the fragment whose page has just come into
                // view.
                list.get(position).onSelected();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        tablayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                final int index = tab.getPosition();
                // Switches page without animation; when the tab was chosen by swiping, the pager
                // is already on this index.
                vp_demand.setCurrentItem(index, false);

                // Records the selected page's refresh layout. The cast is wrapped, so a page that
                // is not a SupplyListFragment only prints a stack trace.
                try {
                    SupplyListFragment fragment = (SupplyListFragment) list.get(index);
                    ptrFrameLayout = fragment.getPtrFrameLayout();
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

        // Opens on the tab found above; from index 0 no page change happens, so no listener fires.
        vp_demand.setCurrentItem(curIndex);

        // Set directly because the tab listener may not run for the opening page, for example when
        // curIndex is 0.
        ptrFrameLayout = ((SupplyListFragment) list.get(curIndex)).getPtrFrameLayout();
    }


    /**
     * Serves the prebuilt fragment list. getPageTitle reads the outer titles list to label the
     * tabs through setupWithViewPager, so titles must be filled before the adapter is set.
     */
    private class PagerAdapter extends FragmentPagerAdapter {
        private List<BaseFragment> list;

        PagerAdapter(List<BaseFragment> list, FragmentManager supportFragmentManager) {
            super(supportFragmentManager);
            this.list = list;
        }

        @Override
        public Fragment getItem(int i) {
            return list.get(i);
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


    /**
     * 初始化热门搜索适配器
     */
    private void initHotSearchAdapter() {
        RecyclerView rv_hot_search = $(R.id.rv_hot_search);

        // Keeps the strip out of nested scrolling with its parent views.
        rv_hot_search.setNestedScrollingEnabled(false);
        // 创建横向的LinearLayoutManager
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        rv_hot_search.setLayoutManager(layoutManager);
        // 实例化适配器
        adapter = new HotSearchAdapter();

        rv_hot_search.setAdapter(adapter);
    }

    /**
     * 请求热门搜索列表数据
     */
    public void getHotSearchData() {
        String reUrl = WebAPI.HOTSEARCH;// 搜索列表接口
        HttpManager.post().url(reUrl).addParams("type", "2").execute(new HttpManager.ResponseCallback<HotSearchResponse>() {
            @Override
            public void onSuccess(HotSearchResponse obj) {
                if (obj != null) {
                    adapter.setData(obj);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(String errorMsg) {

            }

            @Override
            public void onFail() {

            }
        });
    }
}
