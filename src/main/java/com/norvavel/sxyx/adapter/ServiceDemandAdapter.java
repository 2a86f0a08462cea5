/*
 * Feeds a RecyclerView of service-demand entries and picks one of two row layouts for each entry
 * by its picture count. Entries with fewer than three pictures get a row with one thumbnail.
 * Entries with three or more get a row holding a three-column grid of up to three thumbnails. Both
 * row types bind the text, a service-type tag and a countdown to the entry's end time, and they
 * route taps by reading back the entry stored as the row's tag. Countdowns start on bind, restart
 * when a row re-attaches and stop when it detaches, and image loading pauses while the list
 * scrolls. setData must run before addData, because addData appends to the list that setData
 * stored.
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

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.norvavel.sxyx.R;
import com.norvavel.sxyx.activity.home.ServiceDemandDetailActivity;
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

public class ServiceDemandAdapter extends BaseLoadMoreAdapter<VH> {
    private List<HomeServiceResponse.ServiceInfo> mList;
    /**
     * Set only by the one-argument constructor; when it equals 2, both row types hide the
     * service-type tag.
     */
    private int mType;
    private final long maxDay = 86313600L;
    private final long minDay = 1000 * 60 * 60 * 24;
    /**
     * Captured from the parent each time a holder is created, so startTimer has a Context to pass
     * to CountDownHelper; it stays null until the first holder exists.
     */
    private Context context;

    public ServiceDemandAdapter() {

    }

    public ServiceDemandAdapter(int type) {
        this.mType = type;
    }

    /**
     * Holds the caller's list itself rather than a copy, so later addData calls append into that
     * same list object.
     */
    public void setData(List<HomeServiceResponse.ServiceInfo> data) {
        this.mList = data;
        notifyDataSetChanged();
    }

    /**
     * Needs an earlier setData with a non-null, modifiable list, or mList.size() and addAll fail.
     * The insert notice starts one past the old size, matching the minus-one offset in
     * onViewAttachedToWindow. For example, with 10 old items and 5 new ones, the notice covers
     * positions 11 to 15.
     */
    public void addData(List<HomeServiceResponse.ServiceInfo> data) {
        int positionStart = mList.size();
        mList.addAll(data);
        notifyItemRangeInserted(positionStart + 1, data.size());
        notifyLoadMoreCompleted();
    }

    /**
     * Returns 1 (the grid layout) when an entry has at least three pictures, otherwise 0. For
     * example, 2 pictures gives 0, the single-thumbnail row showing only the first picture, and 4
     * pictures gives 1.
     */
    @Override
    protected int getItemViewTypeImpl(int position) {
        List<HomeServiceResponse.ImageInfo> pic_urls = mList.get(position).pic_urls;
        return pic_urls != null && pic_urls.size() >= 3 ? 1 : 0;
    }

    @Override
    protected int getItemCountImpl() {
        return mList == null ? 0 : mList.size();
    }

    /**
     * Attaches a scroll listener so image loading pauses during flings and drags and resumes only
     * when scrolling stops.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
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

    /**
     * The view type comes from getItemViewTypeImpl: 0 builds the single-image row and anything
     * else builds the grid row.
     */
    @Override
    protected VH onCreateViewHolderImpl(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            context = parent.getContext();
            return new SingleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_supply_single, parent, false));
        } else {
            context = parent.getContext();
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_supply_multi, parent, false));
        }
    }

    /**
     * An exception during binding is printed and swallowed, so one malformed entry leaves its row
     * as it was before instead of crashing the list.
     */
    @Override
    protected void onBindViewHolderImpl(VH holder, int position) {
        try {
            holder.bindData(mList.get(position));
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    private class SingleViewHolder extends VH implements View.OnClickListener {
        TextView tv_title;
        TextView tv_description;
        TextView tv_shop;
        TextView tv_info;
        ImageView iv_image;
        ImageView iv_chat;
        CountdownView countdownView_day;
        TextView tv_service_type;
        TextView tipslayout;

        public SingleViewHolder(View itemView) {
            super(itemView);
            tv_title = $(R.id.tv_title);
            tv_description = $(R.id.tv_description);
            tv_shop = $(R.id.tv_shop);
            tv_info = $(R.id.tv_info);
            iv_image = $(R.id.iv_image);
            iv_chat = $(R.id.iv_chat);
            iv_chat.setOnClickListener(this);
            countdownView_day = $(R.id.cdv_timer);
            tv_service_type = $(R.id.tv_service_type);
            tv_service_type.setOnClickListener(this);
            tipslayout = $(R.id.content);
            itemView.setOnClickListener(this);
        }

        /**
         * The entry comes from the row tag that bindData sets, so taps work only after a bind. The
         * chat icon opens customer-service chat with the entry's user. The service-type tag opens
         * the list for that type. Any other view with this listener, which is only the row itself
         * here, opens the entry's detail screen.
         */
        @Override
        public void onClick(View v) {
            HomeServiceResponse.ServiceInfo serviceInfo = (HomeServiceResponse.ServiceInfo) itemView.getTag();
            int id = v.getId();
            if (id == R.id.iv_chat) {
                RongCloudHelper.startCustomService(v.getContext(), serviceInfo.user_id, serviceInfo.user_name);
            } else if (id != R.id.tv_service_type) {
                ServiceDemandDetailActivity.start(itemView.getContext(), serviceInfo.id);
            } else {
                ServiceTypeListActivity.start(itemView.getContext(), serviceInfo.service_type, serviceInfo.service_type_id, ServiceTypeListActivity.TPYE_NEED_SERVICE);
            }
        }

        @SuppressLint("StringFormatMatches")
        @Override
        public void bindData(Object o) {
            HomeServiceResponse.ServiceInfo vo = (HomeServiceResponse.ServiceInfo) o;
            itemView.setTag(vo);
            tv_title.setText(vo.title);
            // Shows hRRemark when it is non-empty and falls back to remark otherwise. For example,
            // a null hRRemark with remark "x" displays "x".
            tv_description.setText(vo.hRRemark == null || vo.hRRemark.length() == 0 ? vo.remark : vo.hRRemark);
            tv_shop.setText(vo.user_name);
            tv_info.setText(itemView.getContext().getString(R.string.view, vo.count));

            // The image stays visible only when the first picture has a non-empty thumbnail URL; a
            // missing list, an empty list or a blank URL all hide it.
            if (vo.pic_urls == null || vo.pic_urls.size() == 0) {
                iv_image.setVisibility(View.GONE);
            } else {
                String pic = vo.pic_urls.get(0).thumbnail_pic;
                if (!BaseActivity.isEmpty(pic)) {
                    iv_image.setVisibility(View.VISIBLE);
                    ImageLoaderImpl.getInstance().display(pic, iv_image);
                } else {
                    iv_image.setVisibility(View.GONE);
                }
            }

            startTimer(countdownView_day, tipslayout, vo);

            // The tag is shown only when service_type is non-empty and this adapter was not built
            // with type 2. It renders a small coloured '#' followed by the type name in smaller
            // grey text through Html.fromHtml.
            if (!StringUtil.isEmpty(vo.service_type) && mType != 2) {
                String htmlText = "<font color='#ff9160'><small>#</small></font><font color='#999999'><small>" + vo.service_type + "</small></font>";
                tv_service_type.setText(Html.fromHtml(htmlText));
                tv_service_type.setVisibility(View.VISIBLE);
            } else {
                tv_service_type.setVisibility(View.GONE);
            }
        }

    }

    private class ViewHolder extends VH implements View.OnClickListener {
        TextView tv_title;
        TextView tv_shop;
        TextView tv_info;
        ImageView iv_chat;
        RecyclerView rv_image;
        CountdownView countdownView_day;
        ImageAdapter adapter;
        TextView tv_service_type;
        private TextView tipsLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_title = $(R.id.tv_title);
            tv_shop = $(R.id.tv_shop);
            tv_info = $(R.id.tv_info);
            iv_chat = $(R.id.iv_chat);
            rv_image = $(R.id.rv_image);
            countdownView_day = $(R.id.cdv_timer);
            tv_service_type = $(R.id.tv_service_type);
            tipsLayout = $(R.id.content);
            // A three-column grid with 15-unit spacing for the thumbnails. Nested scrolling is
            // disabled so the inner grid does not scroll on its own inside the outer list.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(itemView.getContext(), 3);
            rv_image.setLayoutManager(gridLayoutManager);
            rv_image.addItemDecoration(new SpacingDecoration(15, 15));
            adapter = new ImageAdapter();
            rv_image.setAdapter(adapter);
            rv_image.setNestedScrollingEnabled(false);
            $(R.id.iv_chat).setOnClickListener(this);
            tv_service_type.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        /**
         * Uses the same routing as the single-image row: chat icon, then service-type tag, then
         * detail for any other tapped view.
         */
        @Override
        public void onClick(View v) {
            HomeServiceResponse.ServiceInfo serviceInfo = (HomeServiceResponse.ServiceInfo) itemView.getTag();
            int id = v.getId();
            if (id == R.id.iv_chat) {
                RongCloudHelper.startCustomService(v.getContext(), serviceInfo.user_id, serviceInfo.user_name);
            } else if (id != R.id.tv_service_type) {
                ServiceDemandDetailActivity.start(itemView.getContext(), serviceInfo.id);
            } else {
                ServiceTypeListActivity.start(itemView.getContext(), serviceInfo.service_type, serviceInfo.service_type_id, ServiceTypeListActivity.TPYE_NEED_SERVICE);
            }
        }

        @SuppressLint("StringFormatMatches")
        @Override
        public void bindData(Object o) {
            HomeServiceResponse.ServiceInfo vo = (HomeServiceResponse.ServiceInfo) o;
            itemView.setTag(vo);
            tv_title.setText(vo.title);
            tv_shop.setText(vo.user_name);
            tv_info.setText(itemView.getContext().getString(R.string.view, vo.count));
            // The inner adapter shows at most the first three of these pictures.
            adapter.setData(vo.pic_urls);
            startTimer(countdownView_day, tipsLayout, vo);
            if (!StringUtil.isEmpty(vo.service_type) && mType != 2) {
                String htmlText = "<font color='#ff9160'><small>#</small></font><font color='#999999'><small>" + vo.service_type + "</small></font>";
                tv_service_type.setText(Html.fromHtml(htmlText));
                tv_service_type.setVisibility(View.VISIBLE);
            } else {
                tv_service_type.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Looks up the entry by adapter data index. The caller must pass a position that is already
     * adjusted for the row offset.
     */
    private void startTimer(CountdownView countdownView_day, final TextView tipsLayout, int position) {
        startTimer(countdownView_day, tipsLayout, mList.get(position));
    }

    /**
     * The countdown targets vo.end_time and writes into tipsLayout. The work is done by
     * CountDownHelper using the Context saved when holders were created.
     */
    private void startTimer(CountdownView countdownView_day, final TextView tipsLayout, HomeServiceResponse.ServiceInfo vo) {
        CountDownHelper.start(countdownView_day, tipsLayout, vo.end_time, context);
    }

    /**
     * Detach stops a row's countdown, so it is restarted here when the row scrolls back into view.
     * The layout position is reduced by one to get the data index, so layout position 1 maps to
     * mList index 0.
     */
    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        int position = holder.getLayoutPosition() - 1;
        if (holder instanceof SingleViewHolder) {
            startTimer(((SingleViewHolder) holder).countdownView_day, ((SingleViewHolder) holder).tipslayout, position);
        } else if (holder instanceof ViewHolder) {
            startTimer(((ViewHolder) holder).countdownView_day, ((ViewHolder) holder).tipsLayout, position);
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (holder instanceof SingleViewHolder) {
            ((SingleViewHolder) holder).countdownView_day.stop();
        } else if (holder instanceof ViewHolder) {
            ((ViewHolder) holder).countdownView_day.stop();
        }
    }

    /**
     * Backs the thumbnail grid inside multi-picture rows. It creates each cell in code as an
     * AspectRatioImageView, so it needs no layout file.
     */
    private class ImageAdapter extends RecyclerView.Adapter<VH> implements View.OnClickListener {
        List<HomeServiceResponse.ImageInfo> list;

        void setData(List<HomeServiceResponse.ImageInfo> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            ImageView imageView = new AspectRatioImageView(parent.getContext());
            imageView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setOnClickListener(this);
            return new ViewHolder(imageView);
        }

        /**
         * The tapped image's parent is the grid RecyclerView. This clicks the grid's own parent,
         * so a tap on a thumbnail acts like a tap on the view holding the grid.
         */
        @Override
        public void onClick(View v) {
            View parent = (View) v.getParent().getParent();
            parent.performClick();
        }

        @Override
        public void onBindViewHolder(VH holder, int position) {
            try {
                holder.bindData(list.get(position));
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }


        /**
         * Caps the count at three: 5 pictures give 3 cells and 2 pictures give 2. Because this
         * adapter only serves rows with at least three pictures, it shows three cells in practice.
         */
        @Override
        public int getItemCount() {
            return list == null ? 0 : list.size() > 3 ? 3 : list.size();
        }

        /**
         * Shadows the outer ViewHolder by name; here the item view itself is the ImageView.
         */
        private class ViewHolder extends VH {

            ImageView iv_image;

            public ViewHolder(View itemView) {
                super(itemView);
                iv_image = (ImageView) itemView;
            }

            @Override
            public void bindData(Object o) {
                HomeServiceResponse.ImageInfo imageInfo = (HomeServiceResponse.ImageInfo) o;
                ImageLoaderImpl.getInstance().display(imageInfo.thumbnail_pic, iv_image);
            }
        }
    }

    public void onDestroy() {
    }
}
