/*
 * Checks the personal profile and nickname screens against the MineTestBase backend, reading the
 * results back from the store and UserInfoCache after each asynchronous save.
 */
package com.norvavel.sxyx.activity.mine;

import android.widget.EditText;
import android.widget.TextView;

import com.norvavel.sxyx.R;
import com.norvavel.sxyx.cache.UserInfoCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MineProfileTest extends MineTestBase {

    /** The profile shows the stored phone and the bank binding. */
    @Test
    public void profileIsShown() throws Exception {
        final PersonInformationActivity a = Robolectric.buildActivity(PersonInformationActivity.class).setup().get();
        // The phone arrives asynchronously, so the test polls for it before checking that the bank
        // line starts with the bound label.
        await(() -> "13800138000".contentEquals(((TextView) a.findViewById(R.id.tv_phone)).getText()));
        assertTrue(((TextView) a.findViewById(R.id.tv_bank)).getText().toString().startsWith("已绑定"));
    }

    /** A nickname over 20 half-width characters is refused; a new one is stored for the
     *  signed-in user and read back into the cache. */
    @Test
    public void nickname() throws Exception {
        final ModifyUsernameActivity a = Robolectric.buildActivity(ModifyUsernameActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.et_username)).setText("abcdefghijklmnopqrstu");
        a.findViewById(R.id.bt_ok).performClick();
        assertEquals(a.getString(R.string.nickname_limit_tip), toast());
        ((EditText) a.findViewById(R.id.et_username)).setText("新昵称");
        a.findViewById(R.id.bt_ok).performClick();
        // Finishing marks the save as done; the new name must then be in both the login_user row
        // for user 1 and the cached user info.
        await(a::isFinishing);
        assertEquals("新昵称", backend.store().find("login_user", "userid", "1").get("username"));
        assertEquals("新昵称", UserInfoCache.getInstance().getUserInfo().username);
    }
}
