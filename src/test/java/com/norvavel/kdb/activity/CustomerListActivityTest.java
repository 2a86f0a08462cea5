/*
 * Covers the customer list end to end: adding a customer through the form, filtering by search,
 * handing a pick back to the caller, picking a delivery address, and deleting a customer. Each
 * test opens the list first, then a second screen, and waits for the list to reload on its own
 * after that screen finishes. Row counts include the letter rows the list groups customers under.
 */
package com.norvavel.kdb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.norvavel.kdb.KdbTestBase;
import com.norvavel.kdb.R;
import com.norvavel.kdb.bean.CustomerInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomerListActivityTest extends KdbTestBase {

    /** A customer is added, found by search and picked; its delivery address is picked. */
    @Test
    public void customerIsAddedSearchedAndPicked() throws Exception {
        // With choose set, a tapped row sets the activity result with the customer.
        CustomerListActivity list = launch(CustomerListActivity.class, new Intent().putExtra("choose", true));
        waitFor(() -> rows(list.findViewById(R.id.rv_customer)) == 6);

        AddCustomerActivity add = launch(AddCustomerActivity.class, new Intent());
        ((TextView) add.findViewById(R.id.et_customer)).setText("Carol");
        ((TextView) add.findViewById(R.id.et_phone)).setText("13911110009");
        add.findViewById(R.id.tv_ok).performClick();
        waitFor(add::isFinishing);
        // Carol brings two rows, her own and a letter row, so 6 becomes 8.
        waitFor(() -> rows(list.findViewById(R.id.rv_customer)) == 8);

        ((TextView) list.findViewById(R.id.et_search)).setText("car");
        // Filtering takes effect at once, as no wait precedes this check: a letter row and Carol
        // make the two rows, so Carol is at position 1.
        assertEquals(2, rows(list.findViewById(R.id.rv_customer)));
        row(list.findViewById(R.id.rv_customer), 1).performClick();
        Intent picked = shadowOf(list).getResultIntent();
        assertEquals("Carol", picked.getStringExtra("customer_name"));
        // The returned id must be the one the backend gave Carol's stored row.
        assertEquals(backend.store().find("kdb_customers", "name", "Carol").get("id"), picked.getStringExtra("customer_id"));

        // Customer 1 has two addresses; tapping one sets the result with its address text.
        AdressListActivity addresses = launch(AdressListActivity.class, new Intent().putExtra("customer_id", "1"));
        waitFor(() -> rows(addresses.findViewById(R.id.rv_adress)) == 2);
        row(addresses.findViewById(R.id.rv_adress), 1).performClick();
        assertEquals("北街1号后门", shadowOf(addresses).getResultIntent().getStringExtra("address"));
    }

    /** Deleting a customer removes it, closes the form and reloads the list. */
    @Test
    public void deletedCustomerLeavesTheList() throws Exception {
        CustomerListActivity list = launch(CustomerListActivity.class, new Intent());
        waitFor(() -> rows(list.findViewById(R.id.rv_customer)) > 0);
        int before = rows(list.findViewById(R.id.rv_customer));
        CustomerInfo bob = new CustomerInfo();
        bob.id = "3";
        bob.name = "Bob";
        // Passing an existing customer as info opens the form for editing; only id and name are
        // set, and the delete needs no more.
        AddCustomerActivity edit = launch(AddCustomerActivity.class, new Intent().putExtra("info", bob));
        edit.findViewById(R.id.tv_delete).performClick();
        // Delete first asks; the positive button carries it out.
        confirmDialog();
        waitFor(edit::isFinishing);
        assertNull(backend.store().find("kdb_customers", "id", "3"));
        // Bob was alone under "B": his row and the letter row go
        waitFor(() -> rows(list.findViewById(R.id.rv_customer)) == before - 2);
    }
}
