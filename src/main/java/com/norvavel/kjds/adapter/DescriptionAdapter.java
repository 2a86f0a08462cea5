/*
 * Lists KJDSConfigBean.ValueBean name/value pairs in a RecyclerView, one item_freight_details row
 * per pair, with the name shown in tv_name and the value in tv_details. setData replaces the list
 * and refreshes every row. A null list yields zero items.
 */
package com.norvavel.kjds.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvavel.baselibrary.base.VH;
import com.norvavel.kjds.R;
import com.norvavel.kjds.bean.KJDSConfigBean;

import java.util.List;

public class DescriptionAdapter extends RecyclerView.Adapter<VH> {

    private List<KJDSConfigBean.ValueBean> list;


    public void setData(List<KJDSConfigBean.ValueBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }


    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The inflater takes its context from the parent view, so the adapter needs no Context of
        // its own.
        DescriptionViewHolder descriptionViewHolder = new DescriptionViewHolder((LayoutInflater.from(parent.getContext()).inflate(R.layout.item_freight_details, parent, false)));
        return descriptionViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        // If binding fails, for example on a cast or an index error, the stack trace is printed
        // and the row keeps whatever text the recycled holder showed last.
        try {
            holder.bindData(list.get(position));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return list != null ? list.size() : 0;
    }

    private class DescriptionViewHolder extends VH {

        private TextView tv_name;
        private TextView tv_details;


        public DescriptionViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_details = itemView.findViewById(R.id.tv_details);
        }

        @Override
        public void bindData(Object data) {
            KJDSConfigBean.ValueBean valueBean = (KJDSConfigBean.ValueBean) data;
            tv_name.setText(valueBean.getName());
            tv_details.setText(valueBean.getValue());
        }
    }
}
