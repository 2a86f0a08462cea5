package com.norvavel.kjds;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvavel.kjds.activity.KJDSHomeAct;
import com.norvavel.kjds.utils.UIHelper;

import org.junit.Before;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import testsupport.BackendTestBase;
import backend.Store;

import static org.junit.Assert.assertTrue;

/** Starts the backend stand-in for a test class and signs the shop in as the seeded user 1. */
public abstract class KjdsTestBase extends BackendTestBase {
    @Before
    public void signIn() {
        // Both fields are static, so they outlive a test; resetting them before each one keeps a
        // default address set by one test from leaking into the next.
        KJDSHomeAct.userToken = "kjds-token-1";
        KJDSHomeAct.haveDefAddress = false;
    }

    /** Sends a form POST to the backend, as the app's other screens would (rows made this way get their id paths). */
    protected static void post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(backend.url() + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        // Reading the response is what completes the request, and closing it frees the connection;
        // without this the form may never be processed.
        c.getInputStream().close();
    }

    protected static Store store() {
        return backend.store();
    }

    /** Runs the main looper until the condition holds (HTTP callbacks arrive there). */
    protected static void await(Callable<Boolean> condition) throws Exception {
        // 300 rounds of 20 ms sleep give roughly six seconds, plus looper time, before giving up.
        for (int i = 0; i < 300; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) return;
            Thread.sleep(20);
        }
        // One last check after the loop, so a condition reached during the final sleep still
        // passes.
        assertTrue("condition not reached", condition.call());
    }

    /** The first visible-or-not TextView under root whose text contains the given text. */
    protected static TextView findText(View root, String text) {
        // Matches on contains, so a partial text is enough; the search is depth-first and returns
        // the first match in child order.
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Clicks the view; resets the double-click guard first, as a user's taps are apart in time. */
    protected static void tap(View v) throws Exception {
        // The guard field is private and static, hence reflection and the null receiver; renaming
        // it makes every tap throw NoSuchFieldException.
        Field last = UIHelper.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, 0);
        v.performClick();
    }

    protected static void awaitText(final View root, final String text) throws Exception {
        await(() -> findText(root, text) != null);
    }
}
