// Stand-in for the QQ SDK's Tencent, playing the QQ app too: a login is answered (on the main thread)
// with the user a test set by setSignIn; with none set QQ is not available, which a login and the profile
// request report through the listener's onError. The token set by the caller is kept.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class Tencent {
    /** openid, access_token, nickname of the user signed in to the QQ app; null: no QQ app here. */
    private static String[] signedIn;
    private final QQToken mToken;
    private final Context mContext;

    private Tencent(String appId, Context context) {
        mToken = new QQToken();
        mContext = context.getApplicationContext();
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId, context);
    }

    /** No QQ screen is ever started, so no activity result is QQ's. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    /** Plays the QQ app: later logins are answered with this user; a null openid takes QQ away again. */
    public static void setSignIn(String openid, String accessToken, String nickname) {
        signedIn = openid == null ? null : new String[]{openid, accessToken, nickname};
    }

    /**
     * The QQ app's answer: to a login (token null) the signed-in user's openid and token, to a
     * profile request with that user's token the nickname; else "not available".
     */
    public static void answer(Context context, QQToken token, final IUiListener listener) {
        String[] u = signedIn;
        if (u == null || token != null && !(u[0].equals(token.getOpenId()) && u[1].equals(token.getAccessToken()))) {
            reportNotAvailable(context, listener);
            return;
        }
        Map<String, Object> m = new HashMap<>();
        m.put("ret", 0);
        if (token == null) {
            m.put("openid", u[0]);
            m.put("access_token", u[1]);
            m.put("expires_in", "7776000");
        } else {
            m.put("nickname", u[2]);
        }
        final JSONObject jo = new JSONObject(m);
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(jo));
    }

    public static void reportNotAvailable(Context context, final IUiListener listener) {
        final UiError error = UiError.notAvailable(context);
        new Handler(Looper.getMainLooper()).post(() -> listener.onError(error));
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        answer(mContext, null, listener);
        return signedIn == null ? -1 : 0;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        mToken.setAccessToken(accessToken, expiresIn);
    }

    public void setOpenId(String openId) {
        mToken.setOpenId(openId);
    }

    public QQToken getQQToken() {
        return mToken;
    }

    public String getOpenId() {
        return mToken.getOpenId();
    }

    public String getAccessToken() {
        return mToken.getAccessToken();
    }
}
