/*
 * Lists a supplier's goods in pages of 50, with pull-to-refresh, load-more and a text search.
 * Every load goes through getGoods, which posts the supplier id, the page number and the current
 * filter. Page 1 replaces the list and ends the refresh, while any later page is appended. Two
 * page counters are kept, cur for the plain list and search_cur for the search, and the one that
 * advances is chosen by whether filter is empty. Add and edit events, the clear button and a
 * refresh all restart from page 1.
 */
package com.norvavel.sxyx.activity.mine.mypurchase;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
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

public class ShopGoodsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Both values come from the launching Intent. name becomes the title and is passed on to
     * AddGoodsActivity together with supplier_id.
     */
    private String name;
    private String supplier_id;

    /**
     * The last page received, held only between the response and the adapter call.
     */
    private List<MyGoodsResponse.MyGoodsInfo> infoList;


    private FixPtrFrameLayout ptrFrameLayout;
    private EditText et_search;
    private MyGoodsAdapter adapter;

    /**
     * The highest page loaded for the unfiltered list; load-more asks for cur + 1.
     */
    private int cur;

    /**
     * The same count for search results, kept apart so that a search does not disturb the plain
     * list's count.
     */
    private int search_cur;

    /**
     * Search text sent as the mess parameter, where null or empty means no filter. It is set only
     * by the editor action and cleared only by the clear button.
     */
    private String filter;

    public static void start(Context context, String supplier_id, String supplier_name) {
        Intent starter = new Intent(context, ShopGoodsActivity.class);
        starter.putExtra("supplier_id", supplier_id);
        starter.putExtra("name", supplier_name);
        context.startActivity(starter);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_mygoods;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        StatusBarUtil.setColor(this, Color.TRANSPARENT);

        name = getIntent().getStringExtra("name");
        supplier_id = getIntent().getStringExtra("supplier_id");
        TextView tv_title = $(R.id.tv_title);
        // Falls back to a fixed title when no supplier name was passed.
        tv_title.setText(isEmpty(name) ? "商品库" : name);
        et_search = $(R.id.et_search);
        final View iv_clear = $(R.id.iv_clear);
        View iv_back = $(R.id.iv_back);
        iv_back.setOnClickListener(this);

        // The local button from the shared layout is hidden on this screen.
        $(R.id.btn_local).setVisibility(View.GONE);
        View tv_add = $(R.id.tv_add);
        tv_add.setOnClickListener(this);

        iv_clear.setOnClickListener(this);
        ptrFrameLayout = $(R.id.ptrFrameLayout);
        RecyclerView rv_shop = $(R.id.rv_shop);
        ptrFrameLayout.disableWhenHorizontalMove(true);


        StoreHouseHeader header = new StoreHouseHeader(this);
        header.setTextColor(0xff000000);
        header.setBackgroundColor(0xffffffff);
        header.setPadding(0, 20, 0, 20);
        header.initWithString("ACME");
        ptrFrameLayout.setHeaderView(header);
        ptrFrameLayout.addPtrUIHandler(header);
        // A pull starts a refresh only when the adapter reports it is at the top.
        ptrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                 return adapter.isTop();
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A refresh always restarts both page counts, but filter is kept, so a
                // refresh during a search sends page 1 with the search text.
                cur = 1;
                search_cur = 1;
                getGoods(cur);
            }
        });

        rv_shop.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MyGoodsAdapter();
        rv_shop.setAdapter(adapter);
        // Keeps up to 20 off-screen rows so that scrolling back can reuse them without rebinding.
        rv_shop.setItemViewCacheSize(20);
        adapter.setOnLoadMoreListener(new BaseLoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Asks for the page after the counter of the active mode. Example: with no filter
                // and cur = 3 this requests page 4; with a filter and search_cur = 1 it requests
                // page 2.
                getGoods(isEmpty(filter) ? cur + 1 : search_cur + 1);
            }
        });

        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                Log.e("onEditorAction()", "v: " + v.getText() + " KeyEvent:" + event);

                // An empty field does nothing, but the action is still consumed by returning true.
                // A non-empty field sets the trimmed filter and restarts the search at page 1.
                if (!isEmpty(v.getText())) {
                    filter = v.getText().toString().trim();
                    search_cur = 1;
                    getGoods(search_cur);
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
                // The clear icon is visible only while the field has text.
                iv_clear.setVisibility(isEmpty(s) ? View.GONE : View.VISIBLE);
            }
        });

        cur = 1;
        getGoods(cur);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            onBackPressed();
        } else if (id == R.id.iv_clear) {
            // Clearing empties the field, drops the filter and reloads the unfiltered list from
            // page 1. search_cur is left as it is until the next search resets it.
            et_search.setText(null);
            filter = null;
            cur = 1;
            getGoods(cur);
        } else if (id == R.id.tv_add) {
            AddGoodsActivity.start(this, supplier_id, name);
        }
    }

    /**
     * Fetches one page. Only page 1 shows the loading indicator, but every callback hides it.
     */
    private void getGoods(final int index) {

            if(index == 1) {
                loading(true);
            }
            HttpManager.post().url(WebAPI.GETPRODUCTS)
                    .addParams("supId", supplier_id)
                    .addParams("page", Integer.toString(index))
                    .addParams("pageSize", "50")
                    .addParams("mess", filter)
                    .addParams("userCenterToken", UserInfoCache.getInstance().getUserInfo().userCenterToken)
                    .execute(new HttpManager.ResponseCallback<MyGoodsResponse>() {
                        @Override
                        public void onFail() {
                            loading(false);
                            ToastUtil.getInstance().showNetError();

                            // Ends whichever spinner was in use: the pull-to-refresh for page 1 or
                            // the load-more footer for later pages.
                            if (index == 1) {
                                ptrFrameLayout.refreshComplete();
                            } else {
                                adapter.notifyLoadMoreCompleted();
                            }
                        }

                        @Override
                        public void onError(String msg) {
                            loading(false);
                            ToastUtil.getInstance().show(msg);
                            if (index == 1) {
                                ptrFrameLayout.refreshComplete();
                            } else {
                                adapter.notifyLoadMoreCompleted();
                            }
                        }

                        @Override
                        public void onSuccess(MyGoodsResponse response) {
                            loading(false);
                            infoList = response.data;
                            // Page 1 replaces the list even when the data is null, which leaves no
                            // rows.
                            if (index == 1) {
                                adapter.setData(infoList);
                                ptrFrameLayout.refreshComplete();
                            } else {
                                adapter.addData(infoList);
                                // The counter advances only after a non-empty page arrives, so a
                                // failed later page is requested again on the next load-more.
                                // Example: with cur = 2, page 3 returns 50 items and cur becomes
                                // 3; an empty page 4 leaves cur at 3.
                                if (infoList != null && infoList.size() > 0) {
                                    if (isEmpty(filter)) {
                                        cur++;
                                    } else {
                                        search_cur++;
                                    }
                                }
                            }
                        }
                    });
    }

    @Override
    public void onEvent(EventCenter eventCenter) {
        super.onEvent(eventCenter);
        // After goods are added or edited elsewhere, both counters reset and page 1 is reloaded
        // with the current filter still applied.
        if (eventCenter.type == EventCenter.EVENT_MYPURCHASE_ADD_GOODS || eventCenter.type == EventCenter.EVENT_MYPURCHASE_EDIT_GOODS) {
            cur = 1;
            search_cur = 1;
            getGoods(cur);
        }
    }

    @Override
    protected boolean needEventBus() {
        return true;
    }

    /**
     * A static nested class, so it holds no reference to the activity. setData replaces its list
     * and addData extends it.
     */
    private static class MyGoodsAdapter extends BaseLoadMoreAdapter<VH> {

        private List<MyGoodsResponse.MyGoodsInfo> list;

        private void setData(List<MyGoodsResponse.MyGoodsInfo> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        private void addData(List<MyGoodsResponse.MyGoodsInfo> list) {
            // An empty or null page completes load-more with true instead of inserting rows.
            if (list == null || list.size() == 0) {
                notifyLoadMoreCompleted(true);
            } else {
                int count = this.list.size();
                this.list.addAll(list);
                // The insert starts at count + 1, as position 0 is the Space row. For example, with
                // 50 rows the new items are reported from position 51.
                notifyItemRangeInserted(count + 1, list.size());
                notifyLoadMoreCompleted();
            }

        }

        @Override
        protected VH onCreateViewHolderImpl(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_goods, parent, false));
        }

        @Override
        protected void onBindViewHolderImpl(VH holder, int position) {
            // Any exception thrown while binding is caught and ignored, leaving the row as it was.
            try {
                holder.bindData(list.get(position));
            } catch (Exception e) {
            }
        }

        @Override
        protected int getItemCountImpl() {
            return list == null ? 0 : list.size();
        }

        @Override
        protected int getItemViewTypeImpl(int position) {
            // All goods rows share one layout, so a single type is enough.
            return 0;
        }

        class ViewHolder extends VH implements View.OnClickListener {

            ImageView iv_image;
            TextView tv_name;
            TextView tv_price;
            TextView tv_shop;

            public ViewHolder(View itemView) {
                super(itemView);
                iv_image = $(R.id.iv_image);
                tv_name = $(R.id.tv_name);
                tv_price = $(R.id.tv_price);
                tv_shop = $(R.id.tv_shop);
                itemView.setOnClickListener(this);

            }

            @Override
            public void onClick(View v) {
                // Reads the whole bean that bindData stored as the tag and opens the detail screen
                // for its product_id.
                MyGoodsResponse.MyGoodsInfo data = (MyGoodsResponse.MyGoodsInfo) v.getTag();
                GoodsDetailActivity.start(v.getContext(), data.product_id);
            }

            @Override
            public void bindData(Object o) {

                MyGoodsResponse.MyGoodsInfo data = (MyGoodsResponse.MyGoodsInfo) o;
                // The bean itself is the tag, so the click handler sees the item that the row
                // currently shows.
                itemView.setTag(o);

                tv_name.setText(data.name);
                tv_price.setText(data.price);
                // The shop name is written only when the goods item has a shop.
                if (data.shop != null) {
                    tv_shop.setText(data.shop.cus_full_name);
                }
                // Uses the first picture only. With no pictures or an empty first URL, the bg_img
                // resource is set directly; otherwise the URL loads with bg_img as fallback.
                if (data.pic != null && data.pic.size() > 0) {
                    String url = data.pic.get(0);
                    if (isEmpty(url)) {
                        iv_image.setImageResource(R.mipmap.bg_img);
                    } else {
                        ImageLoaderImpl.getInstance().display(url, iv_image, R.mipmap.bg_img);
                    }
                } else {
                    iv_image.setImageResource(R.mipmap.bg_img);
                }

            }
        }
    }
}
