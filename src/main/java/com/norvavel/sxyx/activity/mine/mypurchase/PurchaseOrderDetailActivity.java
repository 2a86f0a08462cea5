/*
 * Shows one purchase order. init reads the order id and code from the launching Intent, sets up
 * the list, then calls getData, which posts the id with the cached user token. On success, show
 * flattens the response into one mixed list: the customer head first, then each shop followed by
 * its products. It hands that list to GoodsAdapter, which picks a row type from the position and
 * the element's class. Each view holder casts its element to the matching bean, and tapping a
 * product row opens its detail screen using the id kept as the row's tag.
 */
package com.norvavel.sxyx.activity.mine.mypurchase;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.sxyx.R;
import com.norvavel.sxyx.base.BaseActivity;
import com.norvavel.sxyx.base.VH;
import com.norvavel.sxyx.bean.PurchaseOrderDetailResponse;
import com.norvavel.sxyx.cache.UserInfoCache;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.WebAPI;
import com.norvavel.sxyx.util.glide.ImageLoaderImpl;

import java.util.ArrayList;
import java.util.List;

public class PurchaseOrderDetailActivity extends BaseActivity implements View.OnClickListener {
    private String order_id;

    private GoodsAdapter adapter;

    /**
     * Both extras are read back in init: order_id is sent to the server and order_code only
     * becomes the title text.
     */
    public static void start(Context context, String order_id, String order_code) {
        Intent starter = new Intent(context, PurchaseOrderDetailActivity.class);
        starter.putExtra("order_id", order_id);
        starter.putExtra("order_code", order_code);
        context.startActivity(starter);
    }

