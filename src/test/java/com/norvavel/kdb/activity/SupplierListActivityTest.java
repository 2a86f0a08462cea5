/*
 * Walks the supplier screens against the backend store. The list opens a detail, the detail opens
 * the edit screen, and saving there must show the new phone both in the detail, which is still
 * open, and in the store. A second test checks that the add screen refuses to save without a photo
 * and leaves the supplier table as it was.
 */
package com.norvavel.kdb.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.norvavel.kdb.KdbTestBase;
import com.norvavel.kdb.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SupplierListActivityTest extends KdbTestBase {

    /** A listed supplier opens its detail, is edited there, and the detail reloads. */
    @Test
    public void supplierIsOpenedAndEdited() throws Exception {
        SupplierListActivity list = launch(SupplierListActivity.class, new Intent());
        // The list is expected to hold four rows; the second row opens the supplier whose id is 1,
        // as the store checks below show.
        waitFor(() -> rows(list.findViewById(R.id.rv_customer)) == 4);
        row(list.findViewById(R.id.rv_customer), 1).performClick();
        SupplierDetailActivity detail = launch(SupplierDetailActivity.class, shadowOf(list).getNextStartedActivity());
        TextView phone = detail.findViewById(R.id.tv_phone);
        waitFor(() -> "13722220001".equals(phone.getText().toString()));
        // Opening the detail is expected to raise that supplier's click count in the store to 4.
        waitFor(() -> "4".equals(String.valueOf(backend.store().find("kdb_suppliers", "id", "1").get("clicks"))));

        detail.findViewById(R.id.iv_edit).performClick();
        AddSupplierActivity edit = launch(AddSupplierActivity.class, shadowOf(detail).getNextStartedActivity());
        ((TextView) edit.findViewById(R.id.et_phone)).setText("13722229999");
        edit.findViewById(R.id.tv_ok).performClick();
        // The detail is not launched again, so this waits for the open detail to reload itself
        // after the edit is saved.
        waitFor(() -> "13722229999".equals(phone.getText().toString()));
        assertEquals("13722229999", backend.store().find("kdb_suppliers", "id", "1").get("telephone"));
    }

    /** A new supplier needs a photo before anything is sent. */
    @Test
    public void newSupplierWithoutPhotoIsRefused() throws Exception {
        AddSupplierActivity add = launch(AddSupplierActivity.class, new Intent());
        ((TextView) add.findViewById(R.id.et_supplier)).setText("Blue Sea");
        add.findViewById(R.id.tv_ok).performClick();
        assertEquals("请选择照片", toast());
        // settle runs pending work, so any request sent despite the toast would reach the table;
        // the count must stay at 2.
        settle();
        assertEquals(2, backend.store().table("kdb_suppliers").size());
    }
}
