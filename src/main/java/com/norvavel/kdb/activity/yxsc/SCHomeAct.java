/*
 * Shows a paged, pull-to-refresh list of stores near the coordinates saved in preferences. On
 * start it sends the user-center token in a raw OkHttp request, keeps any non-empty token it gets
 * back in the shared user cache, then loads page 1. Every store request sends the cached token and
 * the saved coordinates. Pull-to-refresh resets the page counter to 1 and reloads, while load-more
 * asks for the page after cur. The header buttons go back, open the QR scanner in order mode, or
 * open store search.
 */
package com.norvavel.kdb.activity.yxsc;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.norvavel.baselibrary.base.BaseActivity;
import com.norvavel.baselibrary.util.Preferences;
import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.baselibrary.widget.FixPtrFrameLayout;
import com.norvavel.kdb.R;
import com.norvavel.kdb.activity.ScanQRCodeActivity;
import com.norvavel.kdb.adapter.SCHomeAdapter;
import com.norvavel.kdb.bean.KdbUserInfo;
import com.norvavel.kdb.bean.SCStoreInfo;
import com.norvavel.sxyx.cache.UserInfoCache;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.KdbAPI;
import com.norvavel.sxyx.util.StringUtil;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.StoreHouseHeader;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class SCHomeAct extends BaseActivity implements View.OnClickListener {

    private SCHomeAdapter adapter;
    private RecyclerView recyclerView;
    private FixPtrFrameLayout ptrFrameLayout;
    /**
     * Last page loaded into the adapter. It is set to 1 by a refresh or the token exchange, and it
     * rises only when a later page returns rows, so a failed or empty load-more asks for the same
     * page next time.
     */
    private int cur;
    private RelativeLayout rl_search;
    /**
     * Both coordinates are assigned only in init, so every page in this activity's lifetime uses
     * the values read at start.
     */
    private String latitude;
    private String longitude;

    /**
     * Uses a plain intent with no extras, because the activity reads what it needs from
     * preferences and the user cache.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, SCHomeAct.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayout() {
        return R.layout.sc_act_home;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        rl_search = (RelativeLayout) $(R.id.rl_search);
        $(R.id.iv_back).setOnClickListener(this);
        $(R.id.et_search).setOnClickListener(this);
        $(R.id.iv_scan).setOnClickListener(this);

        longitude = Preferences.getLongitude();
        latitude = Preferences.getLatitude();

        // Must run before getToken, because the token callback calls syncData, whose callbacks use
        // adapter, ptrFrameLayout and rl_search.
        initAdapter();
        getToken();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            onBackPressed();
        } else if (id == R.id.iv_scan) {
            ScanQRCodeActivity.start(this, ScanQRCodeActivity.TYPE_ORDER);
        } else if (id == R.id.et_search) {
            SCSearchAct.start(this);
        }
    }

    private void initAdapter() {
        ptrFrameLayout = (FixPtrFrameLayout) $(R.id.ptrFrameLayout);
        recyclerView = (RecyclerView) $(R.id.recyclerView);

        StoreHouseHeader storeHouseHeader = new StoreHouseHeader(this);
        storeHouseHeader.setTextColor(Color.BLACK);
        storeHouseHeader.setBackgroundColor(Color.WHITE);
        storeHouseHeader.setPadding(0, 20, 0, 20);
        storeHouseHeader.initWithString("SUMSOAR");
        ptrFrameLayout.setHeaderView(storeHouseHeader);
        ptrFrameLayout.addPtrUIHandler(storeHouseHeader);
        ptrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull starts a refresh only when the adapter reports it is at the top, so a
                // drag further down the list just scrolls.
                return adapter.isTop();
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loading(true);
                cur = 1;
                syncData(cur);
            }
        });

        adapter = new SCHomeAdapter();
        adapter.setEmptyView(com.norvavel.sxt.R.layout.sc_layout_empty);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        // Example: after page 1 loads, cur is 1 and this asks for page 2; if page 2 has rows, cur
        // becomes 2 and the next load-more asks for page 3.
        adapter.setOnLoadMoreListener(() -> syncData(cur + 1));
    }

    private void getToken() {
        loading(true);
        // The user-center token goes in as a query parameter of a GET request to the token
        // endpoint.
        String url = String.format("%s?token=%s", KdbAPI.GETTOKEN, UserInfoCache.getInstance().getUserInfo().userCenterToken);
        Request request = new Request.Builder().url(url).get().build();
        HttpManager.getInstance().mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Connection or IO failures end the loading indicator with a network toast, and no
                // store page is requested.
                loading(false);
                ToastUtil.getInstance().showNetError();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (response.isSuccessful()) {
                        String result = response.body().string();
                        KdbUserInfo userInfo = HttpManager.getInstance().parse(result, KdbUserInfo.class);
                        // Only a non-empty token replaces the cached one; otherwise page 1 is
                        // still requested with whatever token was already cached.
                        if (!StringUtil.isEmpty(userInfo.token)) {
                            UserInfoCache.getInstance().getUserInfo().token = userInfo.token;
                        }
                        // The store list is requested only after the token exchange succeeds. A
                        // non-2xx response ends the loading indicator and shows an error; a parse
                        // error loads nothing and leaves the loading indicator on.
                        cur = 1;
                        syncData(cur);
                    } else {
                        loading(false);
                        ToastUtil.getInstance().showNetError();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void syncData(final int index) {
        // The page size is fixed at 20, and index 1 always takes the refresh path in the callbacks
        // below.
        String url = String.format("%s?longitude=%s&latitude=%s&page=%d&pageSize=%d&token=%s", KdbAPI.INDEXMERCHANT, longitude, latitude, index, 20, UserInfoCache.getInstance().getUserInfo().token);
        HttpManager.getInstance().get(url, new HttpManager.ResponseCallbackWrapper<List<SCStoreInfo>>() {

            @Override
            public void onError(int code, String errormsg) {
                // A server-reported error ends the loading indicator without a toast, unlike
                // onFail. Both end the indicator that matches the request: the pull header for
                // page 1, the load-more footer otherwise.
                loading(false);
                if (index == 1) {
                    ptrFrameLayout.refreshComplete();
                } else {
                    adapter.notifyLoadMoreCompleted();
                }
            }

            @Override
            public void onFail() {
                loading(false);
                ToastUtil.getInstance().showNetError();
                if (index == 1) {
                    ptrFrameLayout.refreshComplete();
                } else {
                    adapter.notifyLoadMoreCompleted();
                }
            }

            @Override
            public void onSuccess(List<SCStoreInfo> result) {
                loading(false);
                // Page 1 is a refresh, so it replaces the adapter data. Non-empty results show the
                // search bar; an empty first page hides it and clears any earlier rows.
                if (index == 1) {
                    ptrFrameLayout.refreshComplete();
                    if (result != null && result.size() > 0) {
                        adapter.setData(result);
                        rl_search.setVisibility(View.VISIBLE);
                    } else {
                        adapter.setData(result);
                        rl_search.setVisibility(View.GONE);
                    }
                } else {
                    if (result != null && result.size() > 0) {
                        adapter.addData(result);
                        // Data is appended before cur advances, so the counter always names the
                        // last page actually shown.
                        cur++;
                    } else {
                        // An empty later page calls the form with true, unlike the error paths,
                        // and cur stays unchanged.
                        adapter.notifyLoadMoreCompleted(true);
                    }
                }
            }
        });
    }
}
