/*
 * Shows service entries in a RecyclerView, choosing for each row either a single-image layout or a
 * layout with a three-column image grid. The list arrives through setData and grows through
 * addData into mList, which the row holders read. Each holder stores its ServiceInfo in the row's
 * tag, so its click handler can open a chat, a service-type listing or the detail screen.
 * Countdown timers start on bind and again on attach, and stop on detach. Image loading is paused
 * while the list scrolls and resumed when it settles.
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
import com.norvavel.sxyx.activity.home.ServiceDetailActivity;
import com.norvavel.sxyx.activity.home.ServiceTypeListActivity;
import com.norvavel.sxyx.base.BaseActivity;
import com.norvavel.sxyx.base.BaseLoadMoreAdapter;
import com.norvavel.sxyx.base.VH;
import com.norvavel.sxyx.bean.HomeServiceResponse;
import com.norvavel.sxyx.tool.RongCloudHelper;
import com.norvavel.sxyx.util.CountDownHelper;
import com.norvavel.sxyx.util.SpacingDecoration;
import com.norvavel.sxyx.util.StringUtil;
import com.norvavel.sxyx.util.glide.ImageLoaderImpl;
import com.norvavel.sxyx.widget.AspectRatioImageView;

import java.util.List;

public class ServiceAdapter extends BaseLoadMoreAdapter<VH> {

    /**
     * Backing list shared by the item count, the view-type choice and the position-based timer
     * start; it stays null until setData is called.
     */
    private List<HomeServiceResponse.ServiceInfo> mList;
    /**
     * Taken from the parent when a holder is created and passed to CountDownHelper, so it is null
     * until the first row has been inflated.
     */
    private Context context;

    /**
     * Only compared with 2, which hides the service-type tag in both row layouts.
     */
    private int mType;

    public ServiceAdapter() {
    }

    public ServiceAdapter(int type) {
        mType = type;
    }

    public void setData(List<HomeServiceResponse.ServiceInfo> list) {
        mList = list;
        notifyDataSetChanged();
    }

    /**
     * Needs a prior setData with a non-null list, since mList.size() is read first. Notification
     * starts one past the old size, matching the one-position shift between adapter positions and
     * list indices used in onViewAttachedToWindow. With 10 items and 5 added, the range is
     * reported as starting at 11 with count 5.
     */
    public void addData(List<HomeServiceResponse.ServiceInfo> list) {
        int startPos = mList.size();
        mList.addAll(list);
        notifyItemRangeInserted(startPos + 1, list.size());
        notifyLoadMoreCompleted();
    }

    // Items with three or more images use the multi-image layout (type 1)
    @Override
    protected int getItemViewTypeImpl(int position) {
        // Rows with at least three images use the multi layout. A row with one or two images falls
        // back to the single layout, which shows only the first picture.
        List<HomeServiceResponse.ImageInfo> images = mList.get(position).pic_urls;
        return images != null && images.size() >= 3 ? 1 : 0;
    }

    @Override
    protected int getItemCountImpl() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Pausing image requests during a fling or drag avoids loading thumbnails for rows that
        // only flash past. Loading restarts once the scroll state returns to idle.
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
        // View type 0 inflates the single-image row and any other value inflates the grid row,
        // matching the 0 or 1 returned by getItemViewTypeImpl.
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
        // An exception while binding one row is only logged, so that row may be left partly filled
        // instead of crashing the list.
        try {
            holder.bindData(mList.get(position));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Looks the end time up by list index. This overload is used on attach, where only a position
     * is known.
     */
    private void startTimer(CountdownView countdownView, TextView  countdownText, int position) {

        CountDownHelper.start(countdownView, countdownText, mList.get(position).end_time, context);

    }
    /**
     * Takes the bean directly. This overload is used during bind, where the data is already in
     * hand.
     */
    private void startTimer(CountdownView countdownView, TextView countdownText, HomeServiceResponse.ServiceInfo bean) {

        CountDownHelper.start(countdownView, countdownText, bean.end_time, context);

    }
    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Layout positions are one ahead of mList indices, so subtracting one maps the row back to
        // its entry. For example, layout position 3 reads mList.get(2).
        int pos = holder.getLayoutPosition() - 1;

        // Restarting the countdown on attach keeps a recycled row showing the current remaining
        // time after it scrolls back into view.
        if (holder instanceof SingleViewHolder) {
            SingleViewHolder singleHolder = (SingleViewHolder) holder;
            startTimer(singleHolder.countdownView_day, singleHolder.tipslayout, pos);
        } else if (holder instanceof ViewHolder) {
            ViewHolder viewHolder = (ViewHolder) holder;
            startTimer(viewHolder.countdownView_day, viewHolder.tipsLayout, pos);
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Stopping the countdown on detach means off-screen rows do not keep ticking.
        if (holder instanceof SingleViewHolder) {
            SingleViewHolder singleHolder = (SingleViewHolder) holder;
            singleHolder.countdownView_day.stop();

        } else if (holder instanceof ViewHolder) {
            ViewHolder viewHolder = (ViewHolder) holder;
            viewHolder.countdownView_day.stop();
        }
    }

    public void onDestroy() {
    }

    /**
     * Row holder for entries with fewer than three images: one thumbnail, a description and an
     * optional service-type tag.
     */
    private class SingleViewHolder extends VH implements View.OnClickListener {

        TextView tv_title;
        TextView tv_description;
        TextView tv_shop;
        TextView tv_info;
        ImageView iv_image;
        ImageView iv_chat;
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
            tipslayout=$(R.id.content);
            tv_service_type = $(R.id.tv_service_type);
            iv_chat = $(R.id.iv_chat);
            countdownView_day = $(R.id.cdv_timer);
            iv_chat.setOnClickListener(this);
            itemView.setOnClickListener(this);
            tv_service_type.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The tag set in bindData supplies the entry, so a click on a row that was never bound
            // would find no data.
            HomeServiceResponse.ServiceInfo data = (HomeServiceResponse.ServiceInfo) itemView.getTag();
            switch (v.getId()) {
                case R.id.iv_chat:
                    RongCloudHelper.startCustomService(v.getContext(), data.user_id, data.user_name);
                    break;
                case R.id.tv_service_type:
                    ServiceTypeListActivity.start(itemView.getContext(), data.service_type, data.service_type_id, ServiceTypeListActivity.TPYE_PROVIDE_SERVICE);
                    break;
                // Any view other than the chat icon or the type tag, including the row itself,
                // opens the detail screen.
                default:
                    ServiceDetailActivity.start(itemView.getContext(), data.id);
                    break;

            }

        }

        @SuppressLint("StringFormatMatches")
        @Override
        public void bindData(Object data) {
            HomeServiceResponse.ServiceInfo serviceInfo = (HomeServiceResponse.ServiceInfo) data;
            itemView.setTag(serviceInfo);
            tv_title.setText(serviceInfo.title);
            tv_description.setText(serviceInfo.remark);
            tv_shop.setText(serviceInfo.user_name);
            // Formats the view count into the string resource; the lint annotation silences the
            // format-argument check for this call.
            tv_info.setText(itemView.getContext().getString(R.string.view, serviceInfo.count));
            startTimer(countdownView_day, tipslayout, serviceInfo);

            // The image is hidden when the list is null or empty, or when the first thumbnail URL
            // is empty, so no stale picture from a recycled row remains.
            if (serviceInfo.pic_urls != null && serviceInfo.pic_urls.size() != 0) {
                String url = serviceInfo.pic_urls.get(0).thumbnail_pic;

                if (!BaseActivity.isEmpty(url)) {
                    iv_image.setVisibility(View.VISIBLE);
                    ImageLoaderImpl.getInstance().display(url, iv_image);
                } else {
                    iv_image.setVisibility(View.GONE);
                }
            } else {
                iv_image.setVisibility(View.GONE);
            }

            if (!StringUtil.isEmpty(serviceInfo.service_type) && mType != 2) {
                // Builds a small tag in which the "#" and the type name get separate colours, then
                // renders it through Html.fromHtml.
                String html = "<font color='#ff9160'><small>#</small></font><font color='#999999'><small>"
                        + serviceInfo.service_type +
                        "</small></font>";
                tv_service_type.setText(Html.fromHtml(html) );
                tv_service_type.setVisibility(View.VISIBLE);
            } else {
                tv_service_type.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Row holder for entries with three or more images, shown through a nested grid adapter.
     */
    private class ViewHolder extends VH implements View.OnClickListener {

        /**
         * These field initializers run after super(itemView) returns, so the lookups can already
         * find the row's child views.
         */
        TextView tv_title = $(R.id.tv_title);
        TextView tv_shop = $(R.id.tv_shop);
        TextView tv_info = $(R.id.tv_info);
        ImageView iv_chat = $(R.id.iv_chat);
        RecyclerView rv_image = $(R.id.rv_image);
        CountdownView countdownView_day;
        ImageAdapter adapter;
        TextView tv_service_type;
        TextView tipsLayout;

        ViewHolder(View itemView) {
            super(itemView);

            // Three columns match ImageAdapter's cap of three cells, so the grid fills exactly one
            // row.
            GridLayoutManager layoutManager = new GridLayoutManager(itemView.getContext(), 3);
            rv_image.setLayoutManager(layoutManager);
            rv_image.addItemDecoration(new SpacingDecoration(15, 15));
            adapter = new ImageAdapter();
            rv_image.setAdapter(adapter);
            // Turning off nested scrolling lets the outer list handle gestures that start over the
            // image grid.
            rv_image.setNestedScrollingEnabled(false);

            tipsLayout = $(R.id.content);
            tv_service_type = $(R.id.tv_service_type);
            countdownView_day = $(R.id.cdv_timer);

            $(R.id.iv_chat).setOnClickListener(this);
            $(R.id.tv_service_type).setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            HomeServiceResponse.ServiceInfo info = (HomeServiceResponse.ServiceInfo) itemView.getTag();
            switch (v.getId()) {
                case R.id.iv_chat:
                    RongCloudHelper.startCustomService(v.getContext(), info.user_id, info.user_name);
                    break;
                case R.id.tv_service_type:
                    ServiceTypeListActivity.start(itemView.getContext(), info.service_type, info.service_type_id, ServiceTypeListActivity.TPYE_PROVIDE_SERVICE);
                    break;
                default:
                    ServiceDetailActivity.start(itemView.getContext(), info.id);
                    break;

            }

        }

        @SuppressLint("StringFormatMatches")
        @Override
        public void bindData(Object data) {
            HomeServiceResponse.ServiceInfo serviceInfo = (HomeServiceResponse.ServiceInfo) data;
            itemView.setTag(serviceInfo);
            tv_title.setText(serviceInfo.title);
            tv_shop.setText(serviceInfo.user_name);
            tv_info.setText(itemView.getContext().getString(R.string.view, serviceInfo.count));
            // The inner adapter keeps a reference to this entry's image list and redraws all of
            // its cells.
            adapter.setData(serviceInfo.pic_urls);
            startTimer(countdownView_day, tipsLayout, serviceInfo);
            if (!StringUtil.isEmpty(serviceInfo.service_type) && mType != 2) {
                String html = "<font color='#ff9160'><small>#</small></font><font color='#999999'><small>"
                        + serviceInfo.service_type +
                        "</small></font>";
                tv_service_type.setText(Html.fromHtml(html) );
                tv_service_type.setVisibility(View.VISIBLE);
            } else {
                tv_service_type.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Adapter for the image grid inside a multi-image row. Each cell is a plain image view that
     * forwards its clicks to the row.
     */
    private class ImageAdapter extends RecyclerView.Adapter<VH> implements View.OnClickListener {

        List<HomeServiceResponse.ImageInfo> list;

        void setData(List<HomeServiceResponse.ImageInfo> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            // Cells are created in code rather than inflated, with an aspect-ratio view filling
            // the space the grid cell allows.
            ImageView iv = new AspectRatioImageView(parent.getContext());
            iv.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT));
            iv.setOnClickListener(this);
            return new ViewHolder(iv);
        }

        // Forwards image clicks to the enclosing item view
        @Override
        public void onClick(View v) {
            // Goes two levels up from the cell: first to the image RecyclerView, then to its
            // container. This relies on rv_image sitting directly inside the row's root view,
            // whose listener then opens the detail screen through the default case.
            View itemV = (View) v.getParent().getParent();
            itemV.performClick();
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
            // Shows at most three images. For example, 5 images give 3 cells, 2 give 2, and a null
            // list gives 0.
            return list == null ? 0 : list.size() > 3 ? 3 : list.size();
        }

        /**
         * The whole cell view is the ImageView, so the constructor simply casts itemView instead
         * of looking up a child.
         */
        private class ViewHolder extends VH {

            ImageView iv_image;

            ViewHolder(View itemView) {
                super(itemView);
                iv_image = (ImageView) itemView;
            }

            @Override
            public void bindData(Object data) {
                // Loads the thumbnail URL of the image entry into the cell.
                ImageLoaderImpl.getInstance().display(((HomeServiceResponse.ImageInfo) data).thumbnail_pic, iv_image);
            }
        }
    }
}
