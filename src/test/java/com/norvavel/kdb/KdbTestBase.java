package com.norvavel.kdb;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.norvavel.baselibrary.util.Preferences;
import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.sxyx.bean.LoginResponse;
import com.norvavel.sxyx.cache.UserInfoCache;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import testsupport.BackendTestBase;

/**
 * Shared setup of the shop-keeping tests: a fresh backend stand-in per class (tests of a class
 * share its data) and the seeded shopkeeper signed in (user-centre token "uc-kdb-1", which the
 * KDB screens send as token).
 */
public abstract class KdbTestBase extends BackendTestBase {
    /**
     * Runs before every test, so each starts as the shopkeeper even after signInAsBuyer changed
     * the cached user.
     */
    @Before
    public void signIn() {
        ToastUtil.getInstance().init(RuntimeEnvironment.getApplication());
        Preferences.init(RuntimeEnvironment.getApplication());
        LoginResponse.UserInfo user = new LoginResponse.UserInfo();
        // Both tokens carry the same value, since the KDB screens send token.
        user.userCenterToken = "uc-kdb-1";
        user.token = "uc-kdb-1";
        user.username = "shopkeeper";
        user.userphone = "13800000001";
        UserInfoCache.getInstance().setUserInfo(user);
    }

    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume, so its views exist on
        // return.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the main looper until the condition holds (the HTTP callbacks arrive there). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // At most 400 rounds of 20 ms sleep, about 8 s, then one last call whose failure names the
        // unmet condition. A RuntimeException counts as not yet met, except in that last call,
        // where it propagates.
        for (int i = 0; i < 400; i++) {
            ShadowLooper.idleMainLooper();
            try {
                if (Boolean.TRUE.equals(condition.call())) return;
            } catch (RuntimeException ignored) {
                // views not there yet
            }
            Thread.sleep(20);
        }
        assertTrue("condition not reached", condition.call());
    }

    /** Signs in as the seeded buyer of the mall instead of the shopkeeper. */
    protected static void signInAsBuyer() {
        // Changes the cached user in place; the next test's signIn replaces it again.
        UserInfoCache.getInstance().getUserInfo().userCenterToken = "uc-kdb-2";
        UserInfoCache.getInstance().getUserInfo().token = "uc-kdb-2";
    }

    /**
     * Lets a second apart pass, so that double-click guards take the next tap. The app's guard
     * (UIHelper.isFastDoubleClick) reads the wall clock and keeps the last tap in a static, so
     * wall time has to pass too, also between the tests of a class.
     */
    protected static void later() throws InterruptedException {
        // Wall time for the static double-click guard, then a second of looper time for delayed
        // posts.
        Thread.sleep(850);
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
    }

    /** The content of the popup window shown last (the pay windows). */
    protected static View popup() {
        return org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static int rows(View recyclerView) {
        RecyclerView.Adapter a = ((RecyclerView) recyclerView).getAdapter();
        // A list with no adapter yet counts as empty, so waitFor can poll before the data arrives.
        return a == null ? 0 : a.getItemCount();
    }

    /** Lays out the list and returns its row at the position. */
    protected static View row(View recyclerView, int position) {
        RecyclerView rv = (RecyclerView) recyclerView;
        // A 20000 px tall exact layout binds every row, so positions far down get a view holder;
        // an unbound one returns null and this throws.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 20000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Presses the positive button of the dialog on top. */
    protected static void confirmDialog() {
        // Assumes the top dialog is a support AlertDialog; any other kind throws
        // ClassCastException.
        Dialog d = ShadowDialog.getLatestDialog();
        ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
