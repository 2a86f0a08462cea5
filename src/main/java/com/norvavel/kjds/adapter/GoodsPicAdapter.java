/*
 * Lays out the photo URLs of one MyEvaluteBean.DataBean as image cells and reports a tapped cell's
 * position through ImageClickListener. setData supplies the bean and refreshes the whole list. The
 * Context for image loading is taken from the parent when a view is created, so the adapter needs
 * no constructor argument.
 */
package com.norvavel.kjds.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvavel.baselibrary.base.VH;
import com.norvavel.baselibrary.util.glide.ImageLoaderImpl;
import com.norvavel.baselibrary.widget.RoundedImageView;
import com.norvavel.kjds.R;
import com.norvavel.kjds.bean.MyEvaluteBean;

public class GoodsPicAdapter extends RecyclerView.Adapter<VH> {
    private Context context;
    /**
     * Null until setData runs. While it is null, or while its photo list is null, the adapter has
     * no items.
     */
    private MyEvaluteBean.DataBean bean;
    public ImageClickListener listener;

    public void setData(MyEvaluteBean.DataBean bean) {
        this.bean = bean;
        notifyDataSetChanged();
    }

    @Override
    @NonNull
    public VH onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Stored for picHolder.bindData, which always runs after the holder is created.
        context = viewGroup.getContext();

        return new GoodsPicAdapter.picHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_goods_pic, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull VH viewHolder, int i) {
        if (viewHolder instanceof GoodsPicAdapter.picHolder) {
            // Cell i shows the photo URL at index i of the bean's list.
            viewHolder.bindData(bean.getPhotos().get(i));
        }
    }


    public void setOnImageViewClickListener(ImageClickListener listener){
        this.listener=listener;
    }


    @Override
    public int getItemCount() {
        if (bean == null)
            return 0;
        else
            return bean.getPhotos() == null ? 0 : bean.getPhotos().size();
    }

    private class picHolder extends VH implements View.OnClickListener {
        private RoundedImageView iv_icon;

        public picHolder(View itemView) {
            super(itemView);
            iv_icon = (RoundedImageView) itemView.findViewById(R.id.iv_icon);
            iv_icon.setOnClickListener(this);
        }

        @Override
        public void bindData(Object object) {
            String url = (String) object;
            ImageLoaderImpl.getInstance().display(context, url, iv_icon);
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.iv_icon){
                // Passes the cell's current adapter position, which indexes the bean's photo list.
                // The listener must be set before any cell is tapped.
                listener.click(getAdapterPosition());
            }

        }
    }

    public interface ImageClickListener{
        void click(int position);
    }


}