    @Override
    protected int getLayout() {
        return R.layout.acticity_purchase_order_detail;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        order_id = getIntent().getStringExtra("order_id");

        TextView tv_title = $(R.id.tv_title);
        tv_title.setText(getIntent().getStringExtra("order_code"));

        RecyclerView rv_goods = $(R.id.rv_goods);
        rv_goods.setLayoutManager(new LinearLayoutManager(this));
        adapter = new GoodsAdapter();
        rv_goods.setAdapter(adapter);

        View iv_back = $(R.id.iv_back);
        iv_back.setOnClickListener(this);

        // The load starts only after the adapter is attached, so show always finds a non-null
        // adapter.
        getData();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            onBackPressed();
        }
    }

    /**
     * Posts the order id with the current user's token, and each of the three callbacks hides the
     * loading indicator first. A network failure shows the generic error, a server error shows its
     * message, and success hands the data to show.
     */
    private void getData() {
        loading(true);
        HttpManager.post().url(WebAPI.GETORDERMESS)
                .addParams("order_id", order_id)
                .addParams("userCenterToken", UserInfoCache.getInstance().getUserInfo().userCenterToken)
                .execute(new HttpManager.ResponseCallback<PurchaseOrderDetailResponse>() {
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
                    public void onSuccess(PurchaseOrderDetailResponse response) {
                        loading(false);
                        // response.data may be null, in which case show passes a null list and the
                        // screen shows no rows.
                        show(response.data);
                    }
                });
    }

    /**
     * Builds the flat row list that the adapter indexes by position. Example: a head plus shop A
     * with products p1 and p2 and shop B with p3 gives [head, A, p1, p2, B, p3]. Null shops are
     * skipped, and a shop with no products adds only its own row.
     */
    private void show(PurchaseOrderDetailResponse.PurchaseOrderDetailData data) {
        List list = null;
        if (data != null) {
            list = new ArrayList();
            // The head must land at index 0, since getItemViewType treats position 0 as the head
            // whatever element it holds.
            if (data.cus != null) {
                list.add(data.cus);
            }

            if (data.shop != null) {
                for (PurchaseOrderDetailResponse.PurchaseOrderDetailShop temp : data.shop) {
                    if (temp != null) {
                        list.add(temp);
                        if(temp.products != null && temp.products.size() > 0) {
                            list.addAll(temp.products);
                        }
                    }
                }
            }
        }

        // Replaces the whole list and redraws every row.
        adapter.setData(list);
    }

    /**
     * Holds a raw list of mixed beans. The row type decides which cast bindData makes, so the
     * order that show builds must match getItemViewType.
     */
    private class GoodsAdapter extends RecyclerView.Adapter<VH> {

        private List list;

        void setData(List list) {
            this.list = list;
            notifyDataSetChanged();
        }

        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            // Type 0 is the customer head, 1 a shop summary, and anything else a product row.
            if (viewType == 0) {
                return new HeadViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shopping_cart_head2, parent, false));
            } else if (viewType == 1) {
                return new ShopInfoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shop_info, parent, false));
            } else {
                return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_purchase_order_goods, parent, false));
            }
        }

        @Override
        public void onBindViewHolder(VH holder, int position) {
            holder.bindData(list.get(position));
        }

        @Override
        public int getItemViewType(int position) {
            // Position 0 is always the head. After that, shop beans are type 1 and every other
            // element, the products, is type 2. For [head, A, p1, p2, B, p3] this gives 0, 1, 2,
            // 2, 1, 2.
            if (position == 0) {
                return 0;
            }

            if(list.get(position) instanceof PurchaseOrderDetailResponse.PurchaseOrderDetailShop) {
                return 1;
            }

            return 2;
        }

        @Override
        public int getItemCount() {
            // A null list, as set when the response had no data, counts as zero rows.
            return list == null ? 0 : list.size();
        }

        class ViewHolder extends VH {
            private ImageView iv_image;
            private TextView tv_name;
            private TextView tv_price;
            private TextView tv_number;
            private TextView tv_unit;

            ViewHolder(final View itemView) {
                super(itemView);
                iv_image = $(R.id.iv_image);
                tv_name = $(R.id.tv_name);
                tv_price = $(R.id.tv_price);
                tv_number = $(R.id.tv_number);
                tv_unit = $(R.id.tv_unit);

                // The listener is set once per holder and reads the product id from the tag that
                // bindData writes, so it follows whichever product the recycled row now shows.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GoodsDetailActivity.start(v.getContext(), (String) v.getTag(), false, false,false);
                    }
                });
            }

            @Override
            public void bindData(Object o) {
                PurchaseOrderDetailResponse.PurchaseOrderDetailProduct product = (PurchaseOrderDetailResponse.PurchaseOrderDetailProduct) o;
                itemView.setTag(product.id);
                tv_name.setText(product.name);
                tv_price.setText(product.price);
                tv_number.setText(product.count);
                tv_unit.setText(product.unit);
                // Only the first picture is used. A missing list, an empty list or a blank first
                // URL falls back to the empty placeholder.
                if (product.pic != null && product.pic.size() > 0 && !isEmpty(product.pic.get(0))) {
                    ImageLoaderImpl.getInstance().display(product.pic.get(0), iv_image, R.mipmap.iv_empty);
                } else {
                    ImageLoaderImpl.getInstance().display(R.mipmap.iv_empty, iv_image);
                }
            }
        }

        class ShopInfoViewHolder extends VH {

            private TextView tv_name;
            private TextView tv_phone;
            private TextView tv_shop;
            private TextView tv_number;


            ShopInfoViewHolder(View itemView) {
                super(itemView);

                tv_name = $(R.id.tv_name);
                tv_phone = $(R.id.tv_phone);
                tv_shop = $(R.id.tv_shop);
                tv_number = $(R.id.tv_number);

            }

            @Override
            public void bindData(Object o) {
                // Shop rows copy the contact name, phone, address and product count straight from
                // the bean.
                PurchaseOrderDetailResponse.PurchaseOrderDetailShop data = (PurchaseOrderDetailResponse.PurchaseOrderDetailShop) o;
                tv_name.setText(data.cus_full_name);
                tv_phone.setText(data.link_phone);
                tv_shop.setText(data.cus_addr);
                tv_number.setText(data.product_count);
            }
        }

        class HeadViewHolder extends VH {

            private ImageView iv_head;
            private TextView tv_cooperation;
            private TextView tv_name;
            private TextView tv_phone;
            private TextView tv_company;
            private TextView tv_shop_count;
            private TextView tv_shop_type;


            HeadViewHolder(View itemView) {
                super(itemView);
                iv_head = $(R.id.iv_head);
                tv_cooperation = $(R.id.tv_cooperation);
                tv_name = $(R.id.tv_name);
                tv_phone = $(R.id.tv_phone);
                tv_company = $(R.id.tv_company);
                tv_shop_count = $(R.id.tv_shop_count);
                tv_shop_type = $(R.id.tv_shop_type);
            }

            @Override
            public void bindData(Object o) {
                PurchaseOrderDetailResponse.PurchaseOrderDetailHead data = (PurchaseOrderDetailResponse.PurchaseOrderDetailHead) o;

                // A null id is handled like "0": the name gets a placeholder, the cooperation
                // count is hidden, and the phone text is left untouched.
                if (data.cus_id == null || "0".equals(data.cus_id)) {  //未选择客户
                    tv_name.setText("未选择客户");
                    tv_cooperation.setVisibility(View.GONE);
                } else {

                    // The count sits inside a font tag, so Html.fromHtml colours just the number
                    // and leaves the surrounding text plain.
                    tv_cooperation.setText(Html.fromHtml("已合作<font color=#2c83f2>" + data.times + "</font>次"));
                    // An empty phone is replaced in the bean itself, so the placeholder is kept if
                    // the same head is bound again.
                    if(isEmpty(data.cus_tel)) {
                        data.cus_tel = "暂无联系方式";
                    }
                    tv_phone.setText("联系电话: " + data.cus_tel);
                    tv_name.setText(data.cus_full_name);
                }

                // The shop and product-type counts are filled in both branches, each number
                // highlighted the same way.
                tv_shop_count.setText(Html.fromHtml("商铺数(<font color=#2c83f2>" + data.shop_count + "</font>)"));
                tv_shop_type.setText(Html.fromHtml("已选商品种类(<font color=#2c83f2>" + data.product_total_count + "</font>)"));

                // Loads the avatar cropped to a circle, with the default head image as the
                // fallback resource.
                ImageLoaderImpl.getInstance().displayCircle(data.cus_head_pic, iv_head, R.mipmap.iv_head);
            }
        }
    }
}
