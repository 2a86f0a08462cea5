/*
 * Shows the result of one receipt exchange audit. start() launches the screen with an id, and
 * initView reads that id and wires up the views. getData then fetches the record for that id; on a
 * non-null response it stores it in info, and showData fills the labels and the order grid. Server
 * errors are shown as a toast with their message, and network failures as the generic
 * network-error toast. info is only read after it is set, because showData runs only from the
 * success callback.
 */
package com.norvavel.sxt.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvavel.baselibrary.base.BaseActivity;
import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.sxt.R;
import com.norvavel.sxt.adapter.ReceiptDetailOrderAdapter;
import com.norvavel.sxt.bean.ReceiptListResponse;
import com.norvavel.sxyx.cache.UserInfoCache;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.SxtAPI;

public class SXTResultOfReceiptActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_back;
    private TextView tv_state, tv_name, tv_bank, tv_number, tv_account_type, tv_time;
    private RecyclerView recyclerView;
    private String id;
    private ReceiptListResponse info;

    @Override
    protected int getLayout() {
        return R.layout.sxt_act_result_of_receipt;
    }

    /**
     * The new-task flag lets callers pass any Context, such as an application context, not only an
     * Activity. The id travels as the "id" extra that initView reads back.
     */
    public static void start(Context mContext, String id) {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(mContext, SXTResultOfReceiptActivity.class);
        intent.putExtra("id", id);
        mContext.startActivity(intent);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        initView();
    }

    private void initView() {
        id = getIntent().getStringExtra("id");
        iv_back = $(R.id.iv_back);
        tv_state = $(R.id.tv_state);
        tv_name = $(R.id.tv_name);
        tv_bank = $(R.id.tv_bank);
        tv_number = $(R.id.tv_number);
        tv_account_type = $(R.id.tv_account_type);
        tv_time = $(R.id.tv_time);
        recyclerView = $(R.id.rv_order_list);
        iv_back.setOnClickListener(this);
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
        // The id is a path segment and the token a query parameter, so an id of 42 gives
        // POSTEXCHANGEAUDITS + "/42?token=...". A null id from a missing extra is formatted as the
        // text "null".
        String url = String.format("%s/%s?token=%s", SxtAPI.POSTEXCHANGEAUDITS, id, UserInfoCache.getInstance().getUserInfo().token);
        HttpManager.getInstance().get(url, new HttpManager.ResponseCallbackWrapper<ReceiptListResponse>() {
            @Override
            public void onError(int code, String message) {
                ToastUtil.getInstance().show(message);
            }

            @Override
            public void onFail() {
                ToastUtil.getInstance().showNetError();
            }

            @Override
            public void onSuccess(ReceiptListResponse response) {
                if (response != null) {
                    info = response;
                    showData();
                }
            }
        });
    }

    private void showData() {
        tv_name.setText(info.getUsername());
        tv_bank.setText(info.getBank_name());
        tv_number.setText(info.getNumber());
        // Only a type of exactly "1" picks the nar_account label; any other value, null included,
        // shows self_account.
        tv_account_type.setText(getString("1".equals(info.getType()) ? R.string.nar_account : R.string.self_account));
        tv_time.setText(info.getCreate_time());
        tv_state.setText(getState());
        // The order list is laid out two items per row.
        recyclerView.setLayoutManager(new GridLayoutManager(mContext, 2));
        recyclerView.setAdapter(new ReceiptDetailOrderAdapter(info.getOrder_data()));
    }

    /**
     * Maps a status of "0", "1" or "2" to its label; any other value, or null, gives an empty
     * string and leaves the state label blank.
     */
    private String getState() {
        if ("0".equals(info.getStatus())) {
            return getString(R.string.sxt_status_no);
        } else if ("1".equals(info.getStatus())) {
            return getString(R.string.sxt_status_1);
        } else if ("2".equals(info.getStatus())) {
            return getString(R.string.sxt_status_2);
        }
        return "";
    }
}
