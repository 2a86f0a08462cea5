/*
 * Lists export orders with checkboxes for multi-select, with a select-all row kept at position 0.
 * setData inserts an empty DataBean at index 0 of the caller's list to act as that header, so real
 * orders sit at index 1 or later, and getCheckSize and refreshData skip index 0. A row checkbox
 * tap updates the bean's check flag and calls IsCheckBoxChecked.isClick. The header checkbox
 * reports its new state through isChecked, and refreshData recomputes the header's flag from the
 * rows. Further pages arrive through addData and BaseLoadMoreAdapter's load-more callbacks.
 */
package com.norvavel.sxt.adapter;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvavel.baselibrary.base.BaseLoadMoreAdapter;
import com.norvavel.sxt.R;
import com.norvavel.sxt.activity.ReceiptOrderDetailAct;
import com.norvavel.sxt.bean.ExportOrderBean;
import com.norvavel.sxyx.base.VH;

import java.util.List;

public class ExportOrderAdapter extends BaseLoadMoreAdapter<VH> {
    private static final int VIEW_HEAD = 1;
    private static final int VIEW_CONTENT = 2;

    /**
     * Used during binding and in click handlers for strings and drawables, and to start the detail
     * screen.
     */
    private Context context;

    /**
     * After setData, index 0 holds the synthetic header bean and addData only appends after it.
     */
    private List<ExportOrderBean.DataBean> mList;

    private IsCheckBoxChecked checkListener;

    public void setCheckBoxClickListener(IsCheckBoxChecked checked) {
        this.checkListener = checked;
    }

    /**
     * Changes the passed list by inserting the header bean at index 0, so the caller's list grows
     * by one; a null list throws here.
     */
    public void setData(List<ExportOrderBean.DataBean> dataList) {
        mList = dataList;
        mList.add(0, new ExportOrderBean.DataBean());
        notifyDataSetChanged();
    }

    /**
     * setData must have run first because mList is read directly. An empty or null page appends
     * nothing and calls notifyLoadMoreCompleted(true); otherwise the orders are appended and the
     * no-argument form is called.
     */
    public void addData(List<ExportOrderBean.DataBean> dataList) {
        if (dataList == null || dataList.size() == 0) {
            notifyLoadMoreCompleted(true);
        } else {
            // positionStart already counts the header, so it is the position of the first
            // appended row.
            int positionStart = mList.size();
            mList.addAll(dataList);
            notifyItemRangeInserted(positionStart, dataList.size());
            notifyLoadMoreCompleted();
        }
    }

    //得到选中的订单数
    public int getCheckSize() {
        // Counts from index 1 so the header's own flag is never included, e.g. [header, on, off,
        // on] gives 2.
        int i = 0;
        for (int j = 1; j < mList.size(); j++) {
            if (mList.get(j).isCheck()) {
                i++;
            }
        }
        return i;
    }

    //刷新数据
    public void refreshData() {
        // The header is ticked only when every real order is checked: 3 orders all checked give 3
        // == 4 - 1. With no orders, 0 == 0, so the header is ticked too.
        if (getCheckSize() == mList.size() - 1) {
            // Both branches redraw everything so the header row rebinds with its new flag.
            mList.get(0).setCheck(true);
            notifyDataSetChanged();
        } else {
            mList.get(0).setCheck(false);
            notifyDataSetChanged();
        }
    }

    public List<ExportOrderBean.DataBean> getList() {
        return mList;
    }

    @Override
    protected int getItemCountImpl() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    protected VH onCreateViewHolderImpl(ViewGroup parent, int viewType) {
        if (viewType == VIEW_HEAD) {
            // Context is captured here because orderTypeLabel and the background changes read it
            // during binding.
            context = parent.getContext();
            return new HeadViewHolder(LayoutInflater.from(
                    parent.getContext()).inflate(R.layout.item_export_order_select_all, parent, false));
        } else {
            context = parent.getContext();
            return new ContentViewHolder(LayoutInflater.from(
                    parent.getContext()).inflate(R.layout.item_export_order, parent, false));
        }
    }

    @Override
    protected void onBindViewHolderImpl(VH holder, int position) {
        if (holder instanceof HeadViewHolder) {
            holder.bindData(mList.get(position));
        } else if (holder instanceof ContentViewHolder) {
            holder.bindData(mList.get(position));
        }

    }

    /**
     * 订单类型（1:退税 2:市场采购），其他返回null
     */

    private String orderTypeLabel(String orderType) {
        String str = null;
        // A null orderType makes this switch throw a NullPointerException; any code other than "1"
        // or "2" returns null, which leaves the row's type text empty.
        switch (orderType) {
            case "1":
                str = context.getString(R.string.comprehensive_order_tax_refund);
                break;
            case "2":
                str = context.getString(R.string.market_purchase);
                break;
        }
        return str;

    }

