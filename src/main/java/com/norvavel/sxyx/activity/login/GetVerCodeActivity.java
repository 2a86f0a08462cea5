/*
 * Collects a phone number and an area code, checks the number, and asks the server to send an SMS
 * verification code. On success it opens the code-entry screen, passing the number, the area code
 * and the third-party login data that arrived in the launch intent. The area code starts as +86
 * and is replaced by whatever SelectPhoneCodeActivity returns, which also switches the input
 * length cap on or off.
 */
package com.norvavel.sxyx.activity.login;

import android.content.Context;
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
 * 获取验证码页面
 */
public class GetVerCodeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code used to recognise the area-code picker's result in onActivityResult.
     */
    public static final int REQUESTCODE_PHONECODE = 2333;

    private EditText et_phone_number;
    //手机区号
    private String area_code = "+86";
    private TextView tv_phone_code;
    private String area_name;
    private String openid;
    private String platform;
    private String headimage;

    /**
     * The third-party login values travel as extras under these keys, and init reads them back
     * under the same keys, so both places must change together.
     */
    public static void start(Context context, String openid, String platform, String headimage) {
        Intent starter = new Intent(context, GetVerCodeActivity.class);
        starter.putExtra("openid", openid);
        starter.putExtra("platform", platform);
        starter.putExtra("headimage", headimage);
        context.startActivity(starter);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        StatusBarUtil.setColor(this, 0);
        openid = getIntent().getStringExtra("openid");
        platform = getIntent().getStringExtra("platform");
        headimage = getIntent().getStringExtra("headimage");

        et_phone_number = (EditText) $(R.id.et_phone_number);
        tv_phone_code = (TextView) $(R.id.tv_phone_code);
        $(R.id.rl_arr_back).setOnClickListener(this);
        $(R.id.bt_get_code).setOnClickListener(this);
        tv_phone_code.setOnClickListener(this);
        // Caps input at 11 characters, the length the phone pattern requires for +86; another
        // area code lifts the cap.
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
                SelectPhoneCodeActivity.start(this, GetVerCodeActivity.REQUESTCODE_PHONECODE);
                break;
        }
    }

    private void getVerCode() {
        loading(true);

        // Sends the typed number as phone and the selected area code as phoneCode. Each callback
        // clears the loading state first, so the spinner stops on failure, server error or
        // success.
        HttpManager.post().url(WebAPI.SENTSMS).addParams("phone", et_phone_number.getText().toString()).addParams("phoneCode", area_code).exec(new HttpManager.ResponseCallbackWrapper<String>() {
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
                // The number is read from the field again when the response arrives, so an edit
                // made during the request is the one sent to the next screen.
                loading(false);
                ToastUtil.getInstance().show(R.string.vercode_send_success);
                //输入验证码界面
                EntryRegCodeActivity.start(GetVerCodeActivity.this, et_phone_number.getText().toString(), openid, platform, headimage, area_code);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code check leaves the current area code in place when the picker is
        // cancelled.
        if (resultCode == RESULT_OK && requestCode == REQUESTCODE_PHONECODE) {
            area_name = data.getStringExtra("area_name");
            area_code = data.getStringExtra("area_code");
            tv_phone_code.setText(area_name + "      " + area_code);
            // Restores the 11-character cap only for +86. An empty filter array removes the limit
            // for other codes, whose numbers are not format-checked.
            et_phone_number.setFilters("+86".equals(area_code) ? new InputFilter[]{new InputFilter.LengthFilter(11)} : new InputFilter[0]);
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_get_vercode;
    }
}
