/*
 * Tests the account-side KJDS screens: reviews, footprints, favourites, the Mine tab, help,
 * points, refunds and settings, each built with Robolectric and checked against the backend store.
 * receivedOrder creates an address and an order through the same posts the screens send, then
 * marks the order received, which the review and refund paths need. next waits for a screen to
 * start another, checks the target class and builds that screen from the same intent; multi-screen
 * flows are chained this way. Rows are found by their visible text, and their buttons through the
 * view two parents above that text.
 */
package com.norvavel.kjds;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;
import com.norvavel.kjds.activity.KJDSChooseRefundTypeActivity;
import com.norvavel.kjds.activity.KJDSEmptyAct;
import com.norvavel.kjds.activity.KJDSEvaluateActivity;
import com.norvavel.kjds.activity.KJDSEvaluationProductActivity;
import com.norvavel.kjds.activity.KJDSFootPrintActivity;
import com.norvavel.kjds.activity.KJDSGoodsEvaluteActivity;
import com.norvavel.kjds.activity.KJDSHelpCenterActivity;
import com.norvavel.kjds.activity.KJDSHelpCenterDetailsAct;
import com.norvavel.kjds.activity.KJDSHomeAct;
import com.norvavel.kjds.activity.KJDSMyCollectionActivity;
import com.norvavel.kjds.activity.KJDSMyEvaluteActivity;
import com.norvavel.kjds.activity.KJDSOrderDetailsActivity;
import com.norvavel.kjds.activity.KJDSRefundAndAfterSaleListActivity;
import com.norvavel.kjds.activity.KJDSRefundAndReturnActivity;
import com.norvavel.kjds.activity.KJDSRefundDetailsActivity;
import com.norvavel.kjds.activity.KJDSSettingActivity;
import com.norvavel.kjds.bean.OrderDetailsBean;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Reviews, footprints, favourites, the Mine tab, help, balance, after-sale, settings. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class KJDSMineTest extends KjdsTestBase {

    /** A received (state 4) order of one fish oil for user 1; returns its order goods row. */
    private static Map<String, Object> receivedOrder() throws Exception {
        // An address is posted first because the order post needs an address id.
        post("/address/", "token=kjds-token-1&province=330000&city=330100&town=330106&address=文三路1号&phone=13800000000&consignee=王五&isdefault=1");
        // The address just posted is the last one for this token, so its id is taken from the end
        // of the list.
        List<Map<String, Object>> addresses = store().where("kjds_address", "token", "kjds-token-1");
        // The data field is a URL-encoded JSON array holding one line, for gid 4 with num 1.
        post("/orders", "token=kjds-token-1&address=" + addresses.get(addresses.size() - 1).get("id")
                + "&data=" + java.net.URLEncoder.encode("[{\"gid\":\"4\",\"pid\":\"0\",\"num\":\"1\",\"scid\":\"\"}]", "UTF-8"));
        List<Map<String, Object>> orders = store().table("kjds_orders");
        Map<String, Object> order = orders.get(orders.size() - 1);
        // Changes the order's row map directly without an update call; the tests rely on the store
        // keeping the maps it hands out, so this marks the order received (state 4).
        order.put("state", "4");
        // The returned goods row gives the id the reviews post as ogid, and its oid is the order
        // id.
        return store().find("kjds_order_goods", "oid", order.get("id"));
    }

    private static <T extends android.app.Activity> T next(android.app.Activity from, Class<T> type) throws Exception {
        // The start can follow an answer from the backend, so it is waited for before it is taken.
        await(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup runs create, start and resume, so the next screen loads as it would on a device.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void boughtGoodsIsEvaluatedFromTheToEvaluateTab() throws Exception {
        Map<String, Object> goods = receivedOrder();
        KJDSEvaluateActivity list = Robolectric.buildActivity(KJDSEvaluateActivity.class).setup().get();
        View root = list.getWindow().getDecorView();
        awaitText(root, "深海鱼油软胶囊");
        // The review button sits in the row two parents above the goods name.
        tap(((View) findText(root, "深海鱼油软胶囊").getParent().getParent()).findViewById(R.id.tv_evalute));
        KJDSEvaluationProductActivity act = next(list, KJDSEvaluationProductActivity.class);
        ((EditText) act.findViewById(R.id.tv_content)).setText("吃了一个月，不错");
        tap(act.findViewById(R.id.tv_right));
        // No star was picked on the screen, so the saved review is expected to carry 5.
        await(() -> store().find("kjds_comments", "ogid", goods.get("id")) != null);
        assertEquals("5", store().find("kjds_comments", "ogid", goods.get("id")).get("star"));
        // The goods row map is read after the post, and a comment flag of 2 is expected once the
        // goods are reviewed.
        assertEquals("2", goods.get("comment"));
    }

    @Test
    public void ownEvaluationIsShown() throws Exception {
        Map<String, Object> goods = receivedOrder();
        // Posts a review directly with star 4.0 instead of going through the screen.
        post("/comment", "token=kjds-token-1&ogid=" + goods.get("id") + "&photos=&star=4.0&content=还行&anonymous=0");
        KJDSMyEvaluteActivity act = Robolectric.buildActivity(KJDSMyEvaluteActivity.class,
                new Intent().putExtra("id", (String) goods.get("id"))).setup().get();
        awaitText(act.getWindow().getDecorView(), "还行");
    }

    @Test
    public void goodsReviewsFilterByPhotosAndHideAnonymousNames() throws Exception {
        KJDSGoodsEvaluteActivity act = Robolectric.buildActivity(KJDSGoodsEvaluteActivity.class,
                new Intent().putExtra("gid", "1")).setup().get();
        View list = act.findViewById(R.id.rv_orders);
        awaitText(list, "补水效果很好");
        // An anonymous review shows only the reviewer's first character, followed by three
        // asterisks.
        awaitText(list, "李***");
        tap(findText(act.findViewById(R.id.id_flowlayout), "有图"));
        // After the photo filter the review expected without photos is gone and the one with
        // photos remains.
        await(() -> findText(list, "补水效果很好") == null && findText(list, "一般") != null);
    }

    @Test
    public void footprintListsViewedGoodsAndDeletesOne() throws Exception {
        store().table("kjds_history").clear();
        // Opening goods 4 with the token records one footprint in the cleared table.
        post("/goods/4?token=kjds-token-1", "");
        KJDSFootPrintActivity act = Robolectric.buildActivity(KJDSFootPrintActivity.class).setup().get();
        View list = act.findViewById(R.id.rv_footprint);
        awaitText(list, "深海鱼油软胶囊");
        // A footprint made just now is grouped under the today header.
        assertTrue(findText(list, "今天") != null);
        tap(((View) findText(list, "深海鱼油软胶囊").getParent().getParent()).findViewById(R.id.btn_delete_item));
        // Deleting the only row must empty the table.
        await(() -> store().table("kjds_history").isEmpty());
    }

    @Test
    public void favouritesListAndRemoveOne() throws Exception {
        store().table("kjds_favorite").clear();
        post("/favorite", "token=kjds-token-1&id=4");
        KJDSMyCollectionActivity act = Robolectric.buildActivity(KJDSMyCollectionActivity.class).setup().get();
        View list = act.findViewById(R.id.rv_my_collection);
        awaitText(list, "深海鱼油软胶囊");
        tap(((View) findText(list, "深海鱼油软胶囊").getParent().getParent()).findViewById(R.id.btn_delete_item));
        await(() -> store().table("kjds_favorite").isEmpty());
    }

    @Test
    public void mineTabShowsAccountCountsAndOpensFootprints() throws Exception {
        receivedOrder();
        KJDSHomeAct home = Robolectric.buildActivity(KJDSHomeAct.class).setup().get();
        ((BottomNavigationViewEx) home.findViewById(R.id.bnve)).setSelectedItemId(R.id.tab_news);
        // Selecting this tab shows the Mine page; the one received order is waiting for a review,
        // so the count reads 1.
        await(() -> "1".equals(((TextView) home.findViewById(R.id.tv_commentnum_count)).getText().toString()));
        tap(home.findViewById(R.id.ll_footprint));
        assertEquals(KJDSFootPrintActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // With no token the balance entry starts login, identified by its action string rather
        // than by a class.
        KJDSHomeAct.userToken = null;
        tap(home.findViewById(R.id.ll_balance));
        assertEquals("com.sumsoar.sxyx.activity.login.LoginActivity", shadowOf(home).getNextStartedActivity().getAction());
    }

    @Test
    public void helpCenterOpensTaxRateTable() throws Exception {
        KJDSHelpCenterActivity act = Robolectric.buildActivity(KJDSHelpCenterActivity.class).setup().get();
        tap(act.findViewById(R.id.ll_type4));
        KJDSHelpCenterDetailsAct detail = next(act, KJDSHelpCenterDetailsAct.class);
        // The fourth help type is expected to show the tax rate table image.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.iv_tax_rate_table).getVisibility());
    }

    @Test
    public void pointsPageSaysThereAreNone() throws Exception {
        // type 1 is the points variant of the empty page.
        KJDSEmptyAct act = Robolectric.buildActivity(KJDSEmptyAct.class, new Intent().putExtra("type", 1)).setup().get();
        assertEquals("暂无积分", ((TextView) act.findViewById(R.id.tv_empty)).getText().toString());
    }

    @Test
    public void refundIsRequestedFromOrderDetailAndListedWithItsDetail() throws Exception {
        Map<String, Object> goods = receivedOrder();
        KJDSOrderDetailsActivity detail = Robolectric.buildActivity(KJDSOrderDetailsActivity.class,
                new Intent().putExtra("orderid", (String) goods.get("oid"))).setup().get();
        awaitText(detail.findViewById(R.id.rv_orders), "深海鱼油软胶囊");
        tap(detail.findViewById(R.id.tv_refund));
        KJDSChooseRefundTypeActivity choose = next(detail, KJDSChooseRefundTypeActivity.class);
        tap(choose.findViewById(R.id.ll_refund_money));
        KJDSRefundAndReturnActivity act = next(choose, KJDSRefundAndReturnActivity.class);
        // Submitting before a reason is chosen must leave the goods row alone, so its state stays
        // null.
        tap(act.findViewById(R.id.tv_right));
        settle();
        assertNull(goods.get("state"));
        tap(act.findViewById(R.id.ll_refund_resaon));
        // Confirms the reason popup with the reason it preselects.
        tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.bt_commit));
        ((EditText) act.findViewById(R.id.tv_content)).setText("不想要了");
        tap(act.findViewById(R.id.tv_right));
        KJDSRefundAndAfterSaleListActivity list = next(act, KJDSRefundAndAfterSaleListActivity.class);
        // The full submit sets the goods row's state to 1 and opens the refund list.
        assertEquals("1", goods.get("state"));
        awaitText(list.findViewById(R.id.recyclerview), "深海鱼油软胶囊");
        ((View) findText(list.findViewById(R.id.recyclerview), "深海鱼油软胶囊").getParent().getParent()).performClick();
        KJDSRefundDetailsActivity refund = next(list, KJDSRefundDetailsActivity.class);
        await(() -> refund.findViewById(R.id.ll_refund_processing).getVisibility() == View.VISIBLE);
        assertEquals("不想要了", ((TextView) refund.findViewById(R.id.tv_refund_description)).getText().toString());
    }

    @Test
    public void settingsPageGoesBack() throws Exception {
        KJDSSettingActivity act = Robolectric.buildActivity(KJDSSettingActivity.class).setup().get();
        tap(act.findViewById(R.id.iv_back));
        assertTrue(act.isFinishing());
    }

    @Test
    public void refundReasonListConfirmedAgainKeepsTheChosenReason() throws Exception {
        Map<String, Object> goods = receivedOrder();
        // Copies the goods row into the screen's goods bean with a JSON round trip, so the store's
        // field names must match the bean's.
        OrderDetailsBean.DataBean.GoodsBean bean = new Gson().fromJson(new Gson().toJson(goods), OrderDetailsBean.DataBean.GoodsBean.class);
        KJDSRefundAndReturnActivity act = Robolectric.buildActivity(KJDSRefundAndReturnActivity.class,
                new Intent().putExtra("data", bean).putExtra("type", KJDSRefundAndReturnActivity.TYPE_REFUND)).setup().get();
        tap(act.findViewById(R.id.ll_refund_resaon));
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Lets the popup's list lay out before a reason is looked up by its text.
        ShadowLooper.idleMainLooper();
        ((View) findText(popup, "参数不符").getParent()).performClick();
        tap(popup.findViewById(R.id.bt_commit));
        // Reopens the popup and confirms without a new pick, which must keep the earlier choice
        // instead of resetting it.
        tap(act.findViewById(R.id.ll_refund_resaon));
        tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.bt_commit));
        assertEquals("参数不符", ((TextView) act.findViewById(R.id.tv_refund_resaon)).getText().toString());
    }
}
