/*
 * Shows one customer-side order and lets the user contact staff or delete the order. init reads
 * the order id from the intent and calls getMessage, which posts to ORDERSUPPLY with type 1 and
 * ordertype 2, stores response.data in supplyDetialInfo and then lets initData fill the views. The
 * goods list is flat: each supplier entry is followed by its products, and only the first two
 * suppliers are shown until the more label is tapped. Deleting posts to ORDERDEL, broadcasts
 * EVENT_DEL_ORDER_CUSTOMER on the default EventBus and closes the screen. The click handlers read
 * supplyDetialInfo, which stays null until a load succeeds.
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
import com.norvavel.sxyx.adapter.MyOrderCustomerDetialAdapter;
import com.norvavel.sxyx.base.BaseActivity;
import com.norvavel.sxyx.bean.BaseResponse;
import com.norvavel.sxyx.bean.OrderCustomerDetailResponse;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.WebAPI;
import com.norvavel.sxyx.tool.RongCloudHelper;
import com.norvavel.sxyx.util.EventCenter;
import com.norvavel.sxyx.util.StringUtil;
import com.norvavel.sxyx.util.dialog.DialogHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MyOrderCustomerDetailsActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout rl_delete;
    /**
     * Order id from the "id" extra, or 0 if the extra is absent; it is sent in both the detail and
     * the delete request.
     */
    private int id;
    /**
     * Set only in getMessage's onSuccess; null before that, and the contact handlers check for it.
     */
    private OrderCustomerDetailResponse.OrderSupplyDetialInfo supplyDetialInfo;
    private RecyclerView rv_goods;
    private TextView tv_status;
    private TextView tv_price_total;
    private TextView tv_delivery_time;
    private TextView tv_pay_time;
    private TextView tv_pay_name;
    private TextView tv_more;
    private MyOrderCustomerDetialAdapter adapter;

    public static void start(Context context, int id,int positon) {
        Intent intent = new Intent(context, MyOrderCustomerDetailsActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("positon", positon);
        context.startActivity(intent);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        ((TextView) $(R.id.tv_title)).setText(R.string.order_detial);
        id = getIntent().getIntExtra("id", 0);
        tv_status = (TextView) $(R.id.tv_status);
        tv_more = (TextView) $(R.id.tv_more);
        tv_price_total = (TextView) $(R.id.tv_price_total);
        tv_delivery_time = (TextView) $(R.id.tv_delivery_time);
        tv_pay_time = (TextView) $(R.id.tv_pay_time);
        tv_pay_name = (TextView) $(R.id.tv_pay_name);
        rl_delete = (RelativeLayout) $(R.id.rl_delete);
        rv_goods = (RecyclerView) $(R.id.rv_goods);
        rv_goods.setLayoutManager(new LinearLayoutManager(this));
        rv_goods.setNestedScrollingEnabled(false);
        adapter = new MyOrderCustomerDetialAdapter();
        rv_goods.setAdapter(adapter);
        $(R.id.tv_contact).setOnClickListener(this);
        $(R.id.tv_contact_phone).setOnClickListener(this);
        $(R.id.rl_contract).setOnClickListener(this);
        $(R.id.tv_delete).setOnClickListener(this);
        $(R.id.iv_back).setOnClickListener(this);
        $(R.id.tv_more).setOnClickListener(this);
        // Starts the detail request; until it succeeds the views keep their layout defaults.
        getMessage();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.rl_contract:
                // Passes the current supplyDetialInfo, which is still null if the details have not
                // loaded.
                MyCustomerContractActivity.start(v.getContext(), supplyDetialInfo);
                break;
            case R.id.tv_contact://客服
                if (supplyDetialInfo != null) {
                    // The customer-service chat is opened with the salesman id and name taken from
                    // the loaded order.
                    RongCloudHelper.startCustomService(this, supplyDetialInfo.salesman_id, supplyDetialInfo.u_truename);
                }
                break;
            case R.id.tv_contact_phone://联系电话
                DialogHelper.show(this, R.string.call_tip, R.string.ok, R.string.cancle, new DialogHelper.DialogHelperCallback() {
                    @Override
                    public void onConfirm() {
                        // Reads supplyDetialInfo at confirm time; does nothing if the order details
                        // have not loaded by then.
                        if (supplyDetialInfo == null) {
                            return;
                        }
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + supplyDetialInfo.u_tel));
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
                        // Shows the loading state before the request; each delMessage callback
                        // clears it with loading(false).
                        loading(true);
                        delMessage();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                break;
            case R.id.tv_more://查看更多
                // suppliers and their products share one list
                List datas = new ArrayList<>();

                // The label text holds the toggle state: "更多" means collapsed, so suppliers from
                // index 2 onward are appended, each followed by its products. For 5 suppliers,
                // initData showed indices 0 and 1, and this adds 2, 3 and 4. Any other label
                // collapses the list through packUp and restores "更多".
                if ("更多".equals(tv_more.getText().toString())) {
                    for (int i = 2; i < supplyDetialInfo.supplier.size(); i++) {
                        datas.add(supplyDetialInfo.supplier.get(i));
                        datas.addAll(supplyDetialInfo.supplier.get(i).products);
                    }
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
     * Detail request for a customer order (type 1, ordertype 2). Null data leaves the screen as it
     * is, and failures only show a toast.
     */
    private void getMessage() {
        HttpManager.post()
                .url(WebAPI.ORDERSUPPLY)
                .addParams("type", "1")
                .addParams("id", id + "")
                .addParams("ordertype","2")
                .execute(new HttpManager.ResponseCallback<OrderCustomerDetailResponse>() {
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
                    public void onSuccess(OrderCustomerDetailResponse response) {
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

    /**
     * Delete request with the same type, ordertype and id as the detail request. On success it
     * posts the delete event before finish(), so subscribers hear of it while this screen closes.
     */
    private void delMessage() {
        HttpManager.post()
                .url(WebAPI.ORDERDEL)
                .addParams("type", "1")//（1客户2供应）
                .addParams("ordertype","2")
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
                        EventBus.getDefault().post(EventCenter.create(EventCenter.EVENT_DEL_ORDER_CUSTOMER));
                        finish();
                    }
                });
    }

    /**
     * Flattens suppliers and their products into one list. With 3 suppliers it takes indices 0 and
     * 1 plus their products and shows the more label. With 2 or fewer it takes all of them and
     * hides the label. With a null supplier list the adapter gets an empty list.
     */
    private void initData() {
        if (supplyDetialInfo.supplier != null && supplyDetialInfo.supplier.size() > 2) {
            List datas = new ArrayList<>();
            for (int i = 0; i < 2; i++) {
                datas.add(supplyDetialInfo.supplier.get(i));
                datas.addAll(supplyDetialInfo.supplier.get(i).products);
            }
            tv_more.setVisibility(View.VISIBLE);
            adapter.setData(datas);
        } else {
            tv_more.setVisibility(View.GONE);
            List datas = new ArrayList<>();
            if (supplyDetialInfo.supplier != null) {
                for (OrderCustomerDetailResponse.Supplier s : supplyDetialInfo.supplier) {
                    datas.add(s);
                    datas.addAll(s.products);
                }
            }

            adapter.setData(datas);

        }
        // Refreshes the list after either branch has set its data.
        adapter.notifyDataSetChanged();
        tv_status.setText(supplyDetialInfo.status);
        tv_price_total.setText(StringUtil.changTVsize("¥" + supplyDetialInfo.total_price, 0.857f));
        // Response fields go to views whose ids differ from their names: export_code, sign_date
        // and port_e_code fill the delivery time, pay time and pay name views.
        tv_delivery_time.setText(supplyDetialInfo.export_code);
        tv_pay_time.setText(supplyDetialInfo.sign_date);
        tv_pay_name.setText(supplyDetialInfo.port_e_code);

        // The delete row is shown only when the status is exactly "完成" or "作废"; any other status,
        // including null, hides it.
        if (ifShowDel(supplyDetialInfo.status)) {
            rl_delete.setVisibility(View.VISIBLE);
        } else {
            rl_delete.setVisibility(View.GONE);
        }
    }

    /**
     * Uses equals on the constants, so a null status gives false rather than throwing.
     */
    private boolean ifShowDel(String status) {
        return "完成".equals(status) || "作废".equals(status);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_myorder_customer_details;
    }

    @Override
    protected boolean needEventBus() {
        return true;
    }
}
