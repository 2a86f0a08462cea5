/*
 * Lists service demands by category. init() starts two independent requests: one for categories
 * and one for hot-search terms. The category response builds one ServiceDemandListFragment per
 * category in a ViewPager linked to a TabLayout. An "all" entry with an empty service_id is put
 * first, and the tab whose title equals the type extra opens first. A RecycledViewPool created
 * here is exposed through getShareRecycledViewPool(), and ptrFrameLayout tracks the
 * pull-to-refresh layout of the selected fragment.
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
import com.norvavel.sxyx.bean.ServiceTypeResponse;
import com.norvavel.sxyx.fragment.ServiceDemandListFragment;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.WebAPI;
import com.norvavel.sxyx.util.StatusBarUtil;
import com.norvavel.sxyx.widget.FixPtrFrameLayout;
import com.norvavel.sxyx.widget.StickyNavLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 服务需求入口页面
 */
public class ServiceDemandListActivity extends BaseActivity implements View.OnClickListener {
    private TabLayout tablayout;
    private ViewPager vp_demand;
    private List<String> titles;
    private StickyNavLayout sticky_nav_layout;
    private HotSearchAdapter adapter;
    private FixPtrFrameLayout ptrFrameLayout;
    private ImageView iv_right;

    /**
     * type is matched against category display names in show(), not against ids.
     */
    public static void start(Context context,String type) {
        Intent intent = new Intent(context, ServiceDemandListActivity.class);
        intent.putExtra("type",type);
        context.startActivity(intent);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_demand_list;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        StatusBarUtil.setColor(this, Color.WHITE);
        TextView tv_title = $(R.id.tv_title);
        tv_title.setText(R.string.need_service);
        $(R.id.iv_back).setOnClickListener(this);
        // The pool keeps up to 25 recycled views of view type 0; it is created before the category
        // request, so it exists by the time fragments are built.
        recycledViewPool = new RecyclerView.RecycledViewPool();
        recycledViewPool.setMaxRecycledViews(0,25);
        tablayout = $(R.id.id_stickynavlayout_indicator);
        vp_demand = $(R.id.id_stickynavlayout_viewpager);
        iv_right = $(R.id.iv_right);
        $(R.id.iv_right).setOnClickListener(this);
        iv_right.setVisibility(View.VISIBLE);
        // The two requests do not depend on each other; the hot-search row fills whenever its
        // response arrives.
        getServiceType();
        initHotSearchAdapter();
        getHotSearchData();
    }

    /**
     * Serves the fragments built in show(); page titles come from the activity's titles field,
     * filled in the same loop, so index i in both lists is the same category.
     */
    private class PagerAdapter extends FragmentPagerAdapter {

        private List<BaseFragment> list = null;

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
            return null == list ? 0 : list.size();
        }

        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

    /**
     * Created in init() and handed out by the getter below.
     */
    private RecyclerView.RecycledViewPool recycledViewPool;

    public RecyclerView.RecycledViewPool getShareRecycledViewPool() {
        return recycledViewPool;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.iv_right:
                HomeSearchActivity.start(ServiceDemandListActivity.this);
                break;

            default:
                break;
        }
    }

    /**
     * type is sent as a fixed "2"; both failure paths clear loading and show a toast, and success
     * passes the list to show().
     */
    private void getServiceType() {
        HttpManager.post()
                .url(WebAPI.GETONESERVICETYPE)
                .addParams("type", "2")
                .execute(new HttpManager.ResponseCallback<ServiceTypeResponse>() {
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
                    public void onSuccess(ServiceTypeResponse response) {
                        loading(false);
                        show(response.data);
                    }
                });
    }
    /**
     * A null or empty list leaves the pager with no pages or tabs. Otherwise the received list is
     * changed in place: the "all" entry is inserted at index 0, so 3 server categories give 4
     * tabs.
     */
    private void show(List<ServiceTypeResponse.ServiceTypeInfo> list) {
        if (null == list || list.size() == 0) {
            return;
        }

        String type = getIntent().getStringExtra("type");
        ServiceTypeResponse.ServiceTypeInfo typeInfo = new ServiceTypeResponse.ServiceTypeInfo();
        typeInfo.service_id = "";
        typeInfo.id = "";
        typeInfo.service_name = getString(R.string.all);
        typeInfo.client_type = "app";
        list.add(0, typeInfo);
        titles = new ArrayList<>();
        final List<BaseFragment> list_fragment = new ArrayList<>();
        for(ServiceTypeResponse.ServiceTypeInfo item : list){
            titles.add(item.service_name);
            list_fragment.add(ServiceDemandListFragment.newInstance(item.service_id));
        }
        // Picks the first non-empty title equal to the type extra; with no match or a null type it
        // stays 0, the "all" tab. For example, a type equal to the second server category gives
        // index 2 because "all" comes first.
        int cur_index = 0;
        if(titles.size() > 0) {
            for (int i = 0; i < titles.size(); i++) {
                String content = titles.get(i);
                if (isEmpty(content)) {
                    continue;
                }
                if (content.equals(type)) {
                    cur_index = i;
                    break;
                }
            }
        }


        vp_demand.setAdapter(new PagerAdapter(list_fragment,getSupportFragmentManager()));
        // Keeps every page alive: with 4 pages the limit is 3.
        vp_demand.setOffscreenPageLimit(list_fragment.size() - 1);
        tablayout.setupWithViewPager(vp_demand);
        // Each page change calls onSelected() on the fragment now shown.
        vp_demand.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                list_fragment.get(position).onSelected();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        /**
         * 监听TabLayout选择事件，点击的时候选择对应的Fragment
         */
        tablayout.clearOnTabSelectedListeners();
        // Clearing first removes every earlier tab listener, including the one setupWithViewPager
        // added. This replacement switches pages without animation and records that fragment's
        // pull-to-refresh layout; a failed cast is only printed.
        tablayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int pos = tab.getPosition();
                vp_demand.setCurrentItem(pos,false);
                try {
                    ServiceDemandListFragment fragment = (ServiceDemandListFragment)list_fragment.get(pos);
                    ptrFrameLayout = fragment.getPtrFrameLayout();
                }catch(Exception e) {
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
        // Opens the tab chosen above and records that fragment's pull-to-refresh layout directly.
        vp_demand.setCurrentItem(cur_index);
        ptrFrameLayout = ((ServiceDemandListFragment)list_fragment.get(cur_index)).getPtrFrameLayout();
    }

    /**
     * A horizontal row of hot-search terms, with nested scrolling turned off.
     */
    private void initHotSearchAdapter() {
        RecyclerView rv = $(R.id.rv_hot_search);
        rv.setNestedScrollingEnabled(false);
        rv.setLayoutManager(new LinearLayoutManager(ServiceDemandListActivity.this, LinearLayoutManager.HORIZONTAL, false));
        adapter = new HotSearchAdapter();
        rv.setNestedScrollingEnabled(false);
        rv.setAdapter(adapter);
    }

    /**
     * type is sent as a fixed "4"; failures are ignored and leave the row unchanged, and a
     * non-null response replaces the adapter's data and refreshes the list.
     */
    public void getHotSearchData() {
        String url = WebAPI.HOTSEARCH;
        HttpManager.post()
                .url(url).addParams("type", "4")
                .execute(new HttpManager.ResponseCallback<HotSearchResponse>() {
                    @Override
                    public void onFail() {

                    }

                    @Override
                    public void onError(String msg) {
                    }

                    @Override
                    public void onSuccess(HotSearchResponse response) {
                        if (null != response) {
                            adapter.setData(response);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
    }


}
