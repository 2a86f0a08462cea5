/*
 * Checks two settings actions: the logout row opens a confirmation dialog carrying the shared
 * logout message, and the phone row of the contact screen starts a dial intent. Neither touches
 * the backend, so nothing is waited for.
 */
package com.norvavel.kdb.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.norvavel.kdb.KdbTestBase;
import com.norvavel.kdb.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class KDBSettingActivityTest extends KdbTestBase {

    /** Log out asks first; contact us dials the service number. */
    @Test
    public void logoutAsksAndContactUsDials() {
        KDBSettingActivity settings = launch(KDBSettingActivity.class, new Intent());
        settings.findViewById(R.id.rl_quit).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // The expected text comes from the sxyx module's resources, not the kdb module's.
        assertEquals(settings.getString(com.norvavel.sxyx.R.string.logout_tip),
                ((TextView) ask.findViewById(android.R.id.message)).getText().toString());

        TelUsActivity tel = launch(TelUsActivity.class, new Intent());
        tel.findViewById(R.id.tv_phone).performClick();
        Intent dial = shadowOf(tel).getNextStartedActivity();
        // ACTION_DIAL only opens the dialer with the number filled in, so no call permission is
        // needed.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:400-000-0000"), dial.getData());
    }
}
