/*
 * Shows one customer's purchase cart as a list. The first row is a customer header, and each later
 * row is a shop with its products. From the list the user can change quantities, delete products,
 * turn the cart into an intention order, and record or play a voice note for each product. Data
 * goes from getCart through show into CartAdapter. Quantity changes and deletions go to the server
 * first and touch the list only on success, through a payload bind or a full reload. ShopHolder
 * also listens to clicks for the recording popup, so one onClick serves row and popup buttons,
 * with the static clickPosition and itemIndex carrying the chosen row and product between them.
 */
package com.norvavel.sxyx.activity.mine.mypurchase;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.sxyx.R;
import com.norvavel.sxyx.base.BaseActivity;
import com.norvavel.sxyx.bean.BaseResponse;
import com.norvavel.sxyx.bean.ShoppingCartResponse;
import com.norvavel.sxyx.cache.UserInfoCache;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.WebAPI;
import com.norvavel.sxyx.util.EventCenter;
import com.norvavel.sxyx.util.ExecutorHelper;
import com.norvavel.sxyx.util.RecordHelper;
import com.norvavel.sxyx.util.dialog.DialogHelper;
import com.norvavel.sxyx.util.dialog.RecordPopupWindow;
import com.norvavel.sxyx.util.glide.ImageLoaderImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/*********************************************************************************************
 * 采购 购物车
 *
 *********************************************************************************************/
public class ShoppingCartActicity extends BaseActivity implements View.OnClickListener {
    /**
     * Log tag used by the activity and by the adapter's holders.
     */
    private static final String TAG = "ShoppingCartActicity";
    /**
     * Customer whose cart is shown; it is sent with every cart, order and quantity request, and a
     * null or empty value keeps the screen on the empty layout.
     */
    private String cus_id; //客户id
    /**
     * Single adapter instance; show replaces its whole list, while quantity changes reach it
     * through payload notifications.
     */
    private CartAdapter adapter;
    private View layout_empty, layout_root, space;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    /**
     * Player shared by product playback and the popup preview; it is created lazily in initPlayer,
     * reset between files, and released only in onStop.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Play button that started the current playback; the play click compares against it to decide
     * whether a fresh initPlayer is needed.
     */
    private View playingView;

    /**
     * Builds the intent with the customer id under the "cus_id" extra, which init reads back.
     */
    public static void start(Context context, String cus_id) {
        Intent intent = new Intent(context, ShoppingCartActicity.class);
        intent.putExtra("cus_id", cus_id);
        context.startActivity(intent);
    }

    @Override
    protected int getLayout() {
        return R.layout.acticity_shopping_cart;
    }

    /**
     * Returns true so that this screen takes part in the event handling that delivers onEvent
     * below.
     */
    @Override
    protected boolean needEventBus() {
        return true;
    }

    /**
     * Wires the list, the empty layout and the three toolbar buttons, then loads the cart only
     * when a customer id was passed.
     */
    @Override
    protected void init(Bundle savedInstanceState) {
        cus_id = getIntent().getStringExtra("cus_id");
        RecyclerView rv_cart = $(R.id.rv_cart);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Lets the list measure itself from its content, since the rows are of different heights.
        layoutManager.setAutoMeasureEnabled(true);
        rv_cart.setLayoutManager(layoutManager);
        adapter = new CartAdapter();
        rv_cart.setAdapter(adapter);
        // Keeps up to 15 off-screen rows cached, so that scrolling back reattaches them without
        // rebuilding each shop's product views.
        rv_cart.setItemViewCacheSize(15);

        layout_root = $(R.id.layout_root);
        space = $(R.id.space);
        layout_empty = $(R.id.layout_empty);

        $(R.id.iv_back).setOnClickListener(this);
        $(R.id.tv_add).setOnClickListener(this);
        $(R.id.tv_create).setOnClickListener(this);//生成意向单

        // With no customer there is nothing to request, so only the empty layout is shown and the
        // adapter stays with no data.
        if (isEmpty(cus_id)) {
            layout_empty.setVisibility(View.VISIBLE);
        } else {
            getCart();// 显示列表.
        }

    }

    /**
     * Handles the activity's own toolbar buttons; row and popup clicks go to ShopHolder.onClick
     * instead.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_add:
                Intent intent = new Intent(this, MarketActicity.class);
                // With CLEAR_TOP, if the market screen is already in the back stack, the screens
                // above it, this one included, are closed and it is brought forward.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            case R.id.tv_create: //生成意向单
                generateOrder();
                break;
            case R.id.iv_back:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    /**
     * Requests the cart for cus_id with the user-center token and passes the response data to
     * show; a failure only hides the loading indicator and shows a toast, leaving the current list
     * unchanged.
     */
    private void getCart() {
        loading(true);
        HttpManager.post().url(WebAPI.GETSHOPCARS)
                .addParams("cus_id", cus_id)
                .addParams("userCenterToken", UserInfoCache.getInstance().getUserInfo().userCenterToken)
                .execute(new HttpManager.ResponseCallback<ShoppingCartResponse>() {
                    @Override
                    public void onFail() {
                        loading(false);
                        ToastUtil.getInstance().showNetError();
                    }

                    @Override
                    public void onError(String msg) {
                        loading(false);
                        ToastUtil.getInstance().show(msg);
                    }

                    @Override
                    public void onSuccess(ShoppingCartResponse response) {
                        loading(false);
                        // show handles a null data object by switching to the empty layout.
                        show(response.data);
                    }
                });
    }


    /**
     * Flattens the response into the adapter's mixed list: the customer header first when present,
     * then each non-null shop in response order.
     */
    private void show(ShoppingCartResponse.ShoppingCartData data) {
        List list = null;
        if (data != null) {
            // The list is built only when data exists, so a null data object leaves list null and
            // falls to the empty branch below.
            list = new ArrayList();
            if (data.cus != null) {
                list.add(data.cus);
            }
            if (data.shop != null) {
                for (ShoppingCartResponse.ShoppingCartShop shoppingCartShop : data.shop) {
                    // Null entries in the shop array are dropped so that every row after the
                    // header can be cast to a shop.
                    if (shoppingCartShop != null) {
                        list.add(shoppingCartShop);
                    }
                }

            }
        }
        // Size 1 means there is a header but no shop, so there is nothing to buy. In that case the
        // adapter is cleared as well.
        if (list == null || list.size() == 0 || list.size() == 1) {
            layout_empty.setVisibility(View.VISIBLE);
            adapter.setData(null);
        } else {
            layout_empty.setVisibility(View.GONE);
            adapter.setData(list);
        }
    }


