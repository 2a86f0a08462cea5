/*
 * Form for adding a bank card. On start it asks the server for the company name and puts it in the
 * account-name field. Bank and currency are each picked on SXTSelectActivity, which is started for
 * a result; onActivityResult stores the returned "info" object in bankSelInfo or coinSelInfo and
 * shows its value. The finish button posts the card number, the IDs and names of both picks, and
 * the account name. It only does this once both picks exist.
 */
package com.norvavel.sxt.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norvavel.baselibrary.base.BaseActivity;
import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.sxt.R;
import com.norvavel.sxt.bean.CompanyNameResponse;
import com.norvavel.sxt.bean.SXTBankSelRespnose;
import com.norvavel.sxyx.cache.UserInfoCache;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.SxtAPI;
import com.norvavel.sxyx.util.UIHelper;

public class sxt_AddbankCardActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_right;
    private EditText et_account_name;
    private TextView ed_bank_name;
    private EditText et_contact;
    private EditText et_card_number;
    private TextView ed_coin;

    /**
     * Set only from SXTSelectActivity results. Their IDs and values go into the add request as the
     * bank and coin fields.
     */
    private SXTBankSelRespnose bankSelInfo;
    private SXTBankSelRespnose coinSelInfo;

    public static void start(Context context) {
        context.startActivity(new Intent(context, sxt_AddbankCardActivity.class));
    }

    @Override
    protected int getLayout() {
        return R.layout.sxt_activity_add_bank_card;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        ((TextView) $(R.id.tv_title)).setText(getString(R.string.add_bank_card));
        tv_right = $(R.id.tv_right);
        et_account_name = $(R.id.et_account_name);
        ed_bank_name = $(R.id.ed_bank_name);
        et_contact = $(R.id.et_contact);
        et_card_number = $(R.id.et_card_number);
        ed_coin = $(R.id.ed_coin);


        tv_right.setVisibility(View.VISIBLE);
        tv_right.setText(getString(R.string.sxt_finish));

        $(R.id.rl_bank_name).setOnClickListener(this);
        $(R.id.rl_currency).setOnClickListener(this);
        $(R.id.iv_back).setOnClickListener(this);
        tv_right.setOnClickListener(this);

        getCompanyNames();
    }

    @Override
    public void onClick(View v) {
        // Taps that come too quickly after the last one are ignored, so one press cannot start two
        // pickers or two add requests.
        if (UIHelper.isFastDoubleClick())
            return;

        int id = v.getId();
        if (id == R.id.iv_back) {
            onBackPressed();
        } else if (id == R.id.rl_bank_name) {
            SXTSelectActivity.start(this,SXTSelectActivity.REQUEST_CODE_BANK);
        } else if (id == R.id.rl_currency) {
            SXTSelectActivity.start(this,SXTSelectActivity.REQUEST_CODE_COIN);
        } else if (id == R.id.tv_right) {
            // Submit does nothing until both bank and currency are picked. The card number and
            // account name are sent as typed, with only a trim.
            if (bankSelInfo == null || coinSelInfo == null)
                return;

            addBank();
        }
    }

    /**
     * 获取公司名称
     */
    public void getCompanyNames() {
        // The company name returned here fills the account-name field, which stays editable before
        // submit.
        String url = String.format("%s?token=%s", SxtAPI.COMPANYNAMES, UserInfoCache.getInstance().getUserInfo().token);
        HttpManager.getInstance().get(url, new HttpManager.ResponseCallbackWrapper<CompanyNameResponse>() {
            @Override
            public void onSuccess(CompanyNameResponse bean) {
                if (bean != null) {
                    et_account_name.setText(bean.getCompany_name());
                }
            }

            @Override
            public void onError(int statusCode, String errorMsg) {
                ToastUtil.getInstance().show(errorMsg);
            }

            @Override
            public void onFail() {
                ToastUtil.getInstance().showNetError();
            }
        });
    }


    /**
     * 添加银行卡
     */
    public void addBank() {

        // The loading indicator shown here is hidden by each of the three callbacks.
        loading(true);
        HttpManager.post()
                .url(SxtAPI.ADDBANKS)
                .addParams("bankAccountNo", et_card_number.getText().toString().trim())
                .addParams("bankId", bankSelInfo.getId())
                .addParams("bankName", bankSelInfo.getValue())
                .addParams("coinCode", coinSelInfo.getId())
                .addParams("coinCodeName", coinSelInfo.getValue())
                .addParams("account_name", et_account_name.getText().toString().trim())
                .exec(new HttpManager.ResponseCallbackWrapper<Object>() {
                    @Override
                    public void onSuccess(Object bean) {
                        loading(false);
                        ToastUtil.getInstance().show(R.string.sxt_add_success);
                        // Closing returns to the previous screen. If that is the bank card list,
                        // it reloads in its onResume and shows the new card.
                        finish();
                    }

                    @Override
                    public void onError(int statusCode, String errorMsg) {
                        loading(false);
                        ToastUtil.getInstance().show(errorMsg);
                    }

                    @Override
                    public void onFail() {
                        loading(false);
                        ToastUtil.getInstance().showNetError();
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful picks are used. The request code tells which field the returned "info"
        // object fills.
        if (resultCode == RESULT_OK) {
            if (requestCode == SXTSelectActivity.REQUEST_CODE_BANK) {
                bankSelInfo = (SXTBankSelRespnose) data.getSerializableExtra("info");
                ed_bank_name.setText(bankSelInfo.getValue());
            } else if (requestCode == SXTSelectActivity.REQUEST_CODE_COIN) {
                coinSelInfo = (SXTBankSelRespnose) data.getSerializableExtra("info");
                ed_coin.setText(coinSelInfo.getValue());
            }
        }
    }
}
