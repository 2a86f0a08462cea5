/*
 * Drives the scan screen without a camera by calling its success callback with the scanned text,
 * then checks where the screen goes. An unknown barcode only raises a toast. A known barcode or an
 * order link finishes the screen and starts the matching detail screen. A scan started for a
 * result finishes with the product in the result intent and starts nothing. Each test waits for
 * the finishing flag before reading the started or result intent, because the screen finishes only
 * once its lookup has answered.
 */
package com.norvavel.kdb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.norvavel.kdb.KdbTestBase;
import com.norvavel.kdb.activity.yxsc.SCOrderDetailsActivity;
import com.norvavel.kdb.bean.GoodsInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The camera is a device: each test hands the scanned text to the screen as the scanner would. */
@RunWith(RobolectricTestRunner.class)
public class ScanQRCodeActivityTest extends KdbTestBase {

    /** A product barcode opens the product; an order code opens the order. */
    @Test
    public void barcodeOpensProductAndOrderCodeOpensOrder() throws Exception {
        ScanQRCodeActivity goods = launch(ScanQRCodeActivity.class, new Intent().putExtra("type", ScanQRCodeActivity.TYPE_GOODS));
        goods.onScanQRCodeSuccess("6900000000000");
        // The first barcode has no product, so the same screen stays open, shows the toast and is
        // reused for the next scan.
        waitFor(() -> "条码无效或对应商品不存在".equals(toast()));
        goods.onScanQRCodeSuccess("6900000000024");
        waitFor(goods::isFinishing);
        Intent detail = shadowOf(goods).getNextStartedActivity();
        assertEquals(GoodsDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The product's id arrives as a string extra, "2" for this barcode.
        assertEquals("2", detail.getStringExtra("id"));

        ScanQRCodeActivity order = launch(ScanQRCodeActivity.class, new Intent().putExtra("type", ScanQRCodeActivity.TYPE_ORDER));
        order.onScanQRCodeSuccess("http://kdb.platform.example/order?id=1001");
        waitFor(order::isFinishing);
        assertEquals(SCOrderDetailsActivity.class.getName(), shadowOf(order).getNextStartedActivity().getComponent().getClassName());
    }

    /** A scan started for a result hands the product back to the caller. */
    @Test
    public void scanForResultReturnsTheProduct() throws Exception {
        Activity caller = launch(BillActivity.class, new Intent());
        // startFor only starts the scan from the caller with request code 3, so the started intent
        // is taken and launched by hand to give the scan screen the same extras.
        ScanQRCodeActivity.startFor(caller, 3);
        ScanQRCodeActivity scan = launch(ScanQRCodeActivity.class, shadowOf(caller).getNextStartedActivity());
        scan.onScanQRCodeSuccess("6900000000017");
        waitFor(scan::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        GoodsInfo info = shadowOf(scan).getResultIntent().getParcelableExtra("goodsInfo");
        assertEquals("Apple", info.name);
        // In result mode the screen returns the product and opens no detail screen.
        assertTrue(shadowOf(scan).getNextStartedActivity() == null);
    }
}
