/*
 * Shows a paged list of shop orders in a RecyclerView and turns taps on each row into order
 * actions. Rows with exactly one product line use SingleViewHolder, which shows that product's
 * title, spec, unit price and image. Every other row uses ViewHolder, which lists all product
 * images in a nested horizontal ImageAdapter. Both holders store their bound OrderDetailsBean as
 * the row tag, and their click handlers read it back from there. Pay, cancel, delete, refund,
 * confirm and exchange are passed to the OnAdapterClickListener, while the shop link and row taps
 * open activities directly through the stored context.
 */
package com.norvavel.sxyx.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvavel.baselibrary.base.BaseLoadMoreAdapter;
import com.norvavel.baselibrary.base.VH;
import com.norvavel.baselibrary.util.StringUtil;
import com.norvavel.baselibrary.util.glide.ImageLoaderImpl;
import com.norvavel.baselibrary.widget.RoundedImageView;
import com.norvavel.kdb.activity.yxsc.SCOrderDetailsActivity;
import com.norvavel.kdb.activity.yxsc.SCStoreAct;
import com.norvavel.kdb.bean.OrderDetailsBean;
import com.norvavel.kdb.bean.PayInfo;
import com.norvavel.kdb.bean.SCStoreInfo;
import com.norvavel.sxyx.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单列表
 */
public class SCOrderListAdapter extends BaseLoadMoreAdapter<VH> {
    /**
     * Holds the same list object the caller passed to setData, not a copy, so addData appends into
     * the caller's list. It stays null until setData runs.
     */
    private List<OrderDetailsBean> mList;
    private Context context;
    /**
     * One PayInfo is shared by both holder types. Each pay tap overwrites its fields and passes
     * the same object to onToPay, so a listener that keeps it will see later taps change it.
     */
    private PayInfo payInfo = new PayInfo();
    /**
     * When this is null, the action buttons do nothing, but the shop link and row taps still open
     * their activities.
     */
    private OnAdapterClickListener onAdapterClickListener;

    /**
     * Order ids reach these callbacks as String.valueOf(getId()); cancel and delete also get
     * getAdapterPosition(), which RecyclerView reports as NO_POSITION (-1) while a layout update
     * is pending.
     */
    public interface OnAdapterClickListener {
        void onToPay(PayInfo payInfo);

        void onCancle(int position, String id);

        void onDelete(int position, String id);

        void onRequestRefund(String id);

        void onConfirmReceipt(String id);

        void onExchangeGoods(OrderDetailsBean bean);
    }

    public SCOrderListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces the whole list and redraws every row; passing null gives an empty list through
     * getItemCountImpl.
     */
    public void setData(List<OrderDetailsBean> list) {
        this.mList = list;
        notifyDataSetChanged();
    }

    /**
     * Needs setData to have run first with a list that supports addAll, because mList.size() is
     * read here. A null or empty page calls notifyLoadMoreCompleted(true) and adds nothing. For
     * example, with 10 rows already shown and 5 new ones, start is 10 and the insert notice covers
     * 5 items.
     */
    public void addData(List<OrderDetailsBean> list) {
        if (null == list || list.size() == 0) {
            notifyLoadMoreCompleted(true);
        } else {
            int start = mList.size();
            mList.addAll(list);
            notifyItemRangeInserted(start + 1, list.size());
            notifyLoadMoreCompleted();
        }
    }

    public List<OrderDetailsBean> getmList() {
        return mList;
    }


    @Override
    protected int getItemViewTypeImpl(int position) {
        // Returns type 0 only when the detail list exists and holds exactly one entry. A null
        // list, an empty list, or two or more entries all give type 1, the multi-image row.
        OrderDetailsBean bean = mList.get(position);
        if (bean.getOrder_detail() != null && bean.getOrder_detail().size() == 1) {
            return 0;
        }
        return 1;
    }

    @Override
    protected int getItemCountImpl() {
        // A null list counts as zero rows, so the adapter can be attached before setData.
        return mList == null ? 0 : mList.size();
    }

