/*
 * Registration step that takes a phone number and area code and asks the server to send a
 * verification code. The area code starts as +86 and can be changed through
 * SelectPhoneCodeActivity. For +86 the input is capped at 11 characters and checked against a
 * mobile-number pattern; other areas only need a non-empty number. On success the flow moves to
 * EntryRegCodeActivity with the phone and area code.
 */
package com.norvavel.sxyx.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.sxyx.R;
import com.norvavel.sxyx.base.BaseActivity;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.WebAPI;
import com.norvavel.sxyx.util.StatusBarUtil;

import java.util.regex.Pattern;

/**
 * 注册：输入手机号获取注册验证码
 */
public class RegsterActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code for the area-code picker, matched in onActivityResult.
     */
    public static final int REQUESTCODE_PHONECODE = 2333;

    private EditText et_phone_number;
    private TextView tv_phone_code;
    /**
     * Sent as phoneCode, and it also decides whether the 11-character cap and pattern check apply.
     */
    private String area_code = "+86";

    @Override
    protected int getLayout() {
        return R.layout.activity_get_vercode;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        StatusBarUtil.setColor(this, 0);
        ((TextView) $(R.id.tv_title)).setText(R.string.register);
        et_phone_number = $(R.id.et_phone_number);
        tv_phone_code = $(R.id.tv_phone_code);
        $(R.id.rl_arr_back).setOnClickListener(this);
        $(R.id.bt_get_code).setOnClickListener(this);
        tv_phone_code.setOnClickListener(this);
        et_phone_number.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_arr_back:
                onBackPressed();
                break;
            case R.id.bt_get_code:
                if (TextUtils.isEmpty(et_phone_number.getText())) {
                    ToastUtil.getInstance().show(R.string.please_input_phone);
                } else if ("+86".equals(area_code) && !Pattern.matches("^1[3-9]\\d{9}$", et_phone_number.getText())) {
                    ToastUtil.getInstance().show(R.string.phone_format_invalid);
                } else {
                    getVerCode();
                }
                break;
            case R.id.tv_phone_code:
                SelectPhoneCodeActivity.start(this, REQUESTCODE_PHONECODE);
                break;
        }
    }

    private void getVerCode() {
        loading(true);
        // Read once, so the phone sent and the phone passed on stay the same even if the field is
        // edited during the request.
        final String phone = et_phone_number.getText().toString();
        HttpManager.post().url(WebAPI.GET_VERCODE).addParams("phone", phone).addParams("phoneCode", area_code).exec(new HttpManager.ResponseCallbackWrapper<String>() {
            @Override
            public void onFail() {
                loading(false);
                ToastUtil.getInstance().showNetError();
            }

            @Override
            public void onError(int code, String msg) {
                loading(false);
                ToastUtil.getInstance().show(msg);
            }

            @Override
            public void onSuccess(String data) {
                loading(false);
                ToastUtil.getInstance().show(R.string.vercode_send_success);
                // This screen stays open, so going back from the code screen returns here.
                EntryRegCodeActivity.start(RegsterActivity.this, phone, area_code);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == REQUESTCODE_PHONECODE) {
            // Expects the picker to put area_code and area_name into its result.
            area_code = data.getStringExtra("area_code");
            tv_phone_code.setText(data.getStringExtra("area_name") + "      " + area_code);
            // Moving away from +86 lifts the 11-character cap and moving back restores it, though
            // text already in the field is not cut.
            et_phone_number.setFilters("+86".equals(area_code) ? new InputFilter[]{new InputFilter.LengthFilter(11)} : new InputFilter[0]);
        }
    }
}
