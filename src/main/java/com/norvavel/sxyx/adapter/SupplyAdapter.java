/*
 * Shows a load-more list of supply posts in two layouts. Posts with fewer than three pictures use
 * the single layout, with a remark and one thumbnail. Posts with three or more use a three-column
 * grid showing up to three thumbnails. Each holder stores its bound post as the item view's tag;
 * its click listener reads it back to open chat, the category list, or the detail screen. A
 * countdown is started on every bind and stopped when the row leaves the window.
 */
package com.norvavel.sxyx.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.iwgang.countdownview.CountdownView;

import com.norvavel.sxyx.R;
import com.norvavel.sxyx.activity.home.SupplyDetailActivity;
import com.norvavel.sxyx.activity.home.SupplyTypeListActivity;
import com.norvavel.sxyx.base.BaseActivity;
import com.norvavel.sxyx.base.BaseLoadMoreAdapter;
import com.norvavel.sxyx.base.VH;
import com.norvavel.sxyx.bean.HomeSupplyResponse;
import com.norvavel.sxyx.tool.RongCloudHelper;
import com.norvavel.sxyx.util.CountDownHelper;
import com.norvavel.sxyx.util.SpacingDecoration;
import com.norvavel.sxyx.util.StringUtil;
import com.norvavel.sxyx.util.glide.ImageLoaderImpl;
import com.norvavel.sxyx.widget.AspectRatioImageView;

import java.util.List;

/**
 * 供应列表适配器（同 DemandAdapter：单图/多图两种条目，类型为 2 时不显示分类标签）
 */
public class SupplyAdapter extends BaseLoadMoreAdapter<VH> {

    /**
     * Set by setData and appended to by addData. While it is null the list shows no rows.
     */
    private List<HomeSupplyResponse.SupplyInfo> mList;

    private Context context;

    /**
     * Stays 0 with the no-argument constructor. Only the value 2 changes behaviour, by hiding the
     * category tag.
     */
    private int mType;

    public SupplyAdapter() {

    }

    public SupplyAdapter(int type) {
        mType = type;
    }

    /**
     * The given list itself is kept, so later addData calls append into the caller's list.
     */
    public void setData(List<HomeSupplyResponse.SupplyInfo> list) {
        mList = list;
        notifyDataSetChanged();
    }

    /**
     * Appends to the list given to setData, so setData must have been called with a list that
     * accepts additions. The base adapter is then told the load-more step has finished.
     */
    public void addData(List<HomeSupplyResponse.SupplyInfo> list) {
        int len = mList.size();
        mList.addAll(list);
        notifyItemRangeInserted(len + 1, list.size());
        notifyLoadMoreCompleted();
    }

    /**
     * For example, null or two pictures give type 0 (single layout), and five pictures give type 1
     * (multi layout).
     */
    @Override
    protected int getItemViewTypeImpl(int position) {
        List<HomeSupplyResponse.ImageInfo> list = mList.get(position).pic_urls;
        return list == null || list.size() < 3 ? 0 : 1;
    }

    @Override
    protected int getItemCountImpl() {
        return mList == null ? 0 : mList.size();
    }

    /**
     * Type 0 inflates the single layout with no image grid; type 1 inflates the multi layout and
     * sets up its grid.
     */
    @Override
    protected VH onCreateViewHolderImpl(ViewGroup parent, int viewType) {
        // Kept for CountDownHelper.start in bindData, which receives this parent's context.
        context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        return viewType == 0 ? new ViewHolder(inflater.inflate(R.layout.item_home_supply_single, parent, false), false)
                : new ViewHolder(inflater.inflate(R.layout.item_home_supply_multi, parent, false), true);
    }

