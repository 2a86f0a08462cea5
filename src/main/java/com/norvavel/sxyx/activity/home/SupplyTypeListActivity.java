/*
 * Shows the supplies of one product type as a paged list with pull-to-refresh and load-more. init
 * reads the type name, uses it as both title and request filter, sets up the refresh header and
 * adapter, and requests page 1. A refresh starts again at page 1, and load-more asks for cur + 1.
 * getData's callbacks finish whichever gesture started the request, and cur moves forward only
 * after a non-empty later page arrives.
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
import com.norvavel.sxyx.adapter.SupplyAdapter;
import com.norvavel.sxyx.base.BaseActivity;
import com.norvavel.sxyx.base.BaseLoadMoreAdapter;
import com.norvavel.sxyx.bean.HomeSupplyResponse;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.WebAPI;
import com.norvavel.sxyx.widget.FixPtrFrameLayout;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.StoreHouseHeader;

import java.util.List;

public class SupplyTypeListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Last page loaded successfully; it is 1 after init or a refresh.
     */
    private int cur = 1;
    private FixPtrFrameLayout ptrFrameLayout;
    private String typeName;

    private SupplyAdapter adapter;
    /**
     * Page-1 result; onSelected treats null here as nothing loaded yet.
     */
    private List<HomeSupplyResponse.SupplyInfo> supply_infos;

    public static void start(Context context, String typeName) {
        Intent intent = new Intent(context, SupplyTypeListActivity.class);
        intent.putExtra("typeName", typeName);
        context.startActivity(intent);
    }

    @Override
    protected void init(Bundle savedInstanceState) {

        typeName = getIntent().getStringExtra("typeName");

        TextView tv_title = $(R.id.tv_title);
        tv_title.setText(typeName);
        $(R.id.iv_back).setOnClickListener(this);

        ptrFrameLayout = $(R.id.ptrFrameLayout);
        RecyclerView mRecyclerView = $(R.id.rv_statistics);

        // Horizontal drags do not start a pull-to-refresh.
        ptrFrameLayout.disableWhenHorizontalMove(true);
        StoreHouseHeader header = new StoreHouseHeader(this);
        header.setTextColor(Color.BLACK);
        header.setBackgroundColor(Color.WHITE);
        header.setPadding(0, 20, 0, 20);
        // The header draws this fixed text as its refresh animation; addPtrUIHandler lets it
        // follow the pull progress.
        header.initWithString("SUMSOAR");
        ptrFrameLayout.setHeaderView(header);
        ptrFrameLayout.addPtrUIHandler(header);
        ptrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return adapter.isTop();//列表在顶部时才可以刷新
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Resets cur to 1 before asking for the first page again.
                getData(cur = 1);
            }
        });


        mRecyclerView.setItemViewCacheSize(50);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setAutoMeasureEnabled(true);
        llm.setRecycleChildrenOnDetach(true);
        mRecyclerView.setLayoutManager(llm);

        //关闭嵌套滑动
        mRecyclerView.setNestedScrollingEnabled(false);

        adapter = new SupplyAdapter(2);

        //绑定Adapter
        mRecyclerView.setAdapter(adapter);

        adapter.setOnLoadMoreListener(new BaseLoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Asks for the page after the last loaded one without changing cur. cur moves only
                // on success, so a failed load retries the same page; for example, with pages 1
                // and 2 loaded cur is 2, so page 3 is requested.
                getData(cur + 1);
            }
        });

        cur = 1;
        getData(1);
    }

    /**
     * Requests page 1 only when no first page has been stored yet.
     */
    public void onSelected() {
        if (supply_infos == null) {
            getData(cur = 1);
        }
    }

    /**
     * 获取数据
     */
    private void getData(final int index) {
        // Only page 1 shows the loading indicator, but every callback calls loading(false).
        if (index == 1) {
            loading(true);
        }
        // Requests 50 items per page, filtered by the product type name taken from the intent.
        HttpManager.post().url(WebAPI.RECOMMEND_SHOWSUPPLY)
                .addParams("currentPage", Integer.toString(index))
                .addParams("pageSize", "50")
                .addParams("product_type", typeName)
                .execute(new HttpManager.ResponseCallback<HomeSupplyResponse>() {
                    @Override
                    public void onFail() {
                        loading(false);
                        // A failed page 1 ends the refresh animation; a failed later page ends the
                        // adapter's load-more state instead.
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
                    public void onError(String msg) {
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
                    public void onSuccess(HomeSupplyResponse response) {
                        loading(false);
                        if (index == 1) {
                            // Page 1 replaces the whole list and is remembered for onSelected.
                            supply_infos = response.data;
                            if (adapter != null) {
                                adapter.setData(supply_infos);
                            }

                            if (ptrFrameLayout != null) {
                                ptrFrameLayout.refreshComplete();
                            }
                        } else {
                            if (adapter != null) {
                                // A non-empty page is appended and counted in cur. An empty or
                                // null page calls notifyLoadMoreCompleted(true) instead of the
                                // plain call used on failure.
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
    protected int getLayout() {
        return R.layout.activity_service_type_list;
    }

    /**
     * With both fields cleared, callbacks that arrive after destruction skip their null-guarded
     * view updates.
     */
    @Override
    public void onDestroy() {
        ptrFrameLayout = null;
        adapter = null;
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            default:
                break;
        }
    }
}
