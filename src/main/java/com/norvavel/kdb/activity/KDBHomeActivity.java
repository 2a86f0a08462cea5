/*
 * Home screen of the shop app. On creation it fills the drawer header from the cached user and
 * restores that user from saved JSON when the cached user-center token is empty. It then copies
 * that token into the request token and loads today's figures, the first page of orders and a
 * version check. The figures and order requests both put the cached token in their query strings,
 * so the restore and copy must come first. Orders and figures reload on swipe and on each resume
 * after a pause, and the version check parses XML on a worker thread into shared fields before
 * posting to a main-thread Handler that may add an upgrade dialog fragment.
 */
package com.norvavel.kdb.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.google.gson.Gson;
import com.norvavel.baselibrary.util.Preferences;
import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.kdb.R;
import com.norvavel.kdb.adapter.OrderHistoryAdapter;
import com.norvavel.kdb.bean.BillList;
import com.norvavel.kdb.bean.HomeStatisticsInfo;
import com.norvavel.kdb.bean.KdbUserInfo;
import com.norvavel.qqtool.HttpUtils;
import com.norvavel.qqtool.SaxService;
import com.norvavel.qqtool.UpdateBean;
import com.norvavel.sxyx.base.BaseActivity;
import com.norvavel.sxyx.bean.AppUpdateResponse;
import com.norvavel.sxyx.bean.LoginResponse;
import com.norvavel.sxyx.cache.UserInfoCache;
import com.norvavel.sxyx.fragment.UpgradeFragment;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.KdbAPI;
import com.norvavel.sxyx.util.AppUtil;
import com.norvavel.sxyx.util.StatusBarUtil;
import com.norvavel.sxyx.util.StringUtil;
import com.norvavel.sxyx.util.glide.ImageLoaderImpl;

