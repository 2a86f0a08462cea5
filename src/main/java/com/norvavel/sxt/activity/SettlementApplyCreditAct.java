/*
 * Lets the user apply for a credit amount. init loads the cooperating company's name and the
 * user's usable quota as two separate requests. The quota is shown and also kept in creditUsable,
 * so the "all" button can fill the amount field with it. Publishing posts the entered amount and
 * shows a loading state that each callback clears; on success it toasts and closes the screen.
 * Company-name errors are toasted, while quota errors are ignored.
 */
package com.norvavel.sxt.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.sxt.R;
import com.norvavel.sxt.bean.CompanyNameResponse;
import com.norvavel.sxt.bean.QuotasResponse;
import com.norvavel.sxyx.base.BaseActivity;
import com.norvavel.sxyx.cache.UserInfoCache;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.SxtAPI;
import com.norvavel.sxyx.util.StatusBarUtil;
import com.norvavel.sxyx.util.UIHelper;

public class SettlementApplyCreditAct extends BaseActivity implements View.OnClickListener {
    public static void start(Activity mActivity){
        mActivity.startActivity(new Intent(mActivity,SettlementApplyCreditAct.class));
    }
    private TextView tv_company_name,tv_remaining_amount;
    private EditText ed_money;
    /**
     * Stays null until getQuotas succeeds. After that it is never null, because a missing quota is
     * stored as an empty string.
     */
    private String creditUsable;
    @Override
    protected int getLayout() {
        return R.layout.sxt_act_settlement_apply_credit;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        StatusBarUtil.setColor(this,0);
        TextView tvTitle = $(R.id.tv_title);
        tvTitle.setText(R.string.sxt_apply_credit);
        tv_company_name = $(R.id.tv_company_name);
        tv_remaining_amount = $(R.id.tv_remaining_amount);
        ed_money = $(R.id.ed_money);
        $(R.id.tc_amount_all).setOnClickListener(this);
        $(R.id.iv_delete).setOnClickListener(this);
        $(R.id.tv_publish).setOnClickListener(this);
        $(R.id.iv_back).setOnClickListener(this);

        getCompanyNames();
        getQuotas();
    }

    @Override
    public void onClick(View v) {
        if(UIHelper.isFastDoubleClick()){
            return;
        }
        switch (v.getId()){
            case R.id.tc_amount_all:
                // Copies the full usable quota into the amount field.
                ed_money.setText(creditUsable);
                break;
            case R.id.iv_delete:
                ed_money.setText("");
                break;
            case R.id.tv_publish:
                publishCredit();
                break;
            case R.id.iv_back:
                onBackPressed();
                break;
        }
    }

    private void publishCredit(){
        loading(true);
        // The amount is sent as the raw text of the field.
        HttpManager.post().url(SxtAPI.ADDQUOTAS)
                .addParams("apply_money",ed_money.getText().toString())
                .exec(new HttpManager.ResponseCallbackWrapper<Object>() {
                    @Override
                    public void onError(int code, String message) {
                        // Each of the three callbacks ends the loading state started above before
                        // doing anything else.
                        loading(false);
                        ToastUtil.getInstance().show(message);
                    }

                    @Override
                    public void onFail() {
                        loading(false);
                        ToastUtil.getInstance().showNetError();
                    }

                    @Override
                    public void onSuccess(Object result) {
                        loading(false);
                        ToastUtil.getInstance().show(getString(R.string.sxt_apply_success));
                        finish();
                    }
                });
    }


    public void getCompanyNames() {
        String url = String.format("%s?token=%s",SxtAPI.COMPANYNAMES, UserInfoCache.getInstance().getUserInfo().token);
        HttpManager.getInstance().get(url, new HttpManager.ResponseCallbackWrapper<CompanyNameResponse>() {
            @Override
            public void onError(int code, String message) {
                ToastUtil.getInstance().show(message);
            }

            @Override
            public void onFail() {
                ToastUtil.getInstance().showNetError();
            }

            @Override
            public void onSuccess(CompanyNameResponse response) {
                if (response != null) {
                    tv_company_name.setText(response.getCoop_name());
                }
            }
        });
    }

    public void getQuotas(){
        String url = String.format("%s?token=%s",SxtAPI.QUOTAS, UserInfoCache.getInstance().getUserInfo().token);
        HttpManager.getInstance().get(url, new HttpManager.ResponseCallbackWrapper<QuotasResponse>() {
            @Override
            public void onError(int code, String message) {
            }

            @Override
            public void onFail() {
            }

            @Override
            public void onSuccess(QuotasResponse response) {
                if (response != null) {
                    // The quota is the format argument of the sxt_credit_usable string. A null
                    // quota is passed to the format as is, while creditUsable stores an empty
                    // string in its place.
                    tv_remaining_amount.setText(getString(R.string.sxt_credit_usable,response.getMy_quota()));
                    creditUsable = response.getMy_quota() == null ? "":response.getMy_quota();
                }
            }
        });
    }
}
