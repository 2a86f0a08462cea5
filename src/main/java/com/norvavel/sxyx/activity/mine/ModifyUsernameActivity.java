/*
 * Renames the signed-in user in two chained requests. check() weighs the trimmed nickname and
 * rejects it above 20 units, submit() posts the entered text to WebAPI.UPDUSERNAME, and on success
 * refreshUserInfo() fetches the user record from WebAPI.REFRESHUSERMESS. The fresh record is saved
 * as JSON to preferences under "userinfo", put into UserInfoCache, passed to the chat helper as
 * the nickname and announced with EVENT_UPDATE_USERNAME before the screen closes. The loading
 * indicator stays on across both requests until the second one ends.
 */
package com.norvavel.sxyx.activity.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.norvavel.baselibrary.util.Preferences;
import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.sxyx.R;
import com.norvavel.sxyx.base.BaseActivity;
import com.norvavel.sxyx.bean.BaseResponse;
import com.norvavel.sxyx.bean.InitResponse;
import com.norvavel.sxyx.bean.LoginResponse;
import com.norvavel.sxyx.cache.UserInfoCache;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.WebAPI;
import com.norvavel.sxyx.util.EventCenter;
import com.norvavel.sxyx.util.StatusBarUtil;

import jiguang.chat.utils.JIMHelp;

import org.greenrobot.eventbus.EventBus;

public class ModifyUsernameActivity extends BaseActivity implements View.OnClickListener {

	public static void start(Context context) {
		context.startActivity(new Intent(context, ModifyUsernameActivity.class));
	}

	private EditText et_username;

	@Override
	protected void init(Bundle savedInstanceState) {
		StatusBarUtil.setColor(this, 0);
		TextView tv_title = $(R.id.tv_title);
		tv_title.setText(R.string.modify_nickname);
		et_username = $(R.id.et_username);
		$(R.id.iv_back).setOnClickListener(this);
		$(R.id.bt_ok).setOnClickListener(this);
	}

	@Override
	protected int getLayout() {
		return R.layout.activity_modify_username;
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
		if (ModifyUsernameActivity.super.isEmpty(et_username.getText())) {
			ToastUtil.getInstance().show(R.string.please_input_new_nickname);
			return;
		}

		// ASCII and half-width characters count as 1, everything else as 2
		String nickname = et_username.getText().toString().trim();
		int number = 0;
		// Worked numbers: "abc" weighs 3, two CJK characters plus "a" weigh 5, and 10 CJK
		// characters weigh 20 and pass, while 11 weigh 22 and are rejected, as are 21 ASCII
		// characters.
		if (nickname != null && nickname.length() >= 1) {
			for (int i = 0; i < nickname.length(); i++) {
				char c = nickname.charAt(i);
				if ((c >= 0x0001 && c <= 0x007e) || (0xff60 <= c && c <= 0xff9f)) {
					number++;
				} else {
					number += 2;
				}
			}
		}

		if (number > 20) {
			ToastUtil.getInstance().show(R.string.nickname_limit_tip);
			return;
		}

		submit();
	}

	private void submit() {
		loading(true);
		// The untrimmed text is sent, so leading or trailing spaces go to the server even though
		// they were not counted against the limit.
		HttpManager.post().url(WebAPI.UPDUSERNAME).addParams("newUserName", et_username.getText().toString()).execute(new HttpManager.ResponseCallback<BaseResponse>() {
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
				// Loading is left on here on purpose; refreshUserInfo's callbacks clear it on each
				// outcome.
				ToastUtil.getInstance().show(R.string.modify_success);
				refreshUserInfo();
			}
		});
	}

	private void refreshUserInfo() {
		HttpManager.post().url(WebAPI.REFRESHUSERMESS).execute(new HttpManager.ResponseCallback<InitResponse>() {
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
			public void onSuccess(InitResponse bean) {
				try {
					loading(false);
					// If the refresh returns no data, nothing is saved or announced, but the
					// screen still finishes.
					if (bean != null && bean.data != null) {
						LoginResponse.UserInfo userInfo = bean.data;
						String userInfoStr = new Gson().toJson(userInfo, LoginResponse.UserInfo.class);
						Preferences.saveString("userinfo", userInfoStr);
						UserInfoCache.getInstance().setUserInfo(userInfo);
						// 更新昵称
						JIMHelp.getInstance().updateNickName(userInfo.username);
						// The event is posted only after preferences, cache and chat nickname are
						// updated, so listeners reading the cache see the new name.
						EventBus.getDefault().post(EventCenter.create(EventCenter.EVENT_UPDATE_USERNAME));
					}
					// If any step above throws, the exception is logged and the screen stays open,
					// with loading already cleared.
					finish();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
	}
}
