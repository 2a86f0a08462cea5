/*
 * Lets the user browse one supplier's products page by page, optionally filtered by a search word,
 * and add a chosen quantity of any product to an existing intention order. init reads the
 * supplier, order number and shop name from the launch intent, wires pull-to-refresh, load-more,
 * search and clear actions, then loads page 1. Every one of these paths ends in getGoods, which
 * posts the supplier id, filter and page number. Two page counters, cur for the unfiltered list
 * and search_cur for the filtered one, are reset to 1 on fresh loads and advanced only when a
 * later page returns rows. Picking another shop comes back through onActivityResult, which swaps
 * supplier_id and reloads; each row edits its own quantity and sends it through addToOrder, which
 * posts an EventBus event on success.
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
import com.norvavel.sxyx.bean.BaseResponse;
import com.norvavel.sxyx.bean.MyGoodsResponse;
import com.norvavel.sxyx.bean.MyShopResponse;
import com.norvavel.sxyx.cache.UserInfoCache;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.WebAPI;
import com.norvavel.sxyx.util.EventCenter;
import com.norvavel.sxyx.util.glide.ImageLoaderImpl;
import com.norvavel.sxyx.widget.FixPtrFrameLayout;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.StoreHouseHeader;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 意向单添加商品
 *
 */
public class IntentionAddGoodsActicity extends BaseActivity implements View.OnClickListener {
    private GoodsAdapter adapter;
    private FixPtrFrameLayout ptrFrameLayout;
    private TextView tv_shop;

    /**
     * Supplier whose products are listed; set from the launch intent and replaced when another
     * shop is picked, and sent as supId on every product request.
     */
    private String supplier_id;
    /**
     * Last page loaded successfully for the unfiltered list; load-more asks for cur + 1 while
     * filter is empty.
     */
    private int cur;
    private EditText et_search;
    /**
     * Current search text, or null when no search is active; it is sent as mess on every product
     * request, so it also narrows refreshes and load-more pages.
     */
    private String filter;
    /**
     * Page counter for the filtered list, kept apart from cur so that searching does not disturb
     * the unfiltered paging position.
     */
    private int search_cur;
    /**
     * Intention order that products are added to; it is read from the launch intent and passed
     * unchanged to every addToOrder request.
     */
    private String order_number;
    private View iv_clear,layout_empty;

    /**
     * The three extras put here are read back under the same keys in init, so a key renamed in one
     * place must be renamed in the other.
     */
    public static void start(Context context, String name, String supplier_id, String order_number) {
        Intent starter = new Intent(context, IntentionAddGoodsActicity.class);
        starter.putExtra("name", name);
        starter.putExtra("supplier_id", supplier_id);
        starter.putExtra("order_number", order_number);
        context.startActivity(starter);
    }

