/*
 * Shows the signed-in user's goods, fetched from the server in pages of 50, with pull-to-refresh,
 * load-more paging and a keyword search sent as the "mess" parameter. getGoods is the main loader.
 * Page 1 replaces the adapter's rows and ends the refresh, while any later page is appended and,
 * if it is non-empty, moves a page counter forward. Two counters are kept: cur for the unfiltered
 * list and search_cur for searches. Which one moves depends on whether filter is empty when the
 * response arrives, and searching, clearing, refreshing and goods add or edit events all restart
 * at page 1.
 */
package com.norvavel.sxyx.activity.mine.mypurchase;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.sxyx.R;
import com.norvavel.sxyx.base.BaseActivity;
import com.norvavel.sxyx.base.BaseLoadMoreAdapter;
import com.norvavel.sxyx.base.VH;
import com.norvavel.sxyx.bean.MyGoodsResponse;
import com.norvavel.sxyx.bean.SbGoodsListResponse;
import com.norvavel.sxyx.cache.UserInfoCache;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.WebAPI;
import com.norvavel.sxyx.util.EventCenter;
import com.norvavel.sxyx.util.StatusBarUtil;
import com.norvavel.sxyx.util.glide.ImageLoaderImpl;
import com.norvavel.sxyx.widget.FixPtrFrameLayout;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.StoreHouseHeader;

import java.util.List;

public class MyGoodsActivity extends BaseActivity implements View.OnClickListener {
    private FixPtrFrameLayout ptrFrameLayout;
    private MyGoodsAdapter adapter;
    /**
     * Holds the last page of items received. The adapter keeps the page-1 list object it was
     * given, and later pages are appended into that same object.
     */
    private List<MyGoodsResponse.MyGoodsInfo> infoList;
    /**
     * Holds the current search keyword, or null after clearing. It is sent with every request and
     * checked on each later-page response to choose which counter to advance.
     */
    private String filter;
    /**
     * Holds the last page loaded for the unfiltered list. Load-more asks for cur + 1, and only a
     * non-empty response increments it, so a failed or empty page is asked for again under the
     * same number.
     */
    private int cur;
    /**
     * Works like cur but for filtered results. It is set back to 1 whenever a new search is
     * submitted or the list is refreshed.
     */
    private int search_cur;
    /**
     * Sent as the "type" parameter by getTodayOrMonthGoods(); nothing here changes it from 0.
     */
    private int type = 0;
    private EditText et_search;

