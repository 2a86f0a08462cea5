/*
 * Tests stock-in orders: creating one with a picked supplier and goods, reading the supplier pick
 * on the filter screen, and adding a scanned product to a saved order. Pick screens are launched
 * by hand from the intent the caller started, and their results are handed back with
 * receiveResult; pickSupplier does this for the supplier list and serves two tests. Totals are
 * checked on screen and in the backend's order and product tables.
 */
package com.norvavel.kdb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.norvavel.kdb.KdbTestBase;
import com.norvavel.kdb.R;
import com.norvavel.kdb.bean.GoodsInfo;
import com.norvavel.kdb.bean.SupplierInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PurchaseOrderActivityTest extends KdbTestBase {

    /** Picks "Green Garden" in the supplier list started for a result by the given screen. */
    private static Intent pickSupplier(Activity caller) throws Exception {
        // Fails if the caller started anything but the supplier list, so a wrong tap shows up
        // here.
        Intent started = shadowOf(caller).getNextStartedActivity();
        assertEquals(SupplierListActivity.class.getName(), started.getComponent().getClassName());
        SupplierListActivity list = launch(SupplierListActivity.class, started);
        waitFor(() -> rows(list.findViewById(R.id.rv_customer)) == 4);
        // Position 3 of the four rows is Green Garden, id 2 in the backend.
        row(list.findViewById(R.id.rv_customer), 3).performClick();
        // The pick finishes the list at once, without a backend call.
        assertTrue(list.isFinishing());
        return shadowOf(list).getResultIntent();
    }

    /** A stock-in order for a picked supplier and goods is stored and adds to the stock. */
    @Test
    public void stockInOrderIsSavedAndRaisesStock() throws Exception {
        PurchaseOrderActivity order = launch(PurchaseOrderActivity.class, new Intent());
        TextView no = order.findViewById(R.id.tv_order);
        waitFor(() -> no.getText().length() > 0);
        order.findViewById(R.id.layout_supplier).performClick();
        Intent supplier = pickSupplier(order);
        // Robolectric matches the result to a request by comparing intents, so a fresh intent for
        // the same screen finds the recorded one.
        shadowOf(order).receiveResult(new Intent(order, SupplierListActivity.class), Activity.RESULT_OK, supplier);
        assertEquals("Green Garden", ((TextView) order.findViewById(R.id.tv_supplier)).getText().toString());

        order.findViewById(R.id.ll_selecte).performClick();
        Intent pick = shadowOf(order).getNextStartedActivity();
        GoodsInfo banana = new GoodsInfo();
        banana.id = "2";
        banana.name = "Banana";
        banana.cost_price = "8.00";
        // Five at cost 8.00 gives the 40.00 total checked below.
        banana.product_num = 5;
        ArrayList<GoodsInfo> chosen = new ArrayList<>();
        chosen.add(banana);
        shadowOf(order).receiveResult(pick, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("select_goods", chosen));

        order.findViewById(R.id.tv_purchase).performClick();
        // the store changes before the reply reaches the screen: wait for the screen
        waitFor(order::isFinishing);
        // The order number shown on screen is the key the backend stored the order under.
        Map<String, Object> saved = backend.store().find("kdb_stock_orders", "order_no", no.getText().toString());
        assertEquals("2", saved.get("supplier_id"));
        assertEquals("40.00", saved.get("total_money"));
        // The 5 bought raise Banana's stock, which ends at 55.
        assertEquals("55", String.valueOf(backend.store().find("kdb_products", "id", "2").get("storage_cur_num")));
    }

    /** The filter screen reads the same supplier pick as a Parcelable and lists it. */
    @Test
    public void filterGetsThePickedSupplier() throws Exception {
        FilterActivity filter = launch(FilterActivity.class, new Intent());
        filter.findViewById(R.id.layout_supplier).performClick();
        Intent supplier = pickSupplier(filter);
        SupplierInfo info = supplier.getParcelableExtra("supplierInfo");
        assertEquals("2", info.id);
        shadowOf(filter).receiveResult(new Intent(filter, SupplierListActivity.class), Activity.RESULT_OK, supplier);
        // The filter screen's supplier list then holds just that one supplier.
        assertEquals(1, rows(filter.findViewById(R.id.rv_supplier)));
    }

    /** A scan added to a saved stock-in order counts on top of the order's own totals. */
    @Test
    public void scanOnASavedOrderAddsToItsTotals() throws Exception {
        PurchaseListActivity orders = launch(PurchaseListActivity.class, new Intent());
        RecyclerView rv = orders.findViewById(R.id.rv_purchase_list);
        waitFor(() -> rows(rv) == 5);
        // Row 3's edit button opens the saved order in the order screen, which shows its stored
        // ¥400.00 total.
        row(rv, 3).findViewById(R.id.tv_edit).performClick();
        PurchaseOrderActivity order = launch(PurchaseOrderActivity.class, shadowOf(orders).getNextStartedActivity());
        assertEquals("¥400.00", ((TextView) order.findViewById(R.id.tv_price)).getText().toString());

        order.findViewById(R.id.ll_scan).performClick();
        GoodsInfo apple = new GoodsInfo();
        apple.id = "1";
        apple.name = "Apple";
        apple.cost_price = "20.00";
        // The scanned product arrives as one Parcelable under goodsInfo, at cost 20.00.
        shadowOf(order).receiveResult(shadowOf(order).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("goodsInfo", apple));
        // One Apple at 20.00 on top of 400.00 gives 420.00.
        assertEquals("¥420.00", ((TextView) order.findViewById(R.id.tv_price)).getText().toString());
        // Still one kind, so the scan joined the order's existing Apple line, whose 20 pieces
        // become 21.
        assertEquals("1种21件", ((TextView) order.findViewById(R.id.tv_detail)).getText().toString());
    }
}
