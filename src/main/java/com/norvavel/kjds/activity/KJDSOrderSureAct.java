/*
 * Runs the order confirmation screen for a list of shopping-cart items passed in through the
 * launching Intent. init turns each item into an order entry and serializes the entries once to
 * JSON, then fetches the user's default address. Each time an address is set, from that fetch or
 * from the address picker result, it is shown and a second request fetches the total, freight and
 * tax. Submitting posts the same JSON with the current address id, and a non-empty returned pay id
 * opens the payment screen. A 402 error opens a real-name dialog whose success callback submits
 * again.
 */
package com.norvavel.kjds.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.norvavel.baselibrary.base.BaseActivity;
import com.norvavel.baselibrary.http.HttpManager;
import com.norvavel.baselibrary.util.StringUtil;
import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.kjds.R;
import com.norvavel.kjds.adapter.KJDSOrderAdapter;
import com.norvavel.kjds.bean.AddressBean;
import com.norvavel.kjds.bean.OrderPreBean;
import com.norvavel.kjds.bean.ShoppingCartBean;
import com.norvavel.kjds.http.KjdsAPI;
import com.norvavel.kjds.utils.KJDSEventCenter;
import com.norvavel.kjds.utils.UIHelper;
import com.norvavel.kjds.utils.dialog.RealNameDialogFragment;
import com.norvavel.kjds.utils.dialog.TaxDialogFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Describe:确认订单
 */
public class KJDSOrderSureAct extends BaseActivity implements View.OnClickListener {
    /**
     * Request code for the address picker; onActivityResult only acts on results that carry this
     * code.
     */
    private static final int REQUEST_CODE_SELECT = 1;
    private RelativeLayout rl_address;//地址管理
    private TextView tv_sum_price, tv_freight, tv_name, tv_phone, tv_address,tv_taxes;
    private List<ShoppingCartBean.DataBean> list;
    private KJDSOrderAdapter adapter;
    /**
     * Stays null until the default address loads or the picker returns one, and publish checks it
     * before any submission.
     */
    private AddressBean addressBean;
    /**
     * Built once in init and reused by both the preview request and the final submission, so both
     * describe the same items.
     */
    private String goodsJsonData;
    /**
     * Created on first use and kept, so later 402 errors reuse the same dialog and its retry
     * listener.
     */
    private RealNameDialogFragment dialogFragment;
    private TaxDialogFragment taxDialogFragment;

    public static void start(Context context, List<ShoppingCartBean.DataBean> list) {
        Intent intent = new Intent(context, KJDSOrderSureAct.class);
        // The cast only satisfies putExtra's signature; if the list object does not implement
        // Serializable it throws ClassCastException here.
        intent.putExtra("list", (Serializable) list);
        context.startActivity(intent);
    }

    @Override
    protected int getLayout() {
        return R.layout.act_kjds_order_sure;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        ((TextView) $(R.id.tv_title)).setText(R.string.kjds_sure_order);
        rl_address = $(R.id.rl_address);
        tv_sum_price = $(R.id.tv_sum_price);
        tv_freight = $(R.id.tv_freight);
        tv_name = $(R.id.tv_name);
        tv_phone = $(R.id.tv_phone);
        tv_address = $(R.id.tv_address);
        tv_taxes = $(R.id.tv_taxes);

        // Unchecked cast of the extra written by start; a missing extra gives null, which the next
        // check handles.
        list = (List<ShoppingCartBean.DataBean>) getIntent().getSerializableExtra("list");
        // With no items there is nothing to confirm, so the screen closes before any view wiring
        // or network request.
        if (list == null || list.size() <= 0) {
            finish();
            return;
        }
        RecyclerView recyclerview = $(R.id.recyclerview);
        recyclerview.setLayoutManager(new LinearLayoutManager(mContext));
        adapter = new KJDSOrderAdapter(mContext, list);
        recyclerview.setAdapter(adapter);
        $(R.id.iv_back).setOnClickListener(this);
        $(R.id.tv_submit).setOnClickListener(this);
        $(R.id.rl_address).setOnClickListener(this);
        $(R.id.tv_taxes_tip).setOnClickListener(this);

        // Each cart item becomes an order entry carrying its id as gid plus pid, num and scid; two
        // cart items give a two-element JSON array.
        List<OrderPreBean.Order> datas = new ArrayList<>();
        for (ShoppingCartBean.DataBean dataBean : list) {
            OrderPreBean.Order order = new OrderPreBean.Order();
            order.setGid(dataBean.getId());
            order.setPid(dataBean.getPid());
            order.setNum(dataBean.getNum());
            order.setScid(dataBean.getScid());
            datas.add(order);
        }
        goodsJsonData = new Gson().toJson(datas);
        // The preview request depends on an address id, so it is started only from the address
        // callbacks, not from here.
        syncDefAddress();
    }

    @Override
    public void onClick(View v) {
        // Drops taps that follow too closely, so one tap cannot launch two submissions or two
        // picker screens.
        if (UIHelper.isFastDoubleClick()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.iv_back) {
            onBackPressed();
        } else if (id == R.id.rl_address) {
            KJDSAddressManageAct.startForResult(this, REQUEST_CODE_SELECT);
        } else if (id == R.id.tv_submit) {
            // publish reads addressBean.getId(), so submitting before any address has loaded or
            // been picked opens the address picker instead.
            publish();
        } else if (id == R.id.tv_taxes_tip) {
            showTaxTip();
        }
    }

