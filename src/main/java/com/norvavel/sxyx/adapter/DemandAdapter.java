/*
 * Displays supply and demand posts in a RecyclerView, choosing a single-image row or a three-image
 * grid row for each item and keeping a countdown to each post's end_time running while its row is
 * on screen. Data enters through setData and addData, and the row type comes from the number of
 * pictures. Each holder binds text, images and an optional category label, and stores the item on
 * itemView as a tag. Taps on a row, its chat icon or its label read that tag back to open detail,
 * chat or category screens. Countdowns start on bind and on attach and stop on detach, and image
 * loading is paused while scrolling.
 */
package com.norvavel.sxyx.adapter;

import android.annotation.SuppressLint;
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
import com.norvavel.sxyx.activity.home.DemandDetailActivity;
import com.norvavel.sxyx.activity.home.DemandTypeListActivity;
import com.norvavel.sxyx.base.BaseActivity;
import com.norvavel.sxyx.base.BaseLoadMoreAdapter;
import com.norvavel.sxyx.base.VH;
import com.norvavel.sxyx.bean.HomeDemandResponse;
import com.norvavel.sxyx.tool.RongCloudHelper;
import com.norvavel.sxyx.util.CountDownHelper;
import com.norvavel.sxyx.util.SpacingDecoration;
import com.norvavel.sxyx.util.StringUtil;
import com.norvavel.sxyx.util.glide.ImageLoaderImpl;
import com.norvavel.sxyx.widget.AspectRatioImageView;

import java.util.List;

/**
 * 供应、需求列表适配器
 */
public class DemandAdapter extends BaseLoadMoreAdapter<VH> {

    /**
     * Held by reference and null until setData; getItemCountImpl then reports 0. addData appends
     * into this same list object, so setData must come first with a list that accepts addAll.
     */
    private List<HomeDemandResponse.DemandInfo> mList;

    /**
     * Taken from the parent in onCreateViewHolderImpl and handed to CountDownHelper by both
     * startTimer overloads.
     */
    private Context context;
    /**
     * 列表类型，为 2 时不显示分类标签
     */
    private int mType;

    /**
     * Leaves mType at 0, so category labels are shown whenever an item has one.
     */
    public DemandAdapter() {

    }

    public DemandAdapter(int type) {
        mType = type;
    }


    /**
     * Replaces the list reference and redraws every row.
     */
    public void setData(List<HomeDemandResponse.DemandInfo> list) {
        mList = list;
        notifyDataSetChanged();
    }

    /**
     * Reports the insertion starting one past the old size, the same one-row offset that
     * onViewAttachedToWindow removes when mapping layout positions back to mList; e.g. with 10
     * items and 5 new ones, the range starts at 11 with count 5.
     */
    public void addData(List<HomeDemandResponse.DemandInfo> list) {
        int len = mList.size();
        mList.addAll(list);
        notifyItemRangeInserted(len + 1, list.size());
        notifyLoadMoreCompleted();
    }


    @Override
    protected int getItemViewTypeImpl(int position) {
        // Items with no picture list or fewer than three pictures use type 0, the single-image
        // row, and three or more use type 1, the grid; e.g. 2 pictures give 0 and 5 pictures give
        // 1.
        List<HomeDemandResponse.ImageInfo> list = mList.get(position).pic_urls;
        return list == null || list.size() < 3 ? 0 : 1;
    }

