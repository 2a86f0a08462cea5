/*
 * Lists the user's addresses and reloads them from the server in every onResume, so changes made
 * on the add or edit screen show on return. Opened with start it only manages addresses. Opened
 * with startForResult, tapping an address returns it to the caller under the "address" extra with
 * RESULT_OK and closes the screen. The add button opens the add screen in add mode.
 */
package com.norvavel.kjds.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvavel.baselibrary.base.BaseActivity;
import com.norvavel.baselibrary.http.HttpManager;
import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.kjds.R;
import com.norvavel.kjds.adapter.AddressManageAdapter;
import com.norvavel.kjds.bean.AddressBean;
import com.norvavel.kjds.http.KjdsAPI;
import com.norvavel.kjds.utils.UIHelper;

import java.util.List;

/**
 * Desc:地址管理
 */
public class KJDSAddressManageAct extends BaseActivity implements View.OnClickListener {

    private LinearLayout ll_add_address;
    private AddressManageAdapter adapter;
    /**
     * Zero means management mode; it is the default when no extra is given, so startForResult with
     * 0 also behaves as management.
     */
    private int requestCode;

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, KJDSAddressManageAct.class);
        activity.startActivity(intent);
    }

    public static void startForResult(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, KJDSAddressManageAct.class);
        intent.putExtra("requestCode", requestCode);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getLayout() {
        return R.layout.act_kjds_address_manage;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        ((TextView) $(R.id.tv_title)).setText(R.string.kjds_address_manage);
        // The request code comes back through the intent extra because the activity cannot read
        // the code it was started for.
        requestCode = getIntent().getIntExtra("requestCode", 0);
        RecyclerView recyclerView = (RecyclerView) $(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        adapter = new AddressManageAdapter(mContext);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new AddressManageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(AddressBean bean) {
                if (requestCode == 0) return;//如果是管理地址
                Intent intent = new Intent();
                intent.putExtra("address", bean);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });


        $(R.id.iv_back).setOnClickListener(this);
        $(R.id.ll_add_address).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        if (UIHelper.isFastDoubleClick()) return;
        int id = v.getId();
        if (id == R.id.iv_back) {
            onBackPressed();
        } else if (id == R.id.ll_add_address) {
            // A null bean opens the add screen in add mode; the new address appears when onResume
            // reloads the list.
            KJDSAddAddressAct.start(this, null);
        }

    }


    //同步地址
    private void syncAddress() {
        loading(true);
        // The token is sent in the query string of a GET on the address list URL.
        String url = KjdsAPI.GETADDRESSLIST + "?token=" + KJDSHomeAct.userToken;
        HttpManager.getInstance().get(url, new HttpManager.ResponseCallbackWrapper<List<AddressBean>>() {
            @Override
            public void onSuccess(List<AddressBean> data) {
                loading(false);
                // The adapter is given the whole list returned by the server, so each reload shows
                // the server's current state.
                adapter.setData(data);
            }

            @Override
            public void onFail() {
                loading(false);
                ToastUtil.getInstance().showNetError();
            }

            @Override
            public void onError(int code, String msg) {
                loading(false);
                ToastUtil.getInstance().show(msg);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        syncAddress();
    }

}
