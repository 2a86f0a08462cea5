/*
 * Shows one order's details and lets the user act on it according to its state. init reads the
 * order id, wires the views to a single click handler, then syncOrderDetailsInfo loads the order;
 * a successful response is stored in bean and rendered by showData, which calls the payment,
 * receiver and bottom-bar helpers. Action buttons read the order id from bean and call
 * changeOrder, a PUT that changes the state, or delOrderById, a DELETE. On success either one
 * posts a refresh-order event through EventBus; a state change then reloads this screen, while a
 * deletion closes it.
 */
package com.norvavel.kjds.activity;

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

import com.norvavel.baselibrary.base.BaseActivity;
import com.norvavel.baselibrary.http.HttpManager;
import com.norvavel.baselibrary.util.DialogHelper;
import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.kjds.R;
import com.norvavel.kjds.adapter.OrderGoodsAdapter;
import com.norvavel.kjds.bean.OrderDetailsBean;
import com.norvavel.kjds.http.KjdsAPI;
import com.norvavel.kjds.utils.KJDSEventCenter;
import com.norvavel.kjds.utils.dialog.TaxDialogFragment;

import org.greenrobot.eventbus.EventBus;

public class KJDSOrderDetailsActivity extends BaseActivity implements View.OnClickListener {
    private RecyclerView recyclerView;
    private ImageView iv_back;
    private TextView tv_title;
    /**
     * Kept so the screen can be reloaded with the same id after a state change.
     */
    private String orderId;
    private TextView tv_order_state;
    private TextView tv_payment_pay;
    private TextView tv_payment_cancel;
    private TextView tv_send_remind;
    private TextView tv_wait_logistics;
    private TextView tv_wait_confirm;
    private TextView tv_finish_delete;
    private RelativeLayout rl_contact_customer_service;
    private RelativeLayout rl_contact_telephone;
    private RelativeLayout rl_order_Logistics_state;
    private RelativeLayout rl_vottom;
    private TextView tv_order_Logistics_state;
    private TextView tv_order_date;
    /**
     * Holds the last response with code 200; onClick reads the order id and payment from it, so
     * the action buttons depend on a load having completed.
     */
    private OrderDetailsBean bean;
    private TextView tv_receiver_name;
    private TextView tv_receiver_number;
    private TextView tv_receiver_address;
    private TextView tv_order_number;
    private TextView tv_payment_method;
    private TextView tv_goods_amount;
    private TextView tv_goods_freight;
    private TextView tv_real_payment;
    private TextView tv_taxes;
    private TextView tv_taxes_tip;
    private LinearLayout ll_payment_info;
    private OrderGoodsAdapter adapter;
    private TaxDialogFragment taxDialogFragment;
    /**
     * NEW_TASK lets callers start this screen from any Context, not only an Activity.
     */
    public static void start(Context context, String orderid){
        Intent starter = new Intent(context, KJDSOrderDetailsActivity.class);
        starter.putExtra("orderid",orderid);
        starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(starter);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_kjds_order_details;
    }

    @Override
    protected void init(Bundle bundle) {
        orderId = getIntent().getStringExtra("orderid");
        initView();
        syncOrderDetailsInfo(orderId);
    }

