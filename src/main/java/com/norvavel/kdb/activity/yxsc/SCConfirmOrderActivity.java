/*
 * Shows the items chosen in the store as a read-only list with their total, and turns them into a
 * payable order. On commit, the item ids and counts go to the server once as a JSON array. The
 * returned order id and number are kept in info. Later commit taps skip order creation and go
 * straight to fetching the user's balance, which opens a PayWindow for that order. The payment
 * result arrives either through the window's callback or as an EventBus event, and both routes end
 * in paySuccess or payFail.
 */
package com.norvavel.kdb.activity.yxsc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.norvavel.baselibrary.util.StringUtil;
import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.baselibrary.widget.RoundedImageView;
import com.norvavel.kdb.R;
import com.norvavel.kdb.bean.BalanceBean;
import com.norvavel.kdb.bean.PayInfo;
import com.norvavel.kdb.widget.PayWindow;
import com.norvavel.kdb.widget.store.FoodBean;
import com.norvavel.sxyx.activity.MainActivity;
import com.norvavel.sxyx.base.BaseActivity;
import com.norvavel.sxyx.base.VH;
import com.norvavel.sxyx.cache.UserInfoCache;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.KdbAPI;
import com.norvavel.sxyx.util.EventCenter;
import com.norvavel.sxyx.util.glide.ImageLoaderImpl;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * mOrdering is true only while the order request is in flight. info stays null until the server
 * returns both an order id and an order number.
 */
public class SCConfirmOrderActivity extends BaseActivity implements View.OnClickListener {

    private List<FoodBean> mList;
    private PayInfo info;
    private boolean mOrdering;
    private int sys_id;
    private LinearLayout ll_bottom;

