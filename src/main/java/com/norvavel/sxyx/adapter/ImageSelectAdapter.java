/*
 * Shows picked images in a grid followed by an add cell while fewer than max_count images are
 * held. The add cell asks the listener to pick up to the remaining number, and picked images come
 * back through setData or addData. Image cells can be deleted, rotated in quarter turns, or tapped
 * to preview. The notify calls keep the add cell's appearance and removal in step with the images
 * list, and each image's rotation is stored on its ImageInfo so it survives rebinding.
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

public class ImageSelectAdapter extends RecyclerView.Adapter<VH> {

    private EventListener mEventListener;
    /**
     * View types returned by getItemViewType.
     */
    private final int type_add = 0, type_image = 1;
    /**
     * Rotation steps in degrees, cycled by the rotate button.
     */
    private final float[] degree = new float[]{90, 180, 270, 360};
    /**
     * Defaults to nine and caps the item count.
     */
    private int max_count = 9;

    /**
     * Public and final, so callers read the current picks here; changes made to it from outside
     * skip the notify calls.
     */
    public final List<ImageInfo> images = new ArrayList<>();

    public interface EventListener {
        void onSelect(int count);

        void onPreview(int position);
    }

    public void setEventListener(EventListener listener) {
        mEventListener = listener;
    }

    public void setMaxCount(int count) {
        max_count = count;
    }

    /**
     * Copies the given items into images, so later changes to the caller's list do not reach the
     * adapter.
     */
    public void setData(List<ImageInfo> data) {
        images.clear();
        images.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * The range starts at the old image count, where the add cell stood.
     */
    public void addData(List<ImageInfo> data) {
        int len = images.size();
        images.addAll(data);
        notifyItemRangeInserted(len, data.size());
        // When this batch fills the grid, the add cell, pushed by the inserted range to index
        // images.size(), is removed; e.g. with max 9 and 7 images, adding 2 inserts rows 7 and 8
        // and removes the add cell at 9.
        if (len < max_count && images.size() >= max_count) notifyItemRemoved(images.size());
    }

    public void addData(String url) {
        // Adds one image with no rotation; when this makes the count exactly max_count, the add
        // cell that moved to index max_count is removed, e.g. going from 8 to 9 images inserts row
        // 8 and removes row 9.
        images.add(new ImageInfo(url, 0));
        notifyItemInserted(images.size() - 1);
        if (images.size() == max_count) notifyItemRemoved(images.size());
    }

    @Override
    public VH onCreateViewHolder(ViewGroup viewGroup, int i) {
        if (i == type_add)
            return new AddViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_publish_add, viewGroup, false));
        else
            return new ImageViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_publish_image, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(VH vh, int i) {
        if (vh instanceof ImageViewHolder) {
            vh.bindData(images.get(i));
        }
    }

    @Override
    public int getItemCount() {
        // At most max_count cells, otherwise one per image plus the add cell; with max 9, 4 images
        // give 5 cells and 9 images give 9.
        return images == null ? 1 : (images.size() >= max_count ? max_count : images.size() + 1);
    }

    @Override
    public int getItemViewType(int position) {
        // The last cell is the add cell only while below max_count, e.g. position 4 of 5 cells
        // with 4 images.
        return images == null || (images.size() < max_count && position == getItemCount() - 1) ? type_add : type_image;
    }

    /**
     * One picked image: a URL or local path, its rotation, and a flag that hides the rotate
     * button.
     */
    public static class ImageInfo {
        public String image, id;
        public float rotation;
        public boolean hiddenRotate, isChose, is_url;

        public ImageInfo(String url, float degree) {
            image = url;
            rotation = degree;
        }

        public ImageInfo(String url, boolean isHiddenRotate) {
            image = url;
            hiddenRotate = isHiddenRotate;
        }

        public ImageInfo(String id, String image, float rotation, boolean is_url) {
            this.id = id;
            this.image = image;
            this.rotation = rotation;
            this.is_url = is_url;
        }
    }

    private class AddViewHolder extends VH {

        AddViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mEventListener != null) {
                        // Reports how many more images may be chosen, e.g. 9 minus 4 gives 5.
                        mEventListener.onSelect(max_count - (images == null ? 0 : images.size()));
                    }
                }
            });
        }

        @Override
        public void bindData(Object object) {

        }
    }

    private class ImageViewHolder extends VH implements View.OnClickListener {

        /**
         * Counts rotate taps since the last bind and is reset to 0 in bindData.
         */
        private int index;

        ImageView iv_image;
        TextView tvRotate;

        ImageViewHolder(View itemView) {
            super(itemView);
            iv_image = $(R.id.iv_image);
            tvRotate = $(R.id.tv_rotate);
            tvRotate.setOnClickListener(this);
            $(R.id.iv_delete).setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            // Taps that arrive while the holder has no adapter position are ignored.
            if (position == RecyclerView.NO_POSITION) return;
            switch (view.getId()) {
                case R.id.iv_delete:
                    // Dropping from max_count to max_count minus one brings the add cell back at
                    // index images.size(), e.g. going from 9 to 8 images re-inserts it at 8.
                    images.remove(position);
                    notifyItemRemoved(position);
                    if (images.size() == max_count - 1) notifyItemInserted(images.size());
                    break;
                case R.id.tv_rotate:
                    // Each tap takes the next step in the degree array, 90, 180, 270, 360, then 90
                    // again; the value replaces the rotation instead of adding to it and is stored
                    // on the ImageInfo.
                    float rotate = degree[index++ % 4];
                    images.get(position).rotation = rotate;
                    iv_image.setRotation(rotate);
                    break;
                default:
                    if (mEventListener != null) mEventListener.onPreview(position);
                    break;
            }
        }

        @Override
        public void bindData(Object object) {
            ImageInfo data = (ImageInfo) object;
            // Resetting the counter makes the first rotate tap after any bind give 90 degrees,
            // whatever rotation the item already has.
            index = 0;
            iv_image.setRotation(data.rotation);
            if (data.hiddenRotate)
                tvRotate.setVisibility(View.GONE);
            if (data.image != null && data.image.length() > 0) {
                // Strings starting with "http" load as URLs and anything else is treated as a
                // local file path; a null or empty image leaves the view unchanged.
                if (data.image.startsWith("http")) {
                    ImageLoaderImpl.getInstance().display(data.image, iv_image);
                } else {
                    ImageLoaderImpl.getInstance().display(new File(data.image), iv_image);
                }
            }
        }
    }
}
