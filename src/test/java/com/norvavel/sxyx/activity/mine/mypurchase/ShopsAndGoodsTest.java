/*
 * Tests the purchase area's shop, goods and market screens on PurchaseTestBase, which supplies
 * backend, await, row, texts and map. Each next screen is built from the intent the previous one
 * recorded, or from one made by hand when a test skips the navigation. After a save, the backend
 * store is read to check what was submitted. rowWith waits for a loaded row that holds a given
 * view, and text reads that view's text, so assertions can run on lists that fill asynchronously.
 */
package com.norvavel.sxyx.activity.mine.mypurchase;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.norvavel.sxyx.R;
import com.norvavel.sxyx.util.RecordHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/** Product edited from its detail; the market without a customer, filtered by a picked shop; shop list and server edit, goods list and detail, goods added today. */
@RunWith(RobolectricTestRunner.class)
public class ShopsAndGoodsTest extends PurchaseTestBase {

    /**
     * On each poll the loop reads the adapter again, since it may be attached late, and stops at
     * the first row that has a view with the given id. The assignment inside the return is always
     * non-null and so yields true, which ends the wait. If await gives up without a match,
     * found[0] stays null.
     */
    static View rowWith(Activity a, int list, final int id) throws Exception {
        final RecyclerView rv = a.findViewById(list);
        final View[] found = new View[1];
        await(() -> {
            for (int i = 0; rv.getAdapter() != null && i < rv.getAdapter().getItemCount(); i++) {
                View v = row(rv, i);
                if (v != null && v.findViewById(id) != null) return (found[0] = v) != null;
            }
            return false;
        });
        return found[0];
    }

    /**
     * Throws ClassCastException when the view is not a TextView, and NullPointerException when the
     * row has no view with that id.
     */
    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void shopRowOpensTheServerEditWhichSaves() throws Exception {
        MyShopActivity shops = Robolectric.buildActivity(MyShopActivity.class).setup().get();
        View shop = rowWith(shops, R.id.rv_shop, R.id.tv_shop);
        assertEquals("宁波海风家居", text(shop, R.id.tv_shop));
        shop.performClick();
        // The edit screen is built from the intent the shop click recorded, so it gets whatever
        // extras the list passes.
        final ShopDetailActivity edit = Robolectric.buildActivity(ShopDetailActivity.class, shadowOf(shops).getNextStartedActivity()).setup().get();
        final EditText phone = edit.findViewById(R.id.et_phone);
        await(() -> "13900000002".equals(phone.getText().toString()));
        phone.setText("13911112222");
        edit.findViewById(R.id.tv_save).performClick();
        await(edit::isFinishing);
        // The phone field is saved into cus_boss_tel of the shop whose supplier_id is 2, the shop
        // opened from the list.
        assertEquals("13911112222", backend.store().find("mypurchase_shop", "supplier_id", "2").get("cus_boss_tel"));
    }

    @Test
    public void shopEditShowsItsOwnLegalPerson() throws Exception {
        // The extras are set by hand, opening shop 2 in mode 1 without going through the list.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopDetailActivity.class).putExtra("mode", 1).putExtra("supplier_id", "2").putExtra("force_submit", true);
        final ShopDetailActivity edit = Robolectric.buildActivity(ShopDetailActivity.class, intent).setup().get();
        final EditText phone = edit.findViewById(R.id.et_phone);
        await(() -> "13900000002".equals(phone.getText().toString()));
        // The name field and the legal-person field are each filled from that shop's own data, so
        // they hold different values.
        assertEquals("周", ((EditText) edit.findViewById(R.id.et_name)).getText().toString());
        assertEquals("周海", ((EditText) edit.findViewById(R.id.et_legal)).getText().toString());
    }