    /**
     * The list is stored in the intent as a Serializable, so its runtime class must implement
     * Serializable (an ArrayList does); otherwise the cast throws ClassCastException. NEW_TASK
     * lets callers that are not activities start this screen.
     */
    public static void start(Context context, List<FoodBean> mList, int sys_id) {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", (Serializable) mList);
        intent.putExtra("sys_id", sys_id);
        intent.setClass(context, SCConfirmOrderActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected int getLayout() {
        return R.layout.sc_comfirm_order_act;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // The "data" extra must be present: getPrice below walks mList right away. A missing
        // sys_id falls back to -1, which would then be sent as sys_cid "-1".
        mList = (List<FoodBean>) getIntent().getSerializableExtra("data");
        sys_id = getIntent().getIntExtra("sys_id", -1);
        ImageView iv_back = $(R.id.iv_back);
        TextView tv_title = $(R.id.tv_title);
        RecyclerView rv = $(R.id.rv_sc_order);
        TextView price = $(R.id.price);
        Button commit = $(R.id.commit);
        ll_bottom = $(R.id.ll_bottom);
        tv_title.setText("确认订单");
        iv_back.setOnClickListener(this);
        commit.setOnClickListener(this);
        rv.setLayoutManager(new LinearLayoutManager(this));
        adapter = new GoodsAdapter();
        rv.setAdapter(adapter);
        // The total is computed once here; this screen never changes counts, so it is not
        // refreshed later.
        price.setText(String.format("合计:¥ %s", getPrice()));
        // setData only swaps the adapter's list reference and does not notify the adapter.
        adapter.setData(mList);
    }

    /**
     * Sums price times selected count over every item, using BigDecimal, so cents are not rounded
     * away. For example, 12.50 x 2 plus 3.00 x 1 gives 25.00 + 3.00 = 28.00. An empty list gives
     * 0.
     */
    private BigDecimal getPrice() {
        BigDecimal total = BigDecimal.valueOf(0);
        for (int i = 0; i < mList.size(); i++) {
            FoodBean foodBean = mList.get(i);
            BigDecimal multiply = foodBean.getPrice().multiply(BigDecimal.valueOf(foodBean.getSelectCount()));
            total = total.add(multiply);
        }
        return total;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.commit:
                addOrder();
                break;
        }
    }

    /**
     * Once an order exists, payment is retried against it instead of posting a duplicate order.
     * While a post is pending, further taps are ignored.
     */
    private void addOrder() {
        if (info != null) {
            getBalance();
            return;
        }
        if (mOrdering) {
            return;
        }
        mOrdering = true;
        List<Order> orderList = new ArrayList<>();
        for (FoodBean bean : mList) {
            Order order = new Order();
            order.setProduct_id(bean.getId());
            order.setProduct_num(bean.getSelectCount());
            orderList.add(order);
        }
        // Gson uses Order's field names as keys, giving e.g. [{"product_id":5,"product_num":2}].
        String orderJson = new Gson().toJson(orderList);
        HttpManager.post()
                .url(KdbAPI.ADDORDER)
                .addParams("token", UserInfoCache.getInstance().getUserInfo().token)
                .addParams("sys_cid", String.valueOf(sys_id))
                .addParams("order_detail", orderJson)
                .exec(new HttpManager.ResponseCallbackWrapper<OrderBean>() {
                    @Override
                    public void onError(int errorCode, String msg) {
                        // Each outcome clears the flag, so the user can tap commit again after an
                        // error or network failure.
                        mOrdering = false;
                        ToastUtil.getInstance().show(msg);
                    }

                    @Override
                    public void onFail() {
                        mOrdering = false;
                        ToastUtil.getInstance().showNetError();
                    }

                    @Override
                    public void onSuccess(OrderBean data) {
                        mOrdering = false;
                        if (data != null) {
                            // Both the id and the order number must be non-empty. Otherwise
                            // nothing visible happens and info stays null, so the next tap posts a
                            // new order.
                            if (!StringUtil.isEmpty(data.id) && !StringUtil.isEmpty(data.order_no)) {
                                getBalance();
                                info = new PayInfo();
                                info.setOrderId(data.id);
                                info.setOrderNo(data.order_no);
                                // The paid amount is the same total shown on screen, as a plain
                                // decimal string such as "28.00".
                                info.setPayed(String.valueOf(getPrice()));
                            }

                        }
                    }
                });

    }

    /**
     * Fetches the current balance with the token passed as a query parameter. On success, it opens
     * a PayWindow anchored to the bottom bar, carrying the total, the balance and the current
     * order info.
     */
    private void getBalance() {
        String url = String.format("%s?token=%s", KdbAPI.GETUSERCURRENCY, UserInfoCache.getInstance().getUserInfo().token);
        HttpManager.getInstance().get(url, new HttpManager.ResponseCallbackWrapper<BalanceBean>() {
            @Override
            public void onError(int errorCode, String msg) {
                ToastUtil.getInstance().show(msg);
            }

            @Override
            public void onFail() {
                ToastUtil.getInstance().showNetError();
            }

            @Override
            public void onSuccess(BalanceBean data) {
                new PayWindow(SCConfirmOrderActivity.this)
                        .setPrice(String.valueOf(getPrice()))
                        .setBalance(data.getMoney())
                        .show(ll_bottom)
                        .setPayInfo(info).
                        setOnPayStatus(new PayWindow.PayStatus() {
                            @Override
                            public void OnSuccess() {
                                paySuccess();
                            }

                            @Override
                            public void OnFail() {
                                payFail();
                            }
                        });
            }
        });
    }

    /**
     * Opens MainActivity with isPay=true; this activity itself is not finished here.
     */
    private void paySuccess() {
        ToastUtil.getInstance().show("支付成功");
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("isPay", true);
        startActivity(intent);
    }

    private void payFail() {
        ToastUtil.getInstance().show("支付失败");
    }


    /**
     * Keeps the base class's choice of EventBus registration; onEvent below only receives payment
     * events if the base registers this activity.
     */
    @Override
    protected boolean needEventBus() {
        return super.needEventBus();
    }

    @Override
    public void onEvent(EventCenter eventCenter) {
        super.onEvent(eventCenter);
        // Payment results posted on the bus are handled the same way as the PayWindow callbacks.
        if (eventCenter.type == EventCenter.EVENT_PAYSUCCESS) {
            paySuccess();
        } else if (eventCenter.type == EventCenter.EVENT_PAYFAIL) {
            payFail();
        }
    }

    public GoodsAdapter adapter;

    /**
     * Holds its own reference to the list given in setData and reports zero rows until then.
     */
    private class GoodsAdapter extends RecyclerView.Adapter<VH> {
        private List<FoodBean> mList;

        public void setData(List<FoodBean> mList) {
            this.mList = mList;
        }

        @NonNull
        @Override
        public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.items_goods,
                    parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull VH holder, int position) {
            // onCreateViewHolder always builds a ViewHolder, so this check passes for every row it
            // creates.
            if (holder instanceof ViewHolder)
                holder.bindData((mList.get(position)));
        }

        @Override
        public int getItemCount() {
            return mList == null ? 0 : mList.size();
        }

        class ViewHolder extends VH {

            private RoundedImageView iv_goods_img;
            private TextView tv_goods_name;
            private TextView tv_goods_description;
            private TextView tv_goods_price;
            private TextView tv_goods_count;
            private View view_line;

            public ViewHolder(View itemView) {
                super(itemView);
                iv_goods_img = itemView.findViewById(R.id.iv_goods_img);
                tv_goods_name = itemView.findViewById(R.id.tv_goods_name);
                tv_goods_description = itemView.findViewById(R.id.tv_goods_description);
                tv_goods_price = itemView.findViewById(R.id.tv_goods_price);
                tv_goods_count = itemView.findViewById(R.id.tv_goods_count);
                view_line = itemView.findViewById(R.id.view_line);
            }

            @Override
            public void bindData(Object item) {
                // Price and count are formatted with %s, so a BigDecimal price keeps its scale,
                // e.g. "¥12.50" and "x2".
                FoodBean willGoods = (FoodBean) item;
                ImageLoaderImpl.getInstance().display(willGoods.getIcon(), iv_goods_img);
                tv_goods_name.setText(willGoods.getName());
                tv_goods_description.setText(willGoods.getSize());
                tv_goods_price.setText(String.format("¥%s", willGoods.getPrice()));
                tv_goods_count.setText(String.format("x%s", willGoods.getSelectCount()));
                // Only the last item hides its divider; recycled holders get it back
                if (getAdapterPosition() == mList.size() - 1) {
                    view_line.setVisibility(View.GONE);
                } else {
                    view_line.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * One order line as sent to the server. Gson serializes the two private fields by name.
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

    /**
     * Server reply for a created order; addOrder reads the fields directly rather than through the
     * getters.
     */
    private class OrderBean {

        private String id;
        private String order_no;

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
