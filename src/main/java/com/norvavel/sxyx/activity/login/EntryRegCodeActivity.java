/*
 * Verification-code screen shared by plain phone registration and third-party account binding.
 * Whether `openid` is null selects both the resend and submit endpoints, and what follows a code
 * of 200: `SetPasswdActivity` or `BindActivity`. A code of 205 means the third-party identity is
 * already tied to an account. In that case the login info is stored, a login event is posted and
 * the app jumps to `KDBHomeActivity` in a fresh task. A single `CountDownTimer` throttles resends:
 * `init` starts it, `getVerCode` restarts or cancels it, and `onDestroy` cancels and clears it.
 * Submission fires automatically when `SecurityCodeView` reports the code complete.
 */
package com.norvavel.sxyx.activity.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.norvavel.baselibrary.util.Preferences;
import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.kdb.activity.KDBHomeActivity;
import com.norvavel.sxyx.R;
import com.norvavel.sxyx.activity.MainActivity;
import com.norvavel.sxyx.base.BaseActivity;
import com.norvavel.sxyx.bean.AuthLoginResponse;
import com.norvavel.sxyx.bean.LoginResponse;
import com.norvavel.sxyx.cache.UserInfoCache;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.WebAPI;
import com.norvavel.sxyx.util.EventCenter;
import com.norvavel.sxyx.util.StatusBarUtil;
import com.norvavel.sxyx.util.StringUtil;
import com.norvavel.sxyx.widget.SecurityCodeView;

import java.io.IOException;

import jiguang.chat.utils.JIMHelp;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 验证码登陆
 **/
public class EntryRegCodeActivity extends BaseActivity {

    private RelativeLayout rl_arr_back;
    private SecurityCodeView scv_edittext;
    private TextView phone_number, tv_minu_number, tv_text;
    private String phone;
    private String area_code;
    /**
     * These stay null when the screen is opened through the two-argument `start`, and that null
     * `openid` is what selects the registration endpoints.
     */
    private String openid, headimage, platform;

    /**
     * This overload is used for the phone-only flow. No openid extra is written, so later requests
     * use `GET_VERCODE` and `SUBMIT_VERCODE`.
     */
    public static void start(Context context, String phone, String area_code) {
        Intent intent = new Intent(context, EntryRegCodeActivity.class);
        intent.putExtra("phone", phone);
        intent.putExtra("area_code", area_code);
        context.startActivity(intent);
    }

    /**
     * This overload is used for the third-party flow. The non-null openid routes requests to
     * `SENTSMS` and `AUTH_SUBMIT_VERCODE` and leads to `BindActivity` on code 200.
     */
    public static void start(Context context, String phone, String openid, String platform, String headimage, String areaCode) {
        Intent intent = new Intent(context, EntryRegCodeActivity.class);
        intent.putExtra("phone", phone);
        intent.putExtra("openid", openid);
        intent.putExtra("platform", platform);
        intent.putExtra("headimage", headimage);
        intent.putExtra("area_code", areaCode);
        context.startActivity(intent);
    }

    /**
     * The timer is shared by `init`, `getVerCode` and `onDestroy`. It is set to null in
     * `onDestroy` so that late network callbacks can tell the screen is gone.
     */
    private CountDownTimer timer;

