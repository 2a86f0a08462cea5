/*
 * Changes the signed-in user's password. The first field must be non-empty and at least 6
 * characters long, and the second must match it exactly. The MD5 of the value is then posted to
 * WebAPI.CHANGEPASSWORD together with the cached userCenterToken. Success logs the user out
 * through LoginActivity.logout; failure only clears the loading state and shows a toast.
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
import com.norvavel.sxyx.activity.login.LoginActivity;
import com.norvavel.sxyx.base.BaseActivity;
import com.norvavel.sxyx.bean.BaseResponse;
import com.norvavel.sxyx.cache.UserInfoCache;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.WebAPI;
import com.norvavel.sxyx.util.StatusBarUtil;

public class ModifyPasswdActivity extends BaseActivity implements View.OnClickListener {

	public static void start(Context context) {
		context.startActivity(new Intent(context, ModifyPasswdActivity.class));
	}

	private EditText et_passwd;
	private EditText et_passwd_confirm;

	@Override
	protected void init(Bundle savedInstanceState) {
		StatusBarUtil.setColor(this, 0);
		TextView tv_title = $(R.id.tv_title);
		tv_title.setText(R.string.modify_passwd);
		et_passwd = $(R.id.et_passwd);
		et_passwd_confirm = $(R.id.et_passwd_confirm);
		$(R.id.iv_back).setOnClickListener(this);
		$(R.id.bt_ok).setOnClickListener(this);
	}

	@Override
	protected int getLayout() {
		return R.layout.activity_modify_passwd;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_back:
				onBackPressed();
				break;
			case R.id.bt_ok:
				check();
				break;
		}
	}

	private void check() {
		if (ModifyPasswdActivity.super.isEmpty(et_passwd.getText())) {
			ToastUtil.getInstance().show(R.string.input_passwd_tip);
			return;
		}

		// Length is counted on the raw text, spaces included: "abcde" (5) is rejected and "abcdef"
		// (6) passes.
		if (et_passwd.getText().length() < 6) {
			ToastUtil.getInstance().show(R.string.passwd_limit_tip);
			return;
		}

		// Only the first field is length-checked, but this exact comparison makes the confirm
		// field identical to it.
		if (!et_passwd.getText().toString().equals(et_passwd_confirm.getText().toString())) {
			ToastUtil.getInstance().show(R.string.passwd_different);
			return;
		}

		submit();
	}

	private void submit() {
		loading(true);
		HttpManager.post().url(WebAPI.CHANGEPASSWORD)
				.addParams("password", HttpManager.md5(et_passwd_confirm.getText().toString()))
				.addParams("userCenterToken", UserInfoCache.getInstance().getUserInfo().userCenterToken)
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
						// The loading state is cleared first, and this screen calls no finish of
						// its own; logout is the last step.
						LoginActivity.logout(ModifyPasswdActivity.this);
					}
				});
	}
}
