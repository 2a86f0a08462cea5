/*
 * Drives the list screens for goods demands, supply offers and service posts under Robolectric,
 * against the backend that HomeSupport starts once per JVM. Each browsing test builds a list
 * activity with a category or type in its intent and passes it to openFirst. That helper waits for
 * rows, clicks the first real one and builds the detail activity from the captured intent. Tests
 * then poll the detail's views with HomeSupport.waitFor, because the data arrives asynchronously.
 * Before every test, UserInfoCache holds a user whose only field set here is userid "1". The
 * removed-post case builds a detail screen directly.
 */
package com.norvavel.sxyx.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.norvavel.sxyx.AppApplication;
import com.norvavel.sxyx.R;
import com.norvavel.sxyx.bean.LoginResponse;
import com.norvavel.sxyx.cache.UserInfoCache;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppApplication.class)
public class BrowsePostsTest {
    @BeforeClass
    public static void backend() {
        // Runs once per class, but HomeSupport keeps the backend in a static field, so every test
        // class in the JVM shares one server; start also sets the sxyx.backend system property to
        // its URL.
        HomeSupport.start();
    }

    @Before
    public void signIn() {
        // A fresh UserInfo replaces the cached user before each test, so every test starts from
        // the same signed-in state.
        LoginResponse.UserInfo u = new LoginResponse.UserInfo();
        u.userid = "1";
        UserInfoCache.getInstance().setUserInfo(u);
    }

    /** Opens row 0 of a list screen and runs the detail screen the row starts. */
    private static Activity openFirst(Activity list) throws Exception {
        final RecyclerView rv = list.findViewById(R.id.rv_statistics);
        // The count must exceed 1 because position 0 is a spacer, so a count of 1 means no post
        // has loaded yet; waitFor idles the main looper between polls, up to 500 tries 20 ms
        // apart.
        HomeSupport.waitFor(() -> rv.getAdapter().getItemCount() > 1);
        HomeSupport.row(rv, 1).performClick(); // row 0 is the top spacer
        // getNextStartedActivity consumes the intent the click recorded; its component class is
        // loaded by reflection, so one helper serves every list type, and setup() runs the detail
        // through create, start and resume.
        Intent next = shadowOf(list).getNextStartedActivity();
        return Robolectric.buildActivity((Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A goods demand of a category opens with its trade terms (a foreign-trade one's budget and ports); favouriting flips the button. */
    @Test
    public void goodsDemand() throws Exception {
        // The typeName extra selects the category whose posts are listed, here the two-level path
        // "食品>粮油".
        final Activity d = openFirst(Robolectric.buildActivity(DemandTypeListActivity.class,
                new Intent().putExtra("typeName", "食品>粮油")).setup().get());
        // The name is empty until the detail request completes, so the test waits before asserting
        // exact values.
        HomeSupport.waitFor(() -> text(d, R.id.tv_goods_name).length() > 0);
        assertEquals("求购大豆油20吨", text(d, R.id.tv_goods_name));
        assertEquals(View.VISIBLE, d.findViewById(R.id.layout_trade_type).getVisibility());
        assertEquals("18000", text(d, R.id.tv_budget));
        // isShown requires the view and all its ancestors to be visible, so this proves the budget
        // and port fields actually appear inside the trade-type section.
        for (int id : new int[] {R.id.tv_budget, R.id.tv_departure_port, R.id.tv_destination_port}) assertTrue(d.findViewById(id).isShown());
        // The label is captured before the click so the wait can detect any change; only then is
        // the exact cancel_favorite text asserted, since comparing right after the click would
        // race the favourite request.
        String before = text(d, R.id.btn_follow);
        d.findViewById(R.id.btn_follow).performClick();
        HomeSupport.waitFor(() -> !before.equals(text(d, R.id.btn_follow)));
        assertEquals(d.getString(R.string.cancel_favorite), text(d, R.id.btn_follow));
    }

    /** A supply offer of a category opens with its goods and terms. */
    @Test
    public void supplyOffer() throws Exception {
        // A three-level category path, one level deeper than the one in goodsDemand.
        final Activity d = openFirst(Robolectric.buildActivity(SupplyTypeListActivity.class,
                new Intent().putExtra("typeName", "食品>粮油>大米")).setup().get());
        // The wait ends only on the expected name, so a detail showing some other post times out
        // instead of passing.
        HomeSupport.waitFor(() -> "供应东北大米".equals(text(d, R.id.tv_goods_name)));
        assertEquals("五常大米", text(d, R.id.tv_related));
        assertEquals(View.VISIBLE, ((View) d.findViewById(R.id.tv_agree).getParent()).getVisibility());
    }

    /** Provided services of a type open their details. */
    @Test
    public void providedServices() throws Exception {
        // type_id and the type constant pick which service list loads; TPYE_PROVIDE_SERVICE is
        // spelled as ServiceTypeListActivity declares it.
        final Activity s = openFirst(Robolectric.buildActivity(ServiceTypeListActivity.class, new Intent()
                .putExtra("typeName", "报关").putExtra("type_id", 2).putExtra("type", ServiceTypeListActivity.TPYE_PROVIDE_SERVICE)).setup().get());
        HomeSupport.waitFor(() -> "报关".equals(text(s, R.id.tv_service_type)));
    }

    /** Service demands of a type (here job ads) open their details. */
    @Test
    public void serviceDemands() throws Exception {
        // Same list screen as providedServices, but with TPYE_NEED_SERVICE and type_id 16; the
        // detail it opens is checked through its tv_job field.
        final Activity n = openFirst(Robolectric.buildActivity(ServiceTypeListActivity.class, new Intent()
                .putExtra("typeName", "人力资源").putExtra("type_id", 16).putExtra("type", ServiceTypeListActivity.TPYE_NEED_SERVICE)).setup().get());
        HomeSupport.waitFor(() -> "外贸业务员".equals(text(n, R.id.tv_job)));
    }

    /** A post that is gone (code 205) shows the empty view. */
    @Test
    public void removedPostShowsEmptyView() throws Exception {
        // Built straight from an intent with id "99" rather than through a list, so no row click
        // is involved.
        final Activity d = Robolectric.buildActivity(DemandDetailActivity.class, new Intent().putExtra("id", "99")).setup().get();
        // There is no other assertion: layout_empty becoming visible within the waitFor limit is
        // the whole pass condition.
        HomeSupport.waitFor(() -> d.findViewById(R.id.layout_empty).getVisibility() == View.VISIBLE);
    }
}
