/*
 * Shows one product's page. On start it requests the product details and the first two reviews
 * over HTTP, then fills an image banner, the price and title fields, a review list and an HTML
 * description in a WebView, all inside one NestedScrollView. The three tabs and the scroll
 * position drive each other: once the user has touched the scroll view, scrolling moves the tab
 * indicator, and choosing a tab scrolls to its section, offset by the top bar's measured height.
 * Buying, adding to the cart and favoriting need a non-empty token in KJDSHomeAct; without one the
 * login flow opens instead. A cart-size event refreshes the badge.
 */
package com.norvavel.kjds.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvavel.baselibrary.base.BaseActivity;
import com.norvavel.baselibrary.http.HttpManager;
import com.norvavel.baselibrary.util.BaseEventCenter;
import com.norvavel.baselibrary.util.DialogHelper;
import com.norvavel.baselibrary.util.StringUtil;
import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.baselibrary.util.glide.ImageLoaderImpl;
import com.norvavel.baselibrary.util.share.ShareHelper;
import com.norvavel.baselibrary.util.share.SharePopupWindow;
import com.norvavel.kjds.R;
import com.norvavel.kjds.adapter.GoodsDetailComentAdapter;
import com.norvavel.kjds.bean.CardSizeBean;
import com.norvavel.kjds.bean.EvaluteBean;
import com.norvavel.kjds.bean.GoodsDetailBean;
import com.norvavel.kjds.bean.ShoppingCartBean;
import com.norvavel.kjds.http.KjdsAPI;
import com.norvavel.kjds.utils.ImagePreviewFragment;
import com.norvavel.kjds.utils.KJDSEventCenter;
import com.norvavel.kjds.utils.UIHelper;
import com.norvavel.kjds.widget.GoodsDetailsPopWindow;
import com.norvavel.kjds.widget.GoodsSelectPopWindow;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

/**
 * Suppresses the lint check for the touch listener on the scroll view, which only records a flag
 * and never calls performClick.
 */
