/*
 * Tests the KJDS ordering path against the backend store: confirming and placing an order, the
 * real-name check, paying by WeChat and Alipay, managing addresses, the order list and the order
 * detail. confirm sets a token, posts a default address and opens the confirm screen for milk
 * powder, and payScreenOfNewOrder places that order and opens its pay screen. startedOrderId waits
 * for the pay screen to start and returns the new order id, which the tests look up in the store.
 * The order states checked here are 1 after placing, 3 set by hand before receipt, 4 after receipt
 * is confirmed and 5 after cancelling.
 */
package com.norvavel.kjds;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.norvavel.kjds.activity.KJDSAddAddressAct;
import com.norvavel.kjds.activity.KJDSAddressManageAct;
import com.norvavel.kjds.activity.KJDSHomeAct;
import com.norvavel.kjds.activity.KJDSOrderDetailsActivity;
import com.norvavel.kjds.activity.KJDSOrderListAct;
import com.norvavel.kjds.activity.KJDSOrderSureAct;
import com.norvavel.kjds.activity.KJDSPayAct;
import com.norvavel.kjds.activity.KJDSPayResultAct;
import com.norvavel.kjds.activity.KJDSShopCartActivity;
import com.norvavel.kjds.bean.ShoppingCartBean;
import com.norvavel.sxyx.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import testsupport.WeChatApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Confirm and place an order, pay, addresses, my orders, order detail. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class KJDSOrderTest extends KjdsTestBase {

    /** An order confirmation screen for one milk powder (no specs), as buy-now opens it. */
    private static KJDSOrderSureAct confirm(String token) throws Exception {
        // The screens read this static token, so it is set before the address post and the screen
        // launch.
        KJDSHomeAct.userToken = token;
        post("/address/", "token=" + token + "&province=330000&city=330100&town=330106&address=文三路1号&phone=13800000000&consignee=王五&isdefault=1");
        KJDSOrderSureAct act = orderScreen("2");
        // Waits until the default address is shown, so submit sees an address; without one, submit
        // opens the address list instead.
        awaitText(act.findViewById(R.id.tv_address), "文三路1号");
        return act;
    }

    /** The order confirmation screen for the milk powder (no specs) in the given number, as buy-now opens it. */
    private static KJDSOrderSureAct orderScreen(String num) {
        ShoppingCartBean.DataBean line = new ShoppingCartBean.DataBean();
        line.setId("3");
        line.setPid("0");
        line.setNum(num);
        line.setScid("");
        List<ShoppingCartBean.DataBean> list = new ArrayList<>();
        list.add(line);
        // The list is put as Serializable to go into the list extra.
        return Robolectric.buildActivity(KJDSOrderSureAct.class,
                new Intent().putExtra("list", (Serializable) list)).setup().get();
    }

    /** Places an order from the confirm screen and opens its pay screen, as the submit does. */
    private static KJDSPayAct payScreenOfNewOrder() throws Exception {
        KJDSOrderSureAct sure = confirm("kjds-token-1");
        tap(sure.findViewById(R.id.tv_submit));
        return Robolectric.buildActivity(KJDSPayAct.class,
                new Intent().putExtra("orderId", startedOrderId(sure)).putExtra("price", "¥497.50")).setup().get();
    }

    private static String startedOrderId(android.app.Activity act) throws Exception {
        await(() -> shadowOf(act).peekNextStartedActivity() != null);
        Intent next = shadowOf(act).getNextStartedActivity();
        // Fails fast if the submit started any screen other than the pay screen.
        assertEquals(KJDSPayAct.class.getName(), next.getComponent().getClassName());
        return next.getStringExtra("orderId");
    }

    @Test
    public void placedOrderOpensPaymentAndIsStoredUnpaid() throws Exception {
        KJDSOrderSureAct act = confirm("kjds-token-1");
        tap(act.findViewById(R.id.tv_submit));
        String id = startedOrderId(act);
        Map<String, Object> order = store().find("kjds_orders", "id", id);
        assertEquals("1", order.get("state"));
        // The payment is kept as a two-decimal string.
        assertEquals("497.50", order.get("payment"));
    }

    @Test
    public void cartWithoutAddressMakesTheOfferedDefaultOneAndPlacesTheOrder() throws Exception {
        store().table("kjds_address").clear();
        store().table("kjds_cart").clear();
        // With no address and two milk powders in the cart, settling asks whether to add an
        // address.
        post("/shopcar", "token=kjds-token-1&gid=3&pid=0&num=2");
        KJDSShopCartActivity cart = Robolectric.buildActivity(KJDSShopCartActivity.class).setup().get();
        awaitText(cart.findViewById(R.id.rev_goods), "婴儿配方奶粉");
        cart.findViewById(R.id.cb_all_select).performClick();
        tap(cart.findViewById(R.id.rl_goto_settlement));
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> shadowOf(cart).peekNextStartedActivity() != null);
        KJDSAddAddressAct add = Robolectric.buildActivity(KJDSAddAddressAct.class, shadowOf(cart).getNextStartedActivity()).setup().get();
        ((EditText) add.findViewById(R.id.ed_consignee)).setText("周八");
        ((EditText) add.findViewById(R.id.ed_phone)).setText("13700000000");
        ((EditText) add.findViewById(R.id.ed_address_detail)).setText("中山路9号");
        tap(add.findViewById(R.id.rl_address));
        // Confirms the region picker with the region it preselects.
        findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), add.getString(R.string.ok)).performClick();
        tap(add.findViewById(R.id.tv_right));
        await(() -> shadowOf(add).peekNextStartedActivity() != null);
        // Saving starts the confirm screen directly with the new address.
        KJDSOrderSureAct sure = Robolectric.buildActivity(KJDSOrderSureAct.class, shadowOf(add).getNextStartedActivity()).setup().get();
        awaitText(sure.findViewById(R.id.tv_address), "中山路9号");
        tap(sure.findViewById(R.id.tv_submit));
        // The order keeps its address as a nested map.
        Map<?, ?> address = (Map<?, ?>) store().find("kjds_orders", "id", startedOrderId(sure)).get("address");
        assertEquals("中山路9号", address.get("address"));
    }

    @Test
    public void orderWithoutRealNameAsksForItThenGoesThrough() throws Exception {
        // kjds-token-9 has no real name, so submit opens the real-name dialog, a fragment tagged
        // with the screen's name.
        KJDSOrderSureAct act = confirm("kjds-token-9");
        tap(act.findViewById(R.id.tv_submit));
        await(() -> act.getSupportFragmentManager().findFragmentByTag("KJDSOrderSureAct") != null);
        View dialog = act.getSupportFragmentManager().findFragmentByTag("KJDSOrderSureAct").getView();
        tap(dialog.findViewById(R.id.bt_ok));
        // Pressing OK with the fields empty must not save a name.
        assertNull(store().find("kjds_users", "token", "kjds-token-9").get("name"));
        ((EditText) dialog.findViewById(R.id.ed_name)).setText("赵六");
        ((EditText) dialog.findViewById(R.id.ed_id_card)).setText("330106199001011234");
        tap(dialog.findViewById(R.id.bt_ok));
        // Called only to wait for the pay screen start and check its target.
        startedOrderId(act);
        assertEquals("赵六", store().find("kjds_users", "token", "kjds-token-9").get("name"));
    }

    @Test
    public void wechatPayCancelledInWeChatShowsFailure() throws Exception {
        KJDSPayAct act = payScreenOfNewOrder();
        tap(act.findViewById(R.id.rb_wechat));
        tap(act.findViewById(R.id.tv_publish));
        // Waits for the dialog shown while payment is requested to close before answering as
        // WeChat.
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        PayResp r = new PayResp();
        r.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        // Delivers the cancel response to the WeChat result activity as the WeChat app would.
        WeChatApp.answer(WXPayEntryActivity.class, r);
        await(() -> shadowOf(act).peekNextStartedActivity() != null);
        Intent result = shadowOf(act).getNextStartedActivity();
        assertEquals(KJDSPayResultAct.class.getName(), result.getComponent().getClassName());
        assertEquals(KJDSPayResultAct.RESULT_FAIL, result.getIntExtra("result", -1));
    }

    @Test
    public void alipayCannotCompleteHereSoResultScreenShowsFailure() throws Exception {
        KJDSPayAct act = payScreenOfNewOrder();
        // Only the publish button is tapped, so payment goes by the method preselected on the
        // screen.
        tap(act.findViewById(R.id.tv_publish));
        await(() -> shadowOf(act).peekNextStartedActivity() != null);
        Intent result = shadowOf(act).getNextStartedActivity();
        assertEquals(KJDSPayResultAct.class.getName(), result.getComponent().getClassName());
        assertEquals(KJDSPayResultAct.RESULT_FAIL, result.getIntExtra("result", -1));
        // The failed payment leaves the order unpaid at state 1.
        assertEquals("1", store().find("kjds_orders", "id", act.getIntent().getStringExtra("orderId")).get("state"));
    }

    @Test
    public void addressIsEditedToDefaultAndDeleted() throws Exception {
        post("/address/", "token=kjds-token-1&province=110000&city=110100&town=110105&address=建国路8号&phone=13900000000&consignee=孙七&isdefault=0");
        KJDSAddressManageAct list = Robolectric.buildActivity(KJDSAddressManageAct.class).setup().get();
        awaitText(list.findViewById(R.id.recyclerview), "孙七");
        tap(((View) findText(list.findViewById(R.id.recyclerview), "孙七").getParent().getParent()).findViewById(R.id.tv_edit));
        KJDSAddAddressAct edit = Robolectric.buildActivity(KJDSAddAddressAct.class, shadowOf(list).getNextStartedActivity()).setup().get();
        ((Switch) edit.findViewById(R.id.switch1)).setChecked(true);
        tap(edit.findViewById(R.id.tv_right));
        // Saving with the switch on makes the address the default; the saved row is also expected
        // to carry the town name for its town code.
        await(() -> "1".equals(store().find("kjds_address", "consignee", "孙七").get("isdefault")));
        assertEquals("朝阳区", store().find("kjds_address", "consignee", "孙七").get("town_name"));
        tap(edit.findViewById(R.id.tv_del));
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> store().find("kjds_address", "consignee", "孙七") == null);
    }

    @Test
    public void orderListFiltersByStateAndCancelsAnOrder() throws Exception {
        KJDSOrderSureAct sure = confirm("kjds-token-1");
        tap(sure.findViewById(R.id.tv_submit));
        String id = startedOrderId(sure);
        KJDSOrderListAct act = Robolectric.buildActivity(KJDSOrderListAct.class,
                new Intent().putExtra("currentPositon", 1)).setup().get();
        View root = act.getWindow().getDecorView();
        String number = (String) store().find("kjds_orders", "id", id).get("number");
        awaitText(root, number);
        // The list row shows the order number, so the row is found by it.
        View row = (View) findText(root, number).getParent().getParent();
        tap(row.findViewById(R.id.tv_payment_cancel));
        await(() -> "5".equals(store().find("kjds_orders", "id", id).get("state")));
    }

    @Test
    public void orderDetailConfirmsReceipt() throws Exception {
        KJDSOrderSureAct sure = confirm("kjds-token-1");
        tap(sure.findViewById(R.id.tv_submit));
        String id = startedOrderId(sure);
        // Puts the order into state 3 by hand, the state in which the detail offers to confirm
        // receipt.
        store().find("kjds_orders", "id", id).put("state", "3");
        KJDSOrderDetailsActivity act = Robolectric.buildActivity(KJDSOrderDetailsActivity.class,
                new Intent().putExtra("orderid", id)).setup().get();
        awaitText(act.findViewById(R.id.rv_orders), "婴儿配方奶粉");
        // The receiver line joins the region names and the street with no separators.
        assertEquals("浙江省杭州市西湖区文三路1号", ((TextView) act.findViewById(R.id.tv_receiver_address)).getText().toString());
        tap(act.findViewById(R.id.tv_wait_confirm));
        await(() -> "4".equals(store().find("kjds_orders", "id", id).get("state")));
    }

    @Test
    public void savingANewAddressBeforePickingItsRegionOpensTheRegionPicker() throws Exception {
        store().table("kjds_address").clear();
        KJDSAddAddressAct add = Robolectric.buildActivity(KJDSAddAddressAct.class).setup().get();
        ((EditText) add.findViewById(R.id.ed_consignee)).setText("周八");
        ((EditText) add.findViewById(R.id.ed_phone)).setText("13700000000");
        ((EditText) add.findViewById(R.id.ed_address_detail)).setText("中山路9号");
        tap(add.findViewById(R.id.tv_right));
        settle();
        // Without a region, saving opens the picker dialog and stores nothing.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(store().table("kjds_address").isEmpty());
    }

    @Test
    public void submitWithoutAnAddressOpensTheAddressList() throws Exception {
        store().table("kjds_address").clear();
        KJDSOrderSureAct act = orderScreen("1");
        // Lets the address load finish with no result before submit is tapped.
        settle();
        tap(act.findViewById(R.id.tv_submit));
        // With no address, submit opens the address list instead of placing an order.
        assertEquals(KJDSAddressManageAct.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
    }
}
