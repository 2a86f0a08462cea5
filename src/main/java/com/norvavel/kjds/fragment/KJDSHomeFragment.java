/*
 * Builds the shop home screen as one pull-to-refresh list whose sections are filled by separate
 * network requests. onViewCreated wires the back and search controls, then initAdapter sets up the
 * refresh header and the RecyclerView before initData sends the requests, so the adapter already
 * exists when responses arrive. Each non-empty response goes into a numbered adapter section:
 * banners of type 1 into 1, goods types into 2, banners of type 2 into 3, and goods lists ordered
 * by addtime, sells and hits into 4, 5 and 6. Pulling down reruns initData, but only while the
 * first list item is attached, as tracked in isTop.
 */
package com.norvavel.kjds.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;

import com.norvavel.baselibrary.base.BaseFragment;
import com.norvavel.baselibrary.http.HttpManager;
import com.norvavel.kjds.R;
import com.norvavel.kjds.activity.KJDSGoodsSearchActivity;
import com.norvavel.kjds.adapter.KjdsHomeAdapter;
import com.norvavel.kjds.bean.BannerBean;
import com.norvavel.kjds.bean.GoodsBean;
import com.norvavel.kjds.bean.GoodsTypeBean;
import com.norvavel.kjds.http.KjdsAPI;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.StoreHouseHeader;

import java.util.List;

public class KJDSHomeFragment extends BaseFragment implements View.OnClickListener {
    private PtrFrameLayout ptrFrameLayout;
    private RecyclerView recyclerview;
    private KjdsHomeAdapter adapter;

    /**
     * The arguments bundle is empty; the fragment takes no parameters.
     */
    public static KJDSHomeFragment newInstance() {
        Bundle bundle = new Bundle();
        KJDSHomeFragment fragment = new KJDSHomeFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_kjds_home;
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        $(R.id.iv_back).setOnClickListener(this);
        // The search field cannot take focus, so a tap goes to onClick and opens the search screen
        // instead of raising the keyboard.
        $(R.id.et_search).setFocusable(false);
        $(R.id.et_search).setOnClickListener(this);
        initAdapter();
        initData();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_back) {
            mActivity.onBackPressed();
        } else if (id == R.id.et_search) {
            KJDSGoodsSearchActivity.start(mActivity);
        }
    }

    private void initAdapter() {
        ptrFrameLayout = $(R.id.ptrFrameLayout);
        recyclerview = $(R.id.recyclerview);
        // Keeps horizontal swipes, such as on a banner, from starting a pull-to-refresh.
        ptrFrameLayout.disableWhenHorizontalMove(true);
        StoreHouseHeader header = new StoreHouseHeader(getContext());
        header.setTextColor(Color.BLACK);
        header.setBackgroundColor(Color.WHITE);
        header.setPadding(0, 20, 0, 20);
        header.initWithString("SUMSOAR");
        ptrFrameLayout.setHeaderView(header);
        ptrFrameLayout.addPtrUIHandler(header);
        ptrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Refresh is allowed only while adapter position 0 is on screen; isTop starts
                // false, so no pull works until that first item has attached.
                return isTop;
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                initData();
            }
        });

        // With no item animator, replacing a section's data swaps rows without change animations.
        recyclerview.setItemAnimator(null);
        recyclerview.setNestedScrollingEnabled(false);
        recyclerview.setHorizontalScrollBarEnabled(false);
        recyclerview.setFocusableInTouchMode(false);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setAutoMeasureEnabled(true);
        // The adapter is created once and kept in a field, so if the view is rebuilt while the
        // fragment instance lives, the same adapter and its loaded sections are reattached.
        if (adapter == null) {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            adapter = new KjdsHomeAdapter(KJDSHomeFragment.this, dm);
        }
        recyclerview.setLayoutManager(manager);
        recyclerview.setAdapter(adapter);
        // Only adapter position 0 matters here: its attach sets isTop and its detach clears it,
        // which is what checkCanDoRefresh reads.
        recyclerview.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
                if (params.getViewAdapterPosition() == 0) {
                    isTop = true;
                }
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
                if (params.getViewAdapterPosition() == 0) {
                    isTop = false;
                }
            }
        });
    }


    private boolean isTop;

    /**
     * All requests are sent without waiting for each other; responses can arrive in any order and
     * each fills only its own section, so the call order here does not set the display order.
     */
    private void initData() {
        //初始化轮播
        syncBannerData(1);
        //初始化类目
        syncGoodsType();
        //初始化活动
        syncBannerData(2);
        // The nine newest goods, by addtime, go to section 4.
        syncData("addtime", 9);

        //同步获取商品
        syncData("sells", 3);
        // Three goods by sales fill section 5, twenty by hits fill section 6.
        syncData("hits", 20);

        // Ends the refresh state as soon as the requests are sent; the sections update later as
        // each response returns.
        ptrFrameLayout.refreshComplete();
    }

    /**
     * type picks the ad group: 1 fills section 1, 2 fills section 3, and any other value or a null
     * or empty list changes nothing. Errors and failures are ignored, so a section keeps its
     * previous data.
     */
    private void syncBannerData(final int type) {
        String url = KjdsAPI.ADS + "?type=" + type;
        HttpManager.getInstance().get(url, new HttpManager.ResponseCallbackWrapper<List<BannerBean>>() {
            @Override
            public void onSuccess(List<BannerBean> bannerBeans) {
                if (bannerBeans != null && bannerBeans.size() > 0) {
                    if (type == 1) {
                        adapter.setData(1, bannerBeans);
                        // Brings the list back to its first row once the top banner has new data.
                        recyclerview.scrollToPosition(0);
                    } else if (type == 2) {
                        adapter.setData(3, bannerBeans);
                    }
                }
            }

            @Override
            public void onError(int errorCode, String message) {

            }

            @Override
            public void onFail() {

            }
        });
    }

    private void syncGoodsType() {
        HttpManager.getInstance().get(KjdsAPI.TYPES, new HttpManager.ResponseCallbackWrapper<List<GoodsTypeBean>>() {
            @Override
            public void onSuccess(List<GoodsTypeBean> goodsTypeBeans) {
                if (goodsTypeBeans != null && goodsTypeBeans.size() > 0) {
                    adapter.setData(2, goodsTypeBeans);
                }
            }

            @Override
            public void onError(int errorCode, String message) {

            }

            @Override
            public void onFail() {

            }
        });
    }

    /**
     * Requests page 1 of goods ordered by the given key with size items; for example
     * syncData("sells", 3) builds "<GETGOODSLIST>?by=sells&pageIndex=1&pageSize=3" and its result
     * fills section 5. Only addtime, sells and hits map to a section; any other key is fetched but
     * shown nowhere, and null or empty results change nothing.
     */
    public void syncData(final String by, final int size) {
        String url = String.format("%s?by=%s&pageIndex=1&pageSize=%d", KjdsAPI.GETGOODSLIST, by,size);
        HttpManager.getInstance().get(url, new HttpManager.ResponseCallbackWrapper<List<GoodsBean>>() {
            @Override
            public void onSuccess(List<GoodsBean> dataList) {
                if (dataList != null && dataList.size() > 0) {
                    if ("addtime".equals(by)) {
                        adapter.setData(4, dataList);
                    } else if ("sells".equals(by)) {
                        adapter.setData(5, dataList);
                    } else if ("hits".equals(by)) {
                        adapter.setData(6, dataList);
                        // Only the hits response calls reFresh after storing its section.
                        adapter.reFresh();
                    }
                }
            }

            @Override
            public void onError(int errorCode, String message) {

            }

            @Override
            public void onFail() {

            }
        });
    }

}
