/*
 * Checks the account screens under Mine against the backend from MineTestBase: job editing,
 * bank-card and QQ unbinding, logistics, favourites and published demands. Each test fills in or
 * taps views and waits with await for the asynchronous reply. It then reads the backend store or
 * UserInfoCache to prove the change landed. The two demand-editing tests go from
 * ManagementPublishActivity into DemandActivity through MineOrdersTest.next, then check which
 * home_demand row the save changed or added.
 */
package com.norvavel.sxyx.activity.mine;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norvavel.sxyx.R;
import com.norvavel.sxyx.activity.home.DemandActivity;
import com.norvavel.sxyx.activity.home.DemandDetailActivity;
import com.norvavel.sxyx.cache.UserInfoCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MineAccountTest extends MineTestBase {

    /** The job editor saves the text; an empty one asks for input and sends nothing. */
    @Test
    public void jobIsSaved() throws Exception {
        final ModifyJonActivity a = Robolectric.buildActivity(ModifyJonActivity.class,
                new Intent().putExtra("type", "position")).setup().get();
        // With the field empty, the save is refused locally, and the toast reuses the new-nickname
        // prompt string.
        a.findViewById(R.id.tv_right).performClick();
        assertEquals(a.getString(R.string.please_input_new_nickname), toast());
        ((EditText) a.findViewById(R.id.ed_change)).setText("采购经理");
        a.findViewById(R.id.tv_right).performClick();
        // Finishing marks the save round trip as done; only then is the core_job row read.
        await(a::isFinishing);
        assertEquals("采购经理", backend.store().table("core_job").get(0).get("position"));
    }

    /** The manage list masks the card number; unbinding asks first, then removes the card. */
    @Test
    @Config(qualifiers = "en")
    public void bankCardIsUnbound() throws Exception {
        ManageBankCardActivity a = Robolectric.buildActivity(ManageBankCardActivity.class).setup().get();
        final RecyclerView rv = a.findViewById(R.id.rv_bankcard);
        await(() -> rv.getAdapter().getItemCount() == 1);
        // The RecyclerView creates no child views until it is measured and laid out, so without
        // these calls getChildAt(0) would return null.
        rv.measure(0, 0);
        rv.layout(0, 0, 480, 800);
        View row = rv.getChildAt(0);
        assertEquals("(ending in 4567)", ((TextView) row.findViewById(R.id.tv_card_number)).getText().toString());
        row.findViewById(R.id.tv_unbind).performClick();
        // The unbind runs only after the prompt is accepted.
        confirm();
        await(() -> a.getString(R.string.unbind_success).equals(toast()));
        // The card row stays in the table; unbinding sets its isdel flag to 1.
        assertEquals(1, ((Number) backend.store().find("mine_bankcard", "id", "1").get("isdel")).intValue());
    }

    /** Unbinding QQ sends platform 1, hides its row and keeps the new flags. */
    @Test
    public void qqIsUnbound() throws Exception {
        // Seeds the cached flags before the screen reads them; with "01" the WeChat row starts
        // hidden and the QQ row can be tapped.
        UserInfoCache.getInstance().getUserInfo().authorizeStr = "01";
        final UnbindActivity a = Robolectric.buildActivity(UnbindActivity.class).setup().get();
        assertEquals(View.GONE, a.findViewById(R.id.layout_wechat).getVisibility());
        a.findViewById(R.id.layout_qq).performClick();
        confirm();
        await(() -> a.findViewById(R.id.layout_qq).getVisibility() == View.GONE);
        assertEquals("00", UserInfoCache.getInstance().getUserInfo().authorizeStr);
        // The backend clears the stored QQ openid to an empty string instead of removing the user
        // row.
        assertEquals("", backend.store().table("login_user").get(0).get("qq_openid"));
    }

    /** The arriving tab shows the arriving cards of the stored logistics records. */
    @Test
    public void logisticsCardsByState() throws Exception {
        LogisticsActivity a = Robolectric.buildActivity(LogisticsActivity.class).setup().get();
        final RecyclerView rv = a.findViewById(R.id.rv_logistics);
        await(() -> rv.getAdapter().getItemCount() == 1);
        // Same measure-and-layout step as in the bank-card test, needed before getChildAt can
        // return the card.
        rv.measure(0, 0);
        rv.layout(0, 0, 480, 800);
        TextView to = rv.getChildAt(0).findViewById(R.id.tv_to);
        assertEquals("洛杉矶", to.getText().toString());
    }

    /** An expired favourite doesn't open, a live one opens its detail; edit mode removes the selected. */
    @Test
    public void favourites() throws Exception {
        MyFavouriteActivity a = Robolectric.buildActivity(MyFavouriteActivity.class).setup().get();
        final RecyclerView rv = a.findViewById(R.id.rv_favourite);
        await(() -> rv.getAdapter().getItemCount() > 2);
        // Row 2 is an expired favourite, so the click only shows the out-of-date toast.
        row(rv, 2).performClick();
        assertEquals(a.getString(R.string.goods_out_of_date), toast());
        // Row 1 is live and opens DemandDetailActivity.
        row(rv, 1).performClick();
        assertEquals(DemandDetailActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // In edit mode a row click selects instead of opening, and tv_cancel removes the
        // selection, so the collection row with id 1 disappears from the store.
        a.findViewById(R.id.tv_edit).performClick();
        row(rv, 1).performClick();
        a.findViewById(R.id.tv_cancel).performClick();
        await(() -> backend.store().find("mine_collection", "collection_id", "1") == null);
    }

    /** The first publication in progress is closed, then deleted from the completed tab. */
    @Test
    public void allPublications() throws Exception {
        // Reuses the shared close-then-delete flow from MinePublishTest, pointed at the
        // home_service table and its title column.
        MinePublishTest.closeThenDelete(Robolectric.buildActivity(ManagementPublishActivity.class).setup().get(), "home_service", "title");
    }

    /** Edit on my demand in 管理发布 opens the post filled; saved, the post's one record changes. */
    @Test
    public void managedPostIsEdited() throws Exception {
        ManagementPublishActivity m = Robolectric.buildActivity(ManagementPublishActivity.class).setup().get();
        // Takes the list on page 0 of the vp_demand pager, the in-progress demands.
        final RecyclerView going = page(m, R.id.vp_demand, 0, R.id.rv_demand);
        // Waits for a second row and the target title, so the edit button is looked up on a bound
        // row.
        await(() -> row(going, 1) != null && withText(going, "求购不锈钢保温杯") != null);
        ((View) withText(going, "求购不锈钢保温杯").getParent()).findViewById(R.id.btn_edit).performClick();
        // Obtains the DemandActivity that the edit click opened.
        final DemandActivity a = MineOrdersTest.next(m, DemandActivity.class);
        await(() -> "求购不锈钢保温杯".contentEquals(((TextView) a.findViewById(R.id.et_title)).getText()));
        ((EditText) a.findViewById(R.id.et_title)).setText("Steel cups wanted");
        ((EditText) a.findViewById(R.id.et_note)).setText("Urgent");
        a.findViewById(R.id.tv_publish).performClick();
        await(a::isFinishing);
        // An edit keeps post_id 11, so the same row now holds the new title.
        assertEquals("Steel cups wanted", backend.store().find("home_demand", "post_id", "11").get("title"));
    }

    /** 重新编辑 on my ended demand in 管理发布 publishes it again, in progress, beside the ended one. */
    @Test
    public void endedPostIsPublishedAgain() throws Exception {
        ManagementPublishActivity m = Robolectric.buildActivity(ManagementPublishActivity.class).setup().get();
        // Page 1 of the same pager holds the ended demands.
        final RecyclerView ended = page(m, R.id.vp_demand, 1, R.id.rv_demand);
        await(() -> withText(ended, "求购玻璃杯") != null);
        ((View) withText(ended, "求购玻璃杯").getParent()).findViewById(R.id.btn_share).performClick();
        final DemandActivity a = MineOrdersTest.next(m, DemandActivity.class);
        await(() -> "求购玻璃杯".contentEquals(((TextView) a.findViewById(R.id.et_title)).getText()));
        ((EditText) a.findViewById(R.id.et_title)).setText("Glass cups wanted");
        ((EditText) a.findViewById(R.id.et_note)).setText("300ml");
        ((TextView) a.findViewById(R.id.tv_data)).setText("2027-08-01"); // a resend takes a new deadline
        a.findViewById(R.id.tv_publish).performClick();
        await(a::isFinishing);
        // Republishing leaves post 12 with its old title and adds a new row with the new title,
        // whose type column is null.
        assertEquals("求购玻璃杯", backend.store().find("home_demand", "post_id", "12").get("title"));
        assertNull(backend.store().find("home_demand", "title", "Glass cups wanted").get("type"));
    }
}
