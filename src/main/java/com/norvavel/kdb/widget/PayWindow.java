/*
 * Shows a bottom popup where the user picks balance, Alipay or WeChat payment for an amount, then
 * runs that payment through server calls and the payment SDKs. Callers configure it with the
 * chained setters and then call show. show inflates the layout, makes the three checkboxes a
 * single choice stored in checkType, and dims the activity until the popup is dismissed. Tapping
 * pay either first posts the cart from setAddOrder to create an order and builds payInfo from the
 * reply, or uses the payInfo given by setPayInfo directly. pay then dispatches on checkType;
 * balance and Alipay outcomes reach the PayStatus callback, the Alipay result via mHandler on the
 * thread that built this object.
 */
package com.norvavel.kdb.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.norvavel.baselibrary.bean.PayResult;
import com.norvavel.baselibrary.bean.WechatPayInfo;
import com.norvavel.baselibrary.util.StringUtil;
import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.kdb.R;
import com.norvavel.kdb.bean.PayInfo;
import com.norvavel.kdb.widget.store.FoodBean;
import com.norvavel.kjds.utils.UIHelper;
import com.norvavel.sxyx.cache.UserInfoCache;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.KdbAPI;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PayWindow {
    private PopupWindow window;
    private CheckBox select_alipay;
    private CheckBox select_wechat;
    private CheckBox select_balance;
    private TextView tv_balance;
    /**
     * Selected method: 1 balance, 2 Alipay, 3 WeChat, matching the cases in pay; it starts at 1
     * because the balance row is the default choice.
     */
    private int checkType = 1;
    /**
     * Display price, shown as-is in show. When an order is created first, the same string is also
     * sent as the balance payment amount.
     */
    private String price;
    /**
     * Account balance as a decimal string; show parses it with Float.parseFloat, so a non-numeric
     * value throws there.
     */
    private String balance;

    private Activity mActivity;
    private PayStatus payStatus;
    private PayInfo payInfo;//支付需要的参数
    //先下单再支付
    private boolean isAddOrder = false;
    /**
     * JSON of the order lines built in addOrder, overwritten on each order attempt.
     */
    private String goodsJsonData;
    /**
     * Cart items, read only when isAddOrder is true.
     */
    private List<FoodBean> mList;
    private int sys_cid;

    public PayWindow(Activity mActivity) {
        this.mActivity = mActivity;
    }

    public PayWindow setPrice(String price) {
        this.price = price;
        return this;
    }

    public PayWindow setBalance(String balance) {
        this.balance = balance;
        return this;
    }

    public PayWindow setPayInfo(PayInfo payInfo) {
        this.payInfo = payInfo;
        return this;
    }

    /**
     * Makes the pay button create an order first from mList and sys_cid. mList must be non-null
     * when isAddOrder is true, because addOrder iterates it.
     */
    public PayWindow setAddOrder(boolean isAddOrder, List<FoodBean> mList,int sys_cid) {
        this.isAddOrder = isAddOrder;
        this.mList = mList;
        this.sys_cid = sys_cid;
        return this;
    }

    /**
     * payStatus is called without a null check on balance success and on every Alipay result, so
     * it must be set before paying by those methods.
     */
    public PayWindow setOnPayStatus(PayStatus payStatus) {
        this.payStatus = payStatus;
        return this;
    }

    /**
     * Must run before dismiss, because window is created only here. Call the setters first so
     * price, balance and the pay flow see their values.
     */
    public PayWindow show(View root) {
        final View popView = LayoutInflater.from(mActivity).inflate(R.layout.pop_pay_window, null, false);
        window = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        select_balance = popView.findViewById(R.id.select_balance);
        select_alipay = popView.findViewById(R.id.select_alipay);
        select_wechat = popView.findViewById(R.id.select_wechat);
        tv_balance = popView.findViewById(R.id.tv_balance);
        LinearLayout balanceLayout = popView.findViewById(R.id.ll_balance);
        LinearLayout alipay = popView.findViewById(R.id.ll_alipay);
        LinearLayout wechat = popView.findViewById(R.id.ll_wechat);
        TextView tv_price = popView.findViewById(R.id.price);
        TextView tv_pay = popView.findViewById(R.id.pay);

        if (price != null)
            tv_price.setText(price);
        if (balance != null)
            tv_balance.setText(String.format("(余额:¥%.2f)", Float.parseFloat(balance)));

        // Tapping a whole row checks its box; the box listeners below then clear the other two.
        balanceLayout.setOnClickListener(v -> select_balance.setChecked(true));
        alipay.setOnClickListener(v -> select_alipay.setChecked(true));
        wechat.setOnClickListener(v -> select_wechat.setChecked(true));

        // Only checking a box changes checkType, not unchecking it. If the user unchecks the
        // current box, the previous choice stays in effect.
        select_balance.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                checkType = 1;
                select_alipay.setChecked(false);
                select_wechat.setChecked(false);
            }
        });

        select_alipay.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                checkType = 2;
                select_balance.setChecked(false);
                select_wechat.setChecked(false);
            }
        });

        select_wechat.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                checkType = 3;
                select_balance.setChecked(false);
                select_alipay.setChecked(false);
            }
        });

        tv_pay.setOnClickListener(v -> {
            // Taps that isFastDoubleClick reports are ignored, so the order or payment is not sent
            // twice.
            if (UIHelper.isFastDoubleClick())
                return;
            if (isAddOrder) {//先下单
                addOrder();
            } else {//已有订单，直接支付
                // Without an order created here or a payInfo set by the caller, the tap does
                // nothing.
                if (payInfo != null)
                    pay();
            }
        });

        // Dims the activity to half opacity; the dismiss listener below restores full opacity when
        // the popup closes.
        changeWindowAlfa(0.5f);
        // A background drawable is set so that, together with setOutsideTouchable, touches outside
        // can dismiss the popup.
        window.setBackgroundDrawable(new ColorDrawable());
        window.setOutsideTouchable(true);
        window.setFocusable(true);
        window.setTouchable(true);
        window.setAnimationStyle(R.style.animTranslate);
        window.showAtLocation(root, Gravity.BOTTOM, 0, 0);
        window.setOnDismissListener(() -> changeWindowAlfa(1f));
        return this;
    }

    public void dismiss() {
        window.dismiss();
    }

    // 设置窗口的透明度
    private void changeWindowAlfa(float alfa) {
        // Changes the alpha of the whole activity window, not of the popup.
        WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
        lp.alpha = alfa;
        mActivity.getWindow().setAttributes(lp);

    }

    //下单，成功后发起支付
    private void addOrder() {
        // Each cart item becomes one line with its id and selected count; for example, two units
        // of product 3 give product_id 3 and product_num 2.
        List<Order> list = new ArrayList<>();
        for (FoodBean foodBean : mList) {
            Order order = new Order();
            order.setProduct_id(foodBean.getId());
            order.setProduct_num(foodBean.getSelectCount());
            list.add(order);
        }
        goodsJsonData = new Gson().toJson(list);
        HttpManager.getInstance().post()
                .url(KdbAPI.ADDORDER)
                .addParams("token", UserInfoCache.getInstance().getUserInfo().token)
                .addParams("sys_cid", String.valueOf(sys_cid))
                .addParams("order_detail", goodsJsonData)
                .exec(new HttpManager.ResponseCallbackWrapper<OrderBean>() {
                    @Override
                    public void onError(int code, String message) {
                        ToastUtil.getInstance().show(message);
                    }

                    @Override
                    public void onFail() {
                        ToastUtil.getInstance().showNetError();
                    }

                    @Override
                    public void onSuccess(OrderBean orderBean) {
                        // A reply missing the order id or number ends the flow silently, with no
                        // toast and no payment.
                        if (orderBean == null || StringUtil.isEmpty(orderBean.getId()) || StringUtil.isEmpty(orderBean.getOrder_no()))
                            return;
                        payInfo = new PayInfo();
                        payInfo.setOrderId(orderBean.getId());
                        payInfo.setOrderNo(orderBean.getOrder_no());
                        // The displayed price string becomes the amount that the balance payment
                        // sends.
                        payInfo.setPayed(String.valueOf(price));
                        // Uses checkType as it is when the reply arrives, not as it was when pay
                        // was tapped.
                        pay();
                    }
                });
    }

    private void pay() {
        // Balance payment needs the order id and amount, while the two external methods need only
        // the order number. Any other checkType does nothing.
        switch (checkType) {
            case 1:
                balancePay(payInfo.getPayed());
                break;
            case 2:
                APay(payInfo.getOrderNo());
                break;
            case 3:
                WPay(payInfo.getOrderNo());
                break;
        }
    }

    private void balancePay(String payed) {
        HttpManager.getInstance().post()
                .url(KdbAPI.BALANCEPAY)
                .addParams("token", UserInfoCache.getInstance().getUserInfo().token)
                .addParams("id", payInfo.getOrderId())
                .addParams("payed", payed)
                .exec(new HttpManager.ResponseCallbackWrapper<Object>() {
                    @Override
                    public void onError(int code, String message) {
                        ToastUtil.getInstance().show(message);
                        // Only the balance path closes the popup on error or network failure. On
                        // success, closing is left to the OnSuccess handler.
                        window.dismiss();
                    }

                    @Override
                    public void onFail() {
                        ToastUtil.getInstance().showNetError();
                        window.dismiss();
                    }

                    @Override
                    public void onSuccess(Object object) {
                        payStatus.OnSuccess();
                    }
                });
    }

    /**
     * Asks the server for an Alipay order string with pay_type 1, then hands a non-null reply to
     * payAlipay. Errors show a toast but keep the popup open.
     */
    private void APay(String order_no) {
        HttpManager.getInstance().post()
                .url(KdbAPI.PAY)
                .addParams("token", UserInfoCache.getInstance().getUserInfo().token)
                .addParams("pay_type", "1")
                .addParams("order_no", order_no)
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
                    public void onSuccess(String orderInfo) {
                        if (orderInfo != null)
                            payAlipay(orderInfo);
                    }
                });
    }

    /**
     * Uses the same endpoint as APay with pay_type 2; the reply carries the fields that payWchat
     * copies into a PayReq. Errors show a toast but keep the popup open.
     */
    private void WPay(String order_no) {
        HttpManager.getInstance().post()
                .url(KdbAPI.PAY)
                .addParams("token", UserInfoCache.getInstance().getUserInfo().token)
                .addParams("pay_type", "2")
                .addParams("order_no", order_no)
                .exec(new HttpManager.ResponseCallbackWrapper<WechatPayInfo>() {
                    @Override
                    public void onError(int code, String message) {
                        ToastUtil.getInstance().show(message);
                    }

                    @Override
                    public void onFail() {
                        ToastUtil.getInstance().showNetError();
                    }

                    @Override
                    public void onSuccess(WechatPayInfo object) {
                        if (object != null)
                            payWchat(object);
                    }
                });
    }

    private static final int SDK_PAY_FLAG = 1;

    /**
     * Handler() binds to the Looper of the thread that constructs PayWindow, so construction must
     * happen on a thread with a Looper. Alipay results are delivered on that thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultStatus = payResult.getResultStatus();
                    // Only result status 9000 counts as success; any other status, including a
                    // missing one, goes to OnFail.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        payStatus.OnSuccess();
                    } else {
                        payStatus.OnFail();
                    }
                    break;
                }
            }
        }
    };

    private void payAlipay(String orderInfo) {
        // payV2 blocks until the Alipay flow ends, so it runs on a new thread and posts its result
        // map back to mHandler.
        Runnable payRunnable = () -> {
            PayTask alipay = new PayTask(mActivity);
            Map<String, String> result = alipay.payV2(orderInfo, true);
            Message msg = new Message();
            msg.what = SDK_PAY_FLAG;
            msg.obj = result;
            mHandler.sendMessage(msg);
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    private void payWchat(WechatPayInfo wechatPayInfo) {
        // No PayStatus callback follows sendReq in this class, so the WeChat outcome is not
        // reported through payStatus here.
        IWXAPI api = WXAPIFactory.createWXAPI(mActivity, wechatPayInfo.getAppid());
        api.registerApp(wechatPayInfo.getAppid());
        PayReq request = new PayReq();
        request.appId = wechatPayInfo.getAppid();
        request.partnerId = wechatPayInfo.getMch_id();
        request.prepayId = wechatPayInfo.getPrepay_id();
        request.packageValue = "Sign=WXPay";
        request.nonceStr = wechatPayInfo.getNonce_str();
        request.timeStamp = wechatPayInfo.getTimestamp();
        request.sign = wechatPayInfo.getSign();
        api.sendReq(request);
    }

    public interface PayStatus {
        void OnSuccess();

        void OnFail();
    }

    /**
     * Reply of the add-order call; onSuccess needs both fields non-empty before it builds payInfo.
     */
    private class OrderBean {
        private String order_no;
        private String id;

        public String getOrder_no() {
            return order_no;
        }

        public void setOrder_no(String order_no) {
            this.order_no = order_no;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

    }

    /**
     * One order line; a list of these is serialized with Gson as the order_detail parameter.
     */
    private class Order {
        private int product_id;
        private int product_num;

        public int getProduct_id() {
            return product_id;
        }

        public void setProduct_id(int product_id) {
            this.product_id = product_id;
        }

        public int getProduct_num() {
            return product_num;
        }

        public void setProduct_num(int product_num) {
            this.product_num = product_num;
        }
    }
}
