/*
 * Exercises the orders, contracts, logistics, payment, customer-service and message screens
 * against a backend whose store the tests read and edit directly. The helpers await, row, page,
 * toast, confirm and backend are inherited from MineTestBase. Screens are reached as the app
 * reaches them: a bare host activity calls the target's static start, and next() takes the intent
 * the host recorded, checks its class and builds that screen from it. Loading is asynchronous, so
 * every check on fetched data is polled with await instead of asserted at once. Tests that insert
 * altered copies of stored records do so before building the screen, because the screen reads the
 * store on its first load.
 */
package com.norvavel.sxyx.activity.mine;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.norvavel.kdb.bean.OrderDetailsBean;
import com.norvavel.sxyx.R;
import com.norvavel.sxyx.activity.mine.mypurchase.GoodsDetailActivity;
import com.norvavel.sxyx.adapter.SCOrderListAdapter;
import com.norvavel.sxyx.bean.MessageResponse;
import com.norvavel.sxyx.cache.UserInfoCache;

import jiguang.chat.utils.JIMHelp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MineOrdersTest extends MineTestBase {

    /** A screen to start others from. */
    static Activity host() {
        // The host is taken through setup() so that start calls have a live context. Its shadow
        // records the intents it is asked to start rather than launching them.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The screen the host's last start() call asked for, built and shown. */
    static <T extends Activity> T next(Activity host, Class<T> cls) {
        // getNextStartedActivity hands back the oldest recorded intent not yet taken, and null
        // when there is none, in which case getComponent throws. The class is checked before
        // building so that a wrong target fails with a clear message.
        Intent i = shadowOf(host).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    /** The copy channel puts its number on the clipboard. */
    @Test
    public void customerServiceNumberIsCopied() throws Exception {
        CustomerServiceActivity a = Robolectric.buildActivity(CustomerServiceActivity.class).setup().get();
        final RecyclerView rv = a.findViewById(R.id.recyclerView);
        // The adapter fills from an asynchronous reply, so the test waits for both channels before
        // it clicks the first one's action.
        await(() -> rv.getAdapter().getItemCount() == 2);
        row(rv, 0).findViewById(R.id.tv_action).performClick();
        ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("sxyx_kefu", cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(a.getString(R.string.copyied), toast());
    }

    /** A sales contract opens with its header and product rows; a product opens its page. */
    @Test
    public void salesContractAndProduct() throws Exception {
        Activity h = host();
        PurchaseContractActivity.start(h, 0, "1");
        PurchaseContractActivity a = next(h, PurchaseContractActivity.class);
        final RecyclerView rv = a.findViewById(R.id.rv_contract);
        // The adapter may not be attached until the reply arrives, hence the null check. Three
        // rows means the contract header plus two product rows.
        await(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 3);
        // The greedy ".*: " strips everything up to the last colon and space, so a label such as
        // "No.: SC2026001" becomes "SC2026001".
        assertEquals("SC2026001", ((TextView) row(rv, 0).findViewById(R.id.tv_contract_number)).getText().toString().replaceAll(".*: ", ""));
        row(rv, 1).performClick();
        ContractDetailActivity d = next(a, ContractDetailActivity.class);
        // getText() may return a Spannable, which never equals a String; contentEquals compares
        // the characters instead.
        await(() -> "保温杯".contentEquals(((TextView) d.findViewById(R.id.tv_name)).getText()));
    }

    /** The supply contract lists its products under the contract header. */
    @Test
    public void supplyContract() throws Exception {
        Activity h = host();
        SupplyContractActivity.start(h, 1, "2");
        SupplyContractActivity a = next(h, SupplyContractActivity.class);
        final RecyclerView rv = a.findViewById(R.id.rv_contract);
        // Two rows: the header, whose tv_name carries the supplier, and one product.
        await(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 2);
        assertEquals("温州陶瓷", ((TextView) row(rv, 0).findViewById(R.id.tv_name)).getText().toString());
        row(rv, 1).performClick();
        final ContractDetailActivity d = next(a, ContractDetailActivity.class);
        await(() -> "陶瓷碗".contentEquals(((TextView) d.findViewById(R.id.tv_name)).getText()));
    }

    /** A void supply order can be deleted from its detail page. */
    @Test
    public void supplyOrderIsDeleted() throws Exception {
                Activity h = host();
        // Order 6 must come back with the void status, because the delete row is shown only then;
        // the in-progress order in customerOrderAndContract keeps it GONE.
        MyOrderSupplyDetailsActivity.start(h, 6);
        final MyOrderSupplyDetailsActivity a = next(h, MyOrderSupplyDetailsActivity.class);
        await(() -> "作废".contentEquals(((TextView) a.findViewById(R.id.tv_status)).getText()));
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_delete).getVisibility());
        a.findViewById(R.id.rl_contract).performClick();
        // next() takes the contract intent here, so the next intent the activity starts cannot be
        // mistaken for it.
        assertEquals("¥270", ((TextView) next(a, MySupplyContractActivity.class).findViewById(R.id.tv_downpayment)).getText().toString());
        a.findViewById(R.id.tv_delete).performClick();
        // The delete click raises a confirmation, and the deletion goes ahead only after confirm()
        // answers it; the screen then finishes.
        confirm();
        await(a::isFinishing);
        // find returns null once the backend has removed the row, which shows the delete reached
        // the store and not only the screen.
        assertNull(backend.store().find("mine_order", "id", "6"));
    }

    /** A purchase order in progress shows its status and opens its contract; no delete. */
    @Test
    public void customerOrderAndContract() throws Exception {
                Activity h = host();
        MyOrderCustomerDetailsActivity.start(h, 3, 0);
        final MyOrderCustomerDetailsActivity a = next(h, MyOrderCustomerDetailsActivity.class);
        await(() -> "进行中".contentEquals(((TextView) a.findViewById(R.id.tv_status)).getText()));
        assertEquals(View.GONE, a.findViewById(R.id.rl_delete).getVisibility());
        a.findViewById(R.id.rl_contract).performClick();
        MyCustomerContractActivity c = next(a, MyCustomerContractActivity.class);
        assertEquals("13900000000", ((TextView) c.findViewById(R.id.tv_salesman)).getText().toString());
    }

    /** The logistics detail draws its eight-step timeline and calls the sales phone. */
    @Test
    public void logisticsTimelineAndCall() throws Exception {
                Activity h = host();
        LogisticsDetailsActivity.start(h, "1");
        final LogisticsDetailsActivity a = next(h, LogisticsDetailsActivity.class);
        // The container gets one child view per timeline step, so its count is read only after all
        // eight are added.
        await(() -> ((LinearLayout) a.findViewById(R.id.container)).getChildCount() == 8);
        assertEquals("洛杉矶", ((TextView) a.findViewById(R.id.tv_end)).getText().toString());
        ((LinearLayout) a.findViewById(R.id.container)).getChildAt(1).findViewById(R.id.tv_clickable_text).performClick();
        // The application shadow keeps the most recent PopupWindow, which is how the order details
        // opened by the step's link are reached.
        View order = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("2026-01-05", ((TextView) order.findViewById(R.id.tv_khrq)).getText().toString());
        // Calling also goes through a confirmation; only after it does the screen start a dial
        // intent whose data is a tel: URI.
        a.findViewById(R.id.ll_contact_tel).performClick();
        confirm();
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals("tel:13900000000", dial.getDataString());
    }

    /** A payment record shows its number and approval steps. */
    @Test
    public void paymentDetail() throws Exception {
        Activity h = host();
        ExchangeDetailActivity.start(h, "1");
        ExchangeDetailActivity a = next(h, ExchangeDetailActivity.class);
        final RecyclerView rv = a.findViewById(R.id.rv_detail);
        // More than one row is needed because row 0 is the record header and the approval steps
        // follow it.
        await(() -> rv.getAdapter().getItemCount() > 1);
        assertEquals("FK2026001", ((TextView) row(rv, 0).findViewById(R.id.tv_bill_no)).getText().toString());
    }

    /** Choosing an agent opens the chat with that agent and closes the list. */
    @Test
    public void serviceAgentChat() throws Exception {
        // The chat login happens before the list is built, so that choosing an agent can open a
        // chat with that agent's id in "targetId".
        JIMHelp.getInstance().login("demo", "123456");
        ChooseCustomServiceActivity a = Robolectric.buildActivity(ChooseCustomServiceActivity.class).setup().get();
        final RecyclerView rv = a.findViewById(R.id.rv_custom_service);
        await(() -> rv.getAdapter().getItemCount() == 2);
        row(rv, 1).performClick();
        assertEquals("uid9002", shadowOf(a).getNextStartedActivity().getStringExtra("targetId"));
        assertTrue(a.isFinishing());
    }

    /** My orders has four tabs; the purchase tab lists the purchase orders, a row opens its detail. */
    @Test
    public void myOrders() throws Exception {
        // The stored map is copied before it is changed, so order 4 itself stays as it was. The
        // copy's empty list_type must still be listed by the purchase tab.
        Map<String, Object> order = new HashMap<>(backend.store().find("mine_order", "id", "4"));
        order.put("id", "40");
        order.put("list_type", ""); // as the server's sample reply has it
        backend.store().insert("mine_order", order);
        MyOrderActivity a = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
        assertEquals(4, ((TabLayout) a.findViewById(R.id.tablayout)).getTabCount());
        // page() selects page 2 of the pager and returns that page's list.
        final RecyclerView rv = page(a, R.id.vp_recommend, 2, R.id.rv_statistics);
        await(() -> rv.getAdapter().getItemCount() > 3);
        row(rv, 1).performClick();
        assertEquals(MyOrderCustomerDetailsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    /** A mall order of several goods is paid from the meal-order tab with the balance. */
    @Test
    public void mallOrderOfSeveralGoodsIsPaid() throws Exception {
        // The token chooses whose mall orders the backend returns, so it is set before the screen
        // loads.
        UserInfoCache.getInstance().getUserInfo().token = "kdb-token-2";
        Map<String, Object> order = new HashMap<>(backend.store().find("kdb_mall_orders", "id", "1002"));
        // The first goods line is repeated so that order 1003 holds two goods. The list is copied,
        // so 1002's own list is not changed.
        List<Object> lines = new ArrayList<>((List<?>) order.get("order_detail"));
        lines.add(lines.get(0));
        order.put("id", "1003");
        order.put("order_detail", lines);
        backend.store().insert("kdb_mall_orders", order);
        MyOrderActivity a = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
        final RecyclerView rv = page(a, R.id.vp_recommend, 0, R.id.rv_statistics);
        await(() -> rv.getAdapter().getItemCount() > 3);
        row(rv, 3).findViewById(R.id.tv_payment_pay).performClick();
        // The payment popup appears only after an asynchronous step, so the test waits for it
        // before reading its view.
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        View pay = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        pay.findViewById(R.id.ll_balance).performClick();
        // Only wall-clock time passes here, 850 ms between choosing the balance and pressing pay;
        // the looper is not advanced.
        Thread.sleep(850);
        pay.findViewById(R.id.pay).performClick();
        // String.valueOf lets the check pass whether the store holds the status as a number or as
        // a string. Order 1002 still at 0 shows that only the paid order changed.
        await(() -> "1".equals(String.valueOf(backend.store().find("kdb_mall_orders", "id", "1003").get("status"))));
        assertEquals(0, ((Number) backend.store().find("kdb_mall_orders", "id", "1002").get("status")).intValue());
    }

    /** Cancelling an order after loading page 2 reloads page 1, so no order shows twice. */
    @Test
    public void orderCancelledAfterLoadMoreReloadsFirstPage() throws Exception {
        UserInfoCache.getInstance().getUserInfo().token = "kdb-token-1";
        // Twenty-one copies, ids 2001 to 2021, all for user 1, so that the first load does not
        // hold every order and a further page exists.
        for (int i = 2001; i <= 2021; i++) {
            Map<String, Object> order = new HashMap<>(backend.store().find("kdb_mall_orders", "id", "1002"));
            order.put("id", String.valueOf(i));
            order.put("user_id", "1");
            backend.store().insert("kdb_mall_orders", order);
        }
        MyOrderActivity a = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
        final RecyclerView rv = page(a, R.id.vp_recommend, 0, R.id.rv_statistics);
        await(() -> rv.getAdapter().getItemCount() == 22);
        rv.scrollToPosition(21);
        // row() is called only to lay out the last position before the swipe starts.
        row(rv, 21);
        long t = SystemClock.uptimeMillis();
        // The gesture is DOWN at y 1000, then MOVE at 900, 800 and 700, then UP at 700, each 500
        // ms apart. The upward drag at the end of the list asks for the next page, and the count
        // grows from 22 to 23.
        int[] ys = {1000, 900, 800, 700, 700};
        for (int i = 0; i < ys.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            rv.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 500, action, 100, ys[i], 0));
        }
        await(() -> rv.getAdapter().getItemCount() == 23);
        rv.scrollToPosition(21);
        row(rv, 21).findViewById(R.id.tv_payment_cancel).performClick();
        // Any count other than 23 shows the list was rebuilt after the cancel. The ids are then
        // compared, so a first page appended to the old rows would fail.
        await(() -> rv.getAdapter().getItemCount() != 23);
        List<OrderDetailsBean> l = ((SCOrderListAdapter) rv.getAdapter()).getmList();
        assertEquals(l.size(), l.stream().map(OrderDetailsBean::getId).distinct().count());
    }

    /** A quotation message names its sender and lists its goods; a goods row opens the goods page. */
    @Test
    public void quotationMessage() {
        Activity h = host();
        // Gson's fromJson reads leniently, so unquoted keys and single-quoted values parse. The
        // title is built from user_name.
        MessageDetailActivity.start(h, new Gson().fromJson("{s_id:'5',user_name:'王经理',time:'2026-01-02 10:00',"
                + "produces:[{id:'1',name:'保温杯',box_quantity:'20',price:'12.5'}]}", MessageResponse.MessageParameter.class));
        MessageDetailActivity a = next(h, MessageDetailActivity.class);
        assertEquals("来自王经理的报价邮件", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
        RecyclerView rv = a.findViewById(R.id.rv_message);
        // The data comes with the intent, so no wait is needed. Row 0 is the message header; the
        // goods start at row 1.
        assertEquals("保温杯", ((TextView) row(rv, 1).findViewById(R.id.tv_name)).getText().toString());
        row(rv, 1).performClick();
        assertEquals(GoodsDetailActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
