/*
 * Runs third-party sign-in through QQ or WeChat behind one lazily created singleton. login picks a
 * QQAuth or WeChatAuth strategy, stores the activity and callback, and starts that strategy. For
 * QQ, the host activity must forward onActivityResult here so the Tencent SDK can reach the
 * listener; a successful token is followed by a profile request before AuthCallback.onComplete
 * fires. WeChatAuth only sends the auth request, and the caller hears the outcome when notify is
 * called with one of the MSG_WECHAT codes. The instance, activity and strategy are shared, so each
 * login replaces the previous one's callback and strategy.
 */
package com.norvavel.baselibrary.util.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;

import com.norvavel.baselibrary.R;
import com.norvavel.baselibrary.base.BaseActivity;
import com.norvavel.baselibrary.util.Preferences;
import com.tencent.connect.UserInfo;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * 登录助手
 */

public class LoginHelper {

  public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
  public static final String QQ_APP_KEY = "YOUR_QQ_APP_KEY";
  public static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
  public static final String WECHAT_APP_SECRET = "YOUR_WECHAT_APP_SECRET";

  /**
   * Message codes for notify: InnerHandler maps 1 to onComplete with an AuthInfo in obj, 0 to
   * onCancel and -1 to onError; it ignores any other code.
   */
  public static final int MSG_WECHAT_SUCCESS = 1;
  public static final int MSG_WECHAT_CANCELED = 0;
  public static final int MSG_WECHAT_FAILED = -1;

  public enum AuthType {QQ, WECHAT}

  /**
   * Static and overwritten on every login; QQAuth.getQQUserInfo reads it to build its UserInfo
   * request.
   */
  private static Activity context;
  /**
   * Read only by InnerHandler, that is for results delivered through notify; QQAuth keeps its own
   * copy of the callback.
   */
  private AuthCallback callback;

  /**
   * Built with the default Handler constructor, so it binds to the Looper of the thread that first
   * calls getInstance, and handleMessage runs there whichever thread calls notify.
   */
  private InnerHandler handler = new InnerHandler();
  /**
   * Holds the most recent strategy; onActivityResult checks its type to decide whether a result
   * belongs to a QQ login.
   */
  private IAuth auth;

  public static LoginHelper getInstance() {
    return Holder.instance;
  }

  private LoginHelper() {
  }

  private static class Holder {
    //静态内部类特点：访问外部类的静态变量或静态方法，不会导致静态内部类的装载
    private final static LoginHelper instance = new LoginHelper();
  }

  public interface AuthCallback {
    void onComplete(AuthInfo info);

    void onError(String msg);

    void onCancel();
  }

  public static class AuthInfo {
    public String openid;
    public String access_token;
    public String nickname;
    public String headimage;
  }

  public void login(Activity activity, AuthType authType, AuthCallback callback) {
    this.context = activity;
    switch (authType) {
      case QQ:
        auth = new QQAuth();
        break;
      case WECHAT:
        auth = new WeChatAuth();
        break;
    }
    if (auth != null) {
      // The callback is stored before the strategy starts, so a result posted through notify can
      // find it.
      this.callback = callback;
      auth.auth(activity, callback);
    }
  }

  /**
   * Posting is asynchronous: obj reaches handleMessage unchanged and is cast to AuthInfo only for
   * MSG_WECHAT_SUCCESS.
   */
  public void notify(int what, Object obj) {
    if (handler != null) {
      handler.obtainMessage(what, obj).sendToTarget();
    }
  }

