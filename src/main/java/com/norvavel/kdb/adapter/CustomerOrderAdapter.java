/*
 * Shows a merchant's orders in a load-more RecyclerView and picks a row layout per order: a
 * detailed single-product row when the order has exactly one line item, or a compact row with a
 * horizontal thumbnail strip otherwise. setData installs the list and addData appends later pages
 * into it, so setData must run first with a modifiable list. Each holder stores its bound order as
 * the item view's tag. Its click handler reads that tag back to report delete, delivery or refund
 * actions to the registered OnAdapterClickListener, or opens the order detail screen itself. Both
 * holders share getStateString and a status-driven choice of which action button to show.
 */
package com.norvavel.kdb.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvavel.baselibrary.base.BaseLoadMoreAdapter;
import com.norvavel.baselibrary.base.VH;
import com.norvavel.baselibrary.util.StringUtil;
import com.norvavel.baselibrary.util.glide.ImageLoaderImpl;
import com.norvavel.baselibrary.widget.RoundedImageView;
import com.norvavel.kdb.R;
import com.norvavel.kdb.activity.yxsc.SCOrderDetailsActivity;
import com.norvavel.kdb.bean.OrderDetailsBean;

import java.util.ArrayList;
import java.util.List;

public class CustomerOrderAdapter extends BaseLoadMoreAdapter<VH> {
    private Context context;
    /**
     * Kept by reference, not copied; addData appends into this same list, so it must be non-null
     * and support addAll.
     */
    private List<OrderDetailsBean> mList;
    /**
     * Optional; every button handler checks it for null, while a plain row tap does not use it at
     * all.
     */
    private OnAdapterClickListener onAdapterClickListener;

    public CustomerOrderAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces the whole list and redraws every row; a null list is allowed and yields zero items.
     */
    public void setData(List<OrderDetailsBean> mList) {
        this.mList = mList;
        notifyDataSetChanged();
    }

    public void addData(List<OrderDetailsBean> list) {
        // A null or empty page leaves mList untouched and passes true to notifyLoadMoreCompleted;
        // a non-empty page is appended and followed by the no-argument notifyLoadMoreCompleted.
        if (null == list || list.size() == 0) {
            notifyLoadMoreCompleted(true);
        } else {
            // Throws NullPointerException if setData has not yet supplied a list.
            int oldSize = mList.size();
            mList.addAll(list);
            // Notifies from oldSize + 1, as the space row holds position 0; with 10 old and 5 new
            // rows, the new rows sit at positions 11 to 15.
            notifyItemRangeInserted(oldSize + 1, list.size());
            notifyLoadMoreCompleted();
        }
    }

    public List<OrderDetailsBean> getmList() {
        return mList;
    }

