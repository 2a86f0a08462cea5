package com.norvavel.sxyx.activity.mine.mypurchase;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.google.gson.Gson;
import com.norvavel.sxyx.R;
import com.norvavel.sxyx.bean.MyGoodsDetailResponse;
import com.norvavel.sxyx.bean.ShopDetailResponse;
import com.norvavel.sxyx.service.UploadService;
import com.norvavel.sxyx.util.DBManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;

/** mypurchase-6, 10: saved drafts of a shop and a product, selected and uploaded through UploadService. */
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
    public void shopDraftIsUploaded() throws Exception {
        ShopDetailResponse.ShopDetailInfo d = new ShopDetailResponse.ShopDetailInfo();
        d.cus_full_name = "温州五金店";
        d.cus_cards = "http://img.example/card9.jpg";
        d.cus_boss_tel = "13700000009";
        DBManager.getInstance().add("1", null, new Gson().toJson(d), DBManager.Type.SHOP);
        uploadAll(Robolectric.buildActivity(MyShopLocalActivity.class).setup().get());
        assertEquals("13700000009", backend.store().find("mypurchase_shop", "cus_full_name", "温州五金店").get("cus_boss_tel"));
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
