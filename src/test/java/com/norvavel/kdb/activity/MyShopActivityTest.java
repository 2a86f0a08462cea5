/*
 * Tests binding a second shop to the signed-in account and switching to it, and the refusal of a
 * token the backend never issued. Binding goes through a dialog with user and password fields; a
 * wrong password is refused with a toast before the right one adds the shop. Switching finishes
 * the screen and starts the home screen.
 */
package com.norvavel.kdb.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.norvavel.kdb.KdbTestBase;
import com.norvavel.kdb.R;
import com.norvavel.sxyx.cache.UserInfoCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MyShopActivityTest extends KdbTestBase {

    /**
     * Opens the add dialog, fills both fields and presses the button with id no, which submits the
     * binding; returns the dialog.
     */
    private static Dialog bind(MyShopActivity shops, String user, String password) {
        shops.findViewById(R.id.tv_add).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((TextView) d.findViewById(R.id.message)).setText(user);
        ((TextView) d.findViewById(R.id.message1)).setText(password);
        d.findViewById(R.id.no).performClick();
        return d;
    }

    /** Another shop is bound with its account, then made the current shop. */
    @Test
    public void shopIsBoundAndSwitchedTo() throws Exception {
        MyShopActivity shops = launch(MyShopActivity.class, new Intent());
        waitFor(() -> rows(shops.findViewById(R.id.recyclerview)) == 1);

        bind(shops, "wangji2", "000000");
        waitFor(() -> "用户名或密码错误".equals(toast()));
        bind(shops, "wangji2", "654321");
        // The list grows from the one current shop to two once the bind succeeds.
        waitFor(() -> rows(shops.findViewById(R.id.recyclerview)) == 2);
        assertEquals("添加成功", toast());

        row(shops.findViewById(R.id.recyclerview), 1).findViewById(R.id.rl_select).performClick();
        waitFor(shops::isFinishing);
        assertEquals("店铺切换成功", toast());
        // The link row for shop 2 is now flagged as the current shop.
        assertEquals(1, ((Number) backend.store().find("kdb_shop_links", "shop_id", "2").get("is_cur_shop")).intValue());
        assertEquals(KDBHomeActivity.class.getName(), shadowOf(shops).getNextStartedActivity().getComponent().getClassName());
    }

    /** A token the stand-in never issued is refused: the shop list shows the error and no shop. */
    @Test
    public void unknownTokenIsRefused() throws Exception {
        // Only token changes; userCenterToken keeps the value set in signIn.
        UserInfoCache.getInstance().getUserInfo().token = "uc-kdb-unknown";
        MyShopActivity shops = launch(MyShopActivity.class, new Intent());
        waitFor(() -> "登录已失效".equals(toast()));
        assertEquals(0, rows(shops.findViewById(R.id.recyclerview)));
    }
}
