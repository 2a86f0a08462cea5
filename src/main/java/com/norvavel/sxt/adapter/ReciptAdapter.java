/*
 * Non-paged receipt list on a plain RecyclerView.Adapter, with its own sxt_item_recipt layout.
 * Rows are bound the same way as in ReceiptListAdapter, but taps have no double-click guard.
 * setData swaps the whole list, each bound ReceiptListResponse is kept as the row's tag, and a tap
 * opens the receipt result screen for its id.
 */
package com.norvavel.sxt.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvavel.sxt.R;
import com.norvavel.sxt.activity.SXTResultOfReceiptActivity;
import com.norvavel.sxt.bean.ReceiptListResponse;
import com.norvavel.sxyx.AppApplication;
import com.norvavel.sxyx.base.VH;

import java.util.List;

public class ReciptAdapter extends RecyclerView.Adapter<VH> {
    /**
     * Null until setData runs, and getItemCount then reports zero rows.
     */
    private List<ReceiptListResponse> list;
    private Context context;

    public void setData(List<ReceiptListResponse> dataList) {
        list = dataList;
        notifyDataSetChanged();
    }


    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        return new ViewHolder(LayoutInflater.from(
                parent.getContext()).inflate(R.layout.sxt_item_recipt, parent, false));
    }


    @Override
    public void onBindViewHolder(VH holder, int position) {
        // Exceptions from a wrong item class are printed rather than thrown, so the row keeps its
        // previous content.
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
        ImageView iv_icon;
        TextView tv_number;
        TextView tv_money;
        TextView tv_time;
        View view_line;

        public ViewHolder(View itemView) {
            super(itemView);
            iv_icon = $(R.id.iv_icon);
            tv_number = $(R.id.tv_number);
            // Resolved from the com.norvavel.kdb resource class rather than this module's R.
            tv_money = $(com.norvavel.kdb.R.id.tv_money);
            tv_time = $(R.id.tv_time);
            view_line = $(R.id.view_line);
            itemView.setOnClickListener(this);
        }


        @Override
        public void onClick(View v) {
            // The bean comes from the tag set in bindData, so the screen that opens matches the
            // item currently bound to this recycled view.
            ReceiptListResponse receiptListResponse = (ReceiptListResponse) itemView.getTag();
            switch (v.getId()) {
                default:
                    SXTResultOfReceiptActivity.start(itemView.getContext(), receiptListResponse.getId());
                    break;
            }
        }


        @Override
        public void bindData(Object data) {
            itemView.setTag(data);
            ReceiptListResponse response = (ReceiptListResponse) data;
            // "0", "1" and "2" each pick a Chinese or a non-Chinese icon from AppApplication's
            // isChinese flag; other statuses leave the previous image in place.
            if ("0".equals(response.getStatus())) {
                if (AppApplication.getInstance().isChinese) {
                    iv_icon.setImageResource(R.mipmap.untried);
                } else {
                    iv_icon.setImageResource(R.mipmap.wait);
                }

            } else if ("1".equals(response.getStatus())) {

                if (AppApplication.getInstance().isChinese) {
                    iv_icon.setImageResource(R.mipmap.to_examine);
                } else {
                    iv_icon.setImageResource(R.mipmap.check);
                }

            } else if ("2".equals(response.getStatus())) {

                if(AppApplication.getInstance().isChinese){
                    iv_icon.setImageResource(R.mipmap.examined);
                }else {
                    iv_icon.setImageResource(R.mipmap.pass);
                }

            }
            tv_number.setText(response.getNumber());

            tv_time.setText(response.getCreate_time());
        }
    }


}
