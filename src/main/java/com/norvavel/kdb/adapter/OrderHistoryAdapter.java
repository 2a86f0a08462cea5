/*
 * Shows recent bills as rows with order number, time, customer name, item count and total amount.
 * A row tap opens that bill's preview. The last row also shows a view-more block whose tap opens
 * the full order list instead. Each holder keeps its bill as the item view's tag, so the click
 * handler knows which bill was tapped.
 */
package com.norvavel.kdb.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvavel.kdb.R;
import com.norvavel.kdb.activity.BillPreviewActivity;
import com.norvavel.kdb.activity.MyOrderActivity;
import com.norvavel.kdb.bean.BillInfo;
import com.norvavel.sxyx.base.VH;
import com.norvavel.sxyx.util.StringUtil;

import java.util.List;

public class OrderHistoryAdapter extends RecyclerView.Adapter<VH> {
    private List<BillInfo> list;

    public void setData(List<BillInfo> infos) {
        list = infos;
        notifyDataSetChanged();
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.kdb_item_myorder_history, parent, false));
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        // A bind that throws, such as on a non-BillInfo entry, is printed and skipped instead of
        // propagating.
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
        TextView tv_order_code = $(R.id.tv_order_code);
        TextView tv_time = $(R.id.tv_time);
        TextView tv_name = $(R.id.tv_name);
        TextView tv_count = $(R.id.tv_count);
        TextView tv_price = $(R.id.tv_price);
        View view_line = $(R.id.view_line);
        LinearLayout ll_more = $(R.id.ll_more);

        public ViewHolder(View itemView) {
            super(itemView);
            ll_more.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The bill is needed only for the row-tap branch; the view-more branch ignores it.
            BillInfo billInfo = (BillInfo) itemView.getTag();
            // ll_more has its own listener, so a tap there is handled here as view-more and not as
            // a row tap.
            if (view.getId() == R.id.ll_more) {
                MyOrderActivity.start(view.getContext());
            } else {
                BillPreviewActivity.start(view.getContext(), billInfo.id);//账单预览
            }

        }

        @Override
        public void bindData(Object o) {
            // The tag is set before the cast, so onClick reads whatever object was bound.
            itemView.setTag(o);
            BillInfo billInfo = (BillInfo) o;
            tv_order_code.setText("订单编号:" + billInfo.order_no);
            tv_time.setText(billInfo.event_time);
            tv_name.setText(billInfo.customer_name);
            tv_count.setText(itemView.getContext().getString(R.string.kdb_order_count, billInfo.total_num));
            // Prefixes the total with the yen sign, so "88.00" becomes "¥88.00", and passes that
            // with 1f to StringUtil.changTVsize.
            tv_price.setText(StringUtil.changTVsize("\u00A5" + billInfo.total_money, 1f));

            // Only the last row hides its divider and shows the view-more block. With four bills
            // that is position 3, and both branches reset visibility for recycled holders.
            if (getAdapterPosition() == list.size() - 1) {
                view_line.setVisibility(View.GONE);
                ll_more.setVisibility(View.VISIBLE);//查看更多
            } else {
                view_line.setVisibility(View.VISIBLE);
                ll_more.setVisibility(View.GONE);
            }
        }
    }
}