    /** A shop picture is saved from its preview; closing the preview before the save ends still ends the loading. */
    @Test
    public void pictureSavedFromAClosedPreviewEndsTheLoading() throws Exception {
        // Shop 1 is given a single picture, for which the image list shows two items.
        backend.store().find("mypurchase_shop", "supplier_id", "1").put("cus_picpath", Arrays.asList("http://img.example/shop.jpg"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopDetailActivity.class).putExtra("mode", 1).putExtra("supplier_id", "1");
        final ShopDetailActivity edit = Robolectric.buildActivity(ShopDetailActivity.class, intent).setup().get();
        final RecyclerView images = edit.findViewById(R.id.rv_image);
        await(() -> images.getAdapter().getItemCount() == 2);
        row(images, 0).findViewById(R.id.iv_image).performClick();
        await(() -> edit.getSupportFragmentManager().findFragmentByTag("preview") != null);
        DialogFragment preview = (DialogFragment) edit.getSupportFragmentManager().findFragmentByTag("preview");
        ViewPager pager = preview.getDialog().findViewById(R.id.vp_image_preview);
        // A long press on the preview's first page opens the dialog of picture actions; its first
        // row saves the picture.
        pager.getChildAt(0).performLongClick();
        Dialog choose = ShadowDialog.getLatestDialog();
        // The preview is dismissed while the download is still held, and idleMainLooper runs the
        // dismissal's pending main-thread work before the lock is released.
        synchronized (backend.store()) { // the picture's download waits until the preview is closed
            row(choose.findViewById(R.id.rv_select), 0).performClick();
            preview.dismiss();
            ShadowLooper.idleMainLooper();
        }
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        // The toast marks the end of the save. Every dialog ever shown must now be closed, which
        // includes the loading dialog.
        for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d.isShowing());
    }

