/*
 * Pages SCStoreInfo stores into a load-more list: setData replaces the list, and addData appends a
 * page and tells the base adapter whether more may follow. Each store row shows name, monthly
 * sales, address and cover image, plus a horizontal RecyclerView of its products driven by a
 * nested GoodsAdapter. The store is kept as the row's tag, so a click on the row, or on any of its
 * products, opens SCStoreAct for that store.
 */
package com.norvavel.kdb.adapter;

import android.annotation.SuppressLint;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvavel.baselibrary.base.BaseLoadMoreAdapter;
import com.norvavel.baselibrary.widget.RoundedImageView;
import com.norvavel.kdb.R;
import com.norvavel.kdb.activity.yxsc.SCStoreAct;
import com.norvavel.kdb.bean.GoodsInfo;
import com.norvavel.kdb.bean.SCStoreInfo;
import com.norvavel.sxyx.base.VH;
import com.norvavel.sxyx.util.glide.ImageLoaderImpl;

import java.util.ArrayList;
import java.util.List;

public class SCHomeAdapter extends BaseLoadMoreAdapter<VH> {

    private List<SCStoreInfo> list;

    public SCHomeAdapter() {
    }

    public void setData(List<SCStoreInfo> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * A null or empty page marks loading as finished with no more data. Otherwise the page is
     * appended to the current list, which is the same object last passed to setData, so the
     * caller's list grows too.
     */
    public void addData(List<SCStoreInfo> list) {
        if (list == null || list.size() == 0) {   //如果没有新数据
            notifyLoadMoreCompleted(true);       //更新状态为没有更多数据
            return;
        }
        if (this.list == null) {
            this.list = new ArrayList<>();
        }
        // With 10 stores held and 5 arriving, startPosition is 10 and the insert is reported as 5
        // items starting at position 11.
        int startPosition = this.list.size();
        this.list.addAll(list);
        notifyItemRangeInserted(startPosition + 1, list.size());
        notifyLoadMoreCompleted();                                      //更新状态为有更多数据
    }


    @Override
    protected VH onCreateViewHolderImpl(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.sc_item_home, parent, false));
    }

    @Override
    protected void onBindViewHolderImpl(VH holder, int position) {
        try {
            holder.bindData(list.get(position));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every store row uses the same layout, so a single view type is returned.
     */
    @Override
    protected int getItemViewTypeImpl(int position) {
        return 0;
    }

    @Override
    public int getItemCountImpl() {
        return list == null ? 0 : list.size();
    }

    private class ViewHolder extends VH implements View.OnClickListener {
        TextView tv_title = $(R.id.tv_title);
        RoundedImageView iv_icon = $(R.id.iv_icon);
        TextView tv_sales = $(R.id.tv_sales);
        TextView tv_address = $(R.id.tv_address);
        TextView tv_content = $(R.id.tv_content);
        RecyclerView recyclerView = $(R.id.recyclerView_goods);
        GoodsAdapter adapter;

        public ViewHolder(View itemView) {
            super(itemView);
            // The goods list and its adapter are built once per holder and binding only swaps
            // their data, so recycled rows never create new adapters.
            recyclerView.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
            adapter = new GoodsAdapter();
            recyclerView.setAdapter(adapter);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            SCStoreInfo storeInfo = (SCStoreInfo) itemView.getTag();
            switch (v.getId()) {
                default:
                    SCStoreAct.start(itemView.getContext(), storeInfo);
                    break;
            }
        }

        @Override
        public void bindData(Object object) {
            itemView.setTag(object);
            SCStoreInfo storeInfo = (SCStoreInfo) object;
            tv_content.setText(storeInfo.getShop_name());
            // Fills the monthly count into the template; for example, 120 becomes 月售120笔.
            tv_sales.setText(String.format("月售%d笔", storeInfo.getMonth_num()));
            tv_address.setText(storeInfo.getShop_address());
            ImageLoaderImpl.getInstance().display(storeInfo.getCover_url(), iv_icon);
            adapter.setData(storeInfo.getProducts_list());
        }

    }

    private class GoodsAdapter extends RecyclerView.Adapter<VH> {
        /**
         * Raw list: each element is cast to GoodsInfo when it is bound.
         */
        List list;

        void setData(List list) {
            this.list = list;
            notifyDataSetChanged();
        }

        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.sc_item_home_goods, parent, false));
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
            return list == null ? 0 : list.size();
        }

        private class ViewHolder extends VH implements View.OnClickListener {
            TextView tv_title = $(R.id.tv_title);
            TextView tv_price = $(com.norvavel.sxt.R.id.tv_price);
            ImageView iv_icon = $(R.id.iv_icon);

            ViewHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(this);
            }

            /**
             * Climbs two parent levels from the goods row, past the horizontal goods list, and
             * clicks that view.
             */
            @Override
            public void onClick(View v) {
                // a goods click is forwarded to the enclosing store item
                ((View) v.getParent().getParent()).performClick();
            }

            @SuppressLint("DefaultLocale")
            @Override
            public void bindData(Object object) {
                itemView.setTag(object);
                GoodsInfo goodsInfo = (GoodsInfo) object;
                tv_title.setText(goodsInfo.name);
                // untax_price is a string parsed as a float and shown with two decimals, so "12.5"
                // displays as ¥12.50. A string that doesn't parse throws, the bind in
                // onBindViewHolder catches it, and the row's image is left unchanged.
                tv_price.setText(String.format("¥%.2f", Float.parseFloat(goodsInfo.untax_price)));
                ImageLoaderImpl.getInstance().display(goodsInfo.defaultImg, iv_icon);
            }
        }
    }

}