  private class InnerHandler extends Handler {
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case MSG_WECHAT_SUCCESS://微信登录成功
          if (callback != null) {
            callback.onComplete((AuthInfo) msg.obj);
          }
          break;
        case MSG_WECHAT_CANCELED:
          if (callback != null) {
            callback.onCancel();
          }
          break;
        case MSG_WECHAT_FAILED:
          if (callback != null) {
            // The text is Chinese only when the language preference equals "1"; any other value,
            // including null, gives English.
            callback.onError("1".equals(Preferences.getLanguage()) ? "认证失败" : "Authentication failed");
          }
          break;
      }
    }
  }

  /**
   * activity onActivityResult回调
   */
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // 11101 为QQ登录的请求码
    if (auth instanceof QQAuth && requestCode == 11101) {
      // The SDK reports the result to the listener created in QQAuth.auth, so the host activity
      // has to forward its results here for that listener to be called.
      Tencent.onActivityResultData(requestCode, resultCode, data, ((QQAuth) auth).listener);
    }
  }

  private interface IAuth {
    void auth(Activity activity, AuthCallback callback);
  }

  /**
   * QQ登录
   */
  private static class QQAuth implements IAuth {

    private AuthCallback mCallback;
    private Tencent tencent;
    private IUiListener listener;

    @Override
    public void auth(Activity activity, AuthCallback callback) {
      this.mCallback = callback;
      tencent = Tencent.createInstance(QQ_APP_ID, activity.getApplicationContext());
      // Kept in a field because onActivityResult hands this same listener back to the SDK.
      listener = new IUiListener() {
        @Override
        public void onComplete(Object response) {

          try {
            JSONObject jo = (JSONObject) response;
            String openid = jo.optString("openid");
            String access_token = jo.optString("access_token");
            String expires_in = jo.optString("expires_in");
            // Both token and openid must be non-empty before the Tencent instance is primed and
            // the profile fetched; otherwise the error is built from ret and msg, so ret 100 with
            // msg "x" gives "Ret:100 Msg:x".
            if (!BaseActivity.isEmpty(access_token) && !BaseActivity.isEmpty(openid)) {
              tencent.setAccessToken(access_token, expires_in);
              tencent.setOpenId(openid);
              getQQUserInfo();
            } else if (mCallback != null) {
              mCallback.onError("Ret:" + jo.optInt("ret") + " Msg:" + jo.optString("msg"));
            }
          } catch (Exception e) {
            if (mCallback != null) {
              mCallback.onError("Exception");
            }
            e.printStackTrace();
          }
        }

        @Override
        public void onError(UiError error) {
          if (mCallback != null) {
            mCallback.onError(error.errorMessage + error.errorDetail);
          }
        }

        @Override
        public void onCancel() {
          if (mCallback != null) {
            mCallback.onCancel();
          }
        }
      };
      tencent.login(activity, "all", listener);
    }

    private void getQQUserInfo() {
      // Relies on the static context from login and on the token and openid set just before this
      // call.
      UserInfo userInfo = new UserInfo(context, tencent.getQQToken());
      userInfo.getUserInfo(new IUiListener() {
        @Override
        public void onComplete(Object o) {
          try {
            JSONObject jo = (JSONObject) o;
            String nickname = jo.optString("nickname");
            String headImgUrl = jo.optString("figureurl_qq_1");
            if (mCallback != null) {
              AuthInfo info = new AuthInfo();
              // openid and token are read back from the Tencent instance rather than from this
              // response; with no callback set, the profile is discarded.
              info.openid = tencent.getOpenId();
              info.access_token = tencent.getAccessToken();
              info.nickname = nickname;
              info.headimage = headImgUrl;
              mCallback.onComplete(info);
            }
          } catch (Exception e) {
            // On a parsing exception no callback method is called.
            e.printStackTrace();
          }
        }

        @Override
        public void onError(UiError uiError) {
          if (mCallback != null) {
            mCallback.onError(uiError.errorMessage + uiError.errorDetail);
          }
        }

        @Override
        public void onCancel() {
          if (mCallback != null) {
            mCallback.onCancel();
          }
        }
      });

    }
  }

  /**
   * 微信登录
   */
  private static class WeChatAuth implements IAuth {

    @Override
    public void auth(Activity activity, AuthCallback callback) {
      // The callback is not used here: without WeChat installed only a dialog appears, and the
      // outcome of a sent request reaches the caller only through notify.
      final IWXAPI api = WXAPIFactory.createWXAPI(activity, WECHAT_APP_ID, false);
      if (!api.isWXAppInstalled()) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.wechat_not_install)
                .setPositiveButton(R.string.ok, null)
                .show();
        return;
      }
      final SendAuth.Req req = new SendAuth.Req();
      req.scope = "snsapi_userinfo";
      String state = "sumsoar_wx_login";
      req.state = state;
      api.sendReq(req);
    }
  }
}
