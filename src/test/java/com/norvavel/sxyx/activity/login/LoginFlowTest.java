/*
 * Walks the login area's screens end to end: password and SMS login, WeChat and QQ sign-in with
 * phone binding, registration, password reset and logout. Each test opens an activity with
 * Robolectric, acts on its views, then follows the next started intent into the next activity with
 * next(), so one flow is a chain of separately built activities. Results are checked in toasts, in
 * the saved Preferences and UserInfoCache, and in the backend store's login tables. The helpers
 * poll the main looper because backend replies arrive asynchronously.
 */
package com.norvavel.sxyx.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.norvavel.baselibrary.util.Preferences;
import com.norvavel.kdb.activity.KDBHomeActivity;
import com.norvavel.kjds.activity.KJDSHomeAct;
import com.norvavel.sxyx.AppApplication;
import com.norvavel.sxyx.R;
import com.norvavel.sxyx.cache.UserInfoCache;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.tauth.Tencent;

import org.junit.Before;
import org.junit.Test;
import testsupport.BackendTestBase;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import testsupport.WeChatApp;

/** The login area's jobs, through its screens, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppApplication.class)
public class LoginFlowTest extends BackendTestBase {

    /**
     * Clears toasts so that one left from an earlier test can't satisfy awaitToast or a
     * latest-toast assertion.
     */
    @Before
    public void clearToasts() {
        ShadowToast.reset();
    }

    /**
     * Polls up to 400 times with 20 ms sleeps, about 8 seconds plus looper time, running posted
     * main-thread work before each check, and fails the test if done never returns true.
     */
    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 400; i++) {
            ShadowLooper.idleMainLooper();
            if (done.call()) return;
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /**
     * Reads the string from the running application, so expected texts follow the test's locale.
     */
    private static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * equals is called on text, which the latest toast may not equal until it arrives, so text
     * itself must not be null.
     */
    private static void awaitToast(final String text) throws Exception {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /**
     * Idling after the click runs UI work the click posted, so assertions made right after can see
     * its toasts.
     */
    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The next activity that a started, which must be of class c. */
    private static Intent next(final Activity a, Class<?> c) throws Exception {
        return next(a, c.getName());
    }

    /**
     * The one-element array lets the lambda keep the intent it found. getNextStartedActivity
     * removes that intent from the queue, so two calls to next check two different starts.
     */
    private static Intent next(final Activity a, String c) throws Exception {
        final Intent[] i = new Intent[1];
        await(() -> (i[0] = shadowOf(a).getNextStartedActivity()) != null);
        assertEquals(c, i[0].getComponent().getClassName());
        return i[0];
    }

    private static <T extends Activity> T open(Class<T> c, Intent i) {
        return Robolectric.buildActivity(c, i).setup().get();
    }

    /** The last code the stand-in sent by SMS to the phone. */
    private static String sms(String phone) {
        // The code is read back from the login_sms row, so the test types whatever the backend
        // generated.
        return String.valueOf(backend.store().find("login_sms", "phone", phone).get("code"));
    }

    /** Types the code into the code boxes (their edit field). */
    private static void enterCode(Activity a, String code) {
        // The code boxes are a container, and editIn finds the EditText inside them so that
        // setText reaches the field that takes input.
        editIn(a.findViewById(R.id.scv_edittext)).setText(code);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Depth-first search: returns v if it is an EditText, otherwise the first EditText found among
     * its children in order, or null if there is none.
     */
    private static EditText editIn(View v) {
        if (v instanceof EditText) return (EditText) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText e = editIn(((ViewGroup) v).getChildAt(i));
            if (e != null) return e;
        }
        return null;
    }

    private static LoginActivity login() {
        return open(LoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
    }

    @Test
    public void passwordLogin() throws Exception {
        LoginActivity a = login();
        // The empty username is checked before the password, so the username prompt comes first
        // and then the password prompt.
        click(a, R.id.bt_login);
        assertEquals(str(R.string.username_empty_tip), ShadowToast.getTextOfLatestToast());
        type(a, R.id.et_login_username, "demo");
        click(a, R.id.bt_login);
        assertEquals(str(R.string.passwd_empty_tip), ShadowToast.getTextOfLatestToast());
        type(a, R.id.et_login_password, "wrong");
        click(a, R.id.bt_login);
        // The wrong password is rejected by the backend asynchronously, hence awaitToast, and the
        // login screen stays open.
        awaitToast("用户名或密码错误");
        assertFalse(a.isFinishing());

        type(a, R.id.et_login_password, "123456");
        click(a, R.id.bt_login);
        // A successful login starts the KDB home, finishes the login screen and fills in the saved
        // account, the cached user and KJDSHomeAct's token.
        next(a, KDBHomeActivity.class);
        assertTrue(a.isFinishing());
        assertEquals("demo", Preferences.getUserAccount());
        assertEquals("1", UserInfoCache.getInstance().getUserInfo().userid);
        assertEquals("uct-demo", KJDSHomeAct.userToken);
        // signed in, with no plain password kept on the device
        assertTrue(AppApplication.isLogin());
        assertNotEquals("123456", Preferences.getPasswd());
    }

    @Test
    public void smsCodeLogin() throws Exception {
        LoginActivity a = login();
        click(a, R.id.tv_login_change);
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_phone).getVisibility());
        type(a, R.id.et_login_phone, "13800138000");
        click(a, R.id.bt_huoqu_regcode);
        awaitToast(str(R.string.vercode_send_success));
        // Chooses a code that surely differs from the one sent: 1111 if the real code is 0000,
        // otherwise 0000.
        type(a, R.id.et_login_verify, "0000".equals(sms("13800138000")) ? "1111" : "0000");
        click(a, R.id.bt_login);
        awaitToast("验证码错误");

        type(a, R.id.et_login_verify, sms("13800138000"));
        click(a, R.id.bt_login);
        next(a, KDBHomeActivity.class);
        assertEquals("13800138000", Preferences.getUserAccount());
        assertEquals("demo", UserInfoCache.getInstance().getUserInfo().username);
    }

    @Test
    public void thirdPartyLoginIsNotAvailable() throws Exception {
        // setSignIn with nulls makes QQ return no account in this test.
        Tencent.setSignIn(null, null, null);
        LoginActivity a = login();
        click(a, R.id.layout_wechat);
        Dialog d = ShadowDialog.getLatestDialog();
        // Without WeChat installed, tapping it shows a message dialog instead of starting WeChat.
        assertEquals(str(R.string.wechat_not_install), ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        d.dismiss();
        click(a, R.id.layout_qq);
        // Waits for a new dialog, different from the dismissed one, that is showing and has a
        // message view.
        await(() -> ShadowDialog.getLatestDialog() != d && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null);
        assertFalse(a.isFinishing());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    /** LoginActivity's WeChat sign-in, answered by WeChat with errCode and code. */
    private static LoginActivity wechatSignIn(int errCode, String code) throws Exception {
        // install makes WeChat appear present, so the tap starts its entry activity; answer then
        // delivers r to WXEntryActivity as WeChat's reply.
        WeChatApp.install();
        LoginActivity a = login();
        click(a, R.id.layout_wechat);
        // The WeChat SDK's entry class name is what the tap must start, and next checks that name.
        next(a, ConstantsAPI.WXApp.WXAPP_MSG_ENTRY_CLASSNAME);
        SendAuth.Resp r = new SendAuth.Resp();
        r.errCode = errCode;
        r.code = code;
        WeChatApp.answer(WXEntryActivity.class, r);
        return a;
    }

    /** The code WeChat gives when the user allows the sign-in (its server, the stand-in, then knows it). */
    private static String wechatCode(String code, String openid) {
        // Registers code as valid for openid in login_wx_code before the sign-in looks it up.
        Map<String, Object> c = new HashMap<>();
        c.put("code", code);
        c.put("openid", openid);
        c.put("nickname", "微信用户");
        backend.store().insert("login_wx_code", c);
        return code;
    }

    /** The bind flow from GetVerCodeActivity's start intent i to the home screen; the user's row. */
    private static Map<String, Object> bind(Intent i, String phone, String nickname) throws Exception {
        // Chain: phone, then code, then bind with a password, then nickname, then home. The
        // suggested username is KH followed by the phone.
        GetVerCodeActivity g = open(GetVerCodeActivity.class, i);
        type(g, R.id.et_phone_number, phone);
        click(g, R.id.bt_get_code);
        EntryRegCodeActivity e = open(EntryRegCodeActivity.class, next(g, EntryRegCodeActivity.class));
        enterCode(e, sms(phone));
        BindActivity b = open(BindActivity.class, next(e, BindActivity.class));
        assertEquals("KH" + phone, ((TextView) b.findViewById(R.id.et_user_name)).getText().toString());
        type(b, R.id.et_password, "abc123");
        click(b, R.id.bt_confirm);
        SetNicknameActivity n = open(SetNicknameActivity.class, next(b, SetNicknameActivity.class));
        type(n, R.id.et_username, nickname);
        click(n, R.id.bt_ok);
        next(n, KDBHomeActivity.class);
        assertEquals(nickname, UserInfoCache.getInstance().getUserInfo().username);
        Map<String, Object> u = backend.store().find("login_user", "userphone", phone);
        assertEquals(nickname, u.get("username"));
        // The stored password is HttpManager's md5 of abc123, not the plain text.
        assertEquals(HttpManager.md5("abc123"), u.get("password"));
        return u;
    }

    @Test
    public void wechatSignInBindsNewUserThenSignsItIn() throws Exception {
        LoginActivity a = wechatSignIn(BaseResp.ErrCode.ERR_OK, wechatCode("wx-code-1", "wx-new"));
        Intent i = next(a, GetVerCodeActivity.class);
        // Platform "0" marks WeChat here; the QQ test below expects "1".
        assertEquals("0", i.getStringExtra("platform"));
        Map<String, Object> u = bind(i, "13900002222", "新用户");
        assertEquals("wx-new", u.get("wx_openid"));
        assertEquals("wx-new", Preferences.getWechatOpenid());

        // A second code for the same openid now finds the bound user, so sign-in goes straight
        // home with the same userid.
        a = wechatSignIn(BaseResp.ErrCode.ERR_OK, wechatCode("wx-code-2", "wx-new"));
        next(a, KDBHomeActivity.class);
        assertTrue(a.isFinishing());
        assertEquals(u.get("userid"), UserInfoCache.getInstance().getUserInfo().userid);
    }

    @Test
    public void wechatSignInCancelledOrWithUnknownCodeFails() throws Exception {
        // ERR_USER_CANCEL with no code leads to the cancel-authorize toast.
        wechatSignIn(BaseResp.ErrCode.ERR_USER_CANCEL, null);
        awaitToast(str(R.string.cancel_authorize));
        LoginActivity a = wechatSignIn(BaseResp.ErrCode.ERR_OK, "wx-unknown");
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        String msg = ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
        // Either of two language versions of the failure message is accepted.
        assertTrue(msg, msg.equals("认证失败") || msg.equals("Authentication failed"));
        assertFalse(a.isFinishing());
    }

    @Test
    public void qqSignInOfNewUserBindsIt() throws Exception {
        Tencent.setSignIn("qq-new", "qq-token", "QQ用户");
        LoginActivity a = login();
        click(a, R.id.layout_qq);
        Intent i = next(a, GetVerCodeActivity.class);
        assertEquals("1", i.getStringExtra("platform"));
        assertEquals("qq-new", bind(i, "13900003333", "QQ新用户").get("qq_openid"));
        assertEquals("qq-new", Preferences.getQQopenid());
    }

    @Test
    public void bindPhoneThatHasAnAccountLogsIn() throws Exception {
        // Opened directly with phone, openid and platform "1" extras, skipping the earlier
        // screens; this phone already has an account, userid 2.
        EntryRegCodeActivity e = open(EntryRegCodeActivity.class, new Intent(RuntimeEnvironment.getApplication(), EntryRegCodeActivity.class)
                .putExtra("phone", "13600004444").putExtra("openid", "qq-lin").putExtra("platform", "1"));
        // tv_minu_number asks for the code on this screen, since no earlier screen sent one.
        click(e, R.id.tv_minu_number);
        awaitToast(str(R.string.vercode_send_success));
        enterCode(e, sms("13600004444"));
        next(e, KDBHomeActivity.class);
        assertEquals(str(R.string.bind_success), ShadowToast.getTextOfLatestToast());
        assertEquals("qq-lin", Preferences.getQQopenid());
        assertEquals("2", UserInfoCache.getInstance().getUserInfo().userid);
    }

    @Test
    public void registerWithPhone() throws Exception {
        LoginActivity a = login();
        click(a, R.id.layout_register);
        RegsterActivity r = open(RegsterActivity.class, next(a, RegsterActivity.class));
        type(r, R.id.et_phone_number, "13800138000");
        click(r, R.id.bt_get_code);
        // A phone already in login_user is refused before any code is sent.
        awaitToast("该手机号已注册");
        type(r, R.id.et_phone_number, "13700003333");
        click(r, R.id.bt_get_code);
        EntryRegCodeActivity e = open(EntryRegCodeActivity.class, next(r, EntryRegCodeActivity.class));
        enterCode(e, sms("13700003333"));
        SetPasswdActivity p = open(SetPasswdActivity.class, next(e, SetPasswdActivity.class));
        // "abc" is shorter than six characters and is refused on the device, so the toast is
        // already set right after the click.
        type(p, R.id.et_password, "abc");
        click(p, R.id.bt_confirm);
        assertEquals("密码至少6位", ShadowToast.getTextOfLatestToast());
        type(p, R.id.et_password, "abc123");
        click(p, R.id.bt_confirm);
        SetNicknameActivity n = open(SetNicknameActivity.class, next(p, SetNicknameActivity.class));
        type(n, R.id.et_username, "小王");
        click(n, R.id.bt_ok);
        next(n, KDBHomeActivity.class);
        assertEquals("13700003333", Preferences.getUserAccount());
        assertEquals("小王", backend.store().find("login_user", "userphone", "13700003333").get("username"));
    }

    /** A number of another area, picked in the area-code list, gets a registration code. */
    @Test
    public void registerWithPhoneOfAnotherArea() throws Exception {
        RegsterActivity r = open(RegsterActivity.class, new Intent(RuntimeEnvironment.getApplication(), RegsterActivity.class));
        click(r, R.id.tv_phone_code);
        shadowOf(r).receiveResult(next(r, SelectPhoneCodeActivity.class), Activity.RESULT_OK,
                new Intent().putExtra("area_name", "香港").putExtra("area_code", "+852"));
        type(r, R.id.et_phone_number, "61234567");
        click(r, R.id.bt_get_code);
        assertEquals("+852", next(r, EntryRegCodeActivity.class).getStringExtra("area_code"));
    }

    /** A wrong code stops the countdown and lets the user ask for a new one. */
    @Test
    public void wrongCodeLetsUserAskAgain() throws Exception {
        ForgetPasswdActivity f = open(ForgetPasswdActivity.class, new Intent(RuntimeEnvironment.getApplication(), ForgetPasswdActivity.class));
        type(f, R.id.et_phone_number, "13800138000");
        click(f, R.id.bt_huoqu_regcode);
        awaitToast(str(R.string.vercode_send_success));
        // The same trick as in smsCodeLogin chooses a code that surely differs from the one sent.
        type(f, R.id.et_reg_code, "0000".equals(sms("13800138000")) ? "1111" : "0000");
        click(f, R.id.bt_next);
        awaitToast("验证码错误");
        // After a wrong code the send button is enabled again and reads resend.
        assertTrue(f.findViewById(R.id.bt_huoqu_regcode).isEnabled());
        assertEquals(str(R.string.resend), ((TextView) f.findViewById(R.id.bt_huoqu_regcode)).getText().toString());
    }

    @Test
    public void forgottenPassword() throws Exception {
        LoginActivity a = login();
        click(a, R.id.tv_forget_pwd);
        ForgetPasswdActivity f = open(ForgetPasswdActivity.class, next(a, ForgetPasswdActivity.class));
        type(f, R.id.et_phone_number, "13600004444");
        click(f, R.id.bt_huoqu_regcode);
        awaitToast(str(R.string.vercode_send_success));
        type(f, R.id.et_reg_code, sms("13600004444"));
        click(f, R.id.bt_next);
        UpdatePasswdActivity u = open(UpdatePasswdActivity.class, next(f, UpdatePasswdActivity.class));
        type(u, R.id.et_passwd, "newpass1");
        // The mismatched confirmation is caught on the device before any request.
        type(u, R.id.et_passwd_confirm, "newpass2");
        click(u, R.id.bt_ok);
        assertEquals(str(R.string.passwd_different), ShadowToast.getTextOfLatestToast());
        type(u, R.id.et_passwd_confirm, "newpass1");
        click(u, R.id.bt_ok);
        assertEquals(LoginActivity.class.getName(), next(u, LoginActivity.class).getComponent().getClassName());
        // The reset password is stored as its md5, the same form used when binding.
        assertEquals(HttpManager.md5("newpass1"), backend.store().find("login_user", "userphone", "13600004444").get("password"));
    }

    @Test
    public void logoutThenLeaveAsGuest() throws Exception {
        Preferences.saveUserAccount("demo");
        Preferences.savePasswd("123456");
        // logout starts LoginActivity with back set, clears the saved password and keeps the
        // account name.
        LoginActivity.logout(RuntimeEnvironment.getApplication());
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(i.getBooleanExtra("back", false));
        assertNull(Preferences.getPasswd());
        assertEquals("demo", Preferences.getUserAccount());
        LoginActivity a = open(LoginActivity.class, i);
        assertEquals("demo", ((TextView) a.findViewById(R.id.et_login_username)).getText().toString());
        // Back from a login screen opened by logout goes home as a guest, and the cached user then
        // holds the fixed token asserted below.
        click(a, R.id.iv_back);
        next(a, KDBHomeActivity.class);
        assertEquals("YOUR_USER_CENTER_TOKEN", UserInfoCache.getInstance().getUserInfo().userCenterToken);
    }
}
