/*
 * Exercises three home-tool screens against the shared stub backend. The first is the
 * shipping-company directory, with its letter header rows, its search filter and the external
 * schedule link. The second resolves the in-development page through its manifest action. The
 * third checks the goods-type picker's selection limit and the result it returns. Each test builds
 * its activity with Robolectric, polls for asynchronous loads, then inspects views and the intents
 * the activity starts or returns.
 */
package com.norvavel.sxyx.activity.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.norvavel.sxyx.AppApplication;
import com.norvavel.sxyx.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppApplication.class)
public class ToolScreensTest {
    /**
     * Starts the stub backend once for the class; every test here reads from it.
     */
    @BeforeClass
    public static void backend() {
        HomeSupport.start();
    }

    /** Companies grouped under their letters; a search narrows them; a row opens its schedule page. */
    @Test
    public void shippingCompanies() throws Exception {
        ShipCompanyActivity a = Robolectric.buildActivity(ShipCompanyActivity.class).setup().get();
        final RecyclerView rv = a.findViewById(R.id.rv_company);
        HomeSupport.waitFor(() -> rv.getAdapter().getItemCount() == 7); // 4 companies under C, E, M
        ((EditText) a.findViewById(R.id.et_search)).setText("COS");
        // Filtering on COS leaves two items: the C letter header at position 0 and one matching
        // company at position 1.
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals("C", ((TextView) HomeSupport.row(rv, 0).findViewById(R.id.tv_index)).getText().toString());
        // The row click starts a chooser; the real view intent travels in its EXTRA_INTENT extra,
        // and its data is the company's schedule URL.
        HomeSupport.row(rv, 1).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://ship-b.example/schedule", view.getDataString());
    }

    /** The shop starts the "in development" page by its action name; it shows the default title. */
    @Test
    public void developingPageByAction() {
        // The action string is resolved through the package manager, so this test fails if the
        // page's manifest intent filter changes.
        Intent intent = new Intent("com.sumsoar.sxyx.activity.home.ImageActivity");
        assertEquals(ImageActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(intent, 0).activityInfo.name);
        ImageActivity a = Robolectric.buildActivity(ImageActivity.class, intent).setup().get();
        assertEquals("开发中", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
    }

    /** At most count types stay selected, the oldest choice giving way. */
    @Test
    public void multiSelectGoodsTypes() throws Exception {
        Intent intent = new Intent().putParcelableArrayListExtra("selected", new ArrayList<GoodsTypeActivity.GoodsTypeInfo>())
                .putExtra("count", 2);
        GoodsTypeActivity a = Robolectric.buildActivity(GoodsTypeActivity.class, intent).setup().get();
        final ViewGroup flex = a.findViewById(R.id.flexboxLayout);
        // The expected chip count is read from the backend's home_category table, so the test
        // follows the seeded data.
        int top = HomeSupport.backend.store().where("home_category", "parent", "").size();
        HomeSupport.waitFor(() -> flex.getChildCount() == top);
        // Three taps with count 2 drop the first choice and leave the second and third, in tap
        // order.
        for (int i = 0; i < 3; i++) flex.getChildAt(i).performClick();
        a.findViewById(R.id.tv_ok).performClick();
        // The picker must finish with RESULT_OK and put the kept selections under the TypeInfo
        // extra.
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        ArrayList<GoodsTypeActivity.GoodsTypeInfo> types = shadowOf(a).getResultIntent().getParcelableArrayListExtra("TypeInfo");
        assertEquals(2, types.size());
        assertEquals("纺织", types.get(0).type);
        assertEquals("机械", types.get(1).type);
    }
}
