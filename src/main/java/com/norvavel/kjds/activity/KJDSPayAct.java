/*
 * Pays one existing order, identified by the order id and shown price passed through the launching
 * Intent. The selected radio button chooses Alipay or WeChat Pay, and either way the server is
 * first asked for signed payment parameters for that order id. Alipay runs its blocking pay call
 * on a worker thread and hands the result map back through a main-thread Handler. WeChat Pay only
 * sends a request to the WeChat SDK, and its outcome reaches this screen as pay success or failure
 * events handled in onEvent. Both paths end by opening the result screen with the success or fail
 * code.
 */
package com.norvavel.kjds.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.norvavel.baselibrary.base.BaseActivity;
import com.norvavel.baselibrary.bean.PayResult;
import com.norvavel.baselibrary.bean.WechatPayInfo;
import com.norvavel.baselibrary.http.HttpManager;
import com.norvavel.baselibrary.util.BaseEventCenter;
import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.kjds.R;
import com.norvavel.kjds.http.KjdsAPI;
import com.norvavel.kjds.utils.KJDSEventCenter;
import com.norvavel.kjds.utils.UIHelper;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

/**
 * Describe:支付订单
 */
public class KJDSPayAct extends BaseActivity implements View.OnClickListener {

    /**
     * Message code that the Handler uses to recognise an Alipay result.
     */
    private static final int SDK_PAY_FLAG = 1;
    /**
     * Both values come from the launching Intent; price is only displayed, while orderId selects
     * what the server signs.
     */
    private String orderId, price;
    private RadioButton rb_alipay;
    private TextView tv_price;

    public static void start(Context context, String orderId, String price) {
        Intent intent = new Intent(context, KJDSPayAct.class);
        intent.putExtra("orderId", orderId);
        intent.putExtra("price", price);
        context.startActivity(intent);
    }

    @Override
    protected int getLayout() {
        return R.layout.act_kjds_pay;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        ((TextView) $(R.id.tv_title)).setText(R.string.kjds_pay);
        rb_alipay = $(R.id.rb_alipay);
        tv_price = $(R.id.tv_price);
        orderId = getIntent().getStringExtra("orderId");
        price = getIntent().getStringExtra("price");
        tv_price.setText(price);

        $(R.id.iv_back).setOnClickListener(this);
        $(R.id.tv_publish).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (UIHelper.isFastDoubleClick()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.iv_back) {
            onBackPressed();
        } else if (id == R.id.tv_publish) {
            // The Alipay button decides the route; any other selection goes to WeChat Pay.
            if (rb_alipay.isChecked()) {
                syncAlipayInfo();
            } else {
                syncWechaTInfo();
            }
        }
    }

    // 同步服务器获取签名
    private void syncAlipayInfo() {
        loading(true);
        // The order id is appended directly to the endpoint path.
        String url = KjdsAPI.ALIPAY + orderId;
        HttpManager.getInstance().get(url, new HttpManager.ResponseCallbackWrapper<String>() {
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
            public void onSuccess(String data) {
                loading(false);
                // A null body starts no payment; the user can tap again.
                if (data != null) {
                    payAlipay(data);
                }
            }
        });
    }

    /**
     * payV2 blocks until the Alipay flow finishes, so it runs on a new thread, and the result map
     * is passed on as a Message instead of touching views from that thread.
     */
    private void payAlipay(final String orderInfo) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(KJDSPayAct.this);
                // 调用支付接口，获取支付结果
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        paySuccess();
                    } else {
                        payFail();
                    }
                    break;
                }
            }
        };
    };

    // 同步服务器获取签名
    private void syncWechaTInfo() {
        loading(true);
        String url = KjdsAPI.WXPAY + orderId;
        HttpManager.getInstance().get(url, new HttpManager.ResponseCallbackWrapper<WechatPayInfo>() {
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
            public void onSuccess(WechatPayInfo data) {
                loading(false);
                if (data != null) {
                    payWchat(data);
                }
            }
        });
    }

    /**
     * Builds a WeChat PayReq from the server's signed fields and sends it; the API object is
     * registered with the server-given appid before sending.
     */
    private void payWchat(WechatPayInfo info) {
        IWXAPI api = WXAPIFactory.createWXAPI(this, info.getAppid());
        api.registerApp(info.getAppid());
        PayReq request = new PayReq();
        request.appId = info.getAppid();
        request.partnerId = info.getMch_id();
        request.prepayId = info.getPrepay_id();
        // Fixed package value that WeChat Pay app requests use, unlike the other fields, which
        // come from the server.
        request.packageValue = "Sign=WXPay";
        request.nonceStr = info.getNonce_str();
        request.timeStamp = info.getTimestamp();
        request.sign = info.getSign();
        // sendReq returns no payment outcome here; the outcome arrives later as an event in
        // onEvent.
        api.sendReq(request);
    }

    private void paySuccess() {
        KJDSPayResultAct.start(this, KJDSPayResultAct.RESULT_SUCCESS);
    }

    private void payFail() {
        KJDSPayResultAct.start(this, KJDSPayResultAct.RESULT_FAIL);
    }

    @Override
    public void onEvent(BaseEventCenter baseEventCenter) {
        super.onEvent(baseEventCenter);
        if (baseEventCenter.type == KJDSEventCenter.KJDS_EVENT_PAY_SUCCESS) {
            paySuccess();
        } else if (baseEventCenter.type == KJDSEventCenter.KJDS_EVENT_PAY_FAIL) {
            payFail();
        }
    }

    @Override
    protected boolean needEventBus() {
        return true;
    }
}
