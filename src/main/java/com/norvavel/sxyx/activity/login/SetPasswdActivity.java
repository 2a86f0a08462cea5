/*
 * Registration step that collects a username, password and optional invite code for a phone number
 * verified earlier. The phone and area code come from the start Intent, with +86 used when no area
 * code is given, and the username is prefilled as KH plus the phone. After local checks, reg posts
 * the form with the password MD5-hashed. On success it stores the account and password, hands the
 * server response to SetNicknameActivity and closes.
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

import com.norvavel.baselibrary.util.Preferences;
import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.sxyx.R;
import com.norvavel.sxyx.base.BaseActivity;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.WebAPI;
import com.norvavel.sxyx.util.StatusBarUtil;

/**
 * 注册：设置用户名和密码
 **/
public class SetPasswdActivity extends BaseActivity implements View.OnClickListener {

    private EditText et_user_name, et_password, et_invite_code;
    private String phone, area_code;

    public static void start(Context context, String phone, String areaCode) {
        Intent intent = new Intent(context, SetPasswdActivity.class);
        intent.putExtra("phone", phone);
        intent.putExtra("area_code", areaCode);
        context.startActivity(intent);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_bind;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        StatusBarUtil.setColor(this, 0);
        ((TextView) $(R.id.tv_title)).setText(R.string.set_passwd);
        phone = getIntent().getStringExtra("phone");
        area_code = getIntent().getStringExtra("area_code");
        // The fallback means the request always carries an area code, while a value that was
        // passed in is kept as given.
        if (area_code == null) area_code = "+86";

        et_user_name = $(R.id.et_user_name);
        et_password = $(R.id.et_password);
        et_invite_code = $(R.id.et_invite_code);
        et_user_name.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        et_password.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        // Prefill example: phone 13800000000 gives KH13800000000, 13 characters and within the
        // 20-character filter.
        et_user_name.setText("KH" + phone);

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
                if (TextUtils.isEmpty(et_user_name.getText())) {
                    ToastUtil.getInstance().show(R.string.username_empty_tip);
                } else if (TextUtils.isEmpty(et_password.getText())) {
                    ToastUtil.getInstance().show(R.string.passwd_empty_tip);
                } else if (et_password.getText().length() < 6) {
                    ToastUtil.getInstance().show("密码至少6位");
                } else {
                    reg();
                }
                break;
        }
    }

    private void reg() {
        loading(true);
        // Trimmed once and reused for both the hashed request parameter and the cached password,
        // so the two match.
        final String pwd = et_password.getText().toString().trim();
        HttpManager.post().url(WebAPI.REG).addParams("username", et_user_name.getText().toString().trim())
                .addParams("password", HttpManager.md5(pwd))
                .addParams("phone", phone)
                .addParams("user_phone_code", area_code)
                .addParams("invite_code", et_invite_code.getText().toString().trim())
                .exec(new HttpManager.ResponseCallbackWrapper<String>() {
                    @Override
                    public void onSuccess(String response) {
                        loading(false);
                        // 缓存账号(手机号)和密码，与登录成功时相同
                        Preferences.saveUserAccount(phone);
                        // The account saved is the phone number, not the username typed above.
                        Preferences.savePasswd(pwd);
                        // The raw response is passed as JSON for SetNicknameActivity to decode,
                        // and null openid and platform mean no openid is saved there.
                        SetNicknameActivity.start(SetPasswdActivity.this, response, null, null);
                        // Closing this form means back from the nickname screen does not return to
                        // it.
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
