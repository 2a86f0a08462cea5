/*
 * Robolectric tests of the draft path. A shop or product is filled in and saved locally, then sent
 * in one batch from its drafts screen, with its picture uploaded along with it. The @Before binds
 * a real UploadService, so the drafts screens reach it through bindService. pickPicture answers
 * the gallery picker with a freshly written JPEG. uploadAll selects every draft, waits for the
 * screen to finish and checks the toast. Uploaded picture names are checked against the STORED
 * pattern, and the offline test stops the backend mid-batch and starts a new one in finally.
 */
package com.norvavel.sxyx.activity.mine.mypurchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.norvavel.sxyx.R;
import com.norvavel.sxyx.bean.ShopDetailResponse;
import com.norvavel.sxyx.util.DBManager;
import com.norvavel.sxyx.activity.home.GoodsClassificationActivity;
import com.norvavel.sxyx.service.UploadService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import backend.Backend;

/** A new shop and a new product saved as drafts (pictures from the gallery), then uploaded with their pictures through UploadService. */
@RunWith(RobolectricTestRunner.class)
public class DraftsTest extends PurchaseTestBase {
    /** The name the stand-in gives an uploaded picture. */
    static final String STORED = "\\d+_.+\\.jpg";

    /** Binding reaches the app's own service, as the system would bind it. */
    @Before
    public void bindUploadService() {
        // setupService runs the service through its create lifecycle. Its onBind binder is what
        // any bindService call for the UploadService component then receives.
        UploadService service = Robolectric.setupService(UploadService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), UploadService.class), service.onBind(new Intent()));
    }

    /** Picks a picture from the gallery in the screen's photo popup, as the platform's picker would answer. */
    static void pickPicture(Activity a) throws Exception {
        // The photo popup must already be showing. The caller opens it by tapping its image slot
        // first.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_gallery).performClick();
        // The same file name is reused on every call and overwritten with an 8x8 JPEG.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picture.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // getNextStartedActivityForResult takes the picker intent that the gallery tap started.
        // receiveResult sends RESULT_OK and the file Uri back to that activity.
        Intent picker = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
    }

    /**
     * Selects all drafts and starts the upload, then returns only after the screen finishes. The
     * toast is checked afterwards, so a batch that finished without success fails here.
     */
    static void uploadAll(Activity a) throws Exception {
        a.findViewById(R.id.tv_all).performClick();
        a.findViewById(R.id.tv_upload).performClick();
        await(a::isFinishing);
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
    }

    /** A new shop with its card picked from the gallery, saved as a draft; returns the drafts screen that opens. */
    static MyShopLocalActivity shopDraft(String shop, String name, String phone) throws Exception {
        // Storage permissions are granted before the picture pick, so no permission request
        // interrupts it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MyShopActivity shops = Robolectric.buildActivity(MyShopActivity.class).setup().get();
        shops.findViewById(R.id.tv_add).performClick();
        // The add screen is built from the intent MyShopActivity started, so it receives whatever
        // extras the app passes.
        ShopDetailActivity add = Robolectric.buildActivity(ShopDetailActivity.class, shadowOf(shops).getNextStartedActivity()).setup().get();
        add.findViewById(R.id.iv_card_select).performClick();
        pickPicture(add);
        ((EditText) add.findViewById(R.id.et_shop)).setText(shop);
        ((EditText) add.findViewById(R.id.et_name)).setText(name);
        ((EditText) add.findViewById(R.id.et_phone)).setText(phone);
        // Saving a draft shows the success toast and starts the drafts screen. That screen is
        // built from the started intent and returned.
        add.findViewById(R.id.tv_save).performClick();
        assertEquals("保存成功!", ShadowToast.getTextOfLatestToast());
        return Robolectric.buildActivity(MyShopLocalActivity.class, shadowOf(add).getNextStartedActivity()).setup().get();
    }

    @Test
    public void newShopSavedAsADraftIsUploadedWithItsCard() throws Exception {
        uploadAll(shopDraft("温州五金店", "王", "13700000009"));
        Map<String, Object> shop = backend.store().find("mypurchase_shop", "cus_full_name", "温州五金店");
        assertEquals("13700000009", shop.get("cus_boss_tel"));
        // cus_cards must hold the uploaded card's stored name, which matches STORED as digits, an
        // underscore, any text and ".jpg", and not the local file name.
        assertTrue(String.valueOf(shop.get("cus_cards")).matches(STORED));
    }

    @Test
    public void newProductSavedAsADraftIsUploadedWithItsPicture() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MyGoodsActivity goods = Robolectric.buildActivity(MyGoodsActivity.class).setup().get();
        goods.findViewById(R.id.tv_add).performClick();
        ActivityController<AddGoodsActivity> controller = Robolectric.buildActivity(AddGoodsActivity.class, shadowOf(goods).getNextStartedActivity()).setup();
        AddGoodsActivity add = controller.get();
        // Position 0 of the image list opens the photo popup that pickPicture then uses.
        row((RecyclerView) add.findViewById(R.id.rv_image), 0).performClick();
        pickPicture(add);

        // The category is chosen across two classification screens: the first top-level row is
        // tapped, then the sub screen confirms.
        add.findViewById(R.id.layout_type).performClick();
        GoodsClassificationActivity top = Robolectric.buildActivity(GoodsClassificationActivity.class, shadowOf(add).getNextStartedActivity()).setup().get();
        final RecyclerView categories = top.findViewById(R.id.rv_classification);
        await(() -> row(categories, 0) != null);
        // The first child of the row shows the category name. It is read before the tap so it can
        // be compared with the stored classify.
        final String category = ((TextView) ((ViewGroup) row(categories, 0)).getChildAt(0)).getText().toString();
        row(categories, 0).performClick();
        GoodsClassificationActivity sub = Robolectric.buildActivity(GoodsClassificationActivity.class, shadowOf(top).getNextStartedActivity()).setup().get();
        sub.findViewById(R.id.tv_confirm).performClick();
        // The sub screen's started intent is fed back through newIntent, as the category result
        // reaching the add screen.
        controller.newIntent(shadowOf(sub).getNextStartedActivity());

        // These are parallel arrays: each field id gets the value at the same index, so et_price
        // gets "6" and et_box_number gets "120".
        int[] fields = {R.id.et_goods_name, R.id.et_price, R.id.et_supply_price, R.id.et_box_number, R.id.et_unit};
        String[] values = {"发条青蛙", "6", "4", "120", "个"};
        for (int i = 0; i < fields.length; i++) ((EditText) add.findViewById(fields[i])).setText(values[i]);
        add.findViewById(R.id.tv_save).performClick();
        assertEquals("保存成功!", ShadowToast.getTextOfLatestToast());

        uploadAll(Robolectric.buildActivity(MyGoodsLocalActivity.class, shadowOf(add).getNextStartedActivity()).setup().get());
        Map<String, Object> p = backend.store().find("mypurchase_product", "name", "发条青蛙");
        assertEquals(category, p.get("classify"));
        // pic is stored as a bracketed list with one uploaded name, so the pattern wraps STORED in
        // [ and ].
        assertTrue(String.valueOf(p.get("pic")).matches("\\[" + STORED + "]"));
    }

    @Test
    public void shopDraftSentWhileOfflineEndsTheUploadAsFailed() throws Exception {
        MyShopLocalActivity local = shopDraft("台州灯具店", "李", "13700000010");

        // The server can't be reached while the card picture is sent.
        backend.stop();
        // finally starts a new backend and points the app at it even if the await times out, so
        // later tests have a server.
        try {
            local.findViewById(R.id.tv_all).performClick();
            local.findViewById(R.id.tv_upload).performClick();
            // The screen must still finish when the batch fails.
            await(local::isFinishing);
        } finally {
            backend = Backend.startAndPoint();
        }
        // The screen closed on the batch's end, and the draft is kept for another try.
        assertEquals(1, DBManager.getInstance().get("1", DBManager.Type.SHOP, ShopDetailResponse.ShopDetailInfo.class).size());
    }
}
