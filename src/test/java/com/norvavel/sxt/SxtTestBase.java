/*
 * Robolectric tests of the settlement screens run on this base, against the shared test backend.
 * Before the class, the seeded settlement and receipt rows are given today's date. Before each
 * test, the user cache gets a token and the toast helper is set up. The helpers follow a user's
 * steps: waitFor polls a condition while draining the main looper, and tap waits out the
 * double-tap guard. pick, gallery and camera tap a view, take the activity the screen started, and
 * feed a result back with receiveResult. Tests call them in that order: tap, read the next started
 * activity, then deliver its result.
 */
package com.norvavel.sxt;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.sxyx.AppApplication;
import com.norvavel.sxyx.cache.UserInfoCache;

import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.Callable;

import testsupport.BackendTestBase;

/** Settlement screens against the backend stand-in, signed in as the seeded settlement account. */
@Config(application = AppApplication.class)
public abstract class SxtTestBase extends BackendTestBase {
    @BeforeClass
    public static void seedDatesToday() {
        // Seeded records carry fixed dates; move them to today so that date ranges ending today hold them.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // Settlements keep their date under "time" and receipts under "create_time". Each row gets
        // 10:00 of today in place, so a range that ends today includes it.
        for (Map<String, Object> r : backend.store().table("sxt_settlements")) r.put("time", today + " 10:00:00");
        for (Map<String, Object> r : backend.store().table("sxt_receipts")) r.put("create_time", today + " 10:00:00");
    }

    @Before
    public void signIn() {
        // The cache is a singleton, so both tokens are set again before every test, whatever an
        // earlier test left in it.
        UserInfoCache.getInstance().getUserInfo().userCenterToken = "sxt-token";
        UserInfoCache.getInstance().getUserInfo().token = "sxt-token";
        // Initialised with the application so that toasts the screens raise through ToastUtil
        // reach ShadowToast, which toast() reads.
        ToastUtil.getInstance().init(RuntimeEnvironment.getApplication());
    }

    /**
     * Up to 400 rounds, each draining the main looper and then testing the condition, with 20 ms
     * sleeps between (about 8 s in all). The sleeps let background work finish and post to the
     * looper. The final assert re-tests once more and fails with the message.
     */
    protected static void waitFor(Callable<Boolean> cond) throws Exception {
        for (int i = 0; i < 400; i++) {
            ShadowLooper.idleMainLooper();
            if (cond.call()) return;
            Thread.sleep(20);
        }
        assertTrue("condition not reached", cond.call());
    }

    /** Taps after the app's double-tap guard (800 ms) has passed. */
    protected static void tap(View v) throws InterruptedException {
        // 820 ms is 20 ms past the guard, so taps in a row are never dropped as double taps.
        // performClick returns true only when a click listener ran, so the assert also catches a
        // tap on a dead view.
        Thread.sleep(820);
        assertTrue(v.performClick());
        ShadowLooper.idleMainLooper();
    }

    protected static View popup(int id) {
        // Searches only the latest popup window shown in the application, so this returns null
        // when that popup lacks the id.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static String toast() {
        // Gives an empty string instead of null when no toast was shown, so tests can compare with
        // equals.
        return ShadowToast.getTextOfLatestToast() == null ? "" : ShadowToast.getTextOfLatestToast().toString();
    }

    /** The laid-out row at adapter position pos. */
    protected static View row(RecyclerView rv, int pos) {
        // Views are laid out here by hand: an exact 1080×8000 px area makes the list bind rows far
        // down. Without layout, findViewHolderForAdapterPosition returns null and the assert below
        // fails.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 8000);
        RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(pos);
        assertNotNull("no row " + pos, h);
        return h.itemView;
    }

    /** The view under root that shows exactly text s. */
    protected static View withText(View root, String s) {
        // Depth-first in child order; the first exact match wins, and null means no view under
        // root shows s.
        if (root instanceof TextView && s.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                View v = withText(((android.view.ViewGroup) root).getChildAt(i), s);
                if (v != null) return v;
            }
        return null;
    }

    protected static Intent next(Activity a, Class<?> expected) throws Exception {
        // peek does not consume, so the wait leaves the intent in place. getNextStartedActivity
        // then takes it, and a later call sees the following start.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent i = shadowOf(a).getNextStartedActivity();
        org.junit.Assert.assertEquals(expected.getName(), i.getComponent().getClassName());
        return i;
    }

    /** Opens the picker that a tap on clickId starts, picks row pos and hands the result back to from. */
    protected static void pick(Activity from, int clickId, int pos) throws Exception {
        tap(from.findViewById(clickId));
        // The tap must start SXTSelectActivity; its intent is reused to build the picker, so the
        // extras the screen sent reach it.
        Intent started = next(from, com.norvavel.sxt.activity.SXTSelectActivity.class);
        Activity sel = Robolectric.buildActivity(com.norvavel.sxt.activity.SXTSelectActivity.class, started).setup().get();
        RecyclerView rv = sel.findViewById(R.id.rv_select_bank);
        // The list loads asynchronously; pos 2, for example, needs at least 3 rows before row(rv,
        // 2) can be laid out.
        waitFor(() -> rv.getAdapter().getItemCount() > pos);
        row(rv, pos).performClick();
        // Clicking a row must finish the picker with a result. That code and intent are then
        // delivered to from, as the system would deliver them.
        assertTrue(sel.isFinishing());
        shadowOf(from).receiveResult(started, shadowOf(sel).getResultCode(), shadowOf(sel).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    /** Picks a small JPEG from the gallery for the photo slot (storage permission granted). */
    protected static void gallery(Activity a, View slot) throws Exception {
        // Granted up front so the screen goes straight to its source popup instead of asking for
        // permission.
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tap(slot);
        popup(R.id.tv_gallery).performClick();
        Intent pick = shadowOf(a).getNextStartedActivity();
        // The result carries a file Uri to a fresh small JPEG in the activity's cache directory.
        File f = jpeg(File.createTempFile("photo", ".jpg", a.getCacheDir()));
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
    }

    /** Takes the slot's photo with the camera (into the file the screen names) and crops it. */
    protected static void camera(Activity a, View slot) throws Exception {
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tap(slot);
        popup(R.id.tv_camera).performClick();
        Intent shot = shadowOf(a).getNextStartedActivity();
        // The screen names the output file in EXTRA_OUTPUT. The JPEG is written into the external
        // cache directory under that Uri's last segment, which assumes the screen's file lies
        // there.
        Uri out = shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        jpeg(new File(a.getExternalCacheDir(), out.getLastPathSegment()));
        shadowOf(a).receiveResult(shot, Activity.RESULT_OK, null);
        // The first result answers the camera. The screen then starts a crop activity, and this
        // answers it with RESULT_OK and no data.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, null);
    }

    private static File jpeg(File f) throws Exception {
        try (FileOutputStream out = new FileOutputStream(f)) {
            // An 8×8 bitmap compressed at quality 90 gives a valid, tiny JPEG.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }
}
