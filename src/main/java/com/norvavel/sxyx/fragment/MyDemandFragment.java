/*
 * Lists the user's demands of one type, taken from the arguments, in a RecyclerView backed by
 * MyDemandAdapter1 with pull-to-refresh and load-more. Each page is posted to
 * WebAPI.GETMYREQUIREMENT with the type, the page number and a page size of 20. The field cur
 * tracks the last page loaded. A refresh, or an EVENT_CLOSE_DEMAND event for type 1, resets cur to
 * 1 and fetches page 1. Load-more asks for cur + 1, and only a later page that arrives with items
 * advances cur. The adapter is attached to the RecyclerView whenever a page-1 reply arrives,
 * whether it succeeds or fails.
 */
package com.norvavel.sxyx.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.norvavel.sxyx.R;
import com.norvavel.sxyx.activity.home.DemandActivity;
import com.norvavel.sxyx.adapter.MyDemandAdapter1;
import com.norvavel.sxyx.base.BaseFragment;
import com.norvavel.sxyx.base.BaseLoadMoreAdapter;
import com.norvavel.sxyx.bean.MyDemandResponse;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.WebAPI;
import com.norvavel.sxyx.util.EventCenter;
import com.norvavel.sxyx.widget.FixPtrFrameLayout;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.StoreHouseHeader;

public class MyDemandFragment extends BaseFragment {
    private FixPtrFrameLayout ptrFrameLayout;
    /**
     * Last page loaded; reset to 1 on each refresh or reload.
     */
    private int cur;
    /**
     * Demand type from the arguments. It is sent with every request, passed to the adapter and
     * checked in onEvent.
     */
    private int type;
    private MyDemandAdapter1 adapter;
    private RecyclerView rv_demand;

    /**
     * Stores type under the key "type"; onViewCreated reads it back from there.
     */
    public static MyDemandFragment newInstance(int type) {
        MyDemandFragment fragment = new MyDemandFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type",type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_mydemand;
    }

    @Override
    protected boolean needEventBus() {
        return true;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        // Reads the value put there by newInstance; if the key is missing, getInt returns 0.
        type = bundle.getInt("type");
        ptrFrameLayout=$(R.id.ptrFrameLayout);
        rv_demand = $(R.id.rv_demand);
        final StoreHouseHeader header = new StoreHouseHeader(getContext());
        header.setTextColor(0xFF000000);
        header.setPadding(0, 20, 0, 20);
        header.initWithString("ACMECO");
        ptrFrameLayout.setHeaderView(header);
        ptrFrameLayout.addPtrUIHandler(header);
        ptrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return adapter.isTop();
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loading(true);
                // The assignment resets cur to 1 before the request, so the next load-more
                // continues from page 2.
                getData(cur = 1);
            }
        });
        rv_demand.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter gets the fragment and an empty-view layout before any data arrives.
        // onSuccess later looks up btn_action inside that empty view.
        adapter = new MyDemandAdapter1(type);
        adapter.setFragment(this);
        adapter.setEmptyView(R.layout.layout_empty_my_demand);
        adapter.setOnLoadMoreListener(new BaseLoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Asks for the page after the last one loaded. cur does not change until that page
                // arrives with items, so after a failed or empty page the same page number is
                // requested again.
                getData(cur + 1);
            }
        });
        // The first load runs without the pull header, and cur starts at 1 to match.
        cur = 1;
        getData(1);
    }

    /**
     * Branches on index rather than cur. Page 1 replaces the data, attaches the adapter and ends
     * the refresh; any other page appends its items or ends load-more.
     */
    private void getData(final int index) {
        HttpManager.post()
                .url(WebAPI.GETMYREQUIREMENT)
                .addParams("type", "" + type)
                .addParams("page", "" + index)
                .addParams("pageSize", "20")
                .execute(new HttpManager.ResponseCallback<MyDemandResponse>() {
                    @Override
                    public void onFail() {
                        loading(false);
                        if (index == 1) {
                            // On a page-1 failure the list is cleared and the adapter attached, so
                            // the empty view is shown instead of a blank list.
                            adapter.setData(null);
                            rv_demand.setAdapter(adapter);
                            ptrFrameLayout.refreshComplete();
                        } else {
                            // A failed later page calls notifyLoadMoreCompleted(false) and leaves
                            // cur unchanged.
                            adapter.notifyLoadMoreCompleted(false);
                        }
                    }

                    @Override
                    public void onError(String msg) {
                        // Server errors take the same path as network failures, and msg is never
                        // shown.
                        onFail();
                    }

                    @Override
                    public void onSuccess(  MyDemandResponse response) {
                        loading(false);
                        if (index == 1) {
                            // Page 1 replaces the data and attaches the adapter again. The empty
                            // view's btn_action then gets the publish-demand text and opens
                            // DemandActivity when tapped.
                            adapter.setData(response.data);
                            rv_demand.setAdapter(adapter);
                            ptrFrameLayout.refreshComplete();
                            View emptyView = adapter.getEmptyView();
                            Button btn_action = (Button) emptyView.findViewById(R.id.btn_action);
                            btn_action.setText(R.string.immediately_public_demand);
                            btn_action.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    DemandActivity.start(getContext());

                                }
                            });
                        } else if (response.data != null && response.data.size() > 0) {
                            // Example: with cur at 2, load-more requests page 3. A reply with
                            // items sets cur to 3, appends them and passes false. A null or empty
                            // reply passes true and keeps cur at 2.
                            cur++;
                            adapter.addData(response.data);
                            adapter.notifyLoadMoreCompleted(false);
                        } else {
                            adapter.notifyLoadMoreCompleted(true);
                        }
                    }
                });
    }

    @Override
    public void onEvent(EventCenter event) {
        super.onEvent(event);
        // Only the type-1 list reloads from page 1 when a demand is closed; lists of other types
        // ignore the event.
        if (event.type == EventCenter.EVENT_CLOSE_DEMAND && type == 1) {
            cur = 1;
            getData(1);
        }
    }
}
