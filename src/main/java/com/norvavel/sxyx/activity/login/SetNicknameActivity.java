/*
 * Last registration step: the new user sets a nickname, it is sent to the server, and then the
 * user is logged in locally. The user info arrives as JSON in the start Intent and is decoded in
 * init. A successful rename updates that object, then loginSuccess persists it, fills the cache
 * and static fields, posts login events, clears the task to the KDB home and signs in to chat.
 * Only a third-party sign-up sets openid and platform, and they pick which openid preference is
 * saved.
 */
package com.norvavel.sxyx.activity.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.norvavel.baselibrary.util.Preferences;
import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.kdb.activity.KDBHomeActivity;
import com.norvavel.kjds.activity.KJDSHomeAct;
import com.norvavel.kjds.utils.KJDSEventCenter;
import com.norvavel.sxyx.R;
import com.norvavel.sxyx.base.BaseActivity;
import com.norvavel.sxyx.bean.BaseResponse;
import com.norvavel.sxyx.bean.LoginResponse;
import com.norvavel.sxyx.cache.UserInfoCache;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.WebAPI;
import com.norvavel.sxyx.util.EventCenter;
import com.norvavel.sxyx.util.StatusBarUtil;

import jiguang.chat.utils.JIMHelp;

import org.greenrobot.eventbus.EventBus;

/**
 * 注册：设置昵称，完成登录
 **/
public class SetNicknameActivity extends BaseActivity implements View.OnClickListener {

    private EditText et_username;
    private LoginResponse.UserInfo userInfo;
    private String openid, platform;

    /**
     * @param response 注册接口返回的用户信息(json)
     */
    public static void start(Context context, String response, String openid, String platform) {
        Intent intent = new Intent(context, SetNicknameActivity.class);
        intent.putExtra("response", response);
        intent.putExtra("openid", openid);
        intent.putExtra("platform", platform);
        context.startActivity(intent);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_set_nickname;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        StatusBarUtil.setColor(this, 0);
        ((TextView) $(R.id.tv_title)).setText(R.string.set_nickname);
        // The response extra has to decode to a UserInfo object, because its username is read a
        // few lines below.
        userInfo = new Gson().fromJson(getIntent().getStringExtra("response"), LoginResponse.UserInfo.class);
        openid = getIntent().getStringExtra("openid");
        platform = getIntent().getStringExtra("platform");
        et_username = $(R.id.et_username);
        et_username.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        et_username.setText(userInfo.username);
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
                if (isEmpty(et_username.getText())) {
                    ToastUtil.getInstance().show(R.string.username_empty_tip);
                    return;
                }
                // The trimmed text is what gets sent, and it later becomes the stored username.
                submit(et_username.getText().toString().trim());
                break;
        }
    }

    private void submit(final String nickname) {
        loading(true);
        // The token comes from the decoded registration response, so the rename runs before any
        // local login state exists.
        HttpManager.post().url(WebAPI.UPDUSERNAME).addParams("newUserName", nickname)
                .addParams("userCenterToken", userInfo.userCenterToken)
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
                        // The local copy is renamed only after the server accepts, so the stored
                        // info matches the server.
                        userInfo.username = nickname;
                        loginSuccess();
                    }
                });
    }

    private void loginSuccess() {
        if (openid != null) {
            // Platform "0" stores a WeChat openid, and any other value, null included, stores a QQ
            // openid; both are skipped when openid is null, as in phone sign-up.
            if ("0".equals(platform)) {
                Preferences.saveWechatOpenid(openid);
            } else {
                Preferences.saveQQopenid(openid);
            }
        }
        // Persists the user info as JSON under "userinfo", in the same shape this screen received.
        Preferences.saveString("userinfo", new Gson().toJson(userInfo, LoginResponse.UserInfo.class));
        UserInfoCache.getInstance().setUserInfo(userInfo);
        // Token, avatar, name and phone are copied into KJDSHomeAct's static fields before the
        // login events are posted.
        KJDSHomeAct.userToken = userInfo.userCenterToken;
        KJDSHomeAct.userHeadUrl = userInfo.userheadPictureurl;
        KJDSHomeAct.username = userInfo.username;
        KJDSHomeAct.userphone = userInfo.userphone;
        EventBus.getDefault().post(EventCenter.create(EventCenter.EVENT_LOGIN));
        EventBus.getDefault().post(KJDSEventCenter.create(KJDSEventCenter.KJDS_EVENT_LOGIN));
        Intent intent = new Intent(this, KDBHomeActivity.class);
        // Clearing the task removes the registration screens, so back from home does not lead to
        // them.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
        // Chat sign-in comes after the screen change, using "uid" followed by the user id as the
        // account.
        JIMHelp.getInstance().login("uid" + userInfo.userid, "123456");
        JIMHelp.getInstance().updateNickName(userInfo.username);
    }
}
