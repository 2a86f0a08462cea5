/*
 * Covers the member area on top of PurchaseTestBase, using its backend, await and row helpers. The
 * first test hosts MemberFragment in a bare AppCompatActivity and captures the intent its first
 * directory row starts. It replays that intent into ShopCardActivity and checks the bank details
 * and the clipboard copy. The second test opens GoodsDetailActivity as the owner and as another
 * user. The owner's button flips the product's grounding flag in the store and the button's label,
 * while the buyer's chat button ends in a toast.
 */
package com.norvavel.sxyx.activity.member;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norvavel.sxyx.R;
import com.norvavel.sxyx.activity.mine.mypurchase.PurchaseTestBase;
import com.norvavel.sxyx.fragment.MemberFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** The member directory: a company from the directory, its card, the account number copied; and a product detail. */
@RunWith(RobolectricTestRunner.class)
public class MemberCardTest extends PurchaseTestBase {

    @Test
    public void directoryRowOpensTheCardAndCopyTakesTheAccountNumber() throws Exception {
        // A plain AppCompatActivity is enough to host the fragment; commitNow attaches it
        // synchronously, so its view exists on the next line.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        MemberFragment fragment = new MemberFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        final RecyclerView rv = fragment.getView().findViewById(R.id.rv_member);
        await(() -> rv.getAdapter().getItemCount() > 0);
        View first = row(rv, 0);
        assertEquals("宁波海风家居有限公司", ((TextView) first.findViewById(R.id.tv_name)).getText().toString());
        first.performClick();
        // The card intent is captured rather than run, then fed to a fresh ShopCardActivity so the
        // test drives that screen's lifecycle itself.
        Intent card = shadowOf(host).getNextStartedActivity();
        assertEquals("2", card.getStringExtra("type"));

        final ShopCardActivity a = Robolectric.buildActivity(ShopCardActivity.class, card).setup().get();
        await(() -> "6216000000000001".equals(((TextView) a.findViewById(R.id.tv_bank_number)).getText().toString()));
        assertEquals("中国银行宁波分行", ((TextView) a.findViewById(R.id.tv_bank)).getText().toString());
        // The WeChat block must stay hidden on this card.
        assertEquals(View.GONE, a.findViewById(R.id.layout_wechat).getVisibility());
        a.findViewById(R.id.tv_copy).performClick();
        ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy button must put the account number, as text, into the first item of the primary
        // clip.
        assertEquals("6216000000000001", cm.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /**
     * Builds a detail screen for a product id; the tests below pass type 1 for the owner's product
     * and 0 for another user's.
     */
    static GoodsDetailActivity detail(String id, int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodsDetailActivity.class).putExtra("id", id).putExtra("type", type);
        return Robolectric.buildActivity(GoodsDetailActivity.class, intent).setup().get();
    }

    @Test
    public void ownerTogglesTheSaleAndABuyerGetsTheChatButton() throws Exception {
        final Map<String, Object> g = backend.store().find("mine_goods", "product_id", "1");
        // The seeded flag decides both expected labels, so the test holds whichever state the
        // store starts in: "1" expects on_sale, anything else expects put_on_sale.
        final boolean on = "1".equals(g.get("product_isgrounding"));
        final GoodsDetailActivity owner = detail("1", 1);
        final Button button = owner.findViewById(R.id.btn_chat);
        await(() -> owner.getString(on ? R.string.on_sale : R.string.put_on_sale).equals(button.getText().toString()));
        assertEquals(g.get("product_name"), ((TextView) owner.findViewById(R.id.tv_product_name)).getText().toString());
        button.performClick();
        // Awaiting the flag in g confirms the toggle reached the store before the flipped label is
        // checked.
        await(() -> (on ? "0" : "1").equals(g.get("product_isgrounding")));
        await(() -> owner.getString(on ? R.string.put_on_sale : R.string.on_sale).equals(button.getText().toString()));

        final GoodsDetailActivity buyer = detail("501", 0); // another user's goods
        await(() -> buyer.findViewById(R.id.btn_chat).getVisibility() == View.VISIBLE);
        buyer.findViewById(R.id.btn_chat).performClick();
        // The buyer's chat click is expected to end in this toast rather than in a started screen.
        assertEquals("聊天登录失效，请重新登录", ShadowToast.getTextOfLatestToast());
    }
}
