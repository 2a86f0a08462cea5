/*
 * Lists the goods of one order, one row per goods bean. Each row shows the attributes, title,
 * ¥-prefixed price, "x"-prefixed quantity and image. Tapping the row opens goods detail by gid,
 * and the refund label opens the refund-type screen with the bean. The last row hides its divider
 * line.
 */
package com.norvavel.kjds.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvavel.baselibrary.base.VH;
import com.norvavel.baselibrary.util.glide.ImageLoaderImpl;
import com.norvavel.baselibrary.widget.RoundedImageView;
import com.norvavel.kjds.R;
import com.norvavel.kjds.activity.KJDSChooseRefundTypeActivity;
import com.norvavel.kjds.activity.KJDSGoodsDetailAct;
import com.norvavel.kjds.bean.OrderDetailsBean;

import java.util.List;

public class OrderGoodsAdapter extends RecyclerView.Adapter<VH> {
    private List<OrderDetailsBean.DataBean.GoodsBean> beanList;
    private Context context;

    public void setData(List<OrderDetailsBean.DataBean.GoodsBean> data) {
        this.beanList = data;
        notifyDataSetChanged();
    }

    /**
     * Defaults to "1". Setting it does not notify the adapter.
     */
    private String orderState = "1";

    public void setOrderState(String state) {
        this.orderState = state;
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Kept for image loading and for starting screens from row clicks.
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
            final OrderDetailsBean.DataBean.GoodsBean bean = (OrderDetailsBean.DataBean.GoodsBean) o;
            tv_type.setText(bean.getAttrs());
            tv_title.setText(bean.getTitle());
            // For example, price "12.50" shows as "¥12.50" and num 3 as "x3".
            tv_price_unit.setText(String.format("¥%s", bean.getPrice()));
            tv_count.setText(String.format("x%s", bean.getNum()));

            ImageLoaderImpl.getInstance().display(context, bean.getPic(), iv_image);
            // Listeners are reattached on each bind so they capture the bean now shown.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    KJDSGoodsDetailAct.start(context, bean.getGid());
                }
            });
            tv_refund.setOnClickListener(v -> KJDSChooseRefundTypeActivity.start(context, bean));
            // With 3 goods, only the row at position 2 hides its divider. Nothing in this method
            // makes the divider visible again.
            if ((getAdapterPosition() + 1) == beanList.size()) {
                view_line.setVisibility(View.GONE);
            }
        }
    }
}
