/*
 * Shows one supplier-side order and lets the user contact the salesman or delete the order. init
 * reads the id and calls getMessage, which posts to ORDERSUPPLY with type 2 and no ordertype,
 * stores response.data in supplyDetialInfo and then lets initData fill the views. The goods list
 * shows the first two pur_product items, and the more label appends the rest or collapses them
 * again. Deleting posts to ORDERDEL with type 2, broadcasts EVENT_DEL_ORDER_SUPPLY on the default
 * EventBus and finishes. The handlers read supplyDetialInfo, which is null until a load succeeds.
 */
package com.norvavel.sxyx.activity.mine;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.sxyx.R;
import com.norvavel.sxyx.adapter.MyOrderDetialAdapter;
import com.norvavel.sxyx.base.BaseActivity;
import com.norvavel.sxyx.bean.BaseResponse;
import com.norvavel.sxyx.bean.OrderSupplyDetailResponse;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.WebAPI;
import com.norvavel.sxyx.tool.RongCloudHelper;
import com.norvavel.sxyx.util.EventCenter;
import com.norvavel.sxyx.util.StringUtil;
import com.norvavel.sxyx.util.dialog.DialogHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MyOrderSupplyDetailsActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_price_total;
    private TextView tv_delivery_time;
    private TextView tv_pay_time;
    private TextView tv_pay_name;
    private TextView tv_contract;
    private TextView tv_more;
    private RelativeLayout rl_delete;
    /**
     * Order id from the "id" extra, or 0 if the extra is absent; it is used by both requests.
     */
    private int id;
    /**
     * Filled only by a successful getMessage; the contact handlers check it for null.
     */
    private OrderSupplyDetailResponse.OrderSupplyDetialInfo supplyDetialInfo;
    private TextView tv_status;
    private RecyclerView rv_goods;
    private MyOrderDetialAdapter adapter;

    public static void start(Context context, int id) {
        Intent intent = new Intent(context, MyOrderSupplyDetailsActivity.class);
        intent.putExtra("id", id);
        context.startActivity(intent);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        ((TextView) $(R.id.tv_title)).setText(R.string.order_detial);
        id = getIntent().getIntExtra("id", 0);
        tv_status = (TextView) $(R.id.tv_status);
        tv_contract = (TextView) $(R.id.tv_contract);
        tv_more = (TextView) $(R.id.tv_more);
        tv_price_total = (TextView) $(R.id.tv_price_total);
        tv_delivery_time = (TextView) $(R.id.tv_delivery_time);
        tv_pay_time = (TextView) $(R.id.tv_pay_time);
        tv_pay_name = (TextView) $(R.id.tv_pay_name);
        rl_delete = (RelativeLayout) $(R.id.rl_delete);
        rv_goods = (RecyclerView) $(R.id.rv_goods);
        rv_goods.setLayoutManager(new LinearLayoutManager(this));
        rv_goods.setNestedScrollingEnabled(false);
        adapter = new MyOrderDetialAdapter();
        rv_goods.setAdapter(adapter);
        $(R.id.tv_contact).setOnClickListener(this);
        $(R.id.tv_contact_phone).setOnClickListener(this);
        $(R.id.rl_contract).setOnClickListener(this);
        $(R.id.tv_delete).setOnClickListener(this);
        $(R.id.iv_back).setOnClickListener(this);
        $(R.id.tv_more).setOnClickListener(this);
        getMessage();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.rl_contract:
                // Hands the contract screen whatever supplyDetialInfo holds at tap time, which may
                // be null before loading.
                MySupplyContractActivity.start(v.getContext(), supplyDetialInfo);
                break;
            case R.id.tv_contact://客服
                if (supplyDetialInfo != null) {
                    // Contact details come from the nested salesmaninfo object rather than from
                    // top-level fields as on the customer screen.
                    RongCloudHelper.startCustomService(this, supplyDetialInfo.salesmaninfo.u_id, supplyDetialInfo.salesmaninfo.u_truename);
                }
                break;
            case R.id.tv_contact_phone://联系电话
                DialogHelper.show(this, R.string.call_tip, R.string.ok, R.string.cancle, new DialogHelper.DialogHelperCallback() {
                    @Override
                    public void onConfirm() {
                        // Reads supplyDetialInfo.salesmaninfo when the user confirms; does nothing
                        // if details have not loaded by then.
                        if (supplyDetialInfo == null) {
                            return;
                        }
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + supplyDetialInfo.salesmaninfo.u_tel));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                break;
            case R.id.tv_delete:
                DialogHelper.show(this, R.string.quit_del_tip, R.string.ok, R.string.cancle, new DialogHelper.DialogHelperCallback() {
                    @Override
                    public void onConfirm() {
                        // loading(true) is paired with loading(false) in every delMessage
                        // callback.
                        loading(true);
                        delMessage();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                break;
            case R.id.tv_more://查看更多
                List<OrderSupplyDetailResponse.OrderSupplyInfo> datas = new ArrayList<>();

                // "更多" marks the collapsed state. For 5 products, initData showed subList(0, 2),
                // which is indices 0 and 1, and this appends subList(2, 5), which is indices 2 to
                // 4, copied into a new list. Otherwise packUp collapses the list and the label
                // returns to "更多".
                if ("更多".equals(tv_more.getText().toString())) {
                    datas.addAll(supplyDetialInfo.pur_product.subList(2, supplyDetialInfo.pur_product.size()));
                    adapter.addData(datas);
                    tv_more.setText("收起");

                } else {
                    adapter.packUp();
                    tv_more.setText("更多");
                }

                break;

            default:
                break;
        }
    }

    /**
     * Unlike the customer screen, this sends type 2 and no ordertype. On success the supply delete
     * event is posted before the activity finishes.
     */
    private void delMessage() {
        HttpManager.post()
                .url(WebAPI.ORDERDEL)
                .addParams("type", "2")//（1客户2供应）
                .addParams("id", id + "")
                .execute(new HttpManager.ResponseCallback<BaseResponse>() {
                    @Override
                    public void onFail() {
                        loading(false);
                        ToastUtil.getInstance().showNetError();
                    }

                    @Override
                    public void onError(String response) {
                        loading(false);
                        ToastUtil.getInstance().show(response);
                    }

                    @Override
                    public void onSuccess(BaseResponse response) {
                        loading(false);
                        ToastUtil.getInstance().show(R.string.delete_success);
                        EventBus.getDefault().post(EventCenter.create(EventCenter.EVENT_DEL_ORDER_SUPPLY));
                        finish();
                    }
                });
    }


    /**
     * Detail request for a supply order; a null response or null data leaves the screen unchanged.
     */
    private void getMessage() {
        HttpManager.post()
                .url(WebAPI.ORDERSUPPLY)
                .addParams("type", "2")
                .addParams("id", id + "")
                .execute(new HttpManager.ResponseCallback<OrderSupplyDetailResponse>() {
                    @Override
                    public void onFail() {
                        loading(false);
                        ToastUtil.getInstance().showNetError();
                    }

                    @Override
                    public void onError(String response) {
                        loading(false);
                        ToastUtil.getInstance().show(response);
                    }

                    @Override
                    public void onSuccess(OrderSupplyDetailResponse response) {
                        loading(false);
                        if (response == null) {
                            return;
                        }
                        supplyDetialInfo = response.data;
                        if (supplyDetialInfo != null) {
                            initData();
                        }
                    }
                });
    }

    private void initData() {
        // More than two products shows the first two and the more label; for example, exactly 2
        // shows both and hides the label.
        if (supplyDetialInfo.pur_product.size() > 2) {
            tv_more.setVisibility(View.VISIBLE);
            // subList(0, 2) is a view over the first two items of pur_product, not a separate
            // copy.
            List<OrderSupplyDetailResponse.OrderSupplyInfo> datas = supplyDetialInfo.pur_product.subList(0, 2);
            adapter.setData(datas);
        } else {
            tv_more.setVisibility(View.GONE);
            adapter.setData(supplyDetialInfo.pur_product);
        }
        adapter.notifyDataSetChanged();
        tv_status.setText(supplyDetialInfo.status);
        // The purchase code is formatted into the order_contract_number string resource.
        tv_contract.setText(getString(R.string.order_contract_number, supplyDetialInfo.purchase_code));
        tv_price_total.setText(StringUtil.changTVsize("¥" + supplyDetialInfo.pur_price, 0.857f));
        // delivery_date, payable_day and bank_account fill the delivery time, pay time and pay
        // name views.
        tv_delivery_time.setText(supplyDetialInfo.delivery_date);
        tv_pay_time.setText(supplyDetialInfo.payable_day);
        tv_pay_name.setText(supplyDetialInfo.bank_account);
        // The delete row appears only for status "完成" or "作废"; a null or any other status hides
        // it.
        if (ifShowDel(supplyDetialInfo.status)) {
            rl_delete.setVisibility(View.VISIBLE);
        } else {
            rl_delete.setVisibility(View.GONE);
        }
    }

    private boolean ifShowDel(String status) {
        return "完成".equals(status) || "作废".equals(status);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_myorder_details;
    }

    @Override
    protected boolean needEventBus() {
        return true;
    }
}
