/*
 * Shows one purchase-intention order: it fetches the order by its number, flattens the customer
 * header, each shop and that shop's products into one mixed list, and renders it with a
 * three-view-type RecyclerView adapter. Product rows let the user change quantities, delete a
 * product or open its details. Shop rows and the add button open the add-goods screen. Events from
 * the event bus, and any deletion, trigger a full reload through getData. Generating the order
 * returns RESULT_OK to the caller and moves on to the purchase order screen. Every request is
 * keyed by order_number, which is read from the launching intent in init.
 */
package com.norvavel.sxyx.activity.mine.mypurchase;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.sxyx.R;
import com.norvavel.sxyx.base.BaseActivity;
import com.norvavel.sxyx.base.VH;
import com.norvavel.sxyx.bean.BaseResponse;
import com.norvavel.sxyx.bean.IntentionOrderDetailResponse;
import com.norvavel.sxyx.cache.UserInfoCache;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.WebAPI;
import com.norvavel.sxyx.util.EventCenter;
import com.norvavel.sxyx.util.dialog.DialogHelper;
import com.norvavel.sxyx.util.glide.ImageLoaderImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * 采购意向订单详情
 */
public class IntentionOrderDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Order identifier from the launching intent; used as the screen title, sent with every
     * request here and handed to the add-goods screen.
     */
    private String order_number;
    private GoodsAdapter adapter;

    /**
     * Starts for a result so the caller can learn, through RESULT_OK from generateOrder, that the
     * intention became a real order.
     */
    public static void start(Activity activity, String name, String order_number, int requestCode) {
        Intent intent = new Intent(activity, IntentionOrderDetailActivity.class);
        intent.putExtra("name", name);
        intent.putExtra("order_number", order_number);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getLayout() {
        return R.layout.acticity_intention_order_detail;
    }

    /**
     * Returning true makes the base class deliver events to onEvent, which reloads the list when
     * goods are added or edited elsewhere.
     */
    @Override
    protected boolean needEventBus() {
        return true;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        order_number = getIntent().getStringExtra("order_number");

        ((TextView) $(R.id.tv_title)).setText(order_number);

        RecyclerView rv_goods = $(R.id.rv_goods);
        rv_goods.setLayoutManager(new LinearLayoutManager(this));
        adapter = new GoodsAdapter();
        rv_goods.setAdapter(adapter);

        $(R.id.iv_back).setOnClickListener(this);
        $(R.id.tv_create).setOnClickListener(this);
        $(R.id.tv_add).setOnClickListener(this);

        // Initial load; the adapter stays empty (item count 0) until this request succeeds.
        getData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //返回
            case R.id.iv_back:
                onBackPressed();
                break;

            case R.id.tv_create:
                generateOrder();
                break;

            case R.id.tv_add:
                // Null name and supplier open add-goods without a preset shop, unlike the shop
                // row's add button, which passes its own shop's values.
                IntentionAddGoodsActicity.start(v.getContext(), null, null, order_number);
                break;
        }
    }

    /**
     * Shows the loading indicator, then fetches the detail with the order number and the user's
     * token; on success show rebuilds the whole list. Used for the first load, after a deletion
     * and on matching events.
     */
    private void getData() {
        loading(true);

        HttpManager.post().url(WebAPI.GETWISHMESS)
                .addParams("order_number", order_number)
                .addParams("userCenterToken", UserInfoCache.getInstance().getUserInfo().userCenterToken)
                .execute(new HttpManager.ResponseCallback<IntentionOrderDetailResponse>() {
                    @Override
                    public void onFail() {
                        loading(false);
                        ToastUtil.getInstance().showNetError();
                    }

                    @Override
                    public void onError(String error) {
                        loading(false);
                        ToastUtil.getInstance().show(error);
                    }

                    @Override
                    public void onSuccess(IntentionOrderDetailResponse response) {
                        loading(false);
                        // A null data field reaches show, which then passes a null list and clears
                        // the screen.
                        show(response.data);
                    }
                });

    }

    /**
     * Flattens the response into display order: header, then each shop followed by its products.
     * Example: a customer, shop A with products a1 and a2, and shop B with b1 give [cus, A, a1,
     * a2, B, b1], with view types 0,1,2,2,1,2. With no customer, index 0 is shop A and gets type
     * 1.
     */
    private void show(IntentionOrderDetailResponse.IntentionOrderDetailData data) {
        // A raw list, because it mixes header, shop and product objects; getItemViewType tells
        // them apart.
        List list = null;
        if (data != null) {
            list = new ArrayList();

            //客户信息
            if (data.cus != null) {
                // The header must be at index 0; getItemViewType treats position 0 as the header
                // unless a shop is there.
                list.add(data.cus);
            }

            //商铺信息
            if (data.shop != null && data.shop.size() > 0) {
                // Null shops are skipped along with their products.
                for (IntentionOrderDetailResponse.IntentionOrderDetailShop shop : data.shop) {
                    if (shop != null) {
                        //商铺信息
                        list.add(shop);
                        //商品
                        if (shop.products != null && shop.products.size() > 0) {
                            list.addAll(shop.products);
                        }
                    }
                }
            }
        }
        adapter.setData(list);
    }

    /**
     * Posts the new count with type "1". The adapter shows the new number only after the server
     * accepts it, so a failed request leaves the old count visible. isShowEdit true closes the
     * row's edit mode on success.
     */
    private void onChangeNumber(IntentionOrderDetailResponse.IntentionOrderDetailProduct product, int position, int count, boolean isShowEdit) {
        loading(true);

        HttpManager.post().url(WebAPI.ADDWISHORDER)
                .addParams("order_number", order_number)
                .addParams("count", Integer.toString(count))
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
                    public void onError(String error) {
                        loading(false);
                        ToastUtil.getInstance().show(error);
                    }

                    @Override
                    public void onSuccess(BaseResponse response) {
                        loading(false);
                        // Adds two payloads for the same row, first the count and then the edit
                        // flag; the partial bind reads them in that order.
                        adapter.changeNumber(position, count, isShowEdit);
                    }
                });
    }

    /**
     * Asks the server to create an order from this intention order.
     */
    private void generateOrder() {
        HttpManager.post().url(WebAPI.CREATORDER)
                .addParams("order_number", order_number)
                .addParams("userCenterToken", UserInfoCache.getInstance().getUserInfo().userCenterToken)
                .execute(new HttpManager.ResponseCallback<BaseResponse>() {
                    @Override
                    public void onFail() {
                        loading(false);
                        ToastUtil.getInstance().showNetError();
                    }

                    @Override
                    public void onError(String error) {
                        loading(false);
                        ToastUtil.getInstance().show(error);
                    }

                    @Override
                    public void onSuccess(BaseResponse response) {
                        // The result is set before finish so that it reaches the activity that
                        // started this screen.
                        setResult(RESULT_OK);
                        PurchaseOrderActivity.start(IntentionOrderDetailActivity.this);
                        finish();
                    }
                });
    }

    /**
     * Deletes one product entry by its wish_mess_id. On success it reloads the whole detail
     * instead of removing the row, so the header's shop and product counts are refreshed from the
     * server as well.
     */
    private void onDelete(String wish_mess_id, int position) {
        loading(true);

        HttpManager.post().url(WebAPI.REMOVEWISHPRODUCT)
                .addParams("wish_mess_id", wish_mess_id)
                .execute(new HttpManager.ResponseCallback<BaseResponse>() {
                    @Override
                    public void onFail() {
                        loading(false);
                        ToastUtil.getInstance().showNetError();
                    }

                    @Override
                    public void onError(String error) {
                        loading(false);
                        ToastUtil.getInstance().show("删除失败: " + error);
                    }

                    @Override
                    public void onSuccess(BaseResponse response) {
                        // The indicator shown above stays up; getData's own callbacks hide it.
                        getData();
                    }
                });
    }

    /**
     * The three goods and intention events all lead to a full reload; any exception while handling
     * an event is only printed.
     */
    @Override
    public void onEvent(EventCenter eventCenter) {
        super.onEvent(eventCenter);
        try {
            switch (eventCenter.type) {
                case EventCenter.EVENT_MYPURCHASE_ADD_GOODS:
                case EventCenter.EVENT_MYPURCHASE_EDIT_GOODS:
                case EventCenter.EVENT_ADD_INTENTION_ORDER:
                    getData();
                    break;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class GoodsAdapter extends RecyclerView.Adapter<VH> {

        /**
         * Holds header, shop and product objects in display order, as built by show; null means no
         * rows.
         */
        List list;

        void setData(List list) {
            this.list = list;

            this.notifyDataSetChanged();
        }

        private void delete(int position) {
            list.remove(position);
            this.notifyItemRemoved(position);
        }

        /**
         * Posts the count and the flag as separate payloads so the partial bind can update the
         * number without rebinding the whole row.
         */
        private void changeNumber(int position, int count, boolean isShowEditButton) {
            this.notifyItemChanged(position, count);
            this.notifyItemChanged(position, isShowEditButton);
        }

        /**
         * 0 is the customer header, 1 a shop row, and any other type a product row.
         */
        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            switch (viewType) {
                //头部信息
                case 0:
                    return new HeadViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shopping_cart_head2, parent, false));

                case 1:
                    //商铺信息
                    return new ShopInfoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cart_shop2, parent, false));

                default:
                    //商品
                    return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cart_goods2, parent, false));
            }
        }

        /**
         * Without payloads this falls back to a full bind. With payloads it updates only a product
         * row's quantity and, if asked, its edit mode.
         */
        @Override
        public void onBindViewHolder(VH holder, int position, List<Object> payloads) {
            if (payloads == null || payloads.size() == 0) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                Log.e("CartAdapter", "局部刷新 position:" + position
                        + " payloads.size(): " + payloads.size() + " payloads: " + payloads);
                if (holder instanceof ViewHolder) {
                    // The casts depend on the payload order set by changeNumber: count first, then
                    // the edit flag.
                    int count = (int) payloads.get(0);
                    boolean isShowEditButton = (boolean) payloads.get(1);

                    ((IntentionOrderDetailResponse.IntentionOrderDetailProduct) list.get(position)).count = count;

                    ViewHolder viewHolder = (ViewHolder) holder;
                    String number = Integer.toString(count);
                    viewHolder.et_number.setText(number);
                    viewHolder.tv_number.setText("x" + number);

                    // When false, as after plus or minus, the row stays in edit mode.
                    if (isShowEditButton) {
                        viewHolder.tv_edit.setText("编辑");
                        viewHolder.tv_number.setVisibility(View.VISIBLE);
                        viewHolder.layout_number.setVisibility(View.GONE);
                    }
                }
            }
        }

        @Override
        public void onBindViewHolder(VH holder, int position) {
            // Each holder casts the object to the type its view type promises.
            holder.bindData(list.get(position));
        }

        /**
         * Position 0 is the header unless it holds a shop; otherwise shop objects are type 1 and
         * every other item is taken as a product.
         */
        @Override
        public int getItemViewType(int position) {
            // Index 0 is taken as the header unless it holds a shop, which is the case when show
            // had no customer to add.
            if (position == 0 && !(list.get(position) instanceof IntentionOrderDetailResponse.IntentionOrderDetailShop)) {
                //头部信息
                return 0;
            } else {
                if (list.get(position) instanceof IntentionOrderDetailResponse.IntentionOrderDetailShop) {
                    //商铺
                    return 1;
                } else {
                    //商品
                    return 2;
                }
            }
        }

        @Override
        public int getItemCount() {
            return list == null ? 0 : list.size();
        }

        /**
         * Binds the customer summary, with its cooperation count and the shop and product totals
         * shown in blue through HTML font tags.
         */
        class HeadViewHolder extends VH {

            private ImageView iv_head = $(R.id.iv_head);
            private TextView tv_cooperation = $(R.id.tv_cooperation);
            private TextView tv_name = $(R.id.tv_name);//姓名
            private TextView tv_phone = $(R.id.tv_phone);//电话
            private TextView tv_company = $(R.id.tv_company);//公司
            private TextView tv_shop_count = $(R.id.tv_shop_count);//商铺
            private TextView tv_shop_type = $(R.id.tv_shop_type);//商品


            HeadViewHolder(View itemView) {
                super(itemView);
            }

            @Override
            public void bindData(Object object) {
                IntentionOrderDetailResponse.IntentionOrderDetailHead data = (IntentionOrderDetailResponse.IntentionOrderDetailHead) object;

                // With no customer name, only the placeholder name is set and the cooperation text
                // is hidden.
                if (isEmpty(data.cus_full_name)) {
                    //未选择客户
                    tv_name.setText("未选择客户");

                    tv_cooperation.setVisibility(View.GONE);
                } else {
                    tv_cooperation.setText(Html.fromHtml("已合作<font color=#2c83f2>" + data.times + "</font>次"));

                    if (isEmpty(data.cus_tel)) {
                        // The placeholder is written into the model itself, so later binds see it
                        // as the phone value.
                        data.cus_tel = "暂无联系方式";
                    }
                    tv_phone.setText("联系电话: " + data.cus_tel);

                    tv_name.setText(data.cus_full_name);
                }

                tv_shop_count.setText(Html.fromHtml("商铺数(<font color=#2c83f2>" + data.shop_count + "</font>)"));
                tv_shop_type.setText(Html.fromHtml("已选商品种类(<font color=#2c83f2>" + data.product_total_count + "</font>)"));
                // Loads the avatar as a circle, with a default head image.
                ImageLoaderImpl.getInstance().displayCircle(data.cus_head_pic, iv_head, R.mipmap.iv_head);
            }
        }

        /**
         * Shop row; its add button opens add-goods preset to this shop and the current order.
         */
        class ShopInfoViewHolder extends VH implements View.OnClickListener {
            private TextView tv_name = $(R.id.tv_name);//负责人
            private TextView tv_phone = $(R.id.tv_phone);//电话
            private TextView tv_shop = $(R.id.tv_shop);//店铺
            private TextView tv_number = $(R.id.tv_number);//分店数

            ShopInfoViewHolder(View itemView) {
                super(itemView);

                $(R.id.iv_add).setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // Reads the shop from the tag set in bindData, so after recycling the click acts
                // on the shop that is bound now.
                IntentionOrderDetailResponse.IntentionOrderDetailShop shop = (IntentionOrderDetailResponse.IntentionOrderDetailShop) itemView.getTag();

                IntentionAddGoodsActicity.start(v.getContext(), shop.cus_full_name, shop.supplier_id, order_number);
            }

            @Override
            public void bindData(Object object) {
                IntentionOrderDetailResponse.IntentionOrderDetailShop data = (IntentionOrderDetailResponse.IntentionOrderDetailShop) object;

                itemView.setTag(object);

                tv_name.setText(data.cus_full_name);
                tv_phone.setText(data.link_phone);
                tv_shop.setText(data.cus_addr);
            }
        }

        /**
         * Product row with two modes: a view mode showing "xN" and an edit mode showing the
         * quantity field with minus and plus. The edit button's label, 编辑 or 完成, tells which mode
         * is active.
         */
        class ViewHolder extends VH implements View.OnClickListener {
            ImageView iv_image = $(R.id.iv_image);
            TextView tv_name = $(R.id.tv_name);
            TextView tv_price = $(R.id.tv_price);
            TextView tv_unit = $(R.id.tv_unit);

            TextView tv_edit = $(R.id.tv_edit);//编辑按钮
            TextView tv_number = $(R.id.tv_number);//数量
            View layout_number = $(R.id.layout_number);
            EditText et_number = $(R.id.et_number);//数量编辑

            ViewHolder(View itemView) {
                super(itemView);

                $(R.id.tv_edit).setOnClickListener(this);
                $(R.id.iv_minus).setOnClickListener(this);
                $(R.id.iv_plus).setOnClickListener(this);
                itemView.setOnClickListener(this);

                itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // A long press asks for confirmation before the product is deleted.
                        DialogHelper.show(IntentionOrderDetailActivity.this, "确定要删除商品吗?", "确定", "取消", new DialogHelper.DialogHelperCallback() {
                            @Override
                            public void onConfirm() {
                                // The position is read when the user confirms rather than when
                                // they press, so it matches the row's place at that time.
                                int position = getAdapterPosition();

                                IntentionOrderDetailResponse.IntentionOrderDetailProduct product
                                        = (IntentionOrderDetailResponse.IntentionOrderDetailProduct) list.get(position);

                                onDelete(product.wish_mess_id, position);
                            }

                            @Override
                            public void onCancel() {

                            }
                        });

                        return true;
                    }
                });
            }

            @Override
            public void onClick(View v) {
                // One handler serves the edit, minus and plus buttons as well as the row itself.
                int position = getAdapterPosition();

                // Each button case leaves this labelled block, so only a tap on the row outside
                // the buttons reaches the goods detail screen.
                last:
                {
                    IntentionOrderDetailResponse.IntentionOrderDetailProduct product
                            = (IntentionOrderDetailResponse.IntentionOrderDetailProduct) list.get(position);

                    int count;
                    // The base count is the number typed in the field, or the stored count if the
                    // field is empty.
                    if (isEmpty(et_number.getText())) {
                        count = product.count;
                    } else {
                        // Text that is not an int, such as an overflowing number, falls back to
                        // the stored count.
                        try {
                            count = Integer.parseInt(et_number.getText().toString());
                        } catch (NumberFormatException e) {
                            count = product.count;
                        }
                    }

                    switch (v.getId()) {
                        case R.id.iv_plus: {
                            // Example: the field shows 5, so 6 is sent; false keeps the editor
                            // open for more taps.
                            onChangeNumber(product, position, count + 1, false);
                            break last;
                        }

                        case R.id.iv_minus: {
                            // The count never goes below 1; at 1 the tap sends nothing.
                            if (count > 1) {
                                onChangeNumber(product, position, count - 1, false);
                            }
                            break last;
                        }

                        case R.id.tv_edit:
                            // The label decides the mode: 编辑 opens the editor, anything else is
                            // taken as 完成.
                            if ("编辑".equals(tv_edit.getText().toString())) {
                                tv_edit.setText("完成");
                                tv_number.setVisibility(View.GONE);
                                layout_number.setVisibility(View.VISIBLE);
                            } else {
                                // Finishing with an empty field restores the stored count and
                                // leaves edit mode without a request.
                                if (isEmpty(et_number.getText())) {
                                    et_number.setText(Integer.toString(product.count));

                                    tv_edit.setText("编辑");
                                    tv_number.setVisibility(View.VISIBLE);
                                    layout_number.setVisibility(View.GONE);
                                } else {
                                    //修改了内容
                                    if (count != product.count) {
                                        onChangeNumber(product, position, count, true);
                                    } else {
                                        tv_edit.setText("编辑");
                                        tv_number.setVisibility(View.VISIBLE);
                                        layout_number.setVisibility(View.GONE);
                                    }
                                }
                            }
                            break last;
                    }

                    // Only a plain tap on the row itself gets this far.
                    GoodsDetailActivity.start(v.getContext(), product.product_id, true, false);
                }
            }

            @Override
            public void bindData(Object object) {
                IntentionOrderDetailResponse.IntentionOrderDetailProduct data
                        = (IntentionOrderDetailResponse.IntentionOrderDetailProduct) object;

                // A full bind always resets the row to view mode, since a recycled holder may
                // still show another row's editor.
                tv_edit.setText("编辑");
                tv_number.setVisibility(View.VISIBLE);
                layout_number.setVisibility(View.GONE);

                tv_name.setText(data.name);
                tv_price.setText(data.price);
                tv_unit.setText(data.unit);

                String number = Integer.toString(data.count);
                et_number.setText(number);
                tv_number.setText("x" + number);

                // Shows the first picture, or the empty placeholder when there are none.
                if (data.pic != null && data.pic.size() > 0) {
                    String pic_url = data.pic.get(0);
                    ImageLoaderImpl.getInstance().display(pic_url, iv_image, R.mipmap.iv_empty);
                } else {
                    ImageLoaderImpl.getInstance().display(R.mipmap.iv_empty, iv_image);
                }
            }
        }
    }

}
