/*
 * Feeds a RecyclerView list of purchase orders and picks one of two row layouts per order: a
 * detailed row for a single goods item, or a row with a horizontal strip of goods images. The base
 * load-more adapter calls the *Impl methods. setData replaces the list, and addData appends a page
 * and reports load-more completion. Each row's bindData stores its order bean as the item view's
 * tag, and the click handlers read it back to send button taps to the registered
 * OnAdapterClickListener or to open the order detail screen. getStateString and each holder's
 * showBottom map the same numeric state (1 to 5) to a status label and to the set of visible
 * buttons.
 */
package com.norvavel.kjds.adapter;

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
import com.norvavel.kjds.R;
import com.norvavel.kjds.activity.KJDSOrderDetailsActivity;
import com.norvavel.kjds.bean.KJDSOrderListBean;

import java.util.ArrayList;
import java.util.List;

public class KJDSOrderListAdapter extends BaseLoadMoreAdapter<VH> {
    /**
     * Backing list of orders. It is null until setData is called, and the item count reports 0
     * while it is null.
     */
    private List<KJDSOrderListBean> mList;
    /**
     * Context kept from the constructor, used to look up status strings, to load images and to
     * start the order detail activity.
     */
    private Context context;

    public KJDSOrderListAdapter(Context activity) {
        this.context = activity;

    }

    /**
     * Replaces the whole list by reference and redraws every row. Use this for the first page or a
     * refresh, before addData appends to the same list.
     */
    public void setData(List<KJDSOrderListBean> list) {
        mList = list;
        notifyDataSetChanged();
    }

    /**
     * Appends a further page. An empty or null page is passed to notifyLoadMoreCompleted(true) and
     * the list is left unchanged. Otherwise the rows are added and the plain completion call is
     * made.
     */
    public void addData(List<KJDSOrderListBean> list) {
        if (list == null || list.size() == 0) {
            notifyLoadMoreCompleted(true);
            return;
        }
        // The old size is read before addAll so the insert notification can be placed relative to
        // the rows that existed before this page.
        int start = mList.size();
        mList.addAll(list);
        notifyItemRangeInserted(start + 1, list.size());
        notifyLoadMoreCompleted();
    }

    public List<KJDSOrderListBean> getmList() {
        return mList;
    }

    // 0: order with exactly one goods item, 1: anything else
    @Override
    protected int getItemViewTypeImpl(int position) {

        // An order with a null goods list falls through to type 1, the multi-goods layout.
        KJDSOrderListBean orderListBean = mList.get(position);
        if (orderListBean.getGoods() != null && orderListBean.getGoods().size() == 1) {
            return 0;
        }
        return 1;
    }

    @Override
    protected int getItemCountImpl() {
        // Guards the time before setData, when the list is still null.
        return mList == null ? 0 : mList.size();
    }

