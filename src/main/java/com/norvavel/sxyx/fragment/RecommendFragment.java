/*
 * Builds the featured screen from two independent requests whose results meet in one shared
 * RecommendData object handed to a single adapter. getShopData fills the top and bottom product
 * sections and toggles the error layout. getRecommendAppInfo fills the app list and ignores
 * failures. Both run when the view is created and when the retry text is tapped. Each time the
 * page becomes visible the products are refetched, while the app list is fetched only if none is
 * cached.
 */
package com.norvavel.sxyx.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.norvavel.sxyx.R;
import com.norvavel.sxyx.adapter.RecommendAdapter;
import com.norvavel.sxyx.base.BaseFragment;
import com.norvavel.sxyx.bean.LoginResponse;
import com.norvavel.sxyx.bean.RecommendAppResponse;
import com.norvavel.sxyx.bean.RecommendResponse;
import com.norvavel.sxyx.cache.UserInfoCache;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.WebAPI;
import com.norvavel.sxyx.util.AppUtil;

/**
 * 首页->优选
 */

public class RecommendFragment extends BaseFragment {
    private RecommendAdapter adapter;
    private View layout_empty;
    /**
     * Kept for the fragment's lifetime. Product fetches overwrite top and bottom, and a successful
     * app fetch sets appInfoList, so cached apps survive later product refreshes.
     */
    private RecommendResponse.RecommendData recommendData = new RecommendResponse.RecommendData();

    public static RecommendFragment newInstance() {
        Bundle args = new Bundle();
        RecommendFragment fragment = new RecommendFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        $(R.id.iv_back).setVisibility(View.GONE);
        ((TextView) $(R.id.tv_title)).setText("优选");
        layout_empty = $(R.id.layout_empty);
        TextView tv_tip = $(R.id.tv_tip);
        // The retry prompt colours part of its text with inline HTML; the whole TextView is
        // clickable.
        tv_tip.setText(Html.fromHtml("网络连接失败,请<font color='#2c83f4'>刷新</font>重试"));
        RecyclerView rv_recommend = $(R.id.rv_recommend);
        rv_recommend.setItemViewCacheSize(6);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setAutoMeasureEnabled(true);
        rv_recommend.setLayoutManager(manager);
        adapter = new RecommendAdapter();
        rv_recommend.setAdapter(adapter);
        tv_tip.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                getShopData();
                getRecommendAppInfo();
            }
        });
        getShopData();
        getRecommendAppInfo();
    }

    @Override
    protected void onVisibleChange(boolean visible) {
        if(visible){
            getShopData();
            // Reuses the cached app list when it has entries, pushing it to the adapter again
            // instead of sending another request.
            if(recommendData.appInfoList == null || recommendData.appInfoList.size() == 0){
                getRecommendAppInfo();
            }
            else{
                adapter.setAppData(recommendData.appInfoList);
            }
        }
    }

    private void getShopData() {
        HttpManager.post()
                .url(WebAPI.GETPREFERPRODUCTS)
                .execute(new HttpManager.ResponseCallback<RecommendResponse>() {
                    @Override
                    public void onFail() {
                        // Only the product request controls the error layout; app-info failures
                        // leave it as it is.
                        layout_empty.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError(String result) {
                        layout_empty.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onSuccess(RecommendResponse result) {
                        // Successful product data hides the error layout before the adapter is
                        // refreshed.
                        layout_empty.setVisibility(View.GONE);
                        recommendData.top = result.data.top;
                        recommendData.bottom = result.data.bottom;
                        adapter.setShopData(recommendData);
                    }
                });
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_recommend;
    }

    private void getRecommendAppInfo() {
        LoginResponse.UserInfo info = UserInfoCache.getInstance().getUserInfo();
        // Builds a GET URL whose query carries the two cached user tokens and the app version
        // code, formatted directly into the string.
        String url = String.format("%s?sxyxUserToken=%s&" +
                        "userCenterToken=%s&version=%s",
                WebAPI.GETALLAPPMESS, info.sxyxUserToken,info.userCenterToken,Integer.toString(AppUtil.getVersionCode()));
        HttpManager.getInstance().get(url, new HttpManager.ResponseCallback<RecommendAppResponse>() {
            @Override
            public void onFail() {

            }

            @Override
            public void onError(String result) {

            }

            @Override
            public void onSuccess(RecommendAppResponse result) {
                // Accepted only when the response contains an android list; otherwise any
                // previously cached list is kept.
                if(result.data != null && result.data.android != null){
                    recommendData.appInfoList = result.data.android;
                    adapter.setAppData(recommendData.appInfoList);
                }
            }
        });
    }
}
