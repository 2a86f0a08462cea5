/*
 * Robolectric tests of the publishing screens, run as the user MineTestBase signs in. Each test
 * builds a screen, drives its views with clicks and text, and then checks toasts, popups or rows
 * in the backend store. The four list tests share closeThenDelete, which closes a record on the
 * in-progress page, finds it on the completed page and deletes it there. Results of HTTP calls
 * arrive on the main looper, so every asynchronous step is followed by await rather than an
 * immediate assertion. The one test that empties a table puts the copied rows back in finally, so
 * later tests in the class still see them.
 */
package com.norvavel.sxyx.activity.mine;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norvavel.sxyx.R;
import com.norvavel.sxyx.activity.home.SupplyDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MinePublishTest extends MineTestBase {

    /** Closes the first row of the in-progress tab, which the completed tab then lists; deletes it there. */
    static void closeThenDelete(Activity a, String table, String titleField) throws Exception {
        // Both lists come from the same ViewPager: index 0 is in progress and index 1 is
        // completed. page() reads the view of the fragment the adapter returns, so both fragments
        // must already have views when this runs.
        final RecyclerView going = page(a, R.id.vp_demand, 0, R.id.rv_demand), done = page(a, R.id.vp_demand, 1, R.id.rv_demand);
        // The row used next sits at adapter position 1, not 0, so the list must hold more than one
        // item before it is read.
        await(() -> going.getAdapter() != null && going.getAdapter().getItemCount() > 1);
        // The title is captured before closing because it is the only key used later, both on the
        // completed page and in the store lookup.
        final String title = ((TextView) row(going, 1).findViewById(R.id.tv_title)).getText().toString();
        row(going, 1).findViewById(R.id.btn_close).performClick();
        // Closing is asynchronous. The wait ends only when position 1 of the completed page shows
        // this same title, so an unrelated row already at that position does not pass.
        await(() -> {
            View r = row(done, 1);
            return r != null && title.contentEquals(((TextView) r.findViewById(R.id.tv_title)).getText());
        });
        // On the completed page the same button id starts a delete. That delete needs the confirm
        // dialog answered with its positive button.
        row(done, 1).findViewById(R.id.btn_close).performClick();
        confirm();
        // The store lookup uses the screen's own table and title column, for example
        // home_demand.post_title for demands. It returns null once the delete has reached the
        // backend.
        await(() -> backend.store().find(table, titleField, title) == null);
    }

    /** A demand in progress is closed, then deleted from the completed tab. */
    @Test
    public void myDemands() throws Exception {
        // Each test passes the table and title column its screen's records live in. A mismatch
        // would make the final await time out.
        closeThenDelete(Robolectric.buildActivity(MyDemandActivity.class).setup().get(), "home_demand", "post_title");
    }

    /** A supply in progress is closed, then deleted from the completed tab. */
    @Test
    public void mySupplies() throws Exception {
        closeThenDelete(Robolectric.buildActivity(MySupplyActivity.class).setup().get(), "home_supply", "supply_title");
    }

    /** A service in progress is closed, then deleted from the completed tab. */
    @Test
    public void myServices() throws Exception {
        closeThenDelete(Robolectric.buildActivity(MyServiceActivity.class).setup().get(), "home_service", "title");
    }

    /** A service demand in progress is closed, then deleted from the completed tab. */
    @Test
    public void myServiceDemands() throws Exception {
        closeThenDelete(Robolectric.buildActivity(MyServiceDemandActivity.class).setup().get(), "home_service_demand", "title");
    }

    /** My supply opens its detail, which shares it. */
    @Test
    public void mySupplyOpensAndShares() throws Exception {
        MySupplyActivity m = Robolectric.buildActivity(MySupplyActivity.class).setup().get();
        final RecyclerView done = page(m, R.id.vp_demand, 1, R.id.rv_demand);
        // The completed page must have a row at position 1 and a view showing the seeded supply
        // title before that title can be tapped.
        await(() -> row(done, 1) != null && withText(done, "供应竹筷") != null);
        ((View) withText(done, "供应竹筷").getParent()).performClick();
        // The tap on the title's parent row starts the detail screen from m, and
        // MineOrdersTest.next obtains that started activity.
        final SupplyDetailActivity d = MineOrdersTest.next(m, SupplyDetailActivity.class);
        await(() -> withText(d.getWindow().getDecorView(), "供应竹筷") != null);
        d.findViewById(R.id.tv_share).performClick();
        // Sharing is checked only by a popup window being registered with the application shadow.
        // Its contents are not inspected.
        assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
    }

    /** The search filters the goods by name; edit mode deletes the checked goods. */
    @Test
    public void goodsManagement() throws Exception {
        GoodsManageActivity a = Robolectric.buildActivity(GoodsManageActivity.class).setup().get();
        final RecyclerView goods = a.findViewById(R.id.rv_goods);
        // Two seeded goods must be loaded before filtering.
        await(() -> goods.getAdapter().getItemCount() == 2);
        ((EditText) a.findViewById(R.id.et_search)).setText("筷");
        // The filter applies on the text change itself, so the count is asserted with no await:
        // one of the two goods names contains the search text.
        assertEquals(1, goods.getAdapter().getItemCount());
        // Clearing the search brings back the full list, so position 0 in edit mode is a row of
        // the unfiltered list.
        a.findViewById(R.id.iv_clear).performClick();
        a.findViewById(R.id.tv_edit).performClick();
        row(goods, 0).findViewById(R.id.checkbox).performClick();
        // In edit mode this button deletes the checked goods, and the await sees the count drop
        // from 2 to 1.
        a.findViewById(R.id.tv_add).performClick();
        await(() -> goods.getAdapter().getItemCount() == 1);
        // The checked row at position 0 is expected to be the goods with product_id 1, which must
        // be gone from the store.
        assertNull(backend.store().find("mine_goods", "product_id", "1"));
    }

    /** A seller with no goods yet who taps delete in edit mode is asked to check goods. */
    @Test
    public void goodsDeleteWithNoGoods() throws Exception {
        // table() hands back the list the store itself holds, because clear() on it empties the
        // table. The copy made here is what finally adds back.
        List<Map<String, Object>> stored = new ArrayList<>(backend.store().table("mine_goods"));
        backend.store().table("mine_goods").clear();
        try {
            GoodsManageActivity a = Robolectric.buildActivity(GoodsManageActivity.class).setup().get();
            // With the table empty the screen shows its empty layout, so edit mode is entered with
            // nothing to check.
            await(() -> a.findViewById(R.id.layout_empty).getVisibility() == View.VISIBLE);
            a.findViewById(R.id.tv_edit).performClick();
            a.findViewById(R.id.tv_add).performClick();
            assertEquals(a.getString(R.string.at_least_one_goods), toast());
        } finally {
            backend.store().table("mine_goods").addAll(stored);
        }
    }

    /** Goods need a picture first; complete negotiable goods are uploaded and stored as published. */
    @Test
    public void goodsAreAdded() throws Exception {
        // Both storage permissions are granted up front so the gallery pick is not stopped by a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<AddGoodsActivity> c = Robolectric.buildActivity(AddGoodsActivity.class).setup();
        AddGoodsActivity a = c.get();
        // Publishing before any picture is added is refused with a toast. This is the first rule
        // checked.
        a.findViewById(R.id.btn_publish).performClick();
        assertEquals(a.getString(R.string.at_least_one_pic), toast());
        // Position 0 of the image list opens the photo popup. Its gallery entry then starts a
        // picker for a result.
        row(a.findViewById(R.id.rv_image), 0).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_gallery).performClick();
        // A real 8x8 JPEG is written to the cache dir so the returned Uri points to a readable
        // image file.
        File f = File.createTempFile("goods", ".jpg", a.getCacheDir());
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // receiveResult hands the picker intent back with RESULT_OK and the file Uri, as the
        // platform picker would reply.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        ((EditText) a.findViewById(R.id.et_goods_name)).setText("玻璃水杯");
        ((EditText) a.findViewById(R.id.et_describle)).setText("耐热玻璃");
        // The category arrives as a new intent carrying the classification and label_sys_id
        // extras, so the activity's new-intent path fills it in without a chooser screen.
        c.newIntent(new Intent().putExtra("classification", "玻璃杯具").putExtra("label_sys_id", "13"));
        // Choosing a negotiable price is what makes the stored product_price "-1", as asserted at
        // the end.
        a.findViewById(R.id.btn_negotiation).performClick();
        // The price-unit dialog is opened, and its OK button, found by its text, accepts the unit
        // it shows selected.
        a.findViewById(R.id.layout_price_unit).performClick();
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), a.getString(R.string.ok)).performClick();
        a.findViewById(R.id.btn_publish).performClick();
        // Uploading and publishing are asynchronous, so the row is awaited by product name before
        // its fields are read.
        await(() -> backend.store().find("mine_goods", "product_name", "玻璃水杯") != null);
        Map<String, Object> g = backend.store().find("mine_goods", "product_name", "玻璃水杯");
        assertEquals("-1", g.get("product_price"));
        // A product_isgrounding of "1" is the published state expected for goods added here.
        assertEquals("1", g.get("product_isgrounding"));
    }
}
