/*
 * Shows the refund state and details of one order, given its id through start(). init reads the id
 * and, if present, binds the views and calls getData, which fetches the order details with the
 * user token in the query string. On success, the first goods item's state picks which of three
 * status panels is made visible. showBottomData then fills the goods and refund fields from that
 * same item, plus the order's time and number. Failures only hide the loading indicator.
 */
package com.norvavel.kjds.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvavel.baselibrary.base.BaseActivity;
import com.norvavel.baselibrary.http.HttpManager;
import com.norvavel.baselibrary.util.glide.ImageLoaderImpl;
import com.norvavel.kjds.R;
import com.norvavel.kjds.bean.OrderDetailsBean;
import com.norvavel.kjds.http.KjdsAPI;
import com.norvavel.kjds.utils.DateUtils;

public class KJDSRefundDetailsActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout ll_refund_success;
    private LinearLayout ll_refund_fail;
    private LinearLayout ll_refund_processing;

    private ImageView iv_goods_pic;
    private TextView tv_goods_title;
    private TextView tv_content;
    private TextView tv_goods_count;

    private TextView tv_refund_resaon;
    private TextView tv_refund_price;
    private TextView tv_refund_count;
    private TextView tv_refund_date;
    private TextView tv_refund_number;

    private TextView tv_refund_description;




    /**
     * Taken from the "id" extra. Without it, init returns before binding any view or loading data.
     */
    private String orderId;
    /**
     * Holds the data part of the last successful response. showBottomData reads it, so it is used
     * only after getData succeeds.
     */
    private OrderDetailsBean.DataBean detailsBean;




    public static void start(Context context, String id) {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("id", id);
        intent.setClass(context, KJDSRefundDetailsActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_kjds_refund_details;
    }

    @Override
    protected void init(Bundle savedInstanceState) {

        orderId = getIntent().getStringExtra("id");
        if (orderId == null) {
            return;
        }

        initView();
    }

    private void initView() {
        ll_refund_success = $(R.id.ll_refund_success);
        ll_refund_fail = $(R.id.ll_refund_fail);
        ll_refund_processing = $(R.id.ll_refund_processing);

        iv_goods_pic = $(R.id.iv_goods_pic);
        tv_goods_title = $(R.id.tv_goods_title);
        tv_content = $(R.id.tv_content);
        tv_goods_count = $(R.id.tv_goods_count);

        tv_refund_resaon = $(R.id.tv_refund_resaon);
        tv_refund_price = $(R.id.tv_refund_price);
        tv_refund_count = $(R.id.tv_refund_count);
        tv_refund_date = $(R.id.tv_refund_date);
        tv_refund_number = $(R.id.tv_refund_number);

        tv_refund_description = $(R.id.tv_refund_description);

        TextView tv_title = $(R.id.tv_title);
        tv_title.setText("退款详情");
        $(R.id.iv_back).setOnClickListener(this);

        getData(orderId);
    }

    private void getData(String id) {
        loading(true);
        // The id goes into the path and the token into the query, e.g. id "123" gives
        // GETORDERDETAILSINFO + "123?token=" + the token.
        String url = KjdsAPI.GETORDERDETAILSINFO + id + "?token=" + KJDSHomeAct.userToken;

        HttpManager.getInstance().get(url, new HttpManager.ResponseCallback<OrderDetailsBean>() {
            @Override
            public void onFail() {
                loading(false);
            }

            @Override
            public void onError(String msg) {
                loading(false);
            }

            @Override
            public void onSuccess(OrderDetailsBean orderDetailsBean) {
                loading(false);

                // A null response changes nothing on screen. The goods-list check guards get(0),
                // and showBottomData repeats that check itself.
                if (orderDetailsBean != null) {
                    detailsBean = orderDetailsBean.getData();
                    if (orderDetailsBean.getData().getGoods() != null && !orderDetailsBean.getData().getGoods().isEmpty()) {
                        showTopData(orderDetailsBean.getData().getGoods().get(0).getState());
                    }
                    showBottomData();
                }
            }
        });
    }

    /**
     * Maps the first goods item's state: "1" shows processing, "2" success and "3" failure. Any
     * other value makes no panel visible here, and state must be non-null because a String switch
     * throws on null.
     */
    private void showTopData(String state) {
        switch (state) {
            case "1":
                ll_refund_processing.setVisibility(View.VISIBLE);
                break;
            case "2":
                ll_refund_success.setVisibility(View.VISIBLE);
                break;
            case "3":
                ll_refund_fail.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Only the first goods item is shown, even if the order holds several. Count is prefixed with
     * X and price with ¥, e.g. num "2" and price "9.90" give "X2" and "¥9.90", while the refund
     * count shows num without a prefix.
     */
    private void showBottomData() {
        if (detailsBean.getGoods() == null || detailsBean.getGoods().size() == 0) {
            return;
        }
        OrderDetailsBean.DataBean.GoodsBean bean = detailsBean.getGoods().get(0);

        ImageLoaderImpl.getInstance().displayRound(this, bean.getPic(), iv_goods_pic, 6);
        tv_goods_title.setText(bean.getTitle());
        tv_goods_count.setText(String.format("X%s", bean.getNum()));

        tv_refund_resaon.setText(bean.getRefundreason());
        tv_refund_price.setText(String.format("¥%s", bean.getPrice()));
        tv_refund_count.setText(bean.getNum());
        // The date comes from the order's addtime, not from a refund-specific field.
        tv_refund_date.setText(DateUtils.toYMD(detailsBean.getAddtime()));
        tv_refund_number.setText(detailsBean.getNumber());

        tv_refund_description.setText(bean.getRefundbak());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            onBackPressed();
        }
    }
}
