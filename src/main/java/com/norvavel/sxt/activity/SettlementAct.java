/*
 * Hub screen for settlement. It shows the user's filing status and unlocks the bank card, credit
 * and order entries as the server says. For filed users it also lists settlements and today's
 * quota. Every onResume calls getIdentityTypes, whose result is kept in identityTypes and drives
 * the rest. State 1 triggers getQuotas and getData and enables the upward-scroll shortcut to the
 * full settlement list. The record entry branches on identityTypes.getTypeCode to one of three
 * record screens, and all clicks pass through UIHelper.isFastDoubleClick before dispatch.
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
import com.norvavel.sxt.adapter.SettlementAdapter;
import com.norvavel.sxt.bean.IndentityTypeResponse;
import com.norvavel.sxt.bean.QuotasResponse;
import com.norvavel.sxt.bean.SettlementResponse;
import com.norvavel.sxt.widget.UpNestedScrollView;
import com.norvavel.sxyx.base.BaseActivity;
import com.norvavel.sxyx.cache.UserInfoCache;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.SxtAPI;
import com.norvavel.sxyx.util.StatusBarUtil;
import com.norvavel.sxyx.util.StringUtil;
import com.norvavel.sxyx.util.TimeUtil;
import com.norvavel.sxyx.util.UIHelper;

import java.util.List;

public class SettlementAct extends BaseActivity implements View.OnClickListener {


    public static void start(Context mContext){
        mContext.startActivity(new Intent(mContext,SettlementAct.class));
    }
    private TextView tv_status,tv_hit_bank,tv_hit_credit,tv_hit_order,tv_today_order;
    private LinearLayout ll_empty,layout_bank,layout_credit,layout_order;
    private RelativeLayout rl_tip;
    private ImageView iv_lock_bank,iv_lock_credit,iv_lock_order;
    private ImageView iv_bottom;
    private UpNestedScrollView scroller;

    private SettlementAdapter adapter;
    /**
     * Null until the first identity response arrives; the record entry does nothing while it is
     * null.
     */
    private IndentityTypeResponse identityTypes;
    @Override
    protected int getLayout() {
        return R.layout.sxt_act_settlement;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        StatusBarUtil.setColor(this,0);
        tv_status = $(R.id.tv_status);
        ll_empty = $(R.id.ll_empty);
        iv_lock_bank = $(R.id.iv_lock_bank);
        iv_lock_credit = $(R.id.iv_lock_credit);
        iv_lock_order = $(R.id.iv_lock_order);
        layout_bank = $(R.id.layout_bank);
        layout_credit = $(R.id.layout_credit);
        layout_order = $(R.id.layout_order);

        tv_hit_bank = $(R.id.tv_hit_bank);
        tv_hit_credit = $(R.id.tv_hit_credit);
        tv_hit_order = $(R.id.tv_hit_order);
        tv_today_order = $(R.id.tv_today_order);
        scroller = $(R.id.scroller);
        iv_bottom = $(R.id.iv_bottom);
        rl_tip = $(R.id.rl_tip);
        RecyclerView recycleView = $(R.id.recycleView);
        recycleView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SettlementAdapter();
        recycleView.setAdapter(adapter);
        // Nested scrolling is off so the list scrolls together with the enclosing
        // UpNestedScrollView instead of on its own.
        recycleView.setNestedScrollingEnabled(false);

        $(R.id.iv_back).setOnClickListener(this);
        iv_bottom.setOnClickListener(this);
        $(R.id.layout_record).setOnClickListener(this);
        layout_bank.setOnClickListener(this);
        layout_credit.setOnClickListener(this);
        layout_order.setOnClickListener(this);
        $(R.id.layout_bank).setOnClickListener(this);

        // These calls must come after setOnClickListener, because Android's setOnClickListener
        // makes a view clickable again. In the other order the three entries would start unlocked.
        // Only the unlock code handled in getIdentityTypes re-enables them.
        layout_bank.setClickable(false);
        layout_credit.setClickable(false);
        layout_order.setClickable(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from a sub-screen refreshes the status and the
        // unlocks. For filed users it also refreshes the list and the quota.
        getIdentityTypes();
    }

    @Override
    public void onClick(View v) {
        // A click reported as a fast repeat is dropped before any navigation happens.
        if(UIHelper.isFastDoubleClick()){
            return;
        }


        switch (v.getId()){
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.iv_bottom:
                SettlementListAct.start(this);
                break;
            case R.id.layout_bank:
                sxt_BankCardActivity.start(this);
                break;
            case R.id.layout_credit:
                SettlementApplyCreditAct.start(this);
                break;
            case R.id.layout_order:
                SettlementPublishAct.start(this);
                break;
            case R.id.layout_record:
                // Type code 0 opens RecordAct and 2 opens RecordUserDetialAct; every other code,
                // such as 1, opens RecordPurchaserDetialAct.
                if(identityTypes != null) {
                    if (identityTypes.getTypeCode() == 0) {
                        RecordAct.start(this);
                    } else if(identityTypes.getTypeCode() == 2){
                        RecordUserDetialAct.start(this);
                    }else {
                        RecordPurchaserDetialAct.start(this);
                    }
                }
                break;
        }
    }

    public void getIdentityTypes() {
        String url = String.format("%s?token=%s",SxtAPI.GETIDENTITYTYPES, UserInfoCache.getInstance().getUserInfo().token);
        HttpManager.getInstance().get(url, new HttpManager.ResponseCallbackWrapper<IndentityTypeResponse>() {
            @Override
            public void onError(int code, String message) {
                ToastUtil.getInstance().show(message);
            }

            @Override
            public void onFail() {
                ToastUtil.getInstance().showNetError();
            }

            @Override
            public void onSuccess(IndentityTypeResponse response) {
                if (response != null) {
                    identityTypes = response;
                    //0 未备案 1 已备案 2 审核中 其他 备案失败
                    if(identityTypes.getState() == 0){
                        // Each status label is wrapped in full-width parentheses.
                        tv_status.setText("（"+getResources().getString(R.string.sxt_no_record)+"）");
                    }else if(identityTypes.getState() == 1){
                        tv_status.setText("（"+ getResources().getString(R.string.sxt_for_record) +"）");
                        // Only a filed user (state 1) loads quotas and settlement data and gets
                        // the bottom arrow and the upward-scroll shortcut. Other states leave the
                        // empty view showing.
                        getQuotas();
                        getData();
                        iv_bottom.setVisibility(View.VISIBLE);
                        // Scrolling up past the bottom of the page opens the same list as tapping
                        // iv_bottom.
                        scroller.setOnBottomUpScrollListener(new UpNestedScrollView.OnBottomUpScrollListener() {
                            @Override
                            public void onUpScroll() {
                                SettlementListAct.start(SettlementAct.this);
                            }
                        });
                    }else if(identityTypes.getState() == 2){
                        tv_status.setText("（"+getResources().getString(R.string.sxt_in_review)+"）");
                    }else{
                        tv_status.setText("（"+getResources().getString(R.string.sxt_refuse)+"）");
                    }
                    //0 都不可点 1 银行卡、授信可点 2 全部可点
                    if(response.getUnlockCode()==1){
                        // Unlock code 1 enables bank card and credit only; the order entry keeps
                        // its lock icon and hint. Code 0 or any other value changes nothing, so
                        // the entries keep the state they already have. The hints use INVISIBLE
                        // rather than GONE, so their space stays and the layout does not shift.
                        layout_bank.setClickable(true);
                        layout_credit.setClickable(true);
                        iv_lock_bank.setVisibility(View.GONE);
                        iv_lock_credit.setVisibility(View.GONE);
                        tv_hit_bank.setVisibility(View.INVISIBLE);
                        tv_hit_credit.setVisibility(View.INVISIBLE);

                    }else if(response.getUnlockCode() == 2){
                        layout_bank.setClickable(true);
                        layout_credit.setClickable(true);
                        layout_order.setClickable(true);
                        iv_lock_bank.setVisibility(View.GONE);
                        iv_lock_credit.setVisibility(View.GONE);
                        iv_lock_order.setVisibility(View.GONE);
                        tv_hit_bank.setVisibility(View.INVISIBLE);
                        tv_hit_credit.setVisibility(View.INVISIBLE);
                        tv_hit_order.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });

    }


    public void getData(){
        // Requests the first page of 10 with an empty start time and today's date, formatted
        // yyyy-MM-dd, as the end time.
        String url = String.format("%s?page=1&pageSize=10&sTime=&eTime=%s&token=%s",SxtAPI.SETTLEMENTEXCHANGES, TimeUtil.getNowTime("yyyy-MM-dd"), UserInfoCache.getInstance().getUserInfo().token);
        HttpManager.getInstance().get(url, new HttpManager.ResponseCallbackWrapper<List<SettlementResponse>>() {
            @Override
            public void onError(int code, String message) {
                ToastUtil.getInstance().show(message);
            }

            @Override
            public void onFail() {
                ToastUtil.getInstance().showNetError();
            }

            @Override
            public void onSuccess(List<SettlementResponse> response) {
                // Only a non-empty list swaps the empty view for the list tip. A null or empty
                // list leaves the empty view visible and the adapter untouched.
                if (response != null && response.size() > 0) {
                    adapter.setData(response);
                    ll_empty.setVisibility(View.GONE);
                    rl_tip.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    public void getQuotas(){
        String url = String.format("%s?token=%s",SxtAPI.QUOTAS, UserInfoCache.getInstance().getUserInfo().token);
        HttpManager.getInstance().get(url, new HttpManager.ResponseCallbackWrapper<QuotasResponse>() {
            // Quota errors and network failures are silent here, and the order label keeps its
            // previous text.
            @Override
            public void onError(int code, String message) {
            }

            @Override
            public void onFail() {
            }

            @Override
            public void onSuccess(QuotasResponse response) {
                if (response != null) {
                    // An empty quota string also leaves the label untouched.
                    if(!StringUtil.isEmpty(response.getMy_quota())){
                        tv_today_order.setText(response.getMy_quota());
                    }
                }
            }
        });
    }

}
