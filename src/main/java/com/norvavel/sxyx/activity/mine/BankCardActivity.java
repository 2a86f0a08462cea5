/*
 * Lists the user's bank cards, fetched from WebAPI.SELECTUSERBANKINFO with the cached
 * sxyxUserToken. The right title button opens ManageBankCardActivity. Every load first posts an
 * EVENT_UPDATE_BANK event on the default EventBus. Coming back to this screen recreates it, which
 * runs init and the fetch again.
 */
package com.norvavel.sxyx.activity.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.sxyx.R;
import com.norvavel.sxyx.adapter.BankCardAdapter;
import com.norvavel.sxyx.base.BaseActivity;
import com.norvavel.sxyx.bean.BankCardListInfo;
import com.norvavel.sxyx.cache.UserInfoCache;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.WebAPI;
import com.norvavel.sxyx.util.EventCenter;

import org.greenrobot.eventbus.EventBus;

/**
 * 银行卡
 */
public class BankCardActivity extends BaseActivity implements View.OnClickListener {
    private TextView mTv_right;
    private RecyclerView recyclerView;
    private BankCardAdapter adapter;
    public static void start(Context context){
        context.startActivity(new Intent(context, BankCardActivity.class));
    }
    @Override
    protected int getLayout() {
        return R.layout.activity_bankcard;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        TextView tv_title = $(R.id.tv_title);
        tv_title.setText(getString(R.string.mine_bank_card));
        $(R.id.iv_back).setOnClickListener(this);
        // The shared title bar's right button is made visible and relabelled as the manage entry.
        mTv_right = $(R.id.tv_right);
        mTv_right.setVisibility(View.VISIBLE);
        mTv_right.setText(getString(R.string.manage));
        mTv_right.setOnClickListener(this);
        recyclerView = $(R.id.rv_bankcard);
        adapter = new BankCardAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        // The first fetch starts without a loading indicator.
        getData();
    }

    private void getData() {
        // The event is posted before the request is sent, so subscribers hear of it whether or not
        // the fetch succeeds.
        EventBus.getDefault().post(EventCenter.create(EventCenter.EVENT_UPDATE_BANK));
        HttpManager.post()
                .url(WebAPI.SELECTUSERBANKINFO)
                .addParams("sxyxUserToken", UserInfoCache.getInstance().getUserInfo().sxyxUserToken)
                .execute(new HttpManager.ResponseCallback<BankCardListInfo>() {
                    @Override
                    public void onFail() {
                        loading(false);
                        ToastUtil.getInstance().showNetError();
                    }

                    @Override
                    public void onError(String msg) {
                        loading(false);
                        ToastUtil.getInstance().show(msg);
                    }

                    @Override
                    public void onSuccess(BankCardListInfo t) {
                        // A null response or an empty card list returns early and leaves the
                        // adapter as it was.
                        if (t == null || t.getData().size() == 0)return;
                        adapter.setData(t.getData());
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_right:
                ManageBankCardActivity.start(this);
                break;
            default:
        }
    }

    /**
     * recreate builds a fresh instance, so init runs again and getData refetches. Changes made in
     * ManageBankCardActivity therefore appear on return.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        recreate();
    }
}
