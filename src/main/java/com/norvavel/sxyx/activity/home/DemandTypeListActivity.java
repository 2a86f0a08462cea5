/*
 * Shows a paged list of demand entries filtered by the type name passed in the launching intent,
 * with pull-to-refresh and load-more. Both gestures go through getData, which posts the page
 * number, a page size of 50 and the type name as product_type. Page 1 replaces the adapter data
 * and ends the refresh, while later pages are appended. The shared counter cur is reset to 1 by a
 * refresh but only advances when a later page comes back non-empty. onDestroy nulls the adapter
 * and header layout, so every callback null-checks them before use.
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
import com.norvavel.sxyx.adapter.DemandAdapter;
import com.norvavel.sxyx.base.BaseActivity;
import com.norvavel.sxyx.base.BaseLoadMoreAdapter;
import com.norvavel.sxyx.bean.HomeDemandResponse;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.WebAPI;
import com.norvavel.sxyx.widget.FixPtrFrameLayout;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.StoreHouseHeader;

import java.util.List;

public class DemandTypeListActivity extends BaseActivity implements View.OnClickListener {
    private DemandAdapter adapter;
    private FixPtrFrameLayout ptrFrameLayout;
    /**
     * Page-1 data; stays null until a first page arrives with data, which is what onSelected tests
     * to decide whether to load.
     */
    private List<HomeDemandResponse.DemandInfo> demand_infos;
    /**
     * Highest page loaded so far; load-more asks for cur + 1.
     */
    private int cur = 1;
    private String typeName;

    /**
     * The type name becomes both the screen title and the product_type filter sent with every
     * request.
     */
    public static void start(Context context, String typeName) {
        Intent intent = new Intent(context, DemandTypeListActivity.class);
        intent.putExtra("typeName", typeName);
        context.startActivity(intent);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_service_type_list;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        typeName = getIntent().getStringExtra("typeName");
        ((TextView) $(R.id.tv_title)).setText(typeName);
        $(R.id.iv_back).setOnClickListener(this);
        ptrFrameLayout = (FixPtrFrameLayout) $(R.id.ptrFrameLayout);
        RecyclerView recyclerView = (RecyclerView) $(R.id.rv_statistics);

        ptrFrameLayout.disableWhenHorizontalMove(true);
        StoreHouseHeader header = new StoreHouseHeader(this);
        header.setTextColor(Color.BLACK);
        header.setBackgroundColor(Color.WHITE);
        header.setPadding(0, 20, 0, 20);
        header.initWithString("EXAMPLE");
        ptrFrameLayout.setHeaderView(header);
        // The header is added both as the view and as a UI handler, so it receives the
        // pull-progress callbacks that drive its animation.
        ptrFrameLayout.addPtrUIHandler(header);
        ptrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pull-to-refresh may start only while adapter.isTop() returns true.
                return adapter.isTop();
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Resetting cur here means the next load-more asks for page 2 again.
                getData(cur = 1);
            }
        });

        recyclerView.setItemViewCacheSize(50);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setAutoMeasureEnabled(true);
        layoutManager.setRecycleChildrenOnDetach(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        adapter = new DemandAdapter(2);
        recyclerView.setAdapter(adapter);

        adapter.setOnLoadMoreListener(new BaseLoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // cur is not changed here; it advances only on a non-empty success, so after cur =
                // 3 a failed request for page 4 leaves cur at 3 and the next load-more asks for
                // page 4 again.
                getData(cur + 1);
            }
        });
        cur = 1;
        getData(1);
    }

    /**
     * Loads only if no first page has been stored yet, for example after the initial request
     * failed; once data is present, calling this again does nothing.
     */
    public void onSelected() {
        if (demand_infos == null) {
            cur = 1;
            getData(1);
        }
    }

    private void getData(final int index) {
        // Only the first page shows the loading indicator; later pages rely on the adapter's
        // load-more footer.
        if (index == 1) {
            loading(true);
        }
        HttpManager.post()
                .url(WebAPI.RECOMMEND_SHOWREQUIRE)
                .addParams("currentPage", Integer.toString(index))
                .addParams("pageSize", "50")
                .addParams("product_type", typeName)
                .execute(new HttpManager.ResponseCallback<HomeDemandResponse>() {
                    @Override
                    public void onSuccess(HomeDemandResponse rsp) {
                        // Called for every page, even though only page 1 turned the indicator on.
                        loading(false);
                        if (index == 1) {
                            demand_infos = rsp.data;
                            // Null checks cover responses that arrive after onDestroy has cleared
                            // these fields.
                            if (adapter != null)
                                adapter.setData(demand_infos);
                            if (ptrFrameLayout != null)
                                ptrFrameLayout.refreshComplete();
                        } else {
                            if (adapter != null) {
                                // An empty or null later page calls the overload with true and
                                // leaves cur unchanged; errors use the no-argument overload.
                                if (rsp.data != null && rsp.data.size() > 0) {
                                    cur++;
                                    adapter.addData(rsp.data);
                                } else {
                                    adapter.notifyLoadMoreCompleted(true);
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(String msg) {
                        loading(false);
                        // On failure, page 1 only stops the refresh animation, and later pages
                        // only end the load-more state; cur and the shown data stay as they were.
                        if (index == 1) {
                            if (ptrFrameLayout != null)
                                ptrFrameLayout.refreshComplete();
                        } else {
                            if (adapter != null)
                                adapter.notifyLoadMoreCompleted();
                        }
                    }

                    @Override
                    public void onFail() {
                        loading(false);
                        if (index == 1) {
                            if (ptrFrameLayout != null)
                                ptrFrameLayout.refreshComplete();
                        } else {
                            if (adapter != null)
                                adapter.notifyLoadMoreCompleted();
                        }
                    }
                });
    }

    @Override
    public void onDestroy() {
        // Cleared before super.onDestroy so that in-flight callbacks skip their UI updates.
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
        }
    }
}
