/*
 * Paged list of receipts; each row shows a status icon, a number and a creation time, and a tap
 * opens the receipt result screen. setData replaces the list, and addData appends later pages
 * through BaseLoadMoreAdapter's load-more callbacks. Each row stores its ReceiptListResponse as
 * the view tag, and onClick reads it back.
 */
package com.norvavel.sxt.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvavel.sxt.R;
import com.norvavel.sxt.activity.SXTResultOfReceiptActivity;
import com.norvavel.sxt.bean.ReceiptListResponse;
import com.norvavel.sxyx.AppApplication;
import com.norvavel.sxyx.base.BaseLoadMoreAdapter;
import com.norvavel.sxyx.base.VH;
import com.norvavel.sxyx.util.UIHelper;

import java.util.List;

public class ReceiptListAdapter extends BaseLoadMoreAdapter<VH> {

    private Context context;

    /**
     * Handed out by getmList without a copy; addData needs setData to have set it first.
     */
    private List<ReceiptListResponse> mList;

    public void setData(List<ReceiptListResponse> dataList) {
        mList = dataList;
        notifyDataSetChanged();
    }

    /**
     * An empty or null page calls only notifyLoadMoreCompleted(true); other pages are appended to
     * mList and the inserted range is announced before the load is marked complete.
     */
    public void addData(List<ReceiptListResponse> dataList) {
        if (dataList == null ||
                dataList.size() == 0) {
            notifyLoadMoreCompleted(true);
        } else {
            int positionStart = mList.size();
            mList.addAll(dataList);
            notifyItemRangeInserted(positionStart + 1, dataList.size());
            notifyLoadMoreCompleted();
        }
    }

    @Override
    protected int getItemCountImpl() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    protected VH onCreateViewHolderImpl(ViewGroup parent, int viewType) {
        context = parent.getContext();
        return new ViewHolder(LayoutInflater.from(
                parent.getContext()).inflate(R.layout.sxt_item_receipt_list, parent, false));
    }

    @Override
    protected void onBindViewHolderImpl(VH holder, int position) {
        // A failed cast or field access is printed, and the recycled row keeps its previous
        // content.
        try {
            holder.bindData(mList.get(position));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public List<ReceiptListResponse> getmList() {
        return mList;
    }

    /**
     * onCreateViewHolderImpl ignores viewType, so every row uses the same holder.
     */
    @Override
    protected int getItemViewTypeImpl(int position) {
        return 0;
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
            // This id comes from the com.norvavel.kdb resource class rather than this module's R.
            tv_money = $(com.norvavel.kdb.R.id.tv_money);
            tv_time = $(R.id.tv_time);
            view_line = $(R.id.view_line);
            itemView.setOnClickListener(this);
        }


        @Override

        public void onClick(View v) {
            // Returns early when UIHelper.isFastDoubleClick reports true, so a tap it flags does
            // not start the result screen.
            if (UIHelper.isFastDoubleClick())
                return;
            ReceiptListResponse receiptListResponse = (ReceiptListResponse) itemView.getTag();
            switch (v.getId()) {
                default:
                    SXTResultOfReceiptActivity.start(itemView.getContext(), receiptListResponse.getId());
                    break;
            }
        }


        @SuppressLint("DefaultLocale")
        @Override
        public void bindData(Object data) {
            itemView.setTag(data);
            ReceiptListResponse response = (ReceiptListResponse) data;
            // Status is compared as the strings "0", "1" and "2", each with a Chinese and a
            // non-Chinese icon chosen by AppApplication's isChinese flag; any other status,
            // including null, leaves the image the recycled view last showed.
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

                if (AppApplication.getInstance().isChinese) {
                    iv_icon.setImageResource(R.mipmap.examined);
                } else {
                    iv_icon.setImageResource(R.mipmap.pass);
                }

            }
            // Number and time are set for every row, whatever its status.
            tv_number.setText(response.getNumber());

            tv_time.setText(response.getCreate_time());
        }
    }


}
