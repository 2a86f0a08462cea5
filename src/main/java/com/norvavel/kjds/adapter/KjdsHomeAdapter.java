/*
 * Renders a home screen as a fixed list of eight rows, where each position is also its view type
 * and maps to one holder built ahead of time when the adapter attaches to a RecyclerView. Callers
 * push each section's data through setData with a slot index, and that row is rebound from the
 * stored object. The banner row's autoplay follows window attachment. Each time the bottom spacer
 * row attaches, the recommendation holder requests another page of goods sorted by hits, gated by
 * the caLoad flag and the cur page counter that reFresh resets. onAttachedToRecyclerView must run
 * before any holder is requested, since it also captures the context used for image loading.
 */
package com.norvavel.kjds.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import com.norvavel.baselibrary.base.VH;
import com.norvavel.baselibrary.http.HttpManager;
import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.baselibrary.util.glide.ImageLoaderImpl;
import com.norvavel.kjds.R;
import com.norvavel.kjds.activity.KJDSGoodsListAct;
import com.norvavel.kjds.bean.BannerBean;
import com.norvavel.kjds.bean.GoodsBean;
import com.norvavel.kjds.fragment.KJDSHomeFragment;
import com.norvavel.kjds.http.KjdsAPI;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.List;

@SuppressLint("DefaultLocale")
public class KjdsHomeAdapter extends RecyclerView.Adapter<VH>{
    /**
     * One slot per row, indexed like the list in setData's comment, with slot 7 kept for the
     * bottom row. The item count stays 8 whatever the slots hold, so unset slots bind null.
     */
    private final Object[] data = new Object[8];
    /**
     * Holders are created once and handed back by onCreateViewHolder instead of being inflated per
     * request, so each row has exactly one view for the adapter's lifetime.
     */
    private final VH[] viewHolder = new VH[8];
    private Context context;
    private DisplayMetrics dm;

    /**
     * Giving every position its own type keeps RecyclerView from handing one row's holder to
     * another row.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * 0->未赋值
     * 1->listBanner
     * 2->listType
     * 3->banner_activity
     * 4->goods_new
     * 5->goods_hot
     * 6->goods_like
     */
    public void setData(int pos, Object o) {
        data[pos] = o;
        notifyItemChanged(pos, o);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Stored for ActivityHolder's image loading, which therefore depends on this attach step
        // having run.
        context = recyclerView.getContext();
        LayoutInflater inflater = LayoutInflater.from(recyclerView.getContext());
        // Rows 0 and 7 are bare Space views with nothing to bind.
        viewHolder[0] = new VH.SpaceViewHolder(new Space(context));
        viewHolder[1] = new BannerViewHolder(inflater.inflate(R.layout.item_home_banner, recyclerView, false));
        viewHolder[2] = new GoodsTypeHolder(inflater.inflate(R.layout.item_home_goods_type, recyclerView, false));
        viewHolder[3] = new ActivityHolder(inflater.inflate(R.layout.item_home_activity, recyclerView, false));
        viewHolder[4] = new GoodsNewHolder(inflater.inflate(R.layout.item_home_goods_new, recyclerView, false));
        viewHolder[5] = new GoodsHotHolder(inflater.inflate(R.layout.item_home_goods_hot, recyclerView, false));
        viewHolder[6] = new GoodsLiketHolder(inflater.inflate(R.layout.item_home_goods_like, recyclerView, false));
        viewHolder[7] = new BottomViewHolder(new Space(context));
    }