    @Override
    protected VH onCreateViewHolderImpl(ViewGroup parent, int viewType) {
        // View type 0 comes from getItemViewTypeImpl and gets the single-goods layout. Every other
        // type gets the image-strip layout.
        if (viewType == 0) {
            return new SingleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_kjds_order_single, parent, false));
        }
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_kjds_order, parent, false));
    }

    @Override
    protected void onBindViewHolderImpl(VH holder, int position) {
        // Any exception thrown while binding, for example a cast or null failure inside a holder,
        // is printed and swallowed. The row then keeps whatever it showed before.
        try {
            holder.bindData(mList.get(position));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Row holder for orders whose goods list does not have exactly one item. It shows the goods
     * pictures in a nested horizontal list and totals the quantities.
     */
    private class ViewHolder extends VH implements View.OnClickListener {
        TextView tv_contract = (TextView) $(R.id.tv_contract);
        TextView tv_status = (TextView) $(R.id.tv_status);
        TextView tv_count_total = (TextView) $(R.id.tv_count_total);
        TextView tv_price_total = (TextView) $(R.id.tv_price_total);
        RecyclerView rv_images = (RecyclerView) $(R.id.rv_images);
        /**
         * Per-row image adapter, created once in the constructor and refilled on each bind.
         */
        ImageAdapter adapter;

        TextView tv_payment_pay;
        TextView tv_payment_cancel;

        TextView tv_send_remind;

        TextView tv_wait_logistics;

        TextView tv_wait_confirm;

        TextView tv_finish_delete;


        RelativeLayout rl_vottom;

        /**
         * Wires the nested image list and every action button once per holder. Recycled holders
         * reuse these listeners and read the current order from the tag.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            // Nested scrolling is turned off so the inner horizontal list does not take over
            // vertical scroll gestures from the outer order list.
            rv_images.setNestedScrollingEnabled(false);
            rv_images.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
            adapter = new ImageAdapter();
            rv_images.setAdapter(adapter);

            tv_payment_pay = (TextView) $(R.id.tv_payment_pay);
            tv_payment_cancel = (TextView) $(R.id.tv_payment_cancel);
            tv_send_remind = (TextView) $(R.id.tv_send_remind);
            tv_wait_logistics = (TextView) $(R.id.tv_wait_logistics);
            tv_wait_confirm = (TextView) $(R.id.tv_wait_confirm);
            tv_finish_delete = (TextView) $(R.id.tv_finish_delete);
            rl_vottom = (RelativeLayout) $(R.id.rl_vottom);

            // All action buttons and the row itself share this holder's onClick, which tells them
            // apart by view id.
            tv_payment_pay.setOnClickListener(this);
            tv_payment_cancel.setOnClickListener(this);
            tv_send_remind.setOnClickListener(this);
            tv_wait_logistics.setOnClickListener(this);
            tv_wait_confirm.setOnClickListener(this);
            tv_finish_delete.setOnClickListener(this);
            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // The bean comes from the tag set in bindData, so a click is only meaningful after the
            // row has been bound at least once.
            KJDSOrderListBean bean = (KJDSOrderListBean) itemView.getTag();
            int id = v.getId();
            if (id == R.id.tv_payment_pay) {
                // Button taps go to the listener with the current adapter position and the order
                // id. The pay button also passes the payment string. With no listener set, button
                // taps do nothing.
                if (onAdapterClickListener != null) {
                    onAdapterClickListener.onToPay(getAdapterPosition(), bean.getId(), bean.getPayment());
                }
            } else if (id == R.id.tv_payment_cancel) {
                if (onAdapterClickListener != null) {
                    onAdapterClickListener.onCancle(getAdapterPosition(), bean.getId());
                }
            } else if (id == R.id.tv_send_remind) {
                if (onAdapterClickListener != null) {
                    onAdapterClickListener.onRemind(getAdapterPosition(), bean.getId());
                }
            } else if (id == R.id.tv_wait_logistics) {
                if (onAdapterClickListener != null) {
                    onAdapterClickListener.onLogistics(getAdapterPosition(), bean.getId());
                }
            } else if (id == R.id.tv_wait_confirm) {
                if (onAdapterClickListener != null) {
                    onAdapterClickListener.onconfirm(getAdapterPosition(), bean.getId());
                }
            } else if (id == R.id.tv_finish_delete) {
                if (onAdapterClickListener != null) {
                    onAdapterClickListener.onDelete(getAdapterPosition(), bean.getId());
                }
            } else {
                // Any click that is not on a known button, including clicks forwarded from the
                // image strip, opens the detail screen for this order.
                KJDSOrderDetailsActivity.start(context, bean.getId());
            }


        }

        @Override
        public void bindData(Object object) {
            KJDSOrderListBean bean = (KJDSOrderListBean) object;
            // The tag is what the click handlers read, so it must be set before any click can be
            // handled.
            itemView.setTag(bean);
            tv_contract.setText(itemView.getContext().getString(R.string.kjds_order_purchase_code) + bean.getNumber());

            tv_status.setText(getStateString(bean.getState()));
            showBottom(bean.getState());
            tv_price_total.setText(String.format("¥%s", bean.getPayment()));

            // Only non-empty picture URLs are collected, so the strip can hold fewer images than
            // there are goods.
            List<String> list = new ArrayList<>();

            int total = 0;
            // Example: goods with quantities 2 and 3 give two entries and total 5, and the count
            // text is formatted with (2, 5). A null goods list throws here and is swallowed by
            // onBindViewHolderImpl.
            for (KJDSOrderListBean.GoodsBean tg : bean.getGoods()) {
                if(!StringUtil.isEmpty(tg.getPic())){
                    list.add(tg.getPic());
                }
                total += tg.getNum();
            }
            adapter.setData(list);
            tv_count_total.setText(itemView.getContext().getString(R.string.kjds_order_total_count, bean.getGoods().size(), total));
        }

        /**
         * Shows the buttons that fit the order state. State 1 shows pay and cancel, 2 shows
         * remind, 3 shows confirm and 5 shows delete. The whole bottom bar is hidden only for
         * state 4. For example, state 3 leaves the bar visible with only the confirm button shown.
         */
        private void showBottom(int state) {
            tv_payment_pay.setVisibility(state == 1 ? View.VISIBLE : View.GONE);
            tv_payment_cancel.setVisibility(state == 1 ? View.VISIBLE : View.GONE);
            tv_send_remind.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
            tv_wait_confirm.setVisibility(state == 3 ? View.VISIBLE : View.GONE);
            tv_finish_delete.setVisibility(state == 5 ? View.VISIBLE : View.GONE);
            rl_vottom.setVisibility(state == 4 ? View.GONE : View.VISIBLE);

        }
    }


    /**
     * Row holder for orders with exactly one goods item. It shows that item's title, unit price,
     * attributes, quantity and picture directly instead of an image strip.
     */
    private class SingleViewHolder extends VH implements View.OnClickListener {
        TextView tv_contract = (TextView) $(R.id.tv_contract);
        TextView tv_status = (TextView) $(R.id.tv_status);
        RoundedImageView iv_image = (RoundedImageView) $(R.id.iv_image);
        TextView tv_title = (TextView) $(R.id.tv_title);
        TextView tv_price_unit = (TextView) $(R.id.tv_price_unit);
        TextView tv_type = (TextView) $(R.id.tv_type);
        TextView tv_count = (TextView) $(R.id.tv_count);
        TextView tv_count_total = (TextView) $(R.id.tv_count_total);
        TextView tv_price_total = (TextView) $(R.id.tv_price_total);

        TextView tv_payment_pay = (TextView) $(R.id.tv_payment_pay);
        TextView tv_payment_cancel = (TextView) $(R.id.tv_payment_cancel);

        TextView tv_send_remind = (TextView) $(R.id.tv_send_remind);

        TextView tv_wait_logistics = (TextView) $(R.id.tv_wait_logistics);

        TextView tv_wait_confirm = (TextView) $(R.id.tv_wait_confirm);

        TextView tv_finish_delete = (TextView) $(R.id.tv_finish_delete);


        RelativeLayout rl_vottom = (RelativeLayout) $(R.id.rl_vottom);

        /**
         * All views are looked up in field initializers, so only the click listeners need wiring
         * here.
         */
        public SingleViewHolder(View itemView) {
            super(itemView);
            tv_payment_pay.setOnClickListener(this);
            tv_payment_cancel.setOnClickListener(this);
            tv_send_remind.setOnClickListener(this);
            tv_wait_logistics.setOnClickListener(this);
            tv_wait_confirm.setOnClickListener(this);
            tv_finish_delete.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        /**
         * Same routing as the multi-goods holder: known buttons go to the listener, and any other
         * click opens the order details.
         */
        @Override
        public void onClick(View v) {
            KJDSOrderListBean bean = (KJDSOrderListBean) itemView.getTag();
            int id = v.getId();
            if (id == R.id.tv_payment_pay) {
                if (onAdapterClickListener != null) {
                    onAdapterClickListener.onToPay(getAdapterPosition(), bean.getId(), bean.getPayment());
                }
            } else if (id == R.id.tv_payment_cancel) {
                if (onAdapterClickListener != null) {
                    onAdapterClickListener.onCancle(getAdapterPosition(), bean.getId());
                }
            } else if (id == R.id.tv_send_remind) {
                if (onAdapterClickListener != null) {
                    onAdapterClickListener.onRemind(getAdapterPosition(), bean.getId());
                }
            } else if (id == R.id.tv_wait_logistics) {
                if (onAdapterClickListener != null) {
                    onAdapterClickListener.onLogistics(getAdapterPosition(), bean.getId());
                }
            } else if (id == R.id.tv_wait_confirm) {
                if (onAdapterClickListener != null) {
                    onAdapterClickListener.onconfirm(getAdapterPosition(), bean.getId());
                }
            } else if (id == R.id.tv_finish_delete) {
                if (onAdapterClickListener != null) {
                    onAdapterClickListener.onDelete(getAdapterPosition(), bean.getId());
                }
            } else {
                KJDSOrderDetailsActivity.start(context, bean.getId());
            }
        }

        @Override
        public void bindData(Object object) {
            KJDSOrderListBean bean = (KJDSOrderListBean) object;
            itemView.setTag(bean);
            tv_contract.setText(itemView.getContext().getString(R.string.kjds_order_purchase_code) + bean.getNumber());

            tv_status.setText(getStateString(bean.getState()));
            showBottom(bean.getState());
            tv_price_total.setText(String.format("¥%s", bean.getPayment()));

            // Guards against a null or empty goods list, leaving the item fields untouched in that
            // case. Only the first goods entry is displayed.
            if (bean.getGoods() != null && bean.getGoods().size() > 0) {
                KJDSOrderListBean.GoodsBean goodsBean = bean.getGoods().get(0);
                tv_title.setText(goodsBean.getTitle());
                tv_price_unit.setText(String.format("¥%s", goodsBean.getPrice()));
                tv_type.setText(goodsBean.getAttrs());
                tv_count.setText(String.format("x%s", goodsBean.getNum()));
                ImageLoaderImpl.getInstance().display(context, goodsBean.getPic(), iv_image);
                // The total uses the single item's quantity rather than a sum. For example, one
                // goods item with quantity 4 formats as (1, 4).
                tv_count_total.setText(itemView.getContext().getString(R.string.kjds_order_total_count, bean.getGoods().size(), goodsBean.getNum()));
            }

        }

        private void showBottom(int state) {
            tv_payment_pay.setVisibility(state == 1 ? View.VISIBLE : View.GONE);
            tv_payment_cancel.setVisibility(state == 1 ? View.VISIBLE : View.GONE);
            tv_send_remind.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
            tv_wait_confirm.setVisibility(state == 3 ? View.VISIBLE : View.GONE);
            tv_finish_delete.setVisibility(state == 5 ? View.VISIBLE : View.GONE);
            rl_vottom.setVisibility(state == 4 ? View.GONE : View.VISIBLE);

        }
    }

    /**
     * Feeds the horizontal picture strip inside a multi-goods row. Each item is one picture URL,
     * and any click on a picture is handed on to the row.
     */
    private class ImageAdapter extends RecyclerView.Adapter<VH> implements View.OnClickListener {
        List<String> list;

        /**
         * Takes the list by reference and redraws the whole strip on every bind of the parent row.
         */
        void setData(List<String> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_iamges, parent, false);
            // One shared listener serves every image cell, because the click target depends only
            // on the view hierarchy and not on which image was tapped.
            itemView.setOnClickListener(this);
            return new ViewHolder(itemView);
        }

        // Forwards an image click to the enclosing order row
        @Override
        public void onClick(View v) {
            ((View) v.getParent().getParent()).performClick();
        }

        @Override
        public void onBindViewHolder(VH holder, int position) {
            try {
                holder.bindData(list.get(position));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            // Returns 0 until setData has been called on this strip.
            return list == null ? 0 : list.size();
        }

        private class ViewHolder extends VH {
            RoundedImageView iv_image = (RoundedImageView) $(R.id.iv_image);

            ViewHolder(View itemView) {
                super(itemView);
            }

            @Override
            public void bindData(Object object) {

                // Loads the URL with the outer adapter's context into the cell's rounded image
                // view.
                ImageLoaderImpl.getInstance().display(context, (String) object, iv_image);
            }
        }
    }

    /**
     * Receiver for order actions. It may stay null, in which case only the open-details row click
     * does anything.
     */
    private OnAdapterClickListener onAdapterClickListener;

    public void setOnAdapterClickListener(OnAdapterClickListener onAdapterClickListener) {
        this.onAdapterClickListener = onAdapterClickListener;
    }

    /**
     * Returns the same list object as getmList, not a copy.
     */
    public List<KJDSOrderListBean> getList() {
        return mList;
    }

    /**
     * Maps order state 1 to 5 to its localized label. Any other value returns an empty string, so
     * the status text is blank.
     */
    private String getStateString(int state) {
        String result = "";
        switch (state) {
            case 1:
                result = context.getString(R.string.kjds_order_to_payment);
                break;
            case 2:
                result = context.getString(R.string.kjds_order_to_send);
                break;
            case 3:
                result = context.getString(R.string.kjds_order_wait_goods);
                break;
            case 4:
                result = context.getString(R.string.kjds_order_finish);
                break;
            case 5:
                result = context.getString(R.string.kjds_order_canceled);

                break;
        }
        return result;
    }

    /**
     * Callbacks for the row buttons, each given the adapter position at click time and the order
     * id. Only onToPay also receives the order's payment string.
     */
    public interface OnAdapterClickListener {
        void onToPay(int position, String mId, String payment);

        void onCancle(int position, String mId);

        void onRemind(int position, String mId);

        void onLogistics(int position, String mId);

        void onconfirm(int position, String mId);

        void onDelete(int position, String mId);
    }


}
