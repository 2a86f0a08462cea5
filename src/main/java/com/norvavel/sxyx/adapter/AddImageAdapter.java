/*
 * Backs a grid of image tiles, given as http URLs or local file paths, that can end with an add
 * tile for picking more. The images list drives getItemCount and getItemViewType, which show the
 * add tile only while editing and below max_count. The holders' click listeners edit that same
 * list and report picks and previews through EventListener. Callers fill the list with setData or
 * addData and switch editing with edit.
 */
package com.norvavel.sxyx.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norvavel.sxyx.R;
import com.norvavel.sxyx.base.VH;
import com.norvavel.sxyx.util.glide.ImageLoaderImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AddImageAdapter extends RecyclerView.Adapter<VH> {

    /**
     * View-type codes returned by getItemViewType and read by onCreateViewHolder to pick the
     * layout.
     */
    private final int type_add = 0;               //添加图片type
    private final int type_image = 1;
    private int max_count = 9;                    //最大张数
    private boolean isEdit;                       //是否可编辑


    /**
     * Public and shared with the holders and the listener; addData does not check max_count, so
     * extra entries are kept in the list but getItemCount leaves them off screen.
     */
    public ArrayList<String> images = new ArrayList<>();
    private EventListener mEventListener;


    public AddImageAdapter(boolean isEdit) {
        this.isEdit = isEdit;
    }

    public AddImageAdapter() {
        this(true);
    }

    public void setEventListener(EventListener listener) {
        this.mEventListener = listener;
    }

    /**
     * 设置最大选取张数
     *
     * @param max_count 最大张数
     */
    public void setMaxCount(int max_count) {
        // No refresh is triggered here, so a new cap shows only after the next data or edit call
        // notifies the grid.
        this.max_count = max_count;
    }

    public void setData(List<String> datas) {
        this.images.clear();
        this.images.addAll(datas);
        notifyDataSetChanged();
    }

    public void addData(List<String> datas) {
        this.images.addAll(datas);
        notifyDataSetChanged();
    }

    public void addData(String data) {
        this.images.add(data);
        notifyDataSetChanged();
    }

    /**
     * 是否编辑
     */
    public void edit(boolean edit) {
        this.isEdit = edit;
        notifyDataSetChanged();
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == type_add) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_add_image, parent, false);
            return new AddViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image, parent, false);
            return new ImageViewHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        try {
            // Only image tiles take data; the add tile has no bind step.
            if (holder instanceof ImageViewHolder) {
                holder.bindData(images.get(position));
            }
        } catch (Exception e) {
        }
    }

    @Override
    public int getItemCount() {
        if (isEdit) {
            int count = 1;
            if (images != null) {
                // Editing adds one slot for the add tile until the cap is reached: with max_count
                // 9, 3 images give 4 tiles, and 9 or more images give 9.
                count = images.size() < max_count ? images.size() + 1 : max_count;
            }
            return count;
        }else{
            // Read-only mode shows the images up to the cap, with no add tile.
            return images==null?0:images.size()<max_count?images.size():max_count;
        }
    }

    @Override
    public int getItemViewType(int position) {
        int type = type_image;
        // The add tile is always the last position and exists only while editing below the cap,
        // matching the extra slot counted by getItemCount.
        if (isEdit && (images == null || (images.size() < max_count && position == getItemCount() - 1))) {
            type = type_add;
        }

        return type;
    }

    /**
     * 已选择的图片Holder
     */
    private class ImageViewHolder extends VH {

        ImageView iv_image = $(R.id.iv_image);
        ImageView iv_delete = $(R.id.iv_delete);

        ImageViewHolder(View itemView) {
            super(itemView);

            iv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    // NO_POSITION means the holder is no longer attached to an adapter position, so
                    // there is nothing to remove.
                    if (position != RecyclerView.NO_POSITION) {
                        images.remove(position);
                        notifyItemRemoved(position);
                        // A full grid had no add tile; it comes back at the end.
                        if (images.size() == max_count - 1) notifyItemInserted(images.size());
                    }
                }
            });

            iv_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mEventListener!=null){
                        // Hands the listener the live list together with the tapped position.
                        mEventListener.onPreview(images,getAdapterPosition());
                    }
                }
            });
        }

        @Override
        public void bindData(Object data) {
            iv_delete.setVisibility(isEdit?View.VISIBLE:View.GONE);
            String url = (String) data;
            iv_image.setTag(R.id.image_key, url);
            if (url != null && url.length() > 0) {
                // A value starting with http loads as a remote URL and anything else as a local
                // file path; a null or empty value loads nothing, so the view keeps whatever image
                // it last showed.
                if (url.startsWith("http")) {
                    ImageLoaderImpl.getInstance().display(url, iv_image);
                } else {
                    ImageLoaderImpl.getInstance().display(new File(url), iv_image);
                }
            }
        }
    }

    /**
     * 添加Holder
     */
    private class AddViewHolder extends VH {

        AddViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(isEdit && mEventListener!=null){
                        // Reports how many more images may be picked: with max_count 9 and 3
                        // images it passes 6.
                        mEventListener.onSelect(max_count-(images==null?0:images.size()));
                    }
                }
            });
        }

        @Override
        public void bindData(Object data) {
        }
    }

    public interface EventListener {
        void onSelect(int maxCount);
        void onPreview(ArrayList<String> images,int position);
    }
}
