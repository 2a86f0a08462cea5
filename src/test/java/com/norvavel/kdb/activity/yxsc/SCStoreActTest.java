/*
 * Runs the mall pages as the buyer, who is signed in before each test: the home list and search, a
 * store's goods and cart, paying the cart from the balance, and price rounding. openStore is the
 * shared path from home to a store page whose two goods have loaded. The tests then read the goods
 * straight from the ListContainer's list. The price test changes a product row in the store and
 * restores it in a finally block, so other tests still see 30.00.
 */
package com.norvavel.kdb.activity.yxsc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.norvavel.kdb.KdbTestBase;
import com.norvavel.kdb.R;
import com.norvavel.kdb.widget.store.FoodBean;
import com.norvavel.kdb.widget.store.ListContainer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SCStoreActTest extends KdbTestBase {

    @Before
    public void buyer() {
        signInAsBuyer();
    }

    /** The mall lists the stores after the token exchange, and a search finds one. */
    @Test
    public void storesAreListedAndSearched() throws Exception {
        SCHomeAct home = launch(SCHomeAct.class, new Intent());
        // the stores sit between a space row and a footer
        waitFor(() -> rows(home.findViewById(R.id.recyclerView)) == 4);
        // The user info cache must hold kdb-token-2 by the time the store rows are shown.
        assertEquals("kdb-token-2", com.norvavel.sxyx.cache.UserInfoCache.getInstance().getUserInfo().token);
        // Row 0 is the space row, so row 1 is the first store.
        row(home.findViewById(R.id.recyclerView), 1).performClick();
        assertEquals(SCStoreAct.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        SCSearchAct search = launch(SCSearchAct.class, new Intent());
        TextView key = search.findViewById(R.id.et_search);
        key.setText("李家");
        key.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        // The matching store is expected in the row at index 1 of the three search rows.
        waitFor(() -> rows(search.findViewById(R.id.rv_search)) == 3);
        assertEquals("李家小馆", ((TextView) row(search.findViewById(R.id.rv_search), 1).findViewById(R.id.tv_content)).getText().toString());
    }

    /** The mall home's second row opens its store, which lists its two goods. */
    private static SCStoreAct openStore() throws Exception {
        SCHomeAct home = launch(SCHomeAct.class, new Intent());
        waitFor(() -> rows(home.findViewById(R.id.recyclerView)) == 4);
        row(home.findViewById(R.id.recyclerView), 1).performClick();
        SCStoreAct store = launch(SCStoreAct.class, shadowOf(home).getNextStartedActivity());
        ListContainer goods = store.findViewById(R.id.listcontainer);
        waitFor(() -> goods.foodBeanList.size() == 2);
        return store;
    }

    /** Goods are put in the cart on the store page and paid from the balance. */
    @Test
    public void cartIsPaidFromBalance() throws Exception {
        SCStoreAct store = openStore();
        ListContainer goods = store.findViewById(R.id.listcontainer);
        // The order of the goods in the list is not assumed, so the banana's index is found by
        // name.
        int banana = goods.foodBeanList.get(0).getName().equals("Banana") ? 0 : 1;
        // Child 1 of the container is taken as the goods list; tapping add on the banana row puts
        // one banana in the cart, so the bottom price reads 12.50.
        row(((android.view.ViewGroup) goods).getChildAt(1), banana).findViewById(R.id.iv_add).performClick();
        assertEquals("¥12.50", ((TextView) store.findViewById(R.id.rl_bottom).findViewById(R.id.tv_price)).getText().toString());

        later();
        store.findViewById(R.id.tv_settle).performClick();
        waitFor(() -> popup() != null);
        popup().findViewById(R.id.ll_balance).performClick();
        later();
        popup().findViewById(R.id.pay).performClick();
        waitFor(() -> "支付成功".equals(toast()));
        // The paid order is expected under the next new id, 1003.
        Map<String, Object> order = backend.store().find("kdb_mall_orders", "id", "1003");
        assertEquals(1, ((Number) order.get("status")).intValue());
        // A 12.50 order leaving 7.50 means the buyer starts with 20.00.
        assertEquals("7.50", backend.store().find("kdb_users", "id", "2").get("money"));
    }

    /** A tax-exclusive price with three decimals is listed rounded to the cent. */
    @Test
    public void priceWithThreeDecimalsIsRounded() throws Exception {
        // 30.125 rounded half up gives 30.13; half-even or half-down rounding would give 30.12, so
        // this pins the rounding mode.
        backend.store().update("kdb_products", "1", Collections.singletonMap("untax_price", "30.125"));
        try {
            ListContainer goods = openStore().findViewById(R.id.listcontainer);
            FoodBean apple = goods.foodBeanList.get(0).getName().equals("Apple") ? goods.foodBeanList.get(0) : goods.foodBeanList.get(1);
            // BigDecimal.equals also compares scale, so the price must carry exactly two decimals.
            assertEquals(new BigDecimal("30.13"), apple.getPrice());
        } finally {
            backend.store().update("kdb_products", "1", Collections.singletonMap("untax_price", "30.00"));
        }
    }
}
