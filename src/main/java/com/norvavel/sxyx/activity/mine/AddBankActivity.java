/*
 * Collects a cardholder name and a card number, checks that neither is empty, and posts them with
 * the cached user token to the add-bank-info endpoint. Clicks on the title bar's right-hand text
 * go through onClick to check(), which calls submit() only when both fields are filled. The
 * request callback hides the loading state on every outcome and closes the screen only on success.
 */
package com.norvavel.sxyx.activity.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.sxyx.R;
import com.norvavel.sxyx.base.BaseActivity;
import com.norvavel.sxyx.bean.BaseResponse;
import com.norvavel.sxyx.cache.UserInfoCache;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.WebAPI;
import com.norvavel.sxyx.util.StatusBarUtil;
import com.norvavel.sxyx.util.StringUtil;

/**
 * 添加银行卡
 */
public class AddBankActivity extends BaseActivity implements View.OnClickListener {

    private EditText et_account_name;
    private EditText et_card_number;
    private TextView tv_right;

    public static void start(Context context) {
        Intent intent = new Intent(context, AddBankActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // A colour of 0 is the ARGB value 0x00000000, so the status bar is fully transparent.
        StatusBarUtil.setColor(this, 0);

        et_account_name = $(R.id.et_account_name);
        et_card_number = $(R.id.et_card_number);
        tv_right = $(R.id.tv_right);
        ((TextView) $(R.id.tv_title)).setText(getString(R.string.add_bank_card));
        // The title bar's right-hand text becomes the submit control, so it is shown and sends its
        // clicks to onClick.
        tv_right.setText(R.string.complete);
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setOnClickListener(this);

        $(R.id.iv_back).setOnClickListener(this);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_modify_bank;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_right:
                check();
                break;
            case R.id.iv_back:
                onBackPressed();
                break;
        }
    }

    /**
     * Fields are checked in order, and only the first empty one gets a toast. The raw text is
     * checked here, but submit() sends trimmed text.
     */
    private void check() {
        if (StringUtil.isEmpty(et_account_name.getText().toString())) {
            ToastUtil.getInstance().show("请填写持卡人姓名");
            return;
        }
        if (StringUtil.isEmpty(et_card_number.getText().toString())) {
            ToastUtil.getInstance().show("请填写银行卡号");
            return;
        }
        submit();
    }

    /**
     * The loading state switched on here is switched off in each of the three callbacks. The
     * bankname parameter is always the fixed string resource R.string.ccb, not anything the user
     * typed. The token is read from UserInfoCache when the request is built.
     */
    private void submit() {
        loading(true);
        HttpManager.post()
                .url(WebAPI.ADDUSERBANKINFO)
                .addParams("sxyxUserToken", UserInfoCache.getInstance().getUserInfo().sxyxUserToken)
                .addParams("bankname", getString(R.string.ccb))
                .addParams("cardnumber", et_card_number.getText().toString().trim())
                .addParams("accountname", et_account_name.getText().toString().trim())
                .execute(new HttpManager.ResponseCallback<BaseResponse>() {
                    @Override
                    public void onFail() {
                        loading(false);
                        ToastUtil.getInstance().showNetError();
                    }

                    @Override
                    public void onError(String message) {
                        loading(false);
                        ToastUtil.getInstance().show(message);
                    }

                    @Override
                    public void onSuccess(BaseResponse baseResponse) {
                        loading(false);
                        // Success reuses the modify_success message, and finish() returns to the
                        // screen that launched this one.
                        ToastUtil.getInstance().show(R.string.modify_success);
                        finish();
                    }
                });
    }
}
