/*
 * Lists the current user's service requirements, filtered by a status passed to newInstance, with
 * pull-to-refresh and load-more in pages of 20. getData fetches one page. Page 1 replaces the
 * adapter data and attaches the adapter to the RecyclerView again. Later pages are appended and
 * tell the adapter whether rows came back. cur holds the last page loaded, so refresh, load-more
 * and the close-service event all go through it. While the list is empty, the empty view's button
 * opens ServiceTypeActivity with argument 2.
 */
package com.norvavel.sxyx.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.norvavel.sxyx.R;
import com.norvavel.sxyx.activity.home.ServiceTypeActivity;
import com.norvavel.sxyx.adapter.MyServiceDemandAdapter1;
import com.norvavel.sxyx.base.BaseFragment;
import com.norvavel.sxyx.base.BaseLoadMoreAdapter;
import com.norvavel.sxyx.bean.MyServiceResponse;
import com.norvavel.sxyx.cache.UserInfoCache;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.WebAPI;
import com.norvavel.sxyx.util.EventCenter;
import com.norvavel.sxyx.widget.FixPtrFrameLayout;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.StoreHouseHeader;

public class MyServiceDemandFragment extends BaseFragment {

    private FixPtrFrameLayout ptrFrameLayout;
    private RecyclerView rv_demand;
    private MyServiceDemandAdapter1 adapter;

    /**
     * Status filter read from the arguments; it is sent as "status", passed to the adapter, and
     * limits the close-service reload to type 1.
     */
    private int type;
    /**
     * Last page loaded; advanced only when a later page returns rows.
     */
    private int cur;

    public static MyServiceDemandFragment newInstance(int type) {
        MyServiceDemandFragment fragment = new MyServiceDemandFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected boolean needEventBus() {
        return true;
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_mydemand;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getArguments() returns null for a fragment not built through newInstance, and this line
        // would then throw.
        type = getArguments().getInt("type");
        ptrFrameLayout = (FixPtrFrameLayout) $(R.id.ptrFrameLayout);
        rv_demand = (RecyclerView) $(R.id.rv_demand);
        StoreHouseHeader header = new StoreHouseHeader(getContext());
        header.setTextColor(Color.BLACK);
        header.setPadding(0, 20, 0, 20);
        header.initWithString("SUMSOAR");
        ptrFrameLayout.setHeaderView(header);
        ptrFrameLayout.addPtrUIHandler(header);
        ptrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Refresh may start only when the adapter says the list is scrolled to its top;
                // adapter is assigned before any gesture can reach this.
                return adapter.isTop();
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loading(true);
                // cur is reset together with the request so that load-more resumes from page 2.
                getData(cur = 1);
            }
        });
        rv_demand.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new MyServiceDemandAdapter1(type);
        adapter.setFragment(this);
        adapter.setEmptyView(R.layout.layout_empty_my_service);
        adapter.setOnLoadMoreListener(new BaseLoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                getData(cur + 1);
            }
        });
        // The adapter is configured but not yet attached to rv_demand; getData attaches it when
        // page 1 returns, whether it succeeds or fails.
        cur = 1;
        getData(1);
    }

    private void getData(final int index) {
        HttpManager.post()
                .url(WebAPI.GETMYSERVICEREQUIRE)
                .addParams("status", Integer.toString(type))
                .addParams("user_id", UserInfoCache.getInstance().getUserInfo().userid)
                .addParams("page", Integer.toString(index))
                .addParams("pageSize", "20")
                .execute(new HttpManager.ResponseCallback<MyServiceResponse>() {
                    @Override
                    public void onFail() {
                        loading(false);
                        // Ends the refresh header on every failure, whatever page was requested.
                        ptrFrameLayout.refreshComplete();
                        // A page-1 failure clears the list and attaches the adapter so the empty
                        // view appears; a later page only ends load-more.
                        if (index == 1) {
                            adapter.setData(null);
                            rv_demand.setAdapter(adapter);
                        } else {
                            adapter.notifyLoadMoreCompleted(false);
                        }
                    }

                    @Override
                    public void onError(String desc) {
                        // Errors are handled exactly like network failures, so desc is never
                        // shown.
                        onFail();
                    }

                    @Override
                    public void onSuccess(MyServiceResponse response) {
                        loading(false);
                        if (index == 1) {
                            adapter.setData(response.data);
                            // Attaching the adapter again after each page-1 result makes the
                            // RecyclerView rebind from scratch.
                            rv_demand.setAdapter(adapter);
                            ptrFrameLayout.refreshComplete();
                            // The empty view's button listener is set again after every successful
                            // page 1.
                            adapter.getEmptyView().findViewById(R.id.btn_action).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ServiceTypeActivity.start(getContext(), 2);
                                }
                            });
                        } else {
                            // A null or empty later page ends load-more with true, and a page with
                            // rows passes false; for example, with cur at 2, a page 3 that returns
                            // 0 rows leaves cur at 2.
                            if (response.data != null && response.data.size() > 0) {
                                cur++;
                                adapter.addData(response.data);
                                adapter.notifyLoadMoreCompleted(false);
                            } else {
                                adapter.notifyLoadMoreCompleted(true);
                            }
                        }
                    }
                });
    }

    @Override
    public void onEvent(EventCenter eventCenter) {
        super.onEvent(eventCenter);
        // Only the type-1 instance reloads on a close-service event; instances of other types
        // ignore it.
        if (eventCenter.type == EventCenter.EVENT_CLOSE_SERVICE && type == 1) {
            cur = 1;
            getData(1);
        }
    }
}
