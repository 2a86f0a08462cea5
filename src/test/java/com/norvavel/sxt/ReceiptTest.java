/*
 * Exercises the receipt side of the trade screens: the receipt list and its detail, the receipt
 * history, applying for a receipt, and creating, editing and searching orders. Each test builds an
 * activity, uses waitFor to pump until backend data shows, follows a started intent into the next
 * screen with next, and checks views, toasts or rows in the sxt_receipts and sxt_orders tables.
 * Expected counts are read from the store while the test runs, so they follow whatever rows the
 * tables hold. choose and sheet open the contract and business type sheets of AddOrderActivity and
 * wait until they hold enough rows.
 */
package com.norvavel.sxt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.norvavel.sxt.activity.AddOrderActivity;
import com.norvavel.sxt.activity.ReceiptAct;
import com.norvavel.sxt.activity.ReceiptListAct;
import com.norvavel.sxt.activity.ReceiptManagerActivity;
import com.norvavel.sxt.activity.ReceiptOrderDetailAct;
import com.norvavel.sxt.activity.SXTResultOfReceiptActivity;
import com.norvavel.sxt.activity.SxtApplyReceiptActivity;
import com.norvavel.sxt.adapter.ExportOrderAdapter;
import com.norvavel.sxt.adapter.ReceiptListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ReceiptTest extends SxtTestBase {

    @Test
    public void receiptsPreviewHistoryAndDetail() throws Exception {
        ReceiptAct a = Robolectric.buildActivity(ReceiptAct.class).setup().get();
        RecyclerView rv = a.findViewById(R.id.recycleView);
        // The receipt count comes from the backend table, so the list must show exactly one row
        // per stored receipt.
        int count = backend.store().table("sxt_receipts").size();
        waitFor(() -> rv.getAdapter().getItemCount() == count);
        assertEquals(View.GONE, a.findViewById(R.id.ll_empty).getVisibility());
        // The last row is the receipt numbered LS-0001, which is the one the detail screen below
        // is expected to show.
        row(rv, count - 1).performClick();
        SXTResultOfReceiptActivity d = Robolectric.buildActivity(SXTResultOfReceiptActivity.class,
                next(a, SXTResultOfReceiptActivity.class)).setup().get();
        waitFor(() -> text(d, R.id.tv_number).equals("LS-0001"));
        // The detail maps the stored account type and status to string resources, so both are
        // compared against the resources rather than literal text.
        assertEquals(d.getString(R.string.nar_account), text(d, R.id.tv_account_type));
        assertEquals(d.getString(R.string.sxt_status_2), text(d, R.id.tv_state));
        assertEquals(1, ((RecyclerView) d.findViewById(R.id.rv_order_list)).getAdapter().getItemCount());

        // The bottom icon opens the receipt history, which must list the same number of receipts
        // as the first screen.
        tap(a.findViewById(R.id.iv_bottom));
        ReceiptListAct h = Robolectric.buildActivity(ReceiptListAct.class, next(a, ReceiptListAct.class)).setup().get();
        ReceiptListAdapter list = (ReceiptListAdapter) ((RecyclerView) h.findViewById(R.id.recycleView)).getAdapter();
        waitFor(() -> list.getmList() != null && list.getmList().size() == count);
    }

    @Test
    public void applyForAReceiptWithTheCheckedOrders() throws Exception {
        SxtApplyReceiptActivity a = Robolectric.buildActivity(SxtApplyReceiptActivity.class).setup().get();
        RecyclerView rv = a.findViewById(R.id.rv_order_list);
        ExportOrderAdapter adapter = (ExportOrderAdapter) rv.getAdapter();
        // Waits until more than two orders are listed, so that list index 1 exists for the
        // checkbox step below.
        waitFor(() -> adapter.getList() != null && adapter.getList().size() > 2);
        a.findViewById(R.id.btn_commit).performClick();
        // Validation runs in order: the serial number is checked first, then the order choice, and
        // each failure shows its toast without sending anything.
        assertEquals(a.getString(R.string.input_serial_number), toast());
        ((EditText) a.findViewById(R.id.et_number)).setText("LS-0002");
        a.findViewById(R.id.btn_commit).performClick();
        assertEquals(a.getString(R.string.choose_order), toast());

        a.findViewById(R.id.ll_account_type).performClick();
        // Chooses the account type in the popup; the stored receipt type checked below is "1".
        popup(R.id.tv_type_nar).performClick();
        row(rv, 1).findViewById(R.id.cb_select).performClick(); // the adapter hides its space row
        // With number, type and one order set, the commit sends the receipt and the activity
        // finishes.
        a.findViewById(R.id.btn_commit).performClick();
        waitFor(a::isFinishing);
        Map<String, Object> r = backend.store().find("sxt_receipts", "number", "LS-0002");
        assertEquals("1", r.get("type"));
        // The receipt stores the checked order's complete code, so the checked row must match list
        // entry 1.
        assertEquals(adapter.getList().get(1).getComplete_code(), r.get("order_code"));
    }

    @Test
    public void ordersDetailEditRefreshAndSearch() throws Exception {
        ReceiptManagerActivity m = Robolectric.buildActivity(ReceiptManagerActivity.class).setup().get();
        RecyclerView rv = m.findViewById(R.id.rv_order_list);
        int all = backend.store().table("sxt_orders").size();
        // The adapter holds two rows besides the orders, so its count is the stored order count
        // plus 2, and row 1 is the first order.
        waitFor(() -> rv.getAdapter().getItemCount() == all + 2);
        row(rv, 1).performClick();
        ReceiptOrderDetailAct d = Robolectric.buildActivity(ReceiptOrderDetailAct.class,
                next(m, ReceiptOrderDetailAct.class)).setup().get();
        waitFor(() -> text(d, R.id.tv_order_number).equals("SO202611201"));
        assertEquals(View.VISIBLE, d.findViewById(R.id.tv_right).getVisibility());

        tap(d.findViewById(R.id.tv_right));
        Intent edit = next(d, AddOrderActivity.class);
        // The detail's edit button opens AddOrderActivity with pageType 2, which loads the
        // existing order instead of an empty form.
        assertEquals(2, edit.getIntExtra("pageType", 0));
        AddOrderActivity e = Robolectric.buildActivity(AddOrderActivity.class, edit).setup().get();
        waitFor(() -> text(e, R.id.et_order_id).equals("SO202611201"));
        ((EditText) e.findViewById(R.id.et_contract_number)).setText("HT-009");
        tap(e.findViewById(R.id.btn_commit));
        // The edit form finishes after a successful save, so the store is read only after that.
        waitFor(e::isFinishing);
        Map<String, Object> o = backend.store().find("sxt_orders", "id", "1");
        assertEquals("HT-009", o.get("contract"));
        // The detail and the list below it both reload after the edit.
        waitFor(() -> text(d, R.id.tv_sxt_contract).equals("HT-009"));
        waitFor(() -> contract(rv, 1).equals("HT-009"));

        EditText search = m.findViewById(R.id.et_search);
        search.setText("HT-002");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The search for "HT-002" leaves one matching order plus the two extra rows, for a count
        // of 3.
        waitFor(() -> rv.getAdapter().getItemCount() == 3);
        assertEquals("HT-002", contract(rv, 1));
    }

    private static String contract(RecyclerView rv, int pos) {
        return ((android.widget.TextView) row(rv, pos).findViewById(R.id.contract_number)).getText().toString();
    }

    @Test
    public void newOrderNeedsItsTypesAndAContractFileAndUploadsItsPictures() throws Exception {
        ReceiptManagerActivity m = Robolectric.buildActivity(ReceiptManagerActivity.class).setup().get();
        tap(m.findViewById(R.id.iv_add));
        AddOrderActivity a = Robolectric.buildActivity(AddOrderActivity.class, next(m, AddOrderActivity.class)).setup().get();
        tap(a.findViewById(R.id.btn_commit));
        // Commit checks fields in a fixed order: contract number, then contract type, then the
        // contract attachment, with one toast per missing item.
        assertEquals(a.getString(R.string.input_contract_number), toast());
        ((EditText) a.findViewById(R.id.et_contract_number)).setText("HT-100");
        tap(a.findViewById(R.id.btn_commit));
        assertEquals(a.getString(R.string.please_choose_the_type_of_contract), toast());
        // Type row 0 shows "客户提供合同号" and is stored as trade_order_type "1"; business type row 1 is
        // stored as order_type "2".
        choose(a, R.id.ll_contract_type, 0);
        assertEquals("客户提供合同号", text(a, R.id.tv_contact_type));
        choose(a, R.id.ll_business_type, 1);
        tap(a.findViewById(R.id.btn_commit));
        assertEquals(a.getString(R.string.please_upload_the_attachment_to_the_contract), toast());

        // Fills two contract picture slots from the gallery and one lading slot from the camera,
        // so the contract needs two uploaded files and the lading bill one.
        gallery(a, row(a.findViewById(R.id.rv_contract_image), 0));
        gallery(a, row(a.findViewById(R.id.rv_contract_image), 1));
        camera(a, row(a.findViewById(R.id.rv_lading_image), 0));
        tap(a.findViewById(R.id.btn_commit));
        waitFor(a::isFinishing);
        Map<String, Object> o = backend.store().find("sxt_orders", "contract", "HT-100");
        assertEquals("1", o.get("trade_order_type"));
        assertEquals("2", o.get("order_type"));
        // Each uploaded picture is stored as a file URL, and several pictures for one field are
        // joined by "|", so contract_pic holds exactly two and lading_bill one.
        assertTrue(String.valueOf(o.get("contract_pic")).matches("http://trade.example/files/[^|]+\\|http://trade.example/files/[^|]+"));
        assertTrue(String.valueOf(o.get("lading_bill")).matches("http://trade.example/files/[^|]+"));
        RecyclerView rv = m.findViewById(R.id.rv_order_list);
        // The order list behind the form reloads after the save, so its count reaches the new
        // table size plus the two extra rows.
        waitFor(() -> rv.getAdapter().getItemCount() == backend.store().table("sxt_orders").size() + 2);
    }

    @Test
    @Config(qualifiers = "en")
    public void editingInEnglishKeepsTheContractType() throws Exception {
        AddOrderActivity e = Robolectric.buildActivity(AddOrderActivity.class,
                new Intent().putExtra("pageType", 2).putExtra("id", "2")).setup().get();
        // Waits until order 2's contract type label is filled before the type sheet is used.
        waitFor(() -> text(e, R.id.tv_contact_type).length() > 0);
        // The sheet is only opened to wait for the types, and no row is picked, so the saved type
        // must be the one the order already had.
        sheet(e, R.id.ll_contract_type, 1); // the contract types have loaded
        tap(e.findViewById(R.id.btn_commit));
        waitFor(e::isFinishing);
        // Saving in English must keep trade_order_type "2" for order 2 rather than clearing or
        // changing it.
        assertEquals("2", backend.store().find("sxt_orders", "id", "2").get("trade_order_type"));
    }

    /** Picks row pos of the type sheet that a tap on clickId opens (types load on start). */
    private static void choose(AddOrderActivity a, int clickId, int pos) throws Exception {
        // Clicks the row's content view, which is the clickable part of a type row, once the sheet
        // holds row pos.
        row(sheet(a, clickId, pos), pos).findViewById(R.id.rl_content).performClick();
    }

    /** The type sheet that a tap on clickId opens, once it holds row pos. */
    private static RecyclerView sheet(AddOrderActivity a, int clickId, int pos) throws Exception {
        // Clicks the opener again on every poll because the types load asynchronously, and a sheet
        // opened before they arrive stays short of row pos.
        waitFor(() -> {
            a.findViewById(clickId).performClick();
            RecyclerView items = (RecyclerView) popup(R.id.rv_items);
            return items.getAdapter() != null && items.getAdapter().getItemCount() > pos;
        });
        return (RecyclerView) popup(R.id.rv_items);
    }
}
