package com.norvavel.kdb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.widget.TextView;

import com.norvavel.kdb.KdbTestBase;
import com.norvavel.kdb.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class KDBHomeActivityTest extends KdbTestBase {

    /** Today's figures come from today's stored orders; the latest orders are listed. */
    @Test
    public void dashboardShowsTodaysSalesAndLatestOrders() throws Exception {
        // Inserted before launch, so the first load of today's figures includes it.
        Map<String, Object> order = new HashMap<>();
        order.put("order_no", "XS-TODAY");
        order.put("customer_id", "2");
        order.put("customer_name", "Alice");
        // Dated with today's local date in yyyy-MM-dd form, so it counts as today's order on
        // whatever day the test runs.
        order.put("event_time", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        order.put("is_wait", "0");
        order.put("total_num", "2");
        order.put("total_money", "19.80");
        backend.store().insert("kdb_orders", order);

        KDBHomeActivity home = launch(KDBHomeActivity.class, new Intent());
        waitFor(() -> "1".equals(((TextView) home.findViewById(R.id.tv_today_order)).getText().toString()));
        // One order of 19.80 from one customer gives 1 order, ¥19.80 and 1 customer.
        assertEquals("¥19.80", ((TextView) home.findViewById(R.id.tv_today_sale)).getText().toString());
        assertEquals("1", ((TextView) home.findViewById(R.id.tv_today_customer)).getText().toString());
        waitFor(() -> rows(home.findViewById(R.id.rv_message)) == 2);

        // Shop menu entry 3 opens the supplier list.
        home.findViewById(R.id.layout_shop_manage3).performClick();
        assertEquals(SupplierListActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.left_call).performClick();
        assertEquals(TelUsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /** A forced update stays on screen when a key other than back is pressed. */
    @Test
    public void forcedUpdateIgnoresTheVolumeKey() throws Exception {
        Map<String, Object> version = new HashMap<>();
        version.put("versionNum", "0.0.2");
        version.put("mustUpdate", "1");
        // Version row 1 now offers 0.0.2 with mustUpdate "1", so launch shows the forced upgrade
        // dialog under the "upgrade" tag.
        backend.store().update("kdb_version", "1", version);

        KDBHomeActivity home = launch(KDBHomeActivity.class, new Intent());
        // The dialog fragment appears only after the version reply, so it is looked up once it is
        // attached.
        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("upgrade") != null);
        Dialog dialog = ((DialogFragment) home.getSupportFragmentManager().findFragmentByTag("upgrade")).getDialog();
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        // Runs whatever the key event posted, so a dismissal it queued would already have happened
        // before the check.
        ShadowLooper.idleMainLooper();
        assertTrue(dialog.isShowing());
    }
}
