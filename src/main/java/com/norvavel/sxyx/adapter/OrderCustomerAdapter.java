/*
 * Feeds a RecyclerView with order entries, choosing one of three row layouts per entry and
 * appending further pages as they arrive. getItemViewTypeImpl picks a layout from list_type and
 * the product count, onCreateViewHolderImpl inflates the matching holder, and each holder's
 * bindData fills its views and stores the entry in the row's tag. Click handlers read that tag
 * back, either to open a detail screen or, through the delete button, to report the adapter
 * position and an id to the OnDeleteListener set by the caller. mList holds the caller's list by
 * reference, so setData must supply a mutable, non-null list before addData appends to it, and
 * getList hands that same list back.
 */
package com.norvavel.sxyx.adapter;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvavel.sxyx.R;
import com.norvavel.sxyx.activity.mine.LogisticsDetailsActivity;
import com.norvavel.sxyx.activity.mine.MyOrderCustomerDetailsActivity;
import com.norvavel.sxyx.base.BaseLoadMoreAdapter;
import com.norvavel.sxyx.base.VH;
import com.norvavel.sxyx.bean.OrderCustomerListResponse;
import com.norvavel.sxyx.util.StringUtil;
import com.norvavel.sxyx.util.glide.ImageLoaderImpl;
import com.norvavel.sxyx.widget.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class OrderCustomerAdapter extends BaseLoadMoreAdapter<VH> {
    /**
     * TYPE_PROCUREMENT (2) is what getItemViewTypeImpl returns for list_type "1", and
     * onCreateViewHolderImpl maps it to the logistics row; TYPE_LOGISTICS holds 1, the same value
     * used for the multi-product row.
     */
    public static final int TYPE_PROCUREMENT = 2;
    public static final int TYPE_LOGISTICS = 1;

    /**
     * Null until setData runs, in which case getItemCountImpl reports zero rows.
     */
    private List<OrderCustomerListResponse.OrderCostomerListInfo> mList;
    private OnDeleteListener onDeleteListener;

    /**
     * Stores the given list itself, not a copy, and redraws every row.
     */
    public void setData(List<OrderCustomerListResponse.OrderCostomerListInfo> list) {
        this.mList = list;
        notifyDataSetChanged();
    }

    /**
     * A null or empty page ends loading with notifyLoadMoreCompleted(true), while a non-empty page
     * uses the no-argument form after the insert notification.
     */
    public void addData(List<OrderCustomerListResponse.OrderCostomerListInfo> list) {
        if (list == null || list.size() == 0) {
            notifyLoadMoreCompleted(true);
            return;
        }
        // mList must already be set by setData, because size() and addAll here dereference it;
        // addAll also grows the caller's own list.
        int oldPos = mList.size();
        mList.addAll(list);
        notifyItemRangeInserted(oldPos + 1, list.size());
        notifyLoadMoreCompleted();
    }

    @Override
    protected int getItemViewTypeImpl(int position) {
        // Example: list_type "1" gives 2 (logistics row); otherwise one product or an empty list
        // gives 0 (single row), two or more products give 1, and null products also give 1.
        OrderCustomerListResponse.OrderCostomerListInfo order = mList.get(position);
        if ("1".equals(order.list_type)) {
            return TYPE_PROCUREMENT;
        } else if (order.products != null && order.products.size() < 2) {
            return 0;
        }
        return 1;
    }

    @Override
    protected int getItemCountImpl() {
        // Returns 0 for a null list so the base adapter can be shown before any data arrives.
        return mList == null ? 0 : mList.size();
    }

    @Override
    protected VH onCreateViewHolderImpl(ViewGroup parent, int viewType) {
        // View type 0 gets the single-product layout and 1 the image-strip layout; every other
        // value, including 2, falls through to the logistics layout.
        if (viewType == 0) {
            return new SingleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_supply_single, parent, false));
        } else if (viewType == 1) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_supply, parent, false));
        }
        return new LogisticsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_customer_logistics, parent, false));
    }

    @Override
    protected void onBindViewHolderImpl(VH holder, int position) {
        // Any exception from bindData, such as a cast or null field error, is printed and dropped,
        // so the row keeps whatever its views held before.
        try {
            holder.bindData(mList.get(position));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setOnDeleteListener(OnDeleteListener onDeleteListener) {
        this.onDeleteListener = onDeleteListener;
    }


    /**
     * Prefixes "#" and colours only that first character with ARGB 0xFFFF9160; for "Steel" the
     * result is "#Steel" with the span covering index 0 to 1, so the name keeps the default
     * colour.
     */
    private SpannableString setTypeColor(String classname) {
        String typestr = "#" + classname;
        SpannableString span = new SpannableString(typestr);
        span.setSpan(new ForegroundColorSpan(0xFFFF9160), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        return span;
    }


    /**
     * The delete area appears only for the exact statuses "完成" (completed) or "作废" (voided); any
     * other text, or null, hides it.
     */
    private boolean ifShowDel(String status) {
        return "完成".equals(status) || "作废".equals(status);
    }


    /**
     * Only "海运" (sea freight) gets the ship icon; every other value, including null, shows the
     * aircraft icon.
     */
    private void setTransportstyleIcon(String style, ImageView img) {
        if ("海运".equals(style)) {
            img.setImageResource(R.mipmap.order_ship);
        } else {
            img.setImageResource(R.mipmap.order_aircraft);
        }
    }

    /**
     * Row for orders with two or more products, or null products, showing product images in a
     * horizontal strip.
     */
    private class ViewHolder extends VH implements View.OnClickListener {
        TextView tv_contract;
        TextView tv_status;
        RecyclerView rv_images;
        TextView tv_count_total;
        TextView tv_price_total;
        RelativeLayout rl_delete;
        TextView tv_delete;

        ImageAdapter adapter;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_contract = (TextView) $(R.id.tv_contract);
            tv_status = (TextView) $(R.id.tv_status);
            tv_count_total = (TextView) $(R.id.tv_count_total);
            tv_price_total = (TextView) $(R.id.tv_price_total);
            rl_delete = (RelativeLayout) $(R.id.rl_delete);
            tv_delete = (TextView) $(R.id.tv_delete);
            rv_images = (RecyclerView) $(R.id.rv_images);
            // Keeps the inner strip from dispatching nested scrolls to the outer list.
            rv_images.setNestedScrollingEnabled(false);
            rv_images.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
            adapter = new ImageAdapter();
            rv_images.setAdapter(adapter);

            // The delete button and the whole row share one onClick, which tells them apart by
            // view id.
            tv_delete.setOnClickListener(this);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The tag is set in bindData, so it holds the entry most recently bound to this
            // recycled row.
            OrderCustomerListResponse.OrderCostomerListInfo info = (OrderCustomerListResponse.OrderCostomerListInfo) itemView.getTag();
            switch (view.getId()) {
                case R.id.tv_delete:
                    if (onDeleteListener != null) {
                        // getAdapterPosition can be RecyclerView.NO_POSITION (-1) if the row is
                        // being removed; the value is passed on unchanged.
                        onDeleteListener.onDelete(getAdapterPosition(), info.id);
                    }
                    break;
                default:
                    MyOrderCustomerDetailsActivity.start(itemView.getContext(), info.id, getAdapterPosition());
                    break;
            }
        }

        @Override
        public void bindData(Object data) {
            OrderCustomerListResponse.OrderCostomerListInfo info = (OrderCustomerListResponse.OrderCostomerListInfo) data;
            // Stored so the click handlers can read the entry without looking up mList.
            itemView.setTag(info);
            tv_contract.setText(itemView.getContext().getString(R.string.order_purchase_code) + info.export_code);
            tv_status.setText(info.status);
            // order_total_count is formatted with the entry's type and total as its two arguments.
            tv_count_total.setText(itemView.getContext().getString(R.string.order_total_count, info.type, info.total));
            tv_price_total.setText(StringUtil.changTVsize("¥" + info.price, 0.857f));
            if (ifShowDel(info.status)) {
                rl_delete.setVisibility(View.VISIBLE);
            } else {
                rl_delete.setVisibility(View.GONE);
            }

            // A fresh list each bind; products whose img is empty are skipped, so the strip can
            // hold fewer images than there are products.
            List<String> imags = new ArrayList<>();
            if (info.products != null) {
                for (OrderCustomerListResponse.OrderCustomerInfo product : info.products) {
                    if (!StringUtil.isEmpty(product.img)) {
                        imags.add(product.img);
                    }
                }
            }
            adapter.setData(imags);
        }
    }

    /**
     * Row for orders whose products list has exactly one entry or is empty, showing the first
     * product's details inline.
     */
    private class SingleViewHolder extends VH implements View.OnClickListener {
        TextView tv_contract;
        TextView tv_status;

        RoundedImageView iv_image;
        TextView tv_title;
        TextView tv_price_unit;
        TextView tv_type;
        TextView tv_count;

        TextView tv_count_total;
        TextView tv_price_total;

        RelativeLayout rl_delete;
        TextView tv_delete;

        public SingleViewHolder(View itemView) {
            super(itemView);
            tv_contract = (TextView) $(R.id.tv_contract);
            tv_status = (TextView) $(R.id.tv_status);
            iv_image = (RoundedImageView) $(R.id.iv_image);
            tv_title = (TextView) $(R.id.tv_title);
            tv_price_unit = (TextView) $(R.id.tv_price_unit);
            tv_type = (TextView) $(R.id.tv_type);
            tv_count = (TextView) $(R.id.tv_count);
            tv_count_total = (TextView) $(R.id.tv_count_total);
            tv_price_total = (TextView) $(R.id.tv_price_total);
            rl_delete = (RelativeLayout) $(R.id.rl_delete);
            tv_delete = (TextView) $(R.id.tv_delete);

            tv_delete.setOnClickListener(this);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            OrderCustomerListResponse.OrderCostomerListInfo info = (OrderCustomerListResponse.OrderCostomerListInfo) itemView.getTag();
            switch (view.getId()) {
                case R.id.tv_delete:
                    if (onDeleteListener != null) {
                        onDeleteListener.onDelete(getAdapterPosition(), info.id);
                    }
                    break;
                default:
                    MyOrderCustomerDetailsActivity.start(itemView.getContext(), info.id, getAdapterPosition());
                    break;
            }
        }

        @Override
        public void bindData(Object data) {
            OrderCustomerListResponse.OrderCostomerListInfo info = (OrderCustomerListResponse.OrderCostomerListInfo) data;
            itemView.setTag(info);
            tv_contract.setText(itemView.getContext().getString(R.string.order_purchase_code) + info.export_code);
            tv_status.setText(info.status);
            tv_count_total.setText(itemView.getContext().getString(R.string.order_total_count, info.type, info.total));
            tv_price_total.setText(StringUtil.changTVsize("¥" + info.price, 0.857f));
            if (ifShowDel(info.status)) {
                rl_delete.setVisibility(View.VISIBLE);
            } else {
                rl_delete.setVisibility(View.GONE);
            }


            // With null or empty products this block is skipped, so the image, title, unit price,
            // type and count views keep their earlier contents.
            if (info.products != null && info.products.size() > 0) {
                OrderCustomerListResponse.OrderCustomerInfo product = info.products.get(0);
                if (!StringUtil.isEmpty(product.img)) {
                    String imgUrl = product.img;
                    if (!StringUtil.isEmpty(imgUrl)) {
                        iv_image.setVisibility(View.VISIBLE);
                        ImageLoaderImpl.getInstance().display(imgUrl, iv_image, R.drawable.shape_default_bg_c);
                    } else {
                        iv_image.setVisibility(View.GONE);
                    }
                } else {
                    iv_image.setVisibility(View.GONE);
                }

                tv_title.setText(product.name);
                // Unit price uses factor 0.923 in StringUtil.changTVsize, whereas the order total
                // uses 0.857.
                tv_price_unit.setText(StringUtil.changTVsize("¥" + product.price, 0.923f));
                tv_type.setText(setTypeColor(product.class_name));
                tv_count.setText("x" + product.total_quantity);
            }
        }
    }

    /**
     * Row for entries with list_type "1", showing shipping data from the bnote_ fields instead of
     * products.
     */
    private class LogisticsViewHolder extends VH implements View.OnClickListener {
        TextView tv_supply_name;
        TextView tv_status;
        ImageView iv_traffic;
        TextView tv_start;
        TextView tv_destination;
        TextView tv_booking_no;
        TextView tv_name;
        TextView tv_destination_countries;
        TextView tv_cabinet_type;
        TextView tv_time;

        TextView tv_delete;
        RelativeLayout rl_delete;

        public LogisticsViewHolder(View itemView) {
            super(itemView);
            tv_supply_name = (TextView) $(R.id.tv_supply_name);
            tv_status = (TextView) $(R.id.tv_status);
            iv_traffic = (ImageView) $(R.id.iv_traffic);
            tv_start = (TextView) $(R.id.tv_start);
            tv_destination = (TextView) $(R.id.tv_destination);
            tv_booking_no = (TextView) $(R.id.tv_booking_no);
            tv_name = (TextView) $(R.id.tv_name);
            tv_destination_countries = (TextView) $(R.id.tv_destination_countries);
            tv_cabinet_type = (TextView) $(R.id.tv_cabinet_type);
            tv_time = (TextView) $(R.id.tv_time);

            tv_delete = (TextView) $(R.id.tv_delete);
            rl_delete = (RelativeLayout) $(R.id.rl_delete);

            tv_delete.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            OrderCustomerListResponse.OrderCostomerListInfo info = (OrderCustomerListResponse.OrderCostomerListInfo) itemView.getTag();
            switch (view.getId()) {
                case R.id.tv_delete:
                    if (onDeleteListener != null) {
                        // This row reports bnote_id parsed to int as its id; a null or non-numeric
                        // value makes Integer.parseInt throw NumberFormatException here.
                        onDeleteListener.onDelete(getAdapterPosition(), Integer.parseInt(info.bnote_id));
                    }
                    break;
                default:
                    // Opens the detail screen with bnote_id as a string and, unlike the other
                    // rows, passes no position.
                    LogisticsDetailsActivity.start(view.getContext(), info.bnote_id);
                    break;
            }
        }

        @Override
        public void bindData(Object data) {
            OrderCustomerListResponse.OrderCostomerListInfo info = (OrderCustomerListResponse.OrderCostomerListInfo) data;
            itemView.setTag(info);
            tv_status.setText(info.status);
            tv_start.setText(info.bnote_sport);
            tv_destination.setText(info.bnote_eport);
            // Picks the transport icon before the text fields are filled; the route ports come
            // from bnote_sport and bnote_eport.
            setTransportstyleIcon(info.bnote_transportstyle, iv_traffic);
            tv_booking_no.setText(itemView.getContext().getString(R.string.logisticst_booking_no, info.bnote_ordernumber));
            tv_name.setText(itemView.getContext().getString(R.string.logisticst_name, info.bnote_cus));
            tv_destination_countries.setText(itemView.getContext().getString(R.string.logisticst_destination_countries, info.bnote_ecountry));
            tv_cabinet_type.setText(itemView.getContext().getString(R.string.logisticst_cabinet_type, info.bnote_boxtype));
            tv_time.setText(itemView.getContext().getString(R.string.logisticst_time, info.bnote_floaddate));

            // Uses its own rule rather than ifShowDel: only the exact status "交易完成" (transaction
            // completed) shows the delete area.
            if ("交易完成".equals(info.status)) {
                rl_delete.setVisibility(View.VISIBLE);
            } else {
                rl_delete.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Inner adapter for the image strip in the multi-product row; each row owns one instance,
     * created in its constructor.
     */
    private class ImageAdapter extends RecyclerView.Adapter<VH> implements View.OnClickListener {
        List<String> list;

        void setData(List<String> list) {
            // Replaces the whole list and redraws, so rebinding a recycled row never mixes in
            // images from the previous order.
            this.list = list;
            notifyDataSetChanged();
        }

        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_supply_iamges, parent, false);
            // One listener, the adapter itself, is attached to every image item when it is
            // inflated.
            item.setOnClickListener(this);
            // Inside ImageAdapter this name resolves to ImageAdapter's own nested ViewHolder,
            // which shadows the outer row holder of the same name.
            return new ViewHolder(item);
        }

        @Override
        public void onBindViewHolder(VH holder, int position) {
            try {
                // A failing image load call or cast is printed and ignored, leaving that cell as
                // it was.
                holder.bindData(list.get(position));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return list == null ? 0 : list.size();
        }

        // Forwards image clicks to the enclosing order item
        @Override
        public void onClick(View v) {
            ((View) v.getParent().getParent()).performClick();
        }

        /**
         * Holds one rounded image view per strip cell.
         */
        private class ViewHolder extends VH {
            RoundedImageView iv_image;

            ViewHolder(View item) {
                super(item);
                iv_image = (RoundedImageView) $(R.id.iv_image);
            }

            @Override
            public void bindData(Object data) {
                String image = (String) data;
                ImageLoaderImpl.getInstance().display(image, iv_image, R.drawable.shape_default_bg_c);
            }
        }
    }

    /**
     * Reports the adapter position and an id: the order id for product rows, or the parsed
     * bnote_id for logistics rows.
     */
    public interface OnDeleteListener {
        void onDelete(int position, int id);
    }

    /**
     * Returns the live backing list; callers that change it must notify the adapter themselves.
     */
    public List<OrderCustomerListResponse.OrderCostomerListInfo> getList() {
        return mList;
    }
}
