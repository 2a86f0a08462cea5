package com.norvavel.sxyx.activity.mine;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvavel.baselibrary.util.Preferences;
import com.norvavel.sxyx.AppApplication;
import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.sxyx.bean.LoginResponse;
import com.norvavel.sxyx.cache.UserInfoCache;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.concurrent.Callable;

import testsupport.BackendTestBase;

import static org.junit.Assert.assertTrue;

/** The "Mine" tests: the backend stand-in per class, and a signed-in user (login_user row + cache). */
@Config(application = AppApplication.class)
public abstract class MineTestBase extends BackendTestBase {
    /** Signs in as the first stored user. */
    @Before
    public void signIn() {
        // Both must be set up before any screen is built, because the screens read preferences and
        // show toasts from onCreate on.
        Preferences.init(RuntimeEnvironment.application);
        ToastUtil.getInstance().init(RuntimeEnvironment.application);
        // The cache is filled from the first login_user row, so requests carry that user's tokens
        // and the tests can match rows by its user id.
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
        // Up to 500 rounds of about 10 ms each, so a condition has roughly five seconds to hold.
        for (int i = 0; i < 500; i++) {
            // Replies are posted to the main looper, which does not run by itself under
            // Robolectric.
            ShadowLooper.idleMainLooper();
            if (condition.call()) return;
            Thread.sleep(10);
        }
        // The last toast is put in the message because the screens report most failures that way.
        assertTrue("timed out; last toast: " + toast(), condition.call());
    }

    protected static String toast() {
        // Returns null when no toast has been shown.
        return ShadowToast.getTextOfLatestToast();
    }

    /** Taps the positive button of the confirm dialog on screen. */
    protected static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the button click posted before the test goes on.
        ShadowLooper.idleMainLooper();
    }

    /** The view at adapter position i of the list, laid out. */
    static View row(RecyclerView rv, int i) {
        // A spec of 0 is UNSPECIFIED; rows below 2000 px stay unattached and come back null.
        rv.measure(0, 0);
        rv.layout(0, 0, 480, 2000);
        return rv.getLayoutManager().findViewByPosition(i);
    }

    /** The view with that id in page i of the screen's ViewPager. */
    static <T extends View> T page(Activity a, int pager, int i, int id) {
        // Needs the fragment that getItem returns to already have a view; if it does not,
        // getView() is null and this throws.
        return ((FragmentPagerAdapter) ((ViewPager) a.findViewById(pager)).getAdapter()).getItem(i).getView().findViewById(id);
    }

    /** The TextView under root that shows text; null when none. */
    static View withText(View root, String text) {
        // Depth-first; the first match in child order wins. contentEquals also compares styled
        // text.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View v = withText(((ViewGroup) root).getChildAt(i), text);
            if (v != null) return v;
        }
        return null;
    }
}
