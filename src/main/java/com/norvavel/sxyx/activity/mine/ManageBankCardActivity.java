/*
 * Lists the signed-in user's bank cards and lets the user unbind one. init() sets up the
 * RecyclerView, its adapter and the adapter's item-click callback, then calls getData. getData
 * posts the cached user token to SELECTUSERBANKINFO and hands the list to the adapter. Tapping a
 * card asks for confirmation; delectCard then posts the card id with isdel=1. A 200 reply shows a
 * toast and recreates the activity, so the list is built again from scratch.
 */
package com.norvavel.sxyx.activity.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.sxyx.R;
import com.norvavel.sxyx.adapter.MangBankCardAdapter;
import com.norvavel.sxyx.base.BaseActivity;
import com.norvavel.sxyx.bean.BankCardListInfo;
import com.norvavel.sxyx.bean.BaseResponse;
import com.norvavel.sxyx.cache.UserInfoCache;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.WebAPI;
import com.norvavel.sxyx.util.dialog.DialogHelper;

/**
 * Both requests read the token from UserInfoCache, so this screen expects a signed-in user.
 */
public class ManageBankCardActivity extends BaseActivity implements View.OnClickListener {
    private RecyclerView recyclerView;
    private ImageView iv_back;
    private TextView title;
    private MangBankCardAdapter adapter;

    public static void start(Context context) {
        context.startActivity(new Intent(context, ManageBankCardActivity.class));
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_managebankcard;
    }

    /**
     * Only the back icon is wired here, and it behaves like the system back key.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                this.onBackPressed();
        }
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        recyclerView = $(R.id.rv_bankcard);
        iv_back = $(R.id.iv_back);
        title = $(R.id.tv_title);
        title.setText(getString(R.string.manage));
        iv_back.setOnClickListener(this);
        adapter = new MangBankCardAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(ManageBankCardActivity.this));
        recyclerView.setAdapter(adapter);

        // The adapter reports the tapped card's id; it is captured as final so the dialog callback
        // can pass it on to delectCard.
        adapter.setOnItemClick(new MangBankCardAdapter.onItemClick() {
            @Override
            public void onClick(final int id) {
                DialogHelper.show(ManageBankCardActivity.this,
                        R.string.unbind_bankcard,
                        R.string.ok, R.string.cancle,
                        new DialogHelper.DialogHelperCallback() {
                            @Override
                            public void onConfirm() {
                                delectCard(id);
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
            }
        });

        // The list is fetched once per activity instance; after an unbind it is fetched again
        // because the activity is recreated.
        getData();
    }

    /**
     * Sends only the user token; no loading indicator is shown before this request, although the
     * failure callbacks hide one.
     */
    private void getData() {
        String userToken = UserInfoCache.getInstance().getUserInfo().sxyxUserToken;
        HttpManager.post().url(WebAPI.SELECTUSERBANKINFO)
                .addParams("sxyxUserToken", userToken)
                .execute(new HttpManager.ResponseCallback<BankCardListInfo>() {
                    @Override
                    public void onFail() {
                        loading(false);
                        ToastUtil.getInstance().showNetError();
                    }

                    @Override
                    public void onError(String message) {
                        loading(false);
                        ToastUtil.getInstance().show(message);
                    }

                    @Override
                    public void onSuccess(BankCardListInfo info) {
                        // A null body or an empty list returns without touching the adapter, so it
                        // keeps whatever it already shows.
                        if (info == null)
                            return;

                        if (info.getData().size() == 0) {
                            return;
                        }
                        adapter.setData(info.getData());
                    }
                });
    }

    /**
     * Posts the token, isdel=1 and the card id to DELECTUSERBANKINFO.
     */
    private void delectCard(int id) {
        String userToken = UserInfoCache.getInstance().getUserInfo().sxyxUserToken;
        HttpManager.post().url(WebAPI.DELECTUSERBANKINFO)
                .addParams("sxyxUserToken", userToken)
                .addParams("isdel", "1")
                .addParams("id", String.valueOf(id))
                .execute(new HttpManager.ResponseCallback<BaseResponse>() {
                    @Override
                    public void onFail() {
                        loading(false);
                        ToastUtil.getInstance().showNetError();
                    }

                    @Override
                    public void onError(String message) {
                        loading(false);
                        ToastUtil.getInstance().show(message);
                    }

                    @Override
                    public void onSuccess(BaseResponse response) {
                        // Only code 200 gives visible feedback; any other code in a successful
                        // response leaves the screen unchanged.
                        if (response.code == 200) {
                            ToastUtil.getInstance().show(getString(R.string.unbind_success));
                            // recreate() destroys and rebuilds the activity, which drops the
                            // removed card and reloads the list.
                            ManageBankCardActivity.this.recreate();
                        }
                    }
                });
    }
}
