/*
 * Checks the product-line picker: it loads three lines from the shared backend, filters them by
 * typed text, and returns the tapped line to its caller as the activity result. No application
 * class is configured here, unlike the other home tests.
 */
package com.norvavel.sxyx.activity.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.norvavel.sxyx.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProductLineActivityTest {
    @BeforeClass
    public static void backend() {
        HomeSupport.start();
    }

    /** The lines load, a search narrows them, a tap returns the chosen line. */
    @Test
    public void pickProductLine() throws Exception {
        final ProductLineActivity a = Robolectric.buildActivity(ProductLineActivity.class).setup().get();
        final RecyclerView rv = a.findViewById(R.id.rv_product_line);
        HomeSupport.waitFor(() -> rv.getAdapter().getItemCount() == 3);
        ((EditText) a.findViewById(R.id.et_search)).setText("纺织");
        // The filter applies as the text is set, with no wait, so the count drops to 1 at once.
        assertEquals(1, rv.getAdapter().getItemCount());
        // The click targets ll_content in row 0, and the result intent carries the chosen line
        // under productline.
        HomeSupport.row(rv, 0).findViewById(R.id.ll_content).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("纺织服装", shadowOf(a).getResultIntent().getStringExtra("productline"));
    }
}
