/*
 * Lists refund and after-sale items page by page, ten at a time, with pull-to-refresh and
 * load-more. Refresh and the first load request page 1 and replace the adapter's data, while
 * load-more requests the page after cur and appends it. cur is raised only after a non-empty
 * load-more page arrives, so a failed or empty request leaves it on the last page loaded. Every
 * callback completes the active refresh or load-more state, so neither stays stuck after an error.
 */
package com.norvavel.kjds.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvavel.baselibrary.base.BaseActivity;
import com.norvavel.baselibrary.base.BaseLoadMoreAdapter;
import com.norvavel.baselibrary.http.HttpManager;
import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.baselibrary.widget.FixPtrFrameLayout;
import com.norvavel.kjds.R;
import com.norvavel.kjds.adapter.RefundAndAfterSaleListAdapter;
import com.norvavel.kjds.bean.KJDSOrderBean;
import com.norvavel.kjds.http.KjdsAPI;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.StoreHouseHeader;

import java.util.List;

/**
 * Describe:退款/售后
 */
public class KJDSRefundAndAfterSaleListActivity extends BaseActivity implements View.OnClickListener {

    private android.widget.TextView tv_title;
    private android.widget.ImageView iv_back;
    private FixPtrFrameLayout ptrFrameLayout;
    private RecyclerView recyclerview;
    private RefundAndAfterSaleListAdapter adapter;
    /**
     * Number of the last page loaded into the adapter; it is reset to 1 on refresh and raised only
     * by a successful load-more.
     */
    private int cur;

    @Override
    protected int getLayout() {
        return R.layout.activity_kjds_refund_aftersale;
    }

    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(context, KJDSRefundAndAfterSaleListActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        ptrFrameLayout = $(R.id.ptrFrameLayout);
        recyclerview = $(R.id.recyclerview);
        tv_title = $(R.id.tv_title);
        iv_back = $(R.id.iv_back);
        tv_title.setText("退款/售后");
        iv_back.setOnClickListener(this);
        initAdapter();
        // The first load uses page 1, which is also the value that routes the results to replacing
        // the data.
        cur = 1;
        getData(cur);
    }

    private void initAdapter() {
        StoreHouseHeader header = new StoreHouseHeader(this);
        header.setTextColor(0xFF000000);
        header.setBackgroundColor(0xFFFFFFFF);
        header.setPadding(0, 20, 0, 20);
        header.initWithString("MYSHOP");
        ptrFrameLayout.setHeaderView(header);
        ptrFrameLayout.addPtrUIHandler(header);
        ptrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pull-to-refresh only starts when the adapter reports that the list is at its
                // top.
                return adapter.isTop();
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loading(true);
                // Refresh starts again from page 1 so the list is replaced, not extended.
                cur = 1;
                getData(cur);
            }
        });

        recyclerview.setLayoutManager(new LinearLayoutManager(this));

        adapter = new RefundAndAfterSaleListAdapter();
        adapter.setEmptyView(R.layout.layout_empty_evalute);
        recyclerview.setItemViewCacheSize(25);
        recyclerview.setHasFixedSize(true);
        recyclerview.setAdapter(adapter);
        adapter.setOnLoadMoreListener(new BaseLoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Asks for the next page without changing cur, so a failed request is retried for
                // the same page next time.
                getData(cur + 1);
            }
        });
    }

    private void getData(final int index) {
        if (cur > 1) {
            loading(true);
        }
        // Page size is fixed at 10 and the page number goes into the query string.
        String url = KjdsAPI.GETREFUNDORDER + "?token=" + KJDSHomeAct.userToken + "&pageIndex=" + index + "&pageSize=10";
        HttpManager.getInstance().get(url, new HttpManager.ResponseCallbackWrapper<List<KJDSOrderBean.DataBean.GoodsBean>>() {
            @Override
            public void onError(int errorCode, String message) {
                loading(false);
                ToastUtil.getInstance().show(message);
                // Page 1 always comes from a refresh or the first load, so the pull header is
                // completed; other pages end the load-more state instead.
                if (index == 1) {
                    ptrFrameLayout.refreshComplete();
                } else {
                    adapter.notifyLoadMoreCompleted();
                }
            }

            @Override
            public void onFail() {
                loading(false);
                ToastUtil.getInstance().showNetError();
                if (index == 1) {
                    ptrFrameLayout.refreshComplete();
                } else {
                    adapter.notifyLoadMoreCompleted();
                }
            }

            @Override
            public void onSuccess(List<KJDSOrderBean.DataBean.GoodsBean> data) {
                loading(false);
                if (index == 1) {
                    ptrFrameLayout.refreshComplete();
                    // Page 1 replaces the whole list; an empty page is handled by the adapter's
                    // empty view.
                    adapter.setData(data);
                } else {
                    if (data == null || data.size() <= 0) {
                        // An empty later page tells the adapter there is no more data, and cur
                        // stays unchanged.
                        adapter.notifyLoadMoreCompleted(true);
                    } else {
                        adapter.addData(data);
                        // cur advances only once the page has been appended; for example, after
                        // pages 1 and 2 it is 2 and the next load-more asks for page 3.
                        cur++;
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.iv_back) {
            onBackPressed();
        }
    }
}
