package com.norvavel.sxyx.activity.mine;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.norvavel.baselibrary.util.Preferences;
import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.sxyx.bean.LoginResponse;
import com.norvavel.sxyx.cache.UserInfoCache;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import backend.Backend;

import static org.junit.Assert.assertTrue;

/** The "Mine" tests: the backend stand-in per class, and a signed-in user (login_user row + cache). */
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

    @Before
    public void signIn() {
        Preferences.init(RuntimeEnvironment.application);
        ToastUtil.getInstance().init(RuntimeEnvironment.application);
        Map<String, Object> u = backend.store().find("login_user", "userid", "1");
        if (u == null) {
            u = new HashMap<>();
            u.put("userid", "1");
            u.put("username", "张三");
            u.put("userphone", "13800000000");
            u.put("userCenterToken", "uc-1");
            u.put("sxyxUserToken", "sx-1");
            u.put("authorizeStr", "11");
            backend.store().table("login_user").add(0, u);
        }
        LoginResponse.UserInfo info = new LoginResponse.UserInfo();
        info.userid = "1";
        info.username = "张三";
        info.userphone = "13800000000";
        info.userCenterToken = "uc-1";
        info.sxyxUserToken = "sx-1";
        info.authorizeStr = (String) u.get("authorizeStr");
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
    }
}
