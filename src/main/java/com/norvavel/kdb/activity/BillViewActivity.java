/*
 * Shows one bill passed in through the intent under "info". init finds the views, sets up an empty
 * goods list and reads the BillInfo, then show copies the bill's fields into the header, payment
 * label, counts and total and hands the goods lines to BillAdapter. The back button leaves, and
 * the preview button opens BillPreviewActivity with the bill's id. Each goods row shows name, unit
 * price, quantity and a line total, and tapping its card opens the goods details.
 */
package com.norvavel.kdb.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.kdb.R;
import com.norvavel.kdb.bean.BillInfo;
import com.norvavel.kdb.bean.GoodsInfo;
import com.norvavel.sxyx.base.BaseActivity;
import com.norvavel.sxyx.base.VH;
import com.norvavel.sxyx.util.StringUtil;
import com.norvavel.sxyx.util.glide.ImageLoaderImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillViewActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_bill_no, tv_bill_date, tv_delivery_date, tv_sale_date, tv_tip, tv_detail, tv_remark,
            tv_address;
    private AutoCompleteTextView tv_customer;
    private BillAdapter adapter;
    private TextView tv_price;
    private View tv_preview;
    private BillInfo billInfo;
    private String customer_id;
    private String bill_id;

    /**
     * Packs the BillInfo as a parcelable extra under "info", the key init reads back.
     */
    public static void start(Context context, BillInfo billInfo) {
        Intent intent = new Intent(context, BillViewActivity.class);
        intent.putExtra("info", billInfo);
        context.startActivity(intent);
    }

    @Override
    protected int getLayout() {
        return R.layout.kdb_activity_bill_view;
    }


    @Override
    protected void init(Bundle savedInstanceState) {
        tv_bill_no = $(R.id.tv_bill_no);
        tv_customer = $(R.id.tv_customer);
        tv_bill_date = $(R.id.tv_bill_date);
        tv_delivery_date = $(R.id.tv_delivery_date);
        tv_sale_date = $(R.id.tv_sale_date);
        tv_tip = $(R.id.tv_tip);
        tv_price = $(com.norvavel.sxt.R.id.tv_price);
        tv_detail = $(R.id.tv_detail);
        tv_preview = $(R.id.tv_preview);
        tv_remark = $(R.id.tv_remark);
        tv_address = $(R.id.tv_address);

        RecyclerView rvGoods = $(R.id.rv_goods);
        rvGoods.setLayoutManager(new LinearLayoutManager(this));
        adapter = new BillAdapter();
        rvGoods.setAdapter(adapter);

        $(R.id.iv_back).setOnClickListener(this);
        tv_preview.setOnClickListener(this);

        tv_tip.setText("本订单共0款产品");

        // show reads billInfo's fields without a null check, so the intent must carry the "info"
        // extra, as start provides.
        billInfo = getIntent().getParcelableExtra("info");
        show();
    }

    /**
     * Fills every header view from billInfo and also keeps its id and customer_id in fields.
     */
    private void show(){
        try {
            bill_id = billInfo.id;
            customer_id = billInfo.customer_id;
            tv_preview.setVisibility(View.VISIBLE);
            tv_bill_no.setText(billInfo.order_no);
            tv_customer.setText(billInfo.customer_name);
            tv_bill_date.setText(billInfo.event_time);
            tv_delivery_date.setText(billInfo.origin_send_time);
            tv_remark.setText(billInfo.remark);
            tv_address.setText(billInfo.send_address);


            // pay_type codes "0", "1" and "2" map to cash, Alipay and WeChat labels, and any other
            // value clears the label; pay_type and is_from_erp must be non-null because equals is
            // called on them.
            if(billInfo.pay_type.equals("0")){
                tv_sale_date.setText("现金");
            }else if(billInfo.pay_type.equals("1")){
                tv_sale_date.setText("支付宝");
            }else if(billInfo.pay_type.equals("2")){
                tv_sale_date.setText("微信");
            }else {
                tv_sale_date.setText("");
            }

            // A bill with is_from_erp "1" always ends with an empty payment label, whatever
            // pay_type mapped to above.
            if(billInfo.is_from_erp.equals("1")){
                tv_sale_date.setText("");
            }

            // length counts the goods lines. Each line's id is set to its product_id, so a row's
            // card click passes the product id to GoodsDetailActivity.
            int length = 0;
            if (billInfo.order_detail != null) {
                length = billInfo.order_detail.size();
                for (GoodsInfo goodsInfo : billInfo.order_detail) {
                    goodsInfo.id = goodsInfo.product_id;
                }
            }

            // For example, 3 goods lines give "本订单共3款产品".
            tv_tip.setText(String.format("本订单共%s款产品", length));
            // total_money is parsed as a float and shown with two decimals, so "12.5" shows
            // "¥12.50", with changTVsize given 0.857. If it does not parse, the
            // NumberFormatException skips the rest of this block, leaving the detail text and the
            // goods list empty.
            tv_price.setText(StringUtil.changTVsize(String.format("¥%.2f", Float.parseFloat(billInfo.total_money)), 0.857f));
            // Shows kinds and pieces, e.g. 3 lines with total_num "10" give "3种10件".
            tv_detail.setText(String.format("%s种%s件", length, billInfo.total_num));
            if (billInfo.order_detail != null) {
                adapter.setData(billInfo.order_detail);
            }
        }catch (NumberFormatException e){
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            onBackPressed();
        } else if (id == R.id.tv_preview) {
            // The preview screen gets only the bill id, not the whole BillInfo.
            if(billInfo != null){
                BillPreviewActivity.start(this, billInfo.id);
            }
        }
    }

    /**
     * Holds the goods rows in list, and map records, for each goods id, the position it was last
     * bound at.
     */
    private class BillAdapter extends RecyclerView.Adapter<VH> {
        private List<GoodsInfo> list = new ArrayList<>();
        private Map<String, Integer> map = new HashMap<>();

        /**
         * Appends rather than replaces, so each call adds its items after the rows already held;
         * show calls it once.
         */
        private void setData(List<GoodsInfo> data) {
            list.addAll(data);
            notifyDataSetChanged();
        }

        public List<GoodsInfo> getList() {
            return list;
        }

        private void addData(List<GoodsInfo> data) {
            List<GoodsInfo> change = new ArrayList<>();
            List<Integer> indexs = new ArrayList<>();
            for (GoodsInfo info : data) {
                Integer index = map.get(info.id);
                if (index == null) {
                    change.add(info);
                } else {
                    indexs.add(index);
                }
            }

            if (indexs.size() > 0) {
                for (int index : indexs) {
                    GoodsInfo goodsInfo = list.get(index);
                    goodsInfo.product_num += 1;
                    notifyItemChanged(index, goodsInfo.product_num);
                }
            }

            if (change.size() > 0) {
                int lastIndex = getItemCount();
                list.addAll(change);
                notifyItemRangeInserted(lastIndex + 1, change.size());
            }
            tv_tip.setText(String.format("本订单共%d款产品", getItemCount()));
        }

        private void addData(GoodsInfo data) {
            Integer index = map.get(data.id);
            if (index != null) {
                GoodsInfo goodsInfo = list.get(index);
                goodsInfo.product_num += 1;
                notifyItemChanged(index, goodsInfo.product_num);
            } else {
                int lastIndex = getItemCount();
                list.add(data);
                notifyItemInserted(lastIndex + 1);
            }
        }

        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.kdb_item_order_goods_a, parent, false));
        }

        /**
         * When a change comes with a payload, only the quantity field is rewritten, from the first
         * payload. Without one, the superclass call falls through to the two-argument bind below
         * for a full rebind.
         */
        @Override
        public void onBindViewHolder(VH holder, final int position, List<Object> payloads) {
            if (!(payloads == null || payloads.size() == 0)) {
                Log.e("onBindViewHolder()", "局部刷新 position: " + position);
                ViewHolder viewHolder = (ViewHolder) holder;
                viewHolder.et_number.setText(String.valueOf(payloads.get(0)));
            } else {
                super.onBindViewHolder(holder, position, payloads);
            }
        }

        /**
         * Each bind records the row's position under its goods id in map. Any exception is printed
         * and the row is left as it was.
         */
        @Override
        public void onBindViewHolder(VH holder, final int position) {
            try {
                GoodsInfo goodsInfo = list.get(position);
                map.put(goodsInfo.id, position);
                holder.bindData(goodsInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return list == null ? 0 : list.size();
        }

        /**
         * Minus and plus write a new quantity into et_number, starting from the item's
         * product_num; the card opens the goods details.
         */
        private class ViewHolder extends VH implements View.OnClickListener {
            private ImageView iv_image;
            private TextView tv_name, tv_sum, tv_num;
            private EditText et_price, et_number;
            private CardView card;

            public ViewHolder(View itemView) {
                super(itemView);
                iv_image = $(R.id.iv_image);
                tv_name = $(com.norvavel.sxt.R.id.tv_name);
                et_price = $(R.id.et_price);
                et_number = $(R.id.et_number);
                tv_sum = $(R.id.tv_sum);
                tv_num = $(R.id.tv_num);
                card = $(R.id.card);
                $(R.id.iv_minus).setOnClickListener(this);
                $(R.id.iv_plus).setOnClickListener(this);
                card.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // The item comes from the tag bindData set on itemView, so a click always acts on
                // the item the row currently shows.
                final GoodsInfo goodsInfo = (GoodsInfo) itemView.getTag();
                int id = v.getId();
                if (id == R.id.iv_minus) {
                    // The quantity stays at least 1: at 1, minus shows a toast instead of writing
                    // 0.
                    if (goodsInfo.product_num > 1) {
                        et_number.requestFocus();
                        et_number.setText(String.valueOf(goodsInfo.product_num - 1));
                    } else {
                        ToastUtil.getInstance().show("不能再减小了");
                    }
                } else if (id == R.id.iv_plus) {
                    et_number.requestFocus();
                    et_number.setText(String.valueOf(goodsInfo.product_num + 1));
                } else if (id == R.id.card) {
                    GoodsDetailActivity.start(itemView.getContext(), goodsInfo.id);
                }
            }

            @Override
            public void bindData(Object object) {
                itemView.setTag(object);
                GoodsInfo goodsInfo = (GoodsInfo) object;

                tv_name.setText(goodsInfo.product_name);
                // A unit price of "0" or an empty one shows no price text.
                if(goodsInfo.untax_price.equals("0") ||  StringUtil.isEmpty(goodsInfo.untax_price)){
                    et_price.setText("");
                }else {
                    et_price.setText("单价: ¥" + goodsInfo.untax_price);
                }

                et_number.setText(String.valueOf(goodsInfo.product_num));
                tv_num.setText("数量:" + String.valueOf(goodsInfo.product_num));
                // The line total is quantity times untax_price, so 3 × "2.5" shows ¥7.50.
                // A non-empty untax_price must parse as a number; an empty one counts as 0.
                tv_sum.setText(StringUtil.changTVsize(String.format("¥%.2f", goodsInfo.product_num * (StringUtil.isEmpty(goodsInfo.untax_price) ? 0 : Double.parseDouble(goodsInfo.untax_price))), 1f));

                // The image is the first product image if there is one, else defaultImg if it is
                // non-empty, else the default background drawable.
                if (goodsInfo.product_imgs != null && goodsInfo.product_imgs.size() > 0) {
                    ImageLoaderImpl.getInstance().display(goodsInfo.product_imgs.get(0).img, iv_image);
                }else {
                    if(!StringUtil.isEmpty(goodsInfo.defaultImg)){
                        ImageLoaderImpl.getInstance().display(goodsInfo.defaultImg, iv_image);
                    }else {
                        ImageLoaderImpl.getInstance().display(R.drawable.shape_default_bg, iv_image);
                    }

                }
            }
        }
    }


}