    private void initView() {
        tv_order_state = $(R.id.tv_order_state);
        rl_order_Logistics_state = $(R.id.rl_order_Logistics_state);
        tv_order_Logistics_state = $(R.id.tv_order_Logistics_state);
        tv_order_date = $(R.id.tv_order_date);
        tv_receiver_name = $(R.id.tv_receiver_name);
        tv_receiver_number = $(R.id.tv_receiver_number);
        tv_receiver_address = $(R.id.tv_receiver_address);
        tv_order_number = $(R.id.tv_order_number);
        tv_payment_method = $(R.id.tv_payment_method);
        tv_goods_amount = $(R.id.tv_goods_amount);
        tv_goods_freight = $(R.id.tv_goods_freight);
        tv_real_payment = $(R.id.tv_real_payment);
        tv_taxes = $(R.id.tv_taxes);
        tv_taxes_tip = $(R.id.tv_taxes_tip);
        recyclerView = $(R.id.rv_orders);
        tv_payment_pay = $(R.id.tv_payment_pay);
        tv_payment_cancel = $(R.id.tv_payment_cancel);
        tv_send_remind = $(R.id.tv_send_remind);
        tv_wait_logistics = $(R.id.tv_wait_logistics);
        tv_wait_confirm = $(R.id.tv_wait_confirm);
        tv_finish_delete = $(R.id.tv_finish_delete);
        rl_contact_customer_service = $(R.id.rl_contact_customer_service);
        rl_contact_telephone = $(R.id.rl_contact_telephone);
        ll_payment_info = $(R.id.ll_payment_info);
        iv_back = $(R.id.iv_back);
        tv_title = $(R.id.tv_title);
        rl_vottom = $(R.id.rl_vottom);
        adapter = new OrderGoodsAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Nested scrolling is turned off on the goods list.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(adapter);
        tv_title.setText("订单详情");
        // The activity is the listener for every button; onClick tells them apart by view id.
        iv_back.setOnClickListener(this);
        tv_payment_pay.setOnClickListener(this);
        tv_payment_cancel.setOnClickListener(this);
        tv_send_remind.setOnClickListener(this);
        tv_wait_logistics.setOnClickListener(this);
        tv_wait_confirm.setOnClickListener(this);
        tv_finish_delete.setOnClickListener(this);
        rl_contact_customer_service.setOnClickListener(this);
        rl_contact_telephone.setOnClickListener(this);
        tv_taxes_tip.setOnClickListener(this);
    }

    private void syncOrderDetailsInfo(String id) {
        loading(true);
        // The order id is a path segment and the token a query parameter, the same URL shape as
        // the other detail requests.
        String url = KjdsAPI.GETORDERDETAILSINFO+id + "?token="+KJDSHomeAct.userToken;
        HttpManager.getInstance().get(url,new HttpManager.ResponseCallback<OrderDetailsBean>() {
            @Override
            public void onFail() {
                loading(false);
                ToastUtil.getInstance().showNetError();
            }

            @Override
            public void onError(String msg) {
                loading(false);
                // Unlike onFail, this shows the server's own message.
                ToastUtil.getInstance().show(msg);
            }

            @Override
            public void onSuccess(OrderDetailsBean Bean) {
                loading(false);
                if (Bean==null){
                return;
                }
                // A response with any other code is dropped without a message, and the previous
                // bean and views stay in place.
                if (Bean.getCode()==200){
                    bean = Bean;
                    showData(bean);
                }
            }
        });

    }

    private void showData(OrderDetailsBean bean) {
        OrderDetailsBean.DataBean orderDetailsBean = bean.getData();
        showPaymentInfo(bean.getData());
        // The logistics row is hidden on every render.
        rl_order_Logistics_state.setVisibility(View.GONE);
        tv_order_state.setText(getStateString(orderDetailsBean.getState()));
        tv_order_number.setText(String.format(getResources().getString(R.string.kjds_order_number), orderDetailsBean.getNumber()));
        adapter.setData(orderDetailsBean.getGoods());
        adapter.setOrderState(orderDetailsBean.getState());
        showReceiverInfo(orderDetailsBean);
        // The state arrives as a string: it is shown as text through getStateString and parsed to
        // an int only to drive the bottom bar.
        showBottom(Integer.parseInt(orderDetailsBean.getState()));

    }

    private void showPaymentInfo(OrderDetailsBean.DataBean orderDetailsBean) {
        // The payment type also decides whether the paid amount is shown: with no type, both the
        // method and the paid amount show a placeholder. Goods amount, freight and tax are filled
        // from the format resources in both cases.
        if (orderDetailsBean.getPaytype() != null){
            tv_payment_method.setText(getPayType(orderDetailsBean.getPaytype()));
            tv_real_payment.setText(String.format(getResources().getString(R.string.symbol),orderDetailsBean.getPayment()));
        }else {
            tv_payment_method.setText("一");
            tv_real_payment.setText("一");
        }
         tv_goods_amount.setText(String.format(getResources().getString(R.string.symbol),orderDetailsBean.getMoney()));
         tv_goods_freight.setText(String.format(getResources().getString(R.string.symbol),orderDetailsBean.getLogistics()));
         tv_taxes.setText(String.format(getResources().getString(R.string.taxes),orderDetailsBean.getTax()));
        ll_payment_info.setVisibility(View.VISIBLE);

    }