    @Override
    protected VH onCreateViewHolderImpl(ViewGroup parent, int viewType) {
        // The view type from getItemViewTypeImpl picks the layout: 0 inflates the single-product
        // row, and anything else inflates the multi-product row.
        if (viewType == 0) {
            return new SingleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sc_order_single, parent, false));
        }
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sc_order, parent, false));
    }

    @Override
    protected void onBindViewHolderImpl(VH vh, int position) {
        // Any exception while binding one row, such as a null or non-numeric total_money failing
        // Float.parseFloat, is printed and skipped. That row can then keep text left over from the
        // order it showed before it was recycled.
        try {
            vh.bindData(mList.get(position));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setOnAdapterClickListener(OnAdapterClickListener onAdapterClickListener) {
        this.onAdapterClickListener = onAdapterClickListener;
    }

    /**
     * Row for orders whose detail list is not exactly one entry. It shows shop, status, item
     * counts, total price and a horizontal strip of product images.
     */
    private class ViewHolder extends VH implements View.OnClickListener {

        TextView tv_contract;//订单编号
        TextView tv_status;//状态
        TextView tv_count_total; //数量
        TextView tv_price_total;//总计
        TextView tv_shopname;
        LinearLayout ll_to_shop;
        RecyclerView rv_images;
        ImageAdapter adapter; //产品图片列表
        TextView tv_payment_pay;//去支付
        TextView tv_payment_cancel;
        TextView tv_finish_delete;
        TextView tv_request_refund;
        TextView tv_wait_confirm;
        TextView tv_exchange_goods;
        RelativeLayout rl_vottom;

        public ViewHolder(View view) {
            super(view);
            tv_contract = $(R.id.tv_contract);
            tv_status = $(R.id.tv_status);
            tv_count_total = $(R.id.tv_count_total);
            tv_price_total = $(R.id.tv_price_total);
            tv_shopname = $(R.id.tv_shopname);
            ll_to_shop = $(R.id.ll_to_shop);
            rv_images = $(R.id.rv_images);
            // Nested scrolling is turned off so the inner image strip does not scroll together
            // with the outer order list. The horizontal LinearLayoutManager lays the images out in
            // one row.
            rv_images.setNestedScrollingEnabled(false);
            rv_images.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
            adapter = new ImageAdapter();
            rv_images.setAdapter(adapter);

            tv_payment_pay = $(R.id.tv_payment_pay);
            tv_payment_cancel = $(R.id.tv_payment_cancel);
            tv_finish_delete = $(R.id.tv_finish_delete);
            tv_request_refund = $(R.id.tv_request_refund);
            tv_wait_confirm = $(R.id.tv_wait_confirm);
            tv_exchange_goods = $(R.id.tv_exchange_goods);
            rl_vottom = $(R.id.rl_vottom);

            rl_vottom = $(R.id.rl_vottom);
            // This holder handles every button, the shop link and the whole row. onClick tells
            // them apart by view id, and any id without its own case falls to the order-detail
            // screen.
            tv_payment_pay.setOnClickListener(this);
            tv_payment_cancel.setOnClickListener(this);
            tv_finish_delete.setOnClickListener(this);
            tv_request_refund.setOnClickListener(this);
            tv_wait_confirm.setOnClickListener(this);
            tv_exchange_goods.setOnClickListener(this);

            ll_to_shop.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Reads the bean that bindData stored as the tag, so after recycling a tap always acts
            // on the order currently shown. A click before the first bind would find no tag.
            OrderDetailsBean itBean = (OrderDetailsBean) itemView.getTag();
            switch (view.getId()) {
                case R.id.tv_payment_pay:
                    if (onAdapterClickListener != null) {
                        // The multi-product row sends total_money as the amount.
                        payInfo.setOrderId(itBean.getId());
                        payInfo.setOrderNo(itBean.getOrder_no());
                        payInfo.setPayed(itBean.getTotal_money());
                        onAdapterClickListener.onToPay(payInfo);
                    }
                    break;
                case R.id.tv_payment_cancel:
                    if (onAdapterClickListener != null) {
                        onAdapterClickListener.onCancle(getAdapterPosition(), String.valueOf(itBean.getId()));
                    }
                    break;
                case R.id.tv_finish_delete:
                    if (onAdapterClickListener != null) {
                        onAdapterClickListener.onDelete(getAdapterPosition(), String.valueOf(itBean.getId()));
                    }
                    break;
                // Builds a minimal SCStoreInfo with only the shop name and sys_cid as its id, and
                // opens the store screen directly without going through the listener.
                case R.id.ll_to_shop: //跳转到店铺
                    SCStoreInfo storeInfo = new SCStoreInfo();
                    storeInfo.setShop_name(itBean.getShop_name());
                    storeInfo.setId(itBean.getSys_cid());
                    SCStoreAct.start(context, storeInfo);
                    break;
                case R.id.tv_request_refund:  //申请退款
                    if (onAdapterClickListener != null) {
                        onAdapterClickListener.onRequestRefund(String.valueOf(itBean.getId()));
                    }
                    break;
                case R.id.tv_wait_confirm:  //确认收货
                    if (onAdapterClickListener != null) {
                        onAdapterClickListener.onConfirmReceipt(String.valueOf(itBean.getId()));
                    }
                    break;
                case R.id.tv_exchange_goods: //换货
                    if (onAdapterClickListener != null) {
                        onAdapterClickListener.onExchangeGoods(itBean);
                    }
                    break;
                // Reached by a tap on the row itself, and by any forwarded tap from the image
                // strip. Opens the order detail screen in customer mode.
                default: //订单详情
                    SCOrderDetailsActivity.start(context, String.valueOf(itBean.getId()), SCOrderDetailsActivity.CUSTOMER_TYPE);
                    break;
            }
        }

        @Override
        public void bindData(Object o) {
            OrderDetailsBean itemBean = (OrderDetailsBean) o;

            // The tag must be set here because both onClick and the image strip's forwarded clicks
            // read the order from it.
            itemView.setTag(itemBean);
            // The label from the string resource is joined directly to the order number, so any
            // separator has to be part of the resource text.
            tv_contract.setText(itemView.getContext().getString(R.string.kjds_order_purchase_code) + itemBean.getOrder_no());
            tv_status.setText(getStateString(itemBean.getStatus()));
            // showBottom uses status and pay_type to choose which action buttons this order gets.
            showBottom(itemBean.getStatus(), itemBean.getPay_type());
            tv_shopname.setText(itemBean.getShop_name());
            // Builds the image list and the item count in one pass. Products with an empty default
            // image are left out of the strip but still counted. If the detail list is null, the
            // loop throws and onBindViewHolderImpl catches it.
            List<String> images = new ArrayList<>();
            int n = 0;  //产品数量
            for (OrderDetailsBean.OrderDetailBean it : itemBean.getOrder_detail()) {
                if (!StringUtil.isEmpty(it.getDefaultImg())) {
                    images.add(it.getDefaultImg());
                }
                n = n + it.getProduct_num();
            }

            adapter.setData(images);
            // Example: two detail lines with product_num 2 and 3 give size 2 and n = 5, so the
            // count resource is formatted with (2, 5).
            tv_count_total.setText(itemView.getContext().getString(R.string.kjds_order_total_count, itemBean.getOrder_detail().size(), n));
            // total_money arrives as a string. For example, "12.5" parses to 12.5f and is shown as
            // "¥12.50".
            tv_price_total.setText(String.format("¥%.2f", Float.parseFloat(itemBean.getTotal_money())));
        }

        /**
         * Hides every button and shows the bar, then turns on only what the status allows. This
         * reset is needed because holders are recycled. A status with no case, such as 6, leaves
         * the bar visible with no buttons in it.
         */
        private void showBottom(int status, int paytype) {
            rl_vottom.setVisibility(View.VISIBLE);
            tv_payment_pay.setVisibility(View.GONE);
            tv_payment_cancel.setVisibility(View.GONE);
            tv_wait_confirm.setVisibility(View.GONE);
            tv_finish_delete.setVisibility(View.GONE);
            tv_request_refund.setVisibility(View.GONE);
            tv_exchange_goods.setVisibility(View.GONE);
            switch (status) {
                case 0:      //待付款
                    tv_payment_pay.setVisibility(View.VISIBLE);
                    tv_payment_cancel.setVisibility(View.VISIBLE);
                    break;
                case 1:      //待发货
                    // For orders waiting to ship, refund and exchange are offered only when
                    // pay_type is 0. Any other pay type hides the whole bottom bar.
                    if (paytype == 0) {
                        tv_request_refund.setVisibility(View.VISIBLE);
                        tv_exchange_goods.setVisibility(View.VISIBLE);
                    } else {
                        rl_vottom.setVisibility(View.GONE);
                    }
                    break;
                case 2:      //已取消
                    tv_finish_delete.setVisibility(View.VISIBLE);
                    break;
                case 3:       //退款中
                    //不显示底部按钮
                    rl_vottom.setVisibility(View.GONE);

                    break;
                case 4:       //已退款
                    tv_finish_delete.setVisibility(View.VISIBLE);

                    break;
                case 5:      //待收货
                    tv_wait_confirm.setVisibility(View.VISIBLE);
                    break;
                case 10:     //已完成
                    tv_finish_delete.setVisibility(View.VISIBLE);
                    break;
            }
        }

    }

    /**
     * Row for orders with exactly one product line. It shows that product's details inline instead
     * of an image strip, and its click and showBottom logic matches ViewHolder.
     */
    private class SingleViewHolder extends VH implements View.OnClickListener {
        TextView tv_contract;//订单编号
        TextView tv_status;//状态

        RoundedImageView iv_image;
        TextView tv_title;
        TextView tv_price_unit;
        TextView tv_type;
        TextView tv_count;

        TextView tv_count_total; //数量
        TextView tv_price_total;//总计

        LinearLayout ll_to_shop;
        TextView tv_shopname;

        //订单 底部按钮
        TextView tv_payment_pay;//去支付
        TextView tv_payment_cancel;
        TextView tv_finish_delete;
        TextView tv_request_refund;
        TextView tv_wait_confirm;
        TextView tv_exchange_goods;
        RelativeLayout rl_vottom;


        public SingleViewHolder(View itemView) {
            super(itemView);
            tv_contract = $(R.id.tv_contract);
            tv_status = $(R.id.tv_status);
            iv_image = $(R.id.iv_image);
            tv_title = $(R.id.tv_title);
            tv_price_unit = $(R.id.tv_price_unit);
            tv_type = $(R.id.tv_type);
            tv_count = $(R.id.tv_count);
            tv_count_total = $(R.id.tv_count_total);
            tv_price_total = $(R.id.tv_price_total);
            ll_to_shop = $(R.id.ll_to_shop);
            tv_shopname = $(R.id.tv_shopname);

            tv_payment_pay = $(R.id.tv_payment_pay);
            tv_payment_cancel = $(R.id.tv_payment_cancel);
            tv_finish_delete = $(R.id.tv_finish_delete);
            tv_request_refund = $(R.id.tv_request_refund);
            tv_wait_confirm = $(R.id.tv_wait_confirm);
            tv_exchange_goods = $(R.id.tv_exchange_goods);
            rl_vottom = $(R.id.rl_vottom);

            tv_payment_pay.setOnClickListener(this);
            tv_payment_cancel.setOnClickListener(this);
            tv_finish_delete.setOnClickListener(this);
            tv_request_refund.setOnClickListener(this);
            tv_wait_confirm.setOnClickListener(this);
            tv_exchange_goods.setOnClickListener(this);
            ll_to_shop.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            OrderDetailsBean itBean = (OrderDetailsBean) itemView.getTag();
            switch (view.getId()) {
                case R.id.tv_payment_pay:
                    if (onAdapterClickListener != null) {
                        payInfo.setOrderId(itBean.getId());
                        payInfo.setOrderNo(itBean.getOrder_no());
                        // Unlike the multi-product row, this row sends the order's unpaid amount
                        // as the payment amount.
                        payInfo.setPayed(itBean.getUnpayed());
                        onAdapterClickListener.onToPay(payInfo);
                    }
                    break;
                case R.id.tv_payment_cancel:
                    if (onAdapterClickListener != null) {
                        onAdapterClickListener.onCancle(getAdapterPosition(), String.valueOf(itBean.getId()));
                    }
                    break;
                case R.id.tv_finish_delete:
                    if (onAdapterClickListener != null) {
                        onAdapterClickListener.onDelete(getAdapterPosition(), String.valueOf(itBean.getId()));
                    }
                    break;
                case R.id.ll_to_shop: //跳转到店铺
                    SCStoreInfo storeInfo = new SCStoreInfo();
                    storeInfo.setShop_name(itBean.getShop_name());
                    storeInfo.setId(itBean.getSys_cid());
                    SCStoreAct.start(context, storeInfo);
                    break;
                case R.id.tv_request_refund:  //申请退款
                    if (onAdapterClickListener != null) {
                        onAdapterClickListener.onRequestRefund(String.valueOf(itBean.getId()));
                    }
                    break;
                case R.id.tv_wait_confirm:  //确认收货
                    if (onAdapterClickListener != null) {
                        onAdapterClickListener.onConfirmReceipt(String.valueOf(itBean.getId()));
                    }
                    break;
                case R.id.tv_exchange_goods: //换货
                    if (onAdapterClickListener != null) {
                        onAdapterClickListener.onExchangeGoods(itBean);
                    }
                    break;
                default:
                    //订单详情
                    SCOrderDetailsActivity.start(context, String.valueOf(itBean.getId()), SCOrderDetailsActivity.CUSTOMER_TYPE);
                    break;
            }
        }

        @Override
        public void bindData(Object o) {
            OrderDetailsBean itemBean = (OrderDetailsBean) o;

            itemView.setTag(itemBean);
            // The label here is a fixed format rather than a string resource. An order number "A1"
            // shows as "订单编号: A1".
            tv_contract.setText(String.format("订单编号: %s", itemBean.getOrder_no()));
            tv_status.setText(getStateString(itemBean.getStatus()));

            showBottom(itemBean.getStatus(), itemBean.getPay_type());

            tv_shopname.setText(itemBean.getShop_name());
            tv_price_total.setText(String.format("¥%.2f", Float.parseFloat(itemBean.getTotal_money())));

            // Guards against a null or empty detail list, which would otherwise leave the product
            // fields showing their previous contents. The view type normally guarantees exactly
            // one entry here.
            if (itemBean.getOrder_detail() != null && itemBean.getOrder_detail().size() > 0) {
                OrderDetailsBean.OrderDetailBean it = itemBean.getOrder_detail().get(0);
                tv_title.setText(it.getName());
                tv_type.setText(it.getSize());
                tv_price_unit.setText(String.format("¥%.2f", Float.parseFloat(it.getUntax_price())));
                tv_count.setText(String.format("x%s", it.getProduct_num()));
                // Shows the first image of the product. An empty product_imgs list throws here,
                // and onBindViewHolderImpl catches it, so tv_count_total below is left unset.
                ImageLoaderImpl.getInstance().display(context, it.getProduct_imgs().get(0).getImg(), iv_image);
                // The second count argument is the single product's product_num. For example, one
                // line with product_num 4 is formatted with (1, 4).
                tv_count_total.setText(itemView.getContext().getString(R.string.kjds_order_total_count, itemBean.getOrder_detail().size(), it.getProduct_num()));
            }
        }

        private void showBottom(int status, int paytype) {
            rl_vottom.setVisibility(View.VISIBLE);
            tv_payment_pay.setVisibility(View.GONE);
            tv_payment_cancel.setVisibility(View.GONE);
            tv_wait_confirm.setVisibility(View.GONE);
            tv_finish_delete.setVisibility(View.GONE);
            tv_request_refund.setVisibility(View.GONE);
            tv_exchange_goods.setVisibility(View.GONE);
            switch (status) {
                case 0:      //待付款
                    tv_payment_pay.setVisibility(View.VISIBLE);
                    tv_payment_cancel.setVisibility(View.VISIBLE);
                    break;
                case 1:      //待发货
                    if (paytype == 0) {
                        tv_request_refund.setVisibility(View.VISIBLE);
                        tv_exchange_goods.setVisibility(View.VISIBLE);
                    } else {
                        rl_vottom.setVisibility(View.GONE);
                    }
                    break;
                case 2:      //已取消
                    tv_finish_delete.setVisibility(View.VISIBLE);
                    break;
                case 3:       //退款中
                    //不显示底部按钮
                    rl_vottom.setVisibility(View.GONE);
                    break;
                case 4:       //已退款
                    tv_finish_delete.setVisibility(View.VISIBLE);
                    break;
                case 5:      //待收货
                    tv_wait_confirm.setVisibility(View.VISIBLE);
                    break;
                case 10:     //已完成
                    tv_finish_delete.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    /**
     * Inner adapter for the product image strip in multi-product rows. It owns no click behaviour
     * of its own and passes each tap up to the containing row.
     */
    private class ImageAdapter extends RecyclerView.Adapter<VH> implements View.OnClickListener {
        List<String> list;

        /**
         * Replaces the image list and redraws the strip on every bind. ViewHolder passes a fresh
         * list each time, so recycled rows never share one.
         */
        void setData(List<String> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_iamges, parent, false);
            // One listener, the adapter itself, is attached to each inflated image view.
            view.setOnClickListener(this);
            return new ImageAdapter.ViewHolder(view);
        }

        /**
         * Climbs two levels from the tapped image: its parent is rv_images, and performClick runs
         * on rv_images' parent in the order row layout.
         */
        @Override
        public void onClick(View view) {
            // 图片点击交给所在的订单条目处理
            ((View) view.getParent().getParent()).performClick();
        }

        @Override
        public void onBindViewHolder(VH vh, int position) {
            // Binding errors for a single image are printed and do not affect the other images.
            try {
                vh.bindData(list.get(position));
            } catch (Exception e) {
                e.printStackTrace();

            }

        }

        @Override
        public int getItemCount() {
            return list == null ? 0 : list.size();
        }

        private class ViewHolder extends VH {
            /**
             * This field initializer runs after super(itemView) returns, so $ already has the item
             * view to look up.
             */
            RoundedImageView iv_image = $(R.id.iv_image);

            ViewHolder(View itemView) {
                super(itemView);
            }

            @Override
            public void bindData(Object o) {
                // Uses the outer adapter's context, not the image view's, when loading the URL
                // into the image view.
                ImageLoaderImpl.getInstance().display(context, (String) o, iv_image);
            }
        }

    }

    /**
     * Maps the status codes that showBottom also handles to display labels. Any code without a
     * case, including 6 to 9, returns an empty string, which leaves the status text blank.
     */
    private String getStateString(int status) {
        String state_text = "";
        switch (status) {
            case 0:      //待付款
                state_text = "待付款";
                break;
            case 1:      //待发货
                state_text = "待发货";
                break;
            case 2:      //已取消
                state_text = "已取消";
                break;
            case 3:       //退款中
                state_text = "退款中";
                break;
            case 4:       //已退款
                state_text = "已退款";
                break;
            case 5:      //待收货
                state_text = "待收货";
                break;
            case 10:
                state_text = "已完成";
                break;
        }
        return state_text;
    }
}
