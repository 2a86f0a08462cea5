/*
 * Shows one category of demand listings in a pull-to-refresh list, fetched 50 at a time from the
 * SHOWREQUIRE endpoint filtered by the type_id argument. A pull or a first load requests page 1
 * and replaces the adapter's data. Reaching the end requests cur + 1. cur advances only when a
 * later page returns rows. Every response path ends the refresh or load-more state that started
 * it, so the list never stays locked. demand_infos doubles as the "first page loaded" flag that
 * onViewCreated and onSelected check to decide whether to fetch.
 */
package com.norvavel.sxyx.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.norvavel.sxyx.R;
import com.norvavel.sxyx.activity.home.DemandListActivity;
import com.norvavel.sxyx.adapter.DemandAdapter;
import com.norvavel.sxyx.base.BaseFragment;
import com.norvavel.sxyx.base.BaseLoadMoreAdapter;
import com.norvavel.sxyx.bean.HomeDemandResponse;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.WebAPI;
import com.norvavel.sxyx.widget.FixPtrFrameLayout;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.StoreHouseHeader;

import java.util.List;

public class DemandListFragment extends BaseFragment {

    private FixPtrFrameLayout ptrFrameLayout;
    private RecyclerView rv_demand;
    private DemandAdapter adapter;

    /**
     * Number of the last page that returned rows; it starts at 1, is reset to 1 before each
     * first-page load and grows only on a non-empty later page.
     */
    private int cur = 1;
    /**
     * First-page rows from the last successful page-1 response; it stays null until one arrives,
     * and that null is what makes onSelected fetch.
     */
    private List<HomeDemandResponse.DemandInfo> demand_infos;

    /**
     * Sent as label_sys_id on every request; it is read from the arguments in onViewCreated.
     */
    private String type_id;

    /**
     * Passes the category through the arguments Bundle, so the value is still available when the
     * fragment is recreated from its saved state.
     */
    public static DemandListFragment newInstance(String type_id) {
        Bundle args = new Bundle();
        args.putString("type_id", type_id);
        DemandListFragment instance = new DemandListFragment();
        instance.setArguments(args);
        return instance;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The string resource is used only when the Bundle has no non-null value for "type_id".
        type_id = getArguments().getString("type_id", getString(R.string.all));

        ptrFrameLayout = $(R.id.ptrFrameLayout);
        rv_demand = $(R.id.rv_demand);

        // Drags that start horizontally are not taken as pulls, so sideways swipes in a paging
        // parent do not trigger a refresh.
        ptrFrameLayout.disableWhenHorizontalMove(true);
        StoreHouseHeader storeHouseHeader = new StoreHouseHeader(getContext());
        storeHouseHeader.setTextColor(Color.BLACK);
        storeHouseHeader.setBackgroundColor(Color.WHITE);
        storeHouseHeader.setPadding(0, 20, 0, 20);
        storeHouseHeader.initWithString("ACMECO");

        ptrFrameLayout.setHeaderView(storeHouseHeader);
        // Registering the header as a UI handler lets it animate with the pull progress as well as
        // being shown.
        ptrFrameLayout.addPtrUIHandler(storeHouseHeader);

        ptrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout ptrFrameLayout, View view, View view1) {
                // A pull starts a refresh only when the list is scrolled to its top.
                return adapter.isTop();
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                cur = 1;
                getData(cur);
            }
        });

        rv_demand.setItemViewCacheSize(50);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setAutoMeasureEnabled(true);
        layoutManager.setRecycleChildrenOnDetach(true);
        rv_demand.setLayoutManager(layoutManager);

        adapter = new DemandAdapter();
        rv_demand.setAdapter(adapter);

        adapter.setOnLoadMoreListener(new BaseLoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Asks for the page after the last one that returned rows; a failed page leaves
                // cur unchanged, so the next load-more retries the same number.
                getData(cur + 1);
            }
        });

        // An empty id, or a view recreated after its first page, loads right away. Any other id
        // waits for onSelected, so tabs that are not visible do not all fetch at once.
        if (type_id == null || type_id.length() == 0 || demand_infos != null) {
            cur = 1;
            getData(cur);
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_demand_list;
    }

    @Override
    public void onSelected() {
        // Reselecting a tab whose first page already arrived does nothing, so switching tabs back
        // and forth does not refetch.
        if (demand_infos == null) {
            cur = 1;
            getData(cur);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {
            // Pages of the same host activity reuse one view pool; under any other host the cast
            // throws, the exception is printed, and the list keeps its own pool.
            RecyclerView.RecycledViewPool recycledViewPool = ((DemandListActivity) getActivity()).getShareRecycledViewPool();
            rv_demand.setRecycledViewPool(recycledViewPool);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // Responses can arrive after this point, which is why every callback in getData checks
        // these two fields for null first.
        ptrFrameLayout = null;
        adapter = null;
        super.onDestroy();
    }

    private void getData(final int page) {
        if (page == 1) {
            // Only first-page loads show the loading indicator; load-more relies on the adapter's
            // own footer.
            loading(true);
        }

        HttpManager.post().url(WebAPI.SHOWREQUIRE)
                .addParams("currentPage", Integer.toString(page))
                .addParams("pageSize", "50")
                .addParams("label_sys_id", type_id)
                .execute(new HttpManager.ResponseCallback<HomeDemandResponse>() {
                    @Override
                    public void onFail() {
                        // A failure leaves the current rows and cur as they are and only releases
                        // whichever spinner this page started.
                        loading(false);
                        if (page == 1) {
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
                    public void onError(String error) {
                        loading(false);
                        if (page == 1) {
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
                    public void onSuccess(HomeDemandResponse response) {
                        loading(false);
                        if (page == 1) {
                            // A first page replaces all rows. For example, after pages 1–3 were
                            // shown, a pull shows only the new page 1 and cur is already 1 again.
                            demand_infos = response.data;
                            if (adapter != null) {
                                adapter.setData(demand_infos);
                            }
                            if (ptrFrameLayout != null) {
                                ptrFrameLayout.refreshComplete();
                            }
                        } else {
                            if (adapter != null) {
                                // An empty or null later page tells the adapter there is nothing
                                // more to load, and cur stays put. For example, with cur = 3 an
                                // empty page 4 leaves cur at 3.
                                if (response.data != null && response.data.size() > 0) {
                                    cur++;
                                    adapter.addData(response.data);
                                } else {
                                    adapter.notifyLoadMoreCompleted(true);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Returns null once onDestroy has run.
     */
    public FixPtrFrameLayout getPtrFrameLayout() {
        return ptrFrameLayout;
    }

}
