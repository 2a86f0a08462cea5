/*
 * Shows the product lines of a supply order, one layout per item. setData keeps the caller's list,
 * and addData appends to it. packUp collapses the list back to its first two items, and each
 * product row hides its divider when it is last.
 */
package com.norvavel.sxyx.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvavel.sxyx.R;
import com.norvavel.sxyx.base.VH;
import com.norvavel.sxyx.bean.OrderSupplyDetailResponse;
import com.norvavel.sxyx.util.StringUtil;
import com.norvavel.sxyx.util.glide.ImageLoaderImpl;
import com.norvavel.sxyx.widget.RoundedImageView;

import java.util.List;

public class MyOrderDetialAdapter extends RecyclerView.Adapter<VH> {

    /**
     * Set by setData and changed in place by addData and packUp.
     */
    private List<OrderSupplyDetailResponse.OrderSupplyInfo> infos;

    public void setData(List<OrderSupplyDetailResponse.OrderSupplyInfo> infos) {
        this.infos = infos;
    }

    /**
     * Requires setData to have been called with a non-null list. The full refresh redraws every
     * row.
     */
    public void addData(List<OrderSupplyDetailResponse.OrderSupplyInfo> infos) {
        this.infos.addAll(infos);
        notifyDataSetChanged();
        notifyItemRangeInserted(2, this.infos.size());
    }

    /**
     * Keeps indices 0 and 1 only. For example, 6 items lose indices 5, 4, 3 and 2, leaving 2. A
     * list of two or fewer is left unchanged.
     */
    public void packUp() {
        for (int i = infos.size() - 1; i > 1; i--) {
            infos.remove(i);
        }
        notifyItemRangeRemoved(2, infos.size());
        notifyDataSetChanged();
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_myorder_detial, parent, false));
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        holder.bindData(infos.get(position));
    }

    @Override
    public int getItemCount() {
        return infos == null ? 0 : infos.size();
    }

    private class ViewHolder extends VH {

        RoundedImageView iv_image;
        TextView tv_title;
        TextView tv_price_unit;
        TextView tv_type;
        TextView tv_count;
        View vw_line;

        public ViewHolder(View itemView) {
            super(itemView);
            iv_image = (RoundedImageView) $(R.id.iv_image);
            tv_title = (TextView) $(R.id.tv_title);
            tv_price_unit = (TextView) $(R.id.tv_price_unit);
            tv_type = (TextView) $(R.id.tv_type);
            tv_count = (TextView) $(R.id.tv_count);
            vw_line = $(R.id.vw_line);
        }

        @Override
        public void bindData(Object object) {
            OrderSupplyDetailResponse.OrderSupplyInfo orderSupplyInfo = (OrderSupplyDetailResponse.OrderSupplyInfo) object;
            // Only the first image URL is used. A missing list, an empty list or an empty first
            // URL hides the image view.
            if (orderSupplyInfo.img != null && orderSupplyInfo.img.size() > 0) {
                String imgUrl = orderSupplyInfo.img.get(0);
                if (!StringUtil.isEmpty(imgUrl)) {
                    iv_image.setVisibility(View.VISIBLE);
                    ImageLoaderImpl.getInstance().display(imgUrl, iv_image, R.drawable.shape_default_bg_c);
                } else {
                    iv_image.setVisibility(View.GONE);
                }
            } else {
                iv_image.setVisibility(View.GONE);
            }
            tv_title.setText(orderSupplyInfo.name);
            tv_price_unit.setText(StringUtil.changTVsize("¥" + orderSupplyInfo.price, 0.923f));
            tv_type.setText(setTypeColor(orderSupplyInfo.class_name));
            // Shows the quantity with an "x" prefix.
            tv_count.setText("x" + orderSupplyInfo.quantity);
            // The divider is hidden only for the item at the last adapter position.
            if(getAdapterPosition() == infos.size() -1){
                vw_line.setVisibility(View.GONE);
            }else{
                vw_line.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Prefixes "#" and colors only that character, leaving the class name in the default text
     * color.
     */
    private SpannableString setTypeColor(String str) {
        str = "#" + str;
        SpannableString spannableString = new SpannableString(str);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(0xFFFF9160);
        spannableString.setSpan(foregroundColorSpan, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannableString;
    }
}
