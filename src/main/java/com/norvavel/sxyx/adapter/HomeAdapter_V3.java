/*
 * Drives a home screen built as a RecyclerView of fifteen fixed sections, where each slot index is
 * also its view type, so one prebuilt holder serves each slot. Callers push a section's data with
 * setData(position, object), which stores it in the shared data array and rebinds that slot. The
 * matching holder casts the object to the type it expects and fills its views, often through
 * nested pagers or lists. Holders are built when the adapter is attached, so attachment must come
 * before any binding. The service and goods tabs load their lists lazily over HTTP and cache them
 * per tab in public arrays, and many click paths go through checkLogin.
 */
package com.norvavel.sxyx.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import cn.iwgang.countdownview.CountdownView;

import com.flyco.tablayout.SlidingTabLayout;
import com.google.gson.Gson;
import com.norvavel.baselibrary.util.DisplayUtil;
import com.norvavel.baselibrary.util.Preferences;
import com.norvavel.baselibrary.util.StringUtil;
import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.baselibrary.util.glide.ImageLoaderImpl;
import com.norvavel.baselibrary.util.share.ShareHelper;
import com.norvavel.baselibrary.widget.cardview.QMUIRelativeLayout;
import com.norvavel.kdb.activity.KDBHomeActivity;
import com.norvavel.kdb.activity.yxsc.SCHomeAct;
import com.norvavel.kdb.bean.GoodsInfo;
import com.norvavel.kdb.bean.SCStoreInfo;
import com.norvavel.kjds.activity.KJDSHomeAct;
import com.norvavel.kjds.bean.GoodsBean;
import com.norvavel.kjds.utils.UIHelper;
import com.norvavel.sxt.activity.ReceiptAct;
import com.norvavel.sxt.activity.SXTHomeAct;
import com.norvavel.sxt.activity.SettlementAct;
import com.norvavel.sxt.bean.SXTHomeResponse;
import com.norvavel.sxyx.AppApplication;
import com.norvavel.sxyx.R;
import com.norvavel.sxyx.activity.MainActivity;
import com.norvavel.sxyx.activity.home.DemandDetailActivity;
import com.norvavel.sxyx.activity.home.HeadLineDetailActivity;
import com.norvavel.sxyx.activity.home.NewsActivity;
import com.norvavel.sxyx.activity.home.PublishHeadLineActivity;
import com.norvavel.sxyx.activity.home.RealTimeExchangeRateActivity;
import com.norvavel.sxyx.activity.home.ServiceDemandDetailActivity;
import com.norvavel.sxyx.activity.home.ServiceDemandListActivity;
import com.norvavel.sxyx.activity.home.ServiceDetailActivity;
import com.norvavel.sxyx.activity.home.SupplyDetailActivity;
import com.norvavel.sxyx.activity.home.WebActivity;
import com.norvavel.sxyx.activity.login.LoginActivity;
import com.norvavel.sxyx.activity.mine.mypurchase.GoodsDetailActivity;
import com.norvavel.sxyx.activity.mine.mypurchase.MyPurchaseActivity;
import com.norvavel.sxyx.base.BaseActivity;
import com.norvavel.sxyx.base.BaseFragment;
import com.norvavel.sxyx.base.VH;
import com.norvavel.sxyx.bean.BannerResponse;
import com.norvavel.sxyx.bean.HeadlineListResponse;
import com.norvavel.sxyx.bean.HomeHotServiceInfo;
import com.norvavel.sxyx.bean.HomeServiceResponse;
import com.norvavel.sxyx.bean.HotSearchResponse;
import com.norvavel.sxyx.bean.KDBStatisticsBean;
import com.norvavel.sxyx.bean.LatestOrderData;
import com.norvavel.sxyx.bean.LoginResponse;
import com.norvavel.sxyx.bean.MyGoodsResponse;
import com.norvavel.sxyx.bean.ServiceTypeResponse;
import com.norvavel.sxyx.cache.UserInfoCache;
import com.norvavel.sxyx.fragment.AppointmentTipDialogFragment;
import com.norvavel.sxyx.fragment.ServiceTypeDialogFragment;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.WebAPI;
import com.norvavel.sxyx.tool.RongCloudHelper;
import com.norvavel.sxyx.util.CountDownHelper;
import com.norvavel.sxyx.util.TimeUtil;
import com.norvavel.sxyx.widget.AutoPollRecyclerView;
import com.norvavel.sxyx.widget.GradientProgressBarView;
import com.norvavel.sxyx.widget.RoundedImageView;
import com.tmall.ultraviewpager.UltraViewPager;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class HomeAdapter_V3 extends RecyclerView.Adapter<VH> {
    /**
     * One payload per home section, indexed by slot 0 to 14. Entries stay null until setData fills
     * them, and each holder's bindData receives whatever object sits at its index.
     */
    private final Object[] data = new Object[15];
    private Context context;
    /**
     * Holders built once in onAttachedToRecyclerView, one per slot. onCreateViewHolder hands these
     * same instances back instead of inflating, so each section's view exists only once per
     * attachment.
     */
    private final VH[] viewHolder = new VH[15];
    private BaseFragment mAttachParent;
    /**
     * Per-tab cache for the goods section. GoodsPagerAdapter.setData allocates one slot per tab
     * title and GoodsAdapter fills a slot from its network response. A later onShow for that tab
     * reuses the stored list instead of fetching again.
     */
    public List[] goods_list;
    /**
     * Per-tab cache for the service section, allocated by ServicePagerAdapter.setData and filled
     * by ServiceAdapter responses. It is read the same way as goods_list.
     */
    public List[] service_list;
    /**
     * Created with the looper of the thread that constructs the adapter. ServiceAdapter and
     * GoodsAdapter post their load runnables to it, so the cache lookup or fetch runs on a later
     * turn of that loop rather than inside instantiateItem.
     */
    private final Handler handler = new Handler();
    final private RecyclerView.RecycledViewPool recycledViewPool = new RecyclerView.RecycledViewPool();

    {
        recycledViewPool.setMaxRecycledViews(0, 15);
    }

    /**
     * Stores a section payload and rebinds only that slot; position must lie in 0 to 14 or the
     * array write throws. The object is also passed as the change payload, but binding reads
     * data[position] either way, so replacing the slot value is what changes the display.
     */
    public void setData(int position, Object object) {
        data[position] = object;
        notifyItemChanged(position, object);
    }

    /**
     * The fragment whose child fragment manager and loading indicator the consultant section uses.
     * It must be set before the service-type picker or the appointment button is touched, because
     * those paths dereference it without a check.
     */
    public void setAttachParent(BaseFragment parent) {
        mAttachParent = parent;
    }

    /**
     * Builds every section holder as soon as the adapter joins a RecyclerView, inflating each
     * layout against that RecyclerView without attaching it. Slot indexes here must match
     * getItemViewType, which returns the position, so the holder at index n is the one shown at
     * position n.
     */
    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The context field has to be set before the holders below are constructed. Several
        // constructors, such as exchange rate, other hot services, the module list and latest
        // orders, read it to build layout managers and decorations.
        context = recyclerView.getContext();
        LayoutInflater layoutInflater = LayoutInflater.from(recyclerView.getContext());
        // Slot 0 holds a bare Space view as its section.
        viewHolder[0] = new VH.SpaceViewHolder(new Space(context));
        viewHolder[1] = new HotSearchViewHolder(layoutInflater.inflate(R.layout.item_home_hot_search, recyclerView, false));
        viewHolder[2] = new BannerViewHolder(layoutInflater.inflate(R.layout.item_home_banner, recyclerView, false));
        viewHolder[3] = new HeadlineViewHolder(layoutInflater.inflate(R.layout.item_home_headline, recyclerView, false));
        viewHolder[4] = new ServiceInfoViewHolder(layoutInflater.inflate(R.layout.item_home_service_info, recyclerView, false));
        viewHolder[5] = new GoodsInfoViewHolder(layoutInflater.inflate(R.layout.item_home_goods_info, recyclerView, false));
        viewHolder[6] = new ExchangeRateViewHolder(layoutInflater.inflate(R.layout.item_exchange_rate, recyclerView, false));
        viewHolder[7] = new ShangXiangTongViewHolder(layoutInflater.inflate(R.layout.item_shangxiangtong, recyclerView, false));
        viewHolder[8] = new ShangChanBaoViewHolder(layoutInflater.inflate(R.layout.item_shangdanbao, recyclerView, false));
        viewHolder[9] = new PurchaseViewHolder(layoutInflater.inflate(R.layout.item_home_purchase, recyclerView, false));
        viewHolder[10] = new HotServicesViewHolder(layoutInflater.inflate(R.layout.item_home_hot_services, recyclerView, false));
        viewHolder[11] = new ConsultantViewHolder(layoutInflater.inflate(R.layout.item_home_consultant_new, recyclerView, false));
        viewHolder[12] = new OtherHotServiceViewHolder(layoutInflater.inflate(R.layout.item_other_service, recyclerView, false));
        viewHolder[13] = new LatestOrderViewHolder(layoutInflater.inflate(R.layout.item_new_platform_order, recyclerView, false));
        viewHolder[14] = new ForeignGoodsViewHolder(layoutInflater.inflate(R.layout.item_foreigngoods, recyclerView, false));
    }

    /**
     * Always fifteen rows, one per slot, whether or not its data has arrived; slots that were
     * never set bind with null.
     */
    @Override
    public int getItemCount() {
        return data.length;
    }

    /**
     * Returns the prebuilt holder for the requested type instead of creating a view. Since the
     * type equals the position, this requires onAttachedToRecyclerView to have run first.
     */
    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {

        return viewHolder[viewType];
    }


    /**
     * Any exception from a section's bindData is printed and swallowed, leaving that section with
     * whatever it showed before. Examples are a class cast when a slot holds the wrong type, or a
     * parse failure on a number string.
     */
    @Override
    public void onBindViewHolder(@NonNull VH viewHolder, int i) {

        try {
            viewHolder.bindData(data[i]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each position is its own view type. This keeps the RecyclerView from moving one section's
     * holder into another slot and matches the indexing of the holder array.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Runs each time a section comes back on screen. The banner resumes auto-play, and the
     * other-services list and the service and goods pagers are told to refresh, so their content
     * is redrawn.
     */
    @Override
    public void onViewAttachedToWindow(@NonNull VH holder) {
        super.onViewAttachedToWindow(holder);

        if (holder instanceof BannerViewHolder) {
            ((BannerViewHolder) holder).banner.startAutoPlay();
        }
        if (holder instanceof OtherHotServiceViewHolder) {
            ((OtherHotServiceViewHolder) holder).adapter.notifyDataSetChanged();
        }
        if (holder instanceof ServiceInfoViewHolder) {
            ((ServiceInfoViewHolder) holder).notifyData();
        }
        if (holder instanceof GoodsInfoViewHolder) {
            ((GoodsInfoViewHolder) holder).notifyData();
        }
    }

    /**
     * Auto-play is paused while the banner is off screen and resumed in onViewAttachedToWindow.
     */
    @Override
    public void onViewDetachedFromWindow(@NonNull VH holder) {
        super.onViewDetachedFromWindow(holder);
        if (holder instanceof BannerViewHolder) {
            ((BannerViewHolder) holder).banner.stopAutoPlay();
        }
    }

    //1搜索
    private class HotSearchViewHolder extends VH {
        RecyclerView recyclerView = $(R.id.rv_hot_search);
        HotSearchAdapter adapter;
        Runnable runnable;

        HotSearchViewHolder(View view) {
            super(view);
            // Nested scrolling is turned off so this horizontal list does not take part in nested
            // scrolling with the outer home list.
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
            adapter = new HotSearchAdapter();
            recyclerView.setAdapter(adapter);
            // Reads the tag when it runs rather than capturing the bound object. If several binds
            // happen before it runs, each posted run shows the latest payload.
            runnable = () -> {
                adapter.setData((HotSearchResponse) itemView.getTag());
                adapter.notifyDataSetChanged();
            };
        }

        /**
         * Stores the payload on the item view and defers applying it to the nested list through
         * post.
         */
        @Override
        public void bindData(Object data) {
            itemView.setTag(data);
            itemView.post(runnable);
        }
    }

    //2轮播banner
    private class BannerViewHolder extends VH {
        Banner banner = $(R.id.banner);
        /**
         * The list last passed to bindData. The click listener reads items from it by page index;
         * it stays null until the first bind, and until then clicks do nothing.
         */
        List<BannerResponse.BannerInfo> banner_list;

        /**
         * Configures the banner once: circle indicator, auto-play every 3000 ms, an image loader
         * and a click listener. Each image object handed to the loader is a banner entry itself,
         * not a URL, because bindData passes the entry list straight to setImages.
         */
        BannerViewHolder(View view) {
            super(view);
            banner.setBannerStyle(BannerConfig.CIRCLE_INDICATOR)
                    .isAutoPlay(true)
                    .setDelayTime(3000)
                    .setImageLoader(new ImageLoader() {
                        @Override
                        public void displayImage(Context context, Object path, ImageView imageView) {
                            try {
                                // The path argument is the banner entry, and its banner_url is
                                // loaded stretched to the view with FIT_XY. A cast or load failure
                                // is printed and leaves that page's image empty.
                                BannerResponse.BannerInfo info = (BannerResponse.BannerInfo) path;
                                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                                com.norvavel.sxyx.util.glide.ImageLoaderImpl.getInstance().displayNoCrop(info.banner_url, imageView);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    })
                    .setOnBannerListener(position -> {
                        try {
                            if (banner_list != null) {
                                BannerResponse.BannerInfo info = banner_list.get(position);
                                if (info != null) {
                                    // Dispatches on jump_type: 0 opens the URL through a system
                                    // browser chooser, 1 opens it in WebActivity, 2 opens an
                                    // internal page chosen by publish_type, and 3 opens
                                    // HeadLineDetailActivity. Types 0 and 1 do nothing when
                                    // http_url is null or empty, and any other jump_type is
                                    // ignored.
                                    if (info.jump_type == 0) {
                                        //跳转第三方浏览器
                                        if (info.http_url != null && info.http_url.length() > 0) {
                                            Context context = view.getContext();
                                            Intent intent = new Intent();
                                            intent.setAction("android.intent.action.VIEW");
                                            intent.setData(Uri.parse(info.http_url));
                                            context.startActivity(Intent.createChooser(intent, context.getString(R.string.please_select_browser)));
                                        }
                                    } else if (info.jump_type == 1) {
                                        //跳转h5
                                        if (info.http_url != null && info.http_url.length() > 0) {
                                            WebActivity.start(view.getContext(), view.getContext().getString(R.string.ad), info.http_url);
                                        }
                                    } else if (info.jump_type == 2) {
                                        //跳转内部页面
                                        switch (info.publish_type) {
                                            // publish_type 1 to 4 open DemandDetailActivity,
                                            // SupplyDetailActivity, ServiceDetailActivity and
                                            // ServiceDemandDetailActivity, each keyed by
                                            // publish_id. Other values fall through without
                                            // navigating.
                                            case 1://需求详情
                                                DemandDetailActivity.start(view.getContext(), info.publish_id);
                                                break;
                                            case 2://供应详情
                                                SupplyDetailActivity.start(view.getContext(), info.publish_id);
                                                break;
                                            case 3://一手服务
                                                ServiceDetailActivity.start(view.getContext(), info.publish_id);
                                                break;
                                            case 4://二手服务
                                                ServiceDemandDetailActivity.start(view.getContext(), info.publish_id);
                                                break;
                                        }
                                    } else if (info.jump_type == 3) {
                                        //跳转头条新闻
                                        HeadLineDetailActivity.load(
                                                view.getContext(),
                                                Preferences.getLanguage(), UserInfoCache.getInstance().getUserInfo(),
                                                info.news_type_name,
                                                info.title,
                                                info.news_id,
                                                info.post_date,
                                                null,
                                                null,
                                                info.banner_url,
                                                "");
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    });
        }

        /**
         * Only a List payload is accepted; anything else, including null, leaves the banner
         * showing its previous images.
         */
        @Override
        public void bindData(Object data) {
            if (data != null && data instanceof List) {
                banner_list = (List) data;
                // Auto-play is halted before the images are swapped, and start() then runs the
                // banner with the new list. The offscreen limit of size minus one asks for every
                // other page to stay loaded, so 5 banners keep 4 neighbours.
                banner.stopAutoPlay();
                banner.setImages(banner_list).setOffscreenPageLimit(banner_list.size() - 1).start();
            }
        }
    }

    //3跨境头条
    private class HeadlineViewHolder extends VH implements View.OnClickListener {
        private TextView title = $(R.id.tv_title);
        private RelativeLayout rl_root;
        private UltraViewPager ultraViewPager;
        private HeadLineViewPager adapter;

        /**
         * The pager is set up once: horizontal scroll, three offscreen pages, a bottom-centred dot
         * indicator, infinite looping and auto-scroll every 4000 ms. The adapter itself is only
         * created in bindData, because each bind builds a new HeadLineViewPager for the new list.
         */
        HeadlineViewHolder(View view) {
            super(view);
            this.title.setText("跨境头条");
            rl_root = view.findViewById(R.id.rl_root);
            rl_root.setOnClickListener(this);
            ultraViewPager = $(R.id.ultra_viewpager);
            ultraViewPager.setId(getAdapterPosition() + 1);
            //设置默认滚动方向
            ultraViewPager.setScrollMode(UltraViewPager.ScrollMode.HORIZONTAL);
            ultraViewPager.setOffscreenPageLimit(3);
            //设置光标圆点
            ultraViewPager.initIndicator();
            ultraViewPager.getIndicator()
                    .setOrientation(UltraViewPager.Orientation.HORIZONTAL)
                    .setFocusResId(R.mipmap.home_fenyexuanzhong)
                    .setNormalResId(R.mipmap.home_fenyeweixuanzhong)
                    .setIndicatorPadding(10);
            //定位对齐
            ultraViewPager.getIndicator().setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);

            ultraViewPager.setInfiniteLoop(true);
            ultraViewPager.setAutoScroll(4000);//设置自动滚动
        }

        /**
         * Every bind replaces the pager adapter with a fresh one over the given list, then
         * rebuilds the indicator so its dot count matches the new page count. A payload that is
         * not a list throws into the outer catch.
         */
        @Override
        public void bindData(Object data) {
            itemView.setTag(data);
            List list = (List) data;
            adapter = new HeadLineViewPager(list);
            ultraViewPager.setAdapter(adapter);
            ultraViewPager.getIndicator().build();
        }

        /**
         * Tapping the rl_root area opens NewsActivity.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rl_root:
                    NewsActivity.start(context);
                    break;
                default:
                    break;
            }
        }
    }

    //头条页面ViewPager
    private class HeadLineViewPager extends PagerAdapter {
        /**
         * Headlines are shown two per page: entry 2n goes in the first slot of page n and entry
         * 2n+1 in the second.
         */
        private List<HeadlineListResponse.HeadlineInfo> list;

        public HeadLineViewPager(List<HeadlineListResponse.HeadlineInfo> list) {
            this.list = list;
        }

        /**
         * Rounds size/2 up, so 5 headlines give 3 pages, the last holding only entry 4. An empty
         * list gives 0 pages, and a null list is treated as empty.
         */
        @Override
        public int getCount() {
            if (list == null) {
                return 0;
            }
            if (list.size() % 2 == 0) {
                return list.size() / 2;
            } else {
                return list.size() / 2 + 1;
            }
        }

        /**
         * Inflates a fresh two-slot page on every call, with no reuse. The first slot is filled
         * from entry position*2; the second only when entry position*2+1 exists, otherwise it
         * keeps the layout's own content. Each filled slot opens its headline through
         * startNewsDetail.
         */
        @SuppressLint("SetTextI18n")
        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            LinearLayout headline = (LinearLayout) LayoutInflater.from(container.getContext()).inflate(R.layout.item_home_headline_adapter, null);
            QMUIRelativeLayout rl_content = headline.findViewById(R.id.rl_content);
            final HeadlineListResponse.HeadlineInfo info = list.get(position * 2);
            ImageView iv_icon = headline.findViewById(R.id.iv_icon);
            TextView tv_title = headline.findViewById(R.id.tv_title);
            TextView tv_type = headline.findViewById(R.id.tv_type);
            TextView tv_source = headline.findViewById(R.id.tv_source);
            TextView tv_comment = headline.findViewById(R.id.tv_comment);
            TextView tv_time = headline.findViewById(R.id.tv_time);
            rl_content.setOnClickListener(v -> {
                startNewsDetail(info);
            });
            if (info.pic_urls != null && info.pic_urls.size() > 0) {
                com.norvavel.sxyx.util.glide.ImageLoaderImpl.getInstance().displayNoCrop(info.pic_urls.get(0), iv_icon);
            }
            tv_title.setText(info.title);
            tv_type.setText(info.news_type_name);
            tv_source.setText(info.user_name);
            tv_comment.setText(info.commentsCount + " " + context.getString(R.string.comment));
            tv_time.setText(TimeUtil.convertTime(context, info.post_date));

            // For page 2 of a 5-item list, 2*2+1 = 5 is not below the size, so the second slot is
            // skipped.
            if (list.size() > position * 2 + 1) {
                QMUIRelativeLayout rl_content2 = headline.findViewById(R.id.rl_content2);
                final HeadlineListResponse.HeadlineInfo info2 = list.get(position * 2 + 1);
                ImageView iv_icon2 = headline.findViewById(R.id.iv_icon2);
                TextView tv_title2 = headline.findViewById(R.id.tv_title2);
                TextView tv_type2 = headline.findViewById(R.id.tv_type2);
                TextView tv_source2 = headline.findViewById(R.id.tv_source2);
                TextView tv_comment2 = headline.findViewById(R.id.tv_comment2);
                TextView tv_time2 = headline.findViewById(R.id.tv_time2);

                if (info2.pic_urls != null && info2.pic_urls.size() > 0) {
                    com.norvavel.sxyx.util.glide.ImageLoaderImpl.getInstance().displayNoCrop(info2.pic_urls.get(0), iv_icon2);
                }
                tv_title2.setText(info2.title);
                tv_type2.setText(info2.news_type_name);
                tv_source2.setText(info2.user_name);
                tv_comment2.setText(info2.commentsCount + " " + context.getString(R.string.comment));
                tv_time2.setText(TimeUtil.convertTime(context, info2.post_date));
                rl_content2.setOnClickListener(v -> {
                    startNewsDetail(info2);
                });

            }
            container.addView(headline);
            return headline;
        }

        /**
         * Routes a headline tap by its type. Types 0 (article) and 2 (video) open
         * HeadLineDetailActivity, but only when news_id is non-empty. Type 1 opens h5_url in
         * WebActivity, and type 3 opens it as an ad page with share data. A null entry or any
         * other type does nothing.
         */
        private void startNewsDetail(HeadlineListResponse.HeadlineInfo info) {
            if (info == null) {
                return;
            }
            switch (info.type) {
                case 0:
                    if (info.news_id != null && info.news_id.length() > 0) {
                        // The thumbnail prefers img_thumb and falls back to the first picture URL;
                        // when both are missing, the path passed on stays empty.
                        String path = info.img_thumb;
                        if (StringUtil.isEmpty(path)) {
                            if (info.pic_urls != null && info.pic_urls.size() > 0) {
                                path = info.pic_urls.get(0);
                            }
                        }
                        HeadLineDetailActivity.load(
                                context,
                                Preferences.getLanguage(), UserInfoCache.getInstance().getUserInfo(),
                                info.news_type_name,
                                info.title,
                                info.news_id,
                                info.post_date,
                                null,
                                info.video_pic,
                                path,
                                info.ad_type);
                    }
                    break;
                case 1:
                    WebActivity.start(context, context.getString(R.string.promotion), info.h5_url);
                    break;
                case 2:
                    if (info.news_id != null && info.news_id.length() > 0) {
                        // Video entries also pass video_url and video_pic, and use video_pic as
                        // the thumbnail whenever img_thumb is empty.
                        HeadLineDetailActivity.load(
                                context,
                                Preferences.getLanguage(),
                                UserInfoCache.getInstance().getUserInfo(),
                                info.news_type_name,
                                info.title,
                                info.news_id,
                                info.post_date,
                                info.video_url,
                                info.video_pic,
                                com.norvavel.sxyx.util.StringUtil.isEmpty(info.img_thumb) ? info.video_pic : info.img_thumb,
                                info.ad_type);
                    }
                    break;
                case 3:
                    // Ad pages need a non-empty h5_url. The share link joins a fixed prefix with
                    // news_id and ad_type, and the share image is the first picture when one
                    // exists.
                    if (info.h5_url != null && info.h5_url.length() > 0) {
                        ShareHelper.ShareInfo shareInfo = new ShareHelper.ShareInfo();
                        shareInfo.title = info.title;
                        shareInfo.description = "";
                        shareInfo.url = String.format("%s%s&ad_type=%s", "http://m.share.example/#/share/newsdetail?id=", info.news_id, info.ad_type);
                        if (info.pic_urls != null && info.pic_urls.size() > 0) {
                            shareInfo.image_url = info.pic_urls.get(0);
                        }
                        WebActivity.start(context, context.getString(R.string.ad_title), info.h5_url, shareInfo);
                    }
                    break;
            }
        }

        /**
         * Pages are discarded here rather than kept for reuse, unlike in the service and goods
         * pagers.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, @NonNull Object object) {
            container.removeView((LinearLayout) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    //4服务信息
    private class ServiceInfoViewHolder extends VH implements View.OnClickListener {
        TextView title = $(R.id.tv_title);
        private RelativeLayout rl_root;
        SlidingTabLayout tablayout;
        ViewPager vp_service;
        ServicePagerAdapter adapter;

        /**
         * The section title is fixed in the constructor; the tab titles and pages come only from
         * bindData.
         */
        ServiceInfoViewHolder(View view) {
            super(view);
            title.setText("服务信息");
            rl_root = view.findViewById(R.id.rl_root);
            rl_root.setOnClickListener(this);
            tablayout = $(R.id.tablayout);
            vp_service = $(R.id.vp_service);
            adapter = new ServicePagerAdapter();
            vp_service.setAdapter(adapter);
        }

        /**
         * The payload is the array of tab titles. adapter.setData resets the shared service cache
         * and rebuilds the pages before the tab strip is linked to the pager, so the tabs match
         * the new page count.
         */
        @Override
        public void bindData(Object data) {
            itemView.setTag(data);
            adapter.setData((String[]) data);
            tablayout.setViewPager(vp_service, (String[]) data);
        }

        /**
         * Opens MainActivity with extra select=1, the same target as the goods section's rl_root.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rl_root:
                    Intent it = new Intent(context, MainActivity.class);
                    it.putExtra("select", 1);
                    context.startActivity(it);
                    break;
                default:
                    break;
            }
        }

        /**
         * Forces every existing service page to be rebuilt, which makes each page run its cache
         * lookup or fetch again.
         */
        public void notifyData() {
            if (adapter != null) {
                adapter.notifyData();
            }
        }
    }

    //5商品信息
    private class GoodsInfoViewHolder extends VH implements View.OnClickListener {
        TextView title = $(R.id.tv_title);
        private RelativeLayout rl_root;
        SlidingTabLayout tablayout;
        ViewPager vp_service;
        GoodsPagerAdapter adapter;

        /**
         * Same flow as the service section, but backed by GoodsPagerAdapter and the goods cache.
         */
        GoodsInfoViewHolder(View view) {
            super(view);
            title.setText("商品信息");
            rl_root = view.findViewById(R.id.rl_root);
            rl_root.setOnClickListener(this);
            tablayout = $(R.id.tablayout);
            vp_service = $(R.id.vp_service);
            adapter = new GoodsPagerAdapter();
            vp_service.setAdapter(adapter);
        }

        @Override
        public void bindData(Object data) {
            itemView.setTag(data);
            adapter.setData((String[]) data);
            tablayout.setViewPager(vp_service, (String[]) data);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rl_root:
                    Intent it = new Intent(context, MainActivity.class);
                    it.putExtra("select", 1);
                    context.startActivity(it);
                    break;
                default:
                    break;
            }
        }

        public void notifyData() {
            if (adapter != null) {
                adapter.notifyData();
            }
        }
    }

    //服务、商品分页的刷新基类：刷新时让现有页面全部重建
    abstract private class BaseViewAdapter extends PagerAdapter {
        /**
         * How many more getItemPosition calls should still answer POSITION_NONE after a refresh.
         */
        protected int mChildCount = 0;

        /**
         * While the countdown is positive, each call answers POSITION_NONE, which makes ViewPager
         * destroy and re-instantiate that page. Once it reaches zero, the default PagerAdapter
         * answer is used. With 3 tabs, a refresh marks the first 3 queried pages as changed.
         */
        @Override
        public int getItemPosition(Object object) {
            if (mChildCount > 0) {
                mChildCount--;
                return POSITION_NONE;
            }
            return super.getItemPosition(object);
        }

        /**
         * Arms the countdown with the current page count before the superclass call, during which
         * ViewPager queries getItemPosition, so the counter is set before it is read.
         */
        @Override
        public void notifyDataSetChanged() {
            mChildCount = getCount();
            super.notifyDataSetChanged();
        }

        /**
         * Entry point used by the section holders and by setData to force that full rebuild.
         */
        public void notifyData() {
            notifyDataSetChanged();
        }
    }

    /**
     * Tab pager for the service section. Each page is a vertical list driven by its own
     * ServiceAdapter, and the page index decides which cache slot and endpoint that adapter uses.
     */
    private class ServicePagerAdapter extends BaseViewAdapter {
        private String[] titles;

        /**
         * Replacing the titles also drops all cached service lists by allocating a fresh array
         * sized to the tab count, so every tab loads again on its next show. A null titles array
         * throws here.
         */
        public void setData(String[] titles) {
            this.titles = titles;
            service_list = new ArrayList[titles.length];
            notifyData();
        }

        @Override
        public int getCount() {
            return titles == null ? 0 : titles.length;
        }

        /**
         * Pages removed by destroyItem are kept here and reused by instantiateItem, so the inner
         * RecyclerView and its adapter survive across page changes.
         */
        LinkedList<LinearLayout> view_cache = new LinkedList<>();

        /**
         * Takes a cached page if there is one, otherwise inflates one and attaches a new
         * ServiceAdapter. Either way, the adapter is then told which tab it now shows, which posts
         * a load for that tab's data.
         */
        @SuppressLint("SetTextI18n")
        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, final int position) {
            LinearLayout service;
            service = view_cache.pollFirst();
            if (service == null) {
                service = (LinearLayout) LayoutInflater.from(container.getContext()).inflate(R.layout.item_home_service_adapter, null);
                RecyclerView rv_service = service.findViewById(R.id.rv_service);
                ServiceAdapter adapter = new ServiceAdapter();
                rv_service.setLayoutManager(new LinearLayoutManager(context));
                rv_service.setAdapter(adapter);
            }
            // Looked up again so the reused and newly built branches share one path.
            RecyclerView rv_service = service.findViewById(R.id.rv_service);
            ((ServiceAdapter) rv_service.getAdapter()).onShow(position);
            container.addView(service);
            return service;
        }

        /**
         * The removed page is queued for reuse rather than dropped.
         */
        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            LinearLayout view = (LinearLayout) object;
            container.removeView(view);
            view_cache.add(view);
        }

        @Override
        public boolean isViewFromObject(View view, @NonNull Object object) {
            return view == object;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }

    /**
     * Goods counterpart of ServicePagerAdapter, with pages backed by GoodsAdapter and the goods
     * cache. It inflates the same page layout as the service pager.
     */
    private class GoodsPagerAdapter extends BaseViewAdapter {
        private String[] titles;

        /**
         * Reallocates goods_list to one slot per title, discarding all cached goods lists.
         */
        public void setData(String[] titles) {
            this.titles = titles;
            goods_list = new ArrayList[titles.length];
            notifyData();
        }

        @Override
        public int getCount() {
            return titles == null ? 0 : titles.length;
        }

        LinkedList<LinearLayout> view_cache = new LinkedList<>();

        /**
         * Same reuse scheme as the service pager: a cached page is pointed at the new tab index
         * through onShow.
         */
        @SuppressLint("SetTextI18n")
        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, final int position) {
            LinearLayout goods;
            goods = view_cache.pollFirst();
            if (goods == null) {
                goods = (LinearLayout) LayoutInflater.from(container.getContext()).inflate(R.layout.item_home_service_adapter, null);
                RecyclerView rv_service = goods.findViewById(R.id.rv_service);
                GoodsAdapter adapter = new GoodsAdapter();
                rv_service.setLayoutManager(new LinearLayoutManager(context));
                rv_service.setAdapter(adapter);
            }
            RecyclerView rv_service = goods.findViewById(R.id.rv_service);
            ((GoodsAdapter) rv_service.getAdapter()).onShow(position);
            container.addView(goods);
            return goods;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            LinearLayout view = (LinearLayout) object;
            container.removeView(view);
            view_cache.add(view);
        }

        @Override
        public boolean isViewFromObject(View view, @NonNull Object object) {
            return view == object;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }

    /**
     * List for one service tab. at_position is the tab index last given to onShow; both the posted
     * load and the item clicks read it, so a reused page follows the tab it was last shown for.
     */
    private class ServiceAdapter extends RecyclerView.Adapter<VH> {
        List list;
        private int at_position;
        /**
         * Serves the tab from service_list when the slot holds a non-empty list, otherwise
         * requests it. An empty cached list counts as missing and is fetched again.
         */
        private Runnable runnable = new Runnable() {
            @Override
            public void run() {
                List list = service_list[at_position];
                if (list == null || list.size() == 0) {
                    getServiceInfo(at_position);
                } else {
                    setData(list);
                }
            }
        };

        /**
         * Records the tab and posts the load rather than running it inline. instantiateItem calls
         * this for every page it creates or reuses.
         */
        private void onShow(int position) {
            at_position = position;
            handler.post(runnable);
        }

        void setData(List data) {
            list = data;
            notifyDataSetChanged();
        }

        @Override
        @NonNull
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_service_item, parent, false));
        }

        @Override
        public void onBindViewHolder(VH holder, int position) {
            try {
                holder.bindData(list.get(position));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return list == null ? 0 : list.size();
        }

        private class ViewHolder extends VH implements View.OnClickListener {
            ImageView iv_image = $(R.id.iv_image);
            TextView tv_title = $(R.id.tv_title);
            TextView tv_description = $(R.id.tv_description);
            TextView tv_name = $(R.id.tv_name);
            CountdownView countdownview = $(R.id.cdv_timer);
            TextView tipslayout = $(R.id.content);

            ViewHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(this);
            }

            /**
             * Tab 0 opens ServiceDemandDetailActivity and any other tab opens
             * ServiceDetailActivity, using the id of the entry stored as the tag in bindData.
             */
            @Override
            public void onClick(View v) {
                HomeServiceResponse.ServiceInfo info = (HomeServiceResponse.ServiceInfo) itemView.getTag();
                if (at_position == 0) {
                    ServiceDemandDetailActivity.start(itemView.getContext(), info.id);
                } else {
                    ServiceDetailActivity.start(itemView.getContext(), info.id);
                }
            }

            /**
             * Shows the entry's title, user name, first thumbnail and a countdown to end_time. The
             * image view is hidden when there is no picture, so a reused row does not keep an old
             * image.
             */
            @Override
            public void bindData(Object data) {
                itemView.setTag(data);
                HomeServiceResponse.ServiceInfo info = (HomeServiceResponse.ServiceInfo) data;
                tv_title.setText(info.title);
                // The description prefers hRRemark and uses remark only when hRRemark is null or
                // empty.
                tv_description.setText(info.hRRemark != null && info.hRRemark.length() != 0 ? info.hRRemark : info.remark);
                String str = "#" + info.service_type;

                SpannableString spannableString = new SpannableString(str);
                ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(0xFFFF9160);
                spannableString.setSpan(foregroundColorSpan, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                tv_name.setText(info.user_name);
                startTimer(countdownview, tipslayout, info);
                if (info.pic_urls != null && info.pic_urls.size() > 0) {
                    iv_image.setVisibility(View.VISIBLE);
                    com.norvavel.sxyx.util.glide.ImageLoaderImpl.getInstance().display(info.pic_urls.get(0).thumbnail_pic, iv_image);
                } else {
                    iv_image.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Tab 0 requests RECOMMEND_SERVICESSUPPLY_BYAPP and any other tab
         * RECOMMEND_SERVICESREQUIRE_BYAPP. The tab index is captured as position for the cache
         * write, while the URL reads at_position at call time.
         */
        private void getServiceInfo(final int position) {
            HttpManager.post()
                    .url(at_position == 0 ? WebAPI.RECOMMEND_SERVICESSUPPLY_BYAPP : WebAPI.RECOMMEND_SERVICESREQUIRE_BYAPP)
                    .execute(new HttpManager.ResponseCallback<HomeServiceResponse>() {
                        @Override
                        public void onSuccess(HomeServiceResponse response) {
                            // The response is cached for the tab it was requested for, even if
                            // this adapter has since moved to another tab, and it is also shown in
                            // this list.
                            service_list[position] = response.data;
                            setData(response.data);
                        }

                        // Errors and failures change nothing, so the cache slot stays empty and
                        // the next show of the tab requests it again.
                        @Override
                        public void onError(String error) {

                        }

                        @Override
                        public void onFail() {

                        }
                    });
        }

        /**
         * Starts the row's countdown through CountDownHelper, driven by end_time.
         */
        private void startTimer(CountdownView countdownview, TextView tipslayout, final HomeServiceResponse.ServiceInfo info) {
            CountDownHelper.start(countdownview, tipslayout, info.end_time, context);
        }
    }

    /**
     * List for one goods tab, mirroring ServiceAdapter with its own cache array, endpoints and row
     * layout.
     */
    private class GoodsAdapter extends RecyclerView.Adapter<VH> {
        List list;
        private int at_position;
        private Runnable runnable = new Runnable() {
            @Override
            public void run() {
                List list = goods_list[at_position];
                if (list == null || list.size() == 0) {
                    getGoodsInfo(at_position);
                } else {
                    setData(list);
                }
            }
        };

        private void onShow(int position) {
            at_position = position;
            handler.post(runnable);
        }

        void setData(List data) {
            list = data;
            notifyDataSetChanged();
        }

        @Override
        @NonNull
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_goods_item, parent, false));
        }

        @Override
        public void onBindViewHolder(VH holder, int position) {
            try {
                holder.bindData(list.get(position));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public int getItemCount() {
            return list == null ? 0 : list.size();
        }

        private class ViewHolder extends VH implements View.OnClickListener {
            ImageView iv_image = $(R.id.iv_image);
            TextView tv_title = $(R.id.tv_title);
            TextView tv_type = $(R.id.tv_type);
            TextView tv_price = $(R.id.tv_price);
            TextView tv_description = $(R.id.tv_description);
            TextView tv_name = $(R.id.tv_name);
            CountdownView countdownview = $(R.id.cdv_timer);
            TextView tipslayout = $(R.id.content);

            ViewHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(this);
            }

            /**
             * Tab 0 opens a demand detail by post_id and any other tab a supply detail by
             * supply_id. The tag is read as a service entry because the goods endpoints return the
             * same response type.
             */
            @Override
            public void onClick(View v) {
                HomeServiceResponse.ServiceInfo info = (HomeServiceResponse.ServiceInfo) itemView.getTag();
                if (at_position == 0) {
                    DemandDetailActivity.start(itemView.getContext(), info.post_id);
                } else {
                    SupplyDetailActivity.start(itemView.getContext(), info.supply_id);
                }
            }

            @Override
            public void bindData(Object data) {
                itemView.setTag(data);
                HomeServiceResponse.ServiceInfo info = (HomeServiceResponse.ServiceInfo) data;
                tv_title.setText(info.title);
                tv_description.setText(info.hRRemark != null && info.hRRemark.length() != 0 ? info.hRRemark : info.remark);
                // The type tag prefers product_type_one and falls back to product_type, then gets
                // a leading hash. The span over index 0 to 1 colours only that hash 0xFFFF9160.
                String str = "#" + (StringUtil.isEmpty(info.product_type_one) ? info.product_type : info.product_type_one);
                SpannableString spannableString = new SpannableString(str);
                ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(0xFFFF9160);
                spannableString.setSpan(foregroundColorSpan, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                tv_type.setText(spannableString);
                tv_name.setText(info.user_name);
                startTimer(countdownview, tipslayout, info);
                if (info.pic_urls != null && info.pic_urls.size() > 0) {
                    iv_image.setVisibility(View.VISIBLE);
                    com.norvavel.sxyx.util.glide.ImageLoaderImpl.getInstance().display(info.pic_urls.get(0).thumbnail_pic, iv_image);
                } else {
                    iv_image.setVisibility(View.GONE);
                }
                // When price is present it is parsed as a float and shown with two decimals, so
                // "12.5" becomes "¥12.50". A non-numeric price throws, and the adapter's catch
                // logs it. An empty price clears the text.
                if (!StringUtil.isEmpty(info.price)) {
                    tv_price.setText(com.norvavel.sxyx.util.StringUtil.changTVsize(String.format("¥%.2f", Float.parseFloat(info.price)), 0.857f, 8));

                } else {
                    tv_price.setText("");
                }

            }
        }

        /**
         * Tab 0 loads from RECOMMEND_SHOWREQUIRE_BYAPP and other tabs from
         * RECOMMEND_SHOWSUPPLY_BYAPP. Failures are ignored, leaving the cache slot empty so the
         * next show tries again.
         */
        private void getGoodsInfo(final int position) {
            HttpManager.post()
                    .url(at_position == 0 ? WebAPI.RECOMMEND_SHOWREQUIRE_BYAPP : WebAPI.RECOMMEND_SHOWSUPPLY_BYAPP)
                    .execute(new HttpManager.ResponseCallback<HomeServiceResponse>() {
                        @Override
                        public void onSuccess(HomeServiceResponse response) {
                            goods_list[position] = response.data;
                            setData(response.data);
                        }

                        @Override
                        public void onError(String error) {

                        }

                        @Override
                        public void onFail() {

                        }
                    });
        }

        private void startTimer(CountdownView countdownview, TextView tipslayout, final HomeServiceResponse.ServiceInfo info) {
            CountDownHelper.start(countdownview, tipslayout, info.end_time, context);
        }
    }

    //6实时汇率
    private class ExchangeRateViewHolder extends VH implements View.OnClickListener {
        private RelativeLayout rl_root;
        private TextView title;
        private RecyclerView recyclerView;
        private ExchangeRateTopAdapter rateadapter;

        /**
         * Rates are laid out three per row in a grid, and each cell is padded by MarginDecoration.
         */
        ExchangeRateViewHolder(View view) {
            super(view);
            rl_root = view.findViewById(R.id.rl_root);
            title = (TextView) view.findViewById(R.id.tv_title);
            recyclerView = view.findViewById(R.id.rv_top_module);
            rateadapter = new ExchangeRateTopAdapter();
            recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
            recyclerView.addItemDecoration(new MarginDecoration(context));
            recyclerView.setAdapter(rateadapter);
            rl_root.setOnClickListener(this);
        }

        /**
         * The payload list goes straight to the rate adapter, and the title is reset on every
         * bind.
         */
        @Override
        public void bindData(Object data) {
            itemView.setTag(data);
            List list = (List) data;
            rateadapter.setData(list);
            title.setText("实时汇率");
        }

        /**
         * Tapping rl_root opens RealTimeExchangeRateActivity.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rl_root:
                    RealTimeExchangeRateActivity.start(context);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Pads every item by 10 dp on each side, so two neighbouring cells end up 20 dp apart while
     * the outer edges get 10 dp.
     */
    class MarginDecoration extends RecyclerView.ItemDecoration {
        private int margin;

        private MarginDecoration(Context context) {
            margin = DisplayUtil.dp2px(context, 10);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.set(margin, margin, margin, margin);
        }
    }

    //9采购宝
    private class PurchaseViewHolder extends VH implements View.OnClickListener {
        private TextView title = $(R.id.tv_title);
        private RelativeLayout rl_root;
        private UltraViewPager ultraViewPager;
        private PurchaseViewPager adapter;

        /**
         * Unlike in the headline section, the adapter is created once here and only its data
         * changes on bind. Auto-scroll runs every 2000 ms with infinite looping.
         */
        PurchaseViewHolder(View view) {
            super(view);
            this.title.setText("采购宝");
            rl_root = itemView.findViewById(R.id.rl_root);
            rl_root.setOnClickListener(this);
            ultraViewPager = $(R.id.purchase_viewpager);
            ultraViewPager.setId(getAdapterPosition() + 1);
            //设置默认滚动方向
            ultraViewPager.setScrollMode(UltraViewPager.ScrollMode.HORIZONTAL);
            ultraViewPager.setOffscreenPageLimit(3);
            //设置光标圆点
            ultraViewPager.initIndicator();
            ultraViewPager.getIndicator()
                    .setOrientation(UltraViewPager.Orientation.HORIZONTAL)
                    .setFocusResId(R.mipmap.home_fenyexuanzhong)
                    .setNormalResId(R.mipmap.home_fenyeweixuanzhong)
                    .setIndicatorPadding(10);
            //定位对齐
            ultraViewPager.getIndicator().setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);

            ultraViewPager.setInfiniteLoop(true);
            ultraViewPager.setAutoScroll(2000);//设置自动滚动
            adapter = new PurchaseViewPager();
            ultraViewPager.setAdapter(adapter);
            ultraViewPager.getIndicator().build();
        }

        /**
         * The new list is handed to PurchaseViewPager, which notifies itself, and then the adapter
         * held by the inner ViewPager is notified as well.
         */
        @Override
        public void bindData(Object data) {
            itemView.setTag(data);
            adapter.setData((List) data);
            ultraViewPager.getViewPager().getAdapter().notifyDataSetChanged();
        }

        /**
         * The purchase list opens only for logged-in users; otherwise checkLogin starts the login
         * screen.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rl_root:
                    if (checkLogin()) {
                        MyPurchaseActivity.start(context);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    //采购宝ViewPager
    private class PurchaseViewPager extends PagerAdapter {
        /**
         * Products are shown four per page, each page a two-column grid.
         */
        private List<MyGoodsResponse.MyGoodsInfo> list;

        void setData(List<MyGoodsResponse.MyGoodsInfo> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        /**
         * Rounds size/4 up: 10 items give 2 + 1 = 3 pages, 8 items give exactly 2, and null gives
         * 0.
         */
        @Override
        public int getCount() {
            if (list == null) {
                return 0;
            } else {
                int count = list.size() / 4;
                if (list.size() % 4 == 0) {
                    return count;
                } else {
                    return count + 1;
                }
            }
        }

        /**
         * Each page is inflated fresh with its own grid adapter over a slice of the list.
         */
        @SuppressLint("SetTextI18n")
        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            LinearLayout purchase = (LinearLayout) LayoutInflater.from(container.getContext()).inflate(R.layout.item_home_purchase_adapter, null);
            RecyclerView recyclerView = purchase.findViewById(R.id.recyclerView);
            recyclerView.setLayoutManager(new GridLayoutManager(context, 2));
            PurchaseAdapter adapter = new PurchaseAdapter();
            recyclerView.setAdapter(adapter);
            // A full page takes indexes position*4 up to position*4+4, and the last partial page
            // takes the rest, so with 10 items page 2 gets subList(8, 10). The slice is a subList
            // view of the list, not a copy.
            if ((position + 1) * 4 <= list.size()) {
                adapter.setData(list.subList(position * 4, (position + 1) * 4));
            } else {
                adapter.setData(list.subList(position * 4, list.size()));
            }
            container.addView(purchase);
            return purchase;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, @NonNull Object object) {
            container.removeView((LinearLayout) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    //采购宝RecyclerView
    private class PurchaseAdapter extends RecyclerView.Adapter<VH> {
        /**
         * Grid for one purchase page; its list is the slice passed in by PurchaseViewPager.
         */
        private List list;

        void setData(List data) {
            list = data;
            notifyDataSetChanged();
        }

        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_purchase_item, parent, false));
        }

        @Override
        public void onBindViewHolder(VH holder, int position) {
            try {
                holder.bindData(list.get(position));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return list == null ? 0 : list.size();
        }

        private class ViewHolder extends VH implements View.OnClickListener {
            ImageView iv_icon = $(R.id.iv_icon);
            TextView tv_title = $(R.id.tv_title);
            TextView tv_address = $(R.id.tv_address);
            TextView tv_price = $(R.id.tv_price);

            ViewHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(this);
            }

            /**
             * Product detail opens only for logged-in users, keyed by the entry's product_id.
             */
            @Override
            public void onClick(View view) {
                if (checkLogin()) {
                    MyGoodsResponse.MyGoodsInfo info = (MyGoodsResponse.MyGoodsInfo) itemView.getTag();
                    GoodsDetailActivity.start(context, info.product_id);
                }
            }

            @Override
            public void bindData(Object data) {
                itemView.setTag(data);
                MyGoodsResponse.MyGoodsInfo info = (MyGoodsResponse.MyGoodsInfo) data;
                tv_title.setText(info.name);
                tv_price.setText(String.format("¥%s", info.price));
                // Only the first picture is loaded, and only when the pic list is non-null.
                if (info.pic != null) {
                    com.norvavel.sxyx.util.glide.ImageLoaderImpl.getInstance().display(info.pic.get(0), iv_icon);
                }
                // The address line shows the shop's cus_full_name, or stays blank when the entry
                // has no shop.
                tv_address.setText(info.shop == null ? "" : info.shop.cus_full_name);
            }
        }
    }

    //10热门服务
    private class HotServicesViewHolder extends VH implements View.OnClickListener {
        private TextView title = $(R.id.tv_title);
        private ImageView iv_choose;
        private UltraViewPager ultraViewPager;
        private HotServicesViewPager adapter;

        /**
         * Hot services scroll as cards with neighbouring cards partly visible. They loop endlessly
         * and keep a fixed height instead of measuring each page; no indicator or auto-scroll is
         * set up.
         */
        HotServicesViewHolder(View view) {
            super(view);
            this.title.setText("热门服务");
            iv_choose = view.findViewById(R.id.iv_choose);
            iv_choose.setVisibility(View.GONE);
            ultraViewPager = $(R.id.hot_viewpager);
            ultraViewPager.setId(getAdapterPosition() + 1);
            //设置默认滚动方向
            ultraViewPager.setScrollMode(UltraViewPager.ScrollMode.HORIZONTAL);
            adapter = new HotServicesViewPager();
            ultraViewPager.setAdapter(adapter);
            ultraViewPager.setMultiScreen(0.7f);//设置Item宽度占屏幕多少比例
            ultraViewPager.setAutoMeasureHeight(false);
            //设置是否能无限轮询
            ultraViewPager.setInfiniteLoop(true);
        }

        /**
         * HotServicesViewPager.setData does not notify, so this bind triggers the refresh on the
         * adapter held by the inner ViewPager.
         */
        @Override
        public void bindData(Object data) {
            itemView.setTag(data);
            adapter.setData((List) data);
            ultraViewPager.getViewPager().getAdapter().notifyDataSetChanged();
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                default:
                    break;
            }
        }
    }

    //热门服务ViewPager
    private class HotServicesViewPager extends PagerAdapter {
        /**
         * One hot service per page.
         */
        private List<HomeHotServiceInfo> list;

        void setData(List<HomeHotServiceInfo> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
        }

        /**
         * Builds a fresh card for each page; tapping the card opens ServiceDetailActivity for the
         * entry's id.
         */
        @SuppressLint("SetTextI18n")
        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View view = LayoutInflater.from(container.getContext()).inflate(R.layout.item_hot_services_adapter, null);
            TextView tv_title = view.findViewById(R.id.tv_title);
            TextView tv_type = view.findViewById(R.id.tv_type);
            TextView tv_price = view.findViewById(R.id.tv_price);
            TextView tv_content = view.findViewById(R.id.tv_content);
            ImageView iv_icon = view.findViewById(R.id.iv_icon);
            HomeHotServiceInfo info = list.get(position);
            tv_title.setText(info.title);
            tv_type.setText("#" + info.service_type);
            // An empty payMoney shows a fixed label in place of the price.
            tv_price.setText(StringUtil.isEmpty(info.payMoney) ? "价格面议" : info.payMoney);
            tv_content.setText(info.remark);
            com.norvavel.sxyx.util.glide.ImageLoaderImpl.getInstance().display(info.pic, iv_icon);
            view.setOnClickListener(view1 -> {
                ServiceDetailActivity.start(context, info.id);
            });
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    //11咨询顾问
    private class ConsultantViewHolder extends VH implements View.OnClickListener {
        private TextView title = $(R.id.tv_title);
        ImageView iv_choose;
        private UltraViewPager ultraViewPager;
        private ConsultantViewPager adapter;

        /**
         * Besides the consultant carousel, which auto-scrolls every 2000 ms, the section holds a
         * booking form. Its service field opens a picker rather than taking typed input, and its
         * button submits the name, phone and chosen service.
         */
        ConsultantViewHolder(View view) {
            super(view);
            this.title.setText("咨询顾问");
            iv_choose = view.findViewById(R.id.iv_choose);
            iv_choose.setVisibility(View.GONE);
            ultraViewPager = $(R.id.ultra_viewpager);
            ultraViewPager.setId(getAdapterPosition() + 1);
            //设置默认滚动方向
            ultraViewPager.setScrollMode(UltraViewPager.ScrollMode.HORIZONTAL);
            ultraViewPager.setOffscreenPageLimit(3);
            //设置光标圆点
            ultraViewPager.initIndicator();
            ultraViewPager.getIndicator()
                    .setOrientation(UltraViewPager.Orientation.HORIZONTAL)
                    .setFocusResId(R.mipmap.home_fenyexuanzhong)
                    .setNormalResId(R.mipmap.home_fenyeweixuanzhong)
                    .setIndicatorPadding(10);
            //定位对齐
            ultraViewPager.getIndicator().setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);

            ultraViewPager.setInfiniteLoop(true);
            ultraViewPager.setAutoScroll(2000);//设置自动滚动
            adapter = new ConsultantViewPager();
            ultraViewPager.setAdapter(adapter);
            ultraViewPager.getIndicator().build();

            et_service = $(R.id.et_service);
            et_phone = $(R.id.et_phone);
            et_name = $(R.id.et_name);
            et_service.setOnClickListener(this);
            $(R.id.btn_appointment).setOnClickListener(this);
        }

        /**
         * The payload is the consultant list. As with hot services, setData does not notify, so
         * the pager's adapter is refreshed here.
         */
        @Override
        public void bindData(Object data) {
            itemView.setTag(data);
            adapter.setData((List) data);
            ultraViewPager.getViewPager().getAdapter().notifyDataSetChanged();
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // The picker fragment is created once and reused. The listener is set again on
                // each open, and the previous choice is passed in with setCurrent. A choice writes
                // its service_name into et_service.
                case R.id.et_service:
                    if (serviceTypeFragment == null) {
                        serviceTypeFragment = ServiceTypeDialogFragment.newInstance();
                    }
                    serviceTypeFragment.setOnChooseListener(new ServiceTypeDialogFragment.OnChooseListener() {
                        @Override
                        public void onChoose(Object data) {
                            select_serviceType = (ServiceTypeResponse.ServiceTypeInfo) data;
                            et_service.setText(select_serviceType.service_name);
                        }
                    });
                    serviceTypeFragment.setCurrent(select_serviceType);
                    serviceTypeFragment.show(mAttachParent.getChildFragmentManager(), "home_service_type");

                    break;
                // Fields are checked in the order service, phone, name; the first empty one shows
                // its toast and stops the submit.
                case R.id.btn_appointment:
                    if (BaseActivity.isEmpty(et_service.getText().toString())) {
                        ToastUtil.getInstance().show(R.string.toast_need_service);
                        return;
                    }
                    if (BaseActivity.isEmpty(et_phone.getText().toString())) {
                        ToastUtil.getInstance().show(R.string.toast_phone);
                        return;
                    }
                    if (BaseActivity.isEmpty(et_name.getText().toString())) {
                        ToastUtil.getInstance().show(R.string.toast_name);
                        return;
                    }
                    appointment();

                    break;
                default:
                    break;
            }
        }

        /**
         * Form views and picker state are kept on the holder, so the chosen service type persists
         * between picker openings.
         */
        EditText et_name;
        EditText et_phone;
        TextView et_service;
        ServiceTypeDialogFragment serviceTypeFragment;
        ServiceTypeResponse.ServiceTypeInfo select_serviceType;

        /**
         * Shows the parent's loading state, posts the three form values to SUBSCRIBESERVICE, and
         * clears loading on every outcome. trade_type is the visible service name, not an id. Only
         * success shows the confirmation dialog, and only a network failure shows a toast.
         */
        private void appointment() {
            mAttachParent.loading(true);
            HttpManager
                    .post()
                    .url(WebAPI.SUBSCRIBESERVICE)
                    .addParams("name", et_name.getText().toString())
                    .addParams("phone", et_phone.getText().toString())
                    .addParams("trade_type", et_service.getText().toString())
                    .exec(new HttpManager.ResponseCallbackWrapper<Object>() {
                        @Override
                        public void onError(int code, String error) {
                            mAttachParent.loading(false);
                        }

                        @Override
                        public void onFail() {
                            mAttachParent.loading(false);
                            ToastUtil.getInstance().showNetError();
                        }

                        @Override
                        public void onSuccess(Object result) {
                            mAttachParent.loading(false);
                            AppointmentTipDialogFragment
                                    .newInstance()
                                    .show(mAttachParent.getChildFragmentManager(), "appointment");
                        }
                    });
        }
    }

    //咨询顾问ViewPager
    private class ConsultantViewPager extends PagerAdapter {
        /**
         * Consultants are shown three per page.
         */
        private List<HomeHotServiceInfo> list;

        void setData(List<HomeHotServiceInfo> list) {
            this.list = list;
        }

        /**
         * Rounds size/3 up: 7 consultants give 2 + 1 = 3 pages, the last holding just entry 6.
         */
        @Override
        public int getCount() {
            if (list == null) {
                return 0;
            } else {
                int count = list.size() / 3;
                if (list.size() % 3 == 0) {
                    return count;
                } else {
                    return count + 1;
                }
            }
        }

        @SuppressLint("SetTextI18n")
        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // The first slot takes entry position*3. Slots two and three are filled only when
            // entries position*3+1 and position*3+2 exist, otherwise they keep the layout's own
            // content.
            final LinearLayout consultant = (LinearLayout) LayoutInflater.from(container.getContext()).inflate(R.layout.item_home_consultant_adapter, null);

            {
                final HomeHotServiceInfo info = list.get(position * 3);
                TextView tv_title = consultant.findViewById(R.id.tv_title);
                TextView tv_name = consultant.findViewById(R.id.tv_name);
                TextView tv_content = consultant.findViewById(R.id.tv_content);
                ImageView iv_head = consultant.findViewById(R.id.iv_head);
                TextView tv_consultant = consultant.findViewById(R.id.tv_consultant);

                tv_title.setText(info.user_name);
                tv_name.setText(info.position);
                tv_content.setText(info.introduction);//介绍
                com.norvavel.sxyx.util.glide.ImageLoaderImpl.getInstance().displayCircle(info.user_headPicture_url, iv_head);
                // The contact button opens a customer-service chat with this consultant's user_id
                // and user_name for logged-in users, and LoginActivity otherwise; the other two
                // slots do the same.
                tv_consultant.setOnClickListener(view -> {
                    if (AppApplication.isLogin()) {
                        RongCloudHelper.startCustomService(context, info.user_id, info.user_name);
                    } else {
                        LoginActivity.start(context, true);
                    }
                });
            }

            if (list.size() > position * 3 + 1) {
                final HomeHotServiceInfo info = list.get(position * 3 + 1);
                TextView tv_title = consultant.findViewById(R.id.tv_title2);
                TextView tv_name = consultant.findViewById(R.id.tv_name2);
                TextView tv_content = consultant.findViewById(R.id.tv_content2);
                ImageView iv_head = consultant.findViewById(R.id.iv_head2);
                TextView tv_consultant = consultant.findViewById(R.id.tv_consultant2);

                tv_title.setText(info.user_name);
                tv_name.setText(info.position);
                tv_content.setText(info.introduction);//介绍
                com.norvavel.sxyx.util.glide.ImageLoaderImpl.getInstance().displayCircle(info.user_headPicture_url, iv_head);
                tv_consultant.setOnClickListener(view -> {
                    if (AppApplication.isLogin()) {
                        RongCloudHelper.startCustomService(context, info.user_id, info.user_name);
                    } else {
                        LoginActivity.start(context, true);
                    }
                });
            }

            if (list.size() > position * 3 + 2) {
                final HomeHotServiceInfo info = list.get(position * 3 + 2);

                TextView tv_title = consultant.findViewById(R.id.tv_title3);
                TextView tv_name = consultant.findViewById(R.id.tv_name3);
                TextView tv_content = consultant.findViewById(R.id.tv_content3);
                ImageView iv_head = consultant.findViewById(R.id.iv_head3);
                TextView tv_consultant = consultant.findViewById(R.id.tv_consultant3);

                tv_title.setText(info.user_name);
                tv_name.setText(info.position);
                tv_content.setText(info.introduction);//介绍
                com.norvavel.sxyx.util.glide.ImageLoaderImpl.getInstance().displayCircle(info.user_headPicture_url, iv_head);
                tv_consultant.setOnClickListener(view -> {
                    if (AppApplication.isLogin()) {
                        RongCloudHelper.startCustomService(context, info.user_id, info.user_name);
                    } else {
                        LoginActivity.start(context, true);
                    }
                });
            }

            container.addView(consultant);
            return consultant;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, @NonNull Object object) {
            container.removeView((LinearLayout) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    //12其他热点服务
    private class OtherHotServiceViewHolder extends VH implements View.OnClickListener {
        private RelativeLayout rl_root;
        private RecyclerView recyclerView;
        private TextView tv_title;
        OtherHotServiceAdapter adapter;
        private ImageView iv_ad;

        /**
         * Vertical list of service entries. rl_root opens the service demand list, and the ad
         * image opens PublishHeadLineActivity with the cached user info.
         */
        OtherHotServiceViewHolder(View view) {
            super(view);
            rl_root = view.findViewById(R.id.rl_root);
            tv_title = view.findViewById(R.id.tv_title);
            iv_ad = view.findViewById(R.id.iv_ad);
            recyclerView = view.findViewById(R.id.rv_other_service);
            adapter = new OtherHotServiceAdapter();
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            recyclerView.setAdapter(adapter);
            rl_root.setOnClickListener(this);
            iv_ad.setOnClickListener(this);
        }

        /**
         * The payload is the list of service entries, and the title is set on every bind.
         */
        @Override
        public void bindData(Object data) {
            itemView.setTag(data);
            List list = (List) data;
            adapter.setData(list);
            tv_title.setText("其他人在寻找的热门服务");
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rl_root:
                    ServiceDemandListActivity.start(context, null);
                    break;
                case R.id.iv_ad:
                    PublishHeadLineActivity.start(context, UserInfoCache.getInstance().getUserInfo());
                    break;
            }
        }
    }

    //13最新平台订单
    private class LatestOrderViewHolder extends VH implements View.OnClickListener {
        private TextView tv_title = itemView.findViewById(R.id.tv_title);
        private RelativeLayout rl_root = itemView.findViewById(R.id.rl_root);
        private AutoPollRecyclerView recyclerview = itemView.findViewById(R.id.recyclerview);
        private OrderAdapter adapter;

        /**
         * Auto-polling list that cycles the latest orders; scrolling is started on each bind.
         */
        LatestOrderViewHolder(View view) {
            super(view);
            recyclerview.setLayoutManager(new LinearLayoutManager(context));
            adapter = new OrderAdapter();
            recyclerview.setAdapter(adapter);
        }

        /**
         * The payload is a LatestOrderData whose contract list feeds the adapter.
         */
        @Override
        public void bindData(Object data) {
            itemView.setTag(data);
            LatestOrderData info = (LatestOrderData) data;
            adapter.setData(info.contract);
            recyclerview.start();
            tv_title.setText("最新平台订单");
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                default:
                    break;
            }
        }

        private class OrderAdapter extends RecyclerView.Adapter<VH> {
            private List<LatestOrderData.LatestOrderInfo> mData;

            /**
             * Only swaps the reference; no change notification is sent here.
             */
            public void setData(List<LatestOrderData.LatestOrderInfo> data) {
                this.mData = data;
            }

            @NonNull
            @Override
            public VH onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
                return new ViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_new_platform_order_items, viewGroup, false));
            }

            @Override
            public void onBindViewHolder(@NonNull VH viewHolder, int i) {
                // Rows stay unbound while there is no data or the list is empty.
                if (viewHolder instanceof ViewHolder && mData != null && !mData.isEmpty()) {
                    viewHolder.bindData(mData.get(i % mData.size()));
                }
            }

            /**
             * A count of Integer.MAX_VALUE makes the list effectively endless, and
             * onBindViewHolder wraps the index: with 3 orders, position 7 shows entry 7 % 3 = 1.
             */
            @Override
            public int getItemCount() {
                return Integer.MAX_VALUE;
            }

            class ViewHolder extends VH {
                private ImageView iv_national_flag;
                private TextView tv_country;
                private TextView tv_price;

                public ViewHolder(View view) {
                    super(view);
                    iv_national_flag = (ImageView) view.findViewById(R.id.iv_national_flag);
                    tv_country = (TextView) view.findViewById(R.id.tv_country);
                    tv_price = (TextView) view.findViewById(R.id.tv_price);
                }

                /**
                 * Shows the order's flag image, its country, and its price prefixed with CN¥.
                 */
                @Override
                public void bindData(Object data) {
                    LatestOrderData.LatestOrderInfo info = (LatestOrderData.LatestOrderInfo) data;
                    com.norvavel.sxyx.util.glide.ImageLoaderImpl.getInstance().display(info.pic, iv_national_flag);
                    tv_country.setText(info.cus_country);
                    tv_price.setText(String.format("CN¥%s", info.c_price));
                }
            }
        }
    }

    /**
     * List for the other-hot-services section. Its rows are service entries like those in the tab
     * lists, but the image comes from the single pic_url field.
     */
    private class OtherHotServiceAdapter extends RecyclerView.Adapter<VH> {
        List list;

        void setData(List data) {
            list = data;
            notifyDataSetChanged();
        }

        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_other_service_item, parent, false));
        }

        @Override
        public void onBindViewHolder(VH holder, int position) {
            try {
                holder.bindData(list.get(position));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return list == null ? 0 : list.size();
        }

        private class ViewHolder extends VH implements View.OnClickListener {
            ImageView iv_image = $(R.id.iv_image);
            TextView tv_title = $(R.id.tv_title);
            TextView tv_description = $(R.id.tv_description);
            TextView tv_type = $(R.id.tv_type);
            TextView tv_name = $(R.id.tv_name);
            CountdownView countdownview = $(R.id.cdv_timer);
            TextView tipslayout = $(R.id.content);

            ViewHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(this);
            }

            /**
             * Every row opens ServiceDemandDetailActivity for its id, whatever the tab.
             */
            @Override
            public void onClick(View v) {
                HomeServiceResponse.ServiceInfo info = (HomeServiceResponse.ServiceInfo) itemView.getTag();
                ServiceDemandDetailActivity.start(itemView.getContext(), info.id);
            }

            @Override
            public void bindData(Object data) {
                itemView.setTag(data);
                HomeServiceResponse.ServiceInfo info = (HomeServiceResponse.ServiceInfo) data;
                tv_title.setText(info.title);
                tv_description.setText(info.hRRemark != null && info.hRRemark.length() != 0 ? info.hRRemark : info.remark);
                String str = "#" + info.service_type;

                SpannableString spannableString = new SpannableString(str);
                ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(0xFFFF9160);
                spannableString.setSpan(foregroundColorSpan, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                tv_type.setText(spannableString);
                tv_name.setText(info.user_name);
                startTimer(countdownview, tipslayout, info);
                // The image appears only for a non-empty pic_url and is hidden otherwise, so a
                // reused row does not keep a previous picture.
                if (info.pic_url != null && info.pic_url.length() > 0) {
                    iv_image.setVisibility(View.VISIBLE);
                    com.norvavel.sxyx.util.glide.ImageLoaderImpl.getInstance().display(info.pic_url, iv_image);
                } else {
                    iv_image.setVisibility(View.GONE);
                }
            }
        }

        private void startTimer(CountdownView countdownview, TextView tipslayout, final HomeServiceResponse.ServiceInfo info) {
            CountDownHelper.start(countdownview, tipslayout, info.end_time, context);
        }
    }

    //7商翔通
    private class ShangXiangTongViewHolder extends VH implements View.OnClickListener {
        private RelativeLayout rl_root;
        private TextView title;
        private RecyclerView recyclerView;
        private SXTItemAdapter adapter;

        /**
         * Vertical list of module entries, separated by 12 dp bottom gaps from
         * SpacesItemDecoration.
         */
        ShangXiangTongViewHolder(View view) {
            super(view);
            rl_root = view.findViewById(R.id.rl_root);
            title = (TextView) view.findViewById(R.id.tv_title);
            recyclerView = view.findViewById(R.id.rv_items);
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            recyclerView.addItemDecoration(new SpacesItemDecoration(DisplayUtil.dp2px(context, 12)));
            adapter = new SXTItemAdapter();
            recyclerView.setAdapter(adapter);
            rl_root.setOnClickListener(this);
        }

        @Override
        public void bindData(Object data) {
            itemView.setTag(data);
            List list = (List) data;
            adapter.setData(list);
            title.setText("商翔通");
        }

        /**
         * Opens SXTHomeAct only for logged-in users.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rl_root:
                    if (!checkLogin()) {
                        return;
                    }
                    SXTHomeAct.start(context);
                    break;
            }
        }
    }

    /**
     * Adapter for the module entries; each row's go_into button launches the page chosen by the
     * entry's funcid.
     */
    private class SXTItemAdapter extends RecyclerView.Adapter<VH> {
        private List<SXTHomeResponse> list;

        public void setData(List<SXTHomeResponse> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public VH onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            return new ViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_sxt_items, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(@NonNull VH vh, int i) {
            if (vh instanceof ViewHolder) {
                vh.bindData(list.get(i));
            }
        }

        @Override
        public int getItemCount() {
            return list == null ? 0 : list.size();
        }

        class ViewHolder extends VH implements View.OnClickListener {
            private RoundedImageView imageView;
            private TextView title;
            private TextView description;
            private TextView go_into;

            public ViewHolder(View view) {
                super(view);
                imageView = (RoundedImageView) view.findViewById(R.id.imageview);
                title = (TextView) view.findViewById(R.id.title);
                description = (TextView) view.findViewById(R.id.description);
                go_into = (TextView) view.findViewById(R.id.go_into);
                go_into.setOnClickListener(this);
            }

            @Override
            public void bindData(Object data) {
                itemView.setTag(data);
                SXTHomeResponse item = (SXTHomeResponse) data;
                com.norvavel.sxyx.util.glide.ImageLoaderImpl.getInstance().display(item.getIcon(), imageView, R.mipmap.bg_img);
                title.setText(item.getTitle());
                description.setText(item.getContent());
            }

            /**
             * The login check runs first. Then funcid 0 opens SettlementAct and funcid 2 opens
             * ReceiptAct, each after setToken; other funcid values do nothing.
             */
            @Override
            public void onClick(View v) {
                SXTHomeResponse item = (SXTHomeResponse) itemView.getTag();
                if (!checkLogin()) {
                    return;
                }
                switch (v.getId()) {
                    case R.id.go_into:
                        if (item.getFuncid() == 0) {
                            setToken();
                            SettlementAct.start(itemView.getContext());
                        } else if (item.getFuncid() == 2) {
                            setToken();
                            ReceiptAct.start(itemView.getContext());
                        }
                        break;
                }
            }
        }
    }

    /**
     * Copies userCenterToken into token on the cached user info. If token is still empty, the
     * cached user info is replaced by one parsed from the stored userinfo JSON, using an empty
     * object when nothing is stored.
     */
    private void setToken() {
        UserInfoCache.getInstance().getUserInfo().token = UserInfoCache.getInstance().getUserInfo().userCenterToken;
        if (StringUtil.isEmpty(UserInfoCache.getInstance().getUserInfo().token)) {
            UserInfoCache.getInstance().setUserInfo(new Gson().fromJson(Preferences.getString("userinfo", "{}"), LoginResponse.UserInfo.class));
        }
    }

    //8商单宝
    private class ShangChanBaoViewHolder extends VH implements View.OnClickListener {
        private TextView title;
        private RelativeLayout rl_root;
        private GradientProgressBarView view1;
        private GradientProgressBarView view2;
        private GradientProgressBarView view3;
        private TextView content1;
        private TextView content2;
        private TextView content3;

        ShangChanBaoViewHolder(View view) {
            super(view);
            view1 = (GradientProgressBarView) itemView.findViewById(R.id.view1);
            view2 = (GradientProgressBarView) itemView.findViewById(R.id.view2);
            view3 = (GradientProgressBarView) itemView.findViewById(R.id.view3);
            content1 = (TextView) itemView.findViewById(R.id.content1);
            content2 = (TextView) itemView.findViewById(R.id.content2);
            content3 = (TextView) itemView.findViewById(R.id.content3);
            title = (TextView) view.findViewById(R.id.tv_title);
            rl_root = view.findViewById(R.id.rl_root);
            rl_root.setOnClickListener(this);
        }

        /**
         * The payload is a KDBStatisticsBean or null. Gradient colours are reapplied on every
         * bind, and then each bar gets its fraction and a percent label in its own colour.
         */
        @Override
        public void bindData(Object data) {
            KDBStatisticsBean bean = (KDBStatisticsBean) data;
            itemView.setTag(data);
            title.setText("商单宝");

            view1.setBackgroundShader("#FFD0C4", "#FFECE6");
            view1.setAngleShader("#FFBF8D", "#FF7753");

            view2.setBackgroundShader("#CBDAFF", "#EDF9FF");
            view2.setAngleShader("#8FDAFF", "#004BFF");

            view3.setBackgroundShader("#FFC8D5", "#FFECF6");
            view3.setAngleShader("#FF9ED0", "#FF2858");
            // A null bean shows all three bars at 0 with 0% labels and zero totals.
            if (bean == null) {
                view1.setProgress(0);
                view1.setTextAndColor("#FF7753", "0%");
                view2.setProgress(0);
                view2.setTextAndColor("#004BFF", "0%");
                view3.setProgress(0);
                view3.setTextAndColor("#FF2858", "0%");

                content1.setText("￥0");
                content2.setText("0");
                content3.setText("0");

            } else {
                // Percent strings are parsed as whole numbers and divided by 100 for the bar
                // fraction, so "45" gives 0.45 and the label "45%". A non-integer string throws
                // into the outer catch after the colours are already set.
                float p1 = Integer.parseInt(bean.getToday_order_money_percent()) / 100f;
                float p2 = Integer.parseInt(bean.getToday_order_total_percent()) / 100f;
                float p3 = Integer.parseInt(bean.getToday_customer_total_percent()) / 100f;

                view1.setProgress(p1);
                view1.setTextAndColor("#FF7753", bean.getToday_order_money_percent() + "%");
                view2.setProgress(p2);
                view2.setTextAndColor("#004BFF", bean.getToday_order_total_percent() + "%");
                view3.setProgress(p3);
                view3.setTextAndColor("#FF2858", bean.getToday_customer_total_percent() + "%");

                content1.setText(String.format("￥%s", bean.getToday_order_money()));
                content2.setText(bean.getToday_order_total());
                content3.setText(bean.getToday_customer_total());
            }
        }

        /**
         * Opens KDBHomeActivity only for logged-in users.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rl_root:
                    if (!checkLogin()) {
                        return;
                    }
                    KDBHomeActivity.start(context);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Gives each item a bottom gap of space pixels and clears its left and right offsets; other
     * items' top offset is not set here.
     */
    public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.left = 0;
            outRect.right = 0;
            outRect.bottom = space;
            // No top offset for the first item
            if (parent.getChildPosition(view) == 0)
                outRect.top = 0;
        }
    }

    /**
     * Returns true for a logged-in user. Otherwise it starts LoginActivity with true and returns
     * false, so callers simply return on false.
     */
    private boolean checkLogin() {
        if (!AppApplication.isLogin()) {
            LoginActivity.start(context, true);
            return false;
        } else {
            return true;
        }
    }

    //14洋货
    private class ForeignGoodsViewHolder extends VH implements View.OnClickListener {
        private RelativeLayout rl_root;
        private TextView title;
        private AutoPollRecyclerView rv_goods_list;
        private GoodsListAdapter adapter;

        /**
         * Horizontal auto-polling strip of goods. Scrolling starts once in the constructor rather
         * than on bind, and tapping rl_root opens KJDSHomeAct.
         */
        ForeignGoodsViewHolder(View view) {
            super(view);
            rl_root = view.findViewById(R.id.rl_root);
            title = (TextView) view.findViewById(R.id.tv_title);
            rv_goods_list = view.findViewById(R.id.rv_goods_list);
            adapter = new GoodsListAdapter();
            rv_goods_list.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
            rv_goods_list.setAdapter(adapter);
            rv_goods_list.start();
            rl_root.setOnClickListener(this);
        }

        @Override
        public void bindData(Object data) {
            itemView.setTag(data);
            List list = (List) data;
            adapter.setData(list);
            title.setText("洋货");
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rl_root:
                    KJDSHomeAct.start(context);
                    break;
            }
        }

        /**
         * Endless goods strip: the count is Integer.MAX_VALUE and positions wrap around the list.
         */
        private class GoodsListAdapter extends RecyclerView.Adapter<VH> {
            private List<GoodsBean> mList;

            public void setData(List<GoodsBean> list) {
                this.mList = list;
                notifyDataSetChanged();
            }

            @NonNull
            @Override
            public VH onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
                return new ViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_goods_list, viewGroup, false));
            }

            /**
             * With 4 goods, position 10 shows item 10 % 4 = 2. A null or empty list makes this
             * throw; the catch prints it and the row stays unbound.
             */
            @Override
            public void onBindViewHolder(@NonNull VH viewHolder, int i) {
                try {
                    if (viewHolder instanceof ViewHolder) {
                        List<GoodsBean> list = mList;
                        viewHolder.bindData(list.get(i % list.size()));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public int getItemCount() {
                return Integer.MAX_VALUE;
            }

            private class ViewHolder extends VH implements View.OnClickListener {
                TextView tv_title = $(R.id.tv_title);
                TextView tv_price = $(R.id.tv_price);
                TextView tv_pay_number = $(R.id.tv_pay_number);
                ImageView iv_icon = $(R.id.iv_icon);

                /**
                 * The image height is set from the display width as (width - 80) / 2 pixels, so a
                 * display 1080 pixels wide gives 500.
                 */
                ViewHolder(View itemView) {
                    super(itemView);
                    //按屏幕宽度重设图片高度
                    WindowManager wm = (WindowManager) itemView.getContext().getSystemService(Context.WINDOW_SERVICE);
                    int width = wm.getDefaultDisplay().getWidth();
                    width = (width - 80) / 2;

                    ViewGroup.LayoutParams layoutParams = iv_icon.getLayoutParams();
                    layoutParams.height = width;
                    iv_icon.setLayoutParams(layoutParams);
                    itemView.setOnClickListener(this);
                }

                /**
                 * Fast repeated taps are ignored, and any item opens KJDSHomeAct rather than a
                 * detail page for that item.
                 */
                @Override
                public void onClick(View v) {
                    if (UIHelper.isFastDoubleClick()) return;
                    KJDSHomeAct.start(context);
                }

                /**
                 * Shows the title, the price text and a sells count formatted through the
                 * pay_number string; the image loads only when getPics() is non-null.
                 */
                @Override
                public void bindData(Object data) {
                    itemView.setTag(data);
                    GoodsBean info = (GoodsBean) data;
                    tv_title.setText(info.getTitle());
                    tv_price.setText(info.getPrice());
                    tv_pay_number.setText(context.getString(R.string.pay_number, info.getSells()));
                    if (info.getPics() != null) {
                        ImageLoaderImpl.getInstance().display(context, info.getPics(), iv_icon);
                    }
                }
            }
        }
    }

    private class RestaurantViewHolder extends VH implements View.OnClickListener {
        private TextView title;
        private RelativeLayout rl_root;
        private RoundedImageView imageView;
        private TextView tv_restaurant_name;
        private TextView tv_sell_count;
        private AutoPollRecyclerView recyclerView;
        GoodsListitemAdapter adapter;

        /**
         * Store section showing the store's name, monthly sales, cover image and an endless strip
         * of its products; the strip starts polling in the constructor.
         */
        RestaurantViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.tv_title);
            rl_root = view.findViewById(R.id.rl_root);
            imageView = view.findViewById(R.id.iv_icon);
            tv_restaurant_name = view.findViewById(R.id.tv_content);
            tv_sell_count = view.findViewById(R.id.tv_sales);
            recyclerView = view.findViewById(R.id.recyclerView_goods);
            adapter = new GoodsListitemAdapter();
            recyclerView.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
            recyclerView.setAdapter(adapter);
            recyclerView.start();
            title.setText("餐厅");
            rl_root.setOnClickListener(this);
        }

        /**
         * The payload is an SCStoreInfo, and the monthly count is inserted with %d.
         */
        @Override
        public void bindData(Object data) {
            itemView.setTag(data);
            SCStoreInfo info = (SCStoreInfo) data;
            tv_restaurant_name.setText(info.getShop_name());
            tv_sell_count.setText(String.format("月售%d笔", info.getMonth_num()));
            com.norvavel.sxyx.util.glide.ImageLoaderImpl.getInstance().display(info.getCover_url(), imageView);
            adapter.setData(info);
        }

        /**
         * Login is checked before any branch, and a tap on rl_root then opens SCHomeAct.
         */
        @Override
        public void onClick(View v) {
            if (!checkLogin()) return;
            switch (v.getId()) {
                case R.id.rl_root:
                    //点击进入首页
                    SCHomeAct.start(context);
                    break;
            }
        }
    }

    /**
     * Endless strip over the store's products_list, with the position taken modulo its size: with
     * 5 products, position 12 shows product 2.
     */
    private class GoodsListitemAdapter extends RecyclerView.Adapter<VH> {
        private SCStoreInfo storeInfo;

        void setData(SCStoreInfo info) {
            this.storeInfo = info;
            notifyDataSetChanged();
        }

        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sc_goods, parent, false));
        }

        @Override
        public void onBindViewHolder(VH holder, int position) {
            if (holder instanceof ViewHolder) {
                List<GoodsInfo> list = storeInfo.getProducts_list();
                holder.bindData(list.get(position % list.size()));
            }
        }

        @Override
        public int getItemCount() {
            return Integer.MAX_VALUE;
        }

        private class ViewHolder extends VH implements View.OnClickListener {
            TextView tv_title = $(R.id.tv_title);
            TextView tv_price = $(R.id.tv_price);
            ImageView iv_icon = $(R.id.iv_icon);

            /**
             * The constructor's listener forwards a tap to the item's grandparent view. bindData
             * replaces it with a listener that checks login and opens SCHomeAct, so the forwarding
             * stops applying once the row is bound.
             */
            ViewHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                View view = (View) v.getParent().getParent();
                view.performClick();
            }

            @SuppressLint("DefaultLocale")
            @Override
            public void bindData(Object data) {
                itemView.setTag(data);
                GoodsInfo info = (GoodsInfo) data;
                tv_title.setText(info.name);
                // untax_price is parsed as a float and shown with two decimals, so "3.5" becomes
                // "¥3.50".
                tv_price.setText(String.format("¥%.2f", Float.parseFloat(info.untax_price)));
                com.norvavel.sxyx.util.glide.ImageLoaderImpl.getInstance().display(info.defaultImg, iv_icon);
                itemView.setOnClickListener(view -> {
                    if (!checkLogin()) return;
                    //点击进入首页
                    SCHomeAct.start(context);
                });
            }
        }
    }
}
