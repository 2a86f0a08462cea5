/*
 * Tests the Mine form screens against the MineTestBase backend: real-name and company
 * certification, the business card and its image preview, the supply-contract list, and the follow
 * and wallet pages. Most forms are first submitted empty to check the local validation toast. They
 * are then filled in and saved, and the test polls until the backend store shows the new row. The
 * preview test seeds a stored card and simulates a gallery pick for the front. It then checks that
 * the back's server URL still reaches the preview fragment.
 */
package com.norvavel.sxyx.activity.mine;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.norvavel.sxyx.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MineFormsTest extends MineTestBase {

    /** The real name and ID card are saved to the shop's user record. */
    @Test
    public void realName() throws Exception {
        final RealNameActivity a = Robolectric.buildActivity(RealNameActivity.class).setup().get();
        // An empty submit is stopped by validation with the name prompt, before any request is
        // sent.
        a.findViewById(R.id.tv_right).performClick();
        assertEquals(a.getString(R.string.name_hit), toast());
        ((EditText) a.findViewById(R.id.ed_name)).setText("演示");
        ((EditText) a.findViewById(R.id.ed_id_card)).setText("110105199001011111");
        a.findViewById(R.id.tv_right).performClick();
        await(a::isFinishing);
        // The user row is found by its token, and its IDcard column must hold the number as typed.
        assertEquals("110105199001011111", backend.store().find("kjds_users", "token", "uct-demo").get("IDcard"));
    }

    /** The company form needs a legal name; a filled one is stored as the user's record. */
    @Test
    public void enterpriseCertification() throws Exception {
        CorporateCertificationActivity a = Robolectric.buildActivity(CorporateCertificationActivity.class,
                new Intent().putExtra("state", 1)).setup().get();
        // With no legal name, the save is refused with its own prompt.
        a.findViewById(R.id.btn_save).performClick();
        assertEquals(a.getString(R.string.please_input_legal_name), toast());
        ((EditText) a.findViewById(R.id.et_name)).setText("王法人");
        ((EditText) a.findViewById(R.id.et_phone)).setText("13800138000");
        ((EditText) a.findViewById(R.id.et_company)).setText("演示贸易公司");
        a.findViewById(R.id.btn_save).performClick();
        // The save is asynchronous, so the test polls until a mine_supply_mess row exists for user
        // 1.
        await(() -> backend.store().find("mine_supply_mess", "userid", "1") != null);
        assertEquals("演示贸易公司", backend.store().find("mine_supply_mess", "userid", "1").get("enterprise_name"));
    }

    /** The business card is stored with its name and phone. */
    @Test
    public void businessCard() throws Exception {
        MyCardActivity a = Robolectric.buildActivity(MyCardActivity.class, new Intent().putExtra("state", 1)).setup().get();
        ((EditText) a.findViewById(R.id.et_name)).setText("张名片");
        ((EditText) a.findViewById(R.id.et_phone)).setText("13800138000");
        a.findViewById(R.id.btn_save).performClick();
        // Polls for the stored card before reading it, since the save returns before the reply.
        await(() -> backend.store().find("mine_business_card", "userid", "1") != null);
        Map<String, Object> card = backend.store().find("mine_business_card", "userid", "1");
        assertEquals("张名片", card.get("name"));
    }

    /** With a picture picked for the front, the back stored on the server still opens in the preview. */
    @Test
    public void businessCardPreview() throws Exception {
        // Starts from one known card for the user: any earlier row is deleted, and a card with
        // only a back image URL is inserted.
        backend.store().delete("mine_business_card", "userid", "1");
        Map<String, Object> stored = new HashMap<>();
        stored.put("userid", "1");
        stored.put("name", "张名片");
        stored.put("card_back", "http://img.example/back.jpg");
        backend.store().insert("mine_business_card", stored);
        final MyCardActivity a = Robolectric.buildActivity(MyCardActivity.class, new Intent().putExtra("state", 1)).setup().get();
        await(() -> "张名片".contentEquals(((EditText) a.findViewById(R.id.et_name)).getText()));
        // Tapping the front selector opens a popup, and its gallery item starts the picker intent.
        a.findViewById(R.id.iv_idcard_front_select).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_gallery).performClick();
        File f = File.createTempFile("front", ".jpg", a.getCacheDir());
        // Replays the picker result with a temp file URI, so the front now holds a local picture.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        // Tapping the back image opens the preview; pending transactions are run so the fragment
        // can be found by its tag.
        a.findViewById(R.id.iv_idcard_back).performClick();
        a.getSupportFragmentManager().executePendingTransactions();
        Fragment preview = a.getSupportFragmentManager().findFragmentByTag("view");
        // The first list entry must still be the server URL for the back image.
        assertEquals("http://img.example/back.jpg", preview.getArguments().getStringArrayList("list").get(0));
    }

    /** The supply contract list opens a completed contract in its completed form. */
    @Test
    public void supplyContractList() throws Exception {
        SupplyContractListActivity a = Robolectric.buildActivity(SupplyContractListActivity.class).setup().get();
        final RecyclerView rv = a.findViewById(R.id.rv_order);
        await(() -> rv.getAdapter().getItemCount() >= 2);
        rv.measure(0, 0);
        // A tall layout binds enough rows for position 2 to have a view holder; a shorter one
        // could leave it null.
        rv.layout(0, 0, 480, 3000);
        // Position 2 holds a completed contract, which must open SupplyContractActivity with state
        // 1.
        rv.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(SupplyContractActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(1, i.getIntExtra("state", -1));
    }

    /** The follow page has its two tabs; the wallet page opens with its title. */
    @Test
    public void followAndWallet() {
        MyFollowActivity f = Robolectric.buildActivity(MyFollowActivity.class).setup().get();
        // The follow page must build exactly two tabs.
        assertEquals(2, ((TabLayout) f.findViewById(R.id.tablayout)).getTabCount());
        Activity w = Robolectric.buildActivity(MyWalletActivity.class).setup().get();
        assertEquals(w.getString(R.string.min_wallet), ((TextView) w.findViewById(R.id.tv_title)).getText().toString());
    }
}
