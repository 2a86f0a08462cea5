package com.norvavel.sxyx.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvavel.baselibrary.util.Preferences;
import com.norvavel.sxt.activity.SXTHomeAct;
import com.norvavel.sxyx.AppApplication;
import com.norvavel.kjds.activity.KJDSHomeAct;
import com.norvavel.sxyx.R;
import com.norvavel.sxyx.bean.LoginResponse;
import com.norvavel.sxyx.activity.mine.MySupplyActivity;
import com.norvavel.sxyx.cache.UserInfoCache;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start: the launcher is MainActivity, a saved login comes back, the home feed is filled. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static Backend backend;

    @BeforeClass
    public static void startBackend() {
        backend = Backend.startAndPoint();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
        // The restored login lives in statics: leave none to the next test class.
        UserInfoCache.getInstance().setUserInfo(new LoginResponse.UserInfo());
        KJDSHomeAct.userToken = KJDSHomeAct.username = KJDSHomeAct.userphone = KJDSHomeAct.userHeadUrl = null;
    }

    /** The saved account and "userinfo" as a login leaves them; the application then starts. */
    private static MainActivity start() {
        AppApplication app = (AppApplication) RuntimeEnvironment.getApplication();
        Preferences.init(app);
        Preferences.saveUserAccount("13800138000");
        Preferences.savePasswd("123456");
        Preferences.saveStringSync("userinfo", "{\"userid\":\"1\",\"username\":\"demo\",\"userCenterToken\":\"uct-demo\",\"token\":\"tok-demo\"}");
        app.onCreate();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(condition.call());
    }

    private static boolean shows(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return false;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    // core-1: the app starts on MainActivity with the saved login restored, and the unread
    // counts come from the stored messages.
    @Test
    public void startsOnMainWithSavedLogin() throws Exception {
        MainActivity main = start();
        assertEquals("demo", UserInfoCache.getInstance().getUserInfo().username);
        assertTrue(AppApplication.isLogin());
        int unread = backend.store().where("home_message", "is_read", "0").size();
        await(() -> main.unread_system_msg == unread);
        assertEquals(backend.store().where("hub_chat", "is_read", "0").size(), main.unread_rongcloud_msg);
    }

    // adp-1: the home feed's sections are filled from the stand-in; the SXT section opens SXT.
    @Test
    public void homeFeedSectionsOpenTheirModules() throws Exception {
        MainActivity main = start();
        RecyclerView rv = main.findViewById(R.id.rv_home);
        String headline = (String) backend.store().table("home_news").get(backend.store().table("home_news").size() - 1).get("title");
        await(() -> shows(rv, headline));
        rv.scrollToPosition(7);
        await(() -> rv.findViewHolderForAdapterPosition(7) != null
                && shows(rv.findViewHolderForAdapterPosition(7).itemView, (String) backend.store().table("sxt_functions").get(0).get("title")));
        rv.findViewHolderForAdapterPosition(7).itemView.findViewById(R.id.rl_root).performClick();
        assertEquals(SXTHomeAct.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    // frag-2: the messages tab opens on the conversations while a chat is unread; its second
    // page lists the system notices from the stand-in.
    @Test
    public void messagesTabShowsNotices() throws Exception {
        MainActivity main = start();
        await(() -> main.unread_rongcloud_msg > 0);
        main.findViewById(R.id.tab_message).performClick();
        ViewPager pager = main.findViewById(R.id.vp_message);
        assertEquals(0, pager.getCurrentItem());
        pager.setCurrentItem(1);
        List<Map<String, Object>> notices = backend.store().table("home_message");
        await(() -> shows(pager, (String) notices.get(notices.size() - 1).get("title")));
    }

    // frag-4: the Me tab shows the user and the icon grid from the stand-in; an icon opens its screen.
    @Test
    public void meTabIconOpensItsScreen() throws Exception {
        MainActivity main = start();
        main.findViewById(R.id.tab_mine).performClick();
        View me = main.getSupportFragmentManager().getFragments().get(3).getView();
        RecyclerView grid = me.findViewById(R.id.rv_statistics);
        await(() -> shows(grid, "我的供应"));
        assertTrue(shows(me, "demo"));
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (shows(grid.getChildAt(i), "我的供应")) grid.getChildAt(i).performClick();
        }
        assertEquals(MySupplyActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
