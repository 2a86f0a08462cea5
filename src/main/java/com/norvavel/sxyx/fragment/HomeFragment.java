/*
 * Builds the home feed as one list whose sections are filled independently by number. Sections 4
 * and 5 get fixed label pairs at once. Every other section is filled by its own request, started
 * together in load() and handed to adapter.setData as each reply arrives, in whatever order they
 * come. Errors and failures are ignored, so a section whose request fails simply stays empty.
 */
package com.norvavel.sxyx.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.norvavel.kjds.bean.GoodsBean;
import com.norvavel.kjds.http.KjdsAPI;
import com.norvavel.sxt.bean.SXTHomeResponse;
import com.norvavel.sxyx.R;
import com.norvavel.sxyx.adapter.HomeAdapter_V3;
import com.norvavel.sxyx.base.BaseFragment;
import com.norvavel.sxyx.bean.BannerResponse;
import com.norvavel.sxyx.bean.ExchangeTopBean;
import com.norvavel.sxyx.bean.HeadlineListResponse;
import com.norvavel.sxyx.bean.HomeHotServiceInfo;
import com.norvavel.sxyx.bean.HomeServiceResponse;
import com.norvavel.sxyx.bean.HotSearchResponse;
import com.norvavel.sxyx.bean.LatestOrderData;
import com.norvavel.sxyx.bean.MyGoodsResponse;
import com.norvavel.sxyx.cache.UserInfoCache;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.SxtAPI;
import com.norvavel.sxyx.http.WebAPI;

import java.util.List;

/**
 * The home feed (MainActivity's first tab): HomeAdapter_V3's sections, each filled from its call.
 */
public class HomeFragment extends BaseFragment {
    /**
     * Created once per fragment instance. The reply callbacks reach it through the fragment, so
     * they write into this adapter even if they finish late.
     */
    private HomeAdapter_V3 adapter;

    @Override
    protected int getLayout() {
        return R.layout.fragment_home;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter and its requests are made only once per instance; a later onViewCreated
        // returns here without creating or loading again.
        if (adapter != null) {
            return;
        }
        RecyclerView recyclerView = $(R.id.rv_home);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new HomeAdapter_V3();
        adapter.setAttachParent(this);
        recyclerView.setAdapter(adapter);
        // Sections 4 and 5 need no request: each gets two labels from string resources, the need
        // and provide pair for services and the buy and provide pair for goods.
        adapter.setData(4, new String[]{getString(R.string.need_service), getString(R.string.provide_service)});
        adapter.setData(5, new String[]{getString(R.string.buy_goods), getString(R.string.provide_goods)});
        load();
    }

    /**
     * Each request is tagged with the section number it fills. Section uses the whole reply and
     * picks its field in onSuccess, while Data passes the reply's data payload straight to its
     * section number.
     */
    private void load() {
        HttpManager.post().url(WebAPI.HOTSEARCH).execute(new Section<HotSearchResponse>(1) {
            public void onSuccess(HotSearchResponse response) {
                adapter.setData(1, response);
            }
        });
        HttpManager.post().url(WebAPI.GETBANNER).execute(new Section<BannerResponse>(2) {
            public void onSuccess(BannerResponse response) {
                adapter.setData(2, response.data);
            }
        });
        // Asks for the first page of six news items.
        HttpManager.post().url(WebAPI.GETNEWS).addParams("page", "1").addParams("pageSize", "6")
                .execute(new Section<HeadlineListResponse>(3) {
                    public void onSuccess(HeadlineListResponse response) {
                        adapter.setData(3, response.data);
                    }
                });
        HttpManager.post().url(WebAPI.REALTIMEEXCHANGERATE).addParams("type", "0")
                .execute(new Section<ExchangeTopBean>(6) {
                    public void onSuccess(ExchangeTopBean response) {
                        adapter.setData(6, response.getData());
                    }
                });
        // The trailing braces make an anonymous subclass, so Data's type argument
        // List<SXTHomeResponse> can be read at runtime.
        HttpManager.getInstance().get(SxtAPI.GETFUNCTIONOPEN, new Data<List<SXTHomeResponse>>(7) {});
        // Asks for the first page of eight products, sending the cached user's userCenterToken as
        // it stands.
        HttpManager.post().url(WebAPI.GETPRODUCTS).addParams("page", "1").addParams("pageSize", "8")
                .addParams("userCenterToken", UserInfoCache.getInstance().getUserInfo().userCenterToken)
                .execute(new Section<MyGoodsResponse>(9) {
                    public void onSuccess(MyGoodsResponse response) {
                        adapter.setData(9, response.data);
                    }
                });
        // The hot services and the consultants who provide them.
        HttpManager.post().url(WebAPI.SB_GET_HOT_SERVICE).exec(new Data<List<HomeHotServiceInfo>>(10) {
            // Data's own onSuccess fills section 10, and the same list then fills section 11 as
            // well, so both sections show this one reply.
            public void onSuccess(List<HomeHotServiceInfo> data) {
                super.onSuccess(data);
                adapter.setData(11, data);
            }
        });
        HttpManager.post().url(WebAPI.SB_GET_OTHER_HOT_SERVICE).execute(new Section<HomeServiceResponse>(12) {
            public void onSuccess(HomeServiceResponse response) {
                adapter.setData(12, response.data);
            }
        });
        HttpManager.post().url(WebAPI.GETSALESCONTRACTS).exec(new Data<LatestOrderData>(13) {});
        // Goes through the base library's client directly, not this package's one, and asks for
        // the first ten goods sorted by sells.
        com.norvavel.baselibrary.http.HttpManager.getInstance().get(KjdsAPI.GETGOODSLIST + "?by=sells&pageIndex=1&pageSize=10",
                new com.norvavel.baselibrary.http.HttpManager.ResponseCallbackWrapper<List<GoodsBean>>() {
                    public void onSuccess(List<GoodsBean> data) {
                        adapter.setData(14, data);
                    }

                    // Errors from this call are ignored like the others, leaving section 14 empty.
                    public void onError(int code, String msg) {
                    }

                    public void onFail() {
                    }
                });
    }

    /** A section whose whole reply the caller reads; a failed section stays empty. */
    private abstract static class Section<T> extends HttpManager.ResponseCallback<T> {
        Section(int section) {
        }

        public void onError(String msg) {
        }

        public void onFail() {
        }
    }

    /** A section whose payload is the reply's data (made as a subclass, so that its type argument can be read). */
    private class Data<T> extends HttpManager.ResponseCallbackWrapper<T> {
        /**
         * Read in onSuccess to choose which section receives the payload.
         */
        private final int section;

        Data(int section) {
            this.section = section;
        }

        /**
         * Data is an inner class rather than a static one, so it can reach the fragment's adapter
         * here.
         */
        public void onSuccess(T data) {
            adapter.setData(section, data);
        }

        public void onError(int code, String msg) {
        }

        public void onFail() {
        }
    }
}