    @Override
    protected int getLayout() {
        return R.layout.acticity_intention_add_goods;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        supplier_id = getIntent().getStringExtra("supplier_id");
        order_number = getIntent().getStringExtra("order_number");
        ((TextView) $(R.id.tv_title)).setText("意向单添加商品");
        $(R.id.iv_back).setOnClickListener(this);
        tv_shop = $(R.id.tv_shop);
        et_search = $(R.id.et_search);
        iv_clear = $(R.id.iv_clear);
        layout_empty = $(R.id.layout_empty);
        RecyclerView rv_goods = $(R.id.rv_goods);
        ptrFrameLayout = $(R.id.ptrFrameLayout);
        tv_shop.setText(getIntent().getStringExtra("name"));

        // Horizontal drags are not taken as pull gestures, so sideways swipes inside the list do
        // not start a refresh.
        ptrFrameLayout.disableWhenHorizontalMove(true);
        //new方式初始化Header
        StoreHouseHeader header = new StoreHouseHeader(this);
        header.setTextColor(Color.BLACK);
        header.setBackgroundColor(0xFFEFEFF4);
        header.setPadding(0, 20, 0, 20);
        header.initWithString("SUMSOAR");
        ptrFrameLayout.setHeaderView(header);
        ptrFrameLayout.addPtrUIHandler(header);

        // A pull starts a refresh only when the adapter reports the list scrolled to its top; the
        // refresh resets both counters and reloads page 1 with the current filter.
        ptrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                //如果是向上滑动时，就不该触发下拉刷新事件
                return adapter.isTop();
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                cur = search_cur = 1;
                getGoods(cur);
            }
        });

        rv_goods.setLayoutManager(new LinearLayoutManager(this));
        adapter = new GoodsAdapter();
        rv_goods.setAdapter(adapter);
        adapter.setOnLoadMoreListener(new BaseLoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The next page depends on whether a search is active: with filter empty and cur
                // at 2 this requests page 3, otherwise search_cur + 1.
                getGoods(isEmpty(filter) ? cur + 1 : search_cur + 1);
            }
        });

        $(R.id.layout_choose).setOnClickListener(this);
        iv_clear.setOnClickListener(this);
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                Log.e("onEditorAction()", "v: " + v.getText()+" KeyEvent:"+event);
                // Blank input is ignored, so clearing the box and pressing the action key does not
                // start a new search; returning true consumes the editor action in every case.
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
                // The clear icon is shown only while the box holds text; the setText(null) in
                // onClick also runs this, hiding the icon.
                iv_clear.setVisibility(isEmpty(s) ? View.GONE : View.VISIBLE);
            }
        });

        getGoods(cur = 1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.layout_choose:
                MyShopActivity.start(this, REQUESTCODE_SHOP, true);
                break;
            case R.id.iv_clear:
                // Clears the text and the filter before reloading, so page 1 is requested without
                // mess and paging returns to the unfiltered counter.
                et_search.setText(null);
                filter = null;
                getGoods(cur = 1);
                break;
        }
    }

    private void getGoods(final int index) {
        // Only a first-page load shows the loading indicator and later finishes the
        // pull-to-refresh; other pages finish the adapter's load-more state instead.
        if (index == 1) loading(true);
        HttpManager.post().url(WebAPI.GETPRODUCTS)
                .addParams("supId", supplier_id)
                .addParams("mess", filter)
                .addParams("page", Integer.toString(index)).addParams("pageSize", "20")
                .addParams("userCenterToken", UserInfoCache.getInstance().getUserInfo().userCenterToken)
                .execute(new HttpManager.ResponseCallback<MyGoodsResponse>() {

                    @Override
                    public void onFail() {
                        loading(false);
                        ToastUtil.getInstance().showNetError();
                        if (index == 1) ptrFrameLayout.refreshComplete();
                        else adapter.notifyLoadMoreCompleted();
                    }

                    @Override
                    public void onError(String message) {
                        loading(false);
                        ToastUtil.getInstance().show(message);
                        if (index == 1) ptrFrameLayout.refreshComplete();
                        else adapter.notifyLoadMoreCompleted();
                    }

                    @Override
                    public void onSuccess(MyGoodsResponse resp) {
                        loading(false);
                        List<MyGoodsResponse.MyGoodsInfo> list = resp.data;
                        // Page 1 replaces the adapter's list, and an empty or null result shows
                        // the empty layout in its place.
                        if (index == 1) {
                            if (list == null || list.size() == 0){
                                layout_empty.setVisibility(View.VISIBLE);
                            }else {
                                layout_empty.setVisibility(View.GONE);
                                adapter.setData(list);
                            }
                            ptrFrameLayout.refreshComplete();
                        } else {
                            // The counter moves on only when the page had rows, so an empty page
                            // leaves it in place; for example, cur at 2 with three rows returned
                            // becomes 3.
                            adapter.addData(list);
                            if (list != null && list.size() > 0) {
                                if (isEmpty(filter)) cur++;
                                else search_cur++;
                            }
                        }
                    }
                });
    }

    private class GoodsAdapter extends BaseLoadMoreAdapter<VH> {
        /**
         * Raw list shared with the activity's callbacks; it holds MyGoodsInfo items, which
         * ViewHolder casts back.
         */
        private List list;

        private void setData(List list) {
            this.list = list;
            notifyDataSetChanged();
        }

        private void addData(List list) {
            if (list == null || list.size() == 0) {
                // An empty page calls notifyLoadMoreCompleted(true), while a page with rows calls
                // the no-argument form after inserting them.
                notifyLoadMoreCompleted(true);
                return;
            }

            // Size is taken before appending, so it is the index where the new rows start in the
            // backing list.
            int end = this.list.size();
            this.list.addAll(list);
            // +1 for the leading header row
            notifyItemRangeInserted(end + 1, list.size());
            notifyLoadMoreCompleted();
        }

        @Override
        protected int getItemViewTypeImpl(int position) {
            return 0;
        }

        @Override
        protected VH onCreateViewHolderImpl(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_intention_goods, parent, false));
        }

        @Override
        protected void onBindViewHolderImpl(VH holder, int position) {
            holder.bindData(list.get(position));
        }

        @Override
        protected int getItemCountImpl() {
            return list == null ? 0 : list.size();
        }

        class ViewHolder extends VH implements View.OnClickListener {
            ImageView iv_image;
            TextView tv_name, tv_price, tv_shop;
            EditText et_number;

            public ViewHolder(View itemView) {
                super(itemView);
                iv_image = $(R.id.iv_image);
                tv_name = $(R.id.tv_name);
                tv_price = $(R.id.tv_price);
                tv_shop = $(R.id.tv_shop);
                et_number = $(R.id.et_number);
                $(R.id.tv_add_cart).setOnClickListener(this);
                $(R.id.iv_minus).setOnClickListener(this);
                $(R.id.iv_plus).setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // The adapter position is one higher than the list index because of the leading
                // header row, so 1 is subtracted before reading the item.
                MyGoodsResponse.MyGoodsInfo info = (MyGoodsResponse.MyGoodsInfo) list.get(getAdapterPosition() - 1);
                // The quantity comes from the typed text, falling back to the stored info.num when
                // the box is empty, so typed edits count even before a button is pressed.
                int number = isEmpty(et_number.getText()) ? info.num : Integer.parseInt(et_number.getText().toString());
                switch (v.getId()) {
                    case R.id.iv_minus:
                        // The minus button never lowers the count below 1; for example, 3 becomes
                        // 2, but 1 stays 1.
                        if (number > 1) {
                            info.num = number - 1;
                            et_number.setText(Integer.toString(info.num));
                        }
                        break;
                    case R.id.iv_plus:
                        info.num = number + 1;
                        et_number.setText(Integer.toString(info.num));
                        break;
                    case R.id.tv_add_cart:
                        // Zero is refused with a toast; a positive typed number is first stored in
                        // info.num so the request sends that value.
                        if (number > 0) {
                            info.num = number;
                            addToOrder(info);
                        } else {
                            ToastUtil.getInstance().show("数量至少添加一件");
                        }
                        break;
                }
            }

            @Override
            public void bindData(Object data) {
                MyGoodsResponse.MyGoodsInfo info = (MyGoodsResponse.MyGoodsInfo) data;
                tv_name.setText(info.name);
                tv_price.setText(info.price);
                if (info.shop != null) tv_shop.setText(info.shop.cus_full_name);
                // The stored quantity is written back on every bind, so recycled rows show their
                // own item's count and not the previous item's.
                et_number.setText(Integer.toString(info.num));
                // Only the first picture is shown; a missing, empty or blank first URL shows the
                // default background drawable instead.
                if (info.pic != null && info.pic.size() > 0 && !isEmpty(info.pic.get(0))) {
                    ImageLoaderImpl.getInstance().display(info.pic.get(0), iv_image);
                } else {
                    ImageLoaderImpl.getInstance().display(R.drawable.shape_default_bg, iv_image);
                }
            }
        }
    }

    /**
     * Sends the item's num, product id and its own supplier id to the given order; the loading
     * indicator covers the whole request.
     */
    private void addToOrder(MyGoodsResponse.MyGoodsInfo goods) {
        loading(true);
        HttpManager.post().url(WebAPI.ADDWISHORDER)
                .addParams("order_number", order_number)
                .addParams("count", Integer.toString(goods.num))
                .addParams("product_id", goods.product_id)
                .addParams("supplier_id", goods.supplier_id)
                .addParams("type", "0")
                .execute(new HttpManager.ResponseCallback<BaseResponse>() {
                    @Override
                    public void onFail() {
                        loading(false);
                        ToastUtil.getInstance().show("o.o网络出小差了~");
                    }

                    @Override
                    public void onError(String message) {
                        loading(false);
                        ToastUtil.getInstance().show(message);
                    }

                    @Override
                    public void onSuccess(BaseResponse response) {
                        loading(false);
                        ToastUtil.getInstance().show("添加成功");
                        // On success an EVENT_ADD_INTENTION_ORDER event is posted on the default
                        // EventBus for any subscribers; nothing on this screen changes.
                        EventBus.getDefault().post(EventCenter.create(EventCenter.EVENT_ADD_INTENTION_ORDER));
                    }
                });
    }

    /**
     * Request code passed to MyShopActivity in onClick and matched again in onActivityResult.
     */
    private static final int REQUESTCODE_SHOP = 6;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored, so the current supplier and list stay as they were.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUESTCODE_SHOP:
                    MyShopResponse.MyShopInfo shopInfo = data.getParcelableExtra("ShopInfo");
                    Log.e("onActivityResult()", "shopInfo: " + shopInfo);

                    if (shopInfo != null) {
                        // A new shop resets both page counters and reloads page 1 for its
                        // supplier, keeping any active search filter.
                        supplier_id = shopInfo.supplier_id;
                        tv_shop.setText(shopInfo.cus_full_name);
                        getGoods(cur = search_cur = 1);
                    }
                    break;
            }
        }
    }

    @Override
    protected boolean needEventBus() {
        return true;
    }

}
