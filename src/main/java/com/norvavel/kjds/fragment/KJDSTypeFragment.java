/*
 * Shows a two-pane goods category screen: a list of top-level categories on one side and a
 * three-column grid of subcategories beside it, plus an ad image. getType with an empty id fills
 * the left list. Clicking a category calls getType with that category's id, which fills the grid,
 * and also switches the ad image to a banner chosen by the clicked position. Banners come from one
 * ad request made when the view is created.
 */
package com.norvavel.kjds.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvavel.baselibrary.base.BaseFragment;
import com.norvavel.baselibrary.http.HttpManager;
import com.norvavel.baselibrary.util.StringUtil;
import com.norvavel.baselibrary.util.glide.ImageLoaderImpl;
import com.norvavel.kjds.R;
import com.norvavel.kjds.activity.KJDSGoodsSearchActivity;
import com.norvavel.kjds.activity.KJDSHomeAct;
import com.norvavel.kjds.adapter.GoodsTypeAdapter;
import com.norvavel.kjds.adapter.HomeGoodsTypeAdapter;
import com.norvavel.kjds.bean.BannerBean;
import com.norvavel.kjds.bean.GoodsTypeBean;
import com.norvavel.kjds.http.KjdsAPI;

import java.util.List;

public class KJDSTypeFragment extends BaseFragment implements View.OnClickListener {

    private RecyclerView    rv_type, rv_goods_type;
    private GoodsTypeAdapter     adapterType;
    private HomeGoodsTypeAdapter adapter;
    private ImageView       iv_right_ad;
    /**
     * Stays null until an ad request returns at least one entry, so whenever it is non-null its
     * size is above zero.
     */
    private List<BannerBean> bannerBeans;
    private TextView tv_empty;

    public static KJDSTypeFragment newInstance() {
        Bundle bundle = new Bundle();
        KJDSTypeFragment fragment = new KJDSTypeFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_kjds_type;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        iv_right_ad = $(R.id.iv_right_ad);
        tv_empty = $(R.id.tv_empty);
        $(R.id.iv_back).setOnClickListener(this);
        $(R.id.et_search).setOnClickListener(this);
        rv_type = $(R.id.rv_type);
        rv_type.setLayoutManager(new LinearLayoutManager(mContext));
        adapterType = new GoodsTypeAdapter(mContext);
        rv_type.setAdapter(adapterType);

        adapterType.setOnItemClick(new GoodsTypeAdapter.OnItemClick() {
            @Override
            public void onItemClick(int position, GoodsTypeBean item) {
                getType(item.getId());

                if (bannerBeans != null) {
                    // Cycles through the banners when there are more categories than ads. For
                    // example, with 5 banners and position 7 this gives 7 % 5 = 2. The null check
                    // plus the non-empty rule on bannerBeans keeps the modulo away from zero.
                    int adPosition = position >= bannerBeans.size() ? position % bannerBeans.size() : position;
                    ImageLoaderImpl.getInstance().displayNoCrop(mContext, bannerBeans.get(adPosition).getPic(), iv_right_ad);
                }
            }
        });

        rv_goods_type = $(R.id.rv_goods_type);
        rv_goods_type.setLayoutManager(new GridLayoutManager(mContext, 3));

        adapter = new HomeGoodsTypeAdapter(mContext, 0, 0);
        rv_goods_type.setAdapter(adapter);

        // An empty id loads the top-level categories into the left list. The ad request asks for
        // type 3.
        getType("");
        syncBannerData(3);
    }

    private void getType(String type) {
        // Example: id "12" gives TYPES + "/12", while the empty id gives TYPES + "/".
        String url = String.format("%s/%s",KjdsAPI.TYPES,type);
        HttpManager.getInstance().get(url, new HttpManager.ResponseCallbackWrapper<List<GoodsTypeBean>>() {
            // Failures are ignored, so both lists and the empty label keep whatever they showed
            // before.
            @Override
            public void onError(int code, String message) {

            }

            @Override
            public void onFail() {

            }


            @Override
            public void onSuccess(List<GoodsTypeBean> data) {
                // The id decides the target: an empty id fills the left list, and any other id
                // fills the grid and updates the empty label.
                if (StringUtil.isEmpty(type)) {
                    adapterType.setData(data);
                } else {
                    adapter.setData(data);
                    if (data != null && data.size() > 0) {
                        tv_empty.setVisibility(View.GONE);
                    } else {
                        tv_empty.setVisibility(View.VISIBLE);
                    }
                    // The ad image is shown once any subcategory response arrives, even an empty
                    // one.
                    iv_right_ad.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void syncBannerData(int bannerType) {
        String url = KjdsAPI.ADS + "?type=" + bannerType;
        HttpManager.getInstance().get(url, new HttpManager.ResponseCallbackWrapper<List<BannerBean>>() {
            @Override
            public void onError(int code, String message) {

            }

            @Override
            public void onFail() {

            }


            @Override
            public void onSuccess(List<BannerBean> data) {
                // A null or empty response leaves bannerBeans null and the ad image unchanged.
                if (data != null && data.size() > 0) {
                    bannerBeans = data;
                    // 加载广告图片
                    ImageLoaderImpl.getInstance().displayNoCrop(mContext, data.get(0).getPic(), iv_right_ad);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            // 退到第一个界面
            Intent toHome = new Intent(mActivity,KJDSHomeAct.class);
            // CLEAR_TOP brings an existing home activity to the front and finishes the activities
            // above it instead of stacking a new copy.
            toHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            toHome.putExtra("position",0);
            startActivity(toHome);
        }
        if (id == R.id.et_search) {
            // 进入商品搜索页面
            KJDSGoodsSearchActivity.start(mActivity);
        }
    }

    /**
     * Lets the host highlight a category in the left list. It does not load that category's
     * subcategories.
     */
    public void setSel(int position) {
        adapterType.setSelPositon(position);
    }
}