    @Override
    protected int getItemCountImpl() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public void onAttachedToRecyclerView(final RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Pauses image requests while the list is dragged or flinging and resumes them once
        // scrolling settles to idle.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    ImageLoaderImpl.getInstance().resume();
                } else {
                    ImageLoaderImpl.getInstance().pause();
                }
            }
        });
    }

    @Override
    protected VH onCreateViewHolderImpl(ViewGroup parent, int viewType) {
        // Both branches record the parent's context for the countdown helpers before inflating the
        // layout that matches the type from getItemViewTypeImpl.
        if (viewType == 0) {
            context = parent.getContext();
            return new SingleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_supply_single, parent, false));
        } else {
            context = parent.getContext();
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_supply_multi, parent, false));
        }
    }

    @Override
    protected void onBindViewHolderImpl(VH holder, int position) {
        // Any exception while binding, such as a failed cast, is printed and swallowed, so the row
        // stays partly bound instead of stopping the list.
        try {
            holder.bindData(mList.get(position));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Position-based form used on attach, where only a layout position is known; it reads end_time
     * from mList.
     */
    private void startTimer(CountdownView countdownView_day, TextView overTips, int position) {
        CountDownHelper.start(countdownView_day, overTips, mList.get(position).end_time, context);
    }

    /**
     * Item-based form used from bindData, where the item is already in hand.
     */
    private void startTimer(CountdownView countdownView_day, TextView overTips, HomeDemandResponse.DemandInfo item) {
        CountDownHelper.start(countdownView_day, overTips, item.end_time, context);

    }


    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Layout position minus one gives the mList index, e.g. layout position 1 maps to item 0.
        // The countdown is restarted here because onViewDetachedFromWindow stopped it when the row
        // left the screen.
        int position = holder.getLayoutPosition() - 1;
        if (holder instanceof SingleViewHolder) {
            SingleViewHolder singleViewHolder = (SingleViewHolder) holder;
            startTimer(singleViewHolder.countdownView_day,
                    singleViewHolder.tipslayout,
                    position);
        } else if (holder instanceof ViewHolder) {
            ViewHolder viewHolder = (ViewHolder) holder;
            startTimer(viewHolder.countdownView_day, viewHolder.tipsLayout, position);

        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Stops the countdown of a row leaving the window so it does not keep ticking off screen.
        if (holder instanceof SingleViewHolder) {
            SingleViewHolder singleViewHolder = (SingleViewHolder) holder;
            singleViewHolder.countdownView_day.stop();
        } else if (holder instanceof ViewHolder) {
            ViewHolder viewHolder = (ViewHolder) holder;
            viewHolder.countdownView_day.stop();

        }
    }

    /**
     * Row for items with fewer than three pictures, showing at most the first thumbnail.
     */
    private class SingleViewHolder extends VH implements View.OnClickListener {

        TextView tv_title, tv_description, tv_shop, tv_info;
        ImageView iv_image, iv_chat;

        CountdownView countdownView_day;

        TextView tipslayout;
        TextView tv_service_type;

        SingleViewHolder(View itemView) {
            super(itemView);
            tv_title = $(R.id.tv_title);
            tv_description = $(R.id.tv_description);
            tv_shop = $(R.id.tv_shop);
            tv_info = $(R.id.tv_info);
            iv_image = $(R.id.iv_image);
            iv_chat = $(R.id.iv_chat);
            countdownView_day = $(R.id.cdv_timer);
            tv_service_type = $(R.id.tv_service_type);
            // The view with id content serves as the tips text that the countdown helper receives
            // with the timer.
            tipslayout = $(R.id.content);

            iv_chat.setOnClickListener(this);
            tv_service_type.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The tag set in bindData tells which item this recycled holder currently shows.
            HomeDemandResponse.DemandInfo data = (HomeDemandResponse.DemandInfo) itemView.getTag();
            int id = view.getId();
            if (id == R.id.iv_chat) {
                // The chat icon opens a customer-service chat with the poster, the category label
                // opens the list for product_type_one, and any other tap, including the row
                // itself, opens the post detail by post_id.
                RongCloudHelper.startCustomService(view.getContext(), data.user_id, data.user_name);
            } else if (id == R.id.tv_service_type) {
                DemandTypeListActivity.start(itemView.getContext(), data.product_type_one);
            } else {
                DemandDetailActivity.start(itemView.getContext(), data.post_id);
            }
        }

        @SuppressLint("StringFormatMatches")
        @Override
        public void bindData(Object object) {
            HomeDemandResponse.DemandInfo item = (HomeDemandResponse.DemandInfo) object;
            // Tagged first, so clicks resolve to this item even if a later step of binding throws.
            itemView.setTag(item);

            tv_title.setText(item.title);
            tv_description.setText(item.remark);
            tv_shop.setText(item.user_name);

            // The view count is formatted into the R.string.view template.
            tv_info.setText(itemView.getContext().getString(R.string.view, item.count));


            startTimer(countdownView_day, tipslayout, item);
            // 无图片的条目也走单图布局
            iv_image.setImageDrawable(null);
            // Clearing first keeps a recycled row from showing the previous item's picture; only
            // the first picture's thumbnail is loaded, and an empty thumbnail URL leaves the image
            // blank.
            if (item.pic_urls != null && !item.pic_urls.isEmpty()) {
                String img = item.pic_urls.get(0).thumbnail_pic;
                if (!BaseActivity.isEmpty(img)) {
                    ImageLoaderImpl.getInstance().display(img, iv_image);
                }
            }

            // The label needs both a list type other than 2 and a non-empty category; the HTML
            // renders a small '#' followed by the category name in small text, and hiding it
            // otherwise removes any label left on a recycled row.
            if (mType != 2 && !StringUtil.isEmpty(item.product_type_one)) {
                String text = "<font color='#ff9160'><small>#</small></font><font color='#999999'><small>" + item.product_type_one + "</small></font>";
                tv_service_type.setText(Html.fromHtml(text));
                tv_service_type.setVisibility(View.VISIBLE);
            } else {
                tv_service_type.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Row for items with three or more pictures, shown in an inner three-column grid.
     */
    private class ViewHolder extends VH implements View.OnClickListener {

        ImageAdapter adapter;

        TextView tv_title;
        TextView tv_shop;
        TextView tv_info;
        ImageView iv_chat;
        RecyclerView rv_image;
        CountdownView countdownView_day;
        TextView tv_service_type;
        TextView tipsLayout;

        ViewHolder(View itemView) {
            super(itemView);
            tv_title = $(R.id.tv_title);
            tv_shop = $(R.id.tv_shop);
            tv_info = $(R.id.tv_info);
            iv_chat = $(R.id.iv_chat);
            rv_image = $(R.id.rv_image);
            countdownView_day = $(R.id.cdv_timer);
            tv_service_type = $(R.id.tv_service_type);
            tipsLayout = $(R.id.content);
            // Each grid holder owns its own inner ImageAdapter, set up once here and refilled on
            // each bind; nested scrolling is turned off so the inner grid does not scroll apart
            // from the outer list.
            GridLayoutManager manager = new GridLayoutManager(itemView.getContext(), 3);
            rv_image.setLayoutManager(manager);
            rv_image.addItemDecoration(new SpacingDecoration(15, 15));
            adapter = new ImageAdapter();
            rv_image.setAdapter(adapter);
            rv_image.setNestedScrollingEnabled(false);

            // One listener handles chat, category label and whole-row taps, dispatched in onClick
            // by view id.
            $(R.id.iv_chat).setOnClickListener(this);
            tv_service_type.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @SuppressLint("StringFormatMatches")
        @Override
        public void bindData(Object object) {
            HomeDemandResponse.DemandInfo item = (HomeDemandResponse.DemandInfo) object;
            tv_title.setText(item.title);
            tv_shop.setText(item.user_name);
            // Passes the full picture list; the inner adapter shows no more than three.
            adapter.setData(item.pic_urls);
            tv_info.setText(itemView.getContext().getString(R.string.view, item.count));
            startTimer(countdownView_day, tipsLayout, item);
            // Read back by onClick to find the item behind a tap.
            itemView.setTag(item);
            // Same label rule as the single-image row.
            if (mType != 2 && !StringUtil.isEmpty(item.product_type_one)) {
                String text = "<font color='#ff9160'><small>#</small></font><font color='#999999'><small>" + item.product_type_one + "</small></font>";
                tv_service_type.setText(Html.fromHtml(text));
                tv_service_type.setVisibility(View.VISIBLE);
            } else {
                tv_service_type.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View view) {
            // Dispatch matches SingleViewHolder.onClick.
            HomeDemandResponse.DemandInfo data = (HomeDemandResponse.DemandInfo) itemView.getTag();
            int vId = view.getId();
            if (vId == R.id.iv_chat) {
                RongCloudHelper.startCustomService(view.getContext(), data.user_id, data.user_name);
            } else if (vId == R.id.tv_service_type) {
                DemandTypeListActivity.start(itemView.getContext(), data.product_type_one);
            } else {
                DemandDetailActivity.start(itemView.getContext(), data.post_id);
            }
        }
    }

    /**
     * Fills the grid of a multi-image row with thumbnails and passes thumbnail taps on to the
     * surrounding layout.
     */
    private class ImageAdapter extends RecyclerView.Adapter<VH> implements View.OnClickListener {

        List<HomeDemandResponse.ImageInfo> list;

        void setData(List<HomeDemandResponse.ImageInfo> data) {
            list = data;
            notifyDataSetChanged();
        }

        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each cell is a bare AspectRatioImageView filling its grid slot; the ViewHolder built
            // here is the nested ImageAdapter.ViewHolder, not the outer row holder of the same
            // name.
            ImageView imageView = new AspectRatioImageView(parent.getContext());
            imageView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setOnClickListener(this);
            return new ViewHolder(imageView);
        }

        /**
         * A thumbnail's parent is the inner RecyclerView, and clicking that view's parent makes a
         * tap on a thumbnail act like a tap on the layout around the grid instead of stopping at
         * the image.
         */
        @Override
        public void onClick(View view) {
            ((View) view.getParent().getParent()).performClick();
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
            // Capped at three cells: 2 pictures give 2, 5 pictures give 3, and a null list gives
            // 0.
            return list == null ? 0 : (list.size() <= 3 ? list.size() : 3);
        }

        private class ViewHolder extends VH {

            ImageView iv_image;

            ViewHolder(View itemView) {
                super(itemView);
                iv_image = (ImageView) itemView;
            }

            @Override
            public void bindData(Object object) {
                HomeDemandResponse.ImageInfo info = (HomeDemandResponse.ImageInfo) object;
                ImageLoaderImpl.getInstance().display(info.thumbnail_pic, iv_image);
            }
        }
    }

    public void onDestroy() {
    }
}
