package com.norvavel.sxyx.activity.mine.mypurchase;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.norvavel.sxyx.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

/** mypurchase-1, 12, 13, 14, 15, 16: goods picked in the market reach a purchase order. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseFlowTest extends PurchaseTestBase {

    static RecyclerView list(Activity a, int id) throws Exception {
        final RecyclerView rv = a.findViewById(id);
        await(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > 0 && row(rv, 0) != null);
        return rv;
    }

    /** The first row that holds the view. */
    static View rowWith(RecyclerView rv, int id) {
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            View v = row(rv, i);
            if (v != null && v.findViewById(id) != null) return v;
        }
        throw new AssertionError("no row");
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void dashboardCountsAndTilesOpenTheLists() throws Exception {
        final MyPurchaseActivity a = Robolectric.buildActivity(MyPurchaseActivity.class).setup().get();
        await(() -> "0".equals(text(a.getWindow().getDecorView(), R.id.tv_customer_week)));
        row(list(a, R.id.rv_myPurchase), 4).performClick();
        assertEquals(PurchaseOrderActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
