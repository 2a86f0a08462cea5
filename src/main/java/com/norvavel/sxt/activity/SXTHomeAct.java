/*
 * Shows the available functions in a list. When the adapter reports a receipt tap, it asks the
 * server for the user's receipt type and either opens ReceiptAct or shows a toast explaining why
 * it cannot. Before any request, it makes the cached user's token equal to userCenterToken, and
 * falls back to the user saved in preferences when that token is empty. The list is loaded once,
 * from init().
 */
package com.norvavel.sxt.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.norvavel.baselibrary.util.Preferences;
import com.norvavel.baselibrary.util.StringUtil;
import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.sxt.R;
import com.norvavel.sxt.adapter.SXTHomeAdapter;
import com.norvavel.sxt.bean.ReceiptUserTypeResponse;
import com.norvavel.sxt.bean.SXTHomeResponse;
import com.norvavel.sxyx.base.BaseActivity;
import com.norvavel.sxyx.bean.LoginResponse;
import com.norvavel.sxyx.cache.UserInfoCache;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.SxtAPI;
import com.norvavel.sxyx.util.StatusBarUtil;

import java.util.List;

public class SXTHomeAct extends BaseActivity implements View.OnClickListener {


    public static void start(Context context) {
        Intent intent = new Intent(context, SXTHomeAct.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayout() {
        return R.layout.sxt_act_home;
    }

    private SXTHomeAdapter adapter;

    @Override
    protected void init(Bundle savedInstanceState) {
        StatusBarUtil.setColor(this, 0);
        // The requests below read token, so it is first replaced by userCenterToken.
        UserInfoCache.getInstance().getUserInfo().token= UserInfoCache.getInstance().getUserInfo().userCenterToken;
        // When the token is still empty, the whole user info is rebuilt from the JSON saved under
        // "userinfo"; the default "{}" yields a UserInfo with unset fields.
        if(StringUtil.isEmpty(UserInfoCache.getInstance().getUserInfo().token))
            UserInfoCache.getInstance().setUserInfo(new Gson().fromJson(Preferences.getString("userinfo", "{}"), LoginResponse.UserInfo.class));
        ((TextView) $(R.id.tv_title)).setText(getString(R.string.sxt));
        RecyclerView recyclerView = $(R.id.recycleView);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);
        adapter = new SXTHomeAdapter(getApplicationContext());
        // Receipt taps in the list come back here and start the type lookup.
        adapter.setOnReceiptClickListener(new SXTHomeAdapter.OnReceiptClickListener() {
            @Override
            public void onReceiptClick() {
                getUserTypes();
            }
        });
        recyclerView.setAdapter(adapter);
        $(R.id.iv_back).setOnClickListener(this);
        getData();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;

        }
    }


    public void getData() {
        loading(true);
        HttpManager.post()
                .url(SxtAPI.GETFUNCTIONOPEN)
                .exec(new HttpManager.ResponseCallbackWrapper<List<SXTHomeResponse>>() {
                    @Override
                    public void onFail() {
                        loading(false);
                        ToastUtil.getInstance().showNetError();
                    }

                    @Override
                    public void onError(int code, String message) {
                        loading(false);
                    }

                    @Override
                    public void onSuccess(List<SXTHomeResponse> list) {
                        loading(false);
                        // A null or empty list leaves the adapter untouched.
                        if (list != null && list.size() > 0) {
                            adapter.setData(list);
                        }
                    }
                });
    }

    public void getUserTypes() {
        // The token is sent as a query parameter, which gives a URL of the form
        // GETUSERTYPES?&token=value.
        String url = String.format("%s?&token=%s", SxtAPI.GETUSERTYPES,UserInfoCache.getInstance().getUserInfo().token);
        HttpManager.getInstance().get(url, new HttpManager.ResponseCallbackWrapper<ReceiptUserTypeResponse>() {

            @Override
            public void onFail() {

            }

            @Override
            public void onError(int code, String message) {
                ToastUtil.getInstance().show(message);
            }

            @Override
            public void onSuccess(ReceiptUserTypeResponse response) {
                if (response == null)
                    return;
                // The code field selects the outcome: only 1 opens ReceiptAct, 0, 2 and 3 show
                // their own messages, and any other value does nothing.
                switch (response.getCode()) {
                    case 0:
                        ToastUtil.getInstance().show(getString(R.string.sxt_receipt_user_type0));
                        break;
                    case 1:
                        ReceiptAct.start(SXTHomeAct.this);
                        break;
                    case 2:
                        ToastUtil.getInstance().show(getString(R.string.sxt_receipt_user_type2));
                        break;
                    case 3:
                        ToastUtil.getInstance().show(getString(R.string.sxt_receipt_user_type3));
                        break;
                }
            }
        });
    }
}
