/*
 * Shows an order's suppliers and their products in one list. It uses a single raw List that mixes
 * supplier header objects with product rows, and getItemViewType chooses the layout for each entry
 * by checking whether it is a product. setData records the list's starting size. addData appends
 * more entries, and packUp trims the list back to that starting size, which gives an expand and
 * collapse pair. The product row hides its divider when it is the last entry.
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
import com.norvavel.sxyx.bean.OrderCustomerDetailResponse;
import com.norvavel.sxyx.util.StringUtil;
import com.norvavel.sxyx.util.glide.ImageLoaderImpl;
import com.norvavel.sxyx.widget.RoundedImageView;

import java.util.List;

public class MyOrderCustomerDetialAdapter extends RecyclerView.Adapter<VH> {

    /**
     * Holds Supplier headers and OrderSupplyInfo products together. Any entry that is not an
     * OrderSupplyInfo is cast to Supplier when bound.
     */
    private List infos;
    /**
     * The size at setData time, which packUp uses as the collapse boundary.
     */
    private int infosSize;

    /**
     * The list must be non-null, because its size is read at once.
     */
    public void setData(List infos) {
        this.infos = infos;
        infosSize = this.infos.size();
    }

    /**
     * Requires setData to have run first. The full data-set refresh redraws every row.
     */
    public void addData(List infos) {
        this.infos.addAll(infos);
        notifyDataSetChanged();
        notifyItemMoved(2, this.infos.size());
    }

    /**
     * Removes entries from the end down to the recorded size. For example, 5 initial entries plus
     * 3 added makes 8, and packUp removes indices 7, 6 and 5, leaving 5.
     */
    public void packUp() {
        for (int i = infos.size() - 1; i >= infosSize; i--) {
            infos.remove(i);
        }
        notifyItemRangeRemoved(infosSize, infos.size());
        notifyDataSetChanged();
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType == 0)
            return new TitleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_myorder_title, parent, false));
        else
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_myorder_detial, parent, false));
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        holder.bindData(infos.get(position));
    }

    @Override
    public int getItemViewType(int position) {
        // Product entries get type 1 and the detail layout. Everything else gets type 0 and the
        // title layout.
        if(infos.get(position) instanceof OrderCustomerDetailResponse.OrderSupplyInfo){
            return 1;
        }else{
            return 0;
        }
    }

    @Override
    public int getItemCount() {
        return infos == null ? 0 : infos.size();
    }

    private class TitleViewHolder extends VH {

        TextView tv_supply_name;
        TextView tv_count;

        TitleViewHolder(View itemView) {
            super(itemView);
            tv_supply_name = (TextView) $(R.id.tv_supply_name);
            tv_count = (TextView) $(R.id.tv_count);
        }

        @Override
        public void bindData(Object object) {
            OrderCustomerDetailResponse.Supplier supply = (OrderCustomerDetailResponse.Supplier) object;
            tv_supply_name.setText(supply.name);
            // The count of the supplier's products is shown, or 0 when the product list is null.
            tv_count.setText(itemView.getContext().getString(R.string.gools_type,
                    supply.products == null ? 0 : supply.products.size()));
        }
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
            OrderCustomerDetailResponse.OrderSupplyInfo orderSupplyInfo = (OrderCustomerDetailResponse.OrderSupplyInfo) object;
            if (!StringUtil.isEmpty(orderSupplyInfo.img)) {
                iv_image.setVisibility(View.VISIBLE);
                ImageLoaderImpl.getInstance().display(orderSupplyInfo.img, iv_image, R.drawable.shape_default_bg_c);
            } else {
                iv_image.setVisibility(View.GONE);
            }
            tv_title.setText(orderSupplyInfo.name);
            // The price is shown with a "¥" prefix.
            tv_price_unit.setText(StringUtil.changTVsize("¥" + orderSupplyInfo.price, 0.923f));
            tv_type.setText(setTypeColor(orderSupplyInfo.class_name));
            tv_count.setText("x" + orderSupplyInfo.total_quantity);
            // Only the entry at the last adapter position hides its divider.
            if(getAdapterPosition() == infos.size() -1){
                vw_line.setVisibility(View.GONE);
            }else{
                vw_line.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Prefixes "#" and colors only that first character. A null name gives "#null" through string
     * concatenation.
     */
    private SpannableString setTypeColor(String str) {
        str = "#" + str;
        SpannableString spannableString = new SpannableString(str);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(0xFFFF9160);
        spannableString.setSpan(foregroundColorSpan, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannableString;
    }
}
