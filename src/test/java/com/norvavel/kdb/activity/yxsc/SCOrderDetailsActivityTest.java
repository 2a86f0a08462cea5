/*
 * Exercises the mall order detail and confirm screens as buyer and as shop, reading order status
 * and user balance straight from the backend store. The buyer pays order 1002 from the balance,
 * which moves it to status 1 and leaves 7.50. The shop then confirms delivery, which moves it to
 * status 5. Paying from a short balance keeps a new order at status 0 and leaves the balance as it
 * was, and an order id with no record leaves the contact row inert.
 */
package com.norvavel.kdb.activity.yxsc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.TextView;

import com.norvavel.kdb.KdbTestBase;
import com.norvavel.kdb.R;
import com.norvavel.kdb.widget.store.FoodBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SCOrderDetailsActivityTest extends KdbTestBase {

    /**
     * Casts to Number, not Integer, so any numeric type the store keeps for status is accepted.
     */
    private static int status(String id) {
        return ((Number) backend.store().find("kdb_mall_orders", "id", id).get("status")).intValue();
    }

    /** The buyer pays an unpaid order from its detail; the shop then ships it. */
    @Test
    public void buyerPaysAndShopShips() throws Exception {
        signInAsBuyer();
        // type 1 opens the buyer's view; type 2 further down opens the shop's view of the same
        // order.
        SCOrderDetailsActivity buyer = launch(SCOrderDetailsActivity.class, new Intent().putExtra("id", "1002").putExtra("type", 1));
        TextView state = buyer.findViewById(R.id.tv_order_state);
        // Waits until the order has loaded and its state text is filled before pay is pressed.
        waitFor(() -> state.getText().length() > 0);
        buyer.findViewById(R.id.tv_payment_pay).performClick();
        waitFor(() -> popup() != null);
        popup().findViewById(R.id.ll_balance).performClick();
        // later runs pending work so the balance choice is applied before pay is pressed.
        later();
        popup().findViewById(R.id.pay).performClick();
        waitFor(() -> status("1002") == 1);
        assertEquals("7.50", backend.store().find("kdb_users", "id", "2").get("money"));
        waitFor(() -> "支付成功".equals(toast()));

        // Switches back to the shop account before the shop's view is opened.
        signIn();
        SCOrderDetailsActivity shop = launch(SCOrderDetailsActivity.class, new Intent().putExtra("id", "1002").putExtra("type", 2));
        waitFor(() -> shop.findViewById(R.id.tv_confirm_delivery).isShown());
        shop.findViewById(R.id.tv_confirm_delivery).performClick();
        // the detail reloads as shipped
        waitFor(() -> !shop.findViewById(R.id.tv_confirm_delivery).isShown());
        assertEquals(5, status("1002"));
    }

    /**
     * Nothing starts SCConfirmOrderActivity, so it is opened with the extras its start() sets;
     * confirming creates the order; a balance short of the total leaves it unpaid.
     */
    @Test
    public void confirmedOrderStaysUnpaidWhenBalanceIsShort() throws Exception {
        signInAsBuyer();
        Object balance = backend.store().find("kdb_users", "id", "2").get("money");
        FoodBean apple = new FoodBean();
        apple.setId(1);
        apple.setName("Apple");
        apple.setPrice(new BigDecimal("30.00"));
        apple.setSelectCount(1);
        ArrayList<FoodBean> cart = new ArrayList<>();
        cart.add(apple);
        Intent intent = new Intent().putExtra("data", cart).putExtra("sys_id", 1);
        SCConfirmOrderActivity confirm = launch(SCConfirmOrderActivity.class, intent);
        confirm.findViewById(R.id.commit).performClick();
        // the order is created, then the pay window shows the balance
        String shown = String.format("(余额:¥%.2f)", Float.parseFloat(String.valueOf(balance)));
        waitFor(() -> shown.equals(((TextView) popup().findViewById(R.id.tv_balance)).getText().toString()));
        popup().findViewById(R.id.ll_balance).performClick();
        later();
        popup().findViewById(R.id.pay).performClick();
        waitFor(() -> "余额不足".equals(toast()));
        // The new order is found by its 30.00 total, the price of the single apple in the cart.
        assertEquals(0, status(String.valueOf(backend.store().find("kdb_mall_orders", "total_money", "30.00").get("id"))));
        // Comparing against the value read before the order proves the failed payment took
        // nothing.
        assertEquals(balance, backend.store().find("kdb_users", "id", "2").get("money"));
    }

    /** An order whose detail did not load has no number to call: the phone row asks nothing. */
    @Test
    public void phoneRowOfAnOrderThatDidNotLoad() throws Exception {
        signInAsBuyer();
        SCOrderDetailsActivity buyer = launch(SCOrderDetailsActivity.class, new Intent().putExtra("id", "9999").putExtra("type", 1));
        waitFor(() -> "订单不存在".equals(toast()));
        buyer.findViewById(R.id.rl_contact_telephone).performClick();
        // No dialog at all means the phone row did nothing for the order that failed to load.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