    /**
     * Asks the server to create an intention order from this customer's cart. On success it opens
     * the intention order screen and closes this one.
     */
    private void generateOrder() {
        loading(true);
        HttpManager.post().url(WebAPI.CREATEWISH)
                .addParams("cus_id", cus_id)
                .addParams("userCenterToken", UserInfoCache.getInstance().getUserInfo().userCenterToken)
                .execute(new HttpManager.ResponseCallback<BaseResponse>() {
                    @Override
                    public void onFail() {
                        loading(false);
                        ToastUtil.getInstance().showNetError();
                    }

                    @Override
                    public void onError(String msg) {
                        loading(false);
                        ToastUtil.getInstance().show(msg);
                    }

                    @Override
                    public void onSuccess(BaseResponse response) {

                        loading(false);
                   IntentionOrderActivity.start(ShoppingCartActicity.this);
                        finish();
                        // The same result code 1123 is also set after a successful quantity change
                        // or deletion.
                        setResult(1123);
                    }
                });


    }

    /**
     * Sends the new count for one product with type "1". On success it asks the adapter to refresh
     * only that product inside the shop row at position. The product model itself is left
     * unchanged here; its count is written during the payload bind.
     */
    private void onChangeNumber(ShoppingCartResponse.ShoppingCartProduct product, final int position, final int number, int index) {
        loading(true);
        HttpManager.post().url(WebAPI.ADDSHOPCARS)
                .addParams("cus_id", cus_id)
                .addParams("count", Integer.toString(number))
                .addParams("product_id", product.product_id)
                .addParams("supplier_id", product.supplier_id)
                .addParams("type", "1")
                .execute(new HttpManager.ResponseCallback<BaseResponse>() {
                    @Override
                    public void onFail() {
                        loading(false);
                        ToastUtil.getInstance().showNetError();
                    }

                    @Override
                    public void onError(String msg) {
                        loading(false);
                        ToastUtil.getInstance().show(msg);
                    }

                    @Override
                    public void onSuccess(BaseResponse response) {
                        loading(false);
                        // position is the shop row in the adapter, and index is the product's
                        // place in that shop's product list and container.
                        adapter.changeNumber(position, number, index);
                        setResult(1123);
                    }
                });
    }


    /**
     * Removes one cart line by its shop_car_id. On success the whole cart is reloaded rather than
     * a row being removed locally, so the header and shop totals are recomputed from server data.
     */
    private void onDelete(String shop_car_id, final int position) {
        loading(true);
        HttpManager.post().url(WebAPI.REMOVESHOPCARS)
                .addParams("shop_car_id", shop_car_id)
                .execute(new HttpManager.ResponseCallback<BaseResponse>() {
                    @Override
                    public void onFail() {
                        loading(false);
                        ToastUtil.getInstance().showNetError();
                    }

                    @Override
                    public void onError(String msg) {
                        loading(false);
                        ToastUtil.getInstance().show("删除失败: " + msg);
                    }

                    @Override
                    public void onSuccess(BaseResponse response) {
                        // loading(false) is not called here; getCart shows the indicator again and
                        // hides it when its own request ends.
                        getCart();
                        setResult(1123);
                    }
                });
    }


