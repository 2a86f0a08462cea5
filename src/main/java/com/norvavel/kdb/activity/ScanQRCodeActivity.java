/*
 * Runs a camera scanner and turns each decoded string into a server lookup. The ZXingView preview
 * opens in onStart and closes in onStop. On a hit the activity vibrates, stops recognition and
 * sends a GET request: an order lookup when type is TYPE_ORDER, otherwise a goods lookup by
 * barcode. A found record ends the screen by opening a detail screen or by handing the goods back
 * as a result. An empty reply or a server error shows a message and turns recognition back on, so
 * the user can scan again.
 */
package com.norvavel.kdb.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.kdb.R;
import com.norvavel.kdb.activity.yxsc.SCOrderDetailsActivity;
import com.norvavel.kdb.bean.GoodsInfo;
import com.norvavel.kdb.bean.OrderDetailsBean;
import com.norvavel.sxyx.base.BaseActivity;
import com.norvavel.sxyx.cache.UserInfoCache;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.KdbAPI;

/**
 * Scans a code and, by type, opens the matching goods or order screen or returns the goods to the
 * caller. Recognition stops on each hit and restarts when the lookup finds nothing or returns a server
 * error.
 */
public class ScanQRCodeActivity extends BaseActivity implements View.OnClickListener, QRCodeView.Delegate {

    /**
     * Also the fallback when the intent carries no "type" extra.
     */
    public static final int TYPE_GOODS = 0;
    public static final int TYPE_ORDER = 1;

    private ZXingView zxingview;
    /**
     * Read once in init from the "type" extra; it decides which lookup runs and what happens to
     * found goods.
     */
    private int type;

    /**
     * Scans for the caller: a type other than TYPE_GOODS and TYPE_ORDER makes a found product come
     * back as the "goodsInfo" result.
     */
    public static void startFor(Activity activity, int requestCode){
        activity.startActivityForResult(new Intent(activity,ScanQRCodeActivity.class).putExtra("type", 2),requestCode);
    }

    /**
     * The type is passed through unchanged: TYPE_ORDER scans order codes, and TYPE_GOODS opens the
     * goods detail for a scanned barcode.
     */
    public static void start(Context context, int type){
        Intent intent = new Intent(context,ScanQRCodeActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    protected int getLayout() {
        //隐藏状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        return R.layout.kdb_activity_scanqrcode;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        $(R.id.iv_back).setOnClickListener(this);
        // A missing extra falls back to TYPE_GOODS.
        type = getIntent().getIntExtra("type",TYPE_GOODS);
        zxingview = (ZXingView)findViewById(R.id.zxingview);
        zxingview.setDelegate(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.iv_back){
            onBackPressed();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        zxingview.startCamera(); // 打开后置摄像头开始预览，但是并未开始识别
        zxingview.startSpotAndShowRect(); // 显示扫描框，并开始识别

    }

    @Override
    protected void onStop() {
        super.onStop();
        zxingview.stopCamera(); // 关闭摄像头预览，并且隐藏扫描框
    }

    @Override
    protected void onDestroy() {
        zxingview.onDestroy(); // 销毁二维码扫描控件
        super.onDestroy();
    }

    /**
     * Gives a 200 ms buzz as scan feedback. Any exception is printed and swallowed, so a failed
     * vibration never blocks the lookup that follows.
     */
    private void vibrate() {
        try {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            if (vibrator != null) {
                vibrator.vibrate(200);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onScanQRCodeSuccess(String result) {
        Log.i("ScanQRCodeActivity", "QRCode:" + result);
        vibrate();
        // Recognition stays off while the request runs, so the same code cannot start a second
        // lookup.
        zxingview.stopSpot(); // 停止识别
        if(type == TYPE_ORDER){
            // the order id follows "id=" in the scanned content
            try {
                // The id is everything after the first "id=". For example, content ending in
                // "?id=42" gives "42", which is sent as the order id.
                String id = result.substring(result.indexOf("id=")+3,result.length());
                getOrderInfo(id);
            }catch (Exception e){
                e.printStackTrace();
            }
        }else {
            // Every type other than TYPE_ORDER, including the 2 sent by startFor, treats the whole
            // content as a barcode.
            getGoodsInfo(result);
        }
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        ToastUtil.getInstance().show("未能正确识别条码信息");
    }

    private void getGoodsInfo(String barcode){
        // Shows the loading indicator, which each of the three callbacks hides first.
        loading(true);
        // The barcode and the cached user's token go into the query string as they are.
        String url = String.format("%s?bcode=%s&token=%s",
                KdbAPI.PRODUCT_BARCODE,barcode,UserInfoCache.getInstance().getUserInfo().token);
        HttpManager.getInstance().get(url, new HttpManager.ResponseCallbackWrapper<GoodsInfo>() {
            @Override
            public void onSuccess(GoodsInfo goodsInfo) {
                loading(false);
                // A null body or a body without an id counts as "not found", which restarts
                // recognition.
                if(goodsInfo==null || goodsInfo.id==null){
                    ToastUtil.getInstance().show("条码无效或对应商品不存在");
                    zxingview.startSpotAndShowRect();
                    return;
                }
                // TYPE_GOODS opens the detail; a scan started with startFor returns the goods to
                // the caller.
                if(type == TYPE_GOODS){
                    GoodsDetailActivity.start(ScanQRCodeActivity.this,goodsInfo.id);
                }else {
                    // The GoodsInfo travels as an Intent extra, so the caller reads it back under
                    // the "goodsInfo" key.
                    setResult(RESULT_OK,new Intent().putExtra("goodsInfo",goodsInfo));
                }
                // Both branches close the scanner, so going back from the goods detail skips it.
                finish();
            }

            @Override
            public void onError(int code, String msg) {
                // A server error shows its message and restarts recognition.
                loading(false);
                ToastUtil.getInstance().show(msg);
                zxingview.startSpotAndShowRect();
            }

            @Override
            public void onFail() {
                loading(false);
                ToastUtil.getInstance().showNetError();
            }
        });
    }

    /**
     * Works like getGoodsInfo but queries GETORDERQR with the id parameter. A found order opens
     * SCOrderDetailsActivity in its customer-scan mode, then closes the scanner.
     */
    private void getOrderInfo(String orderId){
        loading(true);
        String url = String.format("%s?id=%s&token=%s",
                KdbAPI.GETORDERQR,orderId,UserInfoCache.getInstance().getUserInfo().token);
        HttpManager.getInstance().get(url, new HttpManager.ResponseCallbackWrapper<OrderDetailsBean>() {
            @Override
            public void onSuccess(OrderDetailsBean order) {
                loading(false);
                // The order must have a non-null id; otherwise the user is told it does not exist
                // and can scan again.
                if(order==null || order.getId()==null){
                    ToastUtil.getInstance().show("订单不存在");
                    zxingview.startSpotAndShowRect();
                    return;
                }
                SCOrderDetailsActivity.start(ScanQRCodeActivity.this, order.getId(), SCOrderDetailsActivity.CUSTOMER_SCAN_TYPE);
                finish();
            }

            @Override
            public void onError(int code, String msg) {
                loading(false);
                ToastUtil.getInstance().show(msg);
                zxingview.startSpotAndShowRect();
            }

            @Override
            public void onFail() {
                loading(false);
                ToastUtil.getInstance().showNetError();
            }
        });
    }
}
