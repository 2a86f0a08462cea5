/*
 * Shows a supplier's goods as a paged, searchable list and lets the user pick goods and quantities
 * to add to a customer's shopping cart. A full load sends the goods request and the cart request
 * together, and showData merges them only after both have answered: goods already in the cart are
 * pre-checked with their cart quantity, and the cart badge is updated. Later pages and searches go
 * through getGoods alone, with separate page counters for plain and filtered lists. The nested
 * adapter and view holder write checkbox and quantity edits straight into the shared MyGoodsInfo
 * objects, and the add-to-cart button reads those objects back.
 */
package com.norvavel.sxyx.activity.mine.mypurchase;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.sxyx.R;
import com.norvavel.sxyx.base.BaseActivity;
import com.norvavel.sxyx.base.BaseLoadMoreAdapter;
import com.norvavel.sxyx.base.VH;
import com.norvavel.sxyx.bean.BaseResponse;
import com.norvavel.sxyx.bean.MyGoodsResponse;
import com.norvavel.sxyx.bean.MyShopResponse;
import com.norvavel.sxyx.bean.ShoppingCartResponse;
import com.norvavel.sxyx.cache.UserInfoCache;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.WebAPI;
import com.norvavel.sxyx.util.DoublyLinkedListImpl;
import com.norvavel.sxyx.util.EventCenter;
import com.norvavel.sxyx.util.dialog.DialogHelper;
import com.norvavel.sxyx.util.glide.ImageLoaderImpl;
import com.norvavel.sxyx.widget.FixPtrFrameLayout;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.StoreHouseHeader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 市场
 */

