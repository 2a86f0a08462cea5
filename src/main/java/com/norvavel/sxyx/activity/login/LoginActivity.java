/*
 * Runs the sign-in screen, with three ways to log in: account and password, phone number and SMS
 * code, or a WeChat or QQ authorization followed by a server lookup of the openid. Each path
 * validates input, posts through HttpManager, and on success goes through the same hand-off: it
 * stores the user in Preferences and UserInfoCache, copies token, head image, name and phone into
 * static fields on KJDSHomeAct, posts EventBus login events, and opens KDBHomeActivity only when
 * this screen is the task root. The static logout() reverses that state and reopens this screen in
 * a fresh task.
 */
package com.norvavel.sxyx.activity.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.norvavel.baselibrary.util.Preferences;
import com.norvavel.baselibrary.util.StringUtil;
import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.baselibrary.util.share.LoginHelper;
import com.norvavel.kdb.activity.KDBHomeActivity;
import com.norvavel.kjds.activity.KJDSHomeAct;
import com.norvavel.kjds.utils.KJDSEventCenter;
import com.norvavel.sxyx.R;
import com.norvavel.sxyx.base.BaseActivity;
import com.norvavel.sxyx.bean.AuthLoginResponse;
import com.norvavel.sxyx.bean.LoginResponse;
import com.norvavel.sxyx.cache.UserInfoCache;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.WebAPI;
import com.norvavel.sxyx.util.EventCenter;
import com.norvavel.sxyx.util.JPushHelper;
import com.norvavel.sxyx.util.StatusBarUtil;
import com.norvavel.sxyx.util.dialog.DialogHelper;
import com.norvavel.sxyx.util.dialog.ShowDialog_service;

import java.util.regex.Pattern;

import jiguang.chat.utils.JIMHelp;