    private void showReceiverInfo(OrderDetailsBean.DataBean orderDetailsBean) {
        // Without an address the receiver fields keep their previous text.
        if (orderDetailsBean.getAddress() == null){
            return;
        }
        tv_receiver_name.setText(orderDetailsBean.getAddress().getConsignee());
        tv_receiver_number.setText(orderDetailsBean.getAddress().getPhone());
        String province = orderDetailsBean.getAddress().getProvince();
        String city = orderDetailsBean.getAddress().getCity();
        String town = orderDetailsBean.getAddress().getTown();
        String address = orderDetailsBean.getAddress().getAddress();
        // The parts are joined without separators, and trim only strips whitespace at the two
        // ends.
        tv_receiver_address.setText((province+city+town+address).trim());
    }

    private void showLogisticsState(OrderDetailsBean.DataBean order) {
    }

    private String getStateString(String status) {
        String str = "";
        // Codes "1" to "5" map to awaiting payment, awaiting shipment, awaiting receipt, finished
        // and cancelled; any other code gives an empty label.
        switch (status){
            case "1":
                // 等待付款
                str = mContext.getString(R.string.kjds_order_to_payment);
                break;
            case "2":
                // 等待发货
                str = mContext.getString(R.string.kjds_order_to_send);
                break;
            case "3":
                // 等待收货
                str =  mContext.getString(R.string.kjds_order_wait_goods);
                break;
            case "4":
                // 已完成
                str =  mContext.getString(R.string.kjds_order_finish);
                break;
            case "5":
                // 已取消
                str =  mContext.getString(R.string.kjds_order_canceled);
                break;
        }
        return str;
    }

    private void showBottom(int state) {
        // Example: state 1 shows pay and cancel, 2 shows the shipping reminder, 3 shows confirm
        // receipt and 5 shows delete. For 4 the whole bottom bar is hidden. tv_wait_logistics is
        // not changed here and keeps its layout visibility.
        tv_payment_pay.setVisibility(state==1?View.VISIBLE:View.GONE);
        tv_payment_cancel.setVisibility(state==1?View.VISIBLE:View.GONE);
        tv_send_remind.setVisibility(state==2?View.VISIBLE:View.GONE);
        tv_wait_confirm.setVisibility(state==3?View.VISIBLE:View.GONE);
        tv_finish_delete.setVisibility(state==5?View.VISIBLE:View.GONE);
        rl_vottom.setVisibility(state==4?View.GONE:View.VISIBLE);
    }

    private String getPayType(String type){
        String str="";
        // Only "1" and "2" have names; any other value gives an empty string, so the
        // payment-method field shows blank.
        switch (type){
            case "1":
                str = "支付宝";
                break;
            case "2":
                str = "微信";
                break;
        }
        return str;
    }

