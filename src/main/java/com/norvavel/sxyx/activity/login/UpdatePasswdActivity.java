/*
 * Password-reset step that takes a new password twice for a phone number verified earlier and
 * submits it. The phone and area code arrive in the start Intent and are sent unchanged, along
 * with the MD5 of the new password. Before any request the input must be non-empty, at least six
 * characters and an exact match with the confirmation. On success the cached password is cleared
 * and the app returns to LoginActivity.
 */
package com.norvavel.sxyx.activity.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norvavel.baselibrary.util.Preferences;
import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.sxyx.R;
import com.norvavel.sxyx.base.BaseActivity;
import com.norvavel.sxyx.bean.BaseResponse;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.WebAPI;
import com.norvavel.sxyx.util.StatusBarUtil;

/**
 * 找回密码：设置新密码
 */
public class UpdatePasswdActivity extends BaseActivity implements View.OnClickListener {

    private EditText et_passwd, et_passwd_confirm;
    private String phone, area_code;

    public static void start(Context context, String phone, String areaCode) {
        Intent intent = new Intent(context, UpdatePasswdActivity.class);
        intent.putExtra("phone", phone);
        intent.putExtra("area_code", areaCode);
        context.startActivity(intent);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_update_passwd;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        StatusBarUtil.setColor(this, 0);
        ((TextView) $(R.id.tv_title)).setText(R.string.reset_passwd);
        phone = getIntent().getStringExtra("phone");
        // There is no +86 fallback here; a missing extra stays null.
        area_code = getIntent().getStringExtra("area_code");
        et_passwd = $(R.id.et_passwd);
        et_passwd_confirm = $(R.id.et_passwd_confirm);
        $(R.id.iv_back).setOnClickListener(this);
        $(R.id.bt_ok).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.bt_ok:
                if (isEmpty(et_passwd.getText())) {
                    ToastUtil.getInstance().show(R.string.passwd_empty_tip);
                } else if (et_passwd.getText().length() < 6) {
                    ToastUtil.getInstance().show("密码至少6位");
                } else if (!et_passwd.getText().toString().equals(et_passwd_confirm.getText().toString())) {
                    ToastUtil.getInstance().show(R.string.passwd_different);
                } else {
                    submit();
                }
                break;
        }
    }

    private void submit() {
        loading(true);
        // The area code goes under the cityCode parameter, and the password is hashed without
        // trimming.
        HttpManager.post().url(WebAPI.GETBACKPASSWORD)
                .addParams("phone", phone)
                .addParams("cityCode", area_code)
                .addParams("password", HttpManager.md5(et_passwd.getText().toString()))
                .execute(new HttpManager.ResponseCallback<BaseResponse>() {
                    @Override
                    public void onFail() {
                        loading(false);
                        ToastUtil.getInstance().showNetError();
                    }

                    @Override
                    public void onError(String msg) {
                        loading(false);
                        ToastUtil.getInstance().show(msg);
                    }

                    @Override
                    public void onSuccess(BaseResponse bean) {
                        loading(false);
                        ToastUtil.getInstance().show(R.string.modify_success);
                        // 旧密码失效，回到登录页
                        Preferences.savePasswd(null);
                        // Only the password is cleared; the saved account is left as it was.
                        Intent intent = new Intent(UpdatePasswdActivity.this, LoginActivity.class);
                        // CLEAR_TOP with SINGLE_TOP reuses a LoginActivity already in the stack
                        // and closes every screen above it, these reset steps included; if there
                        // is none, a new one starts.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                        finish();
                    }
                });
    }
}
