package com.norvavel.sxyx.activity.mine.mypurchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;

import com.google.gson.Gson;
import com.norvavel.sxyx.R;
import com.norvavel.sxyx.bean.MyGoodsDetailResponse;
import com.norvavel.sxyx.service.UploadService;
import com.norvavel.sxyx.util.DBManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

/** mypurchase-5, 6, 10: a new shop saved as a draft (card picked from the gallery), drafts uploaded (the card as a stored file) through UploadService. */
@RunWith(RobolectricTestRunner.class)
public class DraftsTest extends PurchaseTestBase {

    /** Binding reaches the app's own service, as the system would bind it. */
    @Before
    public void bindUploadService() {
        UploadService service = Robolectric.setupService(UploadService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), UploadService.class), service.onBind(new Intent()));
    }

    static void uploadAll(Activity a) throws Exception {
        a.findViewById(R.id.tv_all).performClick();
        a.findViewById(R.id.tv_upload).performClick();
        await(a::isFinishing);
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newShopSavedAsADraftIsUploadedWithItsCard() throws Exception {
        MyShopActivity shops = Robolectric.buildActivity(MyShopActivity.class).setup().get();
        shops.findViewById(R.id.tv_add).performClick();
        ShopDetailActivity add = Robolectric.buildActivity(ShopDetailActivity.class, shadowOf(shops).getNextStartedActivity()).setup().get();
        add.findViewById(R.id.iv_card_select).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_gallery).performClick();
        File card = new File(RuntimeEnvironment.getApplication().getCacheDir(), "card.jpg");
        try (FileOutputStream out = new FileOutputStream(card)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Intent picker = shadowOf(add).getNextStartedActivityForResult().intent;
        shadowOf(add).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(card)));
        ((EditText) add.findViewById(R.id.et_shop)).setText("温州五金店");
        ((EditText) add.findViewById(R.id.et_name)).setText("王");
        ((EditText) add.findViewById(R.id.et_phone)).setText("13700000009");
        add.findViewById(R.id.tv_save).performClick();
        assertEquals("保存成功!", ShadowToast.getTextOfLatestToast());

        uploadAll(Robolectric.buildActivity(MyShopLocalActivity.class, shadowOf(add).getNextStartedActivity()).setup().get());
        Map<String, Object> shop = backend.store().find("mypurchase_shop", "cus_full_name", "温州五金店");
        assertEquals("13700000009", shop.get("cus_boss_tel"));
        assertTrue(String.valueOf(shop.get("cus_cards")).matches("\\d+_.+\\.jpg"));
    }

    @Test
    public void goodsDraftIsUploaded() throws Exception {
        MyGoodsDetailResponse.MyGoodsDetailInfo d = new MyGoodsDetailResponse.MyGoodsDetailInfo();
        d.name = "发条青蛙";
        d.price = "6";
        d.supplier_id = "1";
        d.pic = new ArrayList<>(Collections.singletonList("http://img.example/frog.jpg"));
        DBManager.getInstance().add("1", null, new Gson().toJson(d), DBManager.Type.GOODS);
        uploadAll(Robolectric.buildActivity(MyGoodsLocalActivity.class).setup().get());
        assertEquals("6", backend.store().find("mypurchase_product", "name", "发条青蛙").get("price"));
    }
}