public class MarketActicity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "MarketActicity";
    /**
     * Request code for the supplier picker; onActivityResult matches it to switch suppliers.
     */
    private static final int REQUESTCODE_SHOP = 6;
    private EditText et_search;
    private View iv_clear;
    private TextView tv_shop;
    private FixPtrFrameLayout ptrFrameLayout;
    /**
     * index is the page most recently requested by getGoods, which showData uses to choose between
     * replacing and appending. cur and search_cur hold the last page loaded for the unfiltered and
     * filtered lists. count counts showData calls since the last full reload.
     */
    private int index, cur, count = 0, search_cur;
    private GoodsAdapter adapter;
    /**
     * Search text sent as "mess"; null or empty means the unfiltered list, and that also picks
     * which page counter load-more uses.
     */
    private String filter;
    private String cus_id;
    private String supplier_id;
    /**
     * Holds the most recent page of goods from the server; showData merges cart state into it
     * before passing it to the adapter.
     */
    private List<MyGoodsResponse.MyGoodsInfo> goodsInfos = new ArrayList<>();
    private View layout_empty;
    private ShoppingCartResponse.ShoppingCartData cartData;
    private DoublyLinkedListImpl<Pair<String, String>> linkedList = new DoublyLinkedListImpl<>();
    private DoublyLinkedListImpl.Node node;
    private TextView tvCartCount;
    /**
     * Set when the cart screen returns with result code 1123, so that onResume reloads goods and
     * cart once.
     */
    private boolean needRefresh;

    /**
     * Launches the market for a customer; no supplier_id extra is set, so init reads it as null.
     */
    public static void start(Context context, String cus_id) {
        Intent intent = new Intent(context, MarketActicity.class);
        intent.putExtra("cus_id", cus_id);
        context.startActivity(intent);
    }


    /**
     * Handles a relaunch of an existing instance that carries "supplier_id" and "name" extras: it
     * switches to that supplier, shows its name and reloads goods and cart.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        supplier_id = intent.getStringExtra("supplier_id");
        String name = intent.getStringExtra("name");
        Log.e("onNewIntent()", "Intent: " + intent + " supplier_id: " + supplier_id
                + " name: " + name);
        tv_shop.setText(name);
        loading(true);
        getGoodsAndCart();
    }

    @Override
    protected int getLayout() {
        return R.layout.acticity_market;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        cus_id = getIntent().getStringExtra("cus_id");
        supplier_id = getIntent().getStringExtra("supplier_id");
        Log.d(TAG, "init: whit cus_id = " + cus_id + " supplier_id = " + supplier_id);
        et_search = $(R.id.et_search);
        iv_clear = $(R.id.iv_clear);
        tv_shop = $(R.id.tv_shop);
        layout_empty = $(R.id.layout_empty);
        RecyclerView rv = $(R.id.rv_goods);
        ptrFrameLayout = $(R.id.ptrFrameLayout);
        tvCartCount = $(R.id.tv_cart_count);
        // Sets up the pull-to-refresh header; a pull starts only while the list is at its top and
        // then runs a full reload.
        ptrFrameLayout.disableWhenHorizontalMove(true);
        StoreHouseHeader header = new StoreHouseHeader(this);
        header.setTextColor(Color.BLACK);
        header.setBackgroundColor(0xffefeff4);
        header.setPadding(0, 20, 0, 20);
        header.initWithString("SUMSOAR");
        ptrFrameLayout.setHeaderView(header);
        ptrFrameLayout.addPtrUIHandler(header);
        ptrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return adapter.isTop();
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                getGoodsAndCart();
            }
        });
        rv.setLayoutManager(new LinearLayoutManager(this));
        adapter = new GoodsAdapter();
        rv.setAdapter(adapter);
        // Load-more asks for the page after the counter of the active mode, e.g. cur = 2 without a
        // filter requests page 3, and search_cur is used once a filter is set.
        adapter.setOnLoadMoreListener(new BaseLoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                getGoods(isEmpty(filter) ? cur + 1 : search_cur + 1);
            }
        });

        $(R.id.iv_back).setOnClickListener(this);
        $(R.id.iv_clear).setOnClickListener(this);
        $(R.id.layout_choose).setOnClickListener(this);
        $(R.id.tv_add).setOnClickListener(this);
        $(R.id.ll_shop_cart).setOnClickListener(this);
        $(R.id.tv_add_cart).setOnClickListener(this);
        // The search action stores the trimmed text as the filter, resets the search page to 1 and
        // loads only goods; by then count is usually already 2 or more, so showData renders at
        // once. Empty text is ignored, but the action is still consumed.
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                Log.e("onEditorAction()", "v: " + v.getText() + " KeyEvent:" + event);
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
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The clear icon is shown only while the search box has text.
                iv_clear.setVisibility(isEmpty(editable) ? View.GONE : View.VISIBLE);
            }
        });

        // The click is reported only for a real customer id, meaning not null, not empty and not
        // "0".
        if (cus_id != null && cus_id.length() > 0 && !"0".equals(cus_id))
            reportCustomerClick(cus_id);
        getGoodsAndCart();
    }

    /**
     * Runs the deferred reload requested by onActivityResult, then clears the flag so later
     * resumes skip it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (needRefresh) {
            getGoodsAndCart();
            needRefresh = false;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            // Clearing drops the filter and does a full reload, which also resets both page
            // counters.
            case R.id.iv_clear:
                et_search.setText(null);
                filter = null;
                getGoodsAndCart();
                break;
            case R.id.layout_choose:// 选择供求方
                MyShopActivity.start(this, REQUESTCODE_SHOP, true);
                break;
            case R.id.tv_add:       // 添加市场商品
                AddGoodsActivity.start(this, null, true);
                break;
            case R.id.ll_shop_cart:
            {
                // 购物车
                Intent intent = new Intent(this, ShoppingCartActicity.class);
                intent.putExtra("cus_id", cus_id);
                startActivityForResult(intent, 1123);
                break;
            }
            // Collects every checked item. A single checked item with quantity 0 shows a dialog
            // and cancels the whole add. If nothing is checked, addToCart is still called with an
            // empty list.
            case R.id.tv_add_cart:        // 加入购物车
            {
                List<MyGoodsResponse.MyGoodsInfo> goodsInfos = new ArrayList<>();
                for (MyGoodsResponse.MyGoodsInfo goodsInfo : adapter.list) {
                    if (goodsInfo.isChecked) {
                        if (goodsInfo.num == 0) {
                            DialogHelper.show(this, "商品数量至少为1", "确定");
                            return;
                        }
                        goodsInfos.add(goodsInfo);
                    }
                }
                addToCart(goodsInfos);
                break;
            }
        }
    }

    /**
     * Posts the customer id to the click endpoint; success, error and failure are all ignored.
     */
    private void reportCustomerClick(String cus_id) {
        HttpManager.post()
                .url(WebAPI.CLICKCLIENT)
                .addParams("cus_id", cus_id)
                .execute(new HttpManager.ResponseCallback<BaseResponse>() {
                    @Override
                    public void onFail() {

                    }

                    @Override
                    public void onError(String msg) {

                    }

                    @Override
                    public void onSuccess(BaseResponse data) {

                    }
                });
    }

    /**
     * Full reload: count goes back to 0 so that showData waits for both responses below, and both
     * page counters restart at page 1.
     */
    private void getGoodsAndCart() {
        count = 0;
        cur = 1;
        search_cur = 1;
        getGoods(1);
        getCart();
    }

    /**
     * Requests one page of 50 goods for the current supplier and filter. Only page 1 shows the
     * loading indicator. On success the page replaces goodsInfos and showData decides how to
     * render it. On error or failure the spinner and refresh are stopped, and showData is not
     * called.
     */
    private void getGoods(int index) {
        Log.d(TAG, "getGoods() called with: index = [" + index + "]");
        if (index == 1)
            loading(true);
        this.index = index;
        HttpManager.post()
                .url(WebAPI.GETPRODUCTS)
                .addParams("supId", supplier_id)
                .addParams("mess", filter)
                .addParams("page", Integer.toString(index))
                .addParams("pageSize", "50")
                .addParams("userCenterToken", UserInfoCache.getInstance().getUserInfo().userCenterToken)
                .execute(new HttpManager.ResponseCallback<MyGoodsResponse>() {
                    @Override
                    public void onFail() {
                        loading(false);
                        ptrFrameLayout.refreshComplete();
                        ToastUtil.getInstance().showNetError();
                    }

                    @Override
                    public void onError(String msg) {
                        loading(false);
                        ptrFrameLayout.refreshComplete();
                        ToastUtil.getInstance().show(msg);
                    }

                    @Override
                    public void onSuccess(MyGoodsResponse data) {
                        MarketActicity.this.goodsInfos = data.data;
                        showData();
                    }
                });
    }

    /**
     * Loads the customer's cart, which showData uses to pre-check goods and to set the badge.
     * Errors stop the spinner and refresh without calling showData.
     */
    private void getCart() {
        loading(true);
        HttpManager.post()
                .url(WebAPI.GETSHOPCARS)
                .addParams("cus_id", cus_id)
                .addParams("userCenterToken", UserInfoCache.getInstance().getUserInfo().userCenterToken)
                .execute(new HttpManager.ResponseCallback<ShoppingCartResponse>() {
                    @Override
                    public void onFail() {
                        loading(false);
                        ptrFrameLayout.refreshComplete();
                        ToastUtil.getInstance().showNetError();
                    }

                    @Override
                    public void onError(String msg) {
                        loading(false);
                        ptrFrameLayout.refreshComplete();
                        ToastUtil.getInstance().show(msg);
                    }

                    @Override
                    public void onSuccess(ShoppingCartResponse data) {
                        cartData = data.data;
                        showData();
                    }
                });
    }

    /**
     * Rendering waits until count reaches 2. After getGoodsAndCart, the first reply makes count 1
     * and returns, and the second makes it 2 and renders. Later load-more or search calls push
     * count to 3 or more, so they render at once.
     */
    @SuppressLint("SetTextI18n")
    private void showData() {
        Log.d(TAG, "showData() called with count = " + (++count) + " index = " + index);
        if (count < 2)
            return;
        loading(false);
        ptrFrameLayout.refreshComplete();
        // A null page leaves the list and empty view as they were.
        if (goodsInfos == null)
            return;
        // The badge shows the number of cart product entries across all shops, not the sum of
        // their quantities: shops with 2 and 3 products show 5, and a cart with 0 products hides
        // the badge.
        if (cartData != null && cartData.shop != null) {
            List<ShoppingCartResponse.ShoppingCartProduct> cartProducts = new ArrayList<>();
            for (ShoppingCartResponse.ShoppingCartShop shop : cartData.shop) {
                cartProducts.addAll(shop.products);
            }
            int cartCount = cartProducts.size();
            if (cartCount < 1)
                tvCartCount.setVisibility(View.GONE);
            else {
                tvCartCount.setVisibility(View.VISIBLE);
                tvCartCount.setText(Integer.toString(cartCount));
            }
            // Each goods item whose product_id matches a cart product is checked and takes that
            // product's count. If several cart entries match, the last one wins. Items with no
            // match keep their current values.
            for (MyGoodsResponse.MyGoodsInfo goodsInfo : goodsInfos) {
                for (ShoppingCartResponse.ShoppingCartProduct cartProduct : cartProducts) {
                    if (goodsInfo.product_id.equals(cartProduct.product_id)) {
                        goodsInfo.isChecked = true;
                        goodsInfo.num = cartProduct.count;
                    }
                }
            }
        }
        List<MyGoodsResponse.MyGoodsInfo> data = goodsInfos;
        // Page 1 replaces the adapter list with this same list object and toggles the empty view.
        // Later pages are appended, and the active counter moves forward only when the page had
        // items. For example, cur = 1 and a non-empty page 2 make cur = 2, while an empty page
        // leaves cur at 1.
        if (index == 1) {
            adapter.setData(data);
            if (data == null || data.size() == 0)
                layout_empty.setVisibility(View.VISIBLE);
            else {
                layout_empty.setVisibility(View.GONE);
            }
        } else {
            adapter.addData(data);
            if (data != null && data.size() > 0) {
                if (isEmpty(filter))
                    cur++;
                else
                    search_cur++;
            }
        }
    }

    /**
     * Sends all the given items in one request as a JSON array of {supplier_id, product_id, count}
     * objects, with type "1". A JSON error stops the loop, and whatever was built so far is still
     * sent.
     */
    private void addToCart(final List<MyGoodsResponse.MyGoodsInfo> goodsInfos) {
        loading(true);
        JSONArray array = new JSONArray();
        try {
            for (MyGoodsResponse.MyGoodsInfo goodsInfo : goodsInfos) {
                JSONObject object = new JSONObject();
                object.put("supplier_id", goodsInfo.supplier_id);
                object.put("product_id", goodsInfo.product_id);
                object.put("count", goodsInfo.num);
                array.put(object);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpManager.post()
                .url(WebAPI.ADD_ALL_SHOP_2_CART)
                .addParams("cus_id", cus_id)
                .addParams("goods", array.toString())
                .addParams("type", "1")
                .execute(new HttpManager.ResponseCallback<BaseResponse>() {
                    @Override
                    public void onFail() {
                        loading(false);
                        ToastUtil.getInstance().show("添加失败");
                    }

                    @Override
                    public void onError(String msg) {
                        loading(false);
                        ToastUtil.getInstance().show("添加时出现错误: " + msg);
                    }

                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onSuccess(BaseResponse data) {
                        loading(false);
                        // Only response code 200 counts as success. The badge then shows how many
                        // items this request sent, not a value re-read from the cart.
                        if (data.code == 200) {
                            ToastUtil.getInstance().show("添加成功");
                            int cartCount = goodsInfos.size();
                            if (cartCount < 1)
                                tvCartCount.setVisibility(View.GONE);
                            else {
                                tvCartCount.setVisibility(View.VISIBLE);
                                tvCartCount.setText(Integer.toString(cartCount));
                            }
                        } else
                            ToastUtil.getInstance().show("添加失败: " + data.msg);
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A supplier picked from the shop list switches the market to that supplier and runs a
        // full reload.
        if (resultCode == RESULT_OK && requestCode == REQUESTCODE_SHOP) {
            MyShopResponse.MyShopInfo shopInfo = data.getParcelableExtra("ShopInfo");
            Log.e("onActivityResult()", "shopInfo: " + shopInfo);
            if (shopInfo != null) {
                // Only a non-empty supplier id that differs from the current one is appended to
                // linkedList as (supplier_id, name).
                if (!isEmpty(shopInfo.supplier_id) && !shopInfo.supplier_id.equals(supplier_id)) {
                    Pair<String, String> pair = new Pair<>(shopInfo.supplier_id, shopInfo.cus_full_name);
                    linkedList.addLast(pair);
                }
                supplier_id = shopInfo.supplier_id;
                tv_shop.setText(shopInfo.cus_full_name);
                getGoodsAndCart();
            }
        } else if (resultCode == 1123) {
            needRefresh = true;
        }
    }

    @Override
    protected boolean needEventBus() {
        return true;
    }

    /**
     * Adding or editing a goods item elsewhere triggers a full reload, so new items and prices
     * appear.
     */
    @Override
    public void onEvent(EventCenter event) {
        super.onEvent(event);
        try {
            if (event.type == EventCenter.EVENT_MYPURCHASE_ADD_GOODS || event.type == EventCenter.EVENT_MYPURCHASE_EDIT_GOODS)
                getGoodsAndCart();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adapter over the goods list; its list field is also read by the add-to-cart button and by
     * the view holder clicks.
     */
    private class GoodsAdapter extends BaseLoadMoreAdapter<VH> {
        public List<MyGoodsResponse.MyGoodsInfo> list;

        @Override
        protected VH onCreateViewHolderImpl(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shop_goods, parent, false));
        }

        @Override
        protected void onBindViewHolderImpl(VH holder, int position) {
            // Bind errors are caught and logged, so a bad item does not stop the list from being
            // drawn.
            try {
                holder.bindData(list.get(position));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected int getItemCountImpl() {
            return list == null ? 0 : list.size();
        }

        /**
         * Replaces the list reference without copying it, so later appends in addData also change
         * that same list object.
         */
        private void setData(List<MyGoodsResponse.MyGoodsInfo> data) {
            list = data;
            notifyDataSetChanged();
        }

        @Override
        protected int getItemViewTypeImpl(int position) {
            return 0;
        }

        /**
         * An empty or null page calls notifyLoadMoreCompleted(true) and inserts nothing. Otherwise
         * the page is appended and the inserted range is reported.
         */
        private void addData(List<MyGoodsResponse.MyGoodsInfo> data) {
            if (data == null || data.size() == 0)
                notifyLoadMoreCompleted(true);
            else {
                int curCount = list.size();
                list.addAll(data);
                notifyItemRangeInserted(curCount + 1, data.size());
                notifyLoadMoreCompleted();
            }
        }

        class ViewHolder extends VH implements View.OnClickListener {

            ImageView iv_image = $(R.id.iv_image);
            TextView tv_name = $(R.id.tv_name);
            TextView tv_price = $(R.id.tv_price);
            TextView tv_shop = $(R.id.tv_shop);
            RelativeLayout rlCb = $(R.id.rl_check);

            CheckBox cbSelected;
            private MyGoodsResponse.MyGoodsInfo goodsInfo;
            private EditText et_number;

            public ViewHolder(final View itemView) {
                super(itemView);
                rlCb.setOnClickListener(this);
                cbSelected = $(R.id.cb_select);
                // Checking or unchecking writes the state back to the bound item and changes the
                // row color. Checking also writes the item's quantity into the number field.
                cbSelected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @SuppressLint("SetTextI18n")
                    @SuppressWarnings("deprecation")
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        goodsInfo.isChecked = isChecked;
                        if (isChecked) {
                            itemView.setBackgroundDrawable(getResources().getDrawable(R.color.ffdadd));
                            et_number.setText(Integer.toString(goodsInfo.num));
                        } else {
                            itemView.setBackgroundDrawable(getResources().getDrawable(R.color.white));
                        }
                    }
                });


                et_number = $(R.id.et_number);
                // Each text change is parsed into the bound item's quantity. Text that is not a
                // number, including an empty field, stores 0. A negative number is only logged,
                // and the old quantity stays.
                et_number.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        int num = 0;
                        try {
                            num = Integer.parseInt(et_number.getText().toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (num >= 0)
                            goodsInfo.num = num;
                        else
                            Log.i(TAG, "onTextChanged: num 不可小于0");
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
                $(R.id.iv_minus).setOnClickListener(this);
                $(R.id.iv_plus).setOnClickListener(this);
                itemView.setOnClickListener(this);
            }

            @SuppressLint("SetTextI18n")
            @Override
            public void bindData(Object data) {
                MyGoodsResponse.MyGoodsInfo info = (MyGoodsResponse.MyGoodsInfo) data;
                goodsInfo = info;
                tv_name.setText(info.name);
                tv_price.setText(info.price);
                if (info.shop != null)
                    tv_shop.setText(info.shop.cus_full_name);
                et_number.setText(Integer.toString(info.num));
                cbSelected.setChecked(info.isChecked);
                if (info.pic == null || info.pic.size() <= 0 || isEmpty(info.pic.get(0))) {
                    ImageLoaderImpl.getInstance().display(R.mipmap.iv_empty, iv_image);
                } else {
                    ImageLoaderImpl.getInstance().display(info.pic.get(0), iv_image, R.mipmap.iv_empty);
                }
            }

            @SuppressLint("SetTextI18n")
            @Override
            public void onClick(View v) {
                // adapter position 0 is taken by the header
                MyGoodsResponse.MyGoodsInfo info = list.get(getAdapterPosition() - 1);

                // The current number comes from the field text, or from the item's own quantity
                // when the field is empty.
                int num = isEmpty(et_number.getText()) ? info.num : Integer.parseInt(et_number.getText().toString());

                switch (v.getId()) {
                    case R.id.iv_minus:
                        // The lower limit uses the parsed field value, while the decrement is
                        // applied to the item's stored quantity.
                        if (num > 0)
                            et_number.setText(Integer.toString(--info.num));
                        break;
                    case R.id.iv_plus:
                        et_number.setText(Integer.toString(++info.num));
                        break;
                    case R.id.rl_check:
                        cbSelected.setChecked(!cbSelected.isChecked());
                        break;
                    // Any other click, which is on the row itself, opens the goods detail screen
                    // for that product.
                    default:
                        GoodsDetailActivity.start(v.getContext(), info.product_id, true, false);
                        break;
                }
            }
        }
    }
}