    /**
     * 返回内容的viewType，
     */
    @Override
    protected int getItemViewTypeImpl(int position) {
        // Position 0 is the select-all header, matching the bean that setData inserts there.
        if (position == 0) {
            return VIEW_HEAD;
        } else {
            return VIEW_CONTENT;
        }
    }


    /**
     * ViewHolder，因为展示内容
     */
    class ContentViewHolder extends VH {
        TextView tvOrderNumber;
        TextView tvOrderType;
        CheckBox cbSelect;
        LinearLayout llRoot;


        ContentViewHolder(View itemView) {
            super(itemView);

            tvOrderNumber = itemView.findViewById(R.id.tv_order_number);
            tvOrderType = itemView.findViewById(R.id.tv_order_type);
            cbSelect = itemView.findViewById(R.id.cb_select);
            llRoot = itemView.findViewById(R.id.ll_root);

        }

        @Override
        public void bindData(Object data) {

            ExportOrderBean.DataBean dataBean = (ExportOrderBean.DataBean) data;
            tvOrderNumber.setText(dataBean.getComplete_code());
            tvOrderType.setText(orderTypeLabel(dataBean.getOrder_type()));
            // The checkbox and the background are set in both branches because holders are
            // recycled and would otherwise keep an earlier row's state.
            if (dataBean.isCheck()) {
                cbSelect.setChecked(true);
                llRoot.setBackground(context.getResources().getDrawable(R.drawable.item_export_list_bg_true));
            }else{
                cbSelect.setChecked(false);
                llRoot.setBackground(context.getResources().getDrawable(R.drawable.item_export_list_bg));
            }

            // By the time this listener runs, the CheckBox has already toggled itself, so
            // unchecked here means the user just cleared it. The bean flag is updated before
            // isClick so handlers see the new count.
            cbSelect.setOnClickListener(v -> {
                if (!cbSelect.isChecked()) {
                    dataBean.setCheck(false);
                    cbSelect.setChecked(false);
                    // checkListener must be set before any checkbox is tapped, otherwise these calls
                    // throw.
                    checkListener.isClick();
                    llRoot.setBackground(context.getResources().getDrawable(R.drawable.item_export_list_bg));
                }else{
                    dataBean.setCheck(true);
                    cbSelect.setChecked(true);
                    checkListener.isClick();
                    llRoot.setBackground(context.getResources().getDrawable(R.drawable.item_export_list_bg_true));
                }
            });

            // Tapping the row itself opens the order detail screen for the bean's id.
            llRoot.setOnClickListener(v -> {
                ReceiptOrderDetailAct.start(context,dataBean.getId());
            });
        }
    }

    /**
     * 需要显示选择全部的headViewHolder，，单独处理点击事件
     */
    class HeadViewHolder extends VH {
        CheckBox cbSelectAll;
        LinearLayout llRoot;


        HeadViewHolder(View itemView) {
            super(itemView);

            cbSelectAll = itemView.findViewById(R.id.cb_select_all);
            llRoot = itemView.findViewById(R.id.ll_root);

        }

        /**
         * The getDrawable overload that takes a theme argument needs API 21.
         */
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void bindData(Object data) {
            ExportOrderBean.DataBean dataBean = (ExportOrderBean.DataBean) data;
            // A header tap changes only its own background here; whether the rows follow is left
            // to the listener's isChecked.
            cbSelectAll.setOnClickListener(v -> {
                if (!cbSelectAll.isChecked()) {
                    checkListener.isChecked(false);
                    llRoot.setBackground(context.getResources().getDrawable(R.drawable.item_export_list_bg,null));
                }else{
                    checkListener.isChecked(true);
                    llRoot.setBackground(context.getResources().getDrawable(R.drawable.item_export_list_bg_true,null));
                }
            });

            // The header's shown state comes from index 0's flag, which refreshData keeps in step
            // with the rows.
            if (dataBean.isCheck()) {
                cbSelectAll.setChecked(true);
                llRoot.setBackground(context.getResources().getDrawable(R.drawable.item_export_list_bg_true,null));
            }else{
                cbSelectAll.setChecked(false);
                llRoot.setBackground(context.getResources().getDrawable(R.drawable.item_export_list_bg,null));
            }
        }
    }

    /**
     * isChecked carries the header checkbox's new state; isClick fires after a single row's flag
     * has changed.
     */
    public interface IsCheckBoxChecked {
        void isChecked(boolean check);

        void isClick();
    }

}