@SuppressLint("ClickableViewAccessibility")
public class KJDSGoodsDetailAct extends BaseActivity implements View.OnClickListener {
    private TabLayout tabLayout;
    private NestedScrollView scrollView;
    private RelativeLayout rl_top, rl_goods_content, rl_comments_content, rl_share;
    private int bannarHeight;
    private ViewPager viewPager;
    private TextView tv_index, tv_price, tv_old_price, tv_title, tv_freight, tv_base, tv_Goods_type,
            tv_Goods_count, tv_comments_count, tv_comments_rating, tv_no_comments, tv_comments_ratings;
    private LinearLayout ll_comments, ll_goods_details, ll_bottom;
    private RecyclerView rv_comments;
    private TextView tv_unread_count;
    /**
     * Set to true on the first touch of the scroll view and never cleared in this class. Until
     * then, scroll changes leave the tab indicator alone.
     */
    private boolean isScroll;
    private GoodsSelectPopWindow window;
    private GoodsDetailsPopWindow detailWindow;
    private GoodsDetailComentAdapter adapter;
    private WebView webView;
    private RelativeLayout rl_content;
    private GoodsDetailBean goodsDetailBean;
    private ImageView iv_collection;
    private boolean isCollection;
    private String goodsId;
    /**
     * Height of the top bar rl_top from the latest layout pass. Section tops are reduced by it so
     * a section lands just below the bar instead of under it. It stays zero until the first
     * layout.
     */
    private int heightTop;
    /**
     * lastPos is the tab last pushed to the indicator, and newPos is the tab computed from the
     * current scroll. The indicator moves only when the two differ. tabSel and the banner jump
     * also write lastPos, so the scroll listener does not push the same tab again.
     */
    private int lastPos = 0;
    private int newPos = 0;
    private SharePopupWindow sharePopupWindow;
    /**
     * FLAG_ACTIVITY_NEW_TASK lets callers start this screen from a non-Activity context. The id
     * travels under the "goodsId" key that init reads back.
     */
    public static void start(Context context,String goodsId){
        Intent intent = new Intent(context, KJDSGoodsDetailAct.class);
        intent.putExtra("goodsId",goodsId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
    @Override
    protected boolean needEventBus() {
        return true;
    }

    @Override
    protected int getLayout() {
        return R.layout.act_kjds_goods_deatil;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // Views and listeners are bound first because the request callbacks write into them.
        // goodsId must be read before syncData and getcoment, which build their URLs from it.
        initTop();
        initGoods();
        goodsId = getIntent().getStringExtra("goodsId");
        syncData();
        getcoment();
    }

    private void initTop() {
        tabLayout = $(R.id.tablayout);
        scrollView = $(R.id.scrollView);
        rl_top = $(R.id.rl_top);
        rl_share = $(R.id.rl_share);
        // Returning false leaves the gesture to the scroll view. The listener only marks that the
        // user has started scrolling.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                isScroll = true;
                return false;
            }
        });
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if (isScroll) {
                    // Example with heightTop 100, comments top 900 and details top 1500: scrollY
                    // 850 gives 950, which is at least 900, so tab 1; scrollY 1400 gives 1500, so
                    // tab 2. The first test compares scrollY without the bar height. When no test
                    // matches, newPos keeps its previous value.
                    if (scrollY >= rl_goods_content.getTop() && (heightTop + scrollY) < rl_comments_content.getTop())
                        newPos = 0;
                    if ((heightTop + scrollY) >= rl_comments_content.getTop() && (heightTop + scrollY) < ll_goods_details.getTop())
                        newPos = 1;
                    if ((scrollY + heightTop) >= ll_goods_details.getTop())
                        newPos = 2;
                    if (newPos != lastPos) {
                        // setScrollPosition only moves the indicator and does not select the tab.
                        // No tab-selected callback fires, so the page is not scrolled a second
                        // time.
                        tabLayout.setScrollPosition(newPos, 0, true);
                        lastPos = newPos;
                    }
                }
            }
        });
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                tabSel(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Reselecting also scrolls. The indicator can move without changing the selected
                // tab, so tapping that tab again must still jump to its section.
                tabSel(tab.getPosition());
            }
        });
        UIHelper.setIndicator(tabLayout,35,35);
        // The back and share icons come in two pairs, and each pair goes to the same branch in
        // onClick.
        $(R.id.iv_back2).setOnClickListener(this);
        $(R.id.iv_share2).setOnClickListener(this);
        $(R.id.iv_back).setOnClickListener(this);
        $(R.id.iv_share).setOnClickListener(this);

    }

    private void initGoods() {
        rl_goods_content = $(R.id.rl_goods_content);
        viewPager = $(R.id.banner);
        tv_index = $(R.id.tv_index);
        tv_price = $(R.id.tv_price);
        tv_old_price = $(R.id.tv_old_price);
        tv_title = $(R.id.tv_title);
        tv_freight = $(R.id.tv_freight);
        tv_base = $(R.id.tv_base);
        tv_Goods_type = $(R.id.tv_Goods_type);
        tv_Goods_count = $(R.id.tv_Goods_count);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                // Page events can arrive before syncData returns, so nothing is read from the bean
                // until it and its picture list exist.
                if (goodsDetailBean != null && goodsDetailBean.getPics() != null) {
                    // The count leaves out the trailing extra page. With 4 real pictures the list
                    // holds 5, so page 0 shows "1/4".
                    tv_index.setText((i + 1) + "/" + (goodsDetailBean.getPics().size() - 1));
                    // Reaching the last page, for example index 4 of 5, sends the pager back to
                    // index 3 and scrolls to the description. It also makes the top bar opaque and
                    // visible and hides rl_share. setCurrentItem fires this listener again for
                    // index 3, which sets the counter to "4/4".
                    if (i == goodsDetailBean.getPics().size() - 1) {
                        viewPager.setCurrentItem(goodsDetailBean.getPics().size() - 2);
                        scrollView.scrollTo(0, ll_goods_details.getTop() - heightTop);
                        lastPos = 2;
                        rl_top.setAlpha(1);
                        rl_top.setVisibility(View.VISIBLE);
                        rl_share.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        viewPager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Layout can run many times, and each pass refreshes the stored banner height to
                // the pager's current height and the top bar height to the bar's current height.
                bannarHeight = viewPager.getHeight();
                heightTop = rl_top.getHeight();
            }
        });
        // These rows open the spec picker and the freight and base detail popups through onClick.
        $(R.id.ll_sel).setOnClickListener(this);
        $(R.id.ll_freight).setOnClickListener(this);
        $(R.id.ll_base).setOnClickListener(this);
        rl_comments_content = $(R.id.rl_comments_content);
        ll_comments = $(R.id.ll_comments);
        tv_comments_count = $(R.id.tv_comments_count);
        tv_comments_rating = $(R.id.tv_comments_rating);
        tv_comments_ratings = $(R.id.tv_comments_ratings);
        tv_no_comments = $(R.id.tv_no_comments);
        rv_comments = $(R.id.rv_comments);
        // With nested scrolling off, the review list moves as part of the outer NestedScrollView
        // instead of scrolling by itself.
        rv_comments.setNestedScrollingEnabled(false);
        rv_comments.setLayoutManager(new LinearLayoutManager(this));
        adapter = new GoodsDetailComentAdapter(mContext);
        rv_comments.setAdapter(adapter);

        tv_comments_rating.setOnClickListener(this);
        tv_comments_ratings.setOnClickListener(this);

        ll_goods_details = $(R.id.ll_goods_details);
        rl_content = $(R.id.rl_content);
        // The WebView is built in code and added to rl_content. destroyWebView later detaches it
        // from that parent before destroying it.
        webView = new WebView(mContext);
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // The WRAP_CONTENT height lets the description grow to its full length, so it scrolls with
        // the page.
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        initWebview();
        rl_content.addView(webView);
        iv_collection = $(R.id.iv_collection);
        ll_bottom = $(R.id.ll_bottom);
        tv_unread_count = $(R.id.tv_unread_count);
        // The badge starts from the shared KJDSHomeAct.cardSize. A value of zero or less hides it,
        // and values above 99 show "99+", so 120 shows "99+".
        tv_unread_count.setVisibility(KJDSHomeAct.cardSize <= 0 ? View.GONE : View.VISIBLE);
        tv_unread_count.setText(KJDSHomeAct.cardSize > 99 ? "99+" : "" + KJDSHomeAct.cardSize);

        iv_collection.setOnClickListener(this);
        $(R.id.iv_card).setOnClickListener(this);
        $(R.id.tv_buy_now).setOnClickListener(this);
        $(R.id.tv_add_card).setOnClickListener(this);

        // The picker is created once here, and showPopWindow recreates it if onDestroy has nulled
        // it.
        if (window == null) window = new GoodsSelectPopWindow(this);
        window.setOnDialogClickListener(new GoodsSelectPopWindow.OnDialogClickListener() {
            @Override
            public void getType(LinkedHashMap<Integer, String> hashMap, int goodsCount) {
                // The spec text is built by reading keys 0 through size-1 in that order and
                // joining the values with spaces. For example, {0:"Red", 1:"L"} gives "Red L ".
                StringBuilder builder = new StringBuilder();
                Set<Integer> integers = hashMap.keySet();
                for (int i = 0; i < integers.size(); i++) {
                    builder.append(hashMap.get(i)).append(" ");
                }
                tv_Goods_type.setText(builder.toString());
            }

            @Override
            public void onNoDefAddress(List<ShoppingCartBean.DataBean> selList) {
                // If the user confirms, the address form opens with the selected items, so
                // ordering can continue once an address exists.
                DialogHelper.show(KJDSGoodsDetailAct.this, "暂无收货地址,创建默认地址?", "确定", "取消", new DialogHelper.DialogHelperCallback() {
                    @Override
                    public void onConfirm() {
                        KJDSAddAddressAct.startToOrder(KJDSGoodsDetailAct.this, selList);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Taps that arrive too soon after the previous one are dropped before any branch runs.
        if (UIHelper.isFastDoubleClick()) return;
        if (v.getId() == R.id.iv_back || v.getId() == R.id.iv_back2) onBackPressed();
        else if (v.getId() == R.id.iv_share || v.getId() == R.id.iv_share2){
            share();
        }
        else if (v.getId() == R.id.ll_sel) showPopWindow(GoodsSelectPopWindow.CHOOSE_TYPE, tv_Goods_type.getText().toString());
        else if (v.getId() == R.id.ll_freight) showDetailPopWindow(GoodsDetailsPopWindow.TYPE_FREIGHT);
        else if (v.getId() == R.id.ll_base) showDetailPopWindow(GoodsDetailsPopWindow.TYPE_BASE);
        else if (v.getId() == R.id.iv_collection) {
            // Favoriting needs a non-empty token; otherwise the login flow opens. The cart button
            // below has no such check.
            if(!StringUtil.isEmpty(KJDSHomeAct.userToken)){
                syncCollection();
            }else {
                KJDSHomeAct.toLogin(this);
            }
        }
        else if (v.getId() == R.id.iv_card)startActivity(new Intent(this,KJDSShopCartActivity.class));
        else if (v.getId() == R.id.tv_buy_now) {
            if(!StringUtil.isEmpty(KJDSHomeAct.userToken)){
                showPopWindow(GoodsSelectPopWindow.BUY_TYPE_BUYNOW, tv_Goods_type.getText().toString());
            }else {
                KJDSHomeAct.toLogin(this);
            }
        }
        else if (v.getId() == R.id.tv_add_card) {
            if(!StringUtil.isEmpty(KJDSHomeAct.userToken)){
                showPopWindow(GoodsSelectPopWindow.BUY_TYPE_ADDSHOPCART, tv_Goods_type.getText().toString());
            }else {
                KJDSHomeAct.toLogin(this);
            }
        }
        else if (v.getId() == R.id.tv_comments_rating || v.getId() == R.id.tv_comments_ratings)
           KJDSGoodsEvaluteActivity.start(mContext,goodsId);
    }

    private void showPopWindow(int type, String s) {
        if (window == null) window = new GoodsSelectPopWindow(this);
        // Until the product details have loaded, the picker is not shown and the tap does nothing.
        if (goodsDetailBean != null)
            window.show(ll_bottom, type, goodsDetailBean, s);
    }

    private void showDetailPopWindow(int type) {
        if (detailWindow == null) detailWindow = new GoodsDetailsPopWindow(this);
        detailWindow.show(type, ll_bottom);
    }

    /**
     * 获取商品数据
     */
    private void syncData() {
        // Both requests started in init call loading(true), and each callback of each request
        // calls loading(false).
        loading(true);
        String url = KjdsAPI.GETGOODSINFO + goodsId + "?token=" + KJDSHomeAct.userToken;
        HttpManager.getInstance().get(url, new HttpManager.ResponseCallbackWrapper<GoodsDetailBean>() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                loading(false);
                ToastUtil.getInstance().show(errorMsg);
            }

            @Override
            public void onFail() {
                loading(false);
                ToastUtil.getInstance().showNetError();
            }

            @Override
            public void onSuccess(GoodsDetailBean response) {
                loading(false);
                // A null response leaves goodsDetailBean null. The picker stays inert, and share
                // fails inside its catch.
                if (response != null) {
                    goodsDetailBean = response;
                    showData();
                }
            }
        });
    }

    private void getcoment() {
        loading(true);
        // Only the first page of two reviews is requested. The total count and star rating shown
        // come from the same response.
        String url = KjdsAPI.GETEVALUTE + "?pageIndex=1&pageSize=2&gid=" + goodsId;
        HttpManager.getInstance().get(url, new HttpManager.ResponseCallbackWrapper<EvaluteBean>() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                loading(false);
                ToastUtil.getInstance().show(errorMsg);
            }

            @Override
            public void onFail() {
                loading(false);
                ToastUtil.getInstance().showNetError();
            }

            @Override
            public void onSuccess(EvaluteBean response) {
                loading(false);
                // With no reviews, the empty-state and list views keep their layout visibility.
                if (response != null && response.getData() != null && response.getData().size() > 0) {
                    tv_no_comments.setVisibility(View.GONE);
                    ll_comments.setVisibility(View.VISIBLE);
                    rv_comments.setVisibility(View.VISIBLE);
                    tv_comments_count.setText(String.format("评价(%s)", response.getTotal()));
                    tv_comments_rating.setText(response.getStar());
                    adapter.setData(response.getData());
                }
            }
        });
    }

    private void syncCardSize() {
        String url = KjdsAPI.SHOPCARNUM + "?token=" + KJDSHomeAct.userToken;
        HttpManager.getInstance().get(url, new HttpManager.ResponseCallbackWrapper<CardSizeBean>() {
            @Override
            public void onError(int errorCode, String errorMsg) {

            }

            @Override
            public void onFail() {

            }

            @Override
            public void onSuccess(CardSizeBean response) {
                // Only a successful response replaces the badge; errors and failures leave the old
                // count. The same 99+ cap applies.
                tv_unread_count.setVisibility(response.getTotal() > 0 ? View.VISIBLE : View.GONE);
                tv_unread_count.setText(response.getTotal() > 99 ? "99+" : "" + response.getTotal());
            }
        });
    }
    private void showData() {
        tv_price.setText(goodsDetailBean.getPrice());
        tv_title.setText(goodsDetailBean.getTitle());
        tv_freight.setText(goodsDetailBean.getYf());
        tv_base.setText(goodsDetailBean.getBz());
        // Sets a strike-through on the old price; its text is not set here.
        tv_old_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        // The extra page is appended to the bean's own list, so index 0 is still the first real
        // picture when share reads it. This runs only when at least one picture exists, which
        // leaves the list with two or more entries.
        if (goodsDetailBean.getPics() != null && goodsDetailBean.getPics().size() > 0) {
            // trailing extra page; swiping onto it jumps to the details section
            goodsDetailBean.getPics().add("http://img.shop.example/30b0a6d0a6df98c389a2e7879c4b08a8");
            tv_index.setText("1/" + (goodsDetailBean.getPics().size() - 1));
            // The adapter receives the full list including the extra page, and the pager starts on
            // the first real picture.
            viewPager.setAdapter(new ImageViewAdapter(goodsDetailBean.getPics()));
            viewPager.setCurrentItem(0);
        }
        // The server HTML is wrapped in a fixed head with a device-width viewport and CSS that
        // limits images to the page width. A script after the content removes href from every
        // element so links in the description cannot be followed.
        String data = "<html>"
                + "<head><meta name=\"content-type\" content=\"text/html; charset=utf-8\"><meta http-equlv=\"Content-Type\" content=\"text/html;charset=utf-8\"><meta name=\"viewport\"" +
                " content=\"width=device-width\"><style type=\"text/css\">#news{font-size:14pt;}.image{display:block;margin:6 auto;}img{max-width:100%;height:auto;}p{font-size:14pt;line-height:30px;margin:0px auto;}" +
                ".title{width:100%;text-align:center;font-size:14pt;font-weight:bold;}body{margin:20px 10px 0 10px;word-wrap:break-word;}</style></head>"
                + "<body>" + goodsDetailBean.getContent() + "<script type=\"text/javascript\">" + "var tags=document.body.getElementsByTagName('*');"
                + "for(var i=0;i<tags.length;i++){tags[i].removeAttribute('href');" + "console.log(tags[i].tagName)}</script></body></html>";
        // A null base URL leaves relative links resolving against about:blank. The page is loaded
        // as UTF-8 text.
        if (webView != null) webView.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);

        // Only the favorited state is applied here; any other value keeps the default icon and
        // leaves isCollection false.
        if (goodsDetailBean.getFavorite() == 1) {
            isCollection = true;
            iv_collection.setImageResource(R.mipmap.details_collection);
        }
    }

    /**
     * Tab 0 scrolls to the goods section top without subtracting the bar height, unlike the other
     * two. Setting lastPos stops the scroll listener from pushing the same tab again. Any
     * exception is printed and swallowed.
     */
    private void tabSel(int position) {
        try {
            switch (position) {
                case 0:
                    scrollView.scrollTo(0, rl_goods_content.getTop());
                    break;
                case 1:
                    scrollView.scrollTo(0, rl_comments_content.getTop() - heightTop);
                    break;
                case 2:
                    scrollView.scrollTo(0, ll_goods_details.getTop() - heightTop);
                    break;
            }
            lastPos = position;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 收藏 取消收藏商品
     */
    private void syncCollection() {
        // One endpoint toggles the favorite, and the response body is ignored. The local
        // isCollection flag, first set in showData, decides which icon and message to show after
        // success, then flips.
        loading(true);
        HttpManager.post(mContext)
                .addParams("token",KJDSHomeAct.userToken)
                .addParams("id", goodsId)
                .url(KjdsAPI.SHOPFAVORITE)
                .exec(new HttpManager.ResponseCallbackWrapper<Object>() {
                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        loading(false);
                        ToastUtil.getInstance().show(errorMsg);
                    }

                    @Override
                    public void onFail() {
                        loading(false);
                        ToastUtil.getInstance().showNetError();
                    }

                    @Override
                    public void onSuccess(Object response) {
                        loading(false);
                        if(isCollection){
                            isCollection = false;
                            iv_collection.setImageResource(R.mipmap.details_collection_no);
                            ToastUtil.getInstance().show(R.string.kjds_uncollection_success);
                        }else {
                            isCollection = true;
                            iv_collection.setImageResource(R.mipmap.details_collection);
                            ToastUtil.getInstance().show(R.string.kjds_collection_success);
                        }
                    }
                });
    }

    /**
     * Builds the share info from the title, SHARE_GOODS plus the product id, and the first
     * picture. If the details have not loaded, the exception is printed and no popup appears.
     */
    private void share(){
        try {
            if(sharePopupWindow == null){
                sharePopupWindow = new SharePopupWindow(this);
            }
            ShareHelper.ShareInfo shareInfo = new ShareHelper.ShareInfo();
            shareInfo.title = goodsDetailBean.getTitle();
            shareInfo.description = "";
            shareInfo.url = KjdsAPI.SHARE_GOODS+goodsDetailBean.getId();
            shareInfo.image_url = goodsDetailBean.getPics().get(0);
            sharePopupWindow.setShareInfo(shareInfo);
            sharePopupWindow.show(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The pager shows every entry, including the extra last page. preList drops that last entry,
     * so the full-screen preview opens at the same index but lists only real pictures.
     */
    private class ImageViewAdapter extends PagerAdapter {

        private ArrayList<String> preList = new ArrayList<>();
        private List<String> list;

        private ImageViewAdapter(List<String> list) {
            this.list = list;
            preList.addAll(list);
            // Removing the last element needs a non-empty list. showData only builds this adapter
            // after appending the extra page, so the list always holds at least two entries.
            preList.remove(preList.size() - 1);
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            ImageView imageView = new ImageView(container.getContext());
            // FIT_XY stretches each picture to fill the page, ignoring its aspect ratio.
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            String url = list.get(position);
            ImageLoaderImpl.getInstance().displayNoCrop(mContext, url, imageView);
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImagePreviewFragment.newInstance(preList, position)
                            .show(getSupportFragmentManager(), "view");
                }
            });
            return imageView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Removes the view that instantiateItem added. isViewFromObject can compare by
            // identity because instantiateItem returns that same view as the key.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            return view == o;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is also forwarded to ShareHelper.
        ShareHelper.getInstance().onActivityResult(requestCode,resultCode,data);
    }

    @Override
    protected void onDestroy() {
        // The WebView is torn down before super.onDestroy while its parent still exists.
        if (webView != null) destroyWebView();
        super.onDestroy();
        if (window != null) window = null;
    }

    @Override
    public void onEvent(BaseEventCenter event) {
        super.onEvent(event);
        // Of the events beyond those the base class handles, only the cart-size event is acted on,
        // by re-requesting the count.
        if (event.type == KJDSEventCenter.KJDS_EVENT_CARD_SIZE) {//刷新
            syncCardSize();
        }
    }

    /**
     * 设置Webview
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebview() {
        webView.setFocusable(false);
        final WebSettings webSettings = webView.getSettings();
        // JavaScript must be on for the href-removing script that showData appends to the
        // description.
        webSettings.setJavaScriptEnabled(true);  //设置js功能是否打开
        webSettings.setUseWideViewPort(true);       //让webview读取网页设置的viewport，一般用来处理当前html页面是否根据移动设备的width来自适应。默认值false，处理比较大的图片的显示，读取当前html文件的viewport
        webSettings.setLoadWithOverviewMode(true);  //设置webview是否使用预览模式加载页面，将图片调整到适合webview的大小
        webSettings.setSupportZoom(false);          //设置是否支持缩放
        webSettings.setBuiltInZoomControls(false);  //否使用内置的缩放机制 复杂,较难操作
        webSettings.setDisplayZoomControls(true);   //否显示内置缩放控件
        webSettings.setDefaultTextEncodingName("utf-8"); //设置编码格式
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        // Any navigation the page starts is loaded inside this same WebView instead of being
        // handed to another app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Log.e("onPageStarted()", "url: " + url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.e("onPageFinished()", "onPageFinished() " + view);
                // Image loading and network images are switched on once the page has finished
                // loading.
                webSettings.setLoadsImagesAutomatically(true);
                webSettings.setBlockNetworkImage(false);
                super.onPageFinished(view, url);
            }

        });
    }

    private void destroyWebView() {
        // The view is detached, stopped and pointed at about:blank before destroy. The field is
        // then nulled so the null checks in showData and onDestroy skip it.
        ViewParent parent = webView.getParent();
        if (parent != null) ((ViewGroup) parent).removeView(webView);
        webView.getSettings().setJavaScriptEnabled(false);
        webView.stopLoading();
        webView.loadUrl("about:blank");
        webView.removeAllViews();
        webView.destroy();
        webView = null;
    }
}
