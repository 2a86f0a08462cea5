/*
 * First step of password recovery. The user optionally picks a country code through
 * `SelectPhoneCodeActivity` for a result, enters a phone, requests an SMS code and submits it. On
 * success the app moves to `UpdatePasswdActivity` with the phone and area code. `area_code` starts
 * as `+86`, and only for that code is the phone checked against the mainland mobile pattern. The
 * resend `CountDownTimer` is created on the first send and is shared by `sendVerCode`, `submit`
 * and `onDestroy`.
 */
package com.norvavel.sxyx.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.sxyx.R;
import com.norvavel.sxyx.base.BaseActivity;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.WebAPI;
import com.norvavel.sxyx.util.StatusBarUtil;

import java.util.regex.Pattern;

/**
 * 忘记密码
 */
public class ForgetPasswdActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout rl_arr_back;
    private Button bt_huoqu_regcode, bt_next;
    private EditText et_phone_number, et_reg_code;

    private CountDownTimer timer;
    /**
     * This request code must match the case in `onActivityResult` for the picked area code to be
     * applied.
     */
    public static final int REQUESTCODE_PHONECODE = 2333;

    @Override
    protected int getLayout() {
        return R.layout.activity_forget_passwd;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        StatusBarUtil.setColor(this, 0);
        rl_arr_back = $(R.id.rl_arr_back);
        bt_huoqu_regcode = $(R.id.bt_huoqu_regcode);
        bt_next = $(R.id.bt_next);
        et_phone_number = $(R.id.et_phone_number);
        et_reg_code = $(R.id.et_reg_code);
        // `tv_phone_code` is declared near the bottom of the class together with the area fields.
        tv_phone_code = $(R.id.tv_phone_code);
        bt_huoqu_regcode.setOnClickListener(this);
        rl_arr_back.setOnClickListener(this);
        bt_next.setOnClickListener(this);
        tv_phone_code.setOnClickListener(this);
        // The verification code field accepts at most 4 characters.
        et_reg_code.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_huoqu_regcode:
                if (TextUtils.isEmpty(et_phone_number.getText())) {
                    ToastUtil.getInstance().show(R.string.please_input_phone);
                    return;
                }
                // The pattern is checked only for `+86`. It requires 11 digits starting with 1 and
                // then 3–9: `"13812345678"` passes, `"12812345678"` fails on the second digit and
                // `"1381234567"` fails on length. Other area codes only need a non-empty phone.
                if ("+86".equals(area_code) && !Pattern.matches("^1[3-9]\\d{9}$", et_phone_number.getText())) {
                    ToastUtil.getInstance().show(R.string.phone_format_invalid);
                    return;
                }
                sendVerCode();
                break;
            case R.id.rl_arr_back:
                onBackPressed();
                break;
            case R.id.bt_next:
                if (TextUtils.isEmpty(et_phone_number.getText())) {
                    ToastUtil.getInstance().show(R.string.please_input_phone);
                    return;
                }
                if ("+86".equals(area_code) && !Pattern.matches("^1[3-9]\\d{9}$", et_phone_number.getText())) {
                    ToastUtil.getInstance().show(R.string.phone_format_invalid);
                    return;
                }
                // Any non-empty code from 1 to 4 characters is submitted. Its length is not
                // checked beyond the input filter.
                if (TextUtils.isEmpty(et_reg_code.getText())) {
                    ToastUtil.getInstance().show(R.string.please_input_vercode);
                    return;
                }
                submit(et_reg_code.getText().toString());
                break;
            case R.id.tv_phone_code:
                SelectPhoneCodeActivity.start(this, REQUESTCODE_PHONECODE);
                break;
        }
    }

    /**
     * The timer is built lazily on the first send. On later sends it is cancelled so the countdown
     * restarts from 60 after the response.
     */
    private void sendVerCode() {
        loading(true);
        if (timer == null) {
            timer = new CountDownTimer(60000, 1000) {
                @Override
                public void onTick(long l) {
                    // The remaining milliseconds are shown as whole seconds, e.g. 42500 shows as
                    // `"42S"`.
                    bt_huoqu_regcode.setText(l / 1000 + "S");
                }

                @Override
                public void onFinish() {
                    bt_huoqu_regcode.setText(R.string.resend);
                    bt_huoqu_regcode.setEnabled(true);
                }
            };
        } else {
            timer.cancel();
        }
        // The selected area code is sent under the parameter name `cityCode`.
        HttpManager.post()
                .url(WebAPI.GETBACKSMSVERIFICATION)
                .addParams("phone", et_phone_number.getText().toString())
                .addParams("cityCode", area_code)
                .exec(new HttpManager.ResponseCallbackWrapper<String>() {
                    @Override
                    public void onSuccess(String response) {
                        loading(false);
                        // A null timer means `onDestroy` already ran, so the button is left alone.
                        if (timer == null) return;
                        ToastUtil.getInstance().show(R.string.vercode_send_success);
                        bt_huoqu_regcode.setText("60S");
                        timer.start();
                        bt_huoqu_regcode.setEnabled(false);
                    }

                    @Override
                    public void onError(int code, String msg) {
                        loading(false);
                        if (timer == null) return;
                        // A server error also starts the 60 s countdown, so resends stay throttled
                        // after a rejection.
                        bt_huoqu_regcode.setText("60S");
                        timer.start();
                        bt_huoqu_regcode.setEnabled(false);
                        ToastUtil.getInstance().show(msg);
                    }

                    @Override
                    public void onFail() {
                        loading(false);
                        ToastUtil.getInstance().showNetError();
                        if (timer == null) return;
                        // On network failure the countdown stops and the button is re-enabled
                        // immediately for another try.
                        timer.cancel();
                        bt_huoqu_regcode.setText(R.string.resend);
                        bt_huoqu_regcode.setEnabled(true);
                    }
                });
    }

    /**
     * Calling `onFinish` directly after cancelling resets the button to the resend text and
     * enables it without waiting for the countdown.
     */
    private void submit(String code) {
        loading(true);
        if (timer != null) {
            timer.cancel();
            timer.onFinish();
        }
        // Only phone and code are sent here. The area code is passed to the next screen instead.
        HttpManager.post().url(WebAPI.SUBMIT_VERCODE)
                .addParams("phone", et_phone_number.getText().toString())
                .addParams("code", code)
                .exec(new HttpManager.ResponseCallbackWrapper<String>() {
                    @Override
                    public void onSuccess(String response) {
                        loading(false);
                        // This activity is not finished, so backing out of `UpdatePasswdActivity`
                        // returns here with the fields intact.
                        UpdatePasswdActivity.start(ForgetPasswdActivity.this, et_phone_number.getText().toString(), area_code);
                    }

                    @Override
                    public void onError(int code, String msg) {
                        loading(false);
                        ToastUtil.getInstance().show(msg);
                    }

                    @Override
                    public void onFail() {
                        loading(false);
                        ToastUtil.getInstance().showNetError();
                    }
                });
    }

    /**
     * `area_name` stays null until a code is picked. `area_code` starts at `+86` and is replaced
     * by the picker's result.
     */
    private String area_name, area_code = "+86";
    private TextView tv_phone_code;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks leave the current area code unchanged. Only
        // `REQUESTCODE_PHONECODE` results are handled.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUESTCODE_PHONECODE:
                    area_name = data.getStringExtra("area_name");
                    area_code = data.getStringExtra("area_code");
                    // The label shows the area name and code separated by a run of spaces.
                    tv_phone_code.setText(area_name + "      " + area_code);
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The timer is cancelled and nulled so later ticks or network callbacks do not update the
        // destroyed screen.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroy();
    }
}