    @Test
    public void goodsAddedTodayAreListedAndOpenTheirDetail() throws Exception {
        // The create_time is today's date, so the list started with type 1 includes this product.
        // The picture list is a mutable ArrayList.
        Map<String, Object> p = backend.store().insert("mypurchase_product", map("supplier_id", "1", "name", "陀螺", "price", "8",
                "supply_price", "5", "box_quantity", "100", "unit", "个", "pic", new ArrayList<>(Arrays.asList("http://img.example/t.jpg")),
                "create_time", LocalDate.now().toString(), "create_uid", "1"));
        // The detail and the edits look products up by product_id, so the generated id is copied
        // into it.
        p.put("product_id", p.get("id"));
        Intent today = new Intent(RuntimeEnvironment.getApplication(), NewAddGoodsActivity.class).putExtra("type", 1);
        NewAddGoodsActivity list = Robolectric.buildActivity(NewAddGoodsActivity.class, today).setup().get();
        View row = rowWith(list, R.id.rv_shop, R.id.tv_name);
        assertEquals("陀螺", text(row, R.id.tv_name));
        row.performClick();
        final GoodsDetailActivity detail = Robolectric.buildActivity(GoodsDetailActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        await(() -> "陀螺".equals(((TextView) detail.findViewById(R.id.tv_product_name)).getText().toString()));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.tv_edit).getVisibility());
    }

    @Test
    public void voiceNoteHeldByTheStandInIsDownloadedAndPlays() throws Exception {
        // The four bytes are stored in the backend, and audio_path points at them. The nanoTime
        // title gives a fresh local path, so no file left by an earlier run can pass the byte
        // check.
        byte[] voice = {1, 2, 3, 4};
        Map<String, Object> p = backend.store().find("mypurchase_product", "product_id", "1");
        p.put("audio_path", "http://audio.example/" + backend.store().saveFile("note.m4a", voice));
        p.put("audio_title", "note" + System.nanoTime());
        File local = new File(RecordHelper.filePath(RuntimeEnvironment.getApplication(), (String) p.get("audio_title")));
        // ShadowMediaPlayer needs media info registered for a data source, or preparing it fails.
        // This gives the local file a 1000 ms length and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(local.toString()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodsDetailActivity.class).putExtra("id", "1");
        final GoodsDetailActivity detail = Robolectric.buildActivity(GoodsDetailActivity.class, intent).setup().get();
        await(() -> detail.findViewById(R.id.iv_play).getVisibility() == View.VISIBLE);
        assertArrayEquals(voice, Files.readAllBytes(local.toPath()));
    }

    @Test
    public void myGoodsAreSearchedAndAShopListsOnlyItsGoods() throws Exception {
        MyGoodsActivity mine = Robolectric.buildActivity(MyGoodsActivity.class).setup().get();
        final RecyclerView rv = mine.findViewById(R.id.rv_shop);
        EditText search = mine.findViewById(R.id.et_search);
        search.setText("积木");
        // onEditorAction with IME_ACTION_SEARCH runs the field's search action, as the keyboard's
        // search key would.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        await(() -> texts(rv, R.id.tv_name).equals(Collections.singletonList("积木套装")));

        final List<String> own = new ArrayList<>();
        // add(0, ...) reverses the store's order of shop 2's goods, and the shop screen must show
        // exactly that list.
        for (Map<String, Object> p : backend.store().where("mypurchase_product", "supplier_id", "2")) own.add(0, (String) p.get("name"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopGoodsActivity.class).putExtra("supplier_id", "2").putExtra("name", "x");
        ShopGoodsActivity shop = Robolectric.buildActivity(ShopGoodsActivity.class, intent).setup().get();
        final RecyclerView goods = shop.findViewById(R.id.rv_shop);
        await(() -> texts(goods, R.id.tv_name).equals(own));
        rowWith(shop, R.id.rv_shop, R.id.tv_name).performClick();
        assertEquals(GoodsDetailActivity.class.getName(), shadowOf(shop).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void productEditedFromItsDetailIsSubmittedAndTheDetailReloads() throws Exception {
        // As with the shop edit, "force_submit" is set on the intent by hand.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodsDetailActivity.class).putExtra("id", "1").putExtra("force_submit", true);
        final GoodsDetailActivity detail = Robolectric.buildActivity(GoodsDetailActivity.class, intent).setup().get();
        final TextView price = detail.findViewById(R.id.tv_price);
        await(() -> detail.findViewById(R.id.tv_edit).getVisibility() == View.VISIBLE);
        detail.findViewById(R.id.tv_edit).performClick();
        final AddGoodsActivity edit = Robolectric.buildActivity(AddGoodsActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        ((EditText) edit.findViewById(R.id.et_price)).setText("39.9");
        edit.findViewById(R.id.tv_save).performClick();
        await(edit::isFinishing);
        // The price is saved as the text typed, "39.9". The detail reloads afterwards and shows it
        // with the ¥ prefix.
        assertEquals("39.9", backend.store().find("mypurchase_product", "product_id", "1").get("price"));
        await(() -> "¥39.9".equals(price.getText().toString()));
    }

    @Test
    public void marketWithoutCustomerListsOnlyThePickedShopsGoods() throws Exception {
        Intent select = new Intent(RuntimeEnvironment.getApplication(), MyCustomerActivity.class).putExtra("isSelect", true);
        MyCustomerActivity customers = Robolectric.buildActivity(MyCustomerActivity.class, select).setup().get();
        // Skipping the customer pick starts the market without a customer.
        customers.findViewById(R.id.tv_skip).performClick();
        MarketActicity m = Robolectric.buildActivity(MarketActicity.class, shadowOf(customers).getNextStartedActivity()).setup().get();
        // The market's goods must have loaded before the shop filter is opened.
        rowWith(m, R.id.rv_goods, R.id.tv_shop);
        m.findViewById(R.id.layout_choose).performClick();
        // The shop list is built from the for-result intent, so it acts as a picker: a row click
        // sets the result rather than opening the shop.
        Intent pick = shadowOf(m).getNextStartedActivityForResult().intent;
        MyShopActivity shops = Robolectric.buildActivity(MyShopActivity.class, pick).setup().get();
        View shop = rowWith(shops, R.id.rv_shop, R.id.tv_shop);
        final String name = text(shop, R.id.tv_shop);
        shop.performClick();
        // Robolectric does not return results between activities on its own, so the picker's code
        // and intent are passed to the market's onActivityResult here.
        shadowOf(m).receiveResult(pick, shadowOf(shops).getResultCode(), shadowOf(shops).getResultIntent());
        final RecyclerView goods = m.findViewById(R.id.rv_goods);
        // Every row's shop name must be the picked one. An empty list gives an empty set, which
        // fails, so at least one row is required.
        await(() -> new HashSet<>(texts(goods, R.id.tv_shop)).equals(Collections.singleton(name)));
    }
}
