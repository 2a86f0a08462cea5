/*
 * Lists refund entries on top of the load-more base adapter. setData swaps in a list, addData
 * appends a page and tells the base that loading finished, and the *Impl hooks supply the count, a
 * single view type and the binding. Each RefundHolder stores its bound entry as the row's tag, and
 * a tap reads that tag to open the refund detail for the entry's oid.
 */
package com.norvavel.kjds.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvavel.baselibrary.base.BaseLoadMoreAdapter;
import com.norvavel.baselibrary.base.VH;
import com.norvavel.baselibrary.util.glide.ImageLoaderImpl;
import com.norvavel.kjds.R;
import com.norvavel.kjds.activity.KJDSRefundDetailsActivity;
import com.norvavel.kjds.bean.KJDSOrderBean;

import java.util.List;

/**
 * Refund requests; a tap opens the refund detail of the row's order.
 */
public class RefundAndAfterSaleListAdapter extends BaseLoadMoreAdapter<VH> {

    private List<KJDSOrderBean.DataBean.GoodsBean> mList;

    public void setData(List<KJDSOrderBean.DataBean.GoodsBean> list) {
        // The list is kept by reference, so later addData calls append to the caller's list
        // object.
        mList = list;
        notifyDataSetChanged();
    }

    public void addData(List<KJDSOrderBean.DataBean.GoodsBean> list) {
        // setData must have been given a list that supports addAll before this runs.
        int start = mList.size();
        mList.addAll(list);
        notifyItemRangeInserted(start + 1, list.size());
        // Tells the base adapter the current load-more round is over, so another can start.
        notifyLoadMoreCompleted();
    }

    @Override
    protected int getItemCountImpl() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    protected int getItemViewTypeImpl(int position) {
        // A single row layout, so every position reports type 0.
        return 0;
    }

    @Override
    protected VH onCreateViewHolderImpl(ViewGroup parent, int viewType) {
        return new RefundHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_kjds_refund, parent, false));
    }

    @Override
    protected void onBindViewHolderImpl(VH holder, int position) {
        holder.bindData(mList.get(position));
    }

    private static class RefundHolder extends VH implements View.OnClickListener {
        /**
         * Maps state "1", "2", "3" to processing, success and fail: the parsed state minus 1 is
         * the index, so the state must be one of these three.
         */
        private static final int[] STATES = {R.string.kjds_refund_processing, R.string.kjds_refund_success, R.string.kjds_refund_fail};
        private ImageView iv_goods_pic;
        private TextView tv_goods_title, tv_price, tv_state;

        RefundHolder(View itemView) {
            super(itemView);
            iv_goods_pic = $(R.id.iv_goods_pic);
            tv_goods_title = $(R.id.tv_goods_title);
            tv_price = $(R.id.tv_price);
            tv_state = $(R.id.tv_state);
            itemView.setOnClickListener(this);
        }

        @Override
        public void bindData(Object data) {
            KJDSOrderBean.DataBean.GoodsBean bean = (KJDSOrderBean.DataBean.GoodsBean) data;
            // Stored as the tag so a tap after recycling opens the entry the row shows now, not
            // one bound earlier.
            itemView.setTag(bean);
            ImageLoaderImpl.getInstance().display(itemView.getContext(), bean.getPic(), iv_goods_pic);
            tv_goods_title.setText(bean.getTitle());
            // For example, a price of "12.50" shows as ¥12.50.
            tv_price.setText(String.format("¥%s", bean.getPrice()));
            tv_state.setText(STATES[Integer.parseInt(bean.getState()) - 1]);
        }

        @Override
        public void onClick(View v) {
            KJDSRefundDetailsActivity.start(v.getContext(), ((KJDSOrderBean.DataBean.GoodsBean) itemView.getTag()).getOid());
        }
    }
}
