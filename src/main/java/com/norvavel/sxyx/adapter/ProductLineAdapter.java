/*
 * Lists product line names and reports a tapped line's id and name to a registered listener.
 * setData replaces the list and redraws it, and each holder keeps its last bound item in a field
 * so its click handler can read it.
 */
package com.norvavel.sxyx.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvavel.sxyx.R;
import com.norvavel.sxyx.base.VH;
import com.norvavel.sxyx.bean.ProductLineResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * 产品线列表
 */
public class ProductLineAdapter extends RecyclerView.Adapter<VH> {

    /**
     * Starts as an empty list so getItemCount works before setData; getItemCount calls size()
     * directly, so setData needs a non-null list.
     */
    private List<ProductLineResponse.DataBean> dataBean = new ArrayList<>();
    /**
     * Called in onClick without a null check, so it must be set before any row can be tapped.
     */
    private onItemClickListener listener;

    public interface onItemClickListener{
        void onItemClick(String id,String name);
    }
    public void setOnItemClickListener(onItemClickListener listener){
        this.listener = listener;
    }

    public void setData(List<ProductLineResponse.DataBean> data){
        this.dataBean = data;
        notifyDataSetChanged();
    }
    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ProductLineHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_productline,parent,false));
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        // Only ProductLineHolder instances are ever created, so this check always passes here.
        if (holder instanceof ProductLineHolder){
            holder.bindData(dataBean.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return dataBean.size();
    }

    private class ProductLineHolder extends VH implements View.OnClickListener{
        private TextView mProduct_name;
        private LinearLayout ll_content;
        /**
         * Shadows the adapter's list field of the same name and holds only this row's item,
         * replaced on every bind.
         */
        private ProductLineResponse.DataBean dataBean;

        public ProductLineHolder(View itemView) {
            super(itemView);
            mProduct_name = itemView.findViewById(R.id.tv_product_name);
            ll_content = itemView.findViewById(R.id.ll_content);
        }

        @Override
        public void bindData(Object data) {
            dataBean = (ProductLineResponse.DataBean) data;
            mProduct_name.setText(dataBean.getClass_name());
            // Reattached on every bind; since the listener is the holder itself, the effect is the
            // same each time.
            ll_content.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Only taps on ll_content are handled; views from any other id fall through and do
            // nothing.
            switch (v.getId()){
                case R.id.ll_content:
                    listener.onItemClick(dataBean.getId(),dataBean.getClass_name());
                    break;
            }
        }
    }
}
