/*
 * Seeds orders dated today into the backend store, then checks both pages of the statistics
 * screen: the money page's month total and highest day, and the goods page's per-product rows.
 * sell writes one order with a single line. page finds a page's view by fragment type, so that
 * page must already be attached when it is called.
 */
package com.norvavel.kdb.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.norvavel.kdb.KdbTestBase;
import com.norvavel.kdb.R;
import com.norvavel.kdb.fragment.SaleGoodsFragment;
import com.norvavel.kdb.fragment.SaleMoneyFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class StatisticsActivityTest extends KdbTestBase {

    /**
     * Dates the order today so it falls inside the current month; num goes on the line as an int
     * and into total_num as a string, and total is passed in as given, not computed from num and
     * price.
     */
    private static void sell(String customer, String productId, String name, int num, String price, String total) {
        Map<String, Object> line = new HashMap<>();
        line.put("product_id", productId);
        line.put("product_name", name);
        line.put("product_num", num);
        line.put("untax_price", price);
        List<Object> lines = new ArrayList<>();
        lines.add(line);
        Map<String, Object> order = new HashMap<>();
        order.put("customer_id", customer);
        order.put("customer_name", customer);
        order.put("event_time", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        order.put("is_wait", "0");
        order.put("total_num", String.valueOf(num));
        order.put("total_money", total);
        order.put("order_detail", lines);
        backend.store().insert("kdb_orders", order);
    }

    /**
     * Throws instead of returning null when no fragment of that type is attached, so a missing
     * page fails the test at once.
     */
    private static View page(StatisticsActivity a, Class<?> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f.getView();
        }
        throw new IllegalStateException("no " + type);
    }

    /** This month's sales total and the sales by product come from the month's orders. */
    @Test
    public void monthTotalsComeFromTheMonthsOrders() throws Exception {
        sell("Alice", "1", "Apple", 2, "30.00", "60.00");
        sell("Bob", "2", "Banana", 1, "12.50", "12.50");
        StatisticsActivity a = launch(StatisticsActivity.class, new Intent());
        TextView sum = page(a, SaleMoneyFragment.class).findViewById(R.id.month_sum_money);
        // The two orders total 60.00 + 12.50 = 72.50, shown with the currency sign.
        waitFor(() -> "¥72.50".equals(sum.getText().toString()));
        // One row per product sold, so two rows; the check below expects Apple in the first row.
        waitFor(() -> rows(page(a, SaleGoodsFragment.class).findViewById(R.id.rv_statistics)) == 2);
        TextView first = row(page(a, SaleGoodsFragment.class).findViewById(R.id.rv_statistics), 0).findViewById(R.id.tv1);
        assertEquals("Apple", first.getText().toString());
    }

    /** A month without sales shows a zero highest day. */
    @Test
    public void monthWithoutSales() throws Exception {
        // Emptying the orders table leaves the current month with no sales at all.
        backend.store().table("kdb_orders").clear();
        StatisticsActivity a = launch(StatisticsActivity.class, new Intent());
        TextView highest = page(a, SaleMoneyFragment.class).findViewById(R.id.month_highest_money);
        waitFor(() -> "¥0.00".equals(highest.getText().toString()));
    }
}