import in.srain.cube.views.ptr.header.StoreHouseHeader;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class KDBHomeActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_today_sale, tv_today_order, tv_today_customer;
    /**
     * Request code passed to requestPermission for the camera and matched in onPermissionsGranted
     * before the scanner opens.
     */
    private static final int REQUEST_CODE_CAMERA = 1;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView rv_message;
    private OrderHistoryAdapter adapter;
    /**
     * Page number sent to getMessage; every caller in this class sets it to 1 first, so only the
     * first page of six orders is requested here.
     */
    private int cur;
    /**
     * Starts false so the onResume that follows init does not repeat its loads; it is set on every
     * pause, so each later resume reloads.
     */
    private boolean isRefresh = false;
    private AppBarLayout appb_top;
    private DrawerLayout drawerLayout;
    private RelativeLayout left_other, left_list, left_call, left_setting, left_shop;
    private ImageView mHeadimg;
    private TextView mUsername;
    private TextView mTel;
    private String versionNum="";//版本号
    private String downloadUrl="";//下载地址
    private String mustUpdate="";//是否强制更新
    private String updateContent="";//更新内容
    /**
     * Filled on the version thread with the parsed values; the update dialog itself is built from
     * the string fields above, not from this object.
     */
    private UpdateBean updateBean = new UpdateBean();
    /**
     * Needs only a Context; the Intent carries no extras.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, KDBHomeActivity.class));
    }

    @Override
    protected int getLayout() {
        return R.layout.kdb_activity_home;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        StatusBarUtil.setDrawable(this, R.drawable.kdb_shape_gradient_ff8d67);

        tv_today_sale = $(R.id.tv_today_sale);
        tv_today_order = $(R.id.tv_today_order);
        tv_today_customer = $(R.id.tv_today_customer);

        swipeRefreshLayout = $(R.id.swiperefreshlayout);
        rv_message = $(R.id.rv_message);
        appb_top = $(R.id.appb_top);

        drawerLayout = $(R.id.drawer_layout);
        // A transparent scrim leaves the content unshaded, because it slides sideways with the
        // drawer instead (see onDrawerSlide).
        drawerLayout.setScrimColor(Color.TRANSPARENT);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        left_other = $(R.id.left_other);
        left_list = $(R.id.left_list);
        left_call = $(R.id.left_call);
        left_setting = $(R.id.left_setting);
        left_shop = $(R.id.left_shop);
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
                // The two subtractions cancel, so the shift is width times slideOffset: a 300 px
                // drawer half open (0.5) moves the first child, the main content, 150 px right,
                // and 0 puts it back in place.
                float offset = 1 - slideOffset;
                //界面左右移动
                View mContent = drawerLayout.getChildAt(0);
                mContent.setTranslationX(drawerView.getMeasuredWidth() * (1 - offset));
            }

            @Override
            public void onDrawerOpened(@NonNull View drawerView) {

            }

            @Override
            public void onDrawerClosed(@NonNull View drawerView) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
        // All taps route to onClick below, which switches on the view id.
        $(R.id.iv_back).setOnClickListener(this);
        $(R.id.iv_scan).setOnClickListener(this);
        $(R.id.layout_add_order).setOnClickListener(this);
        $(R.id.layout_my_order).setOnClickListener(this);
        $(R.id.layout_hangup_order).setOnClickListener(this);
        $(R.id.layout_shop_manage).setOnClickListener(this);
        $(R.id.layout_shop_manage1).setOnClickListener(this);
        $(R.id.layout_shop_manage2).setOnClickListener(this);
        $(R.id.layout_shop_manage3).setOnClickListener(this);
        $(R.id.layout_shop_manage4).setOnClickListener(this);
        $(R.id.tv_start_order).setOnClickListener(this);
        $(R.id.left_other).setOnClickListener(this);
        $(R.id.left_list).setOnClickListener(this);
        $(R.id.left_call).setOnClickListener(this);
        $(R.id.left_setting).setOnClickListener(this);
        $(R.id.left_shop).setOnClickListener(this);
        // initAdapter must run before the first getMessage, whose success callback calls
        // adapter.setData.
        initAdapter();

        appb_top.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Pull-to-refresh is allowed only while the app bar is fully expanded (offset 0);
                // any collapse disables it.
                swipeRefreshLayout.setEnabled(verticalOffset == 0);
            }
        });

        mHeadimg = $(R.id.headimg);
        String headPicUrl = UserInfoCache.getInstance().getUserInfo().userheadPictureurl;
        ImageLoaderImpl.getInstance().displayCircle(headPicUrl, mHeadimg, R.mipmap.iv_head);
        mUsername = $(R.id.username);
        mUsername.setText(UserInfoCache.getInstance().getUserInfo().username);
        mTel = $(R.id.tel);
        mTel.setText(UserInfoCache.getInstance().getUserInfo().userphone);

        // An empty user-center token means the cache holds no usable user, so it is rebuilt from
        // the JSON saved under "userinfo"; the default "{}" gives an object with default field
        // values.
        if (StringUtil.isEmpty(UserInfoCache.getInstance().getUserInfo().userCenterToken)) {
            Gson gson = new Gson();
            LoginResponse.UserInfo userInfo = gson.fromJson(Preferences.getString("userinfo", "{}"), LoginResponse.UserInfo.class);
            UserInfoCache.getInstance().setUserInfo(userInfo);
        }
        // The requests below send token, so it is set from userCenterToken here; onDestroy clears
        // it again.
        UserInfoCache.getInstance().getUserInfo().token = UserInfoCache.getInstance().getUserInfo().userCenterToken;
        // The three loads are asynchronous and independent; none waits for another.
        getTodayData();
        cur = 1;
        getMessage(cur);
        getVersion();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                drawerLayout.openDrawer(Gravity.LEFT);
                break;
            case R.id.iv_scan:
                // The scanner opens only from onPermissionsGranted, once the camera permission is
                // held.
                requestPermission(REQUEST_CODE_CAMERA, new String[]{Manifest.permission.CAMERA});
                break;
            case R.id.tv_start_order:
                BillActivity.start(this, null);
                break;
            case R.id.layout_my_order:
                MyOrderActivity.start(this);
                break;
            case R.id.layout_hangup_order:
                MyBillActivity.start(this,true);
                break;
            case R.id.layout_add_order:
                PurchaseListActivity.start(this);
                break;
            case R.id.layout_shop_manage:
                ShopManageActivity.start(this);
                break;
            case R.id.layout_shop_manage1:
                GoodsManageActivity.start(this);
                break;
            case R.id.layout_shop_manage2:
                CustomerListActivity.start(this);
                break;
            case R.id.layout_shop_manage3:
                SupplierListActivity.start(this);
                break;
            case R.id.layout_shop_manage4:
                StatisticsActivity.start(this);
                break;
            // These two rows only close the drawer and open no screen.
            case R.id.left_other:
                drawerLayout.closeDrawer(Gravity.LEFT);
                break;
            case R.id.left_list:
                drawerLayout.closeDrawer(Gravity.LEFT);
                break;
            case R.id.left_call:
                drawerLayout.closeDrawer(Gravity.LEFT);
                TelUsActivity.start(this);
                break;
            case R.id.left_setting:
                drawerLayout.closeDrawer(Gravity.LEFT);
                KDBSettingActivity.start(this);
                break;
            case R.id.left_shop:
                drawerLayout.closeDrawer(Gravity.LEFT);
                MyShopActivity.start(this);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isRefresh) {
            getTodayData();
            cur = 1;
            getMessage(cur);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isRefresh = true;
    }

    private void initAdapter() {
        StoreHouseHeader header = new StoreHouseHeader(this);
        header.setTextColor(Color.BLACK);
        header.setBackgroundColor(Color.WHITE);
        header.setPadding(0, 20, 0, 20);
        header.initWithString("ACME");
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Also shows the loading overlay. getMessage's callbacks hide it and stop the
                // swipe indicator, while getTodayData's callbacks touch neither.
                loading(true);
                getTodayData();
                cur = 1;
                getMessage(cur);
            }
        });
        rv_message = $(R.id.rv_message);
        rv_message.setLayoutManager(new LinearLayoutManager(this));
        adapter = new OrderHistoryAdapter();
        // With no item animator, replacing the whole page through setData redraws rows without
        // change animations.
        rv_message.setItemAnimator(null);
        rv_message.setAdapter(adapter);

    }

    /**
     * Exchanges the user-center token for the shop token. On success it stores the new token in
     * the cache and under "kdb_token" in Preferences, then reruns the same three loads as init so
     * they use it.
     */
    private void getToken() {
        loading(true);
        String url =String.format("%s?token=%s", KdbAPI.GETTOKEN,UserInfoCache.getInstance().getUserInfo().userCenterToken);
        Request request = new Request.Builder().url(url).get().build();
        HttpManager.getInstance().mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Only the failure path hides the overlay here; on success the getMessage call
                // that follows hides it.
                loading(false);
                ToastUtil.getInstance().showNetError();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // A non-2xx response, or any exception while reading or parsing the body, ends
                    // here without starting a load, leaving the overlay as it was.
                    if (null != response && response.isSuccessful()) {
                        String resp = response.body().string();
                        KdbUserInfo kdbUserInfo = HttpManager.getInstance().parse(resp, KdbUserInfo.class);
                        UserInfoCache.getInstance().getUserInfo().token = kdbUserInfo.token;
                        Preferences.saveString("kdb_token", kdbUserInfo.token);
                        getTodayData();
                        cur = 1;
                        getMessage(cur);
                        getVersion();
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Fetches today's figures with the current token and writes them to the three header text
     * views; errors and failures leave the previous text.
     */
    private void getTodayData() {
        String url = String.format("%s?token=%s", KdbAPI.HOME_STATISTICS, UserInfoCache.getInstance().getUserInfo().token);
        HttpManager.getInstance().get(url, new HttpManager.ResponseCallbackWrapper<HomeStatisticsInfo>() {
            @Override
            public void onSuccess(HomeStatisticsInfo data) {
                // A null total shows as "¥0.00"; otherwise the server text follows the sign
                // unchanged, e.g. "12.5" becomes "¥12.5".
                String sale = "¥" + (data.total_money_count == null ? "0.00" : data.total_money_count);
                tv_today_sale.setText(StringUtil.changTVsize(sale,0.8f,20));
                tv_today_order.setText(data.order_count);
                tv_today_customer.setText(data.customer_id_count);
            }

            @Override
            public void onError(int code, String error) {

            }

            @Override
            public void onFail() {

            }
        });
    }

    /**
     * Requests one page of six orders with fixed filter parameters and replaces the adapter's rows
     * with it.
     */
    private void getMessage(int cur) {
        String url = String.format("%s?state=0&payState=0&pageSize=6&page=%d&token=%s&is_wait=0", KdbAPI.ORDER_LIST, cur, UserInfoCache.getInstance().getUserInfo().token);
        HttpManager.getInstance().get(url, new HttpManager.ResponseCallbackWrapper<BillList>() {
            @Override
            public void onFail() {
                // Every branch clears the overlay. A failure also stops the swipe indicator and
                // shows a network toast, while an error response does neither of the toast nor
                // data changes.
                loading(false);
                swipeRefreshLayout.setRefreshing(false);
                ToastUtil.getInstance().showNetError();
            }

            @Override
            public void onError(int code, String error) {
                loading(false);
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onSuccess(BillList data) {
                loading(false);
                // A null result keeps the old rows and leaves the swipe indicator as it is.
                if (null != data) {
                    adapter.setData(data.data);
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Clears the request token shared through UserInfoCache; the next init copies it back from
        // userCenterToken.
        UserInfoCache.getInstance().getUserInfo().token = null;
        super.onDestroy();
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
        // Only the camera request leads to the scanner, opened in goods mode.
        if (requestCode == REQUEST_CODE_CAMERA) {
            ScanQRCodeActivity.start(this, ScanQRCodeActivity.TYPE_GOODS);
        }
    }
    //检查APP是否有新版本
    private void getVersion() {
        // The network reads and SAX parsing run on a new thread on each call; results reach the
        // main thread through the Handler below.
        new Thread(new Runnable() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void run() {
                Looper.prepare();
                // Four separate streams of the same file, each parsed below for one element name.
                InputStream versionNumStream = HttpUtils.getXML("https://soft.acme.example/item/sdb/versions.xml");
                InputStream downloadUrlStream = HttpUtils.getXML("https://soft.acme.example/item/sdb/versions.xml");
                InputStream mustUpdateStream = HttpUtils.getXML("https://soft.acme.example/item/sdb/versions.xml");
                InputStream updateContentStream = HttpUtils.getXML("https://soft.acme.example/item/sdb/versions.xml");
                try {
                    List<HashMap<String, String>> versionNumList = SaxService.readXML(versionNumStream,"versionNum");
                    List<HashMap<String, String>> downloadUrlList = SaxService.readXML(downloadUrlStream,"downloadUrl");
                    List<HashMap<String, String>> mustUpdateList = SaxService.readXML(mustUpdateStream,"mustUpdate");
                    List<HashMap<String, String>> updateContentList = SaxService.readXML(updateContentStream,"updateContent");
                    // Each loop keeps the value from the last non-empty map, so with two matching
                    // entries the second wins; with none, the field keeps its earlier value, which
                    // starts empty.
                    for(HashMap<String, String> vn:versionNumList){
                        if(vn.size()!=0){
                            versionNum = vn.get("versionNum");
                        }
                    }
                    for(HashMap<String, String> vn:downloadUrlList){
                        if(vn.size()!=0){
                            downloadUrl = vn.get("downloadUrl");
                        }
                    }
                    for(HashMap<String, String> vn:mustUpdateList){
                        if(vn.size()!=0){
                            mustUpdate = vn.get("mustUpdate");
                        }
                    }
                    for(HashMap<String, String> vn:updateContentList){
                        if(vn.size()!=0){
                            updateContent = vn.get("updateContent");
                        }
                    }
                    updateBean.setDownloadUrl(downloadUrl);
                    updateBean.setMustUpdate(mustUpdate);
                    // Commas become line breaks only in updateBean: "fix A,fix B" is stored there
                    // as two lines, while the dialog tip reads the raw updateContent field.
                    String uc = updateContent.replaceAll(",", System.lineSeparator());
                    updateBean.setUpdateContent(uc);
                    updateBean.setVersionNum(versionNum);
                } catch (Exception e) {
                    // A failure in parsing or assignment is only logged; fields set before it keep
                    // their values.
                    Log.v("zxy", String.valueOf(e.getMessage()));
                }
                // Sent even after an exception, so the main thread always runs checkForUpDate,
                // which returns at once if versionNum is still empty.
                handler.sendEmptyMessage(0);
            }
        }).start();
    }

    /**
     * Created with the no-argument constructor while the activity is built on the main thread, so
     * it binds to the main looper and checkForUpDate runs there, where fragments may be added.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                checkForUpDate();
            }
        }
    };
    /**
     * Compares the fetched version with the installed version code and adds an upgrade dialog only
     * when the fetched one is higher.
     */
    private void checkForUpDate() {
        int versionCode = AppUtil.getVersionCode();
        if(versionNum==null||versionNum.isEmpty()){
            return;
        }
        // Dots are removed and the rest is read as an integer: "2.1.0" becomes 210, which is
        // offered only if the installed code is below 210. Any other non-digit character makes
        // parseInt throw.
        int newcode = Integer.parseInt(versionNum.replace(".", ""));
        AppUpdateResponse.AppUpdateInfo appUpdateInfo = new AppUpdateResponse.AppUpdateInfo();
        if(newcode>versionCode){
            appUpdateInfo.download_url = downloadUrl;
            appUpdateInfo.version = versionNum;
            appUpdateInfo.tip = updateContent;
            // Only the exact text "1" forces the update; any other value makes it optional.
            if(mustUpdate.equals("1")){
                appUpdateInfo.is_force = true;
            }else {
                appUpdateInfo.is_force = false;
            }
            // The check ends off the main thread, maybe after this screen has stopped or closed: a
            // stopped screen shows the dialog when it comes back, a closed one drops it.
            getSupportFragmentManager().beginTransaction()
                    .add(UpgradeFragment.newInstance().with(appUpdateInfo), "upgrade")
                    .commitAllowingStateLoss();
        }
    }
}
