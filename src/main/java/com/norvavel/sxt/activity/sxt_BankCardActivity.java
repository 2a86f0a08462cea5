/*
 * Lists the user's bound bank cards in a vertical list. The cards are fetched with a GET on the
 * same address the add-card screen posts to, with the token in the query. The fetch runs in
 * onResume and not in init, so the list loads on first display and again whenever the user comes
 * back, for example after adding a card.
 */
package com.norvavel.sxt.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.norvavel.baselibrary.base.BaseActivity;
import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.sxt.R;
import com.norvavel.sxt.adapter.SXTBankCardAdapter;
import com.norvavel.sxt.bean.SXTBankResponse;
import com.norvavel.sxyx.cache.UserInfoCache;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.SxtAPI;

import java.util.ArrayList;
import java.util.List;

public class sxt_BankCardActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView recyclerView;
    private SXTBankCardAdapter adapter;

    public static void start(Context context) {
        context.startActivity(new Intent(context, sxt_BankCardActivity.class));
    }

    @Override
    protected int getLayout() {
        return R.layout.sxt_activity_bankcard;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        ((TextView) $(R.id.tv_title)).setText(getString(R.string.title_bank));

        recyclerView = $(R.id.rv_bankcard);

        adapter = new SXTBankCardAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        $(R.id.iv_back).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            onBackPressed();
        }
    }


    /**
     * 获取绑定的银行卡列表
     */
    private void getData() {
        String url = String.format("%s?token=%s", SxtAPI.ADDBANKS, UserInfoCache.getInstance().getUserInfo().token);

        HttpManager.getInstance().get(url, new HttpManager.ResponseCallbackWrapper<List<SXTBankResponse>>() {
            @Override
            public void onSuccess(List<SXTBankResponse> list) {
                // A null reply is shown as an empty list, so cards removed since the last load
                // disappear from the screen.
                adapter.setData(list != null ? list : new ArrayList<SXTBankResponse>());
            }

            @Override
            public void onError(int statusCode, String errorMsg) {
                ToastUtil.getInstance().show(errorMsg);
            }

            @Override
            public void onFail() {
                ToastUtil.getInstance().showNetError();
            }
        });
    }

    private void delectData() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        getData();
    }
}
