package com.norvavel.kdb.activity.yxsc;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.norvavel.kdb.KdbTestBase;
import com.norvavel.kdb.R;
import com.norvavel.kdb.widget.store.FoodBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SCOrderDetailsActivityTest extends KdbTestBase {

    private static int status(String id) {
        return ((Number) backend.store().find("kdb_mall_orders", "id", id).get("status")).intValue();
    }

    /** kdb-17: the buyer pays an unpaid order from its detail; the shop then ships it. */
    @Test
    public void buyerPaysAndShopShips() throws Exception {
        signInAsBuyer();
        SCOrderDetailsActivity buyer = launch(SCOrderDetailsActivity.class, new Intent().putExtra("id", "1002").putExtra("type", 1));
        TextView state = buyer.findViewById(R.id.tv_order_state);
        waitFor(() -> state.getText().length() > 0);
        buyer.findViewById(R.id.tv_payment_pay).performClick();
        waitFor(() -> popup() != null);
        popup().findViewById(R.id.ll_balance).performClick();
        later();
        popup().findViewById(R.id.pay).performClick();
        waitFor(() -> status("1002") == 1);
        assertEquals("7.50", backend.store().find("kdb_users", "id", "2").get("money"));
        waitFor(() -> "支付成功".equals(toast()));

        signIn();
        SCOrderDetailsActivity shop = launch(SCOrderDetailsActivity.class, new Intent().putExtra("id", "1002").putExtra("type", 2));
        waitFor(() -> shop.findViewById(R.id.tv_confirm_delivery).isShown());
        shop.findViewById(R.id.tv_confirm_delivery).performClick();
        waitFor(() -> status("1002") == 5);
    }
}
