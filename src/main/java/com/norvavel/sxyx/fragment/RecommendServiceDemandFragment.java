/*
 * Shows a paged, pull-to-refresh list of service records, 50 per request, using the same layout
 * and flow as the demand list. getData either reloads page 1, which replaces the list, or appends
 * page cur + 1 from the adapter's load-more hook. A refresh resets cur, and cur advances only when
 * an appended page holds items. onSelected reloads only while no first page is stored. onDestroy
 * nulls the view references, which the network callbacks check before use.
 */
package com.norvavel.sxyx.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.norvavel.sxyx.R;
import com.norvavel.sxyx.adapter.ServiceDemandAdapter;
import com.norvavel.sxyx.base.BaseFragment;
import com.norvavel.sxyx.base.BaseLoadMoreAdapter;
import com.norvavel.sxyx.bean.HomeServiceResponse;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.WebAPI;
import com.norvavel.sxyx.widget.FixPtrFrameLayout;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.StoreHouseHeader;

import java.util.List;

/**
 * 优选->找服务
 */

public class RecommendServiceDemandFragment extends BaseFragment {
    /**
     * Last first page received. It is null until page 1 succeeds, and onSelected uses that null to
     * decide whether to fetch.
     */
    private List<HomeServiceResponse.ServiceInfo> service_infos;
    private FixPtrFrameLayout ptrFrameLayout;
    private ServiceDemandAdapter adapter;
    /**
     * Highest page number appended so far; it is 1 after a refresh.
     */
    private int cur = 1;

    public static RecommendServiceDemandFragment newInstance() {
        Bundle args = new Bundle();
        RecommendServiceDemandFragment fragment = new RecommendServiceDemandFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ptrFrameLayout = $(R.id.ptrFrameLayout);
        // The layout shares the demand list's view ids, so the list is looked up as rv_demand and
        // kept only as a local.
        RecyclerView rv_demand = $(R.id.rv_demand);
        ptrFrameLayout.disableWhenHorizontalMove(true);
        StoreHouseHeader header = new StoreHouseHeader(getContext());
        header.setTextColor(0xff000000);
        header.setBackgroundColor(0xffffffff);
        header.setPadding(0, 20, 0, 20);
        header.initWithString("SUMSOAR");
        ptrFrameLayout.setHeaderView(header);
        // Registering the header as a UI handler lets it follow the pull progress.
        ptrFrameLayout.addPtrUIHandler(header);
        ptrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull starts a refresh only while the adapter reports its list at the top.
                return adapter.isTop();
            }
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                cur = 1;
                getData(cur);
            }
        });
        rv_demand.setItemViewCacheSize(50);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setAutoMeasureEnabled(true);
        manager.setRecycleChildrenOnDetach(true);
        rv_demand.setLayoutManager(manager);
        adapter = new ServiceDemandAdapter(1);
        rv_demand.setAdapter(adapter);
        adapter.setOnLoadMoreListener(new BaseLoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Asks for the next page without touching cur. With cur at 1 this fetches page 2,
                // and cur becomes 2 only after page 2 returns a non-empty list.
                getData(cur + 1);
            }
        });
        cur = 1;
        getData(1);
    }

    @Override
    public void onSelected() {
        if (service_infos == null) {
            cur = 1;
            getData(cur);
        }
    }

    /**
     * Index 1 means a reload: it shows the loading indicator, replaces the adapter data and ends
     * the refresh; other indexes append and end the load-more state. The page number is sent in
     * the page parameter, whereas the demand list sends currentPage.
     */
    private void getData(final int index) {
        if(index == 1){
            loading(true);
        }
        HttpManager.post()
                .url(WebAPI.RECOMMEND_SERVICESSUPPLY)
                .addParams("page", Integer.toString(index))
                .addParams("pageSize", "50")
                .execute(new HttpManager.ResponseCallback<HomeServiceResponse>() {
                    @Override
                    public void onFail() {
                        loading(false);
                        // Failures still close whatever the request opened: the pull header for
                        // page 1, or the adapter's load-more state for later pages.
                        if(index == 1) {
                            if (ptrFrameLayout != null) {
                                ptrFrameLayout.refreshComplete();
                            }
                        }
                        else{
                            if(adapter != null){
                                adapter.notifyLoadMoreCompleted();
                            }
                        }
                    }

                    @Override
                    public void onError(String result) {
                        loading(false);
                        if(index == 1) {
                            if (ptrFrameLayout != null) {
                                ptrFrameLayout.refreshComplete();
                            }
                        }
                        else{
                            if(adapter != null){
                                adapter.notifyLoadMoreCompleted();
                            }
                        }

                    }

                    @Override
                    public void onSuccess(HomeServiceResponse result) {
                        loading(false);
                        if(index == 1) {
                            // Stored as returned, even when null, which keeps onSelected able to
                            // retry.
                            service_infos = result.data;
                            if (adapter != null) {
                                adapter.setData(service_infos);
                            }
                            if (ptrFrameLayout != null) {
                                ptrFrameLayout.refreshComplete();
                            }
                        }
                        else{
                            if(adapter != null){
                                // An empty or null later page leaves cur as is and sends the
                                // flagged completion call to the adapter instead of appending.
                                if(result.data != null && result.data.size() > 0){
                                    cur++;
                                    adapter.addData(result.data);
                                }
                                else{
                                    adapter.notifyLoadMoreCompleted(true);
                                }
                            }
                        }
                    }
                });
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_demand_list;
    }

    /**
     * Lets the parent tab fragment enable or disable pull-to-refresh while its sticky header
     * scrolls.
     */
    public FixPtrFrameLayout getPtrFrameLayout(){
        return ptrFrameLayout;
    }

    @Override
    public void onDestroy() {
        // Nulled so any request that finishes after destruction skips the view work behind its
        // null checks.
        ptrFrameLayout = null;
        adapter = null;
        super.onDestroy();
    }
}
