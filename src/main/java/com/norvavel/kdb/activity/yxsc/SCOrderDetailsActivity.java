/*
 * Shows one shop order's details and the actions allowed on it, either to a customer (page types 1
 * and 3) or to a merchant (page type 2). init reads the order id and page type from the intent,
 * binds the views, then fetches the details from the customer or the merchant endpoint. Each
 * successful fetch stores orderBean and calls showData, which fills the texts and goods list and
 * then calls showBottom to decide which action buttons are visible. Button taps in onClick send
 * POST requests whose successes show a toast and usually post an order-status-change event on
 * EventBus before refetching or finishing. Paying first fetches the user balance and then opens a
 * PayWindow; its callbacks, or pay events arriving through onEvent, dismiss that window.
 */
package com.norvavel.kdb.activity.yxsc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvavel.baselibrary.util.DialogHelper;
import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.kdb.R;
import com.norvavel.kdb.adapter.OrderGoodsAdapter;
import com.norvavel.kdb.bean.BalanceBean;
import com.norvavel.kdb.bean.OrderDetailsBean;
import com.norvavel.kdb.bean.PayInfo;
import com.norvavel.kdb.widget.PayWindow;
import com.norvavel.sxyx.base.BaseActivity;
import com.norvavel.sxyx.cache.UserInfoCache;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.KdbAPI;
import com.norvavel.sxyx.util.EventCenter;

import org.greenrobot.eventbus.EventBus;

