/*
 * Shows a pull-to-refresh list of recommended supply entries that loads more as it scrolls, 50 per
 * page, using the same flow as the recommended-service list. onViewCreated sets up the header, the
 * RecyclerView and the load-more hook, then asks for page 1. getData sends the page as
 * "currentPage"; on success page 1 replaces the adapter data and later pages are appended. cur
 * records the last page shown and grows only on a non-empty later page. Fields cleared in
 * onDestroy are checked for null in each callback, because responses can arrive after the fragment
 * is destroyed.
 */
package com.norvavel.sxyx.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.norvavel.sxyx.R;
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

//推荐供给 供给界面
public class RecommendSupplyFragment extends BaseFragment {
    private FixPtrFrameLayout ptrFrameLayout;
    private SupplyAdapter adapter;
    /**
     * Last page shown; load-more requests cur + 1, so with cur at 4 the next call asks for page 5.
     */
    private int cur = 1;
    /**
     * Holds the latest page-1 result; null means no first page has arrived with data, which makes
     * onSelected fetch again.
     */
    private List<HomeSupplyResponse.SupplyInfo> supply_infos;
    /**
     * Kept as a field, unlike the local list view in the service fragment, but it is used only
     * during setup here.
     */
    private RecyclerView rv_demand;

    public static RecommendSupplyFragment newInstance() {
        Bundle args = new Bundle();
        RecommendSupplyFragment fragment = new RecommendSupplyFragment();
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
        ptrFrameLayout = $(R.id.ptrFrameLayout);
        rv_demand = $(R.id.rv_demand);
        //设置左右移动时不可以刷新
        ptrFrameLayout.disableWhenHorizontalMove(true);
        StoreHouseHeader header = new StoreHouseHeader(getContext());
        header.setTextColor(Color.BLACK);
        header.setBackgroundColor(Color.WHITE);
        header.setPadding(0, 20, 0, 20);
        header.initWithString("SUMSOAR");
        ptrFrameLayout.setHeaderView(header);
        // Registering the header as a UI handler lets it follow the pull and release states.
        ptrFrameLayout.addPtrUIHandler(header);
        ptrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Refresh is allowed only when the adapter reports isTop, so a downward drag
                // inside the list scrolls it instead.
                return adapter.isTop();
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // The assignment resets cur first, so the next load-more after a refresh asks for
                // page 2.
                getData(cur = 1);
            }
        });
        rv_demand.setItemViewCacheSize(50);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setAutoMeasureEnabled(true);
        manager.setRecycleChildrenOnDetach(true);
        rv_demand.setLayoutManager(manager);
        adapter = new SupplyAdapter(1);
        rv_demand.setAdapter(adapter);
        adapter.setOnLoadMoreListener(new BaseLoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Requests the following page without changing cur; if it fails, the next attempt
                // asks for the same page.
                getData(cur + 1);
            }
        });
        // The fragment object can keep cur across a view re-creation, so it is reset before the
        // first load.
        cur = 1;
        getData(1);
    }


    @Override
    public void onSelected() {
        // Fetches only if no first page has been stored, so reselecting a tab that already has
        // data does not reload it.
        if (supply_infos == null) {
            cur = 1;
            getData(1);
        }
    }

    private void getData(final int index) {
        // The loading indicator appears only for page 1; every callback turns it off.
        if (index == 1)
            loading(true);
        HttpManager.post()
                .url(WebAPI.RECOMMEND_SHOWSUPPLY)
                .addParams("currentPage", Integer.toString(index))
                .addParams("pageSize","50")
                .execute(new HttpManager.ResponseCallback<HomeSupplyResponse>() {
                    @Override
                    public void onFail() {
                        loading(false);
                        // On a failed first page the refresh spinner stops; on a later page the
                        // adapter's load-more state is cleared and cur is not moved.
                        if (index == 1) {
                            if (ptrFrameLayout != null)
                                ptrFrameLayout.refreshComplete();
                        } else {
                            if (adapter != null)
                                adapter.notifyLoadMoreCompleted();
                        }
                    }

                    @Override
                    public void onError(String error) {
                        loading(false);
                        if (index == 1) {
                            if (ptrFrameLayout != null)
                                ptrFrameLayout.refreshComplete();
                        } else {
                            if (adapter != null)
                                adapter.notifyLoadMoreCompleted();
                        }
                    }

                    @Override
                    public void onSuccess(HomeSupplyResponse response) {
                        loading(false);
                        if (index == 1) {
                            // A first page replaces everything already shown, so a refresh
                            // discards appended pages.
                            supply_infos = response.data;
                            if (adapter != null)
                                adapter.setData(supply_infos);
                            if (ptrFrameLayout != null)
                                ptrFrameLayout.refreshComplete();
                        } else {
                            if (adapter != null) {
                                // With items, cur advances, for example 1 to 2, and rows are
                                // appended; with null or no items notifyLoadMoreCompleted(true) is
                                // called and cur stays.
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

    @Override
    public void onDestroy() {
        // The callbacks test these for null, so responses that arrive after destroy do no UI work.
        ptrFrameLayout = null;
        adapter = null;
        super.onDestroy();
    }

    /**
     * Returns the refresh layout for a host; it is null before the view is set up and after
     * onDestroy.
     */
    public FixPtrFrameLayout getPtrFrameLayout() {
        return ptrFrameLayout;
    }
}
