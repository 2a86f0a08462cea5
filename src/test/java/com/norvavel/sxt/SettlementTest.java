/*
 * Exercises the settlement side of the trade screens: entry from home, the dashboard, the
 * settlement history, publishing a settlement, the credit application and bank cards. Tests build
 * an activity, wait with waitFor for backend data, pick popup entries with pick, and check views,
 * toasts, started activities and rows in tables such as sxt_settlements and sxt_banks. Expected
 * amounts are worked out from stored rows where they depend on them, as in the dashboard quota.
 * One test changes the stored account's receipt user type and sets it back afterwards, because
 * later tests read the same row.
 */
package com.norvavel.sxt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.norvavel.sxt.activity.ReceiptAct;
import com.norvavel.sxt.activity.RecordUserDetialAct;
import com.norvavel.sxt.activity.SXTHomeAct;
import com.norvavel.sxt.activity.SettlementAct;
import com.norvavel.sxt.activity.SettlementApplyCreditAct;
import com.norvavel.sxt.activity.SettlementListAct;
import com.norvavel.sxt.activity.SettlementPublishAct;
import com.norvavel.sxt.activity.sxt_AddbankCardActivity;
import com.norvavel.sxt.activity.sxt_BankCardActivity;
import com.norvavel.sxt.adapter.SettlementListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SettlementTest extends SxtTestBase {

    @Test
    public void homeOpensSettlementAndReceiptsForAReceiptUser() throws Exception {
        SXTHomeAct a = Robolectric.buildActivity(SXTHomeAct.class).setup().get();
        RecyclerView rv = a.findViewById(R.id.recycleView);
        // Home lists two entries: row 0 opens settlement and row 1 opens receipts when the
        // account's receipt user type is 1.
        waitFor(() -> rv.getAdapter().getItemCount() == 2);
        assertEquals("去结汇", ((android.widget.TextView) row(rv, 0).findViewById(R.id.tv_action)).getText().toString());
        tap(row(rv, 0).findViewById(R.id.tv_action));
        next(a, SettlementAct.class);
        tap(row(rv, 1).findViewById(R.id.tv_action));
        next(a, ReceiptAct.class);

        // Any other receipt user type stays on the home screen with its message.
        backend.store().table("sxt_account").get(0).put("receipt_user_type", 2L);
        tap(row(rv, 1).findViewById(R.id.tv_action));
        waitFor(() -> toast().equals(a.getString(R.string.sxt_receipt_user_type2)));
        // No activity was started, so the refused entry left the user on home.
        assertEquals(null, shadowOf(a).getNextStartedActivity());
        backend.store().table("sxt_account").get(0).put("receipt_user_type", 1L);
    }

    @Test
    public void dashboardShowsFiledStateUnlockedTilesAndTodaysSettlements() throws Exception {
        SettlementAct a = Robolectric.buildActivity(SettlementAct.class).setup().get();
        waitFor(() -> text(a, R.id.tv_status).contains(a.getString(R.string.sxt_for_record)));
        // Today's quota is the usable credit: the credit line less the day's settlements (all seeded today).
        BigDecimal left = new BigDecimal("100000");
        // Each seeded settlement lowers the 100000 credit line. For example, a single settlement
        // of 1000 would leave 99000, and toPlainString keeps the digits free of exponent notation
        // for the text compare.
        for (Map<String, Object> t : backend.store().table("sxt_settlements")) left = left.subtract(new BigDecimal((String) t.get("settle_amount")));
        String usable = left.toPlainString();
        waitFor(() -> text(a, R.id.tv_today_order).equals(usable));
        RecyclerView rv = a.findViewById(R.id.recycleView);
        waitFor(() -> rv.getAdapter().getItemCount() > 0);
        // The hidden lock icon shows the order tile is unlocked for a filed account, and the
        // hidden empty view shows today's list has rows.
        assertEquals(View.GONE, a.findViewById(R.id.iv_lock_order).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.ll_empty).getVisibility());
        tap(a.findViewById(R.id.layout_record));
        next(a, RecordUserDetialAct.class);
        tap(a.findViewById(R.id.layout_order));
        next(a, SettlementPublishAct.class);
    }

    @Test
    public void historyListsTheRangeAndDeletesARow() throws Exception {
        int before = backend.store().table("sxt_settlements").size();
        SettlementListAct a = Robolectric.buildActivity(SettlementListAct.class).setup().get();
        RecyclerView rv = a.findViewById(R.id.recycleView);
        SettlementListAdapter adapter = (SettlementListAdapter) rv.getAdapter();
        // The history must list every stored settlement before one is deleted.
        waitFor(() -> adapter.getmList() != null && adapter.getmList().size() == before);
        waitFor(() -> text(a, R.id.tv_settlement).endsWith("1000"));
        // Reads the last stored row's id before deleting, since the test expects row 1 of the list
        // to be that settlement.
        String id = String.valueOf(backend.store().table("sxt_settlements").get(before - 1).get("id"));
        tap(row(rv, 1).findViewById(R.id.btn_delete_item));
        waitFor(() -> backend.store().table("sxt_settlements").size() == before - 1);
        // The settlement with that id is gone from the table, and the list then shrinks by one
        // after it reloads.
        assertEquals(null, backend.store().find("sxt_settlements", "id", id));
        waitFor(() -> adapter.getmList().size() == before - 1);
    }

    @Test
    public void publishConvertsAtTheCardRateAndSettles() throws Exception {
        SettlementPublishAct a = Robolectric.buildActivity(SettlementPublishAct.class).setup().get();
        waitFor(() -> text(a, R.id.tv_remaining_amount).length() > 0);
        tap(a.findViewById(R.id.tv_publish));
        // Publishing without a chosen card is refused with a toast before any amount is checked.
        assertEquals(a.getString(R.string.sxt_choose_bank_card), toast());

        pick(a, R.id.ll_sel, 0);
        // The card's rate shows only after a card is picked, so the conversion can be checked only
        // once it reads 7.10.
        waitFor(() -> text(a, R.id.tv_rate).endsWith("7.10"));
        ((EditText) a.findViewById(R.id.ed_money)).setText(".");
        // A lone "." is not a number, so the converted amount stays empty instead of failing.
        assertEquals("", text(a, R.id.tv_yuan));
        ((EditText) a.findViewById(R.id.ed_money)).setText("100");
        // 100 × 7.10 = 710.00, with the result shown to two decimals.
        assertEquals("710.00", text(a, R.id.tv_yuan));
        int before = backend.store().table("sxt_settlements").size();
        tap(a.findViewById(R.id.tv_publish));
        waitFor(a::isFinishing);
        // The new settlement is appended, so it sits at the old size's index with the entered
        // amount and the converted amount.
        Map<String, Object> s = backend.store().table("sxt_settlements").get(before);
        assertEquals("100", s.get("settle_amount"));
        assertEquals("710.00", s.get("rmb_amount"));
    }

    @Test
    public void aPointTypedBeforeTheCardIsChosenShowsNoAmount() throws Exception {
        SettlementPublishAct a = Robolectric.buildActivity(SettlementPublishAct.class).setup().get();
        ((EditText) a.findViewById(R.id.ed_money)).setText(".");
        pick(a, R.id.ll_sel, 0);
        waitFor(() -> text(a, R.id.tv_rate).endsWith("7.10"));
        // A "." typed before the rate exists must still leave the converted amount empty once the
        // rate arrives.
        assertEquals("", text(a, R.id.tv_yuan));
    }

    @Test
    public void settlingMoreThanTheUsableCreditIsRefused() throws Exception {
        SettlementPublishAct a = Robolectric.buildActivity(SettlementPublishAct.class).setup().get();
        pick(a, R.id.ll_sel, 0);
        ((EditText) a.findViewById(R.id.ed_money)).setText("999999");
        tap(a.findViewById(R.id.tv_publish));
        // 999999 is above the usable credit, so the publish is refused with a toast and the screen
        // stays open.
        waitFor(() -> toast().equals("可用额度不足"));
        assertTrue(!a.isFinishing());
    }

    @Test
    public void applyCreditSendsTheAmountAndRefusesABadOne() throws Exception {
        SettlementApplyCreditAct a = Robolectric.buildActivity(SettlementApplyCreditAct.class).setup().get();
        waitFor(() -> text(a, R.id.tv_company_name).equals("义乌诺瓦贸易有限公司"));
        tap(a.findViewById(R.id.tv_publish));
        // An empty amount is refused with a toast before anything is sent.
        waitFor(() -> toast().equals("请输入正确的金额"));
        // The all-amount button fills in an amount, which the test then overwrites with 20000.
        tap(a.findViewById(R.id.tc_amount_all));
        assertTrue(text(a, R.id.ed_money).length() > 0);
        ((EditText) a.findViewById(R.id.ed_money)).setText("20000");
        tap(a.findViewById(R.id.tv_publish));
        waitFor(a::isFinishing);
        // Reads row 0, so the quota apply table holds only this test's row.
        assertEquals("20000", backend.store().table("sxt_quota_applies").get(0).get("apply_money"));
    }

    @Test
    public void bankCardsListAndAddACard() throws Exception {
        sxt_BankCardActivity list = Robolectric.buildActivity(sxt_BankCardActivity.class).setup().get();
        RecyclerView rv = list.findViewById(R.id.rv_bankcard);
        // The card list has two rows; row 0 shows the stored card number grouped in fours, and
        // clicking row 1 opens the add-card screen.
        waitFor(() -> rv.getAdapter().getItemCount() == 2);
        assertEquals("6222 0200 1234 5678", ((EditText) row(rv, 0).findViewById(R.id.et_bank_card)).getText().toString().trim());
        row(rv, 1).performClick();
        sxt_AddbankCardActivity add = Robolectric.buildActivity(sxt_AddbankCardActivity.class,
                next(list, sxt_AddbankCardActivity.class)).setup().get();
        waitFor(() -> text(add, R.id.et_account_name).length() > 0);
        pick(add, R.id.rl_bank_name, 1);
        // Currency row 1 shows "欧元" and is stored as coin_code EUR, while bank row 1 is stored as
        // "工商银行".
        pick(add, R.id.rl_currency, 1);
        assertEquals("欧元", text(add, R.id.ed_coin));
        ((EditText) add.findViewById(R.id.et_card_number)).setText("6222888877776666");
        tap(add.findViewById(R.id.tv_right));
        // The add screen finishes once the card is saved, so the store lookup by card number runs
        // only after that.
        waitFor(add::isFinishing);
        Map<String, Object> card = backend.store().find("sxt_banks", "bank_account_no", "6222888877776666");
        assertEquals("工商银行", card.get("bank_name"));
        assertEquals("EUR", card.get("coin_code"));
    }
}
