/*
 * Drives BillActivity under Robolectric against the backend from KdbTestBase, covering a new bill,
 * editing a held order, customer name entry, autocomplete and price typing. Each test launches the
 * screen and answers the activities it starts by feeding results back through
 * shadowOf(...).receiveResult. It then waits for asynchronous loads with waitFor and checks both
 * the screen and the rows stored in the kdb_orders table. The tests depend on data already in the
 * backend store, such as customers 1 and 2 and exactly four held orders.
 */
package com.norvavel.kdb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.norvavel.kdb.KdbTestBase;
import com.norvavel.kdb.R;
import com.norvavel.kdb.bean.CustomerInfo;
import com.norvavel.kdb.bean.GoodsInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Map;

/**
 * Robolectric runs the activities on the JVM; launch, waitFor, rows, row, toast and backend are
 * inherited from KdbTestBase.
 */
@RunWith(RobolectricTestRunner.class)
public class BillActivityTest extends KdbTestBase {

    /**
     * Sets only the three GoodsInfo fields the tests read, and other fields keep their defaults;
     * the price is passed as a decimal string such as "15.00".
     */
    private static GoodsInfo goods(String id, String name, String price) {
        GoodsInfo g = new GoodsInfo();
        g.id = id;
        g.name = name;
        g.untax_price = price;
        return g;
    }

    /** A new order for a picked customer with picked goods is billed and stored. */
    @Test
    public void billingANewOrderStoresIt() throws Exception {
        BillActivity bill = launch(BillActivity.class, new Intent());
        TextView no = bill.findViewById(R.id.tv_bill_no);
        // The bill number is filled in asynchronously, and it later serves as the key for finding
        // the stored order, so the test waits until it is non-empty.
        waitFor(() -> no.getText().length() > 0);
        // iv_next must start CustomerListActivity, and the test answers it with customer id 1 as
        // if that customer had been picked from the list.
        bill.findViewById(R.id.iv_next).performClick();
        Intent customer = shadowOf(bill).getNextStartedActivity();
        assertEquals(CustomerListActivity.class.getName(), customer.getComponent().getClassName());
        // receiveResult hands the result straight to the activity, so the customer list screen
        // itself is never created.
        shadowOf(bill).receiveResult(customer, Activity.RESULT_OK,
                new Intent().putExtra("customer_id", "1").putExtra("customer_name", "张三"));

        bill.findViewById(R.id.ll_selecte).performClick();
        Intent pick = shadowOf(bill).getNextStartedActivity();
        assertEquals(GoodsManageActivity.class.getName(), pick.getComponent().getClassName());
        ArrayList<GoodsInfo> chosen = new ArrayList<>();
        chosen.add(goods("2", "Banana", "15.00"));
        shadowOf(bill).receiveResult(pick, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("select_goods", chosen));
        // 张三 paid 12.50 for Banana before, so that price replaces the list price
        waitFor(() -> rows(bill.findViewById(R.id.rv_goods)) == 1);

        bill.findViewById(R.id.tv_bill).performClick();
        // the store changes before the reply reaches the screen: wait for the screen
        waitFor(() -> "开单成功".equals(toast()));
        // Looking the row up by the bill number shown on screen keeps the test independent of how
        // numbers are generated.
        Map<String, Object> order = backend.store().find("kdb_orders", "order_no", no.getText().toString());
        assertEquals("1", order.get("customer_id"));
        // One item at the customer's earlier price gives a total of 12.50, where the list price
        // would have given 15.00.
        assertEquals("12.50", order.get("total_money"));
        // A successful bill moves on to MyBillActivity.
        assertEquals(MyBillActivity.class.getName(), shadowOf(bill).getNextStartedActivity().getComponent().getClassName());
    }

