/*
 * Shows the current user's most recent receipts and links to the other receipt screens. init binds
 * the views and places a RecyclerView inside an UpNestedScrollView. Every onResume then requests
 * the first page of up to 10 receipts ending today. A non-empty reply fills the list, shows the
 * tip and bottom icon, hides the empty layout, and arms a pull-up-at-bottom gesture that opens the
 * full history. Taps go back, or open order management, the receipt application form or the
 * history list.
 */
package com.norvavel.sxt.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.sxt.R;
import com.norvavel.sxt.adapter.ReciptAdapter;
import com.norvavel.sxt.bean.ReceiptListResponse;
import com.norvavel.sxt.widget.UpNestedScrollView;
import com.norvavel.sxyx.base.BaseActivity;
import com.norvavel.sxyx.cache.UserInfoCache;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.SxtAPI;
import com.norvavel.sxyx.util.TimeUtil;
import com.norvavel.sxyx.util.UIHelper;

import java.util.List;

public class ReceiptAct extends BaseActivity implements View.OnClickListener {
    private RelativeLayout rl_tip;
    private UpNestedScrollView scroller;
    private ReciptAdapter adapter;
    private LinearLayout ll_empty;
    private ImageView iv_bottom;
    private TextView tv_receipt_money;

    public static void start(Context context) {
        context.startActivity(new Intent(context, ReceiptAct.class));
    }

    @Override
    protected int getLayout() {
        return R.layout.sxt_act_receipt;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        tv_receipt_money = $(R.id.tv_receipt_money);
        ll_empty = $(R.id.ll_empty);
        scroller = $(R.id.scroller);
        iv_bottom = $(R.id.iv_bottom);
        rl_tip = $(R.id.rl_tip);
        RecyclerView recycleView = $(R.id.recycleView);
        recycleView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ReciptAdapter();
        recycleView.setAdapter(adapter);
        // With nested scrolling off, the list scrolls as part of the enclosing UpNestedScrollView,
        // so that view can detect reaching the bottom.
        recycleView.setNestedScrollingEnabled(false);

        $(R.id.iv_back).setOnClickListener(this);
        iv_bottom.setOnClickListener(this);
        $(R.id.layout_receipt).setOnClickListener(this);
        $(R.id.ll_order).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Because the load runs in onResume, the summary reloads every time the screen comes back
        // to the foreground, for example after returning from the application form.
        getData();
    }

    @Override
    public void onClick(View view) {
        // Rapid repeat taps are dropped before dispatch, so one burst of taps cannot open the same
        // screen twice.
        if (UIHelper.isFastDoubleClick())
            return;
        int id = view.getId();
        if (id == R.id.iv_back) {
            onBackPressed();
        } else if (id == R.id.ll_order) {//回执单管理
            ReceiptManagerActivity.start(this);
        } else if (id == R.id.layout_receipt) {//申请回执单
            SxtApplyReceiptActivity.start(this);
        } else if (id == R.id.iv_bottom) {//历史回执单
            ReceiptListAct.start(this);
        }
    }

    public void getData() {
        // sTime is left empty and eTime is today as yyyy-MM-dd, so the request asks only for page
        // 1, size 10, of everything up to today, with the cached user's token.
        String url =   String.format("%s?page=1&pageSize=10&sTime=&eTime=%s&token=%s",
                SxtAPI.POSTEXCHANGEAUDITS,
                TimeUtil.getNowTime("yyyy-MM-dd"),
                UserInfoCache.getInstance().getUserInfo().token
                );
        HttpManager.getInstance().get(url,
                new HttpManager.ResponseCallbackWrapper<List<ReceiptListResponse>>(){


                    @Override
                    public void onError(int code, String message) {
                        ToastUtil.getInstance().show(message);
                    }

                    @Override
                    public void onFail() {
                       ToastUtil.getInstance(). showNetError();
                    }

                    @Override
                    public void onSuccess(List<ReceiptListResponse> data) {
                        // A null or empty reply changes nothing, so the empty layout stays as it
                        // was and the pull-up gesture is not armed.
                        if (data!=null&&data.size()>0){
                            // The listener is set again on each successful load; pulling up past
                            // the bottom opens the full history list.
                            scroller.setOnBottomUpScrollListener(()-> {
                                    ReceiptListAct.start(ReceiptAct.this);
                            });
                            adapter.setData(data);
                            ll_empty.setVisibility(View.GONE);
                            rl_tip.setVisibility(View.VISIBLE);
                            iv_bottom.setVisibility(View.VISIBLE);
                        }

                    }
                }
        );
    }
}
