/*
 * Shows a paged, pull-to-refresh list of service entries for one service type id, either offered
 * services or demands depending on the launch type. In init the type picks both the adapter class
 * and the endpoint. onSuccess casts the adapter back using the same type, so the two must stay
 * paired. Page 1 comes from the first load, a pull-down or onSelected, and it replaces the data.
 * Later pages come from the adapter's load-more callback and are appended, with cur tracking the
 * last page that returned rows.
 */
package com.norvavel.sxyx.activity.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.norvavel.sxyx.R;
import com.norvavel.sxyx.adapter.ServiceAdapter;
import com.norvavel.sxyx.adapter.ServiceDemandAdapter;
import com.norvavel.sxyx.base.BaseActivity;
import com.norvavel.sxyx.base.BaseLoadMoreAdapter;
import com.norvavel.sxyx.bean.HomeServiceResponse;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.WebAPI;
import com.norvavel.sxyx.widget.FixPtrFrameLayout;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.StoreHouseHeader;

import java.util.List;

public class ServiceTypeListActivity extends BaseActivity implements View.OnClickListener {

    private FixPtrFrameLayout ptrFrameLayout;
    private BaseLoadMoreAdapter adapter;
    /**
     * Last page loaded successfully; it starts at 1 and grows only when a later page returns rows.
     */
    private int cur = 1;
    public static int TPYE_PROVIDE_SERVICE = 1;
    public static int TPYE_NEED_SERVICE = 2;

    /**
     * init treats TPYE_PROVIDE_SERVICE as offered services and any other type value as demands.
     */
    public static void start(Context context, String typeName,int type_id, int type) {
        Intent intent = new Intent(context, ServiceTypeListActivity.class);
        intent.putExtra("typeName", typeName);
        intent.putExtra("type_id", type_id);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    private int type_id;
    private int type;

    @Override
    protected void init(Bundle savedInstanceState) {
        String title = getIntent().getStringExtra("typeName");
        type_id = getIntent().getIntExtra("type_id",0);
        type = getIntent().getIntExtra("type", TPYE_PROVIDE_SERVICE);
        TextView tv_title = $(R.id.tv_title);
        tv_title.setText(title);
        $(R.id.iv_back).setOnClickListener(this);
        ptrFrameLayout = $(R.id.ptrFrameLayout);
        RecyclerView rv_statistics = $(R.id.rv_statistics);
        ptrFrameLayout.disableWhenHorizontalMove(true);

        final StoreHouseHeader header = new StoreHouseHeader(this);
        header.setTextColor(Color.BLACK);
        header.setBackgroundColor(Color.WHITE);
        header.setPadding(0, 20, 0, 20);
        header.initWithString("SUMSOAR");
        ptrFrameLayout.setHeaderView(header);
        ptrFrameLayout.addPtrUIHandler(header);
        ptrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return adapter.isTop();
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A refresh restarts from page 1, which replaces the list rather than appending to
                // it.
                cur = 1;
                getData(cur);
            }
        });
        rv_statistics.setItemViewCacheSize(50);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setAutoMeasureEnabled(true);
        linearLayoutManager.setRecycleChildrenOnDetach(true);
        rv_statistics.setLayoutManager(linearLayoutManager);
        rv_statistics.setNestedScrollingEnabled(false);
        if (type == TPYE_PROVIDE_SERVICE) {
            adapter = new ServiceAdapter(2);
            url = WebAPI.GETSERVICES;
        } else {
            adapter = new ServiceDemandAdapter(2);
            url = WebAPI.GETSERVICESSUPPLY;
        }
        rv_statistics.setAdapter(adapter);
        adapter.setOnLoadMoreListener(new BaseLoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Requests the page after cur, and cur moves only on success. For example, with
                // cur 2 this asks for page 3; a failure leaves cur at 2, so the next attempt asks
                // for page 3 again.
                getData(cur + 1);
            }
        });

        cur = 1;
        getData(cur);
    }

    /**
     * Fetches the first page only if none has arrived yet. A successful page-1 response sets
     * service_infos, unless the server sent null data, and after that repeat calls do nothing.
     */
    public void onSelected() {
        if (service_infos == null) {
            cur = 1;
            getData(cur);
        }
    }

    private List<HomeServiceResponse.ServiceInfo> service_infos;
    private String url;

    private void getData(final int index) {
        // Only the first page shows the blocking loader.
        if (index == 1)
            loading(true);
        // Each request asks for 50 rows, and type_id is sent as text, which is "0" when the launch
        // gave none.
        HttpManager.post()
                .url(url)
                .addParams("page", Integer.toString(index))
                .addParams("pageSize", "50")
                .addParams("service_type_id", type_id+"")
                .execute(new HttpManager.ResponseCallback<HomeServiceResponse>() {
                    @Override
                    public void onFail() {
                        loading(false);
                        // A failure ends whichever indicator started the request: the
                        // pull-to-refresh for page 1, or the load-more state for later pages. The
                        // null checks cover callbacks that arrive after onDestroy has cleared
                        // these fields.
                        if (index == 1) {
                            if (ptrFrameLayout != null)
                                ptrFrameLayout.refreshComplete();
                        } else {
                            if (adapter != null)
                                adapter.notifyLoadMoreCompleted();
                        }
                    }

                    @Override
                    public void onError(String errorMsg) {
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
                    public void onSuccess(HomeServiceResponse response) {
                        loading(false);
                        if (index == 1) {
                            service_infos = response.data;
                            if (adapter != null)
                                if (type == TPYE_PROVIDE_SERVICE) {
                                    ((ServiceAdapter) adapter).setData(service_infos);
                                } else {
                                    ((ServiceDemandAdapter) adapter).setData(service_infos);
                                }
                            if (ptrFrameLayout != null)
                                ptrFrameLayout.refreshComplete();
                        } else {
                            if (adapter != null)
                                if (response.data != null && response.data.size() > 0) {
                                    cur++;
                                    if (type == TPYE_PROVIDE_SERVICE) {
                                        ((ServiceAdapter) adapter).addData(response.data);
                                    } else {
                                        ((ServiceDemandAdapter) adapter).addData(response.data);
                                    }
                                } else {
                                    adapter.notifyLoadMoreCompleted(true);
                                }
                        }
                    }
                });
    }

    @Override
    public void onDestroy() {
        // Once these fields are cleared, network callbacks that arrive later skip the views
        // through their null checks.
        ptrFrameLayout = null;
        adapter = null;
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_service_type_list;
    }
}