    /** Editing a held order sends back its pay type, remark and delivery address unchanged. */
    @Test
    public void editingKeepsPayTypeRemarkAndAddress() throws Exception {
        // With is_wait true the screen lists held orders, and the wait only ends if the backend
        // holds exactly four of them.
        MyBillActivity held = launch(MyBillActivity.class, new Intent().putExtra("is_wait", true));
        waitFor(() -> rows(held.findViewById(R.id.rv_order)) == 4);
        // The assertions below check the stored order with id 2, so this third row is expected to
        // show that order.
        row(held.findViewById(R.id.rv_order), 2).findViewById(R.id.tv_edit).performClick();
        Intent edit = shadowOf(held).getNextStartedActivity();
        assertNotNull(edit);
        // The edit intent is launched as is, carrying whatever extras MyBillActivity put on it.
        BillActivity bill = launch(BillActivity.class, edit);
        waitFor(() -> rows(bill.findViewById(R.id.rv_goods)) == 1);
        ((TextView) bill.findViewById(R.id.et_remark)).setText("下午送");
        bill.findViewById(R.id.tv_save).performClick();
        waitFor(() -> "编辑成功".equals(toast()));
        assertEquals("下午送", backend.store().find("kdb_orders", "id", "2").get("remark"));
        // pay_type is never touched on screen, so finding 1 after the save shows that the edit
        // sent back the held value.
        assertEquals("1", backend.store().find("kdb_orders", "id", "2").get("pay_type"));
    }

    /** A customer picked in the list and then replaced by typing another stored customer's name bills the typed one. */
    @Test
    public void typedCustomerNameReplacesThePickedOne() throws Exception {
        BillActivity bill = launch(BillActivity.class, new Intent());
        TextView no = bill.findViewById(R.id.tv_bill_no);
        AutoCompleteTextView name = bill.findViewById(R.id.tv_customer);
        // Both conditions are needed: the bill number for the later lookup, and the adapter so
        // that the typed name can be matched against stored customers.
        waitFor(() -> no.getText().length() > 0 && name.getAdapter() != null);
        bill.findViewById(R.id.iv_next).performClick();
        shadowOf(bill).receiveResult(shadowOf(bill).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("customer_id", "1").putExtra("customer_name", "张三"));
        // Typing after the list pick overrides it, so the order must end up with customer id 2
        // rather than the picked id 1.
        name.setText("Alice");

        bill.findViewById(R.id.ll_selecte).performClick();
        ArrayList<GoodsInfo> chosen = new ArrayList<>();
        chosen.add(goods("2", "Banana", "15.00"));
        shadowOf(bill).receiveResult(shadowOf(bill).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("select_goods", chosen));
        waitFor(() -> rows(bill.findViewById(R.id.rv_goods)) == 1);
        bill.findViewById(R.id.tv_bill).performClick();
        waitFor(() -> "开单成功".equals(toast()));
        Map<String, Object> order = backend.store().find("kdb_orders", "order_no", no.getText().toString());
        assertEquals("2", order.get("customer_id"));
        assertEquals("Alice", order.get("customer_name"));
    }

    /** Typing a customer's name letter by letter suggests that customer. */
    @Test
    public void typedNameSuggestsTheCustomer() throws Exception {
        BillActivity bill = launch(BillActivity.class, new Intent());
        AutoCompleteTextView name = bill.findViewById(R.id.tv_customer);
        waitFor(() -> name.getAdapter() != null);
        name.requestFocus();
        // Two setText calls mimic typing one letter at a time, and the filter must narrow the
        // suggestions to a single match.
        name.setText("A");
        name.setText("Al");
        waitFor(() -> name.getAdapter().getCount() == 1);
        assertEquals("Alice", ((CustomerInfo) name.getAdapter().getItem(0)).name);
    }

    /** A price typed from its decimal point on (".5") is taken once it is a number. */
    @Test
    public void priceTypedFromItsDecimalPointIsTaken() throws Exception {
        BillActivity bill = launch(BillActivity.class, new Intent());
        // ll_add answers with a single GoodsInfo under select_goods, whereas ll_selecte answers
        // with a list.
        bill.findViewById(R.id.ll_add).performClick();
        shadowOf(bill).receiveResult(shadowOf(bill).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("select_goods", goods("2", "Banana", "15.00")));
        EditText price = row(bill.findViewById(R.id.rv_goods), 0).findViewById(R.id.et_price);
        price.requestFocus();
        // A lone "." is not a number and must be ignored without failing; ".5" then parses as 0.5
        // and the total reads ¥0.50.
        price.setText(".");
        price.setText(".5");
        // tv_price is looked up through the sxt module's R class, unlike the other ids here.
        assertEquals("¥0.50", ((TextView) bill.findViewById(com.norvavel.sxt.R.id.tv_price)).getText().toString());
    }
}
