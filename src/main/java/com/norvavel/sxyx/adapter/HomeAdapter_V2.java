/*
 * Drives a fixed twelve-row home list in which each position is its own view type, with one holder
 * built up front when the adapter attaches. Callers push a row's payload with setData(position,
 * data). The matching holder's bindData then fills its views, usually by tagging the item view and
 * posting a runnable that reads the tag back into a nested adapter. Rows run: spacer, hot search,
 * banner, supply chain, tools, headlines, hot services, consultants, other hot services, latest
 * orders, trade goods, import. The trade row shares typeTrade and the per-tab goods cache
 * goodsInfo_list with its nested pager and list adapters.
 */
package com.norvavel.sxyx.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import cn.iwgang.countdownview.CountdownView;

import com.norvavel.baselibrary.util.Preferences;
import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.kdb.activity.KDBHomeActivity;
import com.norvavel.kdb.activity.yxsc.SCHomeAct;
import com.norvavel.kjds.activity.KJDSHomeAct;
import com.norvavel.sxt.activity.SXTHomeAct;
import com.norvavel.sxyx.AppApplication;
import com.norvavel.sxyx.R;
import com.norvavel.sxyx.activity.home.DemandDetailActivity;
import com.norvavel.sxyx.activity.home.DemandListActivity;
import com.norvavel.sxyx.activity.home.HeadLineDetailActivity;
import com.norvavel.sxyx.activity.home.HomeSearchActivity;
import com.norvavel.sxyx.activity.home.NewsActivity;
import com.norvavel.sxyx.activity.home.PublishHeadLineActivity;
import com.norvavel.sxyx.activity.home.RealTimeExchangeRateActivity;
import com.norvavel.sxyx.activity.home.ServiceDemandDetailActivity;
import com.norvavel.sxyx.activity.home.ServiceDemandListActivity;
import com.norvavel.sxyx.activity.home.ServiceDetailActivity;
import com.norvavel.sxyx.activity.home.ServiceListActivity;
import com.norvavel.sxyx.activity.home.ShipCompanyActivity;
import com.norvavel.sxyx.activity.home.SupplyDetailActivity;
import com.norvavel.sxyx.activity.home.SupplyListActivity;
import com.norvavel.sxyx.activity.home.WebActivity;
import com.norvavel.sxyx.activity.login.LoginActivity;
import com.norvavel.sxyx.activity.mine.mypurchase.MyPurchaseActivity;
import com.norvavel.sxyx.base.BaseActivity;
import com.norvavel.sxyx.base.BaseFragment;
import com.norvavel.sxyx.base.VH;
import com.norvavel.sxyx.bean.BannerResponse;
import com.norvavel.sxyx.bean.GoodsTypeInfo;
import com.norvavel.sxyx.bean.HeadlineResponse;
import com.norvavel.sxyx.bean.HomeBottomAppInfo;
import com.norvavel.sxyx.bean.HomeHotServiceInfo;
import com.norvavel.sxyx.bean.HomeServiceResponse;
import com.norvavel.sxyx.bean.HomeTradeGoodsInfo;
import com.norvavel.sxyx.bean.HotSearchResponse;
import com.norvavel.sxyx.bean.LatestOrderData;
import com.norvavel.sxyx.bean.ServiceTypeResponse;
import com.norvavel.sxyx.cache.UserInfoCache;
import com.norvavel.sxyx.fragment.AppointmentTipDialogFragment;
import com.norvavel.sxyx.fragment.ServiceTypeDialogFragment;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.WebAPI;
import com.norvavel.sxyx.tool.RongCloudHelper;
import com.norvavel.sxyx.util.CountDownHelper;
import com.norvavel.sxyx.util.glide.ImageLoaderImpl;
import com.norvavel.sxyx.widget.MarqueeView;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class HomeAdapter_V2 extends RecyclerView.Adapter<VH> {

    /**
     * One payload slot per row position, read by onBindViewHolder. Its length fixes getItemCount,
     * so it must stay equal to the number of holders built in onAttachedToRecyclerView. Slots stay
     * null until setData fills them, and several holders treat null as nothing to show yet.
     */
    private final Object[] data = new Object[12];
    /**
     * Holder per row, indexed by position and returned directly by onCreateViewHolder; entries
     * stay null until the adapter is attached to a RecyclerView.
     */
    public final VH[] viewHolder = new VH[12];
    /**
     * Created with the no-argument constructor, so it posts to the Looper of the thread that
     * builds the adapter; TradeInfoAdapter uses it to defer loading a page's goods.
     */
    private final Handler handler = new Handler();
    private BaseFragment mAttachParent;
    /**
     * Read by the trade row and its nested adapters to choose the request URL, the tag field
     * shown, the detail screen opened and the more list: 1 means demand, any other value means
     * supply. Changed only when a title tab is selected.
     */
    private int typeTrade = 1;//1为求购信息 2为供应信息
    /**
     * Per-page cache of fetched goods lists for the trade row, indexed by tab position.
     * TradePagerAdapter.setData replaces it with a fresh all-null array whenever new labels
     * arrive, which clears the cache and lets in-flight requests detect that they are stale.
     */
    public List[] goodsInfo_list;
    /**
     * Taken from the RecyclerView in onAttachedToRecyclerView and null before that, so the click
     * handlers and page creation that use it only work after attachment.
     */
    private Context context;
    /**
     * Supplied from outside and handed to the trade row's bindData when a title tab is picked; a
     * null or empty list leaves the pager's current labels in place.
     */
    private List<GoodsTypeInfo> listGoodsDemand, listGoodsSupply;//首页求购信息、供应信息标签的缓存

    /**
     * Shared by every page RecyclerView the trade pager creates, so goods rows from one page can
     * be reused by another.
     */
    private final RecyclerView.RecycledViewPool recycledViewPool = new RecyclerView.RecycledViewPool();

    public HomeAdapter_V2() {

        // Raises the pool limit for view type 0, the only type TradeInfoAdapter produces, to 15
        // held rows.
        recycledViewPool.setMaxRecycledViews(0, 15);
    }

    /**
     * Stores the payload, then notifies with it as a change payload. RecyclerView's default
     * three-argument bind falls through to onBindViewHolder below, which reads the slot. The
     * position must be 0 to 11, or the array store throws.
     */
    public void setData(int position, Object _data) {
        this.data[position] = _data;
        this.notifyItemChanged(position, _data);
    }

    /**
     * Must be called before the consultant row is used, because its dialogs and loading indicator
     * go through this fragment and its child fragment manager.
     */
    public void setAttachParent(BaseFragment attachParent) {
        mAttachParent = attachParent;
    }

    public void setListGoodsDemand(List<GoodsTypeInfo> listGoodsDemand) {
        this.listGoodsDemand = listGoodsDemand;
    }

    public void setListGoodsSupply(List<GoodsTypeInfo> listGoodsSupply) {
        this.listGoodsSupply = listGoodsSupply;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Every holder is built here once, from this RecyclerView's context; attaching to a second
        // RecyclerView rebuilds them all and replaces context.
        context = recyclerView.getContext();
        LayoutInflater layoutInflater = LayoutInflater.from(recyclerView.getContext());
        // Row 0 is an empty Space and shows nothing.
        viewHolder[0] = new VH.SpaceViewHolder(new Space(context));
        viewHolder[1] = new HotSearchViewHolder(layoutInflater.inflate(R.layout.item_home_hot_search, recyclerView, false));
        viewHolder[2] = new BannerViewHolder(layoutInflater.inflate(R.layout.item_home_banner, recyclerView, false));
        viewHolder[3] = new SupplyChainViewHolder(layoutInflater.inflate(R.layout.item_home_supply_chain, recyclerView, false));
        viewHolder[4] = new ToolViewHolder(layoutInflater.inflate(R.layout.item_home_tool, recyclerView, false));
        viewHolder[5] = new HeadlineViewHolder(layoutInflater.inflate(R.layout.item_home_headline1, recyclerView, false));
        viewHolder[6] = new HotServiceViewHolder(layoutInflater.inflate(R.layout.item_home_hot_service, recyclerView, false));
        viewHolder[7] = new ConsultantViewHolder(layoutInflater.inflate(R.layout.item_home_consultant, recyclerView, false));
        viewHolder[8] = new OtherHotServiceViewHolder(layoutInflater.inflate(R.layout.item_home_other_hot_service, recyclerView, false));
        viewHolder[9] = new ADViewHolder(layoutInflater.inflate(R.layout.item_home_ad, recyclerView, false));
        viewHolder[10] = new TradeViewHolder(layoutInflater.inflate(R.layout.item_home_trade, recyclerView, false));
        viewHolder[11] = new ImportViewHolder(layoutInflater.inflate(R.layout.item_home_import, recyclerView, false));
    }

    @Override
    public int getItemCount() {
        // Always 12, whether or not payloads have arrived; rows without data still show their
        // static layout.
        return data.length;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is a distinct view type, so RecyclerView never hands one row's holder to
        // another position, and each holder keeps its own views and state.
        return position;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        // Returns the prebuilt instance instead of inflating one. viewType equals the position, so
        // type 3, for example, yields the supply chain holder.
        return viewHolder[viewType];
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        // Any exception from a missing or mistyped payload is printed and swallowed, and that row
        // keeps showing whatever it showed before.
        try{
            Object _data = data[position];
            holder.bindData(_data);}
        catch (Exception e){e.printStackTrace();
        }
}

    @Override
    public void onViewAttachedToWindow(VH holder) {
        super.onViewAttachedToWindow(holder);
        // Auto-play runs only while the banner row is on screen; it is paired with the stop in
        // onViewDetachedFromWindow.
        if (holder instanceof BannerViewHolder) {
            ((BannerViewHolder) holder).banner.startAutoPlay();
        }
        // Refreshing on attach rebinds each visible service row, and each rebind restarts that
        // row's countdown from the item's end time.
        if (holder instanceof OtherHotServiceViewHolder){
            ((OtherHotServiceViewHolder) holder).adapter.notifyDataSetChanged();
        }
        // When the trade row re-enters the screen, its pager is forced to rebuild its pages; see
        // TradePagerAdapter.notifyDataSetChanged and getItemPosition.
        if (holder instanceof TradeViewHolder){
            ((TradeViewHolder) holder).notifyData();
        }
    }

    @Override
    public void onViewDetachedFromWindow(VH holder) {
        super.onViewDetachedFromWindow(holder);
        if (holder instanceof BannerViewHolder) {
            ((BannerViewHolder) holder).banner.stopAutoPlay();
        }
    }

    /**
     * Horizontal, non-nested list of hot searches; the row 1 payload is a HotSearchResponse that
     * is handed to HotSearchAdapter.
     */
    private class HotSearchViewHolder extends VH {
        RecyclerView recyclerView;
        HotSearchAdapter adapter;
        Runnable runnable;

        HotSearchViewHolder(View itemView) {
            super(itemView);
            recyclerView = $(R.id.rv_hot_search);
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
            adapter = new HotSearchAdapter();
            recyclerView.setAdapter(adapter);
            // Reads the tag when it runs rather than capturing the payload, so if bindData runs
            // several times before the post executes, only the latest payload is applied.
            runnable = new Runnable() {
                @Override
                public void run() {
                    HotSearchResponse response = (HotSearchResponse) itemView.getTag();
                    adapter.setData(response);
                    adapter.notifyDataSetChanged();
                }
            };
        }

        @Override
        public void bindData(Object data) {
            // The tag carries the payload to the runnable, and posting moves the nested adapter
            // update out of the current bind pass.
            itemView.setTag(data);
            itemView.post(runnable);
        }
    }

    /**
     * Image carousel over a list of BannerInfo, with each click routed by that item's jump fields.
     */
    private class BannerViewHolder extends VH {
        Banner banner;
        List<BannerResponse.BannerInfo> banner_list;

        BannerViewHolder(View itemView) {
            super(itemView);
            banner = $(R.id.banner);
            // Circle indicator, auto-play with a 3000 ms delay, and a loader that draws each
            // BannerInfo's image stretched to fill the view.
            banner.setBannerStyle(BannerConfig.CIRCLE_INDICATOR)
                    .isAutoPlay(true)
                    .setDelayTime(3000)
                    .setImageLoader(new ImageLoader() {
                        @Override
                        public void displayImage(Context context, Object item, ImageView imageView) {
                            try {
                                // Items are the BannerInfo objects passed to setImages in
                                // bindData; a failed cast or load is printed and that slot stays
                                // blank.
                                final BannerResponse.BannerInfo bannerInfo = (BannerResponse.BannerInfo) item;
                                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                                ImageLoaderImpl.getInstance().displayNoCrop(bannerInfo.banner_url, imageView);
                            }
                            catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    });
            banner.setOnBannerListener(new OnBannerListener() {
                @Override
                public void OnBannerClick(int position) {
                    try {
                        // Dispatches on jump_type: 0 opens the URL through a browser chooser, 1
                        // opens it in WebActivity, 2 opens a detail screen chosen by publish_type,
                        // and 3 opens the headline detail. Any other value, or an empty URL for 0
                        // and 1, does nothing.
                        if (banner_list != null) {//跳转广告
                            // The position comes from the banner library and indexes the same list
                            // that was given to setImages.
                            BannerResponse.BannerInfo bannerInfo = banner_list.get(position);
                            if (bannerInfo != null) {
                                if (bannerInfo.jump_type == 0) {//跳转浏览器
                                    if (bannerInfo.http_url != null && bannerInfo.http_url.length() > 0) {
                                        Context context = itemView.getContext();
                                        Intent intent = new Intent();
                                        intent.setAction(Intent.ACTION_VIEW);
                                        intent.setData(Uri.parse(bannerInfo.http_url));
                                        context.startActivity(Intent.createChooser(intent, context.getString(R.string.please_select_browser)));
                                    }
                                } else if (bannerInfo.jump_type == 1) {//jump url
                                    if (bannerInfo.http_url != null && bannerInfo.http_url.length() > 0) {
                                        WebActivity.start(itemView.getContext(), itemView.getContext().getString(R.string.ad), bannerInfo.http_url);
                                    }
                                } else if (bannerInfo.jump_type == 2) {//jump detail
                                    // publish_id is passed unchanged to each detail screen;
                                    // publish types outside 1 to 4 open nothing.
                                    switch (bannerInfo.publish_type) {//1 求购 2供应 3服务 4服务求购
                                        case 1:
                                            DemandDetailActivity.start(itemView.getContext(), bannerInfo.publish_id);
                                            break;
                                        case 2:
                                            SupplyDetailActivity.start(itemView.getContext(), bannerInfo.publish_id);
                                            break;
                                        case 3:
                                            ServiceDetailActivity.start(itemView.getContext(), bannerInfo.publish_id);
                                            break;
                                        case 4:
                                            ServiceDemandDetailActivity.start(itemView.getContext(), bannerInfo.publish_id);
                                            break;
                                    }
                                } else if (bannerInfo.jump_type == 3) {//jump head_line
                                    HeadLineDetailActivity.load(itemView.getContext(), Preferences.getLanguage(), UserInfoCache.getInstance().getUserInfo(),
                                            bannerInfo.news_type_name, bannerInfo.title, bannerInfo.news_id, bannerInfo.post_date, null, null, bannerInfo.banner_url, "");
                                }
                            }
                        }
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public void bindData(Object data) {
            // Ignores anything that is not a List, so null keeps the previous images. Auto-play is
            // stopped first so that the restart by start() begins on the new image set.
            if (data != null && data instanceof List) {
                banner_list = (List) data;
                banner.stopAutoPlay();
                banner.setImages(banner_list)
                        .setOffscreenPageLimit(banner_list.size() - 1)
                        .start();
            }
        }
    }

    /**
     * Four fixed shortcuts plus a description shown in Chinese or English; none of it depends on
     * the row's payload.
     */
    private class SupplyChainViewHolder extends VH implements View.OnClickListener {
        LinearLayout
                tv_demand_information,//需求信息
                tv_supply_information,//供应信息
                tv_buy_goods,//购买商品
                tv_provide_goods;//供应商品
        TextView tv_supply_describe, tv_supply_describe_en;

        SupplyChainViewHolder(View itemView) {
            super(itemView);
            tv_demand_information = $(R.id.tv_demand_information);
            tv_supply_information = $(R.id.tv_supply_information);
            tv_buy_goods = $(R.id.tv_buy_goods);
            tv_provide_goods = $(R.id.tv_provide_goods);
            tv_supply_describe = $(R.id.tv_supply_describe);
            tv_supply_describe_en = $(R.id.tv_supply_describe_en);
            tv_demand_information.setOnClickListener(this);
            tv_supply_information.setOnClickListener(this);
            tv_buy_goods.setOnClickListener(this);
            tv_provide_goods.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Mapping by view id: demand information opens the service demand list, supply
            // information the service list, buy goods the demand list and provide goods the supply
            // list, all with a null filter.
            switch (view.getId()) {
                case R.id.tv_demand_information:
                    ServiceDemandListActivity.start(context, null);
                    break;
                case R.id.tv_supply_information:
                    ServiceListActivity.start(context, null);
                    break;
                case R.id.tv_buy_goods:
                    DemandListActivity.start(context, null);
                    break;
                case R.id.tv_provide_goods:
                    SupplyListActivity.start(context, null);
                    break;
            }
        }

        @Override
        public void bindData(Object data) {
            // The payload is ignored; binding only switches between the Chinese and English
            // description according to the app language flag.
            if (AppApplication.getInstance().isChinese) {
                tv_supply_describe.setVisibility(View.VISIBLE);
                tv_supply_describe_en.setVisibility(View.GONE);
            } else {
                tv_supply_describe.setVisibility(View.GONE);
                tv_supply_describe_en.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Tool grid under a bilingual heading; its column count is derived from the number of tools on
     * each bind.
     */
    private class ToolViewHolder extends VH {
        ToolAdapter adapter;
        TextView tv_supply_service, tv_supply_service_en;
        RecyclerView rv_tool;

        ToolViewHolder(View itemView) {
            super(itemView);
            tv_supply_service = $(R.id.tv_supply_service);
            tv_supply_service_en = $(R.id.tv_supply_service_en);
            rv_tool = $(R.id.rv_tool);
            rv_tool.setNestedScrollingEnabled(false);
            adapter = new ToolAdapter();
            rv_tool.setAdapter(adapter);
        }

        @Override
        public void bindData(Object data) {
            if (AppApplication.getInstance().isChinese) {
                tv_supply_service.setVisibility(View.VISIBLE);
                tv_supply_service_en.setVisibility(View.GONE);
            } else {
                tv_supply_service.setVisibility(View.GONE);
                tv_supply_service_en.setVisibility(View.VISIBLE);
            }
            // A null payload keeps the previous grid. Up to five items share one row, so 4 items
            // give 4 columns. More than five are split over two rows: 7 items give 7 / 2 + 1 = 4
            // columns, and 8 give 4.
            if (data != null) {
                List list = (List) data;
                int column;
                if (list.size() <= 5) {
                    column = list.size();
                } else {
                    column = list.size() % 2 == 0 ?
                            list.size() / 2 :
                            list.size() / 2 + 1;
                }
                // A new layout manager is set on every bind so that the column count follows the
                // current list size.
                rv_tool.setLayoutManager(new GridLayoutManager(itemView.getContext(), column));
                adapter.setData(list);
            }
        }

        private class ToolAdapter extends RecyclerView.Adapter<VH> {
            List list;

            /**
             * Keeps the caller's list reference and redraws every tool.
             */
            void setData(List data) {
                list = data;
                notifyDataSetChanged();
            }

            @Override
            public VH onCreateViewHolder(ViewGroup parent, int viewType) {
                return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.item_home_tool_info, parent, false));
            }

            @Override
            public void onBindViewHolder(VH holder, int position) {
                try{
                    Object data = list.get(position);
                    holder.bindData(data);
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public int getItemCount() {
                return list == null ? 0 : list.size();
            }

            private class ViewHolder extends VH implements View.OnClickListener {
                ImageView iv_icon, iv_new;
                TextView tv_name;

                ViewHolder(View itemView) {
                    super(itemView);
                    iv_icon = $(R.id.iv_icon);
                    iv_new = $(R.id.iv_new);
                    tv_name = $(R.id.tv_name);
                    itemView.setOnClickListener(this);
                }

                @Override
                public void onClick(View view) {
                    // Unless the user is logged in, only app ids 50 and 60 go on; any other tap
                    // opens login instead. Logged-in taps are routed by the app_id string, and
                    // unknown ids do nothing.
                    HomeBottomAppInfo info = (HomeBottomAppInfo) itemView.getTag();
                    Context context = itemView.getContext();
                    if (!AppApplication.isLogin() && !"50".equals(info.app_id) && !"60".equals(info.app_id)) {//实时汇率、实时船期 允许未登录
                        LoginActivity.start(context, true);
                        return;
                    }
                    if (info != null)
                        switch (info.app_id) {
                            case "10": //我的订单
                                MyPurchaseActivity.start(context);
                                break;
                            case "20": //如跨保
                                KDBHomeActivity.start(context);
                                break;
                            case "30": //onerway
                                // Opens a fixed web address through a browser chooser.
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse("https://myaccount.onerway.com"));
                                context.startActivity(Intent.createChooser(intent, context.getString(R.string.please_select_browser)));
                                break;
                            case "40": //速享通
                                SXTHomeAct.start(context);
                                // Hides the new badge at once; the next bind shows it again if
                                // new_shangxiangtong is still 2.
                                hideNew();
                                break;
                            case "50": //实时船期
                                ShipCompanyActivity.start(context);
                                break;
                            case "60": //实时汇率
                                RealTimeExchangeRateActivity.start(context);
                                break;
                            case "70": //跨境单证
                                KJDSHomeAct.start(context);
                                // The token is copied from the cached user into a static field of
                                // the target activity right after the start call.
                                KJDSHomeAct.userToken = UserInfoCache.getInstance().getUserInfo().userCenterToken;
                                break;
                            case "80": //商享优选
                                SCHomeAct.start(context);
                                break;
                        }
                }

                @Override
                public void bindData(Object data) {
                    // The tag lets onClick find this row's tool.
                    itemView.setTag(data);
                    HomeBottomAppInfo info = (HomeBottomAppInfo) data;
                    tv_name.setText(info.name);
                    ImageLoaderImpl.getInstance().display(info.pic, iv_icon);
                    // The badge shows only when the value is exactly 2; any other value hides it,
                    // which also resets recycled rows.
                    if (info.new_shangxiangtong == 2) {
                        iv_new.setVisibility(View.VISIBLE);
                    } else {
                        iv_new.setVisibility(View.GONE);
                    }
                }

                private void hideNew() {
                    iv_new.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Scrolling headline marquee; tapping the row or any of its pages opens the news list.
     */
    private class HeadlineViewHolder extends VH implements View.OnClickListener {
        MarqueeView marqueeView;
        ImageView iv_title, iv_title_en;

        HeadlineViewHolder(View itemView) {
            super(itemView);
            marqueeView = $(R.id.marqueeView);
            iv_title = $(R.id.iv_title);
            iv_title_en = $(R.id.iv_title_en);
            // Routes a tap on any marquee page to the row's own click handler, so both paths open
            // the same screen.
            marqueeView.setOnItemClickListener(new MarqueeView.OnItemClickListener() {
                @Override
                public void onItemClick(int position, View textView) {
                    onClick(marqueeView);
                }
            });
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            NewsActivity.start(context);
        }

        @Override
        public void bindData(Object data) {
            // The title image follows the app language on every bind, even when the payload is
            // null.
            if (AppApplication.getInstance().isChinese) {
                iv_title.setVisibility(View.VISIBLE);
                iv_title_en.setVisibility(View.GONE);
            } else {
                iv_title.setVisibility(View.GONE);
                iv_title_en.setVisibility(View.VISIBLE);
            }
            if (data != null) {
                HeadlineResponse response = (HeadlineResponse) data;
                // Titles and types are parallel lists of pages, and each page holds up to two
                // headlines. The type list must have an entry wherever the title list does;
                // otherwise the thrown exception is caught by onBindViewHolder and the marquee is
                // left unchanged.
                List<List<String>> more_titles = response.getData().getTitle();
                List<List<String>> more_type = response.getData().getType();
                // An empty title list leaves the marquee as it was.
                if (more_titles.size() > 0) {
                    List<View> views = new ArrayList<>(more_titles.size());
                    // For example, titles [[a, b], [c]] give two marquee pages: the first shows a
                    // and b, and the second shows c on the left and an empty right half.
                    for (int i = 0; i < more_titles.size(); i++) {
                        List<String> text_list = more_titles.get(i);
                        List<String> type_list = more_type.get(i);
                        ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(itemView.getContext())
                                .inflate(R.layout.layout_headline, marqueeView, false);
                        // The inflated layout is read as a left and a right group, each with the
                        // type text at child 0 and the title at child 1.
                        ViewGroup leftLayout = ((ViewGroup) viewGroup.getChildAt(0));
                        ViewGroup rightLayout = ((ViewGroup) viewGroup.getChildAt(1));
                        // A missing headline clears both of its texts, so half-filled pages show a
                        // blank side.
                        if (text_list.size() > 0) {
                            ((TextView) leftLayout.getChildAt(1)).setText(text_list.get(0));
                            ((TextView) leftLayout.getChildAt(0)).setText(type_list.get(0));
                        } else {
                            ((TextView) leftLayout.getChildAt(1)).setText(null);
                            ((TextView) leftLayout.getChildAt(0)).setText(null);
                        }
                        if (text_list.size() > 1) {
                            ((TextView) rightLayout.getChildAt(1)).setText(text_list.get(1));
                            ((TextView) rightLayout.getChildAt(0)).setText(type_list.get(1));
                        } else {
                            ((TextView) rightLayout.getChildAt(1)).setText(null);
                            ((TextView) rightLayout.getChildAt(0)).setText(null);
                        }
                        views.add(viewGroup);
                    }
                    marqueeView.setViews(views);
                }
            }
        }
    }

    /**
     * Horizontal list of hot services, filled from a List payload through the same deferred tag
     * pattern as the hot search row.
     */
    private class HotServiceViewHolder extends VH {
        RecyclerView rv_service;
        HotServiceAdapter adapter;
        Runnable runnable;

        HotServiceViewHolder(View itemView) {
            super(itemView);
            rv_service = $(R.id.rv_service);
            rv_service.setNestedScrollingEnabled(false);
            rv_service.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
            adapter = new HotServiceAdapter();
            rv_service.setAdapter(adapter);
            runnable = new Runnable() {
                @Override
                public void run() {
                    // A null tag empties the list, because getItemCount treats a null list as zero
                    // items.
                    adapter.setData((List) itemView.getTag());
                }
            };
        }

        @Override
        public void bindData(Object data) {
            itemView.setTag(data);
            itemView.post(runnable);
        }

        private class HotServiceAdapter extends RecyclerView.Adapter<VH> {
            List list;

            void setData(List data) {
                list = data;
                notifyDataSetChanged();
            }

            @Override
            public VH onCreateViewHolder(ViewGroup parent, int viewType) {
                return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.item_home_hot_service_info, parent, false));
            }

            @Override
            public void onBindViewHolder(VH holder, int position) {
                try{
                    Object data = list.get(position);
                    holder.bindData(data);
                } catch (Exception e){   e.printStackTrace();
                }
            }

            @Override
            public int getItemCount() {
                return list == null ? 0 : list.size();
            }

            private class ViewHolder extends VH implements View.OnClickListener {
                TextView tv_title, tv_content, tv_type, tv_type_en, tv_price;

                ViewHolder(View itemView) {
                    super(itemView);
                    tv_title = $(R.id.tv_title);
                    tv_content = $(R.id.tv_content);
                    tv_type = $(R.id.tv_type);
                    tv_type_en = $(R.id.tv_type_en);
                    tv_price = $(R.id.tv_price);
                    itemView.setOnClickListener(this);
                }

                @Override
                public void onClick(View v) {
                    HomeHotServiceInfo info = (HomeHotServiceInfo) itemView.getTag();
                    // Opens the service detail using the id of the service stored in the tag.
                    ServiceDetailActivity.start(itemView.getContext(), info.id);
                }

                @Override
                public void bindData(Object data) {
                    itemView.setTag(data);
                    HomeHotServiceInfo info = (HomeHotServiceInfo) data;
                    tv_title.setText(info.title);
                    tv_content.setText(info.remark);
                    // Chinese shows two lines of remark and the Chinese type label; other
                    // languages show one line and the English label. Both labels are prefixed with
                    // #.
                    if (AppApplication.getInstance().isChinese) {
                        tv_content.setLines(2);
                        tv_type.setText("#" + info.service_type);
                        tv_type.setVisibility(View.VISIBLE);
                        tv_type_en.setVisibility(View.GONE);
                    } else {
                        tv_content.setLines(1);
                        tv_type_en.setText("#" + info.service_type);
                        tv_type.setVisibility(View.GONE);
                        tv_type_en.setVisibility(View.VISIBLE);
                    }
                    // When BaseActivity.isEmpty reports payMoney as empty, the price-to-negotiate
                    // text is shown instead of an amount.
                    tv_price.setText(BaseActivity.isEmpty(info.payMoney) ?
                            itemView.getContext().getString(R.string.price_discussion) :
                            "¥" + info.payMoney);
                }
            }
        }
    }

    /**
     * Vertical list of service demands with countdowns, plus a more link; it is refreshed again
     * each time the row is attached to the window.
     */
    private class OtherHotServiceViewHolder extends VH implements View.OnClickListener {
        RecyclerView rv_service;
        OtherHotServiceAdapter adapter;
        Runnable runnable;

        OtherHotServiceViewHolder(View itemView) {
            super(itemView);
            // The more link opens the service demand list with a null filter.
            $(R.id.tv_more).setOnClickListener(this);
            rv_service = $(R.id.rv_service);
            rv_service.setNestedScrollingEnabled(false);
            rv_service.setLayoutManager(new LinearLayoutManager(itemView.getContext()));
            adapter = new OtherHotServiceAdapter();
            rv_service.setAdapter(adapter);
            runnable = new Runnable() {
                @Override
                public void run() {
                    adapter.setData((List) itemView.getTag());
                }
            };
        }

        @Override
        public void onClick(View view) {
            ServiceDemandListActivity.start(itemView.getContext(), null);
        }

        @Override
        public void bindData(Object data) {
            itemView.setTag(data);
            itemView.post(runnable);
        }

        private class OtherHotServiceAdapter extends RecyclerView.Adapter<VH> {
            List list;

            void setData(List _data) {
                list = _data;
                notifyDataSetChanged();
            }

            @Override
            public VH onCreateViewHolder(ViewGroup parent, int viewType) {
                return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.item_home_other_hot_service_info, parent, false));
            }

            @Override
            public void onBindViewHolder(VH holder, int position) {
                try{
                Object data = list.get(position);
                holder.bindData(data);
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public int getItemCount() {
                return list == null ? 0 : list.size();
            }

            /**
             * Hands the item's end time to CountDownHelper. It is called on every bind, so a
             * recycled row restarts its countdown for the new item.
             */
            private void startTimer(CountdownView mCountdownView, TextView mTvCountdown, HomeServiceResponse.ServiceInfo _data) {
                CountDownHelper.start(mCountdownView,mTvCountdown, _data.end_time,context);//需求结束时间
            }

            private class ViewHolder extends VH implements View.OnClickListener {
                ImageView iv_image;
                TextView tv_title, tv_description, tv_type, tv_name;
                CountdownView countdownView;
                TextView tipslayout;

                ViewHolder(View itemView) {
                    super(itemView);
                    iv_image = $(R.id.iv_image);
                    tv_title = $(R.id.tv_title);
                    tv_description = $(R.id.tv_description);
                    tv_type = $(R.id.tv_type);
                    tv_name = $(R.id.tv_name);
                    countdownView = $(R.id.cdv_timer);
                    tipslayout = $(R.id.content);
                    itemView.setOnClickListener(this);
                }

                @Override
                public void onClick(View view) {
                    HomeServiceResponse.ServiceInfo info = (HomeServiceResponse.ServiceInfo) itemView.getTag();
                    ServiceDemandDetailActivity.start(itemView.getContext(), info.id);
                }

                @Override
                public void bindData(Object data) {
                    itemView.setTag(data);
                    HomeServiceResponse.ServiceInfo info = (HomeServiceResponse.ServiceInfo) data;
                    tv_title.setText(info.title);
                    // Prefers hRRemark when it is non-empty and otherwise falls back to remark.
                    tv_description.setText(info.hRRemark != null && info.hRRemark.length() != 0 ?
                            info.hRRemark : info.remark);
                    String tag = "#" + info.service_type;
                    SpannableString _tag = new SpannableString(tag);
                    // substring(0, 1).length() is 1 for the non-empty tag, so only the leading #
                    // gets the color span.
                    _tag.setSpan(new ForegroundColorSpan(0xFFFF9160), 0, tag.substring
                            (0, 1).length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    tv_type.setText(_tag);
                    tv_name.setText(info.user_name);
                    startTimer(countdownView,tipslayout, info);
                    // Hides the image when there is no picture URL, so a recycled row does not
                    // keep an old image visible.
                    if (info.pic_url != null && info.pic_url.length() > 0) {
                        iv_image.setVisibility(View.VISIBLE);
                        ImageLoaderImpl.getInstance().display(info.pic_url, iv_image);
                    } else {
                        iv_image.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Consultant cards with an appointment form for service type, phone and name; submitting posts
     * the form and shows a tip dialog on success.
     */
    private class ConsultantViewHolder extends VH implements View.OnClickListener {
        RecyclerView rv_consultant;
        ConsultantAdapter adapter;
        TextView et_service;
        EditText et_phone;
        EditText et_name;
        Runnable runnable;
        ServiceTypeResponse.ServiceTypeInfo select_serviceType;
        ServiceTypeDialogFragment serviceTypeFragment;

        ConsultantViewHolder(View itemView) {
            super(itemView);
            rv_consultant = $(R.id.rv_consultant);
            rv_consultant.setNestedScrollingEnabled(false);
            rv_consultant.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
            adapter = new ConsultantAdapter();
            rv_consultant.setAdapter(adapter);
            et_service = $(R.id.et_service);
            et_phone = $(R.id.et_phone);
            et_name = $(R.id.et_name);
            et_service.setOnClickListener(this);
            $(R.id.btn_appointment).setOnClickListener(this);
            runnable = new Runnable() {
                @Override
                public void run() {
                    adapter.setData((List) itemView.getTag());
                }
            };
        }

        @Override
        public void bindData(Object data) {
            itemView.setTag(data);
            itemView.post(runnable);
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                // Fields are checked in the order service, phone, name. The first empty one shows
                // its toast, and nothing is sent.
                case R.id.btn_appointment://预约
                    if (BaseActivity.isEmpty(et_service.getText().toString())) {
                        ToastUtil.getInstance().show(R.string.toast_need_service);
                    } else if (BaseActivity.isEmpty(et_phone.getText().toString())) {
                        ToastUtil.getInstance().show(R.string.toast_phone);
                    } else if (BaseActivity.isEmpty(et_name.getText().toString())) {
                        ToastUtil.getInstance().show(R.string.toast_name);
                    } else {
                        appointment();
                    }
                    break;
                case R.id.et_service:
                    // The dialog is created once and reused. Its listener is set again on each
                    // open, and it is given the last chosen type, which is null on first use.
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
                    // Needs setAttachParent to have been called, because the dialog goes on that
                    // fragment's child fragment manager.
                    serviceTypeFragment.show(mAttachParent.getChildFragmentManager(), "home_service_type");
                    break;
            }
        }

        /**
         * Sends the three typed values to WebAPI.SUBSCRIBESERVICE; trade_type carries the
         * displayed service name, not select_serviceType. Loading is turned on before the request
         * and off in each of the three outcomes. Only a network failure shows a toast, and only
         * success shows the tip dialog.
         */
        private void appointment() {
            mAttachParent.loading(true);
            HttpManager.post()
                    .url(WebAPI.SUBSCRIBESERVICE)
                    .addParams("name", et_name.getText().toString()) //姓名
                    .addParams("phone", et_phone.getText().toString()) //手机号
                    .addParams("trade_type", et_service.getText().toString())//服务类型
                    .exec(new HttpManager.ResponseCallbackWrapper<Object>() {
                        @Override
                        public void onError(int errorCode, String msg) {
                            mAttachParent.loading(false);
                        }

                        @Override
                        public void onFail() {
                            mAttachParent.loading(false);
                            ToastUtil.getInstance().showNetError();
                        }

                        @Override
                        public void onSuccess(Object data) {
                            mAttachParent.loading(false);
                            AppointmentTipDialogFragment.newInstance().show(mAttachParent.getChildFragmentManager(), "appointment");
                        }
                    });
        }

        private class ConsultantAdapter extends RecyclerView.Adapter<VH> {
            List list;

            void setData(List _data) {
                list = _data;
                notifyDataSetChanged();
            }

            @Override
            public VH onCreateViewHolder(ViewGroup parent, int viewType) {
                return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.item_home_consultant_info, parent, false));
            }

            @Override
            public void onBindViewHolder(VH holder, int position) {
                try{
                    Object data = list.get(position);
                    holder.bindData(data);
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public int getItemCount() {
                return list == null ? 0 : list.size();
            }

            private class ViewHolder extends VH implements View.OnClickListener {
                ImageView iv_head;
                TextView tv_name, tv_desc, tv_introduction;

                ViewHolder(View itemView) {
                    super(itemView);
                    iv_head = $(R.id.iv_head);
                    tv_name = $(R.id.tv_name);
                    tv_desc = $(R.id.tv_desc);
                    tv_introduction = $(R.id.tv_introduction);
                    // Only the consult button is clickable, not the whole card.
                    $(R.id.tv_consultant).setOnClickListener(this);
                }

                @Override
                public void onClick(View v) {
                    // A logged-in user starts a custom service session through RongCloudHelper
                    // with the consultant's user id and name; everyone else is sent to login.
                    if (AppApplication.isLogin()) {
                        HomeHotServiceInfo info = (HomeHotServiceInfo) itemView.getTag();
                        RongCloudHelper.startCustomService(itemView.getContext(), info.user_id, info.user_name);
                    } else {
                        LoginActivity.start(context, true);
                    }
                }

                @Override
                public void bindData(Object data) {
                    itemView.setTag(data);
                    HomeHotServiceInfo info = (HomeHotServiceInfo) data;
                    tv_name.setText(info.user_name);
                    tv_desc.setText(info.position);
                    tv_introduction.setText(info.introduction);
                    // The head picture is drawn through the circle-cropping loader.
                    ImageLoaderImpl.getInstance().displayCircle(info.user_headPicture_url, iv_head);
                }
            }
        }


    }

    /**
     * Demand and supply goods in a two-level tab layout: title tabs choose the kind, and label
     * tabs page through one goods list per label.
     */
    private class TradeViewHolder extends VH implements View.OnClickListener {
        TabLayout tablayout, tablayout_title;
        ViewPager vp_trade;
        Runnable runnable;
        TradePagerAdapter adapter;

        TradeViewHolder(View itemView) {
            super(itemView);
            $(R.id.tv_more).setOnClickListener(this);
            tablayout = $(R.id.tablayout);
            tablayout_title = $(R.id.tablayout_title);
            vp_trade = $(R.id.vp_trade);
            // Builds the first pager before the listeners are attached, so bindData and the
            // runnable always find an adapter.
            initAdapter();
            tablayout_title.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    try{
                        initAdapter();
                        if (tab.getPosition() == 0) {
                            typeTrade = 1;//求购信息标签
                            // Tab 0 is demand; every other tab is supply.
                            bindData(listGoodsDemand);
                        } else {
                            typeTrade = 2;//供应信息标签
                            bindData(listGoodsSupply);
                        }
                        itemView.post(runnable);
                    } catch (Exception e){
                        e.printStackTrace();
                    }

                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }
            });
            runnable = new Runnable() {
                @Override
                public void run() {
                    // Reads the latest labels from the tag; TradePagerAdapter.setData ignores a
                    // null or empty list.
                    List goods_Type_list = (List) itemView.getTag();
                    adapter.setData(goods_Type_list);
                }
            };
            // Gives each title tab 20 px side margins and zero padding.
            setIndicator(tablayout_title, 20, 20);
        }

        @Override
        public void onClick(View view) {
            // The more link follows the kind currently selected by the title tabs.
            if (typeTrade == 1) {
                DemandListActivity.start(context, null);
            } else {
                SupplyListActivity.start(context, null);
            }
        }

        @Override
        public void bindData(Object data) {
            // Labels are applied only while the pager has none. Once it is filled, later binds
            // update the tag but not the pages, until a title tab switch builds a new adapter.
            itemView.setTag(data);
            if (adapter.goods_Type_list == null || adapter.goods_Type_list.size() == 0) {
                itemView.post(runnable);
            }
        }

        //初始化适配器
        private void initAdapter() {
            // A new adapter also brings a new cache of page RecyclerViews and a new page list
            // adapter reference.
            adapter = new TradePagerAdapter();
            vp_trade.setAdapter(adapter);
            tablayout.setupWithViewPager(vp_trade);
            tablayout.clearOnTabSelectedListeners();//防止多次调用切换的事件
            // After the clear, only this listener reacts to label tab taps.
            tablayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                // Last selected tab position, starting at 0.
                int pre;

                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    try{int position = tab.getPosition();
                        // Scrolls smoothly only between neighbouring tabs: 0 to 1 animates, while
                        // 0 to 3 jumps directly.
                        vp_trade.setCurrentItem(position, Math.abs(position - pre) < 2);
                        pre = position;}
                    catch (Exception e){
                        e.printStackTrace();
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }
            });
        }

        /**
         * Called when the row is attached; it is skipped if no adapter exists.
         */
        public void notifyData() {
            if (adapter != null) {
                adapter.notifyData();
            }
        }

        /**
         * Treats the TabLayout's first child as the LinearLayout strip holding the tab views.
         * Margins are written into the existing LayoutParams objects, and any cast or layout
         * failure is printed and ignored.
         */
        public void setIndicator(TabLayout tabs, int leftPx, int rightPx) {
            try{
                LinearLayout tabLayout = (LinearLayout) tabs.getChildAt(0);
                int count = tabLayout.getChildCount();
                for (int i = 0; i < count; i++) {
                    View tabView = tabLayout.getChildAt(i);
                    tabView.setPadding(0, 0, 0, 0);
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                    params.leftMargin = leftPx;
                    params.rightMargin = rightPx;
                }
            } catch (Exception e){e.printStackTrace();
            }
        }

        /**
         * Pages are RecyclerViews, one per goods label, recycled through view_cache: destroyItem
         * returns a page's view, and instantiateItem takes one back or builds a new one.
         */
        private class TradePagerAdapter extends PagerAdapter {
            List<GoodsTypeInfo> goods_Type_list;
            private int mChildCount = 0;
            /**
             * The list adapter of the most recently instantiated page; it is overwritten on every
             * instantiateItem.
             */
            TradeInfoAdapter adapter;
            LinkedList<RecyclerView> view_cache = new LinkedList<>();

            private TradePagerAdapter() {
                // Starts with one ready page view.
                view_cache.add(createView());
            }
            private void setData(List<GoodsTypeInfo> _goods_Type_list) {
                // Null or empty label lists are ignored. Otherwise goodsInfo_list is replaced by
                // an all-null array sized to the label count, so each page refetches when shown,
                // and any request started against the old array is dropped.
                if (_goods_Type_list != null && _goods_Type_list.size() > 0) {
                    goods_Type_list = _goods_Type_list;
                    goodsInfo_list = new ArrayList[goods_Type_list.size()];
                    notifyDataSetChanged();
                }
            }

            private RecyclerView createView() {
                // Each page list has no item animator, a fixed size, full-size layout params and
                // the adapter-wide shared pool.
                RecyclerView rv_trade = new RecyclerView(context);
                rv_trade.setNestedScrollingEnabled(false);
                rv_trade.setHasFixedSize(true);
                rv_trade.setItemAnimator(null);
                rv_trade.setLayoutManager(new LinearLayoutManager(context));
                rv_trade.setAdapter(new TradeInfoAdapter());
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
                );
                rv_trade.setRecycledViewPool(recycledViewPool);
                rv_trade.setLayoutParams(layoutParams);
                return rv_trade;
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                // Reuses a cached page view when one exists. Its list adapter is then pointed at
                // this position and label, which posts a load through the handler.
                RecyclerView itemConvert = view_cache.pollFirst();
                if (itemConvert == null) {
                    itemConvert = createView();
                }
                container.addView(itemConvert);
                adapter = (TradeInfoAdapter) itemConvert.getAdapter();
                // Reached only when labels exist, because getCount is zero while goods_Type_list
                // is null.
                adapter.onShow(position, goods_Type_list.get(position).label_sys_id);

                return itemConvert;
            }

            public void notifyData() {
                notifyDataSetChanged();
            }

            @Override
            public void notifyDataSetChanged() {
                // Records how many pages must be dropped before the ViewPager asks getItemPosition
                // about each page.
                mChildCount = getCount();
                super.notifyDataSetChanged();
            }

            @Override
            public int getItemPosition(Object object) {
                // Answers POSITION_NONE for the next mChildCount calls, which makes the ViewPager
                // destroy and reinstantiate every current page so that each reloads. With 3
                // labels, for example, the first 3 calls return POSITION_NONE, and later calls
                // fall back to the default, POSITION_UNCHANGED.
                if (mChildCount > 0) {
                    mChildCount--;
                    return POSITION_NONE;
                }
                return super.getItemPosition(object);
            }


            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
                // Removed views go back into the cache for the next instantiateItem.
                view_cache.add((RecyclerView) object);
            }

            @Override
            public int getCount() {
                return goods_Type_list == null ? 0 : goods_Type_list.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Pages are keyed by the view itself.
                return view == object;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Label tab titles come from each label's title.
                return goods_Type_list.get(position).title;
            }
        }

        /**
         * Goods list for one label page. It loads from the shared cache or the network after
         * onShow and shows each item in a row whose fields depend on typeTrade.
         */
        private class TradeInfoAdapter extends RecyclerView.Adapter<VH> {
            List list;
            int at_position;
            String label_sys_id;
            /**
             * Runs later on the adapter-wide handler. It uses the cached list for this page if
             * that list is non-empty and otherwise fetches it, so an empty cached result triggers
             * a new request each time the page is shown.
             */
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // Reads through the outer adapter's current array, so a replaced cache is seen
                    // at once.
                    List _list = HomeAdapter_V2.this.goodsInfo_list[at_position];
                    if (_list != null && _list.size() != 0) {
                        setData(_list);
                    } else {
                        getGoods(at_position, label_sys_id);
                    }
                }
            };

            /**
             * Records which page and label this list now serves before the deferred load; a reused
             * page view simply takes the new values.
             */
            private void onShow(int position, String _label_sys_id) {
                at_position = position;
                label_sys_id = _label_sys_id;
                HomeAdapter_V2.this.handler.post(runnable);
            }

            private void setData(List _data) {
                list = _data;
                notifyDataSetChanged();
            }

            private void getGoods(final int position, String labelSysId) {
                String url;
                if (typeTrade == 1) {//需求
                    url = WebAPI.SHOWNEWPREQUIRETYPE;
                } else {
                    url = WebAPI.TRADE_GOODS;
                }
                // Captures the current cache array. If setData replaces goodsInfo_list before the
                // reply arrives, the reply belongs to an old label set and is discarded.
                final List[] cache = goodsInfo_list;
                // Asks for three goods of the label, from the endpoint that typeTrade selected
                // when the request was made.
                HttpManager.post()
                        .url(url)
                        .addParams("label_sys_id", labelSysId)
                        .addParams("pageSize", "3")
                        .exec(new HttpManager.ResponseCallbackWrapper<List<HomeTradeGoodsInfo>>() {
                            @Override
                            public void onSuccess(List<HomeTradeGoodsInfo> data) {
                                if (cache != goodsInfo_list) {
                                    return;
                                }
                                // Cached by page position, so showing the page again reuses the
                                // result without a request.
                                goodsInfo_list[position] = data;
                                setData(data);
                            }

                            // Failures and errors are silent. The page stays as it was, and
                            // because the cache slot stays null, the next show retries.
                            @Override
                            public void onFail() {
                            }

                            @Override
                            public void onError(int errorCode, String msg) {
                            }
                        });
            }

            @Override
            public VH onCreateViewHolder(ViewGroup parent, int viewType) {
                return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.item_home_trade_info, parent, false));
            }

            @Override
            public void onBindViewHolder(VH holder, int position) {
                try{
                Object _data = list.get(position);
                holder.bindData(_data);
                } catch (Exception e){  e.printStackTrace();
                }

            }

            @Override
            public int getItemCount() {
                return list == null ? 0 : list.size();
            }

            private void startTimer(CountdownView mCountdownView, TextView mTvCountdown, HomeTradeGoodsInfo _data) {
                CountDownHelper.start(mCountdownView, mTvCountdown,_data.end_time,context);//需求结束时间
            }

            private class ViewHolder extends VH implements View.OnClickListener {
                ImageView iv_image;
                TextView tv_title, tv_description, tv_type, tv_price;
                CountdownView countdownView;

                TextView tipslayout;
                Runnable runnable ;

                ViewHolder(View itemView) {
                    super(itemView);
                    iv_image = $(R.id.iv_image);
                    tv_title = $(R.id.tv_title);
                    tv_description = $(R.id.tv_description);
                    tv_type = $(R.id.tv_type);
                    tv_price = $(R.id.tv_price);
                    countdownView = $(R.id.cdv_timer);
                    tipslayout = $(R.id.content);
                    itemView.setOnClickListener(this);
                    // Fills the row from the tag when it runs, so a rebind before it executes
                    // shows only the newest item; a null tag does nothing.
                    runnable = new Runnable() {
                        @Override
                        public void run() {
                            HomeTradeGoodsInfo _data = (HomeTradeGoodsInfo) itemView.getTag();
                            if (_data == null) {
                                return;
                            }
                            tv_title.setText(_data.title);
                            // An empty remark hides the description and clears its text, so a
                            // recycled row does not keep old text.
                            if (_data.remark != null && _data.remark.length() != 0) {
                                tv_description.setText(_data.remark);
                                tv_description.setVisibility(View.VISIBLE);
                            } else {
                                tv_description.setText(null);
                                tv_description.setVisibility(View.GONE);
                            }
                            // A non-empty price is shown with a ¥ prefix; otherwise the
                            // price-to-negotiate text is shown.
                            tv_price.setText(_data.price != null && _data.price.length() != 0 ?
                                    "¥" + _data.price :
                                    itemView.getContext().getString(R.string.price_discussion));
                            startTimer(countdownView, tipslayout, _data);
                            String tag;
                            // Demand items show product_type_one and supply items show
                            // product_type, following typeTrade as it stands when the runnable
                            // runs.
                            if (typeTrade == 1) {//需求
                                tag = "#" + _data.product_type_one;
                            } else {
                                tag = "#" + _data.product_type;
                            }
                            SpannableString _tag = new SpannableString(tag);
                            // Only the first character, the #, is colored.
                            _tag.setSpan(new ForegroundColorSpan(0xFFFF9160), 0, tag.substring(0, 1).length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                            tv_type.setText(_tag);
                            if (_data.pic_url != null && _data.pic_url.length() != 0) {
                                ImageLoaderImpl.getInstance().display(_data.pic_url, iv_image);
                                iv_image.setVisibility(View.VISIBLE);
                            } else {
                                iv_image.setVisibility(View.GONE);
                            }
                        }
                    };
                }

                @Override
                public void onClick(View view) {
                    HomeTradeGoodsInfo _data = (HomeTradeGoodsInfo) itemView.getTag();
                    // Demand rows open by post_id and supply rows by supply_id.
                    if (typeTrade == 1) {//需求
                        DemandDetailActivity.start(context, _data.post_id);
                    } else {
                        SupplyDetailActivity.start(context, _data.supply_id);
                    }
                }

                @Override
                public void bindData(Object data) {
                    itemView.setTag(data);
                    itemView.post(runnable);

                }
            }

        }
    }

    /**
     * Latest-order marquee next to an ad image that opens headline publishing.
     */
    private class ADViewHolder extends VH implements View.OnClickListener {
        /**
         * Pairs of latest orders; each array gives the left and right entry of one marquee page.
         */
        List<LatestOrderData.LatestOrderInfo[]> orderInfos;
        Runnable runnable;
        MarqueeView marqueeView;
        ImageView iv_title, iv_ad;
        TextView tv_title_en;//广告标题

        ADViewHolder(View itemView) {
            super(itemView);
            marqueeView = $(R.id.marqueeView);
            iv_title = $(R.id.iv_title);
            iv_ad = $(R.id.iv_ad);
            tv_title_en = $(R.id.tv_title_en);
            $(R.id.iv_ad).setOnClickListener(this);
            runnable = new Runnable() {
                @Override
                public void run() {
                    // Builds one marquee page per pair. Each of the layout's two groups holds an
                    // image at child 0 and text at child 1.
                    if (orderInfos != null && orderInfos.size() > 0) {
                        List<View> views = new ArrayList<>(orderInfos.size());
                        for (int i = 0; i < orderInfos.size(); i++) {
                            LatestOrderData.LatestOrderInfo[] infos = orderInfos.get(i);
                            ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(itemView.getContext())
                                    .inflate(R.layout.latested_order, marqueeView, false);
                            ViewGroup info0 = ((ViewGroup) viewGroup.getChildAt(0));
                            ViewGroup info1 = ((ViewGroup) viewGroup.getChildAt(1));
                            // A null slot clears its image and text, so a page can show a single
                            // order.
                            if (infos[0] != null) {
                                LatestOrderData.LatestOrderInfo info0_0 = infos[0];
                                ImageLoaderImpl.getInstance().display(info0_0.pic, (ImageView) info0.getChildAt(0));
                                String text;
                                // Status 2 uses the finished-deal format and any other status uses
                                // the trading format, both filled with the country and then the
                                // price.
                                if ("2".equals(info0_0.status)) {//已成交
                                    text = String.format(itemView.getContext().getString(R.string.ad_finish),
                                            info0_0.cus_country,
                                            info0_0.c_price);
                                } else {//交易中
                                    text = String.format(itemView.getContext().getString(R.string.ad_trading),
                                            info0_0.cus_country,
                                            info0_0.c_price);
                                }
                                SpannableString spanText = new SpannableString(text);
                                ((TextView) info0.getChildAt(1)).setText(spanText);
                            } else {
                                ((ImageView) info0.getChildAt(0)).setImageDrawable(null);
                                ((TextView) info0.getChildAt(1)).setText(null);
                            }
                            if (infos[1] != null) {
                                LatestOrderData.LatestOrderInfo info1_0 = infos[1];
                                ImageLoaderImpl.getInstance().display(info1_0.pic, (ImageView) info1.getChildAt(0));
                                String text;
                                if ("2".equals(info1_0.status)) {//已成交
                                    text = String.format(itemView.getContext().getString(R.string.ad_finish),
                                            info1_0.cus_country,
                                            info1_0.c_price);
                                } else {//交易中
                                    text = String.format(itemView.getContext().getString(R.string.ad_trading),
                                            info1_0.cus_country,
                                            info1_0.c_price);
                                }
                                SpannableString spanText = new SpannableString(text);
                                ((TextView) info1.getChildAt(1)).setText(spanText);
                            } else {
                                ((ImageView) info1.getChildAt(0)).setImageDrawable(null);
                                ((TextView) info1.getChildAt(1)).setText(null);
                            }
                            views.add(viewGroup);
                        }
                        marqueeView.setViews(views);
                    }
                }
            };
        }

        @Override
        public void onClick(View view) {
            // Opens headline publishing for the cached user.
            if (view.getId() == R.id.iv_ad) {
                PublishHeadLineActivity.start(context, UserInfoCache.getInstance().getUserInfo());
            }
        }

        @Override
        public void bindData(Object data) {
            // The language picks the ad artwork and which title view is shown; this runs on every
            // bind.
            if (AppApplication.getInstance().isChinese) {
                iv_ad.setBackgroundResource(R.mipmap.iv_home_ad);
                iv_title.setVisibility(View.VISIBLE);
                tv_title_en.setVisibility(View.GONE);
            } else {
                iv_ad.setBackgroundResource(R.mipmap.home_banner_advertisement_en);
                iv_title.setVisibility(View.GONE);
                tv_title_en.setVisibility(View.VISIBLE);
            }
            // The order list is taken only once. After the first non-null payload, later payloads
            // are ignored and the marquee keeps its first pages.
            if (data != null && orderInfos == null) {
                orderInfos = (List) data;
                itemView.post(runnable);
            }
        }

    }

    /**
     * Two picture shortcuts that open searches, with artwork chosen by language.
     */
    private class ImportViewHolder extends VH implements View.OnClickListener {
        ImageView iv_left, iv_right;

        ImportViewHolder(View itemView) {
            super(itemView);
            iv_left = $(R.id.iv_left);
            iv_right = $(R.id.iv_right);
            iv_left.setOnClickListener(this);
            iv_right.setOnClickListener(this);
            // Sizes both images from the display width. With a width of 1080, (1080 - 80) / 2 is
            // 500, and times 1.2 gives a height of 600. The halving is integer division, so for an
            // odd difference the remainder is dropped before scaling.
            WindowManager mWm = (WindowManager) itemView.getContext().getSystemService(Context.WINDOW_SERVICE);
            int width = mWm.getDefaultDisplay().getWidth();
            double height = (width - 80) / 2 * 1.2;//80间隔
            ViewGroup.LayoutParams layoutParams = iv_left.getLayoutParams();
            layoutParams.height = (int) height;
            iv_left.setLayoutParams(layoutParams);
            layoutParams = iv_right.getLayoutParams();
            layoutParams.height = (int) height;
            iv_right.setLayoutParams(layoutParams);
        }

        @Override
        public void onClick(View view) {
            // Each image starts a home search with its localized keyword string.
            switch (view.getId()) {
                case R.id.iv_left:
                    HomeSearchActivity.start(context, itemView.getContext().getString(R.string.cooking_oil));
                    break;
                case R.id.iv_right:
                    HomeSearchActivity.start(context, itemView.getContext().getString(R.string.red_wine));
                    break;
            }
        }

        @Override
        public void bindData(Object data) {
            // Swaps the artwork by language; the payload is ignored.
            if (AppApplication.getInstance().isChinese) {
                iv_left.setBackgroundResource(R.mipmap.iv_oil);
                iv_right.setBackgroundResource(R.mipmap.iv_wine);
            } else {
                iv_left.setBackgroundResource(R.mipmap.home_banner_left);
                iv_right.setBackgroundResource(R.mipmap.home_banner_right);
            }
        }
    }
}
