/*
 * Opens the profile, waits for the stored shop name and phone to fill the form, edits the name and
 * submits it, then checks the toast, that the screen closes and the name stored for user 1.
 */
package com.norvavel.kdb.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.norvavel.kdb.KdbTestBase;
import com.norvavel.kdb.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PersonInfoActivityTest extends KdbTestBase {

    /** The profile loads the stored shop info, and an edit is saved. */
    @Test
    public void shopInfoIsLoadedAndSaved() throws Exception {
        PersonInfoActivity info = launch(PersonInfoActivity.class, new Intent());
        TextView shop = info.findViewById(R.id.et_shop);
        // The form is filled by a backend call, so the field stays empty until the reply arrives.
        waitFor(() -> "王记鲜果".equals(shop.getText().toString()));
        assertEquals("010-88880001", ((TextView) info.findViewById(R.id.et_telephone)).getText().toString());
        shop.setText("王记鲜果总店");
        info.findViewById(R.id.tv_ok).performClick();
        waitFor(info::isFinishing);
        assertEquals("修改成功", toast());
        assertEquals("王记鲜果总店", backend.store().find("kdb_users", "id", "1").get("shop_name"));
    }
}