    @Override
    public int getItemCount() {
        return data.length;
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType equals the position (0 to 7), so this returns the prebuilt holder for that row,
        // or null if the adapter was never attached.
        return viewHolder[viewType];
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        // A wrong object type or null list in a slot makes bindData throw. The exception is logged
        // here, and the row keeps whatever it showed before.
        try {
            holder.bindData(data[position]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewAttachedToWindow(@NonNull VH holder) {
        super.onViewAttachedToWindow(holder);
        if (holder instanceof BannerViewHolder) {
            BannerViewHolder bannerViewHolder = (BannerViewHolder) holder;
            bannerViewHolder.banner.startAutoPlay();
        } else if (holder instanceof BottomViewHolder) {
            GoodsLiketHolder goodsLiketHolder = (GoodsLiketHolder) viewHolder[6];
            goodsLiketHolder.syncData();
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull VH holder) {
        super.onViewDetachedFromWindow(holder);
        if (holder instanceof BannerViewHolder) {
            BannerViewHolder bannerViewHolder = (BannerViewHolder) holder;
            bannerViewHolder.banner.stopAutoPlay();
        }
    }

    /**
     * dm sets the category row's item widths. fragment may be null, and every use checks it first.
     */
    public KjdsHomeAdapter(KJDSHomeFragment fragment,DisplayMetrics dm) {
        this.dm = dm;
        this.fragment = fragment;
    }

    private KJDSHomeFragment fragment;
    /**
     * cur is the last recommendation page loaded, and caLoad gates further paging. Both start so
     * that nothing loads until reFresh is called.
     */
    private int cur = 1;
    private boolean caLoad = false;

    /**
     * Only paging state is reset here, with no request made. The next bottom-row attach asks for
     * page cur+1, that is page 2.
     */
    public void reFresh() {
        cur = 1;
        caLoad = true;
    }

    /**
     * Trigger row only: its appearance drives paging in onViewAttachedToWindow, and it binds
     * nothing.
     */
    public static class BottomViewHolder extends VH {
        public BottomViewHolder(View view) {
            super(view);
        }

        @Override
        public void bindData(Object o) {

        }
    }

    //商品推荐
    private class GoodsLiketHolder extends VH {
        /**
         * Two-column recommendation grid. bindData replaces its list with the slot-6 data, and
         * syncData appends later pages.
         */
        RecyclerView rv_goods_lke = $(R.id.rv_goods_like);
        HomeGoodsLikeAdapter adapter;

        private GoodsLiketHolder(View view) {
            super(view);
            adapter = new HomeGoodsLikeAdapter(view.getContext(), HomeGoodsLikeAdapter.HOME_TYPE);
            // Nested scrolling is off so the inner grid lays out fully inside the outer list and
            // scrolls with it. Up to 20 off-screen item views are cached.
            rv_goods_lke.setItemViewCacheSize(20);
            rv_goods_lke.setNestedScrollingEnabled(false);
            rv_goods_lke.setFocusableInTouchMode(false);
            rv_goods_lke.requestFocus();
            rv_goods_lke.setLayoutManager(new GridLayoutManager(view.getContext(), 2));
            rv_goods_lke.setAdapter(adapter);
        }

        @Override
        public void bindData(Object o) {
            adapter.setData((List<GoodsBean>) o);
        }

        public void syncData() {
            // Nothing is requested until reFresh has set caLoad, or after an empty page has
            // cleared it.
            if(caLoad)syncData(cur+1);
        }

        private void syncData(int cur) {
            if (fragment != null && fragment.isAdded())fragment.loading(true);
            // The parameter shadows the field. With field cur at 1 the request is
            // "...?by=hits&pageIndex=2&pageSize=20".
            String url = String.format("%s?by=%s&pageIndex=%d&pageSize=20", KjdsAPI.GETGOODSLIST, "hits", cur);
            HttpManager.getInstance().get(url, new HttpManager.ResponseCallbackWrapper<List<GoodsBean>>() {
                @Override
                public void onError(int code, String msg) {
                    // Both failure paths touch the fragment only while it is attached.
                    if (fragment != null && fragment.isAdded()){
                        fragment.loading(false);
                        ToastUtil.getInstance().show(msg);
                    }
                }

                @Override
                public void onFail() {
                    if (fragment != null && fragment.isAdded()){
                        fragment.loading(false);
                        ToastUtil.getInstance().showNetError();
                    }
                }

                @Override
                public void onSuccess(List<GoodsBean> bean) {
                    if (fragment != null && fragment.isAdded()){
                        fragment.loading(false);
                    }
                    // A null or empty page ends paging until reFresh turns it back on.
                    if (bean == null || bean.size() <= 0){
                        caLoad = false;
                        return;
                    }
                    adapter.addData(bean);
                    // The field advances only on a non-empty success. After an error the next
                    // attach asks for the same page again.
                    KjdsHomeAdapter.this.cur++;
                }
            });
        }
    }

    //热销商品
    private class GoodsHotHolder extends VH implements View.OnClickListener {
        /**
         * Three-column grid of hot goods. "More" opens the goods list with the "sells" key.
         */
        TextView tv_more = $(R.id.tv_more);
        RecyclerView rv_goods_new;
        HomeGoodsHotAdapter adapter;

        private GoodsHotHolder(View view) {
            super(view);
            tv_more.setOnClickListener(this);
            rv_goods_new = $(R.id.rv_goods_new);

            adapter = new HomeGoodsHotAdapter(view.getContext());
            rv_goods_new.setNestedScrollingEnabled(false);
            rv_goods_new.setFocusableInTouchMode(false);
            rv_goods_new.requestFocus();
            rv_goods_new.setLayoutManager(new GridLayoutManager(view.getContext(), 3));
            rv_goods_new.setAdapter(adapter);
        }

        @Override
        public void onClick(View v) {
            KJDSGoodsListAct.start(itemView.getContext(), "sells");
        }

        @Override
        public void bindData(Object o) {
            adapter.setData((List<GoodsBean>) o);
        }
    }

    //新品推荐
    private class GoodsNewHolder extends VH implements View.OnClickListener {
        /**
         * Horizontal strip of new goods. "More" opens the goods list with the "addtime" key.
         */
        TextView tv_more = $(R.id.tv_more);
        RecyclerView rv_goods_new;
        HomeGoodsNewAdapter adapter;

        private GoodsNewHolder(View view) {
            super(view);
            tv_more.setOnClickListener(this);
            rv_goods_new = $(R.id.rv_goods_new);

            adapter = new HomeGoodsNewAdapter(view.getContext());
            rv_goods_new.setNestedScrollingEnabled(false);
            rv_goods_new.setFocusableInTouchMode(false);
            rv_goods_new.requestFocus();
            rv_goods_new.setLayoutManager(new LinearLayoutManager(view.getContext(), LinearLayoutManager.HORIZONTAL, false));
            rv_goods_new.setAdapter(adapter);
        }

        @Override
        public void bindData(Object o) {
            adapter.setData((List<GoodsBean>) o);
        }

        @Override
        public void onClick(View v) {
            KJDSGoodsListAct.start(itemView.getContext(), "addtime");
        }
    }

    //活动广告
    private class ActivityHolder extends VH {
        /**
         * Shows at most the first two banner pictures, in iv_one and iv_two. With one entry,
         * iv_two keeps its earlier image, and entries past the second are ignored.
         */
        ImageView iv_one = $(R.id.iv_one);
        ImageView iv_two = $(R.id.iv_two);
        List<BannerBean> banner_list;

        private ActivityHolder(View view) {
            super(view);
        }

        @Override
        public void bindData(Object o) {
            banner_list = (List<BannerBean>) o;
            if (banner_list != null && banner_list.size() > 0) {
                ImageLoaderImpl.getInstance().displayNoCrop(context, banner_list.get(0).getPic(), iv_one);
                if (banner_list.size() > 1) {
                    ImageLoaderImpl.getInstance().displayNoCrop(context, banner_list.get(1).getPic(), iv_two);
                }
            }
        }
    }

    //商品类别
    private class GoodsTypeHolder extends VH {
        private int NUM = 5;
        RecyclerView rc_goods_type = $(R.id.rc_goods_type);
        HomeGoodsTypeAdapter adapter;

        private GoodsTypeHolder(View view) {
            super(view);
            // Starting item width is one fifth of the screen, for example 216px on a 1080px
            // screen.
            adapter = new HomeGoodsTypeAdapter(view.getContext(), dm.widthPixels / NUM, 1);

            rc_goods_type.setNestedScrollingEnabled(false);
            rc_goods_type.setHorizontalScrollBarEnabled(false);
            rc_goods_type.setFocusableInTouchMode(false);
            rc_goods_type.requestFocus();

            // The 12-span layout is only a placeholder; bindData swaps in one sized to the list.
            GridLayoutManager layoutManager = new GridLayoutManager(view.getContext(), 12);
            rc_goods_type.setLayoutManager(layoutManager);
            rc_goods_type.setAdapter(adapter);
        }

        @Override
        public void bindData(Object o) {
            // Column count worked from the list size n. Up to 5 items fill one row. Otherwise the
            // count is ceil(n/2) so items wrap into two rows, raised to 5 when n is 10 or less.
            if (o != null && o instanceof List) {
                int size;
                List list = (List) o;
                if (list.size() <= NUM) {
                    size = list.size();
                    // For example, 4 items on 1080px give 4 columns of 270px each.
                    adapter.setWidth(dm.widthPixels / size);
                } else {
                    // 7 items give 4, which is raised to 5 below. 12 give 6 and 13 give 7. On this
                    // branch the item width keeps its last value.
                    if (list.size() % 2 == 0) {
                        size = (list.size()) / 2;
                    } else {
                        size = 1 + (list.size()) / 2;
                    }
                    if (list.size() <= 10) size = NUM;
                }
                // A fresh layout manager is set on every bind so the span count matches the new
                // list.
                rc_goods_type.setLayoutManager(new GridLayoutManager(itemView.getContext(), size));
                adapter.setData(list);
            }
        }
    }

    //首页banner
    private class BannerViewHolder extends VH {
        Banner banner;
        List<BannerBean> banner_list;

        BannerViewHolder(View view) {
            super(view);
            banner = $(R.id.banner);
            banner.setFocusableInTouchMode(false);
            banner.requestFocus();
            // Circle indicators, with autoplay turning pages every 3000 ms.
            banner.setBannerStyle(BannerConfig.CIRCLE_INDICATOR) //设置banner样式
                    .isAutoPlay(true).setDelayTime(3000)  //设置图片加载器
                    .setImageLoader(new ImageLoader() {
                        @Override
                        public void displayImage(Context context, Object path, ImageView imageView) {
                            try {
                                // setImages receives BannerBean objects, so each "path" is a bean
                                // whose picture URL is loaded. FIT_XY stretches it to fill the
                                // page.
                                BannerBean bannerBean = (BannerBean) path;
                                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                                ImageLoaderImpl.getInstance().displayNoCrop(context, bannerBean.getPic(), imageView);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
            //点击监听
            banner.setOnBannerListener(new OnBannerListener() {
                @Override
                public void OnBannerClick(int i) {
                    try {
                        if (banner_list != null) {
                            BannerBean url = banner_list.get(i);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public void bindData(Object o) {
            if (o != null && o instanceof List) {
                List<BannerBean> list = (List<BannerBean>) o;
                banner_list = list;
                // Autoplay is stopped before the images are replaced, and start() then rebuilds
                // the pages. The offscreen limit of size-1, for example 3 for 4 banners, keeps
                // every page loaded.
                banner.stopAutoPlay();
                banner.setImages(list).setOffscreenPageLimit(list.size() - 1).start();
            }
        }
    }
}
