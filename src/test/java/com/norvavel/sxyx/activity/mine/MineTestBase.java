package com.norvavel.sxyx.activity.mine;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.norvavel.baselibrary.util.Preferences;
import com.norvavel.sxyx.AppApplication;
import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.sxyx.bean.LoginResponse;
import com.norvavel.sxyx.cache.UserInfoCache;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.concurrent.Callable;

import backend.Backend;

import static org.junit.Assert.assertTrue;

/** The "Mine" tests: the backend stand-in per class, and a signed-in user (login_user row + cache). */
@Config(application = AppApplication.class)
public abstract class MineTestBase {
    protected static Backend backend;

    @BeforeClass
    public static void startBackend() {
        backend = Backend.startAndPoint();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    /** Signs in as the first stored user. */
    @Before
    public void signIn() {
        Preferences.init(RuntimeEnvironment.application);
        ToastUtil.getInstance().init(RuntimeEnvironment.application);
        Map<String, Object> u = backend.store().table("login_user").get(0);
        LoginResponse.UserInfo info = new LoginResponse.UserInfo();
        info.userid = (String) u.get("userid");
        info.username = (String) u.get("username");
        info.userphone = (String) u.get("userphone");
        info.userCenterToken = (String) u.get("userCenterToken");
        info.sxyxUserToken = (String) u.get("sxyxUserToken");
        info.token = (String) u.get("token");
        UserInfoCache.getInstance().setUserInfo(info);
    }

    /** Runs the main looper until the condition holds (HTTP callbacks arrive there). */
    protected static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) return;
            Thread.sleep(10);
        }
        assertTrue("timed out; last toast: " + toast(), condition.call());
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Taps the positive button of the confirm dialog on screen. */
    protected static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }
}
