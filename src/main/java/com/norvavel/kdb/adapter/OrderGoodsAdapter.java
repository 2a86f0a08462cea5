/*
 * Lists the line items of a single order in a RecyclerView: title, size, unit price to two
 * decimals, quantity and default image, with a divider under every row except the last. setData
 * replaces the list and redraws everything. The parent's Context is captured in
 * onCreateViewHolder, which runs before any bind, and later reused for image loading.
 */
package com.norvavel.kdb.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvavel.baselibrary.util.glide.ImageLoaderImpl;
import com.norvavel.baselibrary.widget.RoundedImageView;
import com.norvavel.kdb.R;
import com.norvavel.kdb.bean.OrderDetailsBean;
import com.norvavel.sxyx.base.VH;

import java.util.List;

public class OrderGoodsAdapter extends RecyclerView.Adapter<VH> {
    private List<OrderDetailsBean.OrderDetailBean> beanList;
    private Context context;

    public void setData(List<OrderDetailsBean.OrderDetailBean> beanList) {
        this.beanList = beanList;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Overwritten on every holder creation; bindData relies on it being set before the first
        // bind.
        context = parent.getContext();
        return new orderGoodsHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_goods, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        if (holder instanceof orderGoodsHolder) {
            holder.bindData(beanList.get(position));
        }
    }

    @Override
    public int getItemCount() {
        // A null list, before setData runs, counts as zero rows.
        return beanList == null ? 0 : beanList.size();
    }

    private class orderGoodsHolder extends VH {
        RoundedImageView iv_image = $(R.id.iv_image);
        TextView tv_title = $(R.id.tv_title);
        TextView tv_price_unit = $(R.id.tv_price_unit);
        TextView tv_type = $(R.id.tv_type);
        TextView tv_count = $(R.id.tv_count);
        TextView tv_refund = $(R.id.tv_refund);
        View view_line = $(R.id.view_line);


        orderGoodsHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindData(Object o) {
            OrderDetailsBean.OrderDetailBean orderDetailsBean = (OrderDetailsBean.OrderDetailBean) o;
            tv_type.setText(orderDetailsBean.getSize());
            tv_title.setText(orderDetailsBean.getName());
            // A null or non-numeric untax_price throws out of onBindViewHolder, because this
            // adapter has no catch around binding.
            tv_price_unit.setText(String.format("¥%.2f", Float.parseFloat(orderDetailsBean.getUntax_price())));
            tv_count.setText(String.format("x%s", orderDetailsBean.getProduct_num()));
            ImageLoaderImpl.getInstance().display(context, orderDetailsBean.getDefaultImg(), iv_image);

            // Both branches set visibility because holders are recycled. With three items only
            // position 2 hides its divider.
            if(getAdapterPosition()==beanList.size()-1){
                view_line.setVisibility(View.GONE);
            } else {
                view_line.setVisibility(View.VISIBLE);
            }
        }
    }
}
