/*
 * Shows a paged list of supply entries for one label id in a RecyclerView, with pull-to-refresh
 * and load-more. Pull-to-refresh, the load-more listener, view creation and onSelected all go
 * through getData, which posts a page request. The callback then either replaces the list (page 1)
 * or appends to it (later pages). The shared counter cur holds the last page appended, and
 * supply_infos holds the page-1 result, which decides whether selection triggers a load.
 */
package com.norvavel.sxyx.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.norvavel.sxyx.R;
import com.norvavel.sxyx.activity.home.SupplyListActivity;
import com.norvavel.sxyx.adapter.SupplyAdapter;
import com.norvavel.sxyx.base.BaseFragment;
import com.norvavel.sxyx.base.BaseLoadMoreAdapter;
import com.norvavel.sxyx.bean.HomeSupplyResponse;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.WebAPI;
import com.norvavel.sxyx.widget.FixPtrFrameLayout;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.StoreHouseHeader;

import java.util.List;

public class SupplyListFragment extends BaseFragment {

    private FixPtrFrameLayout ptrFrameLayout;
    private RecyclerView      rv_demand;
    private SupplyAdapter     adapter;
    /**
     * Last page successfully shown; load-more asks for cur + 1, and only a non-empty later page
     * moves it forward.
     */
    private int               cur = 1;

    /**
     * Null until page 1 succeeds, and null again if that response carried no data; onSelected uses
     * null to mean nothing has loaded yet.
     */
    private List<HomeSupplyResponse.SupplyInfo> supply_infos;
    private String type_id;

    /**
     * The label id travels in the arguments bundle under "type_id", which onViewCreated reads
     * back, so the fragment must be created through this factory.
     */
    public static SupplyListFragment newInstance(String type_id) {
        Bundle args = new Bundle();
        args.putString("type_id", type_id);
        SupplyListFragment fragment = new SupplyListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_demand_list;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        type_id = getArguments().getString("type_id");
        ptrFrameLayout = (FixPtrFrameLayout) $(R.id.ptrFrameLayout);
        rv_demand = (RecyclerView) $(R.id.rv_demand);

        // Horizontal drags do not start a refresh, so sideways gestures are not caught by the pull
        // header.
        ptrFrameLayout.disableWhenHorizontalMove(true);
        final StoreHouseHeader header = new StoreHouseHeader(getContext());
        header.setTextColor(0xff000000);
        header.setBackgroundColor(Color.WHITE);
        header.setPadding(0, 20, 0, 20);
        header.initWithString("SUMSOAR");

        ptrFrameLayout.setHeaderView(header);
        ptrFrameLayout.addPtrUIHandler(header);

        ptrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull starts a refresh only when the adapter reports the list scrolled to its
                // top.
                return adapter.isTop();
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Resetting cur makes the next load-more request page 2 after a refresh.
                cur = 1;
                getData(cur);
            }
        });

        rv_demand.setItemViewCacheSize(50);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setAutoMeasureEnabled(true);
        layoutManager.setRecycleChildrenOnDetach(true);
        rv_demand.setLayoutManager(layoutManager);
        adapter = new SupplyAdapter();
        rv_demand.setAdapter(adapter);
        adapter.setOnLoadMoreListener(new BaseLoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                getData(cur + 1);
            }
        });
        // With a non-empty type_id and no data yet, the first load waits for onSelected; otherwise
        // page 1 is fetched now, which reloads it when the view is rebuilt after data was held.
        if (type_id == null || type_id.length() == 0 || supply_infos != null) {
            cur = 1;
            getData(1);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // The cast fails when the host is another activity; the exception is printed and the
            // list keeps its own view pool.
            RecyclerView.RecycledViewPool sharePool = ((SupplyListActivity)getActivity())
                    .getShareRecycledViewPool();
            rv_demand.setRecycledViewPool(sharePool);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSelected() {
        if (supply_infos == null) {
            cur = 1;
            getData(cur);
        }
    }

    /**
     * 获取分页数据
     */
    private void getData(final int index) {
        // The loading indicator is shown only for page 1, so load-more works without a blocking
        // indicator.
        if (index == 1) {
            loading(true);
        }
        // Pages are 50 items; the label id is sent even when empty or null.
        HttpManager.post()
                .url(WebAPI.SHOWSUPPLY)
                .addParams("currentPage", Integer.toString(index))
                .addParams("pageSize", "50")
                .addParams("label_sys_id", type_id)
                .execute(new HttpManager.ResponseCallback<HomeSupplyResponse>() {
                    @Override
                    public void onFail() {
                        loading(false);
                        // On failure a page-1 request ends the pull refresh, and any later page
                        // ends the load-more state, so neither stays spinning.
                        if (index == 1) {
                            if (ptrFrameLayout != null) {
                                ptrFrameLayout.refreshComplete();
                            }
                        } else {
                            if (adapter != null) {
                                adapter.notifyLoadMoreCompleted();
                            }
                        }
                    }

                    @Override
                    public void onError(String error_msg) {
                        loading(false);
                        if (index == 1) {
                            if (ptrFrameLayout != null) {
                                ptrFrameLayout.refreshComplete();
                            }
                        } else {
                            if (adapter != null) {
                                adapter.notifyLoadMoreCompleted();
                            }
                        }
                    }

                    @Override
                    public void onSuccess(HomeSupplyResponse result) {
                        loading(false);
                        if (index == 1) {
                            // Page 1 replaces the whole list rather than appending to it.
                            supply_infos = result.data;
                            if (adapter != null) {
                                adapter.setData(supply_infos);
                            }
                            if (ptrFrameLayout != null) {
                                ptrFrameLayout.refreshComplete();
                            }
                        } else {
                            if (adapter != null) {
                                // For example, with cur at 3, load-more asks for page 4; items
                                // returned make cur 4, while an empty or null page leaves cur at 3
                                // and tells the adapter no more data exists.
                                if (result.data != null && result.data.size() > 0) {
                                    cur++;
                                    adapter.addData(result.data);
                                } else {
                                    adapter.notifyLoadMoreCompleted(true);
                                }
                            }
                        }
                    }
                });
    }

    @Override
    public void onDestroy() {
        // Fields are nulled here, and every callback checks for null before using them, so a
        // response arriving after destruction does no view work.
        ptrFrameLayout = null;
        adapter = null;
        super.onDestroy();
    }

    /**
     * Returns null once onDestroy has run.
     */
    public FixPtrFrameLayout getPtrFrameLayout() {
        return ptrFrameLayout;
    }
}