public class SCOrderDetailsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Page type values passed as the "type" extra. Type 3 follows the customer paths but adds
     * is_scan=1 to the detail fetch, and the delete button has no branch for it.
     */
    public static final int CUSTOMER_TYPE = 1;
    public static final int CUSTOMER_SCAN_TYPE = 3;
    public static final int MERCHANT_TYPE = 2;
    /**
     * Last successfully fetched details. It is null until the first fetch succeeds and is replaced
     * by each later successful fetch.
     */
    private OrderDetailsBean orderBean;
    private OrderGoodsAdapter adapter;
    /**
     * Set to -1 by init when the "type" extra is missing, in which case no fetch branch matches.
     */
    private int pageType;
    /**
     * One PayInfo is reused across pay taps; onClick overwrites its order id, amount and order
     * number before each balance fetch.
     */
    private PayInfo info = new PayInfo();
    /**
     * Window from the most recent balance fetch. paySuccess and payFail act only when it is
     * non-null, and it stays set after being dismissed.
     */
    private PayWindow window;
    /**
     * Order id from the launching intent. Delete, cancel and deliver use this value, while pay,
     * confirm receipt, refund and agree-refund use orderBean.getId().
     */
    private String id;

    private TextView tv_order_state;
    private TextView tv_order_number;
    private RecyclerView rv_orders;
    private LinearLayout ll_payment_info;
    private TextView tv_payment_method;
    private TextView tv_goods_amount;
    private TextView tv_real_payment;
    private TextView tv_payment_pay;
    private TextView tv_payment_cancel;
    private TextView tv_wait_confirm;
    private TextView tv_finish_delete;
    private LinearLayout ll_payment_method;
    private LinearLayout ll_real_payment;
    private TextView order_id;
    /**
     * Bottom bar that holds the action buttons and anchors the pay window. showBottom only ever
     * hides it.
     */
    private RelativeLayout rl_vottom;
    private TextView tv_request_refund;
    private TextView tv_agree_refund;
    private TextView tv_confirm_delivery;
    private TextView tv_exchange_goods;

    /**
     * Builds an explicit intent whose "id" and "type" extras are read back by init.
     * FLAG_ACTIVITY_NEW_TASK lets a caller that is not an activity start this screen.
     */
    public static void start(Context context, String pk,int pageType) {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("id",pk);
        intent.putExtra("type",pageType);
        intent.setClass(context, SCOrderDetailsActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // A missing id makes the activity finish before any view is bound. A page type outside 1
        // to 3 still binds the views but loads nothing.
        id = getIntent().getStringExtra("id");
        pageType = getIntent().getIntExtra("type",-1);
        if (id != null ) {
            initView();
            initAdapter();
            // Customer and scan pages share the customer endpoint, and getData adds the scan flag
            // itself.
            if (pageType == CUSTOMER_TYPE || pageType == CUSTOMER_SCAN_TYPE)
                getData(id);
            else if (pageType == MERCHANT_TYPE) {
                getMerchantOrderDetail(id);
            }
        } else {
            finish();
        }
    }

    private void initView() {
        ImageView iv_back = $(R.id.iv_back);
        TextView tv_title = $(R.id.tv_title);
        RelativeLayout rl_contact_telephone = $(R.id.rl_contact_telephone);
        tv_order_state = $(R.id.tv_order_state);
        tv_order_number = $(R.id.tv_order_number);
        rv_orders = $(R.id.rv_orders);
        ll_payment_info = $(R.id.ll_payment_info);
        tv_payment_method = $(R.id.tv_payment_method);
        tv_goods_amount = $(R.id.tv_goods_amount);
        tv_real_payment = $(R.id.tv_real_payment);
        tv_payment_pay = $(R.id.tv_payment_pay);
        tv_payment_cancel = $(R.id.tv_payment_cancel);
        tv_request_refund = $(R.id.tv_request_refund);
        tv_agree_refund = $(R.id.tv_agree_refund);
        tv_wait_confirm = $(R.id.tv_wait_confirm);
        tv_exchange_goods = $(R.id.tv_exchange_goods);
        tv_finish_delete = $(R.id.tv_delete);
        ll_payment_method = $(R.id.ll_payment_method);
        ll_real_payment = $(R.id.ll_real_payment);
        order_id = $(R.id.order_id);
        rl_vottom = $(R.id.rl_vottom);
        tv_confirm_delivery = $(R.id.tv_confirm_delivery);
        // The merchant page hides the contact row, so its click branch is only reachable on
        // customer pages.
        if (pageType == MERCHANT_TYPE) {
            rl_contact_telephone.setVisibility(View.GONE);
        }
        tv_title.setText("订单详情");
        iv_back.setOnClickListener(this);
        tv_payment_pay.setOnClickListener(this);
        tv_payment_cancel.setOnClickListener(this);
        tv_finish_delete.setOnClickListener(this);
        tv_confirm_delivery.setOnClickListener(this);
        tv_wait_confirm.setOnClickListener(this);
        tv_request_refund.setOnClickListener(this);
        tv_agree_refund.setOnClickListener(this);
        tv_exchange_goods.setOnClickListener(this);
        // Every action button shares this activity as its listener, and onClick routes the tap by
        // view id.
        rl_contact_telephone.setOnClickListener(this);
    }

    private void initAdapter() {
        adapter = new OrderGoodsAdapter();
        // The adapter is attached with no data; showData fills it later through setData once a
        // fetch succeeds.
        rv_orders.setLayoutManager(new LinearLayoutManager(this));
        rv_orders.setNestedScrollingEnabled(false);
        rv_orders.setAdapter(adapter);
    }

    /**
     * Customer detail fetch. The token is read from the cached user info on every call, so a
     * logged-out cache fails here. A null result is ignored and the previous orderBean stays on screen.
     */
    private void getData(String pk) {
        // Example: with endpoint E, token t and id 42, a scan page requests
        // E?token=t&id=42&is_scan=1. The values are inserted as they are, without URL encoding.
        String url = String.format("%s?token=%s&id=%s",
                KdbAPI.GETORDERDETAILS, UserInfoCache.getInstance().getUserInfo().token, pk);
        if(pageType == CUSTOMER_SCAN_TYPE){
            url+= "&is_scan=1";
        }
        // Errors and network failures only show a toast and leave the current screen unchanged.
        HttpManager.getInstance().get(url, new HttpManager.ResponseCallbackWrapper<OrderDetailsBean>() {

            @Override
            public void onError(int code, String message) {
                ToastUtil.getInstance().show(message);
            }

            @Override
            public void onFail() {
                ToastUtil.getInstance().showNetError();
            }

            @Override
            public void onSuccess(OrderDetailsBean result) {
                if (result != null) {
                    orderBean = result;
                    showData();
                }
            }
        });
    }

    /**
     * Builds the same query shape as getData, minus the scan flag, against the merchant endpoint.
     * Its callbacks are handled the same way.
     */
    private void getMerchantOrderDetail(String pk) {
        String url = String.format("%s?token=%s&id=%s", KdbAPI.GETMERCHANTORDERDETAIL, UserInfoCache.getInstance().getUserInfo().token, pk);
        HttpManager.getInstance().get(url, new HttpManager.ResponseCallbackWrapper<OrderDetailsBean>() {
            @Override
            public void onError(int code, String message) {
                ToastUtil.getInstance().show(message);
            }

            @Override
            public void onFail() {
                ToastUtil.getInstance().showNetError();
            }

            @Override
            public void onSuccess(OrderDetailsBean result) {
                if (result != null) {
                    orderBean = result;
                    showData();
                }
            }
        });
    }

    /**
     * Fills every view from orderBean. It must run only after a successful fetch has set orderBean.
     * DefaultLocale is suppressed because the amounts are formatted with the device locale.
     */
    @SuppressLint("DefaultLocale")
    private void showData() {
        // Customer pages label the status with getStateString. The serial number row is shown only
        // when the value is non-null; otherwise order_id keeps the visibility the layout gives it.
        if (pageType == CUSTOMER_TYPE || pageType == CUSTOMER_SCAN_TYPE) {
            tv_order_state.setText(getStateString(orderBean.getStatus()));
            if (orderBean.getSerial_number() != null) {
                order_id.setVisibility(View.VISIBLE);
                order_id.setText(orderBean.getSerial_number());
            }
        } else if (pageType == MERCHANT_TYPE) {

            // Merchant pages use getState, which returns null for status 0 and for unlisted
            // values.
            tv_order_state.setText(getState(orderBean.getStatus()));
        }
        tv_order_number.setText(String.format("订单编号：%s", orderBean.getOrder_no()));

        // Replaces the goods list with the fetched order lines on every fetch.
        adapter.setData(orderBean.getOrder_detail());
        ll_payment_info.setVisibility(View.VISIBLE);
        // pay_status 0 and 2 hide the method and actual-payment rows and show only the total.
        // pay_status 1 fills the method label, the total and the paid amount. Any other value
        // leaves these views as they were.
        switch (orderBean.getPay_status()) {
            case 0:
                ll_payment_method.setVisibility(View.GONE);
                // Money arrives as a string and is parsed to float, then printed with two
                // decimals; for example "12.5" becomes ¥12.50. A null or non-numeric string makes
                // parseFloat throw.
                tv_goods_amount.setText(String.format("¥%.2f", Float.parseFloat(orderBean.getTotal_money())));
                ll_real_payment.setVisibility(View.GONE);
                break;
            case 1:
                tv_payment_method.setText(getPayType(orderBean.getPay_type()));
                tv_goods_amount.setText(String.format("¥%.2f", Float.parseFloat(orderBean.getTotal_money())));
                tv_real_payment.setText(String.format("¥%.2f", Float.parseFloat(orderBean.getPayed())));
                break;
            case 2:
                ll_payment_method.setVisibility(View.GONE);
                tv_goods_amount.setText(String.format("¥%.2f", Float.parseFloat(orderBean.getTotal_money())));
                ll_real_payment.setVisibility(View.GONE);
                break;
        }
        //底部按钮显示
        showBottom(orderBean.getStatus(), orderBean.getPay_type());

    }

    @Override
    public void onClick(View v) {
        // Most branches read orderBean, which is null until the first fetch succeeds. The buttons only
        // become visible through showBottom(), after data has loaded.
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.rl_contact_telephone://客户电话按钮
                if (orderBean == null) {
                    break;
                }
                DialogHelper.show(this, com.norvavel.sxyx.R.string.call_tip, R.string.ok, R.string.cancle, new DialogHelper.DialogHelperCallback() {
                    @Override
                    public void onConfirm() {
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + orderBean.getTelephone()));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
                break;
            // Fills the shared PayInfo from the current order with its unpaid amount, then waits
            // for the balance before any window opens.
            case R.id.tv_payment_pay://立即付款
                info.setOrderId(orderBean.getId());
                info.setPayed(orderBean.getUnpayed());
                info.setOrderNo(orderBean.getOrder_no());
                getBalance(info);
                break;
            // A customer delete posts pay_status "0" to the same endpoint that cancel uses. A
            // merchant delete calls its own endpoint. Page type 3 matches neither branch.
            case R.id.tv_delete:
                if (pageType == CUSTOMER_TYPE)
                    deleteOrderById(id, "0");
                else if (pageType == MERCHANT_TYPE)
                    deleteOrder(id);
                break;
            // Deliver, delete and cancel send the id from the intent. The other actions send
            // orderBean's id.
            case R.id.tv_confirm_delivery:
                send(id);
                break;
            case R.id.tv_wait_confirm:
                confirmReceipt(orderBean.getId());
                break;
            // Cancel posts pay_status "2", after which deleteOrderById refetches and keeps the
            // screen open.
            case R.id.tv_payment_cancel://取消订单
                deleteOrderById(id, "2");
                break;
            case R.id.tv_request_refund://申请退款
                refundForm(orderBean.getId());
                break;
            case R.id.tv_agree_refund:
                checkOrder(orderBean.getId());
                break;
            // Hands the whole current order to the store screen.
            case R.id.tv_exchange_goods:
                SCStoreAct.startFromOrder(this, orderBean);
                break;
        }
    }

    /**
     * Requests the user's balance. On success it builds the pay window from the unpaid price, that
     * balance and the prepared PayInfo, then shows it anchored on the bottom bar.
     */
    private void getBalance(PayInfo info) {
        String url = String.format("%s?token=%s", KdbAPI.GETUSERCURRENCY, UserInfoCache.getInstance().getUserInfo().token);
        HttpManager.getInstance().get(url, new HttpManager.ResponseCallbackWrapper<BalanceBean>() {
            @Override
            public void onError(int code, String message) {
                ToastUtil.getInstance().show(message);
            }

            @Override
            public void onFail() {
                ToastUtil.getInstance().showNetError();
            }

            @Override
            public void onSuccess(BalanceBean result) {
                // orderBean is read again here, when the response arrives, while info was filled
                // at tap time. A refetch in between can make the shown price differ from the
                // amount in info.
                window = new PayWindow(SCOrderDetailsActivity.this).setPrice(orderBean.getUnpayed())
                        .setBalance(result.getMoney())
                        .setPayInfo(info)
                        .setOnPayStatus(new PayWindow.PayStatus() {
                            @Override
                            public void OnSuccess() {
                                paySuccess();
                            }

                            @Override
                            public void OnFail() {
                                payFail();
                            }
                        }).show(rl_vottom);
            }
        });
    }

    /**
     * 支付成功
     */
    private void paySuccess(){
        // The guard skips the work when no pay window was ever created. A success refetches
        // through the customer endpoint using the intent id.
        if(window != null){
            window.dismiss();
            ToastUtil.getInstance().show("支付成功");
            getData(id);
        }
    }
    /**
     * 支付失败
     */
    private void payFail(){
        // A failure only dismisses the window and shows a toast; the order is not refetched.
        if(window != null){
            window.dismiss();
            ToastUtil.getInstance().show("支付失败");
        }
    }

    /**
     * Customer example: status 1 with payType 0 shows refund and exchange, while status 1 with
     * payType 2 hides the whole bar.
     */
    private void showBottom(int orderStatus, int payType) {
        if (pageType == CUSTOMER_TYPE || pageType == CUSTOMER_SCAN_TYPE) {
            // All six customer buttons are hidden first, so after a refetch only the current
            // state's buttons remain. An unlisted status shows none of them.
            tv_payment_pay.setVisibility(View.GONE);
            tv_payment_cancel.setVisibility(View.GONE);
            tv_wait_confirm.setVisibility(View.GONE);
            tv_finish_delete.setVisibility(View.GONE);
            tv_request_refund.setVisibility(View.GONE);
            tv_exchange_goods.setVisibility(View.GONE);
            switch (orderStatus) {
                case 0://待付款
                    tv_payment_pay.setVisibility(View.VISIBLE);
                    tv_payment_cancel.setVisibility(View.VISIBLE);
                    break;
                case 2://已取消
                    tv_finish_delete.setVisibility(View.VISIBLE);
                    break;
                case 4://已退款
                    tv_finish_delete.setVisibility(View.VISIBLE);
                    break;
                case 10://已完成
                    tv_finish_delete.setVisibility(View.VISIBLE);
                    break;
                case 1://待发货
                    if (payType == 0) {//余额支付
                        tv_request_refund.setVisibility(View.VISIBLE);
                        tv_exchange_goods.setVisibility(View.VISIBLE);
                    } else {//其他付款方式
                        rl_vottom.setVisibility(View.GONE);
                    }
                    break;
                case 5://待收货
                    tv_wait_confirm.setVisibility(View.VISIBLE);
                    break;
                case 3://退款中
                    rl_vottom.setVisibility(View.GONE);
                    break;
            }
        } else if (pageType == MERCHANT_TYPE) {
            // Merchant pages reset their three buttons. Status 1 then shows deliver, status 3
            // shows agree-refund, and statuses 10, 4 and 5 show delete.
            tv_confirm_delivery.setVisibility(View.GONE);
            tv_finish_delete.setVisibility(View.GONE);
            tv_agree_refund.setVisibility(View.GONE);
            if (orderStatus == 1) {
                tv_confirm_delivery.setVisibility(View.VISIBLE);
            } else if (orderStatus == 3) {
                tv_agree_refund.setVisibility(View.VISIBLE);
            } else if (orderStatus == 10 || orderStatus == 4 || orderStatus == 5) {
                tv_finish_delete.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * The loading indicator is switched off on every callback path. With state "2" the screen
     * refetches and stays open; with "0" it posts the change event and closes. Any other state
     * only stops loading.
     */
    private void deleteOrderById(String pk, final String state) {
        loading(true);
        HttpManager.post().url(KdbAPI.DELETEORDERBYID)
                .addParams("token", UserInfoCache.getInstance().getUserInfo().token)
                .addParams("id", pk)
                .addParams("pay_status", state)
                .exec(new HttpManager.ResponseCallbackWrapper<String>() {
                    @Override
                    public void onError(int code, String message) {
                        loading(false);
                        ToastUtil.getInstance().show(message);
                    }

                    @Override
                    public void onFail() {
                        loading(false);
                        ToastUtil.getInstance().showNetError();
                    }

                    @Override
                    public void onSuccess(String result) {
                        loading(false);
                        if (state.equals("2")) {
                            ToastUtil.getInstance().show("成功");
                            getData(pk);
                            EventBus.getDefault().post(EventCenter.create(EventCenter.EVENT_SC_ORDER_STATUS_CHANGE));
                        } else if (state.equals("0")) {
                            ToastUtil.getInstance().show("成功");
                            EventBus.getDefault().post(EventCenter.create(EventCenter.EVENT_SC_ORDER_STATUS_CHANGE));
                            finish();
                        }
                    }
                });
    }

    /**
     * 商家端  -------------->  发货
     *
     * @param pk 订单id
     */
    private void send(String pk) {
        // Posts send_status "1" with no loading indicator, then refetches through the merchant
        // endpoint on success.
        HttpManager.post().url(KdbAPI.SEND)
                .addParams("token", UserInfoCache.getInstance().getUserInfo().token)
                .addParams("id", pk)
                .addParams("send_status", "1")
                .exec(new HttpManager.ResponseCallbackWrapper<String>() {
                    @Override
                    public void onError(int code, String message) {
                        ToastUtil.getInstance().show(message);
                    }

                    @Override
                    public void onFail() {
                        ToastUtil.getInstance().showNetError();
                    }

                    @Override
                    public void onSuccess(String result) {
                        ToastUtil.getInstance().show("设置成功");
                        getMerchantOrderDetail(pk);
                        EventBus.getDefault().post(EventCenter.create(EventCenter.EVENT_SC_ORDER_STATUS_CHANGE));
                    }
                });

    }

    /**
     * 商家端删除
     *
     * @param pk 订单id
     */
    private void deleteOrder(String pk) {
        // Sends only the order id, with no token. Code after finish() still runs, so the
        // status-change event is posted after the screen starts closing.
        HttpManager.post().url(KdbAPI.DELETE_ORDER)
                .addParams("id", pk)
                .exec(new HttpManager.ResponseCallbackWrapper<String>() {
                    @Override
                    public void onError(int code, String message) {
                        ToastUtil.getInstance().show(message);

                    }

                    @Override
                    public void onFail() {
                        ToastUtil.getInstance().showNetError();

                    }

                    @Override
                    public void onSuccess(String result) {
                        ToastUtil.getInstance().show("删除成功");
                        finish();
                        EventBus.getDefault().post(EventCenter.create(EventCenter.EVENT_SC_ORDER_STATUS_CHANGE));
                    }
                });
    }

    /**
     * 申请退款
     *
     * @param pk 订单id
     */
    private void refundForm(String pk) {
        // Requests a refund, then refetches through the customer endpoint and notifies listeners.
        loading(true);
        HttpManager.post().url(KdbAPI.POSTREFUNDSAVE)
                .addParams("token", UserInfoCache.getInstance().getUserInfo().token)
                .addParams("id", pk)
                .exec(new HttpManager.ResponseCallbackWrapper<String>() {
                    @Override
                    public void onError(int code, String message) {
                        loading(false);
                        ToastUtil.getInstance().show(message);
                    }

                    @Override
                    public void onFail() {
                        loading(false);
                        ToastUtil.getInstance().showNetError();
                    }

                    @Override
                    public void onSuccess(String result) {
                        loading(false);
                        ToastUtil.getInstance().show("成功");
                        getData(pk);
                        EventBus.getDefault().post(EventCenter.create(EventCenter.EVENT_SC_ORDER_STATUS_CHANGE));
                    }
                });
    }

    /**
     * 确认收货
     *
     * @param pk 订单id
     */
    private void confirmReceipt(String pk) {
        // Confirms receipt using orderBean's id and refetches through getData on success.
        loading(true);
        HttpManager.post().url(KdbAPI.CONFIRMGOODS)
                .addParams("token", UserInfoCache.getInstance().getUserInfo().token)
                .addParams("id", pk)
                .exec(new HttpManager.ResponseCallbackWrapper<String>() {
                    @Override
                    public void onError(int code, String message) {
                        loading(false);
                        ToastUtil.getInstance().show(message);
                    }

                    @Override
                    public void onFail() {
                        loading(false);
                        ToastUtil.getInstance().showNetError();
                    }

                    @Override
                    public void onSuccess(String result) {
                        loading(false);
                        ToastUtil.getInstance().show("成功");
                        getData(pk);
                        EventBus.getDefault().post(EventCenter.create(EventCenter.EVENT_SC_ORDER_STATUS_CHANGE));
                    }
                });
    }

    /**
     * 商户端  -------  同意退款
     *
     * @param pk 订单id
     */
    private void checkOrder(String pk) {
        // Posts pass_status "1" to approve the refund. On success it refetches through getData,
        // which calls the customer detail endpoint.
        HttpManager.post().url(KdbAPI.CHECKORDER)
                .addParams("token", UserInfoCache.getInstance().getUserInfo().token)
                .addParams("id", pk)
                .addParams("pass_status", "1")
                .exec(new HttpManager.ResponseCallbackWrapper<String>() {
                    @Override
                    public void onError(int code, String message) {
                        ToastUtil.getInstance().show(message);
                    }

                    @Override
                    public void onFail() {
                        ToastUtil.getInstance().showNetError();
                    }

                    @Override
                    public void onSuccess(String result) {
                        ToastUtil.getInstance().show("设置成功");
                        getData(pk);
                        EventBus.getDefault().post(EventCenter.create(EventCenter.EVENT_SC_ORDER_STATUS_CHANGE));
                    }
                });
    }

    @Override
    protected boolean needEventBus() {
        // Returns the base class's choice, so whether onEvent receives events depends on
        // BaseActivity.
        return super.needEventBus();
    }

    @Override
    public void onEvent(EventCenter event) {
        super.onEvent(event);
        // Pay success and fail events go to the same handlers as the PayWindow callbacks.
        if(event.type == EventCenter.EVENT_PAYSUCCESS){
            paySuccess();
        }else if(event.type == EventCenter.EVENT_PAYFAIL){
            payFail();
        }
    }

    /**
     * Maps 0, 1 and 2 to balance, Alipay and WeChat labels; any other value gives an empty string,
     * leaving the method row blank.
     */
    private String getPayType(int type) {
        String result = "";
        switch (type) {
            case 0:
                result = "余额支付";
                break;
            case 1:
                result = "支付宝";
                break;
            case 2:
                result = "微信";
                break;
        }
        return result;
    }

    /**
     * Merchant labels: 1 and 3 both map to 待发货, and 4, 5 and 10 all map to 已完成. Status 0 and
     * unlisted values return null.
     */
    private String getState(int status) {
        String result = null;
        switch (status) {
            case 0:
                break;
            case 1:
                result = "待发货";
                break;
            case 3:
                result = "待发货";
                break;
            case 4:
                result = "已完成";
                break;
            case 5:
                result = "已完成";
                break;
            case 10:
                result = "已完成";
                break;
        }
        return result;
    }

    /**
     * Customer labels cover statuses 0 to 5 and 10; any other status gives an empty string.
     */
    private String getStateString(int status) {
        String result = "";
        switch (status) {
            case 0://待付款
                result = "待付款";
                break;
            case 1://待发货
                result = "待发货";
                break;
            case 2://已取消
                result = "已取消";
                break;
            case 3://退款中
                result = "退款中";
                break;
            case 4://已退款
                result = "已退款";
                break;
            case 5://待收货
                result = "待收货";
                break;
            case 10://已完成
                result = "已完成";
                break;
        }
        return result;
    }

    @Override
    protected int getLayout() {
        // The layout must contain every id that initView binds.
        return R.layout.activity_sc_order_details;
    }
}