import org.greenrobot.eventbus.EventBus;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code passed to SelectPhoneCodeActivity and matched in onActivityResult to pick up
     * the chosen area code.
     */
    public static final int REQUESTCODE_PHONECODE = 1;

    private EditText et_login_username;
    private TextView tv_login_change;
    private EditText et_login_password;
    private TextView et_login_phone, et_login_verify;
    private Button bt_login, bt_huoqu_regcode;
    private TextView tv_forget_pwd, tv_area;
    private LinearLayout ll_password, ll_phone;

    private ImageView bt_pwd_clear, bt_username_clear;
    /**
     * Read from the "back" intent extra in init; when true, pressing back opens KDBHomeActivity
     * with an emptied user before this screen closes.
     */
    private boolean back;
    /**
     * Chooses which pair of fields check() validates and which endpoint it calls; flipped by
     * tv_login_change.
     */
    private boolean isPassword = true;//默认为密码登录
    /**
     * Sent as cityCode with SMS code requests. The phone-format check only applies while it equals
     * "+86". It is replaced by the picker result in onActivityResult.
     */
    private String area_code = "+86";
    private CheckBox cb_protocol;
    /**
     * Created lazily on the first SMS request and reused after that. onDestroy cancels it and
     * drops it.
     */
    private CountDownTimer timer;
    /**
     * Kept only while the agreement dialog is open. Its Yes and No handlers set it back to null,
     * so the next tap on the protocol text builds a new dialog.
     */
    private ShowDialog_service agreementDialog;
    private TextView tv_protocol;

    /**
     * True from a successful code send until the countdown finishes. While true, the phone watcher
     * stops re-enabling the code button.
     */
    private boolean isVerify = false;//是否获取过验证码
    /**
     * The back flag decides what onBackPressed does. Callers opening this screen from inside the
     * app can pass true so that backing out lands on the home screen.
     */
    public static void start(Context context, boolean back) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("back", back);
        context.startActivity(intent);
    }

    /**
     * Clears stored credentials, the token, the cached user JSON and both openids. Each is saved
     * as null.
     */
    public static void logout(Context context) {
        //清除密码
        Preferences.savePasswd(null);
        //清除token
        Preferences.saveToken(null);
        // 清除用户信息
        Preferences.saveString("userinfo", null);
        //清除QQ openid
        Preferences.saveQQopenid(null);
        //清除微信openid
        Preferences.saveWechatOpenid(null);
        // 清除单例
        KJDSHomeAct.userToken = null;
        KJDSHomeAct.userHeadUrl = null;
        KJDSHomeAct.username = null;
        KJDSHomeAct.userphone = null;

        // Signs out of the chat service and replaces the cached user with an empty UserInfo, so
        // code that reads UserInfoCache after logout gets blank fields instead of the old user.
        JIMHelp.getInstance().loginOut();
        UserInfoCache.getInstance().setUserInfo(new LoginResponse.UserInfo());
        //登出时 删除别名
        JPushHelper.getInstance().clear();
        // FLAG_ACTIVITY_NEW_TASK lets a non-activity context start this screen. CLEAR_TASK removes
        // every screen the old session had open, so this screen becomes the task root and
        // loginSuccess will open the home screen.
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("back", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_login;
    }


    /**
     * The listeners must be attached before the saved account is put into the username field.
     * Setting that text fires the username watcher, which fills the password box from the stored
     * password.
     */
    @Override
    protected void init(Bundle savedInstanceState) {
        //顶部状态栏设置为透明
        StatusBarUtil.setColor(this, Color.TRANSPARENT);

        // Defaults to false when the extra is missing, so back then only closes this screen.
        back = getIntent().getBooleanExtra("back", false);
        //找控件
        View iv_back = $(R.id.iv_back);
        bt_pwd_clear = (ImageView) $(R.id.bt_pwd_clear);
        bt_username_clear = (ImageView) $(R.id.bt_username_clear);
        et_login_username = (EditText) $(R.id.et_login_username);
        et_login_password = (EditText) $(R.id.et_login_password);
        bt_login = (Button) $(R.id.bt_login);
        tv_forget_pwd = (TextView) $(R.id.tv_forget_pwd);
        ll_password = (LinearLayout) $(R.id.ll_password);
        ll_phone = (LinearLayout) $(R.id.ll_phone);
        tv_login_change = (TextView) $(R.id.tv_login_change);
        et_login_phone = (TextView) $(R.id.et_login_phone);
        et_login_verify = (TextView) $(R.id.et_login_verify);
        bt_huoqu_regcode = (Button) $(R.id.bt_huoqu_regcode);
        tv_area = (TextView) $(R.id.tv_area);
        cb_protocol = (CheckBox) $(R.id.cb_protocol);
        tv_protocol = (TextView) $(R.id.tv_protocol);

        /*
         * 设置各种监听器
         */
        iv_back.setOnClickListener(this);
        bt_login.setOnClickListener(this);
        tv_forget_pwd.setOnClickListener(this);
        bt_username_clear.setOnClickListener(this);
        bt_pwd_clear.setOnClickListener(this);
        $(R.id.layout_register).setOnClickListener(this);

        $(R.id.layout_wechat).setOnClickListener(this);
        $(R.id.layout_qq).setOnClickListener(this);
        $(R.id.rl_area).setOnClickListener(this);
        tv_login_change.setOnClickListener(this);
        bt_huoqu_regcode.setOnClickListener(this);
        tv_protocol.setOnClickListener(this);


        // Must run before the setText below; otherwise restoring the saved account would not
        // trigger the password refill or show the clear button.
        addListener();

        // With a remembered account, focus goes straight to the password; otherwise it starts in
        // the username field.
        String account = Preferences.getUserAccount();
        if (!isEmpty(account)) {
            et_login_username.setText(account);
            //自动获取焦点进行密码输入
            et_login_password.requestFocus();
        } else {
            et_login_username.requestFocus();
        }

        // 用户名回车，焦点跳转密码框
        et_login_username.setOnKeyListener(new View.OnKeyListener() {
            // Every key event is logged. Enter is consumed for both its down and up events, so no
            // newline reaches the username field.
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                Log.e("onKey()", "keyCode: " + keyCode + " event: " + event);

                if(keyCode == KeyEvent.KEYCODE_ENTER) {
                    et_login_password.requestFocus();
                    return true;
                }

                return false;
            }
        });

        // 密码回车，发起登录
        et_login_password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            // Any IME action on the password field, not only Done, submits through check().
            // Returning true keeps the keyboard's default action from also running.
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                check();
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // Every branch is keyed on a view id registered in init.
            case R.id.rl_area:
                // 选择国家或地区
                SelectPhoneCodeActivity.start(this, REQUESTCODE_PHONECODE);
                break;
            //返回
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.bt_login:
                //登录
                check();
                break;
            case R.id.tv_forget_pwd:
                // 忘记密码
                startActivity(new Intent(this, ForgetPasswdActivity.class));
                break;
            case R.id.bt_username_clear:
                //清除用户名
                et_login_username.setText("");
                et_login_username.requestFocus();
                break;
            case R.id.bt_pwd_clear:
                //清除密码
                et_login_password.setText("");
                et_login_password.requestFocus();
                break;
            case R.id.layout_register:
                // 注册
                startActivity(new Intent(this, RegsterActivity.class));
                break;
            // Starts WeChat authorization. On success it hands the openid to auth_login with
            // platform "0". Error and cancel turn the loading state off and report to the user.
            case R.id.layout_wechat:
                // 微信登录
                LoginHelper.getInstance().login(LoginActivity.this, LoginHelper.AuthType.WECHAT, new LoginHelper.AuthCallback() {
                    @Override
                    public void onComplete(LoginHelper.AuthInfo authinfo) {
                        auth_login(authinfo.openid, "0", authinfo.headimage);//微信登录第一个参数传openid
                    }

                    @Override
                    public void onError(String msg) {
                        loading(false);
                        DialogHelper.show(LoginActivity.this, msg, getString(R.string.ok));
                    }

                    @Override
                    public void onCancel() {
                        loading(false);
                        ToastUtil.getInstance().show(R.string.cancel_authorize);
                    }
                });
                break;
            case R.id.layout_qq:
                // qq登录
                loading(true);
                // Same flow as WeChat, but with platform "1". Loading is turned on before the
                // authorization starts.
                LoginHelper.getInstance().login(LoginActivity.this, LoginHelper.AuthType.QQ, new LoginHelper.AuthCallback() {
                    @Override
                    public void onComplete(LoginHelper.AuthInfo authinfo) {
                        auth_login(authinfo.openid, "1", authinfo.headimage);
                    }

                    @Override
                    public void onError(String msg) {
                        loading(false);
                        DialogHelper.show(LoginActivity.this, msg, getString(R.string.ok));

                    }

                    @Override
                    public void onCancel() {
                        loading(false);
                        ToastUtil.getInstance().show(R.string.cancel_authorize);

                    }
                });
                break;
            case R.id.tv_login_change:
                //选择登录方式
                isPassword = !isPassword;
                // Switching modes swaps the visible input group. "Forgot password" is shown only
                // in password mode. The toggle label names the other mode.
                if (isPassword) {
                    ll_password.setVisibility(View.VISIBLE);
                    ll_phone.setVisibility(View.GONE);
                    tv_forget_pwd.setVisibility(View.VISIBLE);
                    tv_login_change.setText(getString(R.string.login_phone));
                } else {
                    ll_password.setVisibility(View.GONE);
                    ll_phone.setVisibility(View.VISIBLE);
                    tv_forget_pwd.setVisibility(View.GONE);
                    tv_login_change.setText(getString(R.string.login_password));
                }
                break;
            // Only +86 numbers are format-checked: 11 digits, a leading 1, then 3–9. "13812345678"
            // passes, while "12812345678" is rejected with a toast and no request is sent. Numbers
            // with any other area code go through unchecked.
            case R.id.bt_huoqu_regcode:
                //获取验证码
                if ("+86".equals(area_code) && !Pattern.matches("^1[3-9]\\d{9}$", et_login_phone.getText())) {
                    ToastUtil.getInstance().show(R.string.phone_format_invalid);
                    return;
                }
                sendVerCode();
                break;
            // Reuses the dialog if it is still open, sets its title and button texts with their
            // colors, and shows it.
            case R.id.tv_protocol:
                //服务协议
                if (null == agreementDialog) {
                    agreementDialog = new ShowDialog_service(LoginActivity.this);
                }
                agreementDialog
                        //能否被取消
                        .setDissmissByBack(true)
                        .setDissmissByOutside(true)
                        .setTitle(getResources().getString(R.string.service_agreement), Color.parseColor("#303030"))
                        .setYesColor(getResources().getString(R.string.ok), Color.parseColor("#303030"))
                        .setCancleColor(getResources().getString(R.string.cancel), Color.parseColor("#303030"))
                        .setYesOnclickListener(new ShowDialog_service.onYesOnclickListener() {
                            @Override
                            public void onYesClick() {
                                // Both buttons dismiss the dialog and drop the reference, so the
                                // next tap creates a new instance.
                                agreementDialog.dismiss();
                                agreementDialog = null;
                            }
                        })
                        .setNoOnclickListener(new ShowDialog_service.onNoOnclickListener() {
                            @Override
                            public void onNoClick() {
                                agreementDialog.dismiss();
                                agreementDialog = null;
                            }
                        })
                        .show();
                // After show(), the dialog window's width is set to the screen's width in pixels
                // so it spans the full width.
                WindowManager windowManager =  (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                DisplayMetrics outMatics =  new DisplayMetrics();
                windowManager.getDefaultDisplay().getMetrics(outMatics);
                //设置宽度为屏幕宽
                int width =  outMatics.widthPixels;
                WindowManager.LayoutParams params= agreementDialog.getWindow().getAttributes();
                params.width =  width;
                agreementDialog.getWindow().setAttributes(params);
                break;
        }
    }

    /**
     * 登录验证
     */
    private void check() {
        // Emptiness is tested on the raw text and trimming happens afterwards. A value of only
        // spaces passes the check and is sent as an empty string.
        if (isPassword) {
            if (TextUtils.isEmpty(et_login_username.getText())) {
                ToastUtil.getInstance().show(R.string.username_empty_tip);
                return;
            }
            if (TextUtils.isEmpty(et_login_password.getText())) {
                ToastUtil.getInstance().show(R.string.passwd_empty_tip);
                return;
            }
            // In password mode the username and password are sent to login().
            login(et_login_username.getText().toString().trim(), et_login_password.getText().toString().trim());
        } else {
            if (TextUtils.isEmpty(et_login_phone.getText())) {
                ToastUtil.getInstance().show(R.string.please_input_phone);
                return;
            }
            if (TextUtils.isEmpty(et_login_verify.getText())) {
                ToastUtil.getInstance().show(R.string.please_input_vercode);
                return;
            }
            // In SMS mode the phone and code go to loginPhone(). Which user ends up stored is
            // decided by the same loginSuccess path.
            loginPhone(et_login_phone.getText().toString().trim(), et_login_verify.getText().toString().trim());
        }

    }

    /**
     * 账号登录
     *
     * @param username
     * @param pwd
     */
    private void login(final String username, final String pwd) {
        // Only the MD5 of the password is posted. The plain pwd is kept for loginSuccess, which
        // stores it for the next autofill.
        loading(true);
        HttpManager.post().url(WebAPI.LOGIN)
                .addParams("username", username)
                .addParams("password", HttpManager.md5(pwd))
                .execute(new HttpManager.ResponseCallback<LoginResponse>() {

                    // On a network failure, login re-enables the button and returns focus to the
                    // password field so the user can retry.
                    @Override
                    public void onFail() {
                        loading(false);
                        ToastUtil.getInstance().showNetError();
                        bt_login.setEnabled(true);
                        et_login_password.requestFocus();
                    }

                    @Override
                    public void onError(String msg) {
                        loading(false);
                        bt_login.setEnabled(true);
                        ToastUtil.getInstance().show(msg);
                        et_login_password.requestFocus();
                    }

                    // Loading is cleared before loginSuccess runs. A response without data then
                    // simply leaves the user on this screen.
                    @Override
                    public void onSuccess(LoginResponse response) {
                        loading(false);
                        loginSuccess(response, username, pwd);
                    }
                });
    }

    /**
     * 短信验证码登录
     *
     * @param phone
     * @param code
     */
    private void loginPhone(final String phone, final String code) {
        // Posts the phone and the SMS code to the code-login endpoint. Its failure handling
        // matches login(), except that focus is not moved.
        loading(true);
        HttpManager.post().url(WebAPI.VERCODE_LOGIN)
                .addParams("phone", phone)
                .addParams("code", code)
                .execute(new HttpManager.ResponseCallback<LoginResponse>() {

                    @Override
                    public void onFail() {
                        loading(false);
                        ToastUtil.getInstance().showNetError();
                        bt_login.setEnabled(true);
                    }

                    @Override
                    public void onError(String msg) {
                        loading(false);
                        bt_login.setEnabled(true);
                        ToastUtil.getInstance().show(msg);
                    }

                    @Override
                    public void onSuccess(LoginResponse response) {
                        loading(false);
                        // loginSuccess receives the phone as the account and the SMS code as the
                        // password, so those become the stored account and password values.
                        loginSuccess(response, phone, code);
                    }
                });
    }

    /**
     * Everything here is skipped when response.data is null. Nothing is stored, and the screen
     * stays open with no message.
     */
    private void loginSuccess(LoginResponse response, String username, String pwd) {
        // 判断登录状态
        if (response.data != null) {
            // 缓存登录用户信息
            Preferences.saveUserAccount(username);
            // Account and password are saved first, then the user is saved as JSON under
            // "userinfo" and put in UserInfoCache. The static KJDSHomeAct fields are read back
            // from the cache, so the cache must be set before them.
            Preferences.savePasswd(pwd);
            String userinfo = new Gson().toJson(response.data, LoginResponse.UserInfo.class);
            Preferences.saveString("userinfo", userinfo);
            UserInfoCache.getInstance().setUserInfo(response.data);

            // 单例保存
            KJDSHomeAct.userToken = UserInfoCache.getInstance().getUserInfo().userCenterToken;
            KJDSHomeAct.userHeadUrl = UserInfoCache.getInstance().getUserInfo().userheadPictureurl;
            KJDSHomeAct.username = UserInfoCache.getInstance().getUserInfo().username;
            KJDSHomeAct.userphone = UserInfoCache.getInstance().getUserInfo().userphone;

            //登录成功
            //更新消息推送开关
            if("1".equals(Preferences.getNoticeState(UserInfoCache.getInstance().getUserInfo().userid))){
                // Push is resumed only when the stored notice state for this user id is exactly
                // "1". Any other value, including none, stops push.
                JPushHelper.getInstance().resumePush();
            }else{
                JPushHelper.getInstance().stopPush();
            }

            //口袋助手数据刷新
            EventBus.getDefault().post(EventCenter.create(EventCenter.EVENT_LOGIN));
            //口袋盆友圈直接登录
            EventBus.getDefault().post(KJDSEventCenter.create(KJDSEventCenter.KJDS_EVENT_LOGIN));

            //口袋宝首页
            if (isTaskRoot()) {
                // The home screen is started only when no other screen is below this one, as after
                // logout() cleared the task. Otherwise finishing reveals the screen the user came
                // from.
                startActivity(new Intent(LoginActivity.this, KDBHomeActivity.class));
            }
            finish();
            // finish() only schedules the close, so this chat login still runs. The chat user id
            // is "uid" followed by the numeric user id, for example "uid42".
            JIMHelp.getInstance().login("uid" + UserInfoCache.getInstance().getUserInfo().userid, "123456");
        }
    }

    /**
     * 第三方授权登录
     *
     * @param openid
     * @param platform 0微信  1qq
     */
    private void auth_login(final String openid, final String platform, final String headimage) {
        // Looks the openid up on the server. platform is "0" for WeChat and "1" for QQ, and
        // headimage is only passed on if the account still has to be bound.
        loading(true);
        HttpManager.post().url(WebAPI.AUTHORIZE_LOGIN)
                .addParams("openid", openid)
                .addParams("platform", platform)
                .execute(new HttpManager.ResponseCallback<AuthLoginResponse>() {
                    @Override
                    public void onFail() {
                        loading(false);
                        ToastUtil.getInstance().show(R.string.login_fail);
                        bt_login.setEnabled(true);
                    }

                    @Override
                    public void onError(String msg) {
                        loading(false);
                        bt_login.setEnabled(true);
                        ToastUtil.getInstance().show(msg);
                    }

                    @Override
                    public void onSuccess(AuthLoginResponse response) {
                        loading(false);
                        // A response without data is ignored after loading stops.
                        if (response.data != null) {
                            AuthLoginResponse.AuthLoginInfo authLoginInfo = response.data;
                            // Only an openid that is already linked and comes with user data
                            // counts as logged in. Otherwise the user goes to GetVerCodeActivity
                            // to bind a phone.
                            if (authLoginInfo.related && null != authLoginInfo.loginMess) {
                                //已绑定 跳转主页
                                if ("0".equals(platform)) {
                                    // The openid is remembered under the platform it came from;
                                    // any value other than "0" is treated as QQ.
                                    Preferences.saveWechatOpenid(openid);
                                } else {
                                    Preferences.saveQQopenid(openid);
                                }
                                String userinfo = new Gson().toJson(authLoginInfo.loginMess, LoginResponse.UserInfo.class);
                                Preferences.saveString("userinfo", userinfo);
                                UserInfoCache.getInstance().setUserInfo(authLoginInfo.loginMess);
                                // 单例保存
                                KJDSHomeAct.userToken = UserInfoCache.getInstance().getUserInfo().userCenterToken;
                                KJDSHomeAct.userHeadUrl = UserInfoCache.getInstance().getUserInfo().userheadPictureurl;
                                KJDSHomeAct.username = UserInfoCache.getInstance().getUserInfo().username;
                                KJDSHomeAct.userphone = UserInfoCache.getInstance().getUserInfo().userphone;
                                //口袋助手数据刷新
                                EventBus.getDefault().post(EventCenter.create(EventCenter.EVENT_LOGIN));
                                //口袋盆友圈直接登录
                                EventBus.getDefault().post(KJDSEventCenter.create(KJDSEventCenter.KJDS_EVENT_LOGIN));
                                //口袋宝首页
                                if (isTaskRoot()) {
                                    startActivity(new Intent(LoginActivity.this, KDBHomeActivity.class));
                                }
                                finish();
                                // Same hand-off as loginSuccess, except that no account or
                                // password is saved and the push switch is left as it is.
                                JIMHelp.getInstance().login("uid" + UserInfoCache.getInstance().getUserInfo().userid, "123456");
                            } else {
                                //跳转绑定手机号页面
                                GetVerCodeActivity.start(LoginActivity.this, openid, platform, headimage);
                            }

                        }
                    }
                });

    }

    /**
     * 发送登录验证码
     */
    private void sendVerCode() {
        // Creating the timer once and cancelling it before each new request keeps two countdowns
        // from writing to the button at the same time.
        loading(true);
        if (timer == null) {
            // Counts down 60 seconds with one-second ticks. When it finishes, the button is
            // re-enabled with the resend text and isVerify is cleared, so the phone watcher can
            // control the button again.
            timer = new CountDownTimer(60000, 1000) {
                @Override
                public void onTick(long mill) {
                    // The remaining time is shown in whole seconds by integer division: 59 999 ms
                    // left displays "59S".
                    bt_huoqu_regcode.setText((mill / 1000) + "S");
                }

                @Override
                public void onFinish() {
                    bt_huoqu_regcode.setText(R.string.resend);
                    bt_huoqu_regcode.setEnabled(true);
                    isVerify = false;
                }
            };
        } else {
            timer.cancel();
        }
        // The phone text is sent untrimmed, along with the current area code.
        HttpManager.post().url(WebAPI.GETLOGINVERIFYCODE)
                .addParams("phone", et_login_phone.getText().toString())
                .addParams("cityCode", area_code)
                .exec(new HttpManager.ResponseCallbackWrapper<String>() {

                    // A server error still starts the countdown and disables the button, so the
                    // user must wait 60 s before asking again.
                    @Override
                    public void onError(int status, String msg) {
                        loading(false);
                        bt_huoqu_regcode.setText("60S");
                        if (timer != null) timer.start();
                        bt_huoqu_regcode.setEnabled(false);
                        ToastUtil.getInstance().show(msg);
                    }

                    // A network failure stops any countdown and re-enables the button at once so
                    // the user can retry.
                    @Override
                    public void onFail() {
                        loading(false);
                        ToastUtil.getInstance().showNetError();
                        if (timer != null) timer.cancel();
                        bt_huoqu_regcode.setText(R.string.resend);
                        bt_huoqu_regcode.setEnabled(true);
                    }

                    // On success the button is greyed out and disabled for the countdown. isVerify
                    // keeps the phone watcher from re-enabling it.
                    @Override
                    public void onSuccess(String response) {
                        loading(false);
                        ToastUtil.getInstance().show(R.string.vercode_send_success);
                        bt_huoqu_regcode.setText("60S");
                        if (timer != null) timer.start();
                        isVerify = true;
                        bt_huoqu_regcode.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.color_c7c7c7));
                        bt_huoqu_regcode.setEnabled(false);
                    }
                });


    }


    /**
     * Three watchers: the username watcher refills the password and toggles its clear button, the
     * password watcher toggles its own clear button, and the phone watcher enables or disables the
     * code button.
     */
    private void addListener() {
        et_login_username.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Every edit to the username resets the password field, either to the stored
                // password or to empty if none is stored. Typing any name therefore refills the
                // last saved password.
                String username = et_login_username.getText().toString().trim();
                String pwd = Preferences.getPasswd();
                if (null != pwd) {
                    et_login_password.setText(pwd);
                } else {
                    et_login_password.setText("");
                }
                if (TextUtils.isEmpty(username)) {
                    bt_username_clear.setVisibility(View.GONE);

                } else {
                    bt_username_clear.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        et_login_password.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // The clear button is shown only while the trimmed password is not empty.
                String pwd = et_login_password.getText().toString().trim();
                if (TextUtils.isEmpty(pwd)) {
                    bt_pwd_clear.setVisibility(View.GONE);
                } else {
                    bt_pwd_clear.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        et_login_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Applies only when no code is pending. An empty phone greys out and disables the
                // code button, and any text enables it.
                if (!isVerify){
                    if (StringUtil.isEmpty(s.toString())) {
                        bt_huoqu_regcode.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.color_c7c7c7));
                        bt_huoqu_regcode.setEnabled(false);
                    } else {
                        bt_huoqu_regcode.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.color_666666));
                        bt_huoqu_regcode.setEnabled(true);
                    }
                }

            }
        });
    }

    @Override
    public void onBackPressed() {
        // With back set, the cache gets a fresh UserInfo with fixed token strings, and the home
        // screen opens with a slide animation before super closes this screen.
        if (back) {

            UserInfoCache.getInstance().setUserInfo(new LoginResponse.UserInfo());
            UserInfoCache.getInstance().getUserInfo().userCenterToken = "YOUR_USER_CENTER_TOKEN";
            UserInfoCache.getInstance().getUserInfo().sxyxUserToken = "YOUR_SXYX_USER_TOKEN";
            startActivity(new Intent(LoginActivity.this, KDBHomeActivity.class));
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
        // Always called, so this screen is closed whether or not back was set.
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is forwarded to LoginHelper before anything else, so the third-party SDK gets
        // its result whatever the request code.
        LoginHelper.getInstance().onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from the area picker is handled. Its "area_code" extra replaces
        // area_code and is shown in tv_area.
        if (resultCode == Activity.RESULT_OK)
            switch (requestCode) {
                case REQUESTCODE_PHONECODE:
                    area_code = data.getStringExtra("area_code");
                    tv_area.setText(area_code);
                    break;
            }
    }

    @Override
    protected void onDestroy() {
        // Cancelling here stops ticks and the finish callback from touching the button after the
        // activity is destroyed.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        super.onDestroy();

    }
}
