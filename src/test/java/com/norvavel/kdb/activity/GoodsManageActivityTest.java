package com.norvavel.kdb.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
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

    /** kdb-7: a new product with a picked category is saved and shows up in the product list. */
    @Test
    public void newProductIsSavedAndListed() throws Exception {
        AddGoodsActivity add = launch(AddGoodsActivity.class, new Intent().putExtra("type", 0));
        type(add, R.id.et_name, "Pear");
        type(add, R.id.et_number, "P005");
        type(add, R.id.et_sale_price, "18.00");
        type(add, R.id.et_all_count, "30");
        type(add, R.id.et_box_count, "6");
        add.findViewById(R.id.ll_choose_type).performClick();
        Intent started = shadowOf(add).getNextStartedActivity();
        ChooseTypeActivity types = launch(ChooseTypeActivity.class, started);
        waitFor(() -> rows(types.findViewById(R.id.rv_type_list)) == 2);
        row(types.findViewById(R.id.rv_type_list), 1).findViewById(R.id.ll_choose).performClick();
        shadowOf(add).receiveResult(started, Activity.RESULT_OK, shadowOf(types).getResultIntent());
        assertEquals("蔬菜", ((TextView) add.findViewById(R.id.tv_goods_type)).getText().toString());

        add.findViewById(R.id.tv_ok).performClick();
        waitFor(() -> backend.store().find("kdb_products", "product_no", "P005") != null);
        Map<String, Object> p = backend.store().find("kdb_products", "product_no", "P005");
        assertEquals("蔬菜", p.get("category_name"));
        assertEquals("30", p.get("storage_cur_num"));
        waitFor(add::isFinishing);

        GoodsManageActivity list = launch(GoodsManageActivity.class, new Intent());
        // products between a space row and a footer
        waitFor(() -> rows(list.findViewById(R.id.rv_goods)) == 7);
        assertEquals("Pear", ((TextView) row(list.findViewById(R.id.rv_goods), 1).findViewById(R.id.tv_goods)).getText().toString());
    }

    /** In edit mode a checked product is taken off the shelf. */
    @Test
    public void unshelvedProductLeavesTheShelfList() throws Exception {
        GoodsManageActivity list = launch(GoodsManageActivity.class, new Intent());
        String newest = String.valueOf(backend.store().table("kdb_products").size());
        waitFor(() -> rows(list.findViewById(R.id.rv_goods)) > 2);
        list.findViewById(R.id.tv_edit).performClick();
        row(list.findViewById(R.id.rv_goods), 1).findViewById(R.id.item_content).performClick();
        list.findViewById(R.id.tv_obtained).performClick();
        waitFor(() -> "0".equals(backend.store().find("kdb_products", "id", newest).get("status")));
    }
}
