/*
 * Hands each incoming intent to the WeChat SDK and finishes straight away. The SDK calls onResp,
 * which reports a cancel or failure to LoginHelper at once, and on success starts a two-step HTTP
 * chain. get first swaps the authorization code for an access token, then uses that token's JSON
 * to request the user's profile. Only the second answer produces the AuthInfo sent as
 * MSG_WECHAT_SUCCESS, and every error along the chain ends as MSG_WECHAT_FAILED.
 */
package com.norvavel.sxyx.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.norvavel.baselibrary.util.share.LoginHelper;
import com.norvavel.sxyx.http.HttpManager;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

/**
 * WeChat's answer to LoginHelper's sign-in request: the code is exchanged for the token and the
 * user's info, which reach the login's callback through LoginHelper.notify.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    /**
     * Base for both requests, oauth2/access_token and userinfo.
     */
    private static final String API = "https://api.weixin.qq.com/sns/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so that getIntent returns the one being handled.
        setIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        WXAPIFactory.createWXAPI(this, LoginHelper.WECHAT_APP_ID, false).handleIntent(intent, this);
        // The activity closes at once. get is static and reports through LoginHelper, so the
        // requests carry on without the activity.
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Share results come back here too; only a sign-in answer is passed on.
        if (!(resp instanceof SendAuth.Resp)) {
            return;
        }
        // A cancel or any other error notifies with no info. Only ERR_OK carries a code to
        // exchange, which goes to get with no token yet.
        if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            LoginHelper.getInstance().notify(LoginHelper.MSG_WECHAT_CANCELED, null);
        } else if (resp.errCode != BaseResp.ErrCode.ERR_OK) {
            LoginHelper.getInstance().notify(LoginHelper.MSG_WECHAT_FAILED, null);
        } else {
            get(API + "oauth2/access_token?appid=" + LoginHelper.WECHAT_APP_ID + "&secret=" + LoginHelper.WECHAT_APP_SECRET
                    + "&code=" + ((SendAuth.Resp) resp).code + "&grant_type=authorization_code", null);
        }
    }

    /** token null: url asks for the token; else for the user's info, which ends the sign-in. */
    private static void get(String url, final JSONObject token) {
        HttpManager.getInstance().get(url, new HttpManager.ResponseCallback<String>() {
            @Override
            public void onSuccess(String response) {
                JSONObject jo;
                try {
                    jo = new JSONObject(response);
                } catch (Exception e) {
                    onFail();
                    return;
                }
                // WeChat answers an error as {errcode, errmsg}, without the openid.
                if (jo.optString("openid").isEmpty()) {
                    onFail();
                } else if (token == null) {
                    get(API + "userinfo?access_token=" + jo.optString("access_token") + "&openid=" + jo.optString("openid"), jo);
                } else {
                    // On the second answer, the openid and profile come from this reply, while the
                    // access token comes from the first reply, passed in as token.
                    LoginHelper.AuthInfo info = new LoginHelper.AuthInfo();
                    info.openid = jo.optString("openid");
                    info.access_token = token.optString("access_token");
                    info.nickname = jo.optString("nickname");
                    info.headimage = jo.optString("headimgurl");
                    LoginHelper.getInstance().notify(LoginHelper.MSG_WECHAT_SUCCESS, info);
                }
            }

            @Override
            public void onError(String msg) {
                // Network errors, unreadable replies and error replies all go through onFail, so
                // LoginHelper gets the same failure message for each of them.
                onFail();
            }

            @Override
            public void onFail() {
                LoginHelper.getInstance().notify(LoginHelper.MSG_WECHAT_FAILED, null);
            }
        });
    }
}