    /**
     * Loads the default address; on success it shows it and starts the preview, and on errors it
     * only shows a toast, leaving the screen without an address.
     */
    private void syncDefAddress() {
        loading(true);
        String url = KjdsAPI.ADDRESSDEFAULT + "?token=" + KJDSHomeAct.userToken;
        HttpManager.getInstance().get(url, new HttpManager.ResponseCallbackWrapper<AddressBean>() {
            @Override
            public void onError(int errorCode, String message) {
                loading(false);
                ToastUtil.getInstance().show(message);
            }

            @Override
            public void onFail() {
                loading(false);
                ToastUtil.getInstance().showNetError();
            }

            @Override
            public void onSuccess(AddressBean bean) {
                loading(false);
                // A null body leaves addressBean unset and skips the preview, so the totals keep
                // their layout text until an address is picked.
                if (bean != null) {
                    addressBean = bean;
                    setAddress();
                    syncOrder();
                }
            }
        });
    }

    /**
     * Fetches the price preview for the current address; both callers set addressBean to a
     * non-null value just before calling this.
     */
    private void syncOrder() {
        loading(true);
        // The item JSON is appended as the data query value without encoding, alongside the token
        // and the address id.
        String url = KjdsAPI.ORDERSCREATE + "?token=" + KJDSHomeAct.userToken + "&address=" + addressBean.getId() + "&data=" + goodsJsonData;
        HttpManager.getInstance().get(url, new HttpManager.ResponseCallbackWrapper<OrderPreBean>() {
            @Override
            public void onError(int errorCode, String message) {
                loading(false);
                ToastUtil.getInstance().show(message);
            }

            @Override
            public void onFail() {
                loading(false);
                ToastUtil.getInstance().showNetError();
            }

            @Override
            public void onSuccess(OrderPreBean bean) {
                loading(false);
                if (bean != null) {
                    // The server's strings are shown as given, with no formatting.
                    tv_sum_price.setText(bean.getSum());
                    tv_freight.setText(bean.getLogistics());
                    tv_taxes.setText(bean.getTax());
                }
            }
        });
    }

    /**
     * Submits the order as a POST, or opens the address picker first when no address is set.
     */
    private void publish() {
        if (addressBean == null) {
            KJDSAddressManageAct.startForResult(this, REQUEST_CODE_SELECT);
            return;
        }
        loading(true);
        HttpManager.post(mContext)
                .url(KjdsAPI.ORDERS)
                .addParams("token", KJDSHomeAct.userToken)
                .addParams("address", addressBean.getId())
                .addParams("data", goodsJsonData)
                .exec(new HttpManager.ResponseCallbackWrapper<String>() {
                    @Override
                    public void onError(int errorCode, String message) {
                        loading(false);
                        // Error code 402 is answered with the real-name dialog instead of a toast;
                        // after that dialog succeeds, the submission is sent again.
                        if (errorCode == 402) {
                            showRealNameDialog();
                        } else {
                            ToastUtil.getInstance().show(message);
                        }
                    }

                    @Override
                    public void onFail() {
                        loading(false);
                        ToastUtil.getInstance().showNetError();
                    }

                    @Override
                    public void onSuccess(String payId) {
                        loading(false);
                        // An empty pay id ends the flow with only the loading indicator hidden.
                        if (!StringUtil.isEmpty(payId)) {
                            // Two cart-related events are posted for other screens listening on
                            // the default EventBus before payment opens.
                            EventBus.getDefault().post(KJDSEventCenter.create(KJDSEventCenter.KJDS_EVENT_ADD_CARD));
                            EventBus.getDefault().post(KJDSEventCenter.create(KJDSEventCenter.KJDS_EVENT_CARD_SIZE));
                            // The amount given to the payment screen is the displayed total, so it
                            // is whatever text the preview last set, or the layout text if no
                            // preview succeeded.
                            KJDSPayAct.start(KJDSOrderSureAct.this, payId, tv_sum_price.getText().toString());
                        }
                    }
                });
    }

    //显示实名认证
    private void showRealNameDialog() {
        if (dialogFragment == null) {
            dialogFragment = RealNameDialogFragment.newInstance()
                    .setOnDialogDismissListener(new RealNameDialogFragment.OnDialogDismissListener() {
                        @Override
                        public void onSuccess() {
                            // Resubmits with the same address and item JSON once real-name
                            // verification reports success.
                            publish();
                        }
                    });
        }
        dialogFragment.show(getSupportFragmentManager(), "KJDSOrderSureAct");
    }

    //显示关税说明
    private void showTaxTip() {
        if (taxDialogFragment == null) {
            taxDialogFragment = TaxDialogFragment.newInstance();
        }
        taxDialogFragment.show(getSupportFragmentManager(), "KJDSOrderSureAct_Tip");
    }

    private void setAddress() {
        tv_name.setText(String.format("收货人：%s", addressBean.getConsignee()));
        tv_phone.setText(addressBean.getPhone());
        // Concatenates province, city, town and street parts with no separators.
        tv_address.setText(String.format("收货地址：%s%s%s%s", addressBean.getProvince_name(), addressBean.getCity_name()
                , addressBean.getTown_name(), addressBean.getAddress()));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or other results are ignored, so the current address and totals stay as they
        // were.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_SELECT) {
            addressBean = (AddressBean) data.getSerializableExtra("address");
            // A result without an address extra changes nothing on screen, though addressBean is
            // now null and a later submit reopens the picker.
            if (addressBean != null) {
                setAddress();
                syncOrder();
            }
        }
    }
}
