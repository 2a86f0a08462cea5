/*
 * Drives the purchase statistics screens against the class's backend: the home's purchase tab and
 * its department chooser, then the query screen, the customer list behind the "新增客户" row and the
 * customer editor. Each step builds the next activity from the intent the previous one started,
 * waits for replies with await and finds rows by their text. The last test ends by checking that
 * the edit reached the stored customer row.
 */
package com.norvavel.sxyx.activity.statistics;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norvavel.sxyx.R;
import com.norvavel.sxyx.activity.mine.StatisticsActivity;
import com.norvavel.sxyx.activity.mine.mypurchase.CustomerDetailActivity;
import com.norvavel.sxyx.activity.mine.mypurchase.PurchaseTestBase;
import com.norvavel.sxyx.fragment.MyPurchaseStatisticsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Map;

/** The home's default query (the last 7 days), its new-customer list, and the customer edited. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseStatisticsTest extends PurchaseTestBase {

    /**
     * Waits for more than one item because a load-more list can show a lone empty-view row before
     * its reply arrives.
     */
    static RecyclerView list(android.app.Activity a) throws Exception {
        final RecyclerView rv = a.findViewById(R.id.rv_statistics);
        await(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > 1);
        return rv;
    }

    /** The first laid-out row whose tv_name reads the text. */
    static View find(RecyclerView rv, String text) {
        // row lays the list out in a 1080 by 4000 pixel box, so a row outside it comes back null
        // and is skipped here.
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            View v = row(rv, i);
            TextView name = v == null ? null : (TextView) v.findViewById(R.id.tv_name);
            TextView col = v == null ? null : (TextView) v.findViewById(R.id.tv_column1);
            // A row matches when tv_name contains the text or tv_column1 equals it; a row with
            // neither view is passed over.
            if ((name != null && name.getText().toString().contains(text)) || (col != null && col.getText().toString().equals(text))) return v;
        }
        throw new AssertionError("no row " + text);
    }

    /**
     * Returns the first attached fragment that is a MyPurchaseStatisticsFragment, or null when
     * there is none.
     */
    static Fragment purchaseTab(StatisticsActivity home) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) if (f instanceof MyPurchaseStatisticsFragment) return f;
        return null;
    }

    /** The query's department is chosen from the company's departments and people. */
    @Test
    public void departmentIsChosenForTheQuery() throws Exception {
        Fragment tab = purchaseTab(Robolectric.buildActivity(StatisticsActivity.class).setup().get());
        View form = rowWith((RecyclerView) tab.getView().findViewById(R.id.rv_statistics), R.id.layout_department);
        form.findViewById(R.id.layout_department).performClick();
        await(() -> tab.getChildFragmentManager().findFragmentByTag("choose") != null);
        RecyclerView rv = ((DialogFragment) tab.getChildFragmentManager().findFragmentByTag("choose")).getDialog().findViewById(R.id.rv_department);
        // Takes the department name of the third stored staff row, so the staff table must hold at
        // least three rows.
        String dept = (String) backend.store().table("mypurchase_staff").get(2).get("dept_name");
        await(() -> rv.getAdapter().getItemCount() > 0);
        // The chooser's rows are TextViews themselves; every row whose text equals the department
        // is clicked, not just the first.
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) if (dept.equals(((TextView) row(rv, i)).getText().toString())) row(rv, i).performClick();
        assertEquals(dept, ((TextView) form.findViewById(R.id.tv_department)).getText().toString());
    }

    @Test
    public void todaysNewCustomerIsCountedListedAndEditable() throws Exception {
        String today = LocalDate.now().toString();
        // create_uid "1" matches the userid signed in by the base class, and a create_time of
        // today keeps the customer inside the default last-7-days query.
        Map<String, Object> c = backend.store().insert("mypurchase_customer", map("cus_full_name", "Crown Imports", "cus_tel", "13811112222",
                "cus_status", "意向", "cus_cards", "http://img.example/c.jpg", "cus_coop_type", "批发", "cus_source", "网络",
                "cus_final", "现金结算", "cus_file_name", new ArrayList<>(), "create_time", today, "create_uid", "1"));
        // Copies the generated id into cus_id; the same map is read again at the end, so the test
        // depends on it reflecting the stored row after the save.
        c.put("cus_id", c.get("id"));

        StatisticsActivity home = Robolectric.buildActivity(StatisticsActivity.class).setup().get();
        View form = rowWith((RecyclerView) purchaseTab(home).getView().findViewById(R.id.rv_statistics), R.id.btn_query);
        form.findViewById(R.id.btn_query).performClick();
        PurchaseStatisticsQueryActivity q = Robolectric.buildActivity(PurchaseStatisticsQueryActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        View customers = find(list(q), "新增客户");
        // Strips every non-digit from the count, so "(1)" becomes "1", the single customer
        // inserted above.
        assertEquals("1", ((TextView) customers.findViewById(R.id.tv_num)).getText().toString().replaceAll("\\D", ""));
        customers.performClick();

        Intent detail = shadowOf(q).getNextStartedActivity();
        CustomerStatisticsActivity s = Robolectric.buildActivity(CustomerStatisticsActivity.class, detail).setup().get();
        find(list(s), "Crown Imports").performClick();

        final CustomerDetailActivity edit = Robolectric.buildActivity(CustomerDetailActivity.class, shadowOf(s).getNextStartedActivity()).setup().get();
        final EditText name = edit.findViewById(R.id.et_name);
        // Waits until the editor shows the stored name, so the form is filled before the name is
        // changed.
        await(() -> "Crown Imports".equals(name.getText().toString()));
        name.setText("Crown Imports Ltd");
        edit.findViewById(R.id.tv_save).performClick();
        await(() -> "Crown Imports Ltd".equals(c.get("cus_full_name")));
        // Passes once the editor finishes itself after the save.
        await(edit::isFinishing);
    }
}
