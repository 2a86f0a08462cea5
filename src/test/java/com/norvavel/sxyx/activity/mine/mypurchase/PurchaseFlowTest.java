package com.norvavel.sxyx.activity.mine.mypurchase;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.norvavel.sxyx.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

/** mypurchase-1, 12, 13, 14, 15, 16: goods picked in the market reach a purchase order (quantity edited on the way). */
@RunWith(RobolectricTestRunner.class)
public class PurchaseFlowTest extends PurchaseTestBase {

    static RecyclerView list(Activity a, int id) throws Exception {
        final RecyclerView rv = a.findViewById(id);
        await(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > 0 && row(rv, 0) != null);
        return rv;
    }

    /** The first row that holds the view. */
    static View rowWith(RecyclerView rv, int id) {
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            View v = row(rv, i);
            if (v != null && v.findViewById(id) != null) return v;
        }
        throw new AssertionError("no row");
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void dashboardCountsAndTilesOpenTheLists() throws Exception {
        final MyPurchaseActivity a = Robolectric.buildActivity(MyPurchaseActivity.class).setup().get();
        await(() -> "0".equals(text(a.getWindow().getDecorView(), R.id.tv_customer_week)));
        row(list(a, R.id.rv_myPurchase), 4).performClick();
        assertEquals(PurchaseOrderActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void marketGoodsGoThroughCartAndIntentionOrderIntoAPurchaseOrder() throws Exception {
        Intent market = new Intent(RuntimeEnvironment.getApplication(), MarketActicity.class).putExtra("cus_id", "2");
        MarketActicity m = Robolectric.buildActivity(MarketActicity.class, market).setup().get();
        View first = rowWith(list(m, R.id.rv_goods), R.id.rl_check);
        first.findViewById(R.id.rl_check).performClick();
        first.findViewById(R.id.iv_plus).performClick();
        first.findViewById(R.id.iv_plus).performClick();
        m.findViewById(R.id.tv_add_cart).performClick();
        final List<Map<String, Object>> cart = backend.store().table("mypurchase_cart");
        await(() -> cart.size() == 1);
        assertEquals("2", String.valueOf(cart.get(0).get("count")).replace(".0", ""));

        m.findViewById(R.id.ll_shop_cart).performClick();
        final ShoppingCartActicity c = Robolectric.buildActivity(ShoppingCartActicity.class, shadowOf(m).getNextStartedActivity()).setup().get();
        list(c, R.id.rv_cart);
        c.findViewById(R.id.tv_create).performClick();
        await(c::isFinishing);
        assertEquals(1, backend.store().table("mypurchase_wish").size());
        assertEquals(IntentionOrderActivity.class.getName(), shadowOf(c).getNextStartedActivity().getComponent().getClassName());

        IntentionOrderActivity orders = Robolectric.buildActivity(IntentionOrderActivity.class).setup().get();
        rowWith(list(orders, R.id.rv_order), R.id.tv_order_number).performClick();
        final IntentionOrderDetailActivity d = Robolectric.buildActivity(IntentionOrderDetailActivity.class, shadowOf(orders).getNextStartedActivity()).setup().get();
        rowWith(list(d, R.id.rv_goods), R.id.iv_plus).findViewById(R.id.iv_plus).performClick();
        final List<Map<String, Object>> wished = backend.store().table("mypurchase_wish_item");
        await(() -> "3".equals(String.valueOf(wished.get(0).get("count")).replace(".0", "")));
        d.findViewById(R.id.tv_create).performClick();
        await(d::isFinishing);
        assertEquals(1, backend.store().table("mypurchase_order").size());
        assertEquals(PurchaseOrderActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());

        PurchaseOrderActivity p = Robolectric.buildActivity(PurchaseOrderActivity.class).setup().get();
        View order = rowWith(list(p, R.id.rv_order), R.id.tv_order_number);
        assertEquals(backend.store().table("mypurchase_order").get(0).get("order_code"), text(order, R.id.tv_order_number).replaceAll("[^A-Z0-9]", ""));
        order.performClick();
        PurchaseOrderDetailActivity od = Robolectric.buildActivity(PurchaseOrderDetailActivity.class, shadowOf(p).getNextStartedActivity()).setup().get();
        View line = rowWith(list(od, R.id.rv_goods), R.id.tv_unit);
        assertEquals("3", text(line, R.id.tv_number));
        line.performClick();
        final GoodsDetailActivity g = Robolectric.buildActivity(GoodsDetailActivity.class, shadowOf(od).getNextStartedActivity()).setup().get();
        await(() -> text(line, R.id.tv_name).equals(text(g.getWindow().getDecorView(), R.id.tv_product_name)));
    }
}
