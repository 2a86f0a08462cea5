/*
 * Tests the order list in its held and regular modes, chosen by the is_wait extra, and the path
 * from a listed order to its PDF preview. In the held list, approving and deleting each go through
 * a confirmation dialog and a backend call, after which the test waits first for the stored row to
 * change, then for the list to reload. The preview test reads the saved file from external storage
 * and checks its PDF header, its trailer and the order number.
 */
package com.norvavel.kdb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.norvavel.kdb.KdbTestBase;
import com.norvavel.kdb.R;
import com.norvavel.kdb.bean.BillInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MyBillActivityTest extends KdbTestBase {

    /** In the held list an ERP order is approved and a held order deleted. */
    @Test
    public void heldOrdersAreApprovedAndDeleted() throws Exception {
        MyBillActivity held = launch(MyBillActivity.class, new Intent().putExtra("is_wait", true));
        // the list holds a space row and a footer around the orders
        waitFor(() -> rows(held.findViewById(R.id.rv_order)) == 4);
        // Position 1 is the first order after the spacer row; the wait below shows it is order 3
        // in the backend.
        assertEquals("通过", ((TextView) row(held.findViewById(R.id.rv_order), 1).findViewById(R.id.tv_edit)).getText().toString());
        row(held.findViewById(R.id.rv_order), 1).findViewById(R.id.tv_edit).performClick();
        confirmDialog();
        // Approving clears the order's is_wait flag, so it leaves the held list and 4 rows become
        // 3.
        waitFor(() -> "0".equals(backend.store().find("kdb_orders", "id", "3").get("is_wait")));
        waitFor(() -> rows(held.findViewById(R.id.rv_order)) == 3);

        // Position 1 now holds order 2, which the delete removes from the backend.
        row(held.findViewById(R.id.rv_order), 1).findViewById(R.id.tv_delete).performClick();
        confirmDialog();
        waitFor(() -> backend.store().find("kdb_orders", "id", "2") == null);
        waitFor(() -> rows(held.findViewById(R.id.rv_order)) == 2);
    }

    /** A listed order opens read-only, and its preview downloads and shows its PDF. */
    @Test
    public void orderPreviewDownloadsThePdf() throws Exception {
        MyBillActivity mine = launch(MyBillActivity.class, new Intent().putExtra("is_wait", false));
        waitFor(() -> rows(mine.findViewById(R.id.rv_order)) >= 3);
        row(mine.findViewById(R.id.rv_order), 1).findViewById(R.id.tv_preview).performClick();
        Intent open = shadowOf(mine).getNextStartedActivity();
        // The list passes the whole order as a Parcelable, and the read-only screen shows it.
        BillInfo order = open.getParcelableExtra("info");
        BillViewActivity view = launch(BillViewActivity.class, open);
        assertEquals(order.customer_name, ((TextView) view.findViewById(R.id.tv_customer)).getText().toString());
        view.findViewById(R.id.tv_preview).performClick();
        Intent preview = shadowOf(view).getNextStartedActivity();
        assertEquals(BillPreviewActivity.class.getName(), preview.getComponent().getClassName());

        // the download is a plain HttpURLConnection to the order server, which reaches the stand-in
        File pdf = new File(Environment.getExternalStorageDirectory(), "order_" + order.id + ".pdf");
        // A file left from an earlier run would satisfy the wait at once, so it is removed first.
        pdf.delete();
        launch(BillPreviewActivity.class, preview);
        // The trailer is waited for too, since a partly written file already has a length.
        waitFor(() -> pdf.length() > 0 && new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1").endsWith("%%EOF\n"));
        String text = new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1");
        assertTrue(text.startsWith("%PDF") && text.contains(order.order_no));
        assertNull(toast());
    }
}
