/*
 * Drives the login area's screens under Robolectric, with the app's own Application class, so real
 * layouts and resources load. The area-code list is measured and laid out by hand so that its view
 * holders exist and can be clicked. The agreement screen and the dialog built on it are checked
 * for their content. An implicit intent's action is resolved through the package manager against
 * the app's manifest. No state is shared between tests; each screen test builds its own activity
 * with setup(), which takes it through create, start and resume.
 */
package com.norvavel.sxyx.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.norvavel.sxyx.AppApplication;
import com.norvavel.sxyx.R;
import com.norvavel.sxyx.util.dialog.ShowDialog_service;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The login area's screens that need no server: the area-code picker and the service agreement. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppApplication.class)
public class LoginScreensTest {

    /**
     * A RecyclerView has no size under Robolectric until it is measured and laid out, so the
     * 480x800 layout must come before findViewHolderForAdapterPosition, which would otherwise
     * return null. Position 0 is a heading whose item view is itself a TextView showing "A".
     * Position 1 is the first country, and clicking it finishes the screen with RESULT_OK and that
     * country's code in the "area_code" extra.
     */
    @Test
    public void pickCountryCode() {
        SelectPhoneCodeActivity s = Robolectric.buildActivity(SelectPhoneCodeActivity.class).setup().get();
        RecyclerView rv = s.findViewById(R.id.rv_code);
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 800);
        assertEquals("A", ((TextView) rv.findViewHolderForAdapterPosition(0).itemView).getText().toString());
        rv.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue(s.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
        assertEquals("+244", shadowOf(s).getResultIntent().getStringExtra("area_code"));
    }

    /** Uzbekistan's row gives its own code. */
    @Test
    public void pickUzbekistan() {
        SelectPhoneCodeActivity s = Robolectric.buildActivity(SelectPhoneCodeActivity.class).setup().get();
        RecyclerView rv = s.findViewById(R.id.rv_code);
        // Only rows near the window get view holders, so each position is scrolled to and then
        // measured and laid out again before it is read. Heading rows have no tv_country, so
        // findViewById gives null and they are skipped. Either the English or the Chinese name
        // matches, so the test holds under both locales. If no row matches, nothing is clicked and
        // getResultIntent() returns null, so the final line fails with a NullPointerException.
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            rv.scrollToPosition(i);
            rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            rv.layout(0, 0, 480, 800);
            View row = rv.findViewHolderForAdapterPosition(i).itemView;
            TextView country = row.findViewById(R.id.tv_country);
            if (country != null && country.getText().toString().matches("Uzbekistan|乌兹别克斯坦")) {
                row.performClick();
                break;
            }
        }
        assertEquals("+998", shadowOf(s).getResultIntent().getStringExtra("area_code"));
    }

    @Test
    public void readServiceAgreement() {
        AgreementActivity a = Robolectric.buildActivity(AgreementActivity.class).setup().get();
        assertEquals(a.getString(R.string.service_agreement), ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
        assertTrue(((TextView) a.findViewById(R.id.tv_agreement)).getText().length() > 0);

        // as LoginActivity shows it from tv_protocol
        final ShowDialog_service d = new ShowDialog_service(a);
        // The dialog closes only because this listener calls dismiss(); the later isShowing()
        // check depends on it.
        d.setTitle(a.getString(R.string.service_agreement), Color.BLACK).setYesOnclickListener(new ShowDialog_service.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                d.dismiss();
            }
        }).show();
        assertEquals(a.getString(R.string.service_agreement), ((TextView) d.findViewById(R.id.title)).getText().toString());
        // The shadow WebView records the URL given to loadUrl instead of rendering it, so this
        // checks which bundled asset the dialog loads.
        assertEquals("file:///android_asset/protocol.html", shadowOf((WebView) d.findViewById(R.id.wv_service)).getLastLoadedUrl());
        d.findViewById(R.id.yes).performClick();
        assertFalse(d.isShowing());

        // After the dialog is gone, the back arrow must finish the agreement screen itself.
        a.findViewById(R.id.iv_back).performClick();
        assertTrue(a.isFinishing());
    }

    /** The cross-border shop opens login by this action (KJDSHomeAct). */
    @Test
    public void shopLoginActionOpensLogin() {
        // resolveActivity returns null when no filter matches, so a missing intent filter fails
        // here with a NullPointerException rather than an assertion error. MATCH_DEFAULT_ONLY also
        // requires the filter to declare the DEFAULT category.
        Intent i = new Intent("com.sumsoar.sxyx.activity.login.LoginActivity");
        assertEquals("com.norvavel.sxyx.activity.login.LoginActivity",
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(i, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name);
    }
}
