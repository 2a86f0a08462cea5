/*
 * Lists service supply entries for one service type id in a paged list of 50 per page, with
 * pull-to-refresh and load-more both routed through getData. The type id comes from the arguments
 * that newInstance sets. The first load runs in onViewCreated only when the id is null or empty or
 * data is already held; otherwise it waits for onSelected. Page 1 replaces the list and is kept in
 * service_infos, while later pages are appended and advance cur. The activity's shared
 * RecycledViewPool is attached once the activity exists, and onDestroy nulls the views so
 * responses arriving later skip them.
 */
package com.norvavel.sxyx.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.norvavel.sxyx.R;
import com.norvavel.sxyx.activity.home.ServiceDemandListActivity;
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
 * 【首页】-【服务大厅】fragment
 *
 */
public class ServiceDemandListFragment extends BaseFragment {

    /**
     * Sent as service_type_id on every request; read from the arguments in onViewCreated.
     */
    private String type_id ;
    private RecyclerView rv_demand;
    /**
     * Data from the latest page-1 response. Null means nothing has loaded yet, which is how
     * onSelected decides whether to fetch.
     */
    private List<HomeServiceResponse.ServiceInfo> service_infos;
    private ServiceDemandAdapter adapter;
    private FixPtrFrameLayout ptrFrameLayout;
    /**
     * Last page loaded; it advances only when a later page returns rows.
     */
    private int cur = 1 ;

    public static ServiceDemandListFragment newInstance(String type_id){
        Bundle args = new Bundle();
        args.putString("type_id",type_id);
        ServiceDemandListFragment fragment = new ServiceDemandListFragment();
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
        // getArguments() returns null unless the fragment was built through newInstance, so other
        // construction paths fail here.
        type_id = getArguments().getString("type_id");
        ptrFrameLayout = (FixPtrFrameLayout) $(R.id.ptrFrameLayout);
        rv_demand = (RecyclerView) $(R.id.rv_demand);

        // Keeps a mostly horizontal drag from starting a pull-to-refresh.
        ptrFrameLayout.disableWhenHorizontalMove(true);

        StoreHouseHeader header = new StoreHouseHeader(getContext());
        header.setTextColor(Color.BLACK);
        header.setBackgroundColor(Color.WHITE);
        int padding = 20;
        header.setPadding(0, padding, 0, padding);
        header.initWithString("SUMSOAR");
        ptrFrameLayout.setHeaderView(header);
        ptrFrameLayout.addPtrUIHandler(header);
        ptrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                cur = 1 ;
                getData(cur);
            }
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull may start only while the adapter reports the list is at its top.
                return adapter.isTop();
            }
        });
        rv_demand.setItemViewCacheSize(50);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        mLayoutManager.setAutoMeasureEnabled(true);
        mLayoutManager.setRecycleChildrenOnDetach(true);

        rv_demand.setLayoutManager(mLayoutManager);
        adapter = new ServiceDemandAdapter();
        rv_demand.setAdapter(adapter);
        adapter.setOnLoadMoreListener(new BaseLoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Requests the next page without changing cur; onSuccess advances cur only if rows
                // come back.
                getData(cur+1);
            }
        });

        // Loads at once when there is no type id or data is already held. For a non-empty id with
        // nothing loaded, the first fetch waits for onSelected.
        if(type_id == null || type_id.length() == 0 || service_infos != null) {
            cur = 1;
            getData(cur);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try{
            // If the host activity is not a ServiceDemandListActivity, the cast throws, the
            // exception is caught and the list keeps its own pool.
            RecyclerView.RecycledViewPool pool = ((ServiceDemandListActivity)getActivity()).getShareRecycledViewPool();
            rv_demand.setRecycledViewPool(pool);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onSelected() {
        // Fetches only while nothing has loaded, so selecting this fragment again does not reload
        // it.
        if(service_infos == null) {
            cur = 1;
            getData(cur);
        }
    }

    private void getData(int _current) {
        // The loader is shown only for page 1; load-more relies on the adapter's footer.
        if(_current == 1)
            loading(true);
        // Paging values are sent as strings, for example page "2" with pageSize "50".
        HttpManager.post().url(WebAPI.GETSERVICESSUPPLY)
                .addParams("page",Integer.toString(_current))
                .addParams("pageSize","50")
                .addParams("service_type_id",type_id)
                .execute(new HttpManager.ResponseCallback<HomeServiceResponse>() {
                    @Override
                    public void onFail() {
                        loading(false);
                        // Each callback checks for null because the response can arrive after
                        // onDestroy has cleared ptrFrameLayout and adapter.
                        if(_current == 1) {
                            if(ptrFrameLayout != null)
                                ptrFrameLayout.refreshComplete();
                        }else
                            if(adapter != null)
                                adapter.notifyLoadMoreCompleted();
                    }

                    @Override
                    public void onError(String error) {
                        loading(false);
                        if(_current == 1) {
                            if(ptrFrameLayout != null)
                                ptrFrameLayout.refreshComplete();
                        }else
                            if(adapter != null)
                                adapter.notifyLoadMoreCompleted();
                    }

                    @Override
                    public void onSuccess(HomeServiceResponse response) {
                        loading(false);
                        if(_current == 1){
                            // service_infos is stored even while adapter is null, so onSelected
                            // will not fetch again after a page-1 success.
                            service_infos = response.data;
                            if(adapter != null){
                                adapter.setData(service_infos);
                            }
                            if(ptrFrameLayout != null)
                                ptrFrameLayout.refreshComplete();

                        }
                        else
                            if(adapter != null) {

                                // A non-empty page advances cur and is appended; an empty or null
                                // page calls notifyLoadMoreCompleted with true.
                                if (response.data != null && response.data.size() > 0) {
                                    cur = cur + 1;
                                    adapter.addData(response.data);

                                } else {
                                    adapter.notifyLoadMoreCompleted(true);
                                }

                            }
                    }
                });
    }

    @Override
    public void onDestroy() {
        // Cleared before super.onDestroy so callbacks still in flight see null and leave the views
        // alone.
        ptrFrameLayout = null;
        adapter = null;
        super.onDestroy();
    }

    /**
     * Returns null once onDestroy has run.
     */
    public FixPtrFrameLayout getPtrFrameLayout(){return ptrFrameLayout;}
}
