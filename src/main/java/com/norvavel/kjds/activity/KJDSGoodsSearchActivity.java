/*
 * Lets the user search goods by keyword, showing hot and history search tags until a query runs,
 * then a two-column paged grid of results. The keyboard action, a sort tab or a launch extra each
 * set the keyword and mode, call selectMode to restyle the tabs and settle the price direction,
 * and then call getData(1), which builds the request through getUrl. A tap on a tag skips
 * selectMode and keeps the current mode. The grid's load-more listener asks for page cur + 1, and
 * cur advances only when that page arrives with items. requestSeq ties each response to the page-1
 * search that started it, so replies to an older query are dropped, and clearing the search box
 * swaps back to the tag panel.
 */
package com.norvavel.kjds.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvavel.baselibrary.base.BaseActivity;
import com.norvavel.baselibrary.base.BaseLoadMoreAdapter;
import com.norvavel.baselibrary.http.HttpManager;
import com.norvavel.baselibrary.util.StringUtil;
import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.kjds.R;
import com.norvavel.kjds.adapter.KJDSGoodsListAdapter;
import com.norvavel.kjds.bean.GoodsBean;
import com.norvavel.kjds.bean.KJDSSearchBean;
import com.norvavel.kjds.http.KjdsAPI;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import in.srain.cube.views.ptr.header.StoreHouseHeader;

import java.util.List;

/**
 * 商品搜索
 */