    @Override
    protected void init(Bundle savedInstanceState) {
        StatusBarUtil.setColor(this, Color.TRANSPARENT);
        ((TextView) $(R.id.tv_title)).setText("我的商品");
        et_search = $(R.id.et_search);
        et_search.setHint("商铺名 / 商品名");

        View iv_clear = $(R.id.iv_clear);
        $(R.id.iv_back).setOnClickListener(this);
        $(R.id.tv_add).setOnClickListener(this);
        $(R.id.btn_local).setOnClickListener(this);
        iv_clear.setOnClickListener(this);

        ptrFrameLayout = $(R.id.ptrFrameLayout);
        RecyclerView recyclerView = $(R.id.rv_shop);
        // Horizontal swipes are not treated as pull gestures.
        ptrFrameLayout.disableWhenHorizontalMove(true);
        // header
        final StoreHouseHeader header = new StoreHouseHeader(this);
        header.setTextColor(Color.BLACK);
        header.setBackgroundColor(Color.WHITE);
        header.setPadding(0, 20, 0, 20);
        header.initWithString("NORTHWIND");
        ptrFrameLayout.setHeaderView(header);
        // Registering the header as a UI handler lets it follow pull progress and refresh states;
        // setHeaderView only places it.
        ptrFrameLayout.addPtrUIHandler(header);
        ptrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A refresh can only start while the adapter reports the list is at its top, so
                // pulling down mid-list just scrolls.
                return adapter.isTop();
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Refresh always resets both page counters and reloads page 1, even while a
                // filter is active. The request still sends the current filter.
                getGoods(cur = search_cur = 1);
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Keeps up to 25 off-screen rows bound before they are handed to the recycled pool.
        recyclerView.setItemViewCacheSize(25);
        adapter = new MyGoodsAdapter();
        recyclerView.setAdapter(adapter);
        adapter.setOnLoadMoreListener(new BaseLoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Asks for one past whichever counter matches the current mode. For example, with
                // no filter and cur = 3 this requests page 4, and cur only becomes 4 once that
                // page comes back non-empty.
                getGoods((isEmpty(filter) ? cur : search_cur) + 1);
            }
        });

        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Blank input is ignored, so submitting an empty box leaves the filter and the
                // list as they are. The listener still returns true, which consumes the action.
                if (!isEmpty(v.getText())) {
                    filter = v.getText().toString().trim();
                    // Setting search_cur to 1 before the call means later load-more requests
                    // continue from page 1 of the new search.
                    getGoods(search_cur = 1);
                }
                return true;
            }
        });
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                iv_clear.setVisibility(isEmpty(s) ? View.GONE : View.VISIBLE);
            }
        });

        // The first load is unfiltered page 1 and shows the loading dialog.
        cur = 1;
        getGoods(cur);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_add:
                AddGoodsActivity.start(this, null);
                break;
            case R.id.btn_local:
                MyGoodsLocalActivity.start(this);
                break;
            case R.id.iv_clear:
                // Empties the box and drops the filter before reloading, so page 1 is fetched with
                // a null filter and later load-more uses cur. search_cur is left as it is, but the
                // next submitted search resets it.
                et_search.setText(null);
                cur = 1;
                filter = null;
                getGoods(cur);
                break;
        }
    }

    /**
     * Loads one page. The parameter cur shadows the field, which is reached as
     * MyGoodsActivity.this.cur. Only page 1 opens the loading dialog; later pages rely on the
     * adapter's load-more state instead.
     */
    private void getGoods(final int cur) {
        if (cur == 1) loading(true);
        HttpManager.post()
                .url(WebAPI.GETPRODUCTS)
                .addParams("page", Integer.toString(cur))
                .addParams("pageSize", "50")
                .addParams("mess", filter)
                .addParams("userCenterToken", UserInfoCache.getInstance().getUserInfo().userCenterToken)
                .execute(new HttpManager.ResponseCallback<MyGoodsResponse>() {
                    @Override
                    public void onSuccess(MyGoodsResponse response) {
                        // The dialog is dismissed for every page, even though only page 1 opened
                        // it.
                        loading(false);
                        infoList = response.data;
                        // Page 1 replaces the rows and stops the refresh spinner. The counters are
                        // not changed here, because every caller sets them to 1 before calling.
                        if (cur == 1) {
                            adapter.setData(infoList);
                            ptrFrameLayout.refreshComplete();
                        } else {
                            // Later pages are appended. The counter moves only when the page had
                            // items, so an empty last page leaves it unchanged, and addData
                            // reports completion.
                            adapter.addData(infoList);
                            if (infoList != null && infoList.size() > 0) {
                                // The mode is read when the response arrives, not when the request
                                // was sent.
                                if (isEmpty(filter)) {
                                    MyGoodsActivity.this.cur++;
                                } else {
                                    search_cur++;
                                }
                            }
                        }
                    }

                    @Override
                    public void onFail() {
                        loading(false);
                        ToastUtil.getInstance().showNetError();
                        // On failure, page 1 stops the refresh spinner and other pages end the
                        // load-more state. No counter changes, so the next load-more asks for the
                        // same page again; onError below closes the same way after showing the
                        // server's message.
                        if (cur == 1) {
                            ptrFrameLayout.refreshComplete();
                        } else {
                            adapter.notifyLoadMoreCompleted();
                        }
                    }

                    @Override
                    public void onError(String msg) {
                        loading(false);
                        ToastUtil.getInstance().show(msg);
                        if (cur == 1) {
                            ptrFrameLayout.refreshComplete();
                        } else {
                            adapter.notifyLoadMoreCompleted();
                        }
                    }
                });
    }

    /**
     * Follows the same paging flow as getGoods but calls the today-or-month endpoint and adds
     * type. The response is a list, and only its first element's goods list is read.
     */
    private void getTodayOrMonthGoods(final int cur) {
        if (cur == 1) loading(true);
        HttpManager.post()
                .url(WebAPI.GETTODAYORMONTHGOODS)
                .addParams("type", Integer.toString(type))
                .addParams("page", Integer.toString(cur))
                .addParams("pageSize", "50")
                .addParams("mess", filter)
                .addParams("userCenterToken", UserInfoCache.getInstance().getUserInfo().userCenterToken)
                .exec(new HttpManager.ResponseCallbackWrapper<List<SbGoodsListResponse>>() {
                    @Override
                    public void onSuccess(List<SbGoodsListResponse> responses) {
                        loading(false);
                        // Any exception thrown while applying the response is printed, and the
                        // rows stay as they were.
                        try {
                            if (responses != null && responses.size() > 0) {
                                SbGoodsListResponse response = responses.get(0);
                                if (response != null && response.list != null) {
                                    infoList = response.list;
                                    if (cur == 1) {
                                        adapter.setData(infoList);
                                        ptrFrameLayout.refreshComplete();
                                    } else {
                                        adapter.addData(infoList);
                                        if (infoList != null && infoList.size() > 0) {
                                            if (isEmpty(filter)) {
                                                MyGoodsActivity.this.cur++;
                                            } else {
                                                search_cur++;
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(int errno, String errmsg) {
                        loading(false);
                        ToastUtil.getInstance().show(errmsg);
                        if (cur == 1) {
                            ptrFrameLayout.refreshComplete();
                        } else {
                            adapter.notifyLoadMoreCompleted();
                        }
                    }

                    @Override
                    public void onFail() {
                        loading(false);
                        ToastUtil.getInstance().showNetError();
                        if (cur == 1) {
                            ptrFrameLayout.refreshComplete();
                        } else {
                            adapter.notifyLoadMoreCompleted();
                        }
                    }
                });
    }

    @Override
    public void onEvent(EventCenter eventCenter) {
        super.onEvent(eventCenter);
        // Adding or editing goods elsewhere resets both counters and reloads page 1. This includes
        // the upload screen, which posts the add event when it finishes. The filter is kept, so an
        // active search reloads filtered.
        if (eventCenter.type == EventCenter.EVENT_MYPURCHASE_ADD_GOODS || eventCenter.type == EventCenter.EVENT_MYPURCHASE_EDIT_GOODS) {
            cur = 1;
            search_cur = 1;
            getGoods(cur);
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_mygoods;
    }

    @Override
    protected boolean needEventBus() {
        return true;
    }

    /**
     * Holds its rows by reference. setData swaps the list and redraws everything, while addData
     * appends in place and reports only the inserted range.
     */
    private static class MyGoodsAdapter extends BaseLoadMoreAdapter<VH> {
        private List<MyGoodsResponse.MyGoodsInfo> list;

        private void setData(List<MyGoodsResponse.MyGoodsInfo> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        private void addData(List<MyGoodsResponse.MyGoodsInfo> data) {
            // A null or empty page appends nothing and signals completion with true instead of the
            // plain call below.
            if (data == null || data.size() == 0) {
                notifyLoadMoreCompleted(true);
                return;
            }
            // The size is read before addAll so it marks where the new rows begin.
            int lastSize = list.size();
            list.addAll(data);
            // The inserted range starts one past the old size, as position 0 is the Space row. For
            // example, with 50 rows and 50 new ones, rows 51 to 100 are reported.
            notifyItemRangeInserted(lastSize + 1, data.size());
            notifyLoadMoreCompleted();
        }

        @Override
        protected VH onCreateViewHolderImpl(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_goods, parent, false));
        }

        @Override
        protected void onBindViewHolderImpl(VH holder, int position) {
            try {
                // Bind failures, such as an item of an unexpected type, are swallowed, and the row
                // keeps its previous contents.
                holder.bindData(list.get(position));
            } catch (Exception ignored) {
            }
        }

        @Override
        protected int getItemCountImpl() {
            return list == null ? 0 : list.size();
        }

        @Override
        protected int getItemViewTypeImpl(int position) {
            return 0;
        }

        /**
         * The views are found in field initializers. These run after super(itemView), so $ can
         * already search the row.
         */
        class ViewHolder extends VH implements View.OnClickListener {
            ImageView iv_image = $(R.id.iv_image);
            TextView tv_name = $(R.id.tv_name);
            TextView tv_price = $(R.id.tv_price);
            TextView tv_shop = $(R.id.tv_shop);

            public ViewHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                // Reads the item from the tag set in bindData, so a tap opens the goods last bound
                // to this row.
                MyGoodsResponse.MyGoodsInfo info = (MyGoodsResponse.MyGoodsInfo) view.getTag();
                GoodsDetailActivity.start(view.getContext(), info.product_id);
            }

            @Override
            public void bindData(Object item) {
                MyGoodsResponse.MyGoodsInfo info = (MyGoodsResponse.MyGoodsInfo) item;
                itemView.setTag(item);

                tv_name.setText(info.name);
                tv_price.setText(info.price);
                // The shop text is only set when shop is present.
                if (info.shop != null) tv_shop.setText(info.shop.cus_full_name);
                // Shows the first picture. With no pictures, or an empty first URL, the
                // placeholder image is set; otherwise the same placeholder is passed to the
                // loader.
                if (info.pic != null && info.pic.size() > 0) {
                    String imageUrl = info.pic.get(0);
                    if (isEmpty(imageUrl)) {
                        iv_image.setImageResource(R.mipmap.iv_empty);
                    } else {
                        ImageLoaderImpl.getInstance().display(imageUrl, iv_image, R.mipmap.iv_empty);
                    }
                } else {
                    iv_image.setImageResource(R.mipmap.iv_empty);
                }
            }
        }
    }
}
