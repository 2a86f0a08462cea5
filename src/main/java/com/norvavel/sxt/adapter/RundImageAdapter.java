/*
 * Shows a list of image URLs in a RecyclerView, one rounded image per row. The caller hands a list
 * to the constructor or to setData, which replaces the reference and redraws every row, and
 * getItemCount treats a null list as empty. onCreateViewHolder stores the parent's Context before
 * any bind, and each holder's bindData passes that Context to the image loader.
 */
package com.norvavel.sxt.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvavel.baselibrary.util.glide.ImageLoaderImpl;
import com.norvavel.baselibrary.widget.RoundedImageView;
import com.norvavel.sxt.R;
import com.norvavel.sxyx.base.VH;

import java.util.List;

public class RundImageAdapter extends RecyclerView.Adapter<VH> {


    private List list;
    private Context context;

    public void setData(List list) {
        this.list = list;
        notifyDataSetChanged();
    }


    public RundImageAdapter(List list) {
        this.list = list;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.sxt_item_rund_image, parent, false));
    }

    @Override
    public void onBindViewHolder(VH holder, final int position) {
        try {
            // A non-String element fails the cast in bindData; the exception is caught and printed
            // here, and the row keeps whatever it showed before.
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

        RoundedImageView iv_image = $(R.id.iv_image);
        public ViewHolder(View view) {
            super(view);
              view.setOnClickListener(this);
        }

        @Override
        public void bindData(final Object data) {
            itemView.setTag(data);
            String url = (String) data;
            // 设置图像
            ImageLoaderImpl.getInstance().display(context, url,iv_image);
        }

        public void onClick(View view) {
        }

    }
}
