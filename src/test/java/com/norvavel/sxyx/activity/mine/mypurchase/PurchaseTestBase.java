package com.norvavel.sxyx.activity.mine.mypurchase;

import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.norvavel.baselibrary.util.Preferences;
import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.sxyx.AppApplication;
import com.norvavel.sxyx.bean.LoginResponse;
import com.norvavel.sxyx.cache.UserInfoCache;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import testsupport.BackendTestBase;

/** Purchase, statistics and member tests: the app's Application, the backend stand-in per class and a signed-in buyer. */
@Config(application = AppApplication.class)
public abstract class PurchaseTestBase extends BackendTestBase {
    /**
     * A fixed buyer, user and user-center id "1"; the tests match backend rows by these ids.
     */
    @Before
    public void signIn() {
        Preferences.init(RuntimeEnvironment.getApplication());
        ToastUtil.getInstance().init(RuntimeEnvironment.getApplication());
        LoginResponse.UserInfo info = new LoginResponse.UserInfo();
        info.userid = "1";
        info.ucenterid = "1";
        info.userCenterToken = "uc-1";
        UserInfoCache.getInstance().setUserInfo(info);
    }

    /** Runs the main looper until the condition holds (HTTP callbacks arrive there). */
    public static void await(Callable<Boolean> condition) throws Exception {
        // Up to 500 rounds of about 10 ms each, so a condition has roughly five seconds to hold.
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) return;
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.call());
    }

    /** Lays the list out and returns its row at the position. */
    public static View row(RecyclerView rv, int position) {
        // Exact specs of 1080×4000 lay out every row that fits in 4000 px; rows past that come
        // back null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        return rv.getLayoutManager().findViewByPosition(position);
    }

    /**
     * The first row that holds the view, once the list shows one. A load-more list shows a single
     * empty-view row until its reply arrives, so a row count alone says nothing.
     */
    public static View rowWith(final RecyclerView rv, final int id) throws Exception {
        final View[] found = new View[1];
        await(() -> {
            // The adapter may be null until the first reply sets it.
            for (int i = 0; rv.getAdapter() != null && i < rv.getAdapter().getItemCount(); i++) {
                View v = row(rv, i);
                // The assignment inside the comparison stores the row and always returns true.
                if (v != null && v.findViewById(id) != null) return (found[0] = v) != null;
            }
            return false;
        });
        return found[0];
    }

    /** The texts of the view in the rows that hold it, in list order. */
    public static List<String> texts(RecyclerView rv, int id) {
        List<String> l = new ArrayList<>();
        // Rows that lack the view, such as headers, are skipped.
        for (int i = 0; rv.getAdapter() != null && i < rv.getAdapter().getItemCount(); i++) {
            View v = row(rv, i);
            if (v != null && v.findViewById(id) != null) l.add(((TextView) v.findViewById(id)).getText().toString());
        }
        return l;
    }

    /** Taps the positive button of the dialog shown last. */
    public static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the button click posted before the test goes on.
        ShadowLooper.idleMainLooper();
    }

    public static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        // Arguments go in key, value pairs; an odd count throws ArrayIndexOutOfBoundsException,
        // and a key given twice keeps its last value while entries stay in the order given.
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }
}