    @Override
    protected int getItemViewTypeImpl(int position) {
        OrderDetailsBean orderDetailsBean = mList.get(position);
        // Exactly one line item selects type 0 (SingleViewHolder); a null list, an empty list, or
        // two or more items all select type 1 (ViewHolder).
        if (orderDetailsBean.getOrder_detail() != null && orderDetailsBean.getOrder_detail().size() == 1) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    protected int getItemCountImpl() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    protected VH onCreateViewHolderImpl(ViewGroup viewGroup, int type) {
        if (type == 0) {
            return new SingleViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_customer_order_single, viewGroup, false));
        }
        return new ViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_customer_order, viewGroup, false));
    }

    @Override
    protected void onBindViewHolderImpl(VH viewHolder, int i) {
        // Any exception thrown while binding, such as a total that fails Float.parseFloat, is
        // printed and swallowed, so a bad order leaves that row partly bound instead of ending the
        // list.
        try {
            viewHolder.bindData(mList.get(i));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Row for orders whose line-item list is not exactly one long; shows totals and a horizontal
     * strip of product thumbnails.
     */
    private class ViewHolder extends VH implements View.OnClickListener {

        TextView tv_contract = $(R.id.tv_contract);
        TextView tv_status = $(R.id.tv_status);
        TextView tv_count_total = $(R.id.tv_count_total);
        TextView tv_price_total = $(R.id.tv_price_total);
        RecyclerView rv_images = $(R.id.rv_images);
        /**
         * Created once per holder and refilled with a new URL list on every bind.
         */
        ImageAdapter adapter;
        TextView tv_finish_delete;
        TextView tv_confirm_delivery;
        TextView tv_agree_refund;
        TextView tv_refuse_refund;
        RelativeLayout rl_vottom;

        public ViewHolder(View itemView) {
            super(itemView);
            // Turns off nested scrolling for the inner strip, so its scrolls are not dispatched as
            // nested scrolls to the enclosing list.
            rv_images.setNestedScrollingEnabled(false);
            rv_images.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
            adapter = new ImageAdapter();
            rv_images.setAdapter(adapter);

            tv_finish_delete = $(R.id.tv_finish_delete);
            tv_confirm_delivery = $(R.id.tv_confirm_delivery);
            tv_agree_refund = $(R.id.tv_agree_refund);
            tv_refuse_refund = $(R.id.tv_refuse_refund);
            rl_vottom = $(R.id.rl_vottom);
            tv_finish_delete.setOnClickListener(this);
            tv_confirm_delivery.setOnClickListener(this);
            tv_agree_refund.setOnClickListener(this);
            tv_refuse_refund.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The tag is set on the first step of bindData, ahead of anything that can throw, so a
            // bound row always carries its order here.
            OrderDetailsBean orderDetailsBean = (OrderDetailsBean) itemView.getTag();
            int id = v.getId();
            if (id == R.id.tv_finish_delete) {//完成/删除
                if (onAdapterClickListener != null) {
                    // Passes the holder's adapter position along with the id, letting the listener
                    // act on the tapped row.
                    onAdapterClickListener.onDelete(getAdapterPosition(), String.valueOf(orderDetailsBean.getId()));
                }
            } else if (id == R.id.tv_confirm_delivery) {//确认发货
                if (onAdapterClickListener != null) {
                    onAdapterClickListener.onDelivery(String.valueOf(orderDetailsBean.getId()));
                }
            } else if (id == R.id.tv_agree_refund) {//同意退款
                if (onAdapterClickListener != null) {
                    onAdapterClickListener.onAgreeRefund(String.valueOf(orderDetailsBean.getId()));
                }
            } else if (id == R.id.tv_refuse_refund) {//拒绝退款
                if (onAdapterClickListener != null) {
                    onAdapterClickListener.onRefuseRefund(String.valueOf(orderDetailsBean.getId()));
                }
            } else {
                // A tap anywhere else on the row opens the detail screen in merchant mode
                // directly, without going through the listener.
                SCOrderDetailsActivity.start(context, String.valueOf(orderDetailsBean.getId()), SCOrderDetailsActivity.MERCHANT_TYPE);
            }
        }

        @Override
        public void bindData(Object o) {
            OrderDetailsBean orderDetailsBean = (OrderDetailsBean) o;
            itemView.setTag(orderDetailsBean);

            tv_contract.setText(itemView.getContext().getString(R.string.kjds_order_purchase_code) + orderDetailsBean.getOrder_no());
            tv_status.setText(getStateString(orderDetailsBean.getStatus()));
            showBottom(orderDetailsBean.getStatus());
            List<String> list = new ArrayList<>();
            int count = 0;
            // Collects non-empty default image URLs for the strip and sums product_num over all
            // line items; quantities 2 and 3 give count 5, shown with the line-item count 2. A
            // null order_detail throws here and binding stops.
            for (OrderDetailsBean.OrderDetailBean productsBean : orderDetailsBean.getOrder_detail()) {
                if (!StringUtil.isEmpty(productsBean.getDefaultImg())) {
                    list.add(productsBean.getDefaultImg());
                }
                count += productsBean.getProduct_num();
            }
            adapter.setData(list);
            tv_count_total.setText(itemView.getContext().getString(R.string.kjds_order_total_count, orderDetailsBean.getOrder_detail().size(), count));
            // A total of "12.5" is shown as ¥12.50; a null or non-numeric total throws into the
            // catch in onBindViewHolderImpl.
            tv_price_total.setText(String.format("¥%.2f", Float.parseFloat(orderDetailsBean.getTotal_money())));
        }

        //展示下部按钮
        private void showBottom(int status) {
            // All four buttons are hidden first, so a recycled row never keeps a button from an
            // earlier order. Then status 1 shows confirm delivery, 3 shows agree refund, and 4, 5
            // or 10 show finish/delete. Any other status shows none, and the refuse-refund button
            // stays hidden for every status.
            tv_confirm_delivery.setVisibility(View.GONE);
            tv_finish_delete.setVisibility(View.GONE);
            tv_agree_refund.setVisibility(View.GONE);
            tv_refuse_refund.setVisibility(View.GONE);
            if (status == 1) {
                tv_confirm_delivery.setVisibility(View.VISIBLE);
            } else if (status == 3) {
                tv_agree_refund.setVisibility(View.VISIBLE);
            } else if (status == 4 || status == 5 || status == 10) {
                tv_finish_delete.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Row for orders with exactly one line item; shows that product's title, size, unit price,
     * quantity and first image inline instead of a thumbnail strip.
     */
    private class SingleViewHolder extends VH implements View.OnClickListener {
        TextView tv_contract = $(R.id.tv_contract);
        TextView tv_status = $(R.id.tv_status);
        RoundedImageView iv_image = $(R.id.iv_image);
        TextView tv_title = $(R.id.tv_title);
        TextView tv_price_unit = $(R.id.tv_price_unit);
        TextView tv_type = $(R.id.tv_type);
        TextView tv_count = $(R.id.tv_count);
        TextView tv_count_total = $(R.id.tv_count_total);
        TextView tv_price_total = $(R.id.tv_price_total);
        TextView tv_finish_delete = $(R.id.tv_finish_delete);
        TextView tv_confirm_delivery = $(R.id.tv_confirm_delivery);
        TextView tv_agree_refund = $(R.id.tv_agree_refund);
        TextView tv_refuse_refund = $(R.id.tv_refuse_refund);
        RelativeLayout rl_vottom = $(R.id.rl_vottom);

        public SingleViewHolder(View itemView) {
            super(itemView);
            tv_finish_delete.setOnClickListener(this);
            tv_confirm_delivery.setOnClickListener(this);
            tv_agree_refund.setOnClickListener(this);
            tv_refuse_refund.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Same tag contract as ViewHolder.onClick: bindData sets it before anything that can
            // throw.
            OrderDetailsBean orderDetailsBean = (OrderDetailsBean) itemView.getTag();
            int id = view.getId();
            if (id == R.id.tv_confirm_delivery) {//确认发货
                if (onAdapterClickListener != null) {
                    onAdapterClickListener.onDelivery(String.valueOf(orderDetailsBean.getId()));
                }
            } else if (id == R.id.tv_finish_delete) {//完成/删除
                if (onAdapterClickListener != null) {
                    onAdapterClickListener.onDelete(getAdapterPosition(), String.valueOf(orderDetailsBean.getId()));
                }
            } else if (id == R.id.tv_agree_refund) {//同意退款
                if (onAdapterClickListener != null) {
                    onAdapterClickListener.onAgreeRefund(String.valueOf(orderDetailsBean.getId()));
                }
            } else if (id == R.id.tv_refuse_refund) {//拒绝退款
                if (onAdapterClickListener != null) {
                    onAdapterClickListener.onRefuseRefund(String.valueOf(orderDetailsBean.getId()));
                }
            } else {
                SCOrderDetailsActivity.start(context, String.valueOf(orderDetailsBean.getId()), SCOrderDetailsActivity.MERCHANT_TYPE);
            }
        }

        @Override
        public void bindData(Object o) {
            OrderDetailsBean orderDetailsBean = (OrderDetailsBean) o;
            itemView.setTag(orderDetailsBean);
            // Builds the order-number label from an inline format, whereas ViewHolder uses the
            // kjds_order_purchase_code resource.
            tv_contract.setText(String.format("订单编号: %s", orderDetailsBean.getOrder_no()));
            tv_status.setText(getStateString(orderDetailsBean.getStatus()));
            showBottom(orderDetailsBean.getStatus());
            tv_price_total.setText(String.format("¥%.2f", Float.parseFloat(orderDetailsBean.getTotal_money())));

            // Without a line item, title, size, unit price, quantity, image and count keep
            // whatever the recycled view showed last.
            if (orderDetailsBean.getOrder_detail() != null && orderDetailsBean.getOrder_detail().size() > 0) {
                OrderDetailsBean.OrderDetailBean productsBean = orderDetailsBean.getOrder_detail().get(0);
                tv_title.setText(productsBean.getName());
                tv_type.setText(productsBean.getSize());
                tv_price_unit.setText(String.format("¥%.2f", Float.parseFloat(productsBean.getUntax_price())));
                tv_count.setText(String.format("x%s", productsBean.getProduct_num()));
                // Loads the first entry of product_imgs rather than getDefaultImg. An empty or
                // null image list throws here, before tv_count_total is set.
                ImageLoaderImpl.getInstance().display(context, productsBean.getProduct_imgs().get(0).getImg(), iv_image);
                // Passes only the first item's product_num as the quantity, which equals the order
                // total because this layout is chosen only for single-item orders.
                tv_count_total.setText(itemView.getContext().getString(R.string.kjds_order_total_count, orderDetailsBean.getOrder_detail().size(), productsBean.getProduct_num()));
            }
        }

        //展示下部按钮
        private void showBottom(int status) {
            // Same status-to-button rules as ViewHolder.showBottom, so the two must change
            // together.
            tv_confirm_delivery.setVisibility(View.GONE);
            tv_finish_delete.setVisibility(View.GONE);
            tv_agree_refund.setVisibility(View.GONE);
            tv_refuse_refund.setVisibility(View.GONE);
            if (status == 1) {
                tv_confirm_delivery.setVisibility(View.VISIBLE);
            } else if (status == 3) {
                tv_agree_refund.setVisibility(View.VISIBLE);
            } else if (status == 4 || status == 5 || status == 10) {
                tv_finish_delete.setVisibility(View.VISIBLE);
            }

        }


    }

    /**
     * Adapter for the thumbnail strip inside ViewHolder; each item is one image URL.
     */
    private class ImageAdapter extends RecyclerView.Adapter<VH> implements View.OnClickListener {
        List<String> list;

        void setData(List<String> s) {
            list = s;
            notifyDataSetChanged();
        }

        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_iamges, parent, false);
            // Every thumbnail view shares this adapter as its click listener.
            v.setOnClickListener(this);
            return new ImageAdapter.ViewHolder(v);
        }

        /**
         * The thumbnail's parent is the strip RecyclerView. This forwards the tap one level
         * further up and performs that ancestor's click, so a thumbnail tap behaves like a tap on
         * the view holding the strip.
         */
        @Override
        public void onClick(View v) {
            ((View) v.getParent().getParent()).performClick();
        }

        @Override
        public void onBindViewHolder(VH holder, int position) {
            // A failed bind, for example a non-String entry, is printed and the row left as it
            // was.
            try {
                holder.bindData(list.get(position));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return list == null ? 0 : list.size();
        }

        private class ViewHolder extends VH {

            RoundedImageView iv_image = $(R.id.iv_image);

            ViewHolder(View itemView) {
                super(itemView);
            }

            @Override
            public void bindData(Object o) {
                // Loads through the outer adapter's context, not the thumbnail view's own.
                ImageLoaderImpl.getInstance().display(context, (String) o, iv_image);
            }
        }
    }

    /**
     * Statuses 1 and 3 both map to 待发货, and 4, 5 and 10 to 已完成. Any other value returns null,
     * which both holders pass straight to setText.
     */
    private String getStateString(int status) {
        switch (status) {
            case 1:
            case 3://待发货
                return "待发货";
            case 4:
            case 5:
            case 10:
                return "已完成";
            default:
                return null;
        }
    }


    /**
     * Accepts null, in which case the action buttons do nothing.
     */
    public void setOnAdapterClickListener(OnAdapterClickListener onAdapterClickListener) {
        this.onAdapterClickListener = onAdapterClickListener;
    }

    /**
     * Callbacks for the row buttons; each receives the order id as String.valueOf(getId()), and
     * onDelete also gets the tapped row's adapter position.
     */
    public interface OnAdapterClickListener {
        void onDelete(int position, String orderId);

        void onDelivery(String orderId);

        void onAgreeRefund(String orderId);

        void onRefuseRefund(String orderId);
    }
}
