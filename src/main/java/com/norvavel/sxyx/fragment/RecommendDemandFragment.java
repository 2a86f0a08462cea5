/*
 * Shows a paged, pull-to-refresh list of demand records fetched from the server, 50 per request.
 * onViewCreated connects the refresh header and the adapter's load-more hook to getData. getData
 * either reloads page 1, which replaces the list, or appends page cur + 1. The cur field is shared
 * by both paths: a refresh resets it to 1, and it advances only after a later page arrives with
 * items. onSelected refetches only while no first page has been stored, and onDestroy drops the
 * view references so late network callbacks skip them.
 */
package com.norvavel.sxyx.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.norvavel.sxyx.R;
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

/**
 * 优选->找求购
 */

public class RecommendDemandFragment extends BaseFragment {
    /**
     * First page as last delivered by the server. It stays null until a page-1 request succeeds,
     * and onSelected tests exactly that.
     */
    private List<HomeDemandResponse.DemandInfo> demand_infos;
    private FixPtrFrameLayout ptrFrameLayout;
    private RecyclerView rv_demand;
    private DemandAdapter adapter;
    /**
     * Number of the last page appended to the list; the load-more hook asks for cur + 1.
     */
    private int cur = 1;

    public static RecommendDemandFragment newInstance() {
        Bundle args = new Bundle();
        RecommendDemandFragment fragment = new RecommendDemandFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ptrFrameLayout = $(R.id.ptrFrameLayout);
        rv_demand = $(R.id.rv_demand);
        // Keeps horizontal drags from being taken as a pull-down.
        ptrFrameLayout.disableWhenHorizontalMove(true);
        StoreHouseHeader header = new StoreHouseHeader(getContext());
        header.setTextColor(0xff000000);
        header.setBackgroundColor(0xffffffff);
        header.setPadding(0, 20, 0, 20);
        header.initWithString("SUMSOAR");
        ptrFrameLayout.setHeaderView(header);
        // The header is both the header view and a UI handler, so it receives pull-progress
        // callbacks to animate itself.
        ptrFrameLayout.addPtrUIHandler(header);
        ptrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A refresh is allowed only when the adapter reports the list is at its top.
                return adapter.isTop();
            }
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                cur = 1;
                getData(cur);
            }
        });
        // Keeps up to 50 off-screen item views, the same count as one requested page.
        rv_demand.setItemViewCacheSize(50);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setAutoMeasureEnabled(true);
        manager.setRecycleChildrenOnDetach(true);
        rv_demand.setLayoutManager(manager);
        adapter = new DemandAdapter(1);
        rv_demand.setAdapter(adapter);
        adapter.setOnLoadMoreListener(new BaseLoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Requests the page after the last one appended without changing cur. With cur = 2
                // this asks for page 3, and cur becomes 3 only once that page returns items.
                getData(cur + 1);
            }
        });
        cur = 1;
        getData(1);
    }

    @Override
    public void onSelected() {
        if (demand_infos == null) {
            cur = 1;
            getData(cur);
        }
    }

    /**
     * Page 1 shows the loading indicator and, on success, replaces the list; any other index
     * appends. Each outcome ends either the refresh animation (page 1) or the adapter's load-more
     * state (later pages).
     */
    private void getData(final int index) {
        if(index == 1){
            loading(true);
        }
        HttpManager.post()
                .url(WebAPI.RECOMMEND_SHOWREQUIRE)
                .addParams("currentPage", Integer.toString(index))
                .addParams("pageSize", "50")
                .execute(new HttpManager.ResponseCallback<HomeDemandResponse>() {
                    @Override
                    public void onFail() {
                        loading(false);
                        // Null checks are needed because onDestroy clears these fields while a
                        // request may still be in flight.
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
                    public void onSuccess(HomeDemandResponse result) {
                        loading(false);
                        if(index == 1) {
                            // Stored even when null, so a first page without data leaves
                            // onSelected free to retry.
                            demand_infos = result.data;
                            if (adapter != null) {
                                adapter.setData(demand_infos);
                            }
                            if (ptrFrameLayout != null) {
                                ptrFrameLayout.refreshComplete();
                            }
                        }
                        else{
                            if(adapter != null){
                                // A null or empty later page leaves cur unchanged, and the adapter
                                // gets the flagged completion call instead of new items.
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

    @Override
    public void onDestroy() {
        // Cleared so callbacks that arrive after destruction find them null and skip their UI
        // work.
        ptrFrameLayout = null;
        adapter = null;
        super.onDestroy();
    }

    /**
     * Used by the parent pager fragment to switch pull-to-refresh on and off while its sticky
     * header scrolls.
     */
    public FixPtrFrameLayout getPtrFrameLayout(){
        return ptrFrameLayout;
    }
}
