/*
 * Registers a new account bound to a third-party login identity, using a username, password and
 * optional invite code. `start` packs phone, openid, platform, headimage and area code into the
 * intent. `init` reads all of these except the area code back into fields and pre-fills the
 * username from the phone. Confirm runs `check` and then `bind`. `bind` posts everything to
 * `AUTH_REG` and, on success, passes the raw server response on to `SetNicknameActivity`.
 */
package com.norvavel.sxyx.activity.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.sxyx.R;
import com.norvavel.sxyx.base.BaseActivity;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.WebAPI;
import com.norvavel.sxyx.util.StatusBarUtil;

/**
 * 绑定账号
 **/
public class BindActivity extends BaseActivity implements View.OnClickListener {

    private EditText et_user_name, et_password, et_invite_code;
    private String phone;
    /**
     * These identify the third-party account being bound. They are read once in `init` and are
     * null for any extra the caller did not supply.
     */
    private String openid, headimage, platform;

    /**
     * The extra keys written here must match the ones read in `init` and `bind`. `"area_code"` is
     * read only when `bind` runs, not in `init`.
     */
    public static void start(Context context, String phone, String openid, String platform, String headimage, String areaCode) {
        Intent intent = new Intent(context, BindActivity.class);
        intent.putExtra("phone", phone);
        intent.putExtra("openid", openid);
        intent.putExtra("platform", platform);
        intent.putExtra("headimage", headimage);
        intent.putExtra("area_code",areaCode);
        context.startActivity(intent);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_bind;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        StatusBarUtil.setColor(this, 0);
        this.phone = getIntent().getStringExtra("phone");
        this.openid = getIntent().getStringExtra("openid");
        this.platform = getIntent().getStringExtra("platform");
        this.headimage = getIntent().getStringExtra("headimage");

        et_user_name = $(R.id.et_user_name);
        et_password = $(R.id.et_password);
        et_invite_code = $(R.id.et_invite_code);

        // Both username and password are capped at 20 characters. The invite code field gets no
        // length filter here.
        et_user_name.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        et_password.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});

        // The suggested username is `"KH"` followed by the phone, e.g. `"KH13812345678"`. A null
        // phone becomes the text `"KHnull"` through string concatenation.
        et_user_name.setText("KH" + this.phone);

        $(R.id.rl_arr_back).setOnClickListener(this);
        $(R.id.bt_confirm).setOnClickListener(this);
        $(R.id.tv_Agreement).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_arr_back:
                finish();
                break;
            case R.id.tv_Agreement:
                AgreementActivity.start(this);
                break;
            case R.id.bt_confirm:
                check();
                break;
        }
    }

    /**
     * The checks run in order and the first failure shows a toast and stops. For example, a filled
     * username with the 5-character password `"abc12"` passes the first two checks and stops at
     * the length check. Only input that passes all three reaches `bind`.
     */
    private void check() {
        if (TextUtils.isEmpty(et_user_name.getText())) {
            ToastUtil.getInstance().show(R.string.username_empty_tip);
            return;
        }
        if (TextUtils.isEmpty(et_password.getText())) {
            ToastUtil.getInstance().show(R.string.passwd_empty_tip);
            return;
        }
        if (et_password.getText().length() < 6) {
            ToastUtil.getInstance().show("密码至少6位");
            return;
        }
        bind();
    }

    private void bind() {
        // Each of the three callbacks below turns loading off again, so the indicator clears on
        // success, server error and network failure alike.
        loading(true);
        String area_code = getIntent().getStringExtra("area_code");
        // If the launcher did not supply an area code, `+86` is assumed for `user_phone_code`.
        if (area_code == null) area_code = "+86";
        // Username and invite code are sent trimmed. The password is trimmed and then hashed with
        // `HttpManager.md5`, so only the hash is posted.
        HttpManager.post().url(WebAPI.AUTH_REG).addParams("username", et_user_name.getText().toString().trim())
                .addParams("password", HttpManager.md5(et_password.getText().toString().trim()))
                .addParams("phone", this.phone)
                .addParams("openid",this.openid)
                .addParams("platform", this.platform)
                .addParams("icon", this.headimage)
                .addParams("user_phone_code",area_code)
                .addParams("invite_code", et_invite_code.getText().toString().trim())
                .exec(new HttpManager.ResponseCallbackWrapper<String>() {
                    @Override
                    public void onSuccess(String response) {
                        loading(false);
                        // The response string goes to the nickname screen unparsed. `finish` then
                        // drops this screen, so back navigation from there does not return to the
                        // bind form.
                        SetNicknameActivity.start(BindActivity.this, response, openid, platform);
                        finish();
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

}
