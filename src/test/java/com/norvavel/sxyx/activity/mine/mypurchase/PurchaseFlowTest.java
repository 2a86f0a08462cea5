/*
 * Robolectric tests of the purchasing screens, run the way a user moves between them. Each next
 * screen is built from the intent the previous one started, taken with
 * shadowOf(...).getNextStartedActivity(). Assertions read both views and backend store rows.
 * Stored counts are compared as text with ".0" removed, because a number may come back as a
 * double. Tests that insert rows for their own case delete them at the end, except the dashboard
 * test, which keeps its added product.
 */
package com.norvavel.sxyx.activity.mine.mypurchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.norvavel.sxyx.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** Customers found, called, and a name starting with a digit refused; whole-number prices in the cart; goods picked in the market reach a purchase order (quantity edited on the way). */
@RunWith(RobolectricTestRunner.class)
public class PurchaseFlowTest extends PurchaseTestBase {

    static RecyclerView list(Activity a, int id) {
        return a.findViewById(id);
    }

    /**
     * Reads the text of the TextView with that id under v. The id must name a TextView, or the
     * cast fails.
     */
    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void dashboardCountsAndTilesOpenTheLists() throws Exception {
        // A product dated today is added so today's count is at least one. Its product_id is set
        // to the id the store assigned to it.
        Map<String, Object> added = backend.store().insert("mypurchase_product", map("supplier_id", "1", "name", "陀螺", "price", "8", "create_time", LocalDate.now().toString()));
        added.put("product_id", added.get("id"));
        // The expected figure counts every product whose create_time equals today's ISO date, for
        // example 2 when one seeded row is also dated today.
        int today = 0;
        for (Map<String, Object> p : backend.store().table("mypurchase_product")) if (LocalDate.now().toString().equals(p.get("create_time"))) today++;
        final String count = String.valueOf(today);
        final MyPurchaseActivity a = Robolectric.buildActivity(MyPurchaseActivity.class).setup().get();
        // The dashboard fills tv_customer_week asynchronously, so the test waits until it shows
        // this figure.
        await(() -> count.equals(text(a.getWindow().getDecorView(), R.id.tv_customer_week)));
        // The row lookup is used here only so the list has rows before position 4 is tapped.
        rowWith(list(a, R.id.rv_myPurchase), R.id.tv_name);
        // The tile at position 4 opens the purchase order list.
        row(list(a, R.id.rv_myPurchase), 4).performClick();
        assertEquals(PurchaseOrderActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void marketGoodsGoThroughCartAndIntentionOrderIntoAPurchaseOrder() throws Exception {
        MyPurchaseActivity dashboard = Robolectric.buildActivity(MyPurchaseActivity.class).setup().get();
        // The market button first asks for a customer. Tapping that customer's row opens the
        // market for them.
        dashboard.findViewById(R.id.btn_market).performClick();
        MyCustomerActivity pick = Robolectric.buildActivity(MyCustomerActivity.class, shadowOf(dashboard).getNextStartedActivity()).setup().get();
        rowWith(list(pick, R.id.rv_customer), R.id.tv_name).performClick();
        MarketActicity m = Robolectric.buildActivity(MarketActicity.class, shadowOf(pick).getNextStartedActivity()).setup().get();
        View first = rowWith(list(m, R.id.rv_goods), R.id.rl_check);
        // After checking the row and tapping plus twice, the cart row's stored count must be 2.
        first.findViewById(R.id.rl_check).performClick();
        first.findViewById(R.id.iv_plus).performClick();
        first.findViewById(R.id.iv_plus).performClick();
        m.findViewById(R.id.tv_add_cart).performClick();
        final List<Map<String, Object>> cart = backend.store().table("mypurchase_cart");
        await(() -> cart.size() == 1);
        // The count is compared as text with ".0" removed, so both 2 and 2.0 pass.
        assertEquals("2", String.valueOf(cart.get(0).get("count")).replace(".0", ""));

        m.findViewById(R.id.ll_shop_cart).performClick();
        final ShoppingCartActicity c = Robolectric.buildActivity(ShoppingCartActicity.class, shadowOf(m).getNextStartedActivity()).setup().get();
        // One more plus in the cart must raise the stored count to 3.
        rowWith(list(c, R.id.rv_cart), R.id.container).findViewById(R.id.iv_plus).performClick();
        await(() -> "3".equals(String.valueOf(cart.get(0).get("count")).replace(".0", "")));
        // Creating from the cart writes one intention order, closes the cart and opens the
        // intention order list.
        c.findViewById(R.id.tv_create).performClick();
        await(c::isFinishing);
        assertEquals(1, backend.store().table("mypurchase_wish").size());
        assertEquals(IntentionOrderActivity.class.getName(), shadowOf(c).getNextStartedActivity().getComponent().getClassName());

        IntentionOrderActivity orders = Robolectric.buildActivity(IntentionOrderActivity.class).setup().get();
        rowWith(list(orders, R.id.rv_order), R.id.tv_order_number).performClick();
        final IntentionOrderDetailActivity d = Robolectric.buildActivity(IntentionOrderDetailActivity.class, shadowOf(orders).getNextStartedActivity()).setup().get();
        // Plus on the first item of the order detail must move the wish item's count from 3 to 4.
        rowWith(list(d, R.id.rv_goods), R.id.iv_plus).findViewById(R.id.iv_plus).performClick();
        final List<Map<String, Object>> wished = backend.store().table("mypurchase_wish_item");
        await(() -> "4".equals(String.valueOf(wished.get(0).get("count")).replace(".0", "")));
        // Creating from the detail makes one purchase order, closes the detail and opens the
        // purchase order list.
        d.findViewById(R.id.tv_create).performClick();
        await(d::isFinishing);
        assertEquals(1, backend.store().table("mypurchase_order").size());
        assertEquals(PurchaseOrderActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());

        PurchaseOrderActivity p = Robolectric.buildActivity(PurchaseOrderActivity.class).setup().get();
        View order = rowWith(list(p, R.id.rv_order), R.id.tv_order_number);
        // Only capital letters and digits of the shown number are kept, dropping any label text.
        // The remainder must equal the stored order_code.
        assertEquals(backend.store().table("mypurchase_order").get(0).get("order_code"), text(order, R.id.tv_order_number).replaceAll("[^A-Z0-9]", ""));
        order.performClick();
        PurchaseOrderDetailActivity od = Robolectric.buildActivity(PurchaseOrderDetailActivity.class, shadowOf(p).getNextStartedActivity()).setup().get();
        View line = rowWith(list(od, R.id.rv_goods), R.id.tv_unit);
        // The line must show 4, the quantity edited in the detail step.
        assertEquals("4", text(line, R.id.tv_number));
        line.performClick();
        final GoodsDetailActivity g = Robolectric.buildActivity(GoodsDetailActivity.class, shadowOf(od).getNextStartedActivity()).setup().get();
        // The goods detail loads asynchronously. It matches once its product name equals the name
        // on the tapped line.
        await(() -> text(line, R.id.tv_name).equals(text(g.getWindow().getDecorView(), R.id.tv_product_name)));
    }

    @Test
    public void dealCustomerFoundByPhoneIsCalled() throws Exception {
        MyCustomerActivity a = Robolectric.buildActivity(MyCustomerActivity.class).setup().get();
        final RecyclerView rv = a.findViewById(R.id.rv_customer);
        // The first stored customer with the deal status is the one searched for in the rest of
        // the test.
        final Map<String, Object> c = backend.store().where("mypurchase_customer", "cus_status", "成交").get(0);
        await(() -> rv.getAdapter().getItemCount() > 0);
        // tv_deal switches the list to deal customers. The await ends once that customer's name is
        // shown.
        a.findViewById(R.id.tv_deal).performClick();
        await(() -> texts(rv, R.id.tv_name).contains(c.get("cus_full_name")));
        // The index column must include the first character of the customer's full name.
        assertTrue(texts(rv, R.id.tv_index).contains(String.valueOf(c.get("cus_full_name")).substring(0, 1))); // its index letter
        ((EditText) a.findViewById(R.id.et_search)).setText(String.valueOf(c.get("cus_tel")));
        // Searching by the stored phone number must leave exactly one row, that customer's name.
        assertEquals(Collections.singletonList(c.get("cus_full_name")), texts(rv, R.id.tv_name));
        // The phone icon asks first. After confirm() a dial intent is started whose data is "tel:"
        // plus the stored number.
        rowWith(rv, R.id.iv_phone).findViewById(R.id.iv_phone).performClick();
        confirm();
        assertEquals("tel:" + c.get("cus_tel"), shadowOf(a).getNextStartedActivity().getDataString());

        rowWith(rv, R.id.tv_name).performClick();
        final CustomerDetailActivity edit = Robolectric.buildActivity(CustomerDetailActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        final EditText name = edit.findViewById(R.id.et_name);
        await(() -> c.get("cus_full_name").equals(name.getText().toString()));
        // Prefixing "1" makes the name start with a digit. Save refuses it with a toast and keeps
        // the screen open.
        name.setText("1" + name.getText());
        edit.findViewById(R.id.tv_save).performClick();
        assertEquals("客户名称不能以数字开头", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
    }

    @Test
    public void intentionOrderFoundByNumberIsDeletedOnLongPress() throws Exception {
        // Two orders with similar numbers are inserted so the search must match the whole number
        // to leave one row.
        for (String n : new String[]{"YX-T1", "YX-T2"}) backend.store().insert("mypurchase_wish", map("order_number", n, "cus_id", "1", "create_time", "2025-06-01"));
        IntentionOrderActivity a = Robolectric.buildActivity(IntentionOrderActivity.class).setup().get();
        final RecyclerView rv = a.findViewById(R.id.rv_order);
        EditText search = a.findViewById(R.id.et_search);
        search.setText("YX-T2");
        // The search runs on the IME search action, not on typing, so onEditorAction is called by
        // hand.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Rows show the number after a label prefix, so the expected text includes that prefix.
        await(() -> texts(rv, R.id.tv_order_number).equals(Collections.singletonList("意向单编号:YX-T2")));
        rowWith(rv, R.id.tv_order_number).performLongClick();
        confirm();
        await(() -> backend.store().find("mypurchase_wish", "order_number", "YX-T2") == null);
        // YX-T2 was removed by the app's delete, so only YX-T1 is left for this cleanup.
        backend.store().delete("mypurchase_wish", "order_number", "YX-T1");
    }

    @Test
    public void cartShowsWholeNumberPricesAndTheirTotal() throws Exception {
        Map<String, Object> p = backend.store().find("mypurchase_product", "product_id", "2");
        // Adds a cart row for customer 2 holding two of product 2. Its supplier_id is copied from
        // the product.
        backend.store().insert("mypurchase_cart", map("cus_id", "2", "product_id", "2", "supplier_id", p.get("supplier_id"), "count", 2));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShoppingCartActicity.class).putExtra("cus_id", "2");
        ShoppingCartActicity c = Robolectric.buildActivity(ShoppingCartActicity.class, intent).setup().get();
        View shop = rowWith(list(c, R.id.rv_cart), R.id.tv_price_int);
        assertEquals(p.get("price"), text(shop, R.id.tv_price_int));
        // The total is the price times 2 followed by ".0", so a price of "8" gives ￥16.0. parseInt
        // needs the stored price to be a whole-number string.
        assertTrue(text(shop, R.id.tv_total).endsWith("￥" + 2 * Integer.parseInt((String) p.get("price")) + ".0"));
        // Removes the cart row for customer 2 that this test added.
        backend.store().delete("mypurchase_cart", "cus_id", "2");
    }
}