    @Override
    public void onClick(View v) {
        // Cancelling sends target state 1 and confirming receipt sends 3 to changeOrder. The
        // shipping-reminder and logistics buttons do nothing, and every order action takes its id
        // from bean.
        int viewId = v.getId();
        if (viewId == R.id.iv_back) {
            onBackPressed();
        } else if (viewId == R.id.tv_payment_pay) {
            // 支付
            KJDSPayAct.start(this, bean.getData().getId(),bean.getData().getPayment());
        } else if (viewId == R.id.tv_payment_cancel) {
            // 取消订单
            changeOrder(bean.getData().getId(),1);
        } else if (viewId == R.id.tv_send_remind || viewId == R.id.tv_wait_logistics) {
            // 提醒发货、查看物流：暂无操作
        } else if (viewId == R.id.tv_wait_confirm) {
            // 确认收货
            changeOrder(bean.getData().getId(),3);
        } else if (viewId == R.id.tv_finish_delete) {
            // 删除订单
            delOrderById(bean.getData().getId());
        } else if (viewId == R.id.rl_contact_customer_service) {
            // 联系客服
            ToastUtil.getInstance().show("正在开发中");
        } else if (viewId == R.id.rl_contact_telephone) {
            // 联系电话
            DialogHelper.show(KJDSOrderDetailsActivity.this, R.string.call_tip, R.string.ok, R.string.cancle, new DialogHelper.DialogHelperCallback() {
                @Override
                public void onConfirm() {
                    // ACTION_DIAL only opens the dialer with the number filled in, so the user
                    // still places the call. The number comes from the shared configBean and is
                    // trimmed first.
                    Intent intentPhone = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + KJDSHomeAct.configBean.getTel().getValue().trim()));
                    intentPhone.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intentPhone);
                }

                @Override
                public void onCancel() {

                }
            });
        }else if (v.getId() == R.id.tv_taxes_tip){
            // Opens the tax explanation dialog.
            showTaxTip();
        }
    }

    private void showTaxTip() {
        // The dialog fragment is created on the first tap and reused on later taps.
        if (taxDialogFragment==null){
            taxDialogFragment = TaxDialogFragment.newInstance();
        }
        taxDialogFragment.show(getSupportFragmentManager(),"KJDSOrderSureAct_Tip");
    }
    /**
     * Sends a PUT to the change endpoint with the order id in the path and the token and target
     * state as parameters. After success the loading indicator stays on, because
     * syncOrderDetailsInfo turns it on again and clears it only when the reload ends.
     */
    private void changeOrder(String id,int state){
        loading(true);
        HttpManager.post(mContext)
                .url(KjdsAPI.ORDERSCHANGE+id)
                .addParams("token", KJDSHomeAct.userToken)
                .addParams("state", state+"")
                .execPut(new HttpManager.ResponseCallbackWrapper<Object>(){

                    @Override
                    public void onError(int code, String msg) {
                        loading(false);
                        ToastUtil.getInstance().show(msg);
                    }

                    @Override
                    public void onFail() {
                        loading(false);
                        ToastUtil.getInstance().showNetError();
                    }

                    @Override
                    public void onSuccess(Object o) {
                        // The toast depends on the target state: 1 uses the del_success string, 3
                        // the receipt string and 2 the reminder string. Any other state shows no
                        // toast but still reloads and posts the event.
                        if (state==1) {
                            ToastUtil.getInstance().show(R.string.kjds_order_del_success);
                        }else if (state==3){
                            ToastUtil.getInstance().show(R.string.kjds_order_goods_success);
                        }else if (state==2){
                            ToastUtil.getInstance().show(R.string.kjds_order_remind_success);
                        }
                        syncOrderDetailsInfo(orderId);
                        // Other subscribers to this event, such as the order lists, refresh their
                        // data.
                        EventBus.getDefault().post(KJDSEventCenter.create(KJDSEventCenter.KJDS_EVENT_REFRESH_ORDER));
                    }
                });
    }

    private void delOrderById(String id) {
        loading(true);
        // Sends a DELETE to the order-details endpoint with the id as a path segment and the token
        // as a parameter.
        HttpManager.post(mContext)
                .url(KjdsAPI.GETORDERDETAILSINFO+id)
                .addParams("token", KJDSHomeAct.userToken)
                .execDel(new HttpManager.ResponseCallbackWrapper<Object>(){
                    @Override
                    public void onError(int code, String msg) {
                        loading(false);
                        ToastUtil.getInstance().show(msg);
                    }

                    @Override
                    public void onFail() {
                        loading(false);
                        ToastUtil.getInstance().showNetError();
                    }

                    @Override
                    public void onSuccess(Object o) {
                        loading(false);
                        ToastUtil.getInstance().show("订单删除成功");
                        EventBus.getDefault().post(KJDSEventCenter.create(KJDSEventCenter.KJDS_EVENT_REFRESH_ORDER));
                        // Closes this screen once the refresh event has been posted.
                        finish();
                    }
                });
    }
}
