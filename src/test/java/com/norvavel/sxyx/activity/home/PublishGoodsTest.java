/*
 * Exercises the publish flows: the hub's tiles, a goods demand and a supply offer from form to
 * stored row to list, the goods picker, the category search and a job ad. Forms are filled through
 * HomeSupport helpers, and picker screens are built from the intents each form starts. What a
 * picker hands back reaches the form through ActivityController.newIntent or receiveResult,
 * matching how that screen returns. After publishing, a test waits for the form to finish, reads
 * the stored row from the backend and opens the list screen the form started to find the post.
 */
package com.norvavel.sxyx.activity.home;

import static com.norvavel.sxyx.activity.home.HomeSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppApplication.class)
public class PublishGoodsTest {
    @BeforeClass
    public static void backend() {
        start();
    }

    @Before
    public void signIn() {
        // Unlike BrowsePostsTest, the cached user here is a bare UserInfo with nothing set.
        UserInfoCache.getInstance().setUserInfo(new LoginResponse.UserInfo());
    }

    private static Map<String, Object> stored(String table, String title) {
        // Rows are found by title, so titles must differ between tests sharing this JVM's backend.
        return backend.store().find(table, "title", title);
    }

    /** Each tile opens the publish screen it stands for; the headline tile offers text or video. */
    @Test
    public void publishHub() throws Exception {
        PublishActivity hub = Robolectric.buildActivity(PublishActivity.class).setup().get();
        // The three arrays are parallel: tile i must open screens[i] with type extra types[i],
        // e.g. layout_supply_service opens DemandActivity with type 0.
        int[] tiles = {R.id.layout_supply_service, R.id.layout_needs_service, R.id.layout_supply_goods, R.id.layout_needs_goods};
        Class<?>[] screens = {DemandActivity.class, SupplyActivity.class, ServiceTypeActivity.class, ServiceTypeActivity.class};
        int[] types = {0, 0, 1, 2};
        for (int i = 0; i < tiles.length; i++) {
            hub.findViewById(tiles[i]).performClick();
            Intent next = shadowOf(hub).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            // getIntExtra defaults to 0, so the first two checks also pass when no type extra is
            // present.
            assertEquals(types[i], next.getIntExtra("type", 0));
        }
        hub.findViewById(R.id.layout_publish_news).performClick();
        // The headline tile shows a popup list, and row 1 of it starts
        // PublishVideoHeadLineActivity.
        row((RecyclerView) popup(), 1).performClick();
        assertEquals(PublishVideoHeadLineActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * From the hub, a goods demand (checks first) with a picture and a category is stored, its
     * category's list shows it and the hub closes; editing it changes the stored post.
     */
    @Test
    public void goodsDemand() throws Exception {
        PublishActivity hub = Robolectric.buildActivity(PublishActivity.class).setup().get();
        hub.findViewById(R.id.layout_supply_service).performClick();
        // The controller is kept so the category picked later can be delivered to this form with
        // newIntent.
        ActivityController<DemandActivity> c = Robolectric.buildActivity(DemandActivity.class, shadowOf(hub).getNextStartedActivity()).setup();
        DemandActivity a = c.get();
        a.findViewById(R.id.tv_publish).performClick();
        // Validation order: with nothing filled, the picture check fires first; with a picture but
        // no title, the title check fires.
        assertEquals(a.getString(R.string.at_least_one_pic), ShadowToast.getTextOfLatestToast());
        pickPicture(a, a.findViewById(R.id.rv_image));
        a.findViewById(R.id.tv_publish).performClick();
        assertEquals(a.getString(R.string.input_title), ShadowToast.getTextOfLatestToast());
        type(a, R.id.et_title, "Soybean oil 50 t");
        type(a, R.id.et_note, "First press");
        type(a, R.id.et_number, "50");
        a.findViewById(R.id.layout_goods_type).performClick();
        // classify taps row 0 at the first category level and confirms at the second; the intent
        // that confirm started is fed back to this form as a new intent.
        c.newIntent(classify(a, 0));
        a.findViewById(R.id.layout_data).performClick();
        confirmPicker();
        a.findViewById(R.id.tv_publish).performClick();

        // Both the hub and the form must finish, so a successful publish closes the hub too.
        waitFor(() -> hub.isFinishing() && a.isFinishing());
        Map<String, Object> post = stored("home_demand", "Soybean oil 50 t");
        assertEquals("100", post.get("label_sys_id"));
        // The pics column must hold a stored file name made of digits, an underscore and a .jpg
        // name.
        assertTrue(((String) post.get("pics")).matches("\\d+_.+\\.jpg")); // the uploaded picture's stored name
        // open runs the screen the form started last, which must list the new title.
        Activity list = open(a);
        waitFor(() -> shows(list, "Soybean oil 50 t"));

        DemandActivity e = Robolectric.buildActivity(DemandActivity.class,
                new Intent().putExtra("post_id", (String) post.get("post_id")).putExtra("isEdit", true)).setup().get();
        // Edit mode takes the stored post_id and isEdit true; waiting for et_note to show "First
        // press" ensures the stored post loaded before it is changed.
        waitFor(() -> "First press".equals(((TextView) e.findViewById(R.id.et_note)).getText().toString()));
        type(e, R.id.et_title, "Soybean oil 60 t");
        e.findViewById(R.id.tv_publish).performClick();
        waitFor(e::isFinishing);
        // Looked up by post_id rather than title, since the title has changed.
        assertEquals("Soybean oil 60 t", backend.store().find("home_demand", "post_id", post.get("post_id")).get("title"));
    }

    /**
     * A supply offer with its related goods, picked after a search (the type handed back is the
     * found goods' own), asks a user with no job title for one first, then is stored and listed.
     */
    @Test
    public void supplyOffer() throws Exception {
        ActivityController<SupplyActivity> c = Robolectric.buildActivity(SupplyActivity.class).setup();
        SupplyActivity a = c.get();
        pickPicture(a, a.findViewById(R.id.rv_image));
        type(a, R.id.et_title, "Northeast rice");
        type(a, R.id.et_note, "New crop");
        type(a, R.id.et_number, "10");
        a.findViewById(R.id.layout_goods_type).performClick();
        c.newIntent(classify(a, 0));
        a.findViewById(R.id.layout_deadline).performClick();
        confirmPicker();
        a.findViewById(R.id.layout_add).performClick();
        Intent pick = shadowOf(a).getNextStartedActivity();
        // The goods picker is built from the intent the add tap started, and its result is later
        // returned to the form against that same intent.
        Activity goods = Robolectric.buildActivity(SelectGoodsSupplyActivity.class, pick).setup().get();
        waitFor(() -> shows(goods, "不锈钢保温杯"));
        type(goods, R.id.et_search, "筷子");
        find(goods, "竹制筷子").performClick();
        goods.findViewById(R.id.tv_ok).performClick();
        // After searching for 筷子, the chosen goods hand back type_id "12", their own type rather
        // than the form's category.
        assertEquals("12", shadowOf(goods).getResultIntent().getStringExtra("type_id"));
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, shadowOf(goods).getResultIntent());
        a.findViewById(R.id.tv_publish).performClick();
        // The publish tap raises a job dialog fragment tagged ServiceActivity; fillJob waits for
        // it, fills job and introduction and confirms before the form can finish.
        fillJob(a, "ServiceActivity");

        waitFor(a::isFinishing);
        assertEquals("100", stored("home_supply", "Northeast rice").get("label_sys_id"));
        // product_name stores the name of the goods picked in the selector.
        assertEquals("竹制筷子", stored("home_supply", "Northeast rice").get("product_name"));
        Activity list = open(a);
        waitFor(() -> shows(list, "Northeast rice"));
    }

    /** A picked product stays picked through a search that finds nothing; OK hands it back with its own type. */
    @Test
    public void pickedGoodsKeptThroughEmptySearch() throws Exception {
        Activity goods = Robolectric.buildActivity(SelectGoodsSupplyActivity.class).setup().get();
        waitFor(() -> shows(goods, "不锈钢保温杯"));
        find(goods, "不锈钢保温杯").performClick();
        type(goods, R.id.et_search, "铁锅");
        goods.findViewById(R.id.tv_ok).performClick();
        // The product was picked before the search; 铁锅 finds nothing, yet OK still returns it with
        // type_id "11".
        assertEquals("11", shadowOf(goods).getResultIntent().getStringExtra("type_id"));
        assertEquals("不锈钢保温杯", shadowOf(goods).getResultIntent().getStringExtra("name"));
    }

    /** A category found by the category screen's search fills the goods form (the categories load first). */
    @Test
    public void categoryFoundBySearch() throws Exception {
        // Clearing the cached category list makes the screen load it again, and the search dialog
        // is used only after the list is non-null.
        UserInfoCache.getInstance().setClassifyInfoList(null);
        ActivityController<DemandActivity> c = Robolectric.buildActivity(DemandActivity.class).setup();
        c.get().findViewById(R.id.layout_goods_type).performClick();
        FragmentActivity level0 = (FragmentActivity) open(c.get());
        level0.findViewById(R.id.layout_search).performClick();
        waitFor(() -> UserInfoCache.getInstance().getClassifyInfoList() != null);
        // The layout_search tap shows a DialogFragment tagged search, whose dialog holds the field
        // and results.
        Dialog search = ((DialogFragment) level0.getSupportFragmentManager().findFragmentByTag("search")).getDialog();
        ((TextView) search.findViewById(R.id.et_search)).setText("大米");
        // Row 0 is the first match for 大米; the intent it starts goes back to the form via
        // newIntent and fills tv_goods_type with the full path.
        row((RecyclerView) search.findViewById(R.id.rv_search), 0).performClick();
        c.newIntent(shadowOf(level0).getNextStartedActivity());
        assertEquals("食品>粮油>大米", ((TextView) c.get().findViewById(R.id.tv_goods_type)).getText().toString());
    }

    /** The human-resource type opens the job-ad form; the ad is stored with its job and listed under its type. */
    @Test
    public void jobAd() throws Exception {
        // Type 2 is the same extra the hub's fourth tile passes; eight rows are expected, and row
        // 7 opens the job-ad form.
        ServiceTypeActivity types = Robolectric.buildActivity(ServiceTypeActivity.class, new Intent().putExtra("type", 2)).setup().get();
        final RecyclerView rv = types.findViewById(R.id.rv_type);
        waitFor(() -> rv.getAdapter().getItemCount() == 8);
        row(rv, 7).performClick(); // the last group, 人力资源, and its one type
        ServiceDemandActivity a = (ServiceDemandActivity) open(types);
        // ll_job must be visible, which marks the job-ad variant of ServiceDemandActivity.
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_job).getVisibility());
        pickPicture(a, a.findViewById(R.id.rv_image));
        type(a, R.id.et_title, "Sales manager wanted");
        type(a, R.id.et_note, "Export sales");
        type(a, R.id.et_contact, "13912345678");
        a.findViewById(R.id.layout_data).performClick();
        confirmPicker();
        a.findViewById(R.id.tv_publish).performClick();
        // The first publish is refused with please_input_job while the job field is empty; job and
        // email are filled and publish is tapped again.
        assertEquals(a.getString(R.string.please_input_job), ShadowToast.getTextOfLatestToast());
        type(a, R.id.et_job, "Sales manager");
        type(a, R.id.et_email, "hr@example.com");
        a.findViewById(R.id.tv_publish).performClick();

        waitFor(a::isFinishing);
        // The stored row's job column holds the typed job title.
        assertEquals("Sales manager", stored("home_service_demand", "Sales manager wanted").get("job"));
        Activity list = open(a);
        waitFor(() -> shows(list, "Sales manager wanted"));
    }
}
