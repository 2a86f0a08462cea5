/*
 * Lists provided services in tabs, one per service type fetched from the server, plus a leading
 * "All" tab. getServiceType loads the types and passes them to show, which builds one
 * ServiceListFragment per type and selects the tab whose title equals the intent's type extra. Tab
 * taps switch pages without animation and record that page's pull-to-refresh layout in
 * ptrFrameLayout. Separately, hot search terms are loaded into a horizontal list, and the
 * top-right icon opens search.
 */
package com.norvavel.sxyx.activity.home;

import android.content.Context;
import android.content.Intent;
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
import com.norvavel.sxyx.fragment.ServiceListFragment;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.WebAPI;
import com.norvavel.sxyx.util.StatusBarUtil;
import com.norvavel.sxyx.widget.FixPtrFrameLayout;
import com.norvavel.sxyx.widget.StickyNavLayout;

import java.util.ArrayList;
import java.util.List;

public class ServiceListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Refresh layout of the fragment on the currently selected tab; reassigned on each tab
     * selection.
     */
    private FixPtrFrameLayout ptrFrameLayout;
    private StickyNavLayout sticky_nav_layout;
    private TabLayout tablayout;
    private ViewPager vp_demand;
    /**
     * Tab titles, index-aligned with the fragment list built in show; PagerAdapter reads them for
     * page titles.
     */
    private List<String> titles;
    private RecyclerView.RecycledViewPool recycledViewPool;
    private ImageView iv_right;
    private HotSearchAdapter adapter;

    public static void start(Context context, String type){
        Intent intent = new Intent(context,ServiceListActivity.class);
        intent.putExtra("type",type);
        context.startActivity(intent);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_demand_list;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        StatusBarUtil.setColor(this, 0);
        ((TextView) $(R.id.tv_title)).setText(R.string.provide_service);
        $(R.id.iv_back).setOnClickListener(this);
        // One pool for the whole activity; view type 0 may keep up to 25 recycled views.
        recycledViewPool = new RecyclerView.RecycledViewPool();
        recycledViewPool.setMaxRecycledViews(0, 25);
        tablayout = $(R.id.id_stickynavlayout_indicator);
        vp_demand = $(R.id.id_stickynavlayout_viewpager);
        iv_right = $(R.id.iv_right);
        $(R.id.iv_right).setOnClickListener(this);
        iv_right.setVisibility(View.VISIBLE);

        getServiceType();
        initHotSearchAdapter();
        getHotSearchData();
    }

    /**
     * Returns the single pool created in init.
     */
    public RecyclerView.RecycledViewPool getShareRecycledViewPool() {
        return recycledViewPool;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.iv_right:
                //点击搜索
                HomeSearchActivity.start(ServiceListActivity.this);
                break;
        }
    }


    /**
     * Type "1" is sent. Errors only show a toast, so no tabs are built and the pager stays empty.
     */
    private void getServiceType() {
        loading(true);
        HttpManager.post()
                .url(WebAPI.GETONESERVICETYPE)
                .addParams("type", "1")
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
     * Returns early on a null or empty list, so a server list of nothing builds no tabs at all,
     * not even "All".
     */
    private void show(List<ServiceTypeResponse.ServiceTypeInfo> data){
        if(data == null || data.size() == 0){
            return;
        }
        String currType = getIntent().getStringExtra("type");
        ServiceTypeResponse.ServiceTypeInfo info = new ServiceTypeResponse.ServiceTypeInfo();
        info.service_id = "";
        info.id = "";
        info.service_name = getString(R.string.all);
        info.client_type = "app";
        // Inserts into the response list itself. Its empty service_id is passed to the first
        // fragment, and every server type moves up one index.
        data.add(0,info);
        titles = new ArrayList<>();
        final List<BaseFragment> fragments = new ArrayList<>();
        for(ServiceTypeResponse.ServiceTypeInfo serviceType:data){
            titles.add(serviceType.service_name);
            fragments.add(ServiceListFragment.newInstance(serviceType.service_id));
        }
        // Matched by title, not id. For example, if the type extra equals the second server type's
        // name, it sits at index 2 after the insert, so index 2 is selected; with no match the
        // "All" tab at 0 stays selected.
        int selectedIndex = 0;
        if(titles.size()>0){
            for(int i=0;i<titles.size();i++){
                String title = titles.get(i);
                if(!isEmpty(title) && title.equals(currType)){
                    selectedIndex = i;
                    break;
                }
            }
        }
        vp_demand.setAdapter(new PagerAdapter(fragments, getSupportFragmentManager()));
        // Keeps every page alive; with one server type there are two fragments and the limit is 1.
        vp_demand.setOffscreenPageLimit(fragments.size() - 1);
        tablayout.setupWithViewPager(vp_demand);
        vp_demand.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Tells the fragment for the new page that it is now selected.
                fragments.get(position).onSelected();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Drops the listeners setupWithViewPager registered, so tab taps move the pager only
        // through the listener below, which jumps without smooth scrolling.
        tablayout.clearOnTabSelectedListeners();
        tablayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                int currentItem = tab.getPosition();
                vp_demand.setCurrentItem(currentItem,false);
                // The cast and lookup are in a try so a failure is only logged and the tab switch
                // still happens.
                try {
                    ptrFrameLayout = ((ServiceListFragment) fragments.get(currentItem)).getPtrFrameLayout();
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

        vp_demand.setCurrentItem(selectedIndex);
        // Set directly because the initial selection comes from setCurrentItem, not a tab tap.
        ptrFrameLayout =  ((ServiceListFragment) fragments.get(selectedIndex)).getPtrFrameLayout();
    }

    private void initHotSearchAdapter(){
        RecyclerView rec_hot_search = $(R.id.rv_hot_search);
        // Nested scrolling is off so this horizontal list does not take part in the sticky
        // layout's vertical scrolling.
        rec_hot_search.setNestedScrollingEnabled(false);
        rec_hot_search.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        adapter = new HotSearchAdapter();
        rec_hot_search.setAdapter(adapter);
    }

    public void getHotSearchData(){
        String url = WebAPI.HOTSEARCH;
        // Type "3" is sent. Failures are ignored, so the list simply stays as it was.
        HttpManager.post().url(url).addParams("type","3").execute(new HttpManager.ResponseCallback<HotSearchResponse>() {
            @Override
            public void onSuccess(HotSearchResponse data) {
                if(data != null){
                    adapter.setData(data);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(String msg) {

            }

            @Override
            public void onFail() {

            }
        });
    }

    /**
     * Serves fragments and titles by the same index, so both lists must stay the same length.
     */
    private class PagerAdapter extends FragmentPagerAdapter {

        private List<BaseFragment> list;

        PagerAdapter(List<BaseFragment> list, FragmentManager fragmentManager) {
            super(fragmentManager);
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
