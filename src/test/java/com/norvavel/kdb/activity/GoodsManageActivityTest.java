/*
 * Tests product management: creating a product on the add screen with a category picked on a
 * nested screen, then finding it in the list and its detail, and taking a product off the shelf in
 * edit mode. Screens that another screen starts are launched by hand from the recorded intent, and
 * their results are fed back with receiveResult, as Robolectric only records a started activity
 * and does not run it. Row counts include a spacer row at the top and a footer, so products start
 * at position 1.
 */
package com.norvavel.kdb.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.norvavel.kdb.KdbTestBase;
import com.norvavel.kdb.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GoodsManageActivityTest extends KdbTestBase {

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /**
     * Reads the text of a view inside the row at the position; row lays the list out first so the
     * row exists.
     */
    private static String rowText(GoodsManageActivity list, int position, int id) {
        return ((TextView) row(list.findViewById(R.id.rv_goods), position).findViewById(id)).getText().toString();
    }

    /** 新建 → 新建产品; the product with a picked category is saved and heads the product list. */
    @Test
    public void newProductIsSavedAndListed() throws Exception {
        GoodsManageActivity list = launch(GoodsManageActivity.class, new Intent());
        // products between a space row and a footer
        waitFor(() -> rows(list.findViewById(R.id.rv_goods)) == 6);
        list.findViewById(R.id.iv_add).performClick();
        // Row 1 of the add popup's menu is the entry whose tap starts the add screen.
        row(popup().findViewById(R.id.rv_items), 1).findViewById(R.id.rl_content).performClick();
        AddGoodsActivity add = launch(AddGoodsActivity.class, shadowOf(list).getNextStartedActivity());
        type(add, R.id.et_name, "Pear");
        type(add, R.id.et_number, "P005");
        type(add, R.id.et_sale_price, "18.00");
        type(add, R.id.et_all_count, "30");
        type(add, R.id.et_box_count, "6");
        add.findViewById(R.id.ll_choose_type).performClick();
        Intent started = shadowOf(add).getNextStartedActivity();
        ChooseTypeActivity types = launch(ChooseTypeActivity.class, started);
        // The category list holds two entries; row 1 is the one whose name shows as 蔬菜 below.
        waitFor(() -> rows(types.findViewById(R.id.rv_type_list)) == 2);
        row(types.findViewById(R.id.rv_type_list), 1).findViewById(R.id.ll_choose).performClick();
        // The add screen receives the category screen's result by hand, under the intent it
        // started.
        shadowOf(add).receiveResult(started, Activity.RESULT_OK, shadowOf(types).getResultIntent());
        assertEquals("蔬菜", ((TextView) add.findViewById(R.id.tv_goods_type)).getText().toString());

        add.findViewById(R.id.tv_ok).performClick();
        waitFor(add::isFinishing);
        Map<String, Object> p = backend.store().find("kdb_products", "product_no", "P005");
        assertEquals("蔬菜", p.get("category_name"));
        // The backend stores the stock count as the string typed into the total-count field.
        assertEquals("30", p.get("storage_cur_num"));
        // event 25 reloads the list; no cost price was typed
        waitFor(() -> rows(list.findViewById(R.id.rv_goods)) == 7);
        assertEquals("Pear", rowText(list, 1, R.id.tv_goods));
        assertEquals("Cost: ¥0.00", rowText(list, 1, R.id.tv_price));
        row(list.findViewById(R.id.rv_goods), 1).findViewById(R.id.item_content).performClick();
        GoodsDetailActivity detail = launch(GoodsDetailActivity.class, shadowOf(list).getNextStartedActivity());
        waitFor(() -> "Pear".equals(((TextView) detail.findViewById(R.id.tv_goods_name)).getText().toString()));
        assertEquals("(m\u00B3)", ((TextView) detail.findViewById(R.id.tv_volumn)).getText().toString()); // none typed
    }

    /** In edit mode a checked product is taken off the shelf. */
    @Test
    public void checkedProductIsTakenOffTheShelf() throws Exception {
        GoodsManageActivity list = launch(GoodsManageActivity.class, new Intent());
        // Taken as the id of the product at row 1: ids count up to the table size, and the newest
        // product is the one the check below expects to go off the shelf.
        String newest = String.valueOf(backend.store().table("kdb_products").size());
        waitFor(() -> rows(list.findViewById(R.id.rv_goods)) > 2);
        // In edit mode a row tap checks the product instead of opening its detail.
        list.findViewById(R.id.tv_edit).performClick();
        row(list.findViewById(R.id.rv_goods), 1).findViewById(R.id.item_content).performClick();
        list.findViewById(R.id.tv_obtained).performClick();
        // the reply reloads the list: wait for the row to offer 上架 again
        waitFor(() -> "上架".equals(rowText(list, 1, R.id.btn_delete_item)));
        // Status "0" is what the backend stores once the product is off the shelf.
        assertEquals("0", backend.store().find("kdb_products", "id", newest).get("status"));
    }
}
