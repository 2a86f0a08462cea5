/*
 * Read-only list of orders belonging to a receipt, reusing the export-order row layout with its
 * checkbox hidden. Each bound ReceiptOrderDetaiBean is stored as the row's tag, and tapping a row
 * opens the order detail screen for that bean's id.
 */
package com.norvavel.sxt.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.norvavel.sxt.R;
import com.norvavel.sxt.activity.ReceiptOrderDetailAct;
import com.norvavel.sxt.bean.ReceiptOrderDetaiBean;
import com.norvavel.sxyx.base.VH;

import java.util.List;

public class ReceiptDetailOrderAdapter extends RecyclerView.Adapter<VH> {
    /**
     * Untyped; each item must be a ReceiptOrderDetaiBean for bindData's cast, otherwise
     * onBindViewHolder prints the exception.
     */
    private List list;
    /**
     * Set in onCreateViewHolder and passed to getOrder_type_string to build the type label.
     */
    private Context context;

    public void setData(List list) {
        this.list = list;
        notifyDataSetChanged();
    }


    public ReceiptDetailOrderAdapter(List dataModels) {
        this.list = dataModels;
    }


    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        return new ViewHolder(LayoutInflater.from(
                parent.getContext()).inflate(R.layout.item_export_order, parent, false));
    }


    @Override
    public void onBindViewHolder(VH holder, int position) {
        // Exceptions are printed rather than thrown, so a failing row keeps its previous content.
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

    private class ViewHolder extends VH implements View.OnClickListener {
        TextView tvOrderNumber;
        TextView tvOrderType;
        CheckBox cbSelect;

        public ViewHolder(View itemView) {
            super(itemView);

            tvOrderNumber = $(R.id.tv_order_number);
            tvOrderType = $(R.id.tv_order_type);
            cbSelect = $(R.id.cb_select);

            // The shared layout's selection checkbox is hidden once per holder, because this list
            // offers no selection.
            cbSelect.setVisibility(View.GONE);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            ReceiptOrderDetaiBean receiptOrderDetaiBean
                    = (ReceiptOrderDetaiBean) itemView.getTag();
            // Every view id falls to the default branch, so a tap anywhere on the row opens the
            // detail screen.
            switch (v.getId()) {
                default:
                    ReceiptOrderDetailAct.start(itemView.getContext(), receiptOrderDetaiBean.getId());
                    break;
            }
        }


        @Override
        public void bindData(Object data) {
            itemView.setTag(data);
            ReceiptOrderDetaiBean dataBean = (ReceiptOrderDetaiBean) data;
            tvOrderNumber.setText(dataBean.getComplete_code());
            tvOrderType.setText(dataBean.getOrder_type_string(context));
        }
    }
}