    /**
     * Reloads the cart when goods are added or edited elsewhere; any exception during this is
     * printed and otherwise ignored.
     */
    @Override
    public void onEvent(EventCenter eventCenter) {
        super.onEvent(eventCenter);
        try {
            if (eventCenter.type == EventCenter.EVENT_MYPURCHASE_ADD_GOODS ||
                    eventCenter.type == EventCenter.EVENT_MYPURCHASE_EDIT_GOODS) {
                getCart();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adapter over a raw list whose element 0 is the customer header and whose other elements are
     * shops; the view type is chosen by position alone.
     */
    private class CartAdapter extends RecyclerView.Adapter<com.norvavel.sxyx.base.VH> {
        /**
         * Mixed list of header and shop objects, or null when the cart is empty; getItemCount
         * treats null as zero rows.
         */
        private List list = null;

        /**
         * Replaces the list and redraws every row; passing null empties the list view.
         */
        void setData(List d) {
            this.list = d;
            notifyDataSetChanged();
        }

        /**
         * Removes one row in place and animates it out; the list must be non-null and position
         * within range.
         */
        private void delete(int position) {
            list.remove(position);
            notifyItemRemoved(position);
        }

        /**
         * Queues two payloads for the same row, the new count and then the product index. The
         * partial bind reads them as payloads 0 and 1. For example, raising the third product of
         * row 2 to 5 sends 5 and then 2.
         */
        private void changeNumber(int position, int number, int index) {
            notifyItemChanged(position, number);
            notifyItemChanged(position, index);
        }

        /**
         * View type 0 (position 0) gets the customer header layout; every other position gets a
         * shop card.
         */
        @Override
        public com.norvavel.sxyx.base.VH onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                return new HeadViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shopping_cart_head, parent, false));
            }
            return new ShopHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cart_shop, parent, false));
        }

        /**
         * Partial bind for quantity changes: it updates one product view and the shop total
         * without rebuilding the container, so edit mode and other product views are kept.
         */
        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(com.norvavel.sxyx.base.VH holder, int position, List<Object> payloads) {
            try {
                // With no payloads the base class falls through to the two-argument
                // onBindViewHolder, which does a full bind.
                if (payloads == null || payloads.size() == 0) {
                    super.onBindViewHolder(holder, position, payloads);
                } else {
                    Log.d(TAG, "局部刷新 position:" + position + " payloads.size(): " + payloads.size() + " payloads: " + payloads);
                    // Relies on both payloads from changeNumber arriving together in order; a
                    // missing second payload throws, and the catch below leaves the row as it was.
                    int number = (int) payloads.get(0);
                    int index = (int) payloads.get(1);
                    ShoppingCartResponse.ShoppingCartShop shop = (ShoppingCartResponse.ShoppingCartShop) list.get(position);
                    // This is where the model's count is updated after a successful server change,
                    // so the next full bind and the next plus or minus click use the new value.
                    shop.products.get(index).count = number;
                    String countStr = Integer.toString(number);

                    ShopHolder shopHolder = (ShopHolder) holder;
                    // The product index doubles as the child index, because refreshContainer adds
                    // one child per product in list order.
                    View child = shopHolder.container.getChildAt(index);
                    TextView et_number = child.findViewById(R.id.et_number);
                    et_number.setText(countStr);
                    ((TextView) child.findViewById(R.id.tv_number)).setText("x " + countStr);

                    // Recomputes the shop total from every product, not just the changed one. For
                    // example, prices "2.50" and "1.00" with counts 3 and 2 give 7.50 plus 2.00,
                    // which is 9.50, over 5 pieces.
                    BigDecimal price = new BigDecimal("0");
                    int count = 0;
                    for (ShoppingCartResponse.ShoppingCartProduct product : shop.products) {
                        count += product.count;
                        BigDecimal unitPrice = new BigDecimal(product.price);
                        BigDecimal lineTotal = unitPrice.multiply(new BigDecimal(product.count));
                        price = price.add(lineTotal);
                    }
                    // BigDecimal keeps the scale of the price strings. For example "2.50" × 3
                    // gives 7.50, which splits into "7" and "50" and is shown as ￥7 with a small
                    // .50. A sum with no fraction (whole-number prices, no products) shows .0.
                    String[] prices = price.toString().split("\\.");
                    String priceStr = String.format("共%s类%s件商品 合计：<font color='#F8645E'>￥%s<small>.%s</small></font>", shop.products.size(), count, prices[0], prices.length > 1 ? prices[1] : "0");
                    // The string carries HTML font and small tags, so it is parsed with
                    // Html.fromHtml rather than set as plain text.
                    shopHolder.tv_total.setText(Html.fromHtml(priceStr));

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Full bind: each holder casts the item to its own type, and any exception is printed and
         * leaves that row unbound.
         */
        @Override
        public void onBindViewHolder(com.norvavel.sxyx.base.VH holder, int i) {
            try {
                holder.bindData(list.get(i));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return list == null ? 0 : list.size();
        }

        /**
         * Matches show, which puts the customer header at index 0 and shops after it.
         */
        @Override
        public int getItemViewType(int position) {
            return position == 0 ? 0 : 1;
        }

        /**
         * One shop card. It builds a child view for each product, switches between view and edit
         * modes, and also receives the clicks of the recording popup created with it as listener.
         */
        class ShopHolder extends com.norvavel.sxyx.base.VH implements View.OnClickListener {

            private TextView tv_name;
            private TextView tv_address;
            private TextView tv_total;
            private TextView tv_phone;
            private TextView tvEdit;
            private LinearLayout container;
            private Context context;
            /**
             * Shop bound most recently; refreshContainer rebuilds its product views from it when
             * edit mode changes.
             */
            private ShoppingCartResponse.ShoppingCartShop shop;

            /**
             * Finds the card's views once and listens to the edit toggle; product views get their
             * listeners in refreshContainer.
             */
            ShopHolder(View itemView) {
                super(itemView);
                context = itemView.getContext();
                tv_name = $(R.id.tv_name);
                tv_address = $(R.id.tv_address);
                tv_total = $(R.id.tv_total);
                tv_phone = $(R.id.tv_phone);
                container = $(R.id.container);
                tvEdit = $(R.id.tv_edit);
                tvEdit.setOnClickListener(this);
            }

            /**
             * Fills the shop card and rebuilds its product views in view mode, so any full rebind
             * leaves edit mode. Empty names and addresses are replaced in the model itself, so
             * later binds see the placeholder text.
             */
            @SuppressLint("SetTextI18n")
            @Override
            public void bindData(Object data) {
                shop = (ShoppingCartResponse.ShoppingCartShop) data;
                // The shop is also kept as the item view's tag for code that reads it from the
                // view.
                itemView.setTag(shop);

                if (isEmpty(shop.link_name)) {
                    shop.link_name = "暂无商铺信息";
                }
                tv_name.setText(shop.link_name);

                if (isEmpty(shop.cus_addr)) {
                    shop.cus_addr = "暂无地址信息";
                }
                tv_address.setText("" + shop.cus_addr);

                // Same total as the partial bind, which keeps the total line identical after a
                // full bind or a count change. Each price must parse as a BigDecimal, and a null
                // products list throws into the adapter's catch.
                BigDecimal price = new BigDecimal("0");
                int count = 0;
                for (ShoppingCartResponse.ShoppingCartProduct product : shop.products) {
                    count += product.count;
                    BigDecimal unitPrice = new BigDecimal(product.price);
                    BigDecimal lineTotal = unitPrice.multiply(new BigDecimal(product.count));
                    price = price.add(lineTotal);
                }
                String[] prices = price.toString().split("\\.");
                String priceStr = String.format("共%s类%s件商品 合计：<font color='#F8645E'>￥%s<small>.%s</small></font>", shop.products.size(), count, prices[0], prices.length > 1 ? prices[1] : "0");
                tv_total.setText(Html.fromHtml(priceStr));

                // The contact label comes from resources, and the number, or a placeholder when
                // empty, is appended.
                String p = context.getResources().getString(R.string.link_phone);
                tv_phone.setText(p + (isEmpty(shop.link_phone) ? "暂无" : shop.link_phone));

                // false selects view mode; the edit click passes true.
                refreshContainer(false);
            }

            /**
             * Clears and re-inflates one view per product. callFromEdit picks edit mode (quantity
             * controls and delete icon) or view mode (voice button, name, unit and count). Tags
             * set on the buttons carry the product and its index to onClick.
             */
            @SuppressLint({"SetTextI18n", "ResourceType"})
            private void refreshContainer(boolean callFromEdit) {
                // The container is rebuilt from scratch, so child i always matches
                // products.get(i), which the partial bind depends on.
                container.removeAllViews();
                for (int i = 0; i < shop.products.size(); i++) {
                    ShoppingCartResponse.ShoppingCartProduct product = shop.products.get(i);
                    // Inflated without a parent; addView at the end of the loop attaches it to the
                    // container.
                    View goods = LayoutInflater.from(context).inflate(R.layout.item_cart_goods, null);
                    ImageView imageView = goods.findViewById(R.id.iv_image);
                    // The first picture is shown when present; otherwise a placeholder drawable.
                    if (product.pic != null && product.pic.size() > 0) {
                        ImageLoaderImpl.getInstance().display(product.pic.get(0), imageView);
                    } else {
                        ImageLoaderImpl.getInstance().display(R.mipmap.iv_empty, imageView);
                    }
                    TextView tv_number = goods.findViewById(R.id.tv_number);

                    final LinearLayout ll_voice = goods.findViewById(R.id.ll_voice); //播放
                    LinearLayout layout_number = goods.findViewById(R.id.layout_number);  //调整数量
                    ImageView iv_delete = goods.findViewById(R.id.iv_delete);

                    TextView tv_name = goods.findViewById(R.id.tv_name);
                    TextView tv_unit = goods.findViewById(R.id.tv_unit);

                    TextView tv_price_int = goods.findViewById(R.id.tv_price_int);
                    TextView tv_price_float = goods.findViewById(R.id.tv_price_float);

                    String edit = context.getResources().getString(R.string.edit);
                    String finish = context.getResources().getString(R.string.finish);

                    // The edit toggle label is reset inside the loop, so a shop with no products
                    // leaves the label unchanged.
                    if (callFromEdit) {
                        ll_voice.setVisibility(View.GONE);
                        layout_number.setVisibility(View.VISIBLE);
                        iv_delete.setVisibility(View.VISIBLE);
                        tv_name.setVisibility(View.GONE);
                        tv_unit.setVisibility(View.GONE);
                        tv_number.setVisibility(View.GONE);
                        tvEdit.setText(finish);
                    } else {
                        ll_voice.setVisibility(View.VISIBLE);
                        layout_number.setVisibility(View.GONE);
                        iv_delete.setVisibility(View.GONE);
                        tv_name.setVisibility(View.VISIBLE);
                        tv_unit.setVisibility(View.VISIBLE);
                        tv_number.setVisibility(View.VISIBLE);
                        tvEdit.setText(edit);
                    }


                    tv_name.setText(product.name);
                    tv_unit.setText(context.getResources().getString(R.string.unit) + ":" + product.unit);
                    Log.d(TAG, "price " + product.price);
                    // A price without a decimal point shows its whole-number value and ".0".
                    // For example "3.5" shows "3" and ".5".
                    String[] prices = product.price.split("\\.");
                    if (prices.length > 1) {
                        tv_price_int.setText(prices[0]);
                        tv_price_float.setText("." + prices[1]);
                    } else {
                        tv_price_int.setText(prices[0]);
                        tv_price_float.setText(".0");
                    }
                    // Count shown in view mode; the partial bind later sets this same view to "x "
                    // plus the count.
                    tv_number.setText("x" + product.count);

                    // Both delete controls carry the product, whose shop_car_id onDelete sends.
                    TextView tv_delete = goods.findViewById(R.id.tv_delete);
                    tv_delete.setOnClickListener(this);
                    tv_delete.setTag(product);
                    iv_delete.setOnClickListener(this);
                    iv_delete.setTag(product);

                    EditText et_number = goods.findViewById(R.id.et_number);
                    ImageView iv_minus = goods.findViewById(R.id.iv_minus);
                    ImageView iv_plus = goods.findViewById(R.id.iv_plus);

                    // Seeds the edit field with the current count; the plus and minus buttons work
                    // from the model count, not from this field.
                    et_number.setText(Integer.toString(product.count));

                    iv_minus.setOnClickListener(this);
                    iv_plus.setOnClickListener(this);
                    // Minus and plus share one tag holding the product and its index, which
                    // onClick passes on to onChangeNumber.
                    Object[] objects = {product, i};
                    iv_minus.setTag(objects);
                    iv_plus.setTag(objects);

                    final ImageView iv_shopping_voice = goods.findViewById(R.id.iv_shopping_voice);
                    final ImageView iv_shopping_voice_play = goods.findViewById(R.id.iv_shopping_voice_play);
                    // Voice buttons carry only the product index; onClick pairs it with the
                    // holder's layout position to find the product.
                    iv_shopping_voice.setTag(i);
                    iv_shopping_voice_play.setTag(i);

                    iv_shopping_voice.setOnClickListener(this);
                    iv_shopping_voice_play.setOnClickListener(this);

                    // Audio is looked up by audio_title under the folder that
                    // RecordHelper.filePath gives; a product with no title gets no play button
                    // from here.
                    if (product.audio_title != null) {
                        File audioFile = new File(RecordHelper.filePath(context, product.audio_title));
                        // A local copy shows the play button at once; otherwise the file is
                        // fetched from audio_path in the background.
                        if (audioFile.exists()) {
                            showPlayer(goods, audioFile.toString());
                        } else {
                            //没有就下载下来
                            ExecutorHelper.getInstance().submit(new Runnable() {
                                @Override
                                public void run() {
                                    InputStream inputStream = null;
                                    FileOutputStream fileOutputStream = null;
                                    File tempFile = null;
                                    try {
                                        // A null or malformed audio_path throws here and ends in
                                        // the catch, so no play button appears for that product.
                                        URL url = new URL(product.audio_path);
                                        inputStream = url.openStream();
                                        if (inputStream != null) {
                                            // The download goes to a temporary file in the same
                                            // folder and is renamed at the end, so a partial
                                            // download never takes the final name that the exists
                                            // check above looks for.
                                            tempFile = File.createTempFile("dl_" + audioFile.getName(), ".tmp", audioFile.getParentFile());
                                            fileOutputStream = new FileOutputStream(tempFile);
                                            byte[] buffer = new byte[4096];
                                            int len;
                                            // Copies in 4096-byte chunks until read returns -1 at
                                            // end of stream.
                                            while ((len = inputStream.read(buffer)) != -1) {
                                                fileOutputStream.write(buffer, 0, len);
                                            }
                                            fileOutputStream.flush();
                                            fileOutputStream.close();
                                            fileOutputStream = null;
                                            // The stream is closed before renaming. A failed
                                            // rename is turned into an exception so that the
                                            // finally block deletes the temporary file.
                                            if (!tempFile.renameTo(audioFile)) {
                                                throw new IOException("rename failed");
                                            }
                                            Log.e("DownLoad", "size: " + audioFile.length() / 1000 + "k");
                                            // 文件下载完毕后显示播放按钮
                                            if (audioFile.exists()) {
                                                // The view may already have been rebuilt by another
                                                // bind by then; the button is still set on the view
                                                // captured here.
                                                showPlayer(goods, audioFile.toString());
                                            }
                                        }
                                    } catch (Exception e) {
                                        // Any download failure is only printed; the product shows
                                        // no play button until a later bind finds the file.
                                        e.printStackTrace();
                                    } finally {
                                        if (inputStream != null) {
                                            try {
                                                inputStream.close();
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        if (fileOutputStream != null) {
                                            try {
                                                fileOutputStream.close();
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        // After a successful rename the temporary name no longer
                                        // exists, so this deletes only leftovers from a failed
                                        // download.
                                        if (tempFile != null && tempFile.exists()) {
                                            tempFile.delete();
                                        }
                                    }
                                }
                            });
                        }
                    }
                    // Tapping the product body opens its detail screen with the product tagged
                    // here.
                    RelativeLayout rl_item_main = goods.findViewById(R.id.rl_item_main);
                    rl_item_main.setTag(product);
                    rl_item_main.setOnClickListener(this);
                    container.addView(goods);//把item加入container
                }
            }

            /**
             * Makes the play button of one product view visible. It posts to the UI thread because
             * the download path calls it from a background thread. The audioFile argument is not
             * read.
             */
            private void showPlayer(final View goods, String audioFile) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ImageView imageView = goods.findViewById(R.id.iv_shopping_voice_play);
                        imageView.setVisibility(View.VISIBLE);
                    }
                });
            }


            /**
             * One handler for both the card's own buttons and the recording popup's buttons, since
             * the popup was created with this holder as its listener. Popup clicks rely on the
             * static clickPosition and itemIndex set by the last voice click.
             */
            @SuppressLint("SetTextI18n")
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.tv_delete:
                    case R.id.iv_delete:
                        ShoppingCartResponse.ShoppingCartProduct product = (ShoppingCartResponse.ShoppingCartProduct) v.getTag();
                        // The adapter position is passed on, but the list is refreshed by
                        // reloading the cart.
                        onDelete(product.shop_car_id, this.getAdapterPosition());
                        break;
                    case R.id.iv_minus: //数字减
                        Object[] objectMinus = (Object[]) v.getTag();
                        final ShoppingCartResponse.ShoppingCartProduct p2 = (ShoppingCartResponse.ShoppingCartProduct) (objectMinus[0]);
                        int index = (int) objectMinus[1];

                        int count = p2.count;
                        // The count never goes below 1 through this button; at 1 the click does
                        // nothing. For example, 3 sends a request for 2.
                        if (count > 1) {
                            onChangeNumber(p2, this.getAdapterPosition(), count - 1, index);  //修改数量
                        }
                        break;
                    case R.id.iv_plus:  //数字加
                        Object[] tag = (Object[]) v.getTag();
                        final ShoppingCartResponse.ShoppingCartProduct p3 = (ShoppingCartResponse.ShoppingCartProduct) (tag[0]);
                        int i = (int) tag[1];
                        int count1 = p3.count;
                        // Plus has no upper limit here; it always requests count + 1.
                        onChangeNumber(p3, this.getAdapterPosition(), count1 + 1, i); //修改数量
                        break;
                    case R.id.rl_item_main://进入商品详情
                        ShoppingCartResponse.ShoppingCartProduct product2 = (ShoppingCartResponse.ShoppingCartProduct) v.getTag();
                        GoodsDetailActivity.start(v.getContext(), product2.product_id, true, false);
                        break;
                    case R.id.tv_edit:
                        TextView tv_edit = (TextView) v;
                        String edit = context.getResources().getString(R.string.edit);
                        String finish = context.getResources().getString(R.string.finish);
                        // The toggle compares the current label with the edit string to decide
                        // which mode to enter; the label is then set to the other string.
                        if (edit.equalsIgnoreCase(tv_edit.getText().toString())) { //修改
                            refreshContainer(true);
                            tv_edit.setText(finish);
                        } else { //完成
                            refreshContainer(false);
                            tv_edit.setText(edit);
                        }
                        break;
                    case R.id.iv_shopping_voice:  //开始录制.
                        // Layout position picks the shop row in list, and the tag picks the
                        // product in it; both are static, so they persist until the next voice
                        // click.
                        clickPosition = this.getLayoutPosition();
                        itemIndex = (int) v.getTag();
                        Log.e(TAG, "onClick: ======" + clickPosition + "--" + itemIndex);
                        if (popupWindow == null) {
                            // Created once per holder and reused; this holder becomes the popup's
                            // click listener.
                            popupWindow = new RecordPopupWindow(ShoppingCartActicity.this, this);
                        }

                        ShoppingCartResponse.ShoppingCartProduct shoppingCartProduct = ((ShoppingCartResponse.ShoppingCartShop) list.get(clickPosition)).products.get(itemIndex);
                        // An existing recording asks for confirmation before opening the recorder;
                        // either way the popup is shown only from onPermissionsGranted.
                        if (!isEmpty(shoppingCartProduct.audio_title)) {//如果已经有录音了判断是否需要覆盖
                            DialogHelper.show(ShoppingCartActicity.this, "是否覆盖已存在录音？", "是", "否", new DialogHelper.DialogHelperCallback() {
                                @Override
                                public void onConfirm() {
                                    // The recorder needs both microphone and storage access.
                                    requestPermission(REQUEST_CODE_RECORD, new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE});
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                        } else {
                            requestPermission(REQUEST_CODE_RECORD, new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE});
                        }
                        break;
                    case R.id.iv_shopping_voice_play: //播放
                        clickPosition = this.getLayoutPosition();
                        itemIndex = (int) v.getTag();
                        ShoppingCartResponse.ShoppingCartProduct product1 = ((ShoppingCartResponse.ShoppingCartShop) list.get(clickPosition)).products.get(itemIndex);
                        if (!isEmpty(product1.audio_title)) {
                            // Re-initializing is skipped only when this same button's audio is
                            // already playing, so playRecord then pauses it. Tapping again after a
                            // pause re-prepares the file and plays from the start.
                            if (mediaPlayer == null || !mediaPlayer.isPlaying() || playingView != v) {
                                initPlayer(false);
                            }
                            // If initPlayer returned early because the file is missing, this acts
                            // on whatever player already exists.
                            playRecord(false, (ImageView) v);
                        } else {
                            ToastUtil.getInstance().show("当前无录音");
                        }

                        break;
                    case R.id.iv_pop_voice:  //关闭录音
                        // Closes the recorder without saving.
                        popupWindow.dismiss();
                        break;
                    case R.id.tv_record_save:   //保存录音
                        // Stops any preview before acting on the save.
                        stopPlayRecord();
                        // The popup puts a completion flag and the new audio title into this
                        // button's tag.
                        Object[] objects1 = (Object[]) v.getTag();
                        boolean isComplete = (boolean) objects1[0];
                        ToastUtil.getInstance().show("保存" + (isComplete ? "成功" : "失败"));
                        if (isComplete) {
                            // Starts the upload for the selected product, then records the title
                            // in the model at once, before the upload result arrives.
                            uploadRecord((String) objects1[1], ((ShoppingCartResponse.ShoppingCartShop) list.get(clickPosition)).products.get(itemIndex));
                            ((ShoppingCartResponse.ShoppingCartShop) list.get(clickPosition)).products.get(itemIndex).audio_title = (String) objects1[1];
                            // A full rebind of the shop row rebuilds its product views; with the
                            // title set and the file present locally, the play button appears.
                            notifyItemChanged(clickPosition);
                            Log.e(TAG, "tv_record_save: ======" + clickPosition + "--" + itemIndex);
                        }
                        break;
                    case R.id.tv_record_back: //返回
                        popupWindow.back();
                        break;

                    case R.id.iv_pop_main_bt: //控制录音
                        // Main recorder button: READY starts, RECORDING pauses, PAUSE resumes, and
                        // RESUME stops any preview and pauses.
                        switch (popupWindow.getState()) {
                            case RecordPopupWindow.READY:
                                popupWindow.startRecording();
                                break;
                            case RecordPopupWindow.RECORDING:
                                popupWindow.pauseRecording();
                                break;
                            case RecordPopupWindow.PAUSE:
                                popupWindow.resumeRecording();
                                break;
                            case RecordPopupWindow.RESUME:
                                stopPlayRecord();
                                popupWindow.pauseRecording();
                                break;
                        }
                        break;
                    case R.id.iv_pop_l:
                        // Left popup button previews the merged recording through the shared
                        // player.
                        initPlayer(true);
                        playRecord(true, (ImageView) v);
                        break;
                    case R.id.iv_pop_r:
                        // Right popup button asks the popup to save and rename the recording; the
                        // save button's tag is filled by the popup.
                        popupWindow.saveAndRename();
                        break;
                }
            }

            /**
             * Uploads the recorded file; from the JSON response it takes code 200 and fileurl,
             * fills the product's audio fields, then reports them to the server. An empty title
             * does nothing.
             */
            private void uploadRecord(String audioTitle, final ShoppingCartResponse.ShoppingCartProduct shoppingCartProduct) {
                if (!isEmpty(audioTitle)) {  //保存
                    File file = new File(RecordHelper.filePath(getApplicationContext(), audioTitle));
                    // The file goes to the upload endpoint as the "file" part, and the callback
                    // receives the raw response object.
                    HttpManager.getInstance().uploadFile2(WebAPI.UPLOAD_AUDIO,
                            "file", file, new HttpManager.ResponseCallback() {
                                @Override
                                public void onFail() {
                                    loading(false);
                                    ToastUtil.getInstance().show(R.string.upload_fail);
                                    Log.d(TAG, "onFail---() called");
                                }

                                @Override
                                public void onError(String msg) {
                                    loading(false);
                                    ToastUtil.getInstance().show(R.string.upload_fail);
                                    Log.d(TAG, "onError() called with: msg = [" + msg + "]");
                                }

                                @Override
                                public void onSuccess(final Object o) {
                                    Log.d(TAG, "onSuccess() called with: o = [" + o + "]");
                                    // Success requires a non-null response whose text parses as
                                    // JSON with code 200; anything else falls to the failure toast
                                    // below.
                                    boolean isSuccess = false;
                                    String fileurl = null;
                                    if (o != null) {
                                        try {
                                            JSONObject jsonObject = new JSONObject(o.toString());
                                            int code = jsonObject.optInt("code");
                                            if (code == 200) {
                                                fileurl = jsonObject.optString("fileurl");
                                                isSuccess = true;
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // The model is updated only after a confirmed upload, so
                                    // audio_path always holds the returned URL.
                                    if (isSuccess) { //上传成功 更新数据;
                                        shoppingCartProduct.audio_path = fileurl;
                                        shoppingCartProduct.audio_title = audioTitle;
                                        // Timestamp in the form year/month/day hour:minute,
                                        // formatted with the Chinese locale.
                                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.CHINA);
                                        shoppingCartProduct.audio_addtime = formatter.format(new Date());

                                        try {
                                            // A separate short-lived player measures the file,
                                            // leaving the shared player untouched. getDuration is
                                            // in milliseconds, so a 12.5 s recording stores
                                            // "12500". If this fails, audio_time keeps its
                                            // previous value.
                                            MediaPlayer mediaPlayer = new MediaPlayer();
                                            mediaPlayer.setDataSource(RecordHelper.filePath(context, audioTitle));
                                            mediaPlayer.prepare();
                                            int durationMs = mediaPlayer.getDuration();
                                            shoppingCartProduct.audio_time = Integer.toString(durationMs);
                                            mediaPlayer.release();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        String audio_path = shoppingCartProduct.audio_path;
                                        String audio_title = shoppingCartProduct.audio_title;
                                        String audio_time = shoppingCartProduct.audio_time;
                                        String audio_addtime = shoppingCartProduct.audio_addtime;


                                        // Sends the product id and the four audio fields; the
                                        // outcome is only shown as a toast and does not change the
                                        // list.
                                        HttpManager.post().url(WebAPI.UPDATE_AUDIO)
                                                .addParams("product_id", shoppingCartProduct.product_id)
                                                .addParams("audio_path", audio_path)
                                                .addParams("audio_title", audio_title)
                                                .addParams("audio_time", audio_time)
                                                .addParams("audio_addtime", audio_addtime)
                                                .execute(new HttpManager.ResponseCallback<BaseResponse>() {
                                                    @Override
                                                    public void onFail() {
                                                        loading(false);
                                                        ToastUtil.getInstance().showNetError();
                                                        Log.d(TAG, "onFail() called");
                                                    }

                                                    @Override
                                                    public void onError(String msg) {
                                                        loading(false);
                                                        ToastUtil.getInstance().show(msg);
                                                        Log.d(TAG, "onError() called with: msg = [" + msg + "]");
                                                    }

                                                    @Override
                                                    public void onSuccess(BaseResponse response) {
                                                        loading(false);
                                                        ToastUtil.getInstance().show(R.string.upload_success);
                                                        Log.d(TAG, "onSuccess() called with: response = [" + response + "]");
                                                    }
                                                });
                                    } else {
                                        ToastUtil.getInstance().show(R.string.upload_fail);
                                        Log.e(TAG, "onSuccess() called with: o2 = [" + o + "]");
                                    }
                                }
                            });
                }

            }

            /**
             * Background thread that posts the playback time; playRecord and the completion
             * listener interrupt it to stop it.
             */
            private Thread updateSeekBarThread;
            /**
             * Play buttons that have started playback; stopPlayRecord resets each to the idle icon
             * and empties the list.
             */
            List<ImageView> imageViews = new ArrayList<>();

            /**
             * Stops any current playback and prepares the shared player on the file to play.
             * isMerage selects the popup's merged recording instead of the selected product's
             * audio_title. If the file is missing it shows a toast and returns with the player
             * untouched.
             */
            @SuppressLint("SetTextI18n")
            private void initPlayer(boolean isMerage) {
                stopPlayRecord();
                String title;
                if (isMerage) {
                    // The merged file name is a static field of the popup, so there is one name
                    // for the current recording.
                    title = RecordPopupWindow.mergedFileName;
                } else {
                    title = ((ShoppingCartResponse.ShoppingCartShop) list.get(clickPosition)).products.get(itemIndex).audio_title;
                }
                if (popupWindow != null) {
                    // Recording is paused before playback, so the microphone and the player are
                    // not used at once.
                    popupWindow.pauseRecording();
                }
                Log.e(TAG, "initPlayer: ======" + clickPosition + "--" + itemIndex);
                // A product with no title falls back to the merged recording name.
                String fileName = title == null ? RecordPopupWindow.mergedFileName : title;//合并文件名.
                String file = RecordHelper.filePath(getApplicationContext(), fileName);
                // Checked before touching the player, so a missing file does not reset a player in
                // use.
                if (!new File(file).exists()) {
                    ToastUtil.getInstance().show("文件不存在，无法播放");
                    Log.e(TAG, "initPlayer: " + file);
                    return;
                }
                //读取录音文件,初始化MediaPlayer
                Log.d(TAG, "initPlayer: file >> " + file);
                try {
                    // The player is created once and reset before each new file, because
                    // setDataSource needs a player in its initial state.
                    if (mediaPlayer == null) {
                        mediaPlayer = new MediaPlayer();
                    } else {
                        // An IOException from setDataSource or prepare is only printed, leaving
                        // the player unprepared.
                        mediaPlayer.reset();
                    }
                    mediaPlayer.setDataSource(file);
                    mediaPlayer.prepare();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            /**
             * Toggles the shared player: pause if playing, otherwise start it and the time
             * updater. The icons on the popup's left button or the product button are swapped to
             * match. It assumes initPlayer has already prepared the right file.
             */
            private void playRecord(boolean isMerage, final ImageView iv_view) {
                // Any previous time updater is stopped before starting or pausing, so at most one
                // runs from here.
                if (updateSeekBarThread != null) {
                    updateSeekBarThread.interrupt();
                }
                // Nothing to do before the first successful initPlayer.
                if (mediaPlayer == null) {
                    return;
                }
                playingView = iv_view;
                // Pausing leaves the player prepared, so the next toggle resumes from the same
                // spot unless onClick re-initializes it first.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    if (isMerage) {
                        popupWindow.getIvLeftBt().setImageResource(R.mipmap.temployed_stop); //播放按钮
                    } else {
                        iv_view.setImageResource(R.mipmap.shopping_vioce_play);
                    }

                } else {
                    if (isMerage) {  //试听
                        popupWindow.getIvLeftBt().setImageResource(R.mipmap.temployed_play);
                    } else {
                        iv_view.setImageResource(R.mipmap.voice);
                    }
                    //播放完成
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        // The completion listener is set again on every start, so it uses the
                        // current target view and mode; it stops the updater and restores the idle
                        // icon.
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            if (updateSeekBarThread != null) {
                                updateSeekBarThread.interrupt();
                            }
                            if (isMerage) {
                                popupWindow.getIvLeftBt().setImageResource(R.mipmap.temployed_stop); //播放按钮
                            } else {
                                iv_view.setImageResource(R.mipmap.shopping_vioce_play);
                            }
                            Log.d(TAG, "onCompletion() called");
                        }
                    });
                    mediaPlayer.start();
                    // The time display is started only after the player has begun.
                    updateSeekBar(isMerage);
                }
                //每次点击完都 检测
                if (!imageViews.contains(iv_view)) {
                    // Each button is added once, so stopPlayRecord resets every icon changed by
                    // playback.
                    imageViews.add(iv_view);
                }

            }

            /**
             * Starts a thread that posts the current position about once a second, as 100 ms then
             * 900 ms of sleep. Only the merged preview shows it, in the popup's time label. An
             * interrupt during either sleep ends the loop after a last update.
             */
            private void updateSeekBar(final boolean isMerage) {

                //开线程 更新seekbar
                updateSeekBarThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        //查看线程是否中断
                        while (!Thread.currentThread().isInterrupted() && mediaPlayer != null) {
                            // The loop also ends when mediaPlayer becomes null, as after onStop
                            // releases it.
                            try {
                                Thread.sleep(100);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mediaPlayer == null) {
                                            return;
                                        }
                                        // Time is shown as zero-padded minutes and seconds: 125000
                                        // ms gives 125 s, so minute 2 and second 5, shown as
                                        // "02:05".
                                        int currentPosition = mediaPlayer.getCurrentPosition();
                                        Log.d(TAG, "run: ====" + currentPosition + "-" + mediaPlayer.getDuration());
                                        int minute = (currentPosition / 1000) / 60;
                                        int sec = (currentPosition / 1000) % 60;
                                        String minStr = minute < 10 ? "0" + minute : minute + "";
                                        String secStr = sec < 10 ? "0" + sec : sec + "";
                                        String str = minStr + ":" + secStr;
                                        if (isMerage) {
                                            popupWindow.getTvTime().setText(str);
                                        }
                                    }
                                });
                                //每隔一秒更新一次
                                Thread.sleep(900);
                            } catch (InterruptedException e) {
                                // The interrupt arrives during a sleep, which clears the flag; the
                                // break below is what ends the loop.
                                Log.d(TAG, "run() called end");
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mediaPlayer == null) {
                                            return;
                                        }
                                        // At the end of playback the label is set to the full
                                        // duration, since the last periodic update can fall short
                                        // of it.
                                        if ((mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition()) <= 0) {
                                            int minute = (mediaPlayer.getDuration() / 1000) / 60;
                                            int sec = (mediaPlayer.getDuration() / 1000) % 60;
                                            String minStr = minute < 10 ? "0" + minute : minute + "";
                                            String secStr = sec < 10 ? "0" + sec : sec + "";
                                            String str = minStr + ":" + secStr;
                                            if (isMerage) {
                                                popupWindow.getTvTime().setText(str);
                                            }
                                        }
                                    }
                                });
                                // Interrupts landing outside a sleep leave the loop through the
                                // isInterrupted check instead, without this final update.
                                break;
                            }
                        }
                    }
                });
                // The name shows up in thread dumps and debuggers.
                updateSeekBarThread.setName("更新播放器进度条");
                updateSeekBarThread.start();
            }

            /**
             * Stops and resets the player only while it is playing, then restores the idle icon on
             * every tracked button. A paused player is left prepared.
             */
            private void stopPlayRecord() {
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                    // The iterator's remove empties the list while it is walked, so each icon is
                    // reset once.
                    Iterator<ImageView> iterator = imageViews.iterator();
                    while (iterator.hasNext()) {
                        ImageView next = iterator.next();
                        next.setImageResource(R.mipmap.shopping_vioce_play);
                        iterator.remove();
                    }
                }
            }
        }

        /**
         * Header row for the customer: name, times cooperated, contact, avatar and the two counts.
         */
        class HeadViewHolder extends com.norvavel.sxyx.base.VH {
            /**
             * These initializers run right after the super constructor call, so itemView is
             * already set when $ looks up the views.
             */
            private ImageView iv_head = $(R.id.iv_head);
            private TextView tv_cooperation = $(R.id.tv_cooperation);  //合作多少次
            private TextView tv_phone = $(R.id.tv_phone);  //联系电话
            private TextView tv_company = $(R.id.tv_company); //全称
            private TextView tv_shop_count = $(R.id.tv_shop_count);  //商品数量
            private TextView tv_shop_type = $(R.id.tv_shop_type);  //商品类型数量

            HeadViewHolder(View itemView) {
                super(itemView);
            }

            @SuppressLint("SetTextI18n")
            @Override
            public void bindData(Object data) {
                // Position 0 always binds here, so the item must be the header object that show
                // puts first.
                ShoppingCartResponse.ShoppingCartHead cus = (ShoppingCartResponse.ShoppingCartHead) data;
                // A customer id of "0" shows a no-customer label and hides the cooperation count;
                // any other id shows the full name and the count.
                if ("0".equals(cus.cus_id)) {
                    tv_company.setText("未选择客户");
                    tv_cooperation.setVisibility(View.GONE);
                } else {
                    if (isEmpty(cus.cus_full_name)) {
                        cus.cus_full_name = "暂无信息"; //客户全称
                    }

                    tv_company.setText(cus.cus_full_name);
                    tv_cooperation.setText(Html.fromHtml("已合作 <font color=#2c83f2>" + cus.times + "</font> 次"));
                }

                // Shop and product counts come from the server as they are, not from the shop rows
                // in the list.
                tv_shop_count.setText("（ " + cus.shop_count + " ）");
                tv_shop_type.setText("（ " + cus.product_total_count + " ）");

                // An empty phone number is replaced in the model too, like the shop placeholders.
                if (isEmpty(cus.cus_tel)) {
                    cus.cus_tel = "暂无联系方式";
                }
                tv_phone.setText("联系电话: " + cus.cus_tel);
                // Loads the avatar as a circle, falling back to the default head image.
                ImageLoaderImpl.getInstance().displayCircle(cus.cus_head_pic, iv_head, R.mipmap.iv_head);

            }
        }
    }


    /************************************************************************
     *
     *录音
     *
     ***********************************************************************/
    private static final int REQUEST_CODE_RECORD = 10;
    /**
     * Recorder popup, created on the first voice click and shown once permissions are granted.
     */
    private RecordPopupWindow popupWindow;
    /**
     * Static, so the selected shop row is shared by every instance of this screen and survives
     * until the next voice click.
     */
    private static int clickPosition;
    /**
     * Static index of the selected product in that shop's products; used with clickPosition on
     * save and playback.
     */
    private static int itemIndex;

    /**
     * The recorder opens only for the recording request code and only if a voice click has already
     * created the popup.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
        if (requestCode == REQUEST_CODE_RECORD) {
            if (popupWindow != null) {
                // Anchored to the window's decor view and shown at the bottom with no offset.
                popupWindow.show(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
            }
        }
    }


    /**
     * When permission is refused for recording, a dialog offers to ask again.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        super.onPermissionsDenied(requestCode, perms);
        if (requestCode == REQUEST_CODE_RECORD) {
            // The confirm button requests both permissions again; cancelling does nothing.
            DialogHelper.show(ShoppingCartActicity.this, "请打开应用录音和存储权限", "设置", "", new DialogHelper.DialogHelperCallback() {
                @Override
                public void onConfirm() {
                    requestPermission(REQUEST_CODE_RECORD, new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE});
                }

                @Override
                public void onCancel() {

                }
            });
        }
    }

    /**
     * Releases the shared player on stop, but only while it is playing; a paused or idle player is
     * kept.
     */
    @Override
    protected void onStop() {
        super.onStop();
        //记录回收一下.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            // Setting mediaPlayer to null also ends the time updater's loop and makes its posted
            // updates return early; the next playback creates a new player.
            try {
                mediaPlayer.stop();
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
            } catch (Exception e) {
            }
        }
    }
}
