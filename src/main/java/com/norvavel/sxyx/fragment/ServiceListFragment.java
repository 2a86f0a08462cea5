/*
 * Shows one page-by-page list of services for a service type id passed in through the fragment
 * arguments. It supports pull-to-refresh and load-more. Both paths go through getData: a refresh
 * asks for page 1 and replaces the list, and load-more asks for cur + 1 and appends to it. The
 * first load runs either in onViewCreated or later in onSelected, depending on the type id and on
 * whether data already exists. The RecyclerView may share its view pool with the host
 * ServiceListActivity.
 */
package com.norvavel.sxyx.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.norvavel.sxyx.R;
import com.norvavel.sxyx.activity.home.ServiceListActivity;
import com.norvavel.sxyx.adapter.ServiceAdapter;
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

public class ServiceListFragment extends BaseFragment {
    /**
     * Read from the arguments in onViewCreated and sent as service_type_id on every request; a
     * null or empty value also makes the list load as soon as the view is created.
     */
    private String type_id;
    /**
     * Highest page appended so far. It is reset to 1 on each refresh and raised only after a
     * non-empty load-more page, so load-more always asks for the page after it.
     */
    private int cur = 1;
    private FixPtrFrameLayout ptrFrameLayout;
    private RecyclerView rv_demand;
    private ServiceAdapter adapter;
    /**
     * Stays null until the first page-1 success; onSelected uses that null to decide whether a
     * first load is still owed.
     */
    private List<HomeServiceResponse.ServiceInfo> service_infos;

    @Override
    protected int getLayout() {
        return R.layout.fragment_demand_list;
    }

    /**
     * The type id goes into the arguments bundle rather than a field, because the framework keeps
     * arguments when it recreates the fragment.
     */
    public static ServiceListFragment newInstance(String type_id) {
        Bundle args = new Bundle();
        args.putString("type_id", type_id);
        ServiceListFragment fragment = new ServiceListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        type_id = getArguments().getString("type_id");
        ptrFrameLayout = (FixPtrFrameLayout) $(R.id.ptrFrameLayout);

        rv_demand = (RecyclerView) $(R.id.rv_demand);
        // Keeps horizontal drags from being read as a pull-to-refresh gesture.
        ptrFrameLayout.disableWhenHorizontalMove(true);

        StoreHouseHeader header = new StoreHouseHeader(getContext());
        header.setTextColor(Color.BLACK);
        header.setBackgroundColor(Color.WHITE);
        header.setPadding(0, 20, 0, 20);
        header.initWithString("SUMSOAR");
        ptrFrameLayout.setHeaderView(header);
        // Registering the header as a UI handler lets it receive pull progress and run its
        // animation.
        ptrFrameLayout.addPtrUIHandler(header);
        ptrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull starts a refresh only when adapter.isTop() is true; adapter is set
                // further down this method, before any pull can happen.
                return adapter.isTop();
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // The assignment resets cur before page 1 is requested, so a later load-more
                // starts again from page 2.
                getData(cur = 1);
            }
        });

        rv_demand.setItemViewCacheSize(50);
        LinearLayoutManager lm = new LinearLayoutManager(getContext());
        lm.setAutoMeasureEnabled(true);
        // On detach, child views go back to the recycled pool, which onActivityCreated may swap
        // for one shared by the activity.
        lm.setRecycleChildrenOnDetach(true);
        rv_demand.setLayoutManager(lm);

        rv_demand.setAdapter(adapter = new ServiceAdapter());
        adapter.setOnLoadMoreListener(new BaseLoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Asks for the next page without changing cur; cur advances only in onSuccess once
                // that page comes back non-empty.
                getData(cur + 1);
            }
        });

        // With a non-empty type id and no data yet, nothing loads here and the first load waits
        // for onSelected.
        if (type_id == null || type_id.length() == 0 || service_infos != null) {
            getData(cur = 1);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // The cast throws if the host is any other activity; the catch then leaves the list
            // with its own pool.
            RecyclerView.RecycledViewPool pool = ((ServiceListActivity) getActivity()).getShareRecycledViewPool();
            rv_demand.setRecycledViewPool(pool);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSelected() {
        // Loads page 1 the first time the fragment is selected; later selections keep the data
        // already shown.
        if (service_infos == null) {
            getData(cur = 1);
        }
    }

    /**
     * page is the page number, and page 1 means replace. For example, with cur = 2, load-more
     * asks for page 3 and adds it; an empty page 3 marks the end and leaves cur at 2.
     */
    private void getData(final int page) {
        // The loading indicator is shown only for a full reload, not for load-more.
        if (page == 1) {
            loading(true);
        }
        HttpManager.post().url(WebAPI.GETSERVICES)
                .addParams("page", Integer.toString(page))
                .addParams("pageSize", "50")
                .addParams("service_type_id", type_id)
                .execute(new HttpManager.ResponseCallback<HomeServiceResponse>() {
                    @Override
                    public void onFail() {
                        loading(false);
                        // Each failure path ends whichever indicator this request started: the
                        // refresh header for page 1, the load-more footer otherwise.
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
                    public void onError(String errorMsg) {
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
                    public void onSuccess(HomeServiceResponse response) {
                        loading(false);
                        if (page == 1) {
                            // Page 1 replaces the whole list, and once this is non-null onSelected
                            // stops reloading.
                            service_infos = response.data;
                            if (adapter != null) {
                                adapter.setData(service_infos);
                            }
                            if (ptrFrameLayout != null) {
                                ptrFrameLayout.refreshComplete();
                            }
                        } else {
                            if (adapter != null) {
                                // An empty or missing page marks the end of the list and leaves
                                // cur unchanged. For example, with cur = 2, an empty page 3 keeps
                                // cur at 2.
                                if (response.data == null || response.data.size() <= 0) {
                                    adapter.notifyLoadMoreCompleted(true);
                                } else {
                                    cur++;
                                    adapter.addData(response.data);
                                }
                            }
                        }
                    }
                });
    }

    @Override
    public void onDestroy() {
        // The callbacks check these two fields for null, so a response that arrives after
        // destruction skips the view updates.
        ptrFrameLayout = null;
        adapter = null;
        super.onDestroy();
    }

    public FixPtrFrameLayout getPtrFrameLayout() {
        return ptrFrameLayout;
    }
}
