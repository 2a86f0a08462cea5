/*
 * Tests the filing screens for merchant and purchaser records, from the detail screens through the
 * publish forms to SettlementAct. Each test builds activities with Robolectric, moves between them
 * with next(...) from SxtTestBase, and checks screen text together with rows in
 * sxt_merchant_records or sxt_overseas_records. Rows added by a test are deleted at its end, and
 * the first test puts stateCode back to 1 in finally.
 */
package com.norvavel.sxt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.norvavel.sxt.activity.RecordAct;
import com.norvavel.sxt.activity.RecordPurchaserDetialAct;
import com.norvavel.sxt.activity.RecordPurchaserPublishAct;
import com.norvavel.sxt.activity.RecordUserDetialAct;
import com.norvavel.sxt.activity.RecordUserPublishAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RecordTest extends SxtTestBase {

    @Test
    public void refusedMerchantRecordIsShownAndOpensForFilingAgain() throws Exception {
        RecordUserDetialAct filed = Robolectric.buildActivity(RecordUserDetialAct.class).setup().get();
        // The detail screen loads the record asynchronously, so the test waits for the company
        // name before checking the state.
        waitFor(() -> text(filed, R.id.tv_company).equals("义乌诺瓦贸易有限公司"));
        assertEquals(filed.getString(R.string.sxt_for_record), text(filed, R.id.tv_state));
        // tv_record stays hidden while the record is in state 1.
        assertEquals(View.GONE, filed.findViewById(R.id.tv_record).getVisibility());

        // The backend writes into this same map, as the later assertions on rec show, so these put
        // calls change the record the next screen loads.
        Map<String, Object> rec = backend.store().table("sxt_merchant_records").get(0);
        // Code 3 is the one getCurrentState maps to the refused label.
        rec.put("stateCode", 3L);
        rec.put("faren_code_pica", "http://img.example/front.jpg");
        rec.put("faren_code_picc", "http://img.example/back.jpg");
        rec.put("cert_code_pic", "http://img.example/licence.jpg");
        try {
            RecordUserDetialAct refused = Robolectric.buildActivity(RecordUserDetialAct.class).setup().get();
            // tv_record appears only once the record is refused, so its visibility marks that the
            // reload has finished.
            waitFor(() -> refused.findViewById(R.id.tv_record).getVisibility() == View.VISIBLE);
            // tv_right on a refused record opens the publish form, in republish mode and prefilled
            // from the record.
            tap(refused.findViewById(R.id.tv_right));
            RecordUserPublishAct edit = Robolectric.buildActivity(RecordUserPublishAct.class,
                    next(refused, RecordUserPublishAct.class)).setup().get();
            assertEquals(edit.getString(R.string.sxt_record_republish_user), text(edit, R.id.tv_title));
            assertEquals("王明", text(edit, R.id.ed_legal_name));
            // next takes intents in the order they were started, so the taps must come in this
            // order to be matched to the right class.
            tap(refused.findViewById(R.id.tv_record));
            RecordAct choose = Robolectric.buildActivity(RecordAct.class, next(refused, RecordAct.class)).setup().get();
            tap(choose.findViewById(R.id.rl_purchaser));
            next(choose, RecordPurchaserPublishAct.class);
            // filed again with the pictures it was filed with
            tap(edit.findViewById(R.id.tv_publish));
            next(edit, com.norvavel.sxt.activity.SettlementAct.class);
            // After refiling, the state is 2 (in review); String.valueOf copes with the value
            // being stored as a Long or as a String.
            assertEquals("2", String.valueOf(rec.get("stateCode")));
            assertEquals("http://img.example/licence.jpg", rec.get("cert_code_pic"));
        } finally {
            // Puts the state back to 1, which the first assertions of this test expect.
            rec.put("stateCode", 1L);
        }
    }

    @Test
    public void merchantFilingNeedsTheIdentityPhotos() throws Exception {
        RecordUserPublishAct a = Robolectric.buildActivity(RecordUserPublishAct.class).setup().get();
        ((EditText) a.findViewById(R.id.ed_company)).setText("新公司");
        // Only the company is filled, so publishing stops at the first photo check, the front of
        // the identity card.
        tap(a.findViewById(R.id.tv_publish));
        assertEquals(a.getString(R.string.sxt_upload_facade_of_idcard), toast());
        // settle lets any request run, and the table must still hold just its one seeded row.
        settle();
        assertEquals(1, backend.store().table("sxt_merchant_records").size());
    }

    @Test
    public void purchaserFilingTakesTheBirthDateAndNeedsThePassport() throws Exception {
        RecordPurchaserPublishAct a = Robolectric.buildActivity(RecordPurchaserPublishAct.class).setup().get();
        // ll_birth opens a date dialog, and confirming it with OK unchanged stores today's date as
        // yyyy-MM-dd.
        tap(a.findViewById(R.id.ll_birth));
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), a.getString(R.string.ok)).performClick();
        assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()), text(a, R.id.ed_birth));
        // With no passport photo, publishing is refused with the upload-passport prompt.
        tap(a.findViewById(R.id.tv_publish));
        assertEquals(a.getString(R.string.sxt_upload_passport), toast());
    }

    @Test
    public void purchaserRecordShowsTheSexItWasFiledWith() throws Exception {
        Map<String, Object> rec = new HashMap<>();
        rec.put("stateCode", 3L);
        rec.put("company_name", "John Smith");
        // Sex "1" shows as the female label on the detail screen and checks rb_woman on the edit
        // form.
        rec.put("sex", "1");
        rec.put("email", "john@example.com");
        rec.put("passport_pic", "http://img.example/passport.jpg");
        rec.put("cert_code_pic", "http://img.example/licence.jpg");
        // The later stateCode check reads this same map, so the store keeps the map itself rather
        // than a copy.
        backend.store().insert("sxt_overseas_records", rec);
        RecordPurchaserDetialAct a = Robolectric.buildActivity(RecordPurchaserDetialAct.class).setup().get();
        waitFor(() -> text(a, R.id.tv_name).equals("John Smith"));
        assertEquals(a.getString(R.string.sxt_female), text(a, R.id.tv_sex));
        assertEquals("john@example.com", text(a, R.id.tv_email));
        tap(a.findViewById(R.id.tv_right));
        Intent edit = next(a, RecordPurchaserPublishAct.class);
        RecordPurchaserPublishAct p = Robolectric.buildActivity(RecordPurchaserPublishAct.class, edit).setup().get();
        assertEquals(true, ((RadioButton) p.findViewById(R.id.rb_woman)).isChecked());
        assertEquals("john@example.com", text(p, R.id.ed_email));
        // filed again with the pictures it was filed with
        tap(p.findViewById(R.id.tv_publish));
        next(p, com.norvavel.sxt.activity.SettlementAct.class);
        assertEquals("2", String.valueOf(rec.get("stateCode")));
        // Deleting by company_name removes the inserted row so that later tests reading the table
        // don't see it.
        backend.store().delete("sxt_overseas_records", "company_name", "John Smith");
    }

    @Test
    public void purchaserFilingUploadsThePhotosAndSubmits() throws Exception {
        RecordPurchaserPublishAct a = Robolectric.buildActivity(RecordPurchaserPublishAct.class).setup().get();
        ((EditText) a.findViewById(R.id.ed_name)).setText("Anna Berg");
        // gallery and camera feed an image into the form, and publishing uploads it and stores an
        // http URL on the row.
        gallery(a, a.findViewById(R.id.iv_passport));
        gallery(a, a.findViewById(R.id.iv_license));
        tap(a.findViewById(R.id.tv_publish));
        // The row is written only after the uploads finish, so the test polls until it exists.
        waitFor(() -> backend.store().find("sxt_overseas_records", "company_name", "Anna Berg") != null);
        Map<String, Object> rec = backend.store().find("sxt_overseas_records", "company_name", "Anna Berg");
        assertEquals(true, String.valueOf(rec.get("passport_pic")).startsWith("http"));
        assertEquals(true, String.valueOf(rec.get("cert_code_pic")).startsWith("http"));
        next(a, com.norvavel.sxt.activity.SettlementAct.class);
        backend.store().delete("sxt_overseas_records", "company_name", "Anna Berg");
    }

    @Test
    public void merchantFilingUploadsThePhotosAndShowsTheRecordInReview() throws Exception {
        RecordAct choose = Robolectric.buildActivity(RecordAct.class).setup().get();
        tap(choose.findViewById(R.id.rl_user));
        RecordUserPublishAct a = Robolectric.buildActivity(RecordUserPublishAct.class,
                next(choose, RecordUserPublishAct.class)).setup().get();
        ((EditText) a.findViewById(R.id.ed_company)).setText("宁波新港贸易有限公司");
        // pick chooses entry 1 of the ll_trade_name list, and the detail screen later shows that
        // entry's name.
        pick(a, R.id.ll_trade_name, 1);
        gallery(a, a.findViewById(R.id.iv_identity_positive));
        gallery(a, a.findViewById(R.id.iv_identity_reverse));
        camera(a, a.findViewById(R.id.iv_license));
        tap(a.findViewById(R.id.tv_publish));
        waitFor(() -> backend.store().find("sxt_merchant_records", "company_name", "宁波新港贸易有限公司") != null);
        Map<String, Object> rec = backend.store().find("sxt_merchant_records", "company_name", "宁波新港贸易有限公司");
        // Each of the three photo fields must hold a URL under the backend's files path, which
        // shows that all three were uploaded.
        for (String pic : new String[]{"faren_code_pica", "faren_code_picc", "cert_code_pic"})
            assertTrue(String.valueOf(rec.get(pic)).startsWith("http://trade.example/files/"));
        next(a, com.norvavel.sxt.activity.SettlementAct.class);
        // A fresh detail screen reloads the stored record, which should now be in review.
        RecordUserDetialAct d = Robolectric.buildActivity(RecordUserDetialAct.class).setup().get();
        waitFor(() -> text(d, R.id.tv_company).equals("宁波新港贸易有限公司"));
        assertEquals(d.getString(R.string.sxt_in_review), text(d, R.id.tv_state));
        assertEquals("金华进出口公司", text(d, R.id.tv_trade_name));
        backend.store().delete("sxt_merchant_records", "company_name", "宁波新港贸易有限公司");
    }
}
