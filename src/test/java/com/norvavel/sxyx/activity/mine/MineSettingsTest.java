/*
 * Robolectric tests of the account and settings screens for the user MineTestBase signs in. A
 * typical test first submits incomplete input and reads the refusing toast, then submits valid
 * input and awaits the outcome. await idles the main looper, where HTTP replies arrive. Outcomes
 * are checked in three places: toasts, the views of a freshly built activity, and rows of the
 * backend store. Several tests change shared state such as preferences, a cache file or fields of
 * a store row, and that state stays changed for later tests in the class.
 */
package com.norvavel.sxyx.activity.mine;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvavel.baselibrary.util.Preferences;
import com.norvavel.sxyx.R;
import com.norvavel.sxyx.activity.login.LoginActivity;
import com.norvavel.sxyx.cache.UserInfoCache;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.widget.SwitchButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MineSettingsTest extends MineTestBase {

    /** A card needs both fields; a complete one is stored and listed before the add tile. */
    @Test
    public void bankCardIsAdded() throws Exception {
        final AddBankActivity a = Robolectric.buildActivity(AddBankActivity.class).setup().get();
        // tv_right submits the form. With both fields empty, the holder-name check is the first to
        // fail.
        a.findViewById(R.id.tv_right).performClick();
        assertEquals("请填写持卡人姓名", toast());
        ((EditText) a.findViewById(R.id.et_account_name)).setText("演示");
        ((EditText) a.findViewById(R.id.et_card_number)).setText("6222 0000 1111 2222");
        // The second submit passes validation. The screen finishes once the save request succeeds,
        // which the await waits for.
        a.findViewById(R.id.tv_right).performClick();
        await(a::isFinishing);
        BankCardActivity list = Robolectric.buildActivity(BankCardActivity.class).setup().get();
        final RecyclerView rv = list.findViewById(R.id.rv_bankcard);
        // A freshly built list must reach three adapter items after the add, one of which is the
        // add tile.
        await(() -> rv.getAdapter().getItemCount() == 3);
        // The number is typed with spaces but stored as 16 digits, so "6222 0000 1111 2222" must
        // arrive as "6222000011112222".
        assertEquals("6222000011112222", backend.store().find("mine_bankcard", "accountname", "演示").get("cardnumber"));
    }

    /** A new address needs a region; the list drops an address on a confirmed long press. */
    @Test
    public void addressBook() throws Exception {
        NewAddressActivity n = Robolectric.buildActivity(NewAddressActivity.class).setup().get();
        // Saving with no region picked is refused before anything else is sent.
        n.findViewById(R.id.btn_save).performClick();
        assertEquals(n.getString(R.string.please_select_location), toast());

        AddressListActivity a = Robolectric.buildActivity(AddressListActivity.class).setup().get();
        final RecyclerView rv = a.findViewById(R.id.rv_address);
        await(() -> rv.getAdapter().getItemCount() == 2);
        // The RecyclerView creates no child views in the test until it is measured and laid out by
        // hand. A 480x2000 box leaves room for both rows, so findViewByPosition(0) returns a view.
        rv.measure(0, 0);
        rv.layout(0, 0, 480, 2000);
        // A long press on the first address opens a confirm dialog, and the row is removed only
        // after confirm().
        rv.getLayoutManager().findViewByPosition(0).performLongClick();
        confirm();
        await(() -> rv.getAdapter().getItemCount() == 1);
        // The store table must also drop from two rows to one, so the delete reached the backend
        // and not only the adapter.
        assertEquals(1, backend.store().table("mine_address").size());
    }

    /** The about page names the app and its version. */
    @Test
    public void about() {
        AboutActivity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // Only the suffix is checked, so any label text before the version number may change.
        assertTrue(((TextView) a.findViewById(R.id.tv_version)).getText().toString().endsWith("1.0"));
    }

    /** Choosing English stores the choice and redraws the page in English. */
    @Test
    public void languageSwitch() throws Exception {
        final SetLanguageActivity a = Robolectric.buildActivity(SetLanguageActivity.class).setup().get();
        a.findViewById(R.id.layout_english).performClick();
        // Idling the looper for a one-second span also runs messages posted with a delay, such as
        // the page redraw after the choice.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        // The stored language code for English is "0".
        assertEquals("0", Preferences.getLanguage());
        // A new activity is built because the language applies when a page is created. Its title
        // must then read in English.
        SetLanguageActivity again = Robolectric.buildActivity(SetLanguageActivity.class).setup().get();
        assertEquals("Language", ((TextView) again.findViewById(R.id.tv_title)).getText().toString());
    }

    /** Toggling a label and confirming saves the changed label. */
    @Test
    public void interestLabels() throws Exception {
        final LabelActivity a = Robolectric.buildActivity(LabelActivity.class).setup().get();
        final RecyclerView rv = a.findViewById(R.id.rv_label);
        // The label list loads asynchronously. The scan below starts only after more than four
        // labels are in the adapter.
        await(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > 4);
        rv.measure(0, 0);
        rv.layout(0, 0, 480, 2000);
        // The store row is fetched before the click, and its is_select field is polled after the
        // save. This relies on find returning the map the backend updates in place.
        Map<String, Object> tableware = backend.store().find("mine_interest", "domain_id", "102");
        // Every position is scanned, and each TextView item whose text matches the label is
        // clicked, which toggles it.
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            View v = rv.getLayoutManager().findViewByPosition(i);
            if (v instanceof TextView && "餐具".contentEquals(((TextView) v).getText())) v.performClick();
        }
        a.findViewById(R.id.btn_ok).performClick();
        // The value is read through Number so it compares whatever numeric type the store holds.
        // The save has landed when domain 102 reads 1.
        await(() -> ((Number) tableware.get("is_select")).intValue() == 1);
    }

    /** The share page shows the invite code of the signed-in user and its QR code, which saves and shares. */
    @Test
    public void inviteCode() throws Exception {
        QRCodeActivity a = Robolectric.buildActivity(QRCodeActivity.class).setup().get();
        // Only the ending of the shown invite code is checked against the number expected for the
        // signed-in user.
        assertTrue(((TextView) a.findViewById(R.id.tv_invite_code)).getText().toString().endsWith("13800138000"));
        ImageView qr = a.findViewById(R.id.iv_qrcode);
        // The QR bitmap is built asynchronously, so saving waits until the ImageView holds a
        // BitmapDrawable.
        await(() -> qr.getDrawable() instanceof BitmapDrawable);
        new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES).mkdirs(); // as a device has it
        a.findViewById(R.id.btn_save).performClick();
        // Saving reports through a toast, so the await polls for the save_success text.
        await(() -> a.getString(R.string.save_success).equals(toast()));
        a.findViewById(R.id.btn_share).performClick();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    /** The unpaid tab lists the unpaid records of the last year. */
    @Test
    public void paymentList() throws Exception {
        // launch is in seconds since the epoch, and now minus 3600 puts the seeded unpaid record
        // one hour ago. That is inside the last-year window the list shows.
        Map<String, Object> unpaid = backend.store().find("mine_payment", "id", "1");
        unpaid.put("launch", System.currentTimeMillis() / 1000 - 3600);
        ExchangeActivity a = Robolectric.buildActivity(ExchangeActivity.class).setup().get();
        final RecyclerView rv = a.findViewById(R.id.rv_exchange);
        // At least one row is required because other seeded records may be listed too.
        await(() -> rv.getAdapter().getItemCount() >= 1);
    }

    /** The switch (on at first) keeps the notice state, clearing empties the cache, a newer stored version
     *  offers the upgrade, and logout asks first; the user stays signed in until then. */
    @Test
    public void settings() throws Exception {
        // A 4096-byte file in the cache dir makes the shown cache size non-zero, so it is
        // displayed in KB.
        try (FileOutputStream out = new FileOutputStream(new File(RuntimeEnvironment.getApplication().getCacheDir(), "c"))) {
            out.write(new byte[4096]);
        }
        final SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        await(() -> a.findViewById(R.id.layout_unbind).getVisibility() == View.VISIBLE); // the user's QQ link
        TextView cache = a.findViewById(R.id.tv_cache);
        assertTrue(cache.getText().toString().endsWith("KB"));
        SwitchButton notify = a.findViewById(R.id.switch_notify);
        // The notice switch starts checked. One click turns it off and stores "0" as the notice
        // state for user id "1".
        assertTrue(notify.isChecked());
        notify.performClick();
        assertEquals("0", Preferences.getNoticeState("1"));
        a.findViewById(R.id.layout_clear).performClick();
        confirm();
        // After clearing and confirming, the same view reads "0K".
        assertEquals("0K", cache.getText().toString());
        a.findViewById(R.id.layout_version).performClick();
        // Tapping the version runs a check against the stored version. A newer one shows a dialog
        // fragment tagged "upgrade", and no activity is started.
        await(() -> a.getSupportFragmentManager().findFragmentByTag("upgrade") != null);
        assertNull(shadowOf(a).getNextStartedActivity());
        a.findViewById(R.id.tv_logout).performClick();
        confirm();
        // Logout asks first. After confirm() the login screen is the next activity started.
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    /** A short password is refused; a new one is stored and the user is signed out. */
    @Test
    public void passwordIsChanged() throws Exception {
        ModifyPasswdActivity a = Robolectric.buildActivity(ModifyPasswdActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.et_passwd)).setText("12345");
        a.findViewById(R.id.bt_ok).performClick();
        assertEquals(a.getString(R.string.passwd_limit_tip), toast());
        ((EditText) a.findViewById(R.id.et_passwd)).setText("abc123");
        ((EditText) a.findViewById(R.id.et_passwd_confirm)).setText("abc123");
        a.findViewById(R.id.bt_ok).performClick();
        // A successful change signs the user out, which empties the cached userid and ends the
        // await.
        await(() -> UserInfoCache.getInstance().getUserInfo().userid == null);
        // The store keeps the MD5 that HttpManager.md5 gives for the new password, not the plain
        // text.
        assertEquals(HttpManager.md5("abc123"), backend.store().find("login_user", "userid", "1").get("password"));
    }
}
