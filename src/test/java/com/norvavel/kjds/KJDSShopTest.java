/*
 * Drives the shop screens under Robolectric against the test backend. Each test seeds or clears
 * backend tables, builds an activity, and pumps the main looper with await or awaitText until HTTP
 * results reach the views. It then checks views, started intents or store rows. State is shared
 * through static fields of KJDSHomeAct and through the kjds_cart table, so tests that count cart
 * lines clear it first. popup and inCart read the spec popup and the cart rows, and cartOfTwoLines
 * builds a known two-line cart for the cart tests.
 */
package com.norvavel.kjds;

import android.support.v4.view.ViewPager;
import android.widget.EditText;

import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.norvavel.kjds.activity.KJDSGoodsDetailAct;
import com.norvavel.kjds.activity.KJDSGoodsListAct;
import com.norvavel.kjds.activity.KJDSOrderSureAct;
import com.norvavel.kjds.activity.KJDSShopCartActivity;
import com.norvavel.kjds.bean.ShoppingCartBean;

import java.util.List;
import java.util.Map;
import com.norvavel.kjds.activity.KJDSGoodsSearchActivity;
import com.norvavel.kjds.activity.KJDSHomeAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/** The shop shell, home, categories, goods list and search. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class KJDSShopTest extends KjdsTestBase {

    @Test
    public void shellShowsCartBadgeAndSwitchesTabs() throws Exception {
        // Starts from an empty cart so that the single POST below gives exactly one line, which is
        // the count cardSize == 1 waits for.
        store().table("kjds_cart").clear();
        post("/shopcar", "token=kjds-token-1&gid=3&pid=0&num=1");
        KJDSHomeAct act = Robolectric.buildActivity(KJDSHomeAct.class).setup().get();
        // cardSize and configBean are static fields that HTTP callbacks fill, so the test polls
        // until both have arrived before it reads the telephone value.
        await(() -> KJDSHomeAct.cardSize == 1 && KJDSHomeAct.configBean != null);
        assertEquals("400-800-1234", KJDSHomeAct.configBean.getTel().getValue());
        ViewPager pager = act.findViewById(R.id.viewpager);
        ((BottomNavigationViewEx) act.findViewById(R.id.bnve)).setSelectedItemId(R.id.tab_message);
        // Picking the message tab moves the pager to page 2, and the back press below brings it
        // back to page 0.
        assertEquals(2, pager.getCurrentItem());
        act.onBackPressed();
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void homeShowsCategoriesAndGoodsAndCategoryTabShowsSubtypes() throws Exception {
        // The controller is kept so the intent the category click starts can be delivered back to
        // this same activity.
        ActivityController<KJDSHomeAct> controller = Robolectric.buildActivity(KJDSHomeAct.class).setup();
        KJDSHomeAct act = controller.get();
        View root = act.getWindow().getDecorView();
        awaitText(root, "母婴用品");
        awaitText(root, "深海鱼油软胶囊");
        ((View) findText(root, "母婴用品").getParent()).performClick();
        // Feeding the started intent back through newIntent is what moves home to the category
        // page (page 1), where the subtype "奶粉" then loads.
        controller.newIntent(shadowOf(act).getNextStartedActivity());
        awaitText(root, "奶粉");
        assertEquals(1, ((ViewPager) act.findViewById(R.id.viewpager)).getCurrentItem());
    }

    @Test
    public void goodsListBySalesPutsBestSellerFirst() throws Exception {
        // The "sells" type extra asks the list for sales order, so the best seller should be the
        // first laid-out row.
        KJDSGoodsListAct act = Robolectric.buildActivity(KJDSGoodsListAct.class,
                new Intent().putExtra("type", "sells")).setup().get();
        View list = act.findViewById(R.id.recyclerview);
        awaitText(list, "婴儿配方奶粉");
        // awaitText only proves some title contains the text; this line checks that the full title
        // is in row 0.
        assertEquals("婴儿配方奶粉 1段 800g", ((android.widget.TextView) ((android.support.v7.widget.RecyclerView) list)
                .getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void searchFindsGoodsAndIgnoresBlankKeyword() throws Exception {
        KJDSGoodsSearchActivity act = Robolectric.buildActivity(KJDSGoodsSearchActivity.class).setup().get();
        EditText et = act.findViewById(R.id.et_search);
        et.setText("   ");
        // A keyword of spaces is submitted first and must not open the result panel.
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Lets any pending work run so a request, had one been sent, could not change visibility
        // after the assertion.
        settle();
        assertEquals(View.GONE, act.findViewById(R.id.ll_search_content).getVisibility());
        et.setText("鱼油");
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        awaitText(act.findViewById(R.id.rv_search), "深海鱼油软胶囊");
        // findText returns null when nothing matches, so this proves the face-mask goods was
        // filtered out of the fish-oil search.
        assertNull(findText(act.findViewById(R.id.rv_search), "面膜"));
    }

    private static View popup() {
        // Read again on every call because opening or clicking may show a new popup window, and
        // only the latest one is wanted.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static boolean inCart(String gid, String pid) {
        // Only rows of the signed-in token count, and gid and pid are compared as strings, so
        // numeric store values would never match.
        for (Map<String, Object> c : store().where("kjds_cart", "token", "kjds-token-1"))
            if (gid.equals(c.get("gid")) && pid.equals(c.get("pid"))) return true;
        return false;
    }

    @Test
    public void goodsDetailShowsGoodsAndReviewsAndTogglesFavourite() throws Exception {
        KJDSGoodsDetailAct act = Robolectric.buildActivity(KJDSGoodsDetailAct.class,
                new Intent().putExtra("goodsId", "1")).setup().get();
        View root = act.getWindow().getDecorView();
        awaitText(root, "玻尿酸补水面膜 10片");
        awaitText(root, "补水效果很好");
        // The favourite toggle must write exactly one kjds_favorite row for goods 1; a second row
        // would keep the wait from succeeding.
        tap(act.findViewById(R.id.iv_collection));
        await(() -> store().where("kjds_favorite", "gid", "1").size() == 1);
    }

    @Test
    public void chosenSpecGoesToCartAndIncompleteSpecIsRefused() throws Exception {
        // Clearing the cart means inCart can only see rows this test creates.
        store().table("kjds_cart").clear();
        KJDSGoodsDetailAct act = Robolectric.buildActivity(KJDSGoodsDetailAct.class,
                new Intent().putExtra("goodsId", "2")).setup().get();
        awaitText(act.getWindow().getDecorView(), "保湿精华液");
        tap(act.findViewById(R.id.tv_add_card));
        awaitText(popup(), "粉");
        // Only the colour "粉" is chosen, so the commit below is expected to add nothing to the
        // cart.
        findText(popup(), "粉").performClick();
        popup().findViewById(R.id.bt_commit).performClick();
        settle();
        // settle has let the commit finish, so a missing pid 2003 row shows the incomplete choice
        // was refused.
        assertFalse(inCart("2", "2003"));
        // Adding the "50ml" choice completes the spec, and the same commit now stores the line as
        // pid 2004.
        findText(popup(), "50ml").performClick();
        popup().findViewById(R.id.bt_commit).performClick();
        await(() -> inCart("2", "2004"));
    }

    @Test
    public void buyNowWithoutSpecsOpensOrderWithPidZero() throws Exception {
        // Order confirmation depends on a default address; signIn resets this flag before every
        // test.
        KJDSHomeAct.haveDefAddress = true;
        KJDSGoodsDetailAct act = Robolectric.buildActivity(KJDSGoodsDetailAct.class,
                new Intent().putExtra("goodsId", "3")).setup().get();
        awaitText(act.getWindow().getDecorView(), "婴儿配方奶粉");
        tap(act.findViewById(R.id.tv_buy_now));
        // The spec popup opens only after the goods has loaded, so the test waits for its commit
        // button instead of reading it at once.
        await(() -> popup().findViewById(R.id.bt_commit) != null);
        popup().findViewById(R.id.bt_commit).performClick();
        Intent next = shadowOf(act).getNextStartedActivity();
        assertEquals(KJDSOrderSureAct.class.getName(), next.getComponent().getClassName());
        // Goods 3 has no specs, so the single line handed to the order screen carries pid "0".
        assertEquals("0", ((List<ShoppingCartBean.DataBean>) next.getSerializableExtra("list")).get(0).getPid());
    }

    /** The cart screen over two lines (face masks x2, milk powder x1), once it shows them. */
    private static KJDSShopCartActivity cartOfTwoLines() throws Exception {
        store().table("kjds_cart").clear();
        // gid 3 with quantity 2 and gid 1 with spec 1002 and quantity 1; the totals in the cart
        // test follow from these amounts.
        post("/shopcar", "token=kjds-token-1&gid=3&pid=0&num=2");
        post("/shopcar", "token=kjds-token-1&gid=1&pid=1002&num=1");
        KJDSShopCartActivity act = Robolectric.buildActivity(KJDSShopCartActivity.class).setup().get();
        awaitText(act.findViewById(R.id.rev_goods), "玻尿酸补水面膜");
        return act;
    }

    @Test
    public void cartTotalsCheckedLinesChangesQuantityAndDeletes() throws Exception {
        KJDSShopCartActivity act = cartOfTwoLines();
        RecyclerView list = act.findViewById(R.id.rev_goods);
        act.findViewById(R.id.cb_all_select).performClick();
        // Checking all lines gives 635.0, and with the 814.0 reached below the gid 1 line costs
        // 814 − 635 = 179, which leaves 635 − 179 = 456 = 2 × 228 for gid 3.
        assertEquals(act.getString(R.string.price_total, 635.0), ((TextView) act.findViewById(R.id.tv_price)).getText().toString());
        // Runs pending main-thread work so the rows have rebound after check-all before a child is
        // clicked.
        ShadowLooper.idleMainLooper();
        // Row 1 is the gid 1 line; one increase raises its stored num from 1 to 2 and the total by
        // 179.
        list.getChildAt(1).findViewById(R.id.btnIncrease).performClick();
        await(() -> act.getString(R.string.price_total, 814.0).equals(((TextView) act.findViewById(R.id.tv_price)).getText().toString()));
        assertEquals("2", store().find("kjds_cart", "gid", "1").get("num"));
        // tv_right switches to edit mode, where the settlement button deletes the checked lines;
        // all are checked, so the cart ends empty.
        act.findViewById(R.id.tv_right).performClick();
        act.findViewById(R.id.rl_goto_settlement).performClick();
        await(() -> store().where("kjds_cart", "token", "kjds-token-1").isEmpty());
    }

    @Test
    public void rowDeleteInEditModeKeepsTheBarForDeleting() throws Exception {
        KJDSShopCartActivity act = cartOfTwoLines();
        RecyclerView list = act.findViewById(R.id.rev_goods);
        // Enters edit mode first, because the row delete under test is the one made while editing.
        act.findViewById(R.id.tv_right).performClick();
        ShadowLooper.idleMainLooper();
        tap(list.getChildAt(0).findViewById(R.id.tv_delete));
        await(() -> store().where("kjds_cart", "token", "kjds-token-1").size() == 1);
        settle();
        // After the reload leaves one line, the bottom button still reads "删除", so edit mode
        // survived the row delete.
        assertEquals("删除", ((TextView) act.findViewById(R.id.tv_commit_count)).getText().toString());
    }
}
