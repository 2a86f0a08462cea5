/*
 * Shows the customer service contacts in a vertical list: init sets the title, wires the back
 * button, attaches the adapter and then calls getData, which posts one request and hands the
 * reply's data to the adapter. The loading indicator is switched on before the request and
 * switched off in each of the three callbacks, so every outcome clears it.
 */
package com.norvavel.sxyx.activity.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.sxyx.R;
import com.norvavel.sxyx.adapter.CustomerServiceAdapter;
import com.norvavel.sxyx.base.BaseActivity;
import com.norvavel.sxyx.bean.CustomerServiceResponse;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.WebAPI;

public class CustomerServiceActivity extends BaseActivity implements View.OnClickListener {
    private CustomerServiceAdapter adapter;

    /**
     * Started from another Activity with no extras, since the screen needs no input.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, CustomerServiceActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_customer_service;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        ((TextView) $(R.id.tv_title)).setText(getString(R.string.call_customer_service));
        $(R.id.iv_back).setOnClickListener(this);
        RecyclerView recyclerView = $(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is attached before getData runs so the success callback has a list to fill.
        adapter = new CustomerServiceAdapter();
        recyclerView.setAdapter(adapter);
        getData();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.iv_back:
                onBackPressed();
                break;
        }
    }

    /**
     * The request carries no parameters; a null response leaves the list as it was, and a failure
     * or an error only shows a toast.
     */
    public void getData() {
        loading(true);
        HttpManager.post().url(WebAPI.GETCONTACTSERVICE)
                .execute(new HttpManager.ResponseCallback<CustomerServiceResponse>() {
                    @Override
                    public void onSuccess(CustomerServiceResponse response) {
                        loading(false);
                        if (response != null) {
                            adapter.setData(response.data);
                        }
                    }

                    @Override
                    public void onFail() {
                        loading(false);
                        ToastUtil.getInstance().showNetError();
                    }

                    @Override
                    public void onError(String msg) {
                        ToastUtil.getInstance().show(msg);
                        loading(false);
                    }
                });
    }
}