    /**
     * Any exception while binding is printed and swallowed, so one malformed post leaves its row
     * partly filled instead of crashing the list.
     */
    @Override
    protected void onBindViewHolderImpl(VH holder, int position) {
        try {
            holder.bindData(mList.get(position));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops the ticking countdown of rows scrolled off screen. bindData starts it again when the
     * holder is bound anew.
     */
    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (holder instanceof ViewHolder) {
            ((ViewHolder) holder).countdownView_day.stop();
        }
    }

    /**
     * The multi flag decides whether adapter is set. bindData uses adapter being non-null to tell
     * the two layouts apart.
     */
    private class ViewHolder extends VH implements View.OnClickListener {

        TextView tv_title, tv_description, tv_shop, tv_info, tv_service_type, tipsLayout;
        ImageView iv_image;
        CountdownView countdownView_day;
        ImageAdapter adapter;

        ViewHolder(View itemView, boolean multi) {
            super(itemView);
            tv_title = $(R.id.tv_title);
            tv_description = $(R.id.tv_description);
            tv_shop = $(R.id.tv_shop);
            tv_info = $(R.id.tv_info);
            iv_image = $(R.id.iv_image);
            countdownView_day = $(R.id.cdv_timer);
            tv_service_type = $(R.id.tv_service_type);
            tipsLayout = $(R.id.content);
            // The grid has three columns, matching ImageAdapter's cap of three items. Nested
            // scrolling is turned off so the grid does not scroll on its own inside the outer
            // list.
            if (multi) {
                RecyclerView rv_image = $(R.id.rv_image);
                rv_image.setLayoutManager(new GridLayoutManager(itemView.getContext(), 3));
                rv_image.addItemDecoration(new SpacingDecoration(15, 15));
                rv_image.setAdapter(adapter = new ImageAdapter());
                rv_image.setNestedScrollingEnabled(false);
            }
            $(R.id.iv_chat).setOnClickListener(this);
            tv_service_type.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        /**
         * Three click targets share this listener. The chat icon opens a customer-service chat
         * with the poster, the category tag opens the list for that product type, and any other
         * registered view opens the post's detail by supply_id.
         */
        @Override
        public void onClick(View view) {
            // Reads the post stored by bindData. Recycled holders carry a tag matching their
            // current row.
            HomeSupplyResponse.SupplyInfo data = (HomeSupplyResponse.SupplyInfo) itemView.getTag();
            int id = view.getId();
            if (id == R.id.iv_chat) {
                RongCloudHelper.startCustomService(view.getContext(), data.user_id, data.user_name);
            } else if (id == R.id.tv_service_type) {
                SupplyTypeListActivity.start(itemView.getContext(), data.product_type);
            } else {
                SupplyDetailActivity.start(itemView.getContext(), data.supply_id);
            }
        }

        /**
         * The multi layout only hands the picture list to its grid. The single layout sets the
         * remark and the first thumbnail instead.
         */
        @Override
        public void bindData(Object object) {
            HomeSupplyResponse.SupplyInfo item = (HomeSupplyResponse.SupplyInfo) object;
            // Stored so onClick can find the post without keeping a position.
            itemView.setTag(item);
            tv_title.setText(item.title);
            tv_shop.setText(item.user_name);
            tv_info.setText(itemView.getContext().getString(R.string.view, item.count));
            // Called on every bind, so a recycled row is switched to the new post's end_time.
            CountDownHelper.start(countdownView_day, tipsLayout, item.end_time, context);
            if (adapter != null) {
                adapter.setData(item.pic_urls);
            } else {
                tv_description.setText(item.remark);
                if (item.pic_urls != null && !item.pic_urls.isEmpty() && !BaseActivity.isEmpty(item.pic_urls.get(0).thumbnail_pic)) {
                    ImageLoaderImpl.getInstance().display(item.pic_urls.get(0).thumbnail_pic, iv_image);
                } else {
                    // Holders are reused, so a post with no usable thumbnail clears the image
                    // instead of keeping the previous row's picture.
                    iv_image.setImageDrawable(null);
                }
            }
            // The tag reads as a small orange "#" followed by the category in small grey text. It
            // is hidden when mType is 2 or the category is empty.
            if (mType != 2 && !StringUtil.isEmpty(item.product_type)) {
                String text = "<font color='#ff9160'><small>#</small></font><font color='#999999'><small>" + item.product_type + "</small></font>";
                tv_service_type.setText(Html.fromHtml(text));
                tv_service_type.setVisibility(View.VISIBLE);
            } else {
                tv_service_type.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fills the multi layout's grid, with one AspectRatioImageView per picture and the tap passed
     * on to the row.
     */
    private class ImageAdapter extends RecyclerView.Adapter<VH> implements View.OnClickListener {

        List<HomeSupplyResponse.ImageInfo> list;

        void setData(List<HomeSupplyResponse.ImageInfo> data) {
            list = data;
            notifyDataSetChanged();
        }

        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            // The image view is the holder's whole item view, so bindData casts itemView back to
            // ImageView to load the thumbnail into it.
            ImageView imageView = new AspectRatioImageView(parent.getContext());
            imageView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setOnClickListener(this);
            return new VH(imageView) {
                @Override
                public void bindData(Object object) {
                    ImageLoaderImpl.getInstance().display(((HomeSupplyResponse.ImageInfo) object).thumbnail_pic, (ImageView) itemView);
                }
            };
        }

        /**
         * Passes the tap to the view two levels above the image, one level above its RecyclerView,
         * so a thumbnail tap acts as a tap on that view.
         */
        @Override
        public void onClick(View view) {
            ((View) view.getParent().getParent()).performClick();
        }

        @Override
        public void onBindViewHolder(VH holder, int position) {
            holder.bindData(list.get(position));
        }

        /**
         * Caps the grid at three pictures. For example, five pictures show the first three, and a
         * null list shows none.
         */
        @Override
        public int getItemCount() {
            return list == null ? 0 : Math.min(list.size(), 3);
        }
    }
}
