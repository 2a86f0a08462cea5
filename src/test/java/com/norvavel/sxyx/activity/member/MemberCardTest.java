package com.norvavel.sxyx.activity.member;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.norvavel.sxyx.R;
import com.norvavel.sxyx.activity.mine.mypurchase.PurchaseTestBase;
import com.norvavel.sxyx.fragment.MemberFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** member-2 and the member directory: a company from the directory, its card, the account number copied. */
@RunWith(RobolectricTestRunner.class)
public class MemberCardTest extends PurchaseTestBase {

    @Test
    public void directoryRowOpensTheCardAndCopyTakesTheAccountNumber() throws Exception {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        MemberFragment fragment = new MemberFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        final RecyclerView rv = fragment.getView().findViewById(R.id.rv_member);
        await(() -> rv.getAdapter().getItemCount() > 0);
        View first = row(rv, 0);
        assertEquals("宁波海风家居有限公司", ((TextView) first.findViewById(R.id.tv_name)).getText().toString());
        first.performClick();
        Intent card = shadowOf(host).getNextStartedActivity();
        assertEquals("2", card.getStringExtra("type"));

        final ShopCardActivity a = Robolectric.buildActivity(ShopCardActivity.class, card).setup().get();
        await(() -> "6216000000000001".equals(((TextView) a.findViewById(R.id.tv_bank_number)).getText().toString()));
        assertEquals("中国银行宁波分行", ((TextView) a.findViewById(R.id.tv_bank)).getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.layout_wechat).getVisibility());
        a.findViewById(R.id.tv_copy).performClick();
        ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("6216000000000001", cm.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
