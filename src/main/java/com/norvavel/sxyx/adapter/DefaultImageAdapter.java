/*
 * Shows a grid of ImageSelectAdapter.ImageInfo tiles, each with its rotation applied and a tick
 * icon that marks it chosen. Selection lives in each ImageInfo's isChose flag rather than in the
 * views. That lets bindData restore the icon after recycling and lets the caller read the choices
 * back from the public images list. Tapping a tile outside the tick reports its position through
 * the shared ImageSelectAdapter.EventListener.
 */
package com.norvavel.sxyx.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvavel.sxyx.R;
import com.norvavel.sxyx.base.VH;
import com.norvavel.sxyx.util.glide.ImageLoaderImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DefaultImageAdapter extends RecyclerView.Adapter<VH> {
    private ImageSelectAdapter.EventListener mEventListener;

    public final List<ImageSelectAdapter.ImageInfo> images = new ArrayList<>();

    public void setEventListener(ImageSelectAdapter.EventListener mEventListener) {
        this.mEventListener = mEventListener;
    }

    public void setData(List<ImageSelectAdapter.ImageInfo> datas){
        this.images.clear();
        this.images.addAll(datas);
        notifyDataSetChanged();
    }

    public void addData(List<ImageSelectAdapter.ImageInfo> datas){
        // The insert starts at the old size: with 4 images and 3 added, positions 4 to 6 are
        // announced as new.
        int index = getItemCount();
        this.images.addAll(datas);
        notifyItemRangeInserted(index,datas.size());
    }

    public void addData(String data) {
        this.images.add(new ImageSelectAdapter.ImageInfo(data,0));
        // The new item is last, so its position is the count minus one after adding.
        notifyItemInserted(getItemCount() - 1);
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ImageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_publish_image, parent, false));
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        if(holder instanceof ImageViewHolder){
            holder.bindData(images.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    private class ImageViewHolder extends VH implements View.OnClickListener {
        ImageView iv_image = $(R.id.iv_image);
        TextView tvRotate = $(R.id.tv_rotate);
        ImageView ivDel ;
        private ImageSelectAdapter.ImageInfo info;

        ImageViewHolder(View itemView) {
            super(itemView);
            // The rotate label is hidden from the start, and nothing in this adapter shows it
            // again.
            tvRotate.setVisibility(View.GONE);
            ivDel = $(R.id.iv_delete);
            ivDel.setOnClickListener(this);
            // The tick icon starts unticked; bindData sets it from isChose for each bound item.
            ivDel.setImageResource(R.mipmap.unchose);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            switch (v.getId()) {
                case R.id.iv_delete:
                    // Flips both the icon and the stored flag, so the tick stays right when this
                    // row is rebound.
                    if(info.isChose){
                        ivDel.setImageResource(R.mipmap.unchose);
                    }else{
                        ivDel.setImageResource(R.mipmap.choose_select);
                    }
                    info.isChose = !info.isChose;
                    break;
                default:
                    if (mEventListener != null) {
                        // Any click not on the tick comes from the tile itself and opens the
                        // preview.
                        mEventListener.onPreview(position);
                    }
                    break;
            }
        }

        @Override
        public void bindData(Object data) {

            info = (ImageSelectAdapter.ImageInfo) data;
            iv_image.setRotation(info.rotation);
            ivDel.setImageResource(info.isChose ? R.mipmap.choose_select : R.mipmap.unchose);

            if (info.hiddenRotate) {
                tvRotate.setVisibility(View.GONE);
            }
            if (info.image != null && info.image.length() > 0) {
                // A value starting with http loads as a URL and anything else as a local file; a
                // null or empty value loads nothing, so the view keeps its last image.
                if (info.image.startsWith("http")) {
                    ImageLoaderImpl.getInstance().display(info.image, iv_image);
                } else {
                    ImageLoaderImpl.getInstance().display(new File(info.image), iv_image);
                }
            }
        }
    }
}
