/*
 * Loads one sales contract by the id and state passed in the Intent and shows it as a list: a
 * header row with contract terms and contact details, then one row per product. The adapter is
 * created in init but attached to the RecyclerView only after the request returns non-null data,
 * so nothing is drawn before that or when the request fails. state only decides whether the
 * packing-date row in the header is visible. Tapping a product row opens its contract detail
 * screen using the product id stored in the row's tag.
 */
package com.norvavel.sxyx.activity.mine;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvavel.sxyx.R;
import com.norvavel.sxyx.base.BaseActivity;
import com.norvavel.sxyx.base.VH;
import com.norvavel.sxyx.bean.PurchaseContractResponse;
import com.norvavel.sxyx.cache.UserInfoCache;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.WebAPI;
import com.norvavel.sxyx.util.StatusBarUtil;
import com.norvavel.sxyx.util.glide.ImageLoaderImpl;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PurchaseContractActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Read from the Intent extra; 0 shows the packing-date row and any other value hides it. It
     * also defaults to 0 when the extra is missing.
     */
    private int state;
    /**
     * Contract id sent to the server; null if the caller left it out.
     */
    private String id;

    /**
     * Both values travel as Intent extras and are read back in init.
     */
    public static void start(Context context, int state, String id) {
        Intent intent = new Intent(context, PurchaseContractActivity.class);
        intent.putExtra("state", state);
        intent.putExtra("id", id);
        context.startActivity(intent);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_purchase_contract;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        StatusBarUtil.setColor(this, Color.TRANSPARENT);
        state = getIntent().getIntExtra("state", 0);
        id = getIntent().getStringExtra("id");
        ((TextView) $(R.id.tv_title)).setText(R.string.sales_contract);
        $(R.id.iv_back).setOnClickListener(this);
        rv_contract = $(R.id.rv_contract);
        rv_contract.setLayoutManager(new LinearLayoutManager(this));
        // Created here but attached to the list only in getData's success callback.
        adapter = new PurchaseContractAdapter();
        getData();
    }

    private RecyclerView rv_contract;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
        }
    }

    private PurchaseContractAdapter adapter;

    private void getData() {
        // Sends the contract id with the cached user-center token; the token is read when the
        // request is built, before any callback runs.
        HttpManager.post()
                .url(WebAPI.GETSALESCONTRACT)
                .addParams("id", id)
                .addParams("userCenterToken", UserInfoCache.getInstance().getUserInfo().userCenterToken)
                .execute(new HttpManager.ResponseCallback<PurchaseContractResponse>() {
                    // Failures and server errors are ignored, so the list stays empty and no
                    // message is shown.
                    @Override
                    public void onFail() {

                    }

                    @Override
                    public void onError(String error) {

                    }

                    @Override
                    public void onSuccess(PurchaseContractResponse response) {
                        // Only non-null data is shown; setData runs before setAdapter, so the
                        // first item count already includes the products.
                        if (response.data != null) {
                            adapter.setData(response.data);
                            rv_contract.setAdapter(adapter);
                        }
                    }
                });
    }

    /**
     * Position 0 is the contract header from baseMess, and each later position p is product p - 1
     * of temp_product; with 3 products getItemCount returns 4.
     */
    private class PurchaseContractAdapter extends RecyclerView.Adapter<VH> {

        /**
         * Set before the adapter is attached; no notify method is called anywhere in this adapter,
         * so a later setData would not refresh the list by itself.
         */
        private PurchaseContractResponse.PurchaseContractData purchaseContractData;

        private class TopViewHolder extends VH {
            TextView tv_contract_number;
            TextView tv_date;
            TextView tv_destination;
            TextView tv_price_clause;
            TextView tv_money_type;
            TextView tv_name;
            TextView tv_phone;
            TextView tv_qq;
            View layout_pack_date;
            TextView tv_pack_date;

            TopViewHolder(View itemView) {
                super(itemView);
                tv_contract_number = $(R.id.tv_contract_number);
                tv_date = $(R.id.tv_date);
                tv_destination = $(R.id.tv_destination);
                tv_price_clause = $(R.id.tv_price_clause);
                tv_money_type = $(R.id.tv_money_type);
                tv_name = $(R.id.tv_name);
                tv_phone = $(R.id.tv_phone);
                tv_qq = $(R.id.tv_qq);
                layout_pack_date = $(R.id.layout_pack_date);
                tv_pack_date = $(R.id.tv_pack_date);
            }

            @Override
            public void bindData(Object data) {
                try {
                    // A wrong data type, or a null harbour or user, throws inside this try, and
                    // the header fields after that point stay unfilled.
                    PurchaseContractResponse.PurchaseContractInfo item = (PurchaseContractResponse.PurchaseContractInfo) data;
                    tv_contract_number.setText(item.order_code);
                    tv_destination.setText(item.harbour.ename);
                    tv_price_clause.setText(item.price_terms);
                    tv_money_type.setText(item.currency);
                    tv_name.setText(item.user.u_truename);
                    tv_phone.setText(item.user.u_tel);
                    tv_qq.setText(item.user.u_chat);
                    if (state == 0) layout_pack_date.setVisibility(View.VISIBLE);
                    else layout_pack_date.setVisibility(View.GONE);

                    try {
                        // Parsing and formatting use the same pattern, so the shown date is
                        // sign_time cut down to its year-month-day part. parse ignores any text
                        // after the date, an unparseable value leaves tv_date blank, and a null
                        // value is caught by the outer catch.
                        SimpleDateFormat simpleDateFormatLong = new SimpleDateFormat("yyyy-MM-dd");
                        Date date = simpleDateFormatLong.parse(item.sign_time);
                        SimpleDateFormat simpleDateFormatShort = new SimpleDateFormat("yyyy-MM-dd");
                        tv_date.setText(simpleDateFormatShort.format(date));
                    } catch (ParseException e) {
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

        private class ViewHolder extends VH {
            ImageView iv_image;
            TextView tv_name;
            TextView tv_number;
            TextView tv_price;
            TextView tv_total_price;
            TextView tv_size;

            public ViewHolder(final View itemView) {
                super(itemView);

                // The listener reads the tag at click time, so it opens the product most recently
                // bound to this row view.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ContractDetailActivity.start(v.getContext(), (String) itemView.getTag());
                    }
                });
                iv_image = $(R.id.iv_image);
                tv_name = $(R.id.tv_name);
                tv_number = $(R.id.tv_number);
                tv_price = $(R.id.tv_price);
                tv_total_price = $(R.id.tv_total_price);
                tv_size = $(R.id.tv_size);
            }

            @Override
            public void bindData(Object data) {
                try {
                    PurchaseContractResponse.ProductInfo temp_product = (PurchaseContractResponse.ProductInfo) data;
                    // The product id is stored as the row tag for the click listener above.
                    itemView.setTag(temp_product.id);
                    tv_name.setText(temp_product.name);
                    tv_number.setText(temp_product.quantity);
                    tv_price.setText(temp_product.price);
                    tv_total_price.setText(temp_product.c_price);
                    tv_size.setText(temp_product.volume);
                    // Only the first image is shown, and only when the list exists and its first
                    // entry is non-empty; otherwise the ImageView keeps whatever it already
                    // showed.
                    if (temp_product.img != null && temp_product.img.size() > 0 && !isEmpty(temp_product.img.get(0)))
                        ImageLoaderImpl.getInstance().display(temp_product.img.get(0), iv_image);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        void setData(PurchaseContractResponse.PurchaseContractData data) {
            this.purchaseContractData = data;
        }

        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            // View type 0 occurs only at position 0 (see getItemViewType), so that position gets
            // the header layout and every other position the product layout.
            return viewType == 0
                    ? new TopViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_purchase_contract_top, parent, false))
                    : new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_purchase_contract_goods, parent, false));

        }

        @Override
        public void onBindViewHolder(VH holder, int position) {
            // Expects setData to have run with non-null data, which getData does before attaching
            // the adapter.
            if (position == 0) holder.bindData(purchaseContractData.baseMess);
            else
                holder.bindData(purchaseContractData.temp_product.get(position - 1));
        }

        @Override
        public int getItemCount() {
            // Without a product list the count is 1, leaving just the header row.
            return purchaseContractData != null && purchaseContractData.temp_product != null
                    ? purchaseContractData.temp_product.size() + 1
                    : 1;
        }

        @Override
        public int getItemViewType(int position) {
            // Each position is its own view type, so rows at different positions never share
            // recycled holders; only position 0 matches the header check in onCreateViewHolder.
            return position;
        }
    }
}
