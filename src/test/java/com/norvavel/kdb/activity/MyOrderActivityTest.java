/*
 * Tests the order screen, whose pages are fragments each holding an order list: orders the
 * merchant issued and mall orders placed with the shop. After shipping one mall order it checks
 * the result toast, the unsent banner going away and the stored status.
 */
package com.norvavel.kdb.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.norvavel.kdb.KdbTestBase;
import com.norvavel.kdb.R;
import com.norvavel.kdb.fragment.CustomerOrderFragment;
import com.norvavel.kdb.fragment.MerchantFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyOrderActivityTest extends KdbTestBase {

    /**
     * Returns the root view of the first attached fragment of the type; throws if none is attached
     * yet, which waitFor counts as not ready.
     */
    private static View page(MyOrderActivity a, Class<?> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f.getView();
        }
        throw new IllegalStateException("no " + type);
    }

    private static View list(MyOrderActivity a, Class<?> type) {
        return page(a, type).findViewById(R.id.rv_order);
    }

    /** Merchant-issued orders and the mall orders placed with the shop; one is shipped. */
    @Test
    public void customerOrderIsShipped() throws Exception {
        MyOrderActivity a = launch(MyOrderActivity.class, new Intent());
        waitFor(() -> rows(list(a, MerchantFragment.class)) == 3);
        waitFor(() -> rows(list(a, CustomerOrderFragment.class)) == 3);
        View banner = page(a, CustomerOrderFragment.class).findViewById(R.id.tv_unsend_number);
        assertEquals("还有 1 单待发货", ((TextView) banner).getText().toString());

        row(list(a, CustomerOrderFragment.class), 1).findViewById(R.id.tv_confirm_delivery).performClick();
        // the reply comes after the store has changed: wait for the screen, then the list reloads
        waitFor(() -> "处理成功".equals(toast()));
        // With the one unsent order shipped, the banner goes.
        waitFor(() -> banner.getVisibility() == View.GONE);
        // The status is read as a Number and compared as an int, so the boxed type it is stored as
        // does not matter.
        assertEquals(5, ((Number) backend.store().find("kdb_mall_orders", "id", "1001").get("status")).intValue());
    }
}
