/*
 * Shows a two-column grid of goods ordered by the "type" extra, loaded 20 per page with
 * pull-to-refresh and load-more. init finishes the activity when type is missing and sets a title
 * for the "addtime" and "sells" values. It then builds the refresh header and adapter and fetches
 * page 1. Refresh and load-more both go through getMessage. Its callback replaces the grid for
 * page 1 and appends later pages, advancing cur only when a later page has rows.
 */
package com.norvavel.kjds.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.norvavel.baselibrary.base.BaseActivity;
import com.norvavel.baselibrary.base.BaseLoadMoreAdapter;
import com.norvavel.baselibrary.http.HttpManager;
import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.baselibrary.widget.FixPtrFrameLayout;
import com.norvavel.kjds.R;
import com.norvavel.kjds.adapter.KJDSGoodsListAdapter;
import com.norvavel.kjds.bean.GoodsBean;
import com.norvavel.kjds.http.KjdsAPI;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.StoreHouseHeader;

import java.util.List;

/**
 * Covers the String.format call in getMessage, which formats with the default locale.
 */
@SuppressLint("DefaultLocale")
public class KJDSGoodsListAct extends BaseActivity implements View.OnClickListener {
    private FixPtrFrameLayout ptrFrameLayout;
    private RecyclerView recyclerview;
    private KJDSGoodsListAdapter adapter;
    private String type;
    /**
     * Highest page index merged into the grid; load-more asks for cur + 1.
     */
    private int cur;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a non-activity Context start this screen; the second overload
     * also puts a "tid" extra beside type.
     */
    public static void start(Context context, String type) {
        Intent i = new Intent(context, KJDSGoodsListAct.class);
        i.putExtra("type", type);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    public static void start(Context context, String type, String tid) {
        Intent i = new Intent(context, KJDSGoodsListAct.class);
        i.putExtra("type", type);
        i.putExtra("tid", tid);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    @Override
    protected int getLayout() {
        return R.layout.act_kjds_goods_list;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        type = getIntent().getStringExtra("type");
        // A missing type ends the activity, and the return stops init before any view wiring or
        // request.
        if (type == null) {
            finish();
            return;
        }
        // Any other type value keeps the layout's default title.
        if ("addtime".equals(type)) {
            ((TextView) $(R.id.tv_title)).setText(R.string.title_goods_new);
        } else if ("sells".equals(type)) {
            ((TextView) $(R.id.tv_title)).setText(R.string.title_goods_hot);
        }
        $(R.id.iv_back).setOnClickListener(this);
        initAdapter();
        cur = 1;
        getMessage(1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
        }
    }


    private void initAdapter() {
        ptrFrameLayout = $(R.id.ptrFrameLayout);
        recyclerview = $(R.id.recyclerview);
        StoreHouseHeader header = new StoreHouseHeader(this);
        header.setTextColor(Color.BLACK);
        header.setBackgroundColor(Color.WHITE);
        header.setPadding(0, 20, 0, 20);
        header.initWithString("EXAMPLECO");
        ptrFrameLayout.setHeaderView(header);
        ptrFrameLayout.addPtrUIHandler(header);
        ptrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Refresh starts only when the library's default check finds the content cannot
                // scroll further up.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loading(true);
                cur = 1;
                getMessage(cur);
            }
        });
        // Two items per row; the adapter is built after the refresh handler, but no request runs
        // until init calls getMessage.
        recyclerview.setLayoutManager(new GridLayoutManager(mContext,2));
        adapter = new KJDSGoodsListAdapter(mContext);
        adapter.hideSpaceView(true);
        recyclerview.setItemViewCacheSize(25);
        recyclerview.setHasFixedSize(true);
        recyclerview.setNestedScrollingEnabled(false);
        // With no item animator, appended pages and replaced data show without change animations.
        recyclerview.setItemAnimator(null);
        recyclerview.setAdapter(adapter);
        adapter.setOnLoadMoreListener(new BaseLoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // cur is left unchanged here; onSuccess advances it only when a later page has
                // rows, so a failed page is requested again next time.
                getMessage(cur + 1);
            }
        });
    }

    public void getMessage(final int index) {
        if (cur > 1) {
            loading(true);
        }
        // Example: type "sells" and index 3 give "?by=sells&pageIndex=3&pageSize=20" after the
        // list endpoint.
        String url = String.format("%s?by=%s&pageIndex=%d&pageSize=20", KjdsAPI.GETGOODSLIST, type, index);
        HttpManager.getInstance().get(url, new HttpManager.ResponseCallbackWrapper<List<GoodsBean>>() {
            @Override
            public void onError(int errorCode, String msg) {
                // Both error paths hide the loading indicator and close the refresh header for
                // page 1 or the load-more footer for later pages.
                loading(false);
                ToastUtil.getInstance().show(msg);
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
            public void onSuccess(List<GoodsBean> beans) {
                loading(false);
                if (index == 1) {
                    ptrFrameLayout.refreshComplete();
                    // Page 1 passes the response list to the adapter as received, replacing the
                    // previous rows.
                    adapter.setData(beans);
                } else {
                    // A null or empty later page ends paging through notifyLoadMoreCompleted(true)
                    // and leaves cur unchanged.
                    if (beans != null && beans.size() > 0) {
                        adapter.addData(beans);
                        cur++;
                    } else {
                        adapter.notifyLoadMoreCompleted(true);
                    }
                }
            }
        });
    }

}