    @Override
    protected int getLayout() {
        return R.layout.activity_entry_reg_code;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        StatusBarUtil.setColor(this, 0);
        tv_minu_number = $(R.id.tv_minu_number);
        rl_arr_back = $(R.id.rl_arr_back);
        phone_number = $(R.id.phone_number);
        tv_text = $(R.id.tv_text);
        scv_edittext = $(R.id.scv_edittext);
        platform = getIntent().getStringExtra("platform");
        headimage = getIntent().getStringExtra("headimage");
        openid = getIntent().getStringExtra("openid");
        phone = getIntent().getStringExtra("phone");
        area_code = getIntent().getStringExtra("area_code");
        // The area code falls back to `+86` when the launcher passed none. It is sent as
        // `phoneCode` on resend and forwarded to the next screen.
        if (area_code == null) area_code = "+86";
        try {
            // The phone is shown in 3-4-4 groups, e.g. `"13812345678"` becomes `"138 1234 5678"`.
            // A number shorter than 11 characters makes `substring` throw; the catch below prints
            // the trace and the label keeps its layout text.
            if (!StringUtil.isEmpty(phone))
                phone_number.setText(getResources().getString(R.string.send_verify_code_tip) + " " + phone.substring(0, 3) + " " + phone.substring(3, 7) + " " + phone.substring(7, 11));
        } catch (Exception e) {
            e.printStackTrace();
        }
        tv_text.setEnabled(false);
        scv_edittext.setInputCompleteListener(new SecurityCodeView.InputCompleteListener() {
            @Override
            public void inputComplete() {
                // Each time the code view reports completion, its whole content is submitted. No
                // button press is needed.
                submit(scv_edittext.getEditContent());
            }

            @Override
            public void deleteContent(boolean isDelete) {

            }
        });
        rl_arr_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Tapping the countdown label requests a new code. The label is disabled after each resend
        // response and re-enabled in `onFinish` or `onFail`.
        tv_minu_number.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_text.setVisibility(View.VISIBLE);
                getVerCode();
            }
        });
        // The countdown runs 60000 ms in 1000 ms ticks. `onTick` gets the remaining milliseconds,
        // so 59999 shows as `"59S"`. `onFinish` restores the resend label, hides the hint,
        // re-enables the label and clears any loading indicator.
        timer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long l) {
                tv_minu_number.setText(l / 1000 + "S");
            }

            @Override
            public void onFinish() {
                tv_minu_number.setText(R.string.resend);
                tv_text.setVisibility(View.GONE);
                tv_minu_number.setEnabled(true);
                loading(false);
            }
        };
        // The label shows `"60S"` at once, before the first tick arrives.
        tv_minu_number.setText("60S");
        timer.start();
    }

    private void getVerCode() {
        loading(true);
        // Any running countdown is stopped first, so it cannot finish and re-enable the label
        // while the request is in flight. Each response path below decides whether to restart it.
        timer.cancel();
        HttpManager.post().url(openid == null ? WebAPI.GET_VERCODE : WebAPI.SENTSMS)
                .addParams("phone", phone)
                .addParams("phoneCode", area_code)
                .exec(new HttpManager.ResponseCallbackWrapper<String>() {
                    @Override
                    public void onSuccess(String response) {
                        loading(false);
                        ToastUtil.getInstance().show(R.string.vercode_send_success);
                        tv_minu_number.setText("60S");
                        tv_minu_number.setEnabled(false);
                        // Success and server error both restart the full 60 s wait, so a rejected
                        // request still throttles the next resend. The null check skips the
                        // restart once `onDestroy` has cleared the timer.
                        if (timer != null) timer.start();
                    }

                    @Override
                    public void onError(int code, String msg) {
                        loading(false);
                        ToastUtil.getInstance().show(msg);
                        tv_minu_number.setText("60S");
                        tv_minu_number.setEnabled(false);
                        if (timer != null) timer.start();
                    }

                    @Override
                    public void onFail() {
                        loading(false);
                        ToastUtil.getInstance().showNetError();
                        // On network failure there is no wait: the countdown stops and resend is
                        // offered straight away.
                        if (timer != null) timer.cancel();
                        tv_minu_number.setText(R.string.resend);
                        tv_text.setVisibility(View.GONE);
                        tv_minu_number.setEnabled(true);
                    }
                });
    }

    private void submit(String code) {
        loading(true);
        // The request is built here and enqueued on the shared OkHttp client rather than sent
        // through `exec`. That way the raw JSON body, including its `code` field, reaches
        // `onSubmitResult`.
        Request request = HttpManager.post().url(openid == null ? WebAPI.SUBMIT_VERCODE : WebAPI.AUTH_SUBMIT_VERCODE)
                .addParams("phone", phone)
                .addParams("code", code)
                .addParams("icon", headimage)
                .addParams("openid", openid)
                .addParams("platform", platform)
                .build();
        // OkHttp calls these callbacks off the main thread. Both paths switch to the UI thread
        // before touching loading state, toasts or navigation.
        HttpManager.getInstance().mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loading(false);
                        ToastUtil.getInstance().showNetError();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read fully into a string on the background thread. Only that string
                // is handed to the UI thread.
                final String json = response.body().string();
                // 回到主线程处理结果（提示、跳转）
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onSubmitResult(json);
                    }
                });
            }
        });
    }

    /**
     * Dispatches on the JSON `code` field; `optInt` yields 0 when it is absent, which falls into
     * the message branch. Loading is turned off first, so a parse failure caught below still
     * leaves the indicator cleared.
     */
    private void onSubmitResult(String json) {
                loading(false);
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    int code = jsonObject.optInt("code");
                    if (code == 200) {
                        // With code 200 this screen is not finished, so backing out of the next
                        // step returns here.
                        if (openid == null) {
                            SetPasswdActivity.start(EntryRegCodeActivity.this, phone, area_code);
                        } else {
                            BindActivity.start(EntryRegCodeActivity.this, phone, openid, platform, headimage, area_code);
                        }
                    } else if (code == 205) {
                        // Code 205 carries login data. It is parsed again with the shared Gson
                        // into `AuthLoginResponse`, and its `data` holds `loginMess`.
                        AuthLoginResponse.AuthLoginInfo authLoginInfo = HttpManager.getInstance().gson.fromJson(json, AuthLoginResponse.class).data;
                        // Only platform `"0"` stores the openid through `saveWechatOpenid`. Any
                        // other value, null included, goes through `saveQQopenid`.
                        if ("0".equals(platform)) {
                            Preferences.saveWechatOpenid(openid);
                        } else {
                            Preferences.saveQQopenid(openid);
                        }
                        // The user info is persisted as JSON under `"userinfo"` and also placed in
                        // the in-memory cache. The cache must be set before the IM login below
                        // reads the user id from it.
                        Preferences.saveString("userinfo", new Gson().toJson(authLoginInfo.loginMess, LoginResponse.UserInfo.class));
                        UserInfoCache.getInstance().setUserInfo(authLoginInfo.loginMess);
                        Preferences.saveToken(authLoginInfo.loginMess.rongyunToken);
                        ToastUtil.getInstance().show(R.string.bind_success);
                        // The login event is posted before navigating, so existing subscribers see
                        // it before their activities are cleared.
                        EventBus.getDefault().post(EventCenter.create(EventCenter.EVENT_LOGIN));
                        Intent intent = new Intent(EntryRegCodeActivity.this, KDBHomeActivity.class);
                        // `NEW_TASK | CLEAR_TASK` removes every earlier activity, leaving
                        // `KDBHomeActivity` as the only screen in the new task.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        // `finish` only schedules closing, so the IM login that follows still
                        // runs. It uses `"uid"` plus the cached user id.
                        finish();
                        //登陆极光im
                        JIMHelp.getInstance().login("uid" + UserInfoCache.getInstance().getUserInfo().userid, "123456");
                    } else {
                        // Any other code shows the server's `msg`. `optString` returns an empty
                        // string if the field is missing.
                        ToastUtil.getInstance().show(jsonObject.optString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
    }

    /**
     * Fetches a token from `GETRONGYUNTOKEN` and saves it. It then posts the login event and
     * restarts the app at `MainActivity` in a fresh task, reporting errors through toasts.
     */
    private void getRongCloudToken() {
        loading(true);
        HttpManager.post().url(WebAPI.GETRONGYUNTOKEN).execute(new HttpManager.ResponseCallback<LoginResponse.RongCloudTokenResponse>() {
            @Override
            public void onSuccess(LoginResponse.RongCloudTokenResponse rongCloudTokenResponse) {
                loading(false);
                Preferences.saveToken(rongCloudTokenResponse.data.rongyunToken);
                ToastUtil.getInstance().show(R.string.bind_success);
                EventBus.getDefault().post(EventCenter.create(EventCenter.EVENT_LOGIN));
                Intent intent = new Intent(EntryRegCodeActivity.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }

            @Override
            public void onError(String msg) {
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

    @Override
    protected void onDestroy() {
        // The timer is cancelled so no tick touches destroyed views. Nulling it makes the pending
        // callbacks' null checks skip any restart.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroy();
    }
}
