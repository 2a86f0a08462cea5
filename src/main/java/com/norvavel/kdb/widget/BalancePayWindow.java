/*
 * Bottom popup that shows an order's total, a difference amount and the user's balance, and on
 * confirmation posts the order's product list to KdbAPI.CUSTOMERORDERCHANGESAVE. Callers configure
 * it through chained setters and then call show. show builds a new PopupWindow each time and dims
 * the activity until the popup is dismissed. The pay button goes through addOrder, whose outcomes
 * each notify the PayStatus listener if one is set and then dismiss the popup, which restores the
 * activity's brightness. dismiss relies on show having created window first.
 */
package com.norvavel.kdb.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.kdb.R;
import com.norvavel.kdb.widget.store.FoodBean;
import com.norvavel.kjds.utils.UIHelper;
import com.norvavel.sxyx.cache.UserInfoCache;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.KdbAPI;

import java.util.ArrayList;
import java.util.List;

public class BalancePayWindow {
    private Activity mActivity;
    private PopupWindow window;
    private TextView tv_balance;
    private String balance;
    private String price;
    /**
     * Shown as given in the difference text view; no arithmetic is done on it here.
     */
    private String diffrentPrice;
    private List<FoodBean> mList;
    /**
     * Sent as the id parameter of the request, alongside the rebuilt product list.
     */
    private String oldOrderId;
    /**
     * Sent as text and stays 0 if setSys_cid is never called.
     */
    private int sys_cid;
    private PayStatus payStatus;
    /**
     * JSON of the most recent request's product list, kept after the post.
     */
    private String goodsJsonData;

    public BalancePayWindow(Activity activity) {
        mActivity = activity;
    }

    public BalancePayWindow setPrice(String price) {
        this.price = price;
        return this;
    }

    public BalancePayWindow setDiffrentPrice(String diffrentPrice) {
        this.diffrentPrice = diffrentPrice;
        return this;
    }

    public BalancePayWindow setBalance(String balance) {
        this.balance = balance;
        return this;
    }

    public BalancePayWindow setOrderList(List<FoodBean> list) {
        mList = list;
        return this;
    }

    public BalancePayWindow setOldOrderId(String oldOrderId) {
        this.oldOrderId = oldOrderId;
        return this;
    }

    public BalancePayWindow setSys_cid(int sys_cid) {
        this.sys_cid = sys_cid;
        return this;
    }

    public BalancePayWindow setOnPayStatus(PayStatus payStatus) {
        this.payStatus = payStatus;
        return this;
    }

    /**
     * Each request outcome handled in addOrder calls one of these once: OnSuccess on success,
     * OnFail on a server error or a network failure.
     */
    public interface PayStatus {

        void OnSuccess();

        void OnFail();
    }


    public BalancePayWindow show(View view) {
        View inflate = LayoutInflater.from(mActivity).inflate(R.layout.pop_balance_pay_window, null, false);
        window = new PopupWindow(inflate,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tv_balance = inflate.findViewById(R.id.tv_balance);
        TextView tv_total_price = inflate.findViewById(R.id.tv_total_price);
        TextView tv_difference_price = inflate.findViewById(R.id.tv_difference_price);
        TextView pay = inflate.findViewById(R.id.pay);
        if (price != null) {
            tv_total_price.setText(price);
        }
        if (balance != null) {
            // balance must parse as a float or show throws NumberFormatException; "12.5" is
            // displayed as "(余额:¥12.50)".
            tv_balance.setText(String.format("(余额:¥%.2f)", Float.parseFloat(balance)));
        }
        if (diffrentPrice != null) {
            tv_difference_price.setText(diffrentPrice);
        }

        pay.setOnClickListener(v -> {
            // Taps for which UIHelper.isFastDoubleClick returns true are ignored, so a quick
            // double tap does not send a second request.
            if (!UIHelper.isFastDoubleClick())
                pay();
        });

        // Dims the activity behind the popup; the dismiss listener set below puts alpha back to 1.
        changeWindowAlfa(0.5f);

        // A background drawable, together with outside-touchable and focusable, lets taps outside
        // the popup and the back key dismiss it.
        window.setBackgroundDrawable(new ColorDrawable());
        window.setOutsideTouchable(true);
        window.setFocusable(true);
        window.setTouchable(true);
        window.setAnimationStyle(R.style.animTranslate);
        window.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        window.setOnDismissListener(() -> changeWindowAlfa(1f));


        return this;

    }

    public void dismiss() {
        window.dismiss();
    }


    //改变窗口透明度
    private void changeWindowAlfa(float alfa) {
        // Alpha applies to the whole activity window, so 0.5 dims everything the popup does not
        // cover.
        WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
        lp.alpha = alfa;
        mActivity.getWindow().setAttributes(lp);

    }

    private void pay() {
        addOrder();
    }


    private void addOrder() {

        List<Order> orderList = new ArrayList<>();
        // mList must be set before paying. Each item becomes one Order with its id and selected
        // count, so two items serialize like
        // [{"product_id":7,"product_num":2},{"product_id":9,"product_num":1}].
        for (FoodBean foodBean : mList) {
            Order order = new Order();
            order.setProduct_id(foodBean.getId());
            order.setProduct_num(foodBean.getSelectCount());
            orderList.add(order);
        }

        goodsJsonData = (new Gson()).toJson(orderList);

        HttpManager.getInstance().post()
                .url(KdbAPI.CUSTOMERORDERCHANGESAVE)
                .addParams("token", UserInfoCache.getInstance().getUserInfo().token)
                .addParams("sys_cid", String.valueOf(sys_cid))
                .addParams("order_detail", goodsJsonData)
                .addParams("id", oldOrderId)
                .exec(new HttpManager.ResponseCallbackWrapper<String>() {
                    @Override
                    public void onError(int errno, String errmsg) {
                        ToastUtil.getInstance().show(errmsg);
                        if (payStatus != null)
                            payStatus.OnFail();
                        // Dismissing here also fires the dismiss listener from show, which
                        // restores the activity's alpha.
                        window.dismiss();
                    }

                    @Override
                    public void onFail() {
                        ToastUtil.getInstance().showNetError();
                        if (payStatus != null)
                            payStatus.OnFail();
                        window.dismiss();
                    }

                    @Override
                    public void onSuccess(String o) {
                        if (payStatus != null)
                            payStatus.OnSuccess();
                        window.dismiss();
                    }
                });
    }

    /**
     * Element of the order_detail JSON; Gson writes its two field names as the keys.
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


}
