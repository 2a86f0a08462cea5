/*
 * Shows the images the user has picked, followed by a trailing "add" tile that appears only while
 * fewer than max_count images are held. Tapping the add tile asks the EventListener to pick as
 * many images as slots remain. Tapping an image asks the listener for a preview, and tapping its
 * delete icon removes it from the list. Every change to images is paired with item notifications,
 * so the add tile is reported removed when the list reaches max_count and reported inserted again
 * when a delete drops it one below.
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

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片选择适配器
 */
public class ImageSelectAdapter extends RecyclerView.Adapter<VH> {
    /**
     * View type constants, returned by getItemViewType and tested in onCreateViewHolder.
     */
    private final int type_add = 0, type_image = 1;
    private EventListener mEventListener;
    /**
     * Public and mutated in place by setData, addData and delete; its positions match adapter
     * positions because the add tile always comes last.
     */
    public final List<ImageInfo> images;
    private final float[]
            degree = new float[]{90, 180, 270, 360};
    /**
     * setMaxCount does not notify, so it should be called before data is shown.
     */
    private int max_count = 9;
    private Context mContext;

    public ImageSelectAdapter() {
        images = new ArrayList<>();
    }

    public void setEventListener(EventListener listener) {
        mEventListener = listener;
    }

    public void setMaxCount(int maxCount) {
        max_count = maxCount;
    }

    public void setData(List<ImageInfo> data) {
        images.clear();
        images.addAll(data);
        notifyDataSetChanged();
    }

    public void addData(List<ImageInfo> data) {
        int currCount = images.size();
        images.addAll(data);
        // The range starts at the old image count, where the add tile stood.
        notifyItemRangeInserted(currCount, data.size());
        // This fires only when the batch crosses the limit. Example: with max 9 and 4 images,
        // adding 5 inserts positions 4 to 8, and the add tile, now at index 9, is reported
        // removed.
        if (currCount < max_count && images.size() >= max_count) notifyItemRemoved(images.size());
    }

    public void addData(String image) {
        images.add(new ImageInfo(image, 0f));
        notifyItemInserted(images.size() - 1);
        // This fires only on the exact step to the limit, for example going from 8 to 9 images; at
        // that point the add tile that followed the new image is reported removed.
        if (images.size() == max_count) notifyItemRemoved(images.size());
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // This context is kept so ImageViewHolder can pass it to the image loader.
        mContext = parent.getContext();
        if (viewType == type_add) {
            return new AddViewHolder(LayoutInflater.from(parent.getContext()).inflate(com.norvavel.kjds.R.layout.item_publish_add_photo, parent, false));
        } else {
            return new ImageViewHolder(LayoutInflater.from(parent.getContext()).inflate(com.norvavel.kjds.R.layout.item_publish_photo, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        // Add tiles carry no data, so only image holders are bound.
        if (holder instanceof ImageViewHolder)
            holder.bindData(images.get(position));
    }

    @Override
    public int getItemCount() {
        // The count is one extra for the add tile while below the limit, and otherwise capped at
        // max_count. Example: with max 9, 3 images give 4 items, and 12 images give 9, so images
        // beyond the cap are not shown.
        return images != null ? (images.size() < max_count ? images.size() + 1 : max_count) : 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is the add tile only while under the limit. Example: with 3 images the
        // count is 4, so position 3 is add and positions 0 to 2 are images.
        if (images != null && (images.size() >= max_count || position != getItemCount() - 1))
            return type_image;
        return type_add;
    }

    private class AddViewHolder extends VH {

        AddViewHolder(View itemView) {
            super(itemView);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mEventListener != null)
                        mEventListener.onSelect(max_count - (images == null ? 0 : images.size()));
                }
            });
        }

        @Override
        public void bindData(Object data) {

        }
    }

    private class ImageViewHolder extends VH implements View.OnClickListener {
        RoundedImageView iv_image = $(com.norvavel.kjds.R.id.iv_image);
        private int index;

        ImageViewHolder(View itemView) {
            super(itemView);
            $(com.norvavel.kjds.R.id.iv_delete).setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // Taps that arrive while the holder has no adapter position, such as during a removal
            // animation, are ignored.
            if (position != RecyclerView.NO_POSITION)
                if (v.getId() == com.norvavel.kjds.R.id.iv_delete) {
                    images.remove(position);
                    notifyItemRemoved(position);
                    // Deleting from a full list, for example going from 9 to 8 images, brings the
                    // add tile back at index 8.
                    if (images.size() == max_count - 1) notifyItemInserted(images.size());
                } else {
                    if (mEventListener != null)
                        mEventListener.onPreview(position);
                }
        }

        @Override
        public void bindData(Object data) {
            ImageInfo info = (ImageInfo) data;
            index = 0;
            // The stored rotation, in degrees, is applied to the view itself rather than to the
            // bitmap.
            iv_image.setRotation(info.rotation);
            // Strings starting with "http" are loaded as URLs and other strings as local file
            // paths; a null or empty string skips loading.
            if (info.image != null && info.image.length() > 0)
                if (info.image.startsWith("http"))
                    ImageLoaderImpl.getInstance().display(mContext, info.image, iv_image);
                else {
                    ImageLoaderImpl.getInstance().display(mContext, new File(info.image), iv_image);
                }
        }
    }

    public static class ImageInfo {
        public ImageInfo(String image, float rotation) {
            this.image = image;
            this.rotation = rotation;
        }

        /**
         * This constructor leaves rotation at 0 and id null.
         */
        public ImageInfo(String image,boolean hiddenRotate){
            this.image=image;
            this.hiddenRotate=hiddenRotate;
        }

        public ImageInfo(String id, String image, float rotation, boolean is_url) {
            this.id = id;
            this.image = image;
            this.rotation = rotation;
            this.is_url = is_url;
        }
        public String id, image;
        public float rotation;
        public boolean is_url;
        public boolean isChose;
        public boolean hiddenRotate;
    }

    /**
     * Callbacks implemented by the screen that owns the picker.
     */
    public interface EventListener {
        void onSelect(int maxCount);

        void onPreview(int currentIndex);
    }
}