public class KJDSGoodsSearchActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Sort modes stored in currentSelMode; selectMode and getUrl compare against these three
     * values only.
     */
    private static final int MODE_COMPO = 1; //综合排序
    private static final int MODE_SALES = 2; //销量
    private static final int MODE_PRICE = 3; //价格
    private RelativeLayout ll_composite, ll_sales_volume, ll_price;
    private TextView tv_composite, tv_sales_volume, tv_price;
    private ImageView iv_search_top, iv_search_bottom;
    private EditText et_search; //搜索框
    private TagFlowLayout flow_hot, flow_history; //热门搜索，历史搜索
    /**
     * Kept after getHotHistoryData succeeds because the tag click listeners look up the tapped
     * word by position in its hot and history lists.
     */
    private KJDSSearchBean hotHistoryResponse; //热门和历史搜索
    private LinearLayout ll_search, ll_empty, ll_search_content; //搜索布局、搜索内容为空布局、搜索整个内容
    private RecyclerView recyclerview;
    private KJDSGoodsListAdapter adapter;

    /**
     * getUrl reads this for every page, including load-more pages, so later pages keep the sort
     * order of page 1.
     */
    private int currentSelMode;
    /**
     * Last page shown: set to 1 when a fresh search starts and incremented only when a load-more
     * page returns items, so an empty or failed load-more asks for the same next page again.
     */
    private int cur;
    /**
     * getUrl reads this only after selectMode has flipped it, so the request follows the new
     * value: on the first price tap, true becomes false and the request asks for sort=asc.
     */
    private boolean checkTop = true; //true表示价格降序 false表示价格升序
    private String keyWord;//搜索关键字
    private String tid;//请求附带的tid参数
    /**
     * Bumped only for page-1 requests; load-more pages reuse the current number, so their replies
     * are kept unless a newer search has started.
     */
    private int requestSeq;//每次新搜索递增，用于忽略过期的返回

    /**
     * Opens the search with no preset keyword, so the filter extra is null.
     */
    public static void start(Context context) {
        start(context, null);
    }

    /**
     * init places a non-empty filter in the search box and searches for it at once.
     */
    public static void start(Context context, String filter) {
        Intent intent = new Intent(context, KJDSGoodsSearchActivity.class);
        intent.putExtra("filter", filter);
        context.startActivity(intent);
    }

    /**
     * When tid is non-empty the filter is ignored: init clears the keyword and searches at once,
     * and getUrl appends tid to every request.
     */
    public static void start(Context context, String filter, String tid) {
        Intent intent = new Intent(context, KJDSGoodsSearchActivity.class);
        intent.putExtra("filter", filter);
        intent.putExtra("tid", tid);
        context.startActivity(intent);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_goodsearch;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        $(R.id.tv_cancle).setOnClickListener(this);
        ll_composite = $(R.id.ll_composite);
        ll_sales_volume = $(R.id.ll_sales_volume);
        ll_price = $(R.id.ll_price);
        tv_composite = $(R.id.tv_composite);
        tv_sales_volume = $(R.id.tv_sales_volume);
        tv_price = $(R.id.tv_price);
        iv_search_top = $(R.id.iv_search_top);
        iv_search_bottom = $(R.id.iv_search_bottom);
        et_search = $(R.id.et_search);
        flow_hot = $(R.id.flow_hot);
        flow_history = $(R.id.flow_history);
        ll_search = $(R.id.ll_search);
        ll_empty = $(R.id.ll_empty);
        ll_search_content = $(R.id.ll_search_content);
        ll_composite.setOnClickListener(this);
        ll_sales_volume.setOnClickListener(this);
        ll_price.setOnClickListener(this);
        tv_composite.setTextColor(getResources().getColor(R.color.color_f84c44));
        // Starts a fresh search for any editor action while the box has text; it returns true in
        // every case, so the action is consumed even when nothing is searched.
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if (!StringUtil.isEmpty(textView.getText().toString())) {
                    keyWord = textView.getText().toString().trim();
                    // A new keyword resets to the composite tab, and selectMode also sets checkTop
                    // back to true.
                    currentSelMode = MODE_COMPO;
                    selectMode(currentSelMode);
                    getData(cur = 1);
                }
                return true;
            }
        });
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Emptying the box hides both result views, shows the hot/history panel again and
                // clears the grid.
                if (isEmpty(editable)) {
                    ll_search.setVisibility(View.VISIBLE);
                    ll_empty.setVisibility(View.GONE);
                    ll_search_content.setVisibility(View.GONE);
                    adapter.setData(null);
                }
            }
        });
        // The default mode is set and initAdapter runs before any getData call, because the
        // response callbacks and the load-more listener use adapter.
        currentSelMode = MODE_COMPO;
        initAdapter();
        keyWord = getIntent().getStringExtra("filter");
        tid = getIntent().getStringExtra("tid");
        // A tid launch searches with an empty keyword and leaves the box blank; otherwise a
        // non-empty filter is shown in the box and searched.
        if (!StringUtil.isEmpty(tid)) {
            keyWord = "";
            selectMode(currentSelMode);
            getData(cur = 1);
        } else {
            if (!isEmpty(keyWord)) {
                et_search.setText(keyWord);
                selectMode(currentSelMode);
                getData(cur = 1);
            }
        }
        // The tags load on every start, whether or not a search was started above.
        getHotHistoryData();
    }

    @Override
    public void onClick(View view) {
        // Each sort tab restarts from page 1; tapping the price tab again reverses its direction
        // through selectMode.
        int id = view.getId();
        if (id == R.id.tv_cancle) {
            onBackPressed();
        } else if (id == R.id.ll_composite) {
            currentSelMode = MODE_COMPO;
            selectMode(currentSelMode);
            getData(cur = 1);
        } else if (id == R.id.ll_sales_volume) {
            currentSelMode = MODE_SALES;
            selectMode(currentSelMode);
            getData(cur = 1);
        } else if (id == R.id.ll_price) {
            currentSelMode = MODE_PRICE;
            selectMode(currentSelMode);
            getData(cur = 1);
        }
    }

    /**
     * Sets up the two-column result grid with nested scrolling off; its load-more listener is the
     * only caller that asks for a page above 1.
     */
    private void initAdapter() {
        recyclerview = $(R.id.rv_search);
        StoreHouseHeader header = new StoreHouseHeader(this);
        header.setTextColor(0xFF000000);
        header.setBackgroundColor(0xFFFFFFFF);
        header.setPadding(0, 20, 0, 20);
        header.initWithString("SUMSOAR");
        recyclerview.setLayoutManager(new GridLayoutManager(mContext, 2));
        adapter = new KJDSGoodsListAdapter(mContext);
        adapter.hideSpaceView(true);
        recyclerview.setItemViewCacheSize(25);
        recyclerview.setHasFixedSize(true);
        recyclerview.setNestedScrollingEnabled(false);
        recyclerview.setItemAnimator(null);
        recyclerview.setAdapter(adapter);
        adapter.setOnLoadMoreListener(new BaseLoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                getData(cur + 1);
            }
        });
    }

    /**
     * Fetches one page for keyWord in currentSelMode: index 1 replaces the grid and chooses
     * between the empty view and the result view, and a higher index appends to the grid.
     */
    public void getData(final int index) {
        ll_search.setVisibility(View.GONE);
        loading(true);
        final String url = getUrl(index, currentSelMode);// 根据不同的排序方式设置URL
        // Example: a search for "a" sets requestSeq to 5, and its load-more pages also capture 5;
        // a later search for "b" makes it 6, so any reply still carrying 5 is dropped.
        if (index == 1) {
            requestSeq++;
        }
        final int seq = requestSeq;

        HttpManager.getInstance().get(url, new HttpManager.ResponseCallbackWrapper<List<GoodsBean>>() {
            @Override
            public void onSuccess(List<GoodsBean> response) {
                // For a stale reply the results are discarded, but a load-more is still reported
                // as finished to the adapter.
                if (seq != requestSeq) {
                    if (index > 1) adapter.notifyLoadMoreCompleted();
                    return;
                }
                loading(false);
                if (index == 1) {
                    // A null or empty first page shows the empty view; setData receives the
                    // response either way.
                    if (response != null && response.size() > 0) {
                        ll_empty.setVisibility(View.GONE);
                        ll_search_content.setVisibility(View.VISIBLE);
                    } else {
                        ll_empty.setVisibility(View.VISIBLE);
                        ll_search_content.setVisibility(View.GONE);
                    }
                    adapter.setData(response);
                } else {
                    // An empty later page calls notifyLoadMoreCompleted(true) and leaves cur
                    // unchanged.
                    if (response != null && response.size() > 0) {
                        adapter.addData(response);
                        cur++;
                    } else {
                        adapter.notifyLoadMoreCompleted(true);
                    }
                }
            }

            @Override
            public void onError(int errorCode, String msg) {
                if (seq != requestSeq) {
                    if (index > 1) adapter.notifyLoadMoreCompleted();
                    return;
                }
                loading(false);
                ToastUtil.getInstance().show(msg);
                // Only a load-more request needs completing here; a failed page 1 leaves the
                // grid's earlier content in place.
                if (index > 1) {
                    adapter.notifyLoadMoreCompleted();
                }
            }

            @Override
            public void onFail() {
                if (seq != requestSeq) {
                    if (index > 1) adapter.notifyLoadMoreCompleted();
                    return;
                }
                loading(false);
                ToastUtil.getInstance().showNetError();
                if (index > 1) {
                    adapter.notifyLoadMoreCompleted();
                }
            }

        });
    }

    /**
     * 根据不同的排序方式设置URL
     *
     * @param index 页面数
     * @param mode  排序方式
     * @return 请求URL
     */
    @SuppressLint("DefaultLocale")
    private String getUrl(int index, int mode) {
        // Example: page 2 in price mode with checkTop false gives
        // SEARCHGOODS?pageIndex=2&pageSize=20&by=price&sort=asc&keyword=<encoded>&token=<token>;
        // Uri.encode escapes the keyword so that spaces or & in it cannot split the query.
        String url = null;
        if (mode == MODE_COMPO) {//综合排序
            // Token goes in unencoded; 20 per page, so page 3 starts at the 41st item.
            url = String.format("%s?pageIndex=%d&pageSize=20&by=%s&keyword=%s&token=%s", KjdsAPI.SEARCHGOODS, index, "sells", Uri.encode(keyWord), KJDSHomeAct.userToken);
        } else if (mode == MODE_SALES) {//销量
            url = String.format("%s?pageIndex=%d&pageSize=20&by=%s&keyword=%s&token=%s", KjdsAPI.SEARCHGOODS, index, "sells", Uri.encode(keyWord), KJDSHomeAct.userToken);
        } else if (mode == MODE_PRICE) {//价格
            if (checkTop) {//true表示价格降序
                url = String.format("%s?pageIndex=%d&pageSize=20&by=%s&sort=desc&keyword=%s&token=%s", KjdsAPI.SEARCHGOODS, index, "price", Uri.encode(keyWord), KJDSHomeAct.userToken);
            } else {//false表示价格升序
                url = String.format("%s?pageIndex=%d&pageSize=20&by=%s&sort=asc&keyword=%s&token=%s", KjdsAPI.SEARCHGOODS, index, "price", Uri.encode(keyWord), KJDSHomeAct.userToken);
            }
        }
        // tid is appended as given, without encoding.
        if (StringUtil.isEmpty(tid)) {
            return url;
        } else {
            return url + "&tid=" + tid;
        }
    }

    /**
     * Highlights the chosen tab and sets the price arrows; for the price tab it also flips
     * checkTop, which getUrl then reads, so each call with MODE_PRICE reverses the direction once.
     */
    private void selectMode(int mode) {
        if (mode == MODE_COMPO) {
            tv_composite.setTextColor(getResources().getColor(R.color.color_f84c44));
            tv_sales_volume.setTextColor(getResources().getColor(R.color.color_333333));
            tv_price.setTextColor(getResources().getColor(R.color.color_333333));
            iv_search_top.setBackground(getResources().getDrawable(R.mipmap.price_up));
            iv_search_bottom.setBackground(getResources().getDrawable(R.mipmap.price_down));
            // Leaving the price tab resets checkTop, so the next price tap turns it false and
            // starts with sort=asc.
            checkTop = true;
        } else if (mode == MODE_SALES) {
            tv_composite.setTextColor(getResources().getColor(R.color.color_333333));
            tv_sales_volume.setTextColor(getResources().getColor(R.color.color_f84c44));
            tv_price.setTextColor(getResources().getColor(R.color.color_333333));
            iv_search_top.setBackground(getResources().getDrawable(R.mipmap.price_up));
            iv_search_bottom.setBackground(getResources().getDrawable(R.mipmap.price_down));
            checkTop = true;
        } else if (mode == MODE_PRICE) {
            tv_composite.setTextColor(getResources().getColor(R.color.color_333333));
            tv_sales_volume.setTextColor(getResources().getColor(R.color.color_333333));
            tv_price.setTextColor(getResources().getColor(R.color.color_f84c44));
            if (checkTop) {//true表示价格降序
                iv_search_top.setBackground(getResources().getDrawable(R.mipmap.price_up_pre));
                iv_search_bottom.setBackground(getResources().getDrawable(R.mipmap.price_down));
                // The up arrow is highlighted and checkTop is now false, so getUrl sends sort=asc.
                checkTop = false;
            } else {//false表示价格升序
                iv_search_top.setBackground(getResources().getDrawable(R.mipmap.price_up));
                iv_search_bottom.setBackground(getResources().getDrawable(R.mipmap.price_down_pre));
                // The down arrow is highlighted and checkTop is now true, so getUrl sends
                // sort=desc.
                checkTop = true;
            }
        }
    }

    /**
     * 获取热门和历史搜索
     */
    public void getHotHistoryData() {
        // Loads the hot and history tags with the user token, alongside any search started in
        // init; a null response leaves the tags unset.
        String url = String.format("%s?token=%s", KjdsAPI.SEARCHCREATE, KJDSHomeAct.userToken);
        HttpManager.getInstance().get(url, new HttpManager.ResponseCallbackWrapper<KJDSSearchBean>() {
            @Override
            public void onSuccess(KJDSSearchBean response) {
                loading(false);
                if (response != null) {
                    hotHistoryResponse = response;
                    initFlowAdapter();
                }
            }

            @Override
            public void onError(int errorCode, String msg) {
                loading(false);
                ToastUtil.getInstance().show(msg);
            }

            @Override
            public void onFail() {
                loading(false);
                ToastUtil.getInstance().showNetError();
            }

        });
    }

    /**
     * Builds both tag lists from hotHistoryResponse; each tap copies the word into keyWord and the
     * box, then fetches page 1 in the current sort mode without calling selectMode.
     */
    private void initFlowAdapter() {
        final LayoutInflater mInflater = LayoutInflater.from(this);
        TagAdapter<String> hot = new TagAdapter<String>(hotHistoryResponse.getHot()) {

            @Override
            public View getView(FlowLayout parent, int position, String s) {
                TextView tv = (TextView) mInflater.inflate(R.layout.item_hot_history_tv, flow_hot, false);
                tv.setText(s);
                return tv;
            }
        };
        TagAdapter<String> history = new TagAdapter<String>(hotHistoryResponse.getHistory()) {

            @Override
            public View getView(FlowLayout parent, int position, String s) {
                TextView tv = (TextView) mInflater.inflate(R.layout.item_hot_history_tv, flow_hot, false);
                tv.setText(s);
                return tv;
            }
        };
        flow_hot.setAdapter(hot);
        flow_history.setAdapter(history);
        flow_hot.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                keyWord = hotHistoryResponse.getHot().get(position);
                // The box becomes non-empty here, so the text watcher does not switch back to the
                // tag panel.
                et_search.setText(keyWord);
                getData(cur = 1);
                return true;
            }
        });
        flow_history.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                keyWord = hotHistoryResponse.getHistory().get(position);
                et_search.setText(keyWord);
                getData(cur = 1);
                return true;
            }
        });
    }

}
