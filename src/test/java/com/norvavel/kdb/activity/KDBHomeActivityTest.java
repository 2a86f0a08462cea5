/*
 * Exercises KDBHomeActivity's dashboard, upgrade dialog and pull-to-refresh against the backend
 * from KdbTestBase. The tests seed or edit backend tables before launch, then wait for the
 * asynchronous loads to reach the screen before asserting. The refresh test stops the backend,
 * then restarts it in a finally block so that the shared backend field points at a running server
 * again. The last test holds the store's lock to make a reply land while the activity is stopped.
 */
package com.norvavel.kdb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.KeyEvent;
import android.widget.TextView;

import com.norvavel.kdb.KdbTestBase;
import com.norvavel.kdb.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import backend.Backend;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class KDBHomeActivityTest extends KdbTestBase {

    /** Today's figures come from today's stored orders; the latest orders are listed. */
    @Test
    public void dashboardShowsTodaysSalesAndLatestOrders() throws Exception {
        Map<String, Object> order = new HashMap<>();
        order.put("order_no", "XS-TODAY");
        order.put("customer_id", "2");
        order.put("customer_name", "Alice");
        // Today's date in yyyy-MM-dd form makes this order count toward today's figures.
        order.put("event_time", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        order.put("is_wait", "0");
        order.put("total_num", "2");
        order.put("total_money", "19.80");
        backend.store().insert("kdb_orders", order);

        KDBHomeActivity home = launch(KDBHomeActivity.class, new Intent());
        // Only the order count is polled, so the sale and customer figures asserted next must be
        // set no later than it.
        waitFor(() -> "1".equals(((TextView) home.findViewById(R.id.tv_today_order)).getText().toString()));
        // One order of 19.80 gives a sale of ¥19.80 and one distinct customer.
        assertEquals("¥19.80", ((TextView) home.findViewById(R.id.tv_today_sale)).getText().toString());
        assertEquals("1", ((TextView) home.findViewById(R.id.tv_today_customer)).getText().toString());
        waitFor(() -> rows(home.findViewById(R.id.rv_message)) == 2);

        // Both shortcuts are checked by the class of the activity they start, which is read from
        // the shadow's queue.
        home.findViewById(R.id.layout_shop_manage3).performClick();
        assertEquals(SupplierListActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.left_call).performClick();
        assertEquals(TelUsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /** A forced update stays on screen when a key other than back is pressed. */
    @Test
    public void forcedUpdateIgnoresTheVolumeKey() throws Exception {
        Map<String, Object> version = new HashMap<>();
        // The dialog is expected to appear, so 0.0.2 must compare as newer than the app's own
        // version; mustUpdate "1" makes the update forced.
        version.put("versionNum", "0.0.2");
        version.put("mustUpdate", "1");
        backend.store().update("kdb_version", "1", version);

        KDBHomeActivity home = launch(KDBHomeActivity.class, new Intent());
        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("upgrade") != null);
        Dialog dialog = ((DialogFragment) home.getSupportFragmentManager().findFragmentByTag("upgrade")).getDialog();
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        // Idling runs anything the key event posted before isShowing is checked.
        ShadowLooper.idleMainLooper();
        assertTrue(dialog.isShowing());
    }

    /** A pull to refresh that can't reach the server stops the spinner. */
    @Test
    public void failedRefreshStopsTheSpinner() throws Exception {
        KDBHomeActivity home = launch(KDBHomeActivity.class, new Intent());
        // settle lets the first load finish while the server is up, so only the refresh below
        // meets the stopped backend.
        settle();
        SwipeRefreshLayout swipe = home.findViewById(R.id.swiperefreshlayout);
        backend.stop(); // the refresh finds no server
        try {
            long t = SystemClock.uptimeMillis();
            // Y runs from 100 to 700, a 600-pixel downward drag that has to pass the layout's
            // trigger distance, because isRefreshing is asserted right after.
            int[] ys = {100, 150, 300, 500, 700, 700};
            for (int i = 0; i < ys.length; i++) {
                // The first event is DOWN, the last is UP and the rest are MOVE, with event times
                // 50 ms apart starting at t.
                int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
                swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, action, 200, ys[i], 0));
            }
            assertTrue(swipe.isRefreshing());
            // the spinner's animation ends by drawing, which Robolectric doesn't do: its listener is called here
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
            // The expected text is baselibrary's network_error string, shown as a toast when the
            // refresh fails.
            waitFor(() -> home.getString(com.norvavel.baselibrary.R.string.network_error).equals(toast()));
            settle();
            assertFalse(swipe.isRefreshing());
        } finally {
            // Restarting in finally reassigns backend even when an assertion fails, so later tests
            // still find a server.
            backend = Backend.startAndPoint();
        }
    }

    /** An update found while the screen is stopped is offered when it comes back. */
    @Test
    public void updateFoundWhileStoppedIsShownOnReturn() throws Exception {
        Map<String, Object> version = new HashMap<>();
        version.put("versionNum", "0.0.2");
        version.put("mustUpdate", "0");
        backend.store().update("kdb_version", "1", version);

        ActivityController<KDBHomeActivity> c;
        synchronized (backend.store()) { // the version file waits until the screen has stopped
            c = Robolectric.buildActivity(KDBHomeActivity.class, new Intent()).setup();
            c.pause().saveInstanceState(new Bundle()).stop();
        }
        // Leaving the synchronized block frees the backend, so the version reply comes while the
        // activity is stopped.
        KDBHomeActivity home = c.get();
        // The fragment is found while the screen is stopped, but its dialog is only checked after
        // start and resume.
        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("upgrade") != null);
        c.start().resume();
        ShadowLooper.idleMainLooper();
        assertTrue(((DialogFragment) home.getSupportFragmentManager().findFragmentByTag("upgrade")).getDialog().isShowing());
    }
}
