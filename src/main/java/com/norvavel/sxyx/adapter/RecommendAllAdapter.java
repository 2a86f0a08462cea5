/*
 * Feeds a RecyclerView of recommended listings and picks one of two row layouts per item: a
 * single-image row when an item has fewer than three pictures, and a row with a three-column
 * picture grid otherwise. Data enters through setData or addData. Each row binds its item and
 * stores it as the row's tag, and the click handlers read that tag back to open a chat, a type
 * list or a detail screen chosen by publish_type. Each row also runs a countdown to the item's
 * end_time, which is started on bind and on attach and stopped on detach. The context captured
 * when rows are created is shared with the timer helper.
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
import com.norvavel.sxyx.activity.home.ServiceDemandDetailActivity;
import com.norvavel.sxyx.activity.home.ServiceDetailActivity;
import com.norvavel.sxyx.activity.home.ServiceTypeListActivity;
import com.norvavel.sxyx.activity.home.SupplyDetailActivity;
import com.norvavel.sxyx.activity.home.SupplyTypeListActivity;
import com.norvavel.sxyx.base.BaseActivity;
import com.norvavel.sxyx.base.BaseLoadMoreAdapter;
import com.norvavel.sxyx.base.VH;
import com.norvavel.sxyx.bean.RecommendAllResponse;
import com.norvavel.sxyx.tool.RongCloudHelper;
import com.norvavel.sxyx.util.CountDownHelper;
import com.norvavel.sxyx.util.SpacingDecoration;
import com.norvavel.sxyx.util.StringUtil;
import com.norvavel.sxyx.util.glide.ImageLoaderImpl;
import com.norvavel.sxyx.widget.AspectRatioImageView;

import java.util.List;

public class RecommendAllAdapter extends BaseLoadMoreAdapter<VH> {
    /**
     * Captured from the parent in onCreateViewHolderImpl and passed to CountDownHelper; it is null
     * until the first row has been created.
     */
    private Context context;
    /**
     * Backing list. setData keeps the caller's reference and addData appends to that same list
     * object, so the caller's list grows too. While it is null the adapter reports zero items.
     */
    private List<RecommendAllResponse.RecommendAllInfo> mList;


    /**
     * Replaces the whole list and redraws every row; a null list is accepted and gives an empty
     * adapter.
     */
    public void setData(List<RecommendAllResponse.RecommendAllInfo> list) {
        this.mList = list;
        notifyDataSetChanged();
    }



    /**
     * Appends a page, then tells the base adapter that loading more has finished. The inserted
     * range starts at size + 1, the same one-position offset that onViewAttachedToWindow
     * subtracts. For example, 10 old items plus 5 new ones are announced as 5 insertions starting
     * at position 11.
     */
    public void addData(List<RecommendAllResponse.RecommendAllInfo> list) {
        final int size = mList.size();
        mList.addAll(list);
        notifyItemRangeInserted(size + 1, list.size());
        notifyLoadMoreCompleted();
    }

    @Override
    protected int getItemViewTypeImpl(int position) {
        // Type 0 selects the single-image row and type 1 the grid row. A null list or one with 0
        // to 2 pictures gives 0, and three or more gives 1. The grid shows at most three pictures,
        // so extra pictures do not change the layout.
        List<String> picList = mList.get(position).picList;
        if(picList == null || picList.size() < 3)
            return 0;
        else
            return 1;
    }

    @Override
    protected int getItemCountImpl() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // While the list is dragging or settling, the shared image loader is paused, and it is
        // resumed once scrolling returns to idle.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        ImageLoaderImpl.getInstance().resume();
                        break;
                    default:
                        ImageLoaderImpl.getInstance().pause();
                        break;
                }
            }
        });
    }

    @Override
    protected VH onCreateViewHolderImpl(ViewGroup parent, int viewType) {
        // Both branches record the parent's context for startTimer before inflating; viewType
        // carries the 0 or 1 returned by getItemViewTypeImpl.
        if(viewType == 0) {
            context = parent.getContext();
            return new SingleViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_home_supply_single, parent, false));
        }else{
            context = parent.getContext();
            return new ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_home_supply_multi, parent, false));
        }

    }

    @Override
    protected void onBindViewHolderImpl(VH holder, int position) {
        // Any exception while binding, such as a failed cast, is printed and swallowed. The row
        // may then be left partly bound instead of crashing the list.
        try {
            holder.bindData(mList.get(position));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onDestroy() {

    }
    /**
     * Looks the item up by its index in mList, so callers must pass a position already shifted
     * back by one. It hands the item's end_time, both views and the captured context to
     * CountDownHelper.
     */
    private void startTimer(CountdownView countdownView, TextView tipsLayout, int position) {
        CountDownHelper.start(countdownView, tipsLayout, mList.get(position).end_time, context);
    }

    /**
     * Same as the position overload but takes the item directly; bindData uses it because the item
     * is already at hand there.
     */
    private void startTimer(CountdownView countdownView, TextView tipsLayout, RecommendAllResponse.RecommendAllInfo item) {
        CountDownHelper.start(countdownView, tipsLayout, item.end_time, context);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Layout position minus one turns the RecyclerView position into an index in mList. The
        // countdown is restarted here because onViewDetachedFromWindow stops it, and RecyclerView
        // can reattach a cached row without binding it again.
        int position = holder.getLayoutPosition() - 1;
        if (holder instanceof SingleViewHolder) {
            SingleViewHolder viewHolder = (SingleViewHolder) holder;
            startTimer(viewHolder.countdownView_day, viewHolder.tipslayout, position);
        }else if (holder instanceof ViewHolder){
            ViewHolder viewHolder = (ViewHolder) holder;
            startTimer(viewHolder.countdownView_day, viewHolder.tipsLayout, position);
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Stops the row's countdown when the row leaves the window; the next attach or bind starts
        // it again.
        if (holder instanceof SingleViewHolder) {
            SingleViewHolder viewHolder = (SingleViewHolder) holder;
            viewHolder.countdownView_day.stop();
        }else if (holder instanceof ViewHolder){
            ViewHolder viewHolder = (ViewHolder) holder;
            viewHolder.countdownView_day.stop();
        }
    }



    /**
     * Row for items with fewer than three pictures: title, description, shop name, view count,
     * countdown, and at most the first picture.
     */
    private class SingleViewHolder extends VH implements View.OnClickListener {
        TextView tv_title = $(R.id.tv_title);
        TextView tv_description = $(R.id.tv_description);
        TextView tv_shop = $(R.id.tv_shop);
        TextView tv_info = $(R.id.tv_info);
        ImageView iv_image = $(R.id.iv_image);
        ImageView iv_chat = $(R.id.iv_chat);
        TextView tv_service_type = $(R.id.tv_service_type);
        CountdownView countdownView_day = $(R.id.cdv_timer);
        TextView tipslayout = $(R.id.content);

        /**
         * One listener serves the chat icon, the type label and the whole row, and onClick tells
         * them apart by view id.
         */
        SingleViewHolder(View itemView) {
            super(itemView);
            iv_chat.setOnClickListener(this);
            tv_service_type.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The item comes from the row tag that bindData sets, so clicks act on whichever item
            // was bound last.
            RecommendAllResponse.RecommendAllInfo info = (RecommendAllResponse.RecommendAllInfo) itemView.getTag();
            switch (v.getId()) {
                // Opens a customer-service chat with the item's publisher, identified by user_id
                // and user_name.
                case R.id.iv_chat:
                    RongCloudHelper.startCustomService(v.getContext(),info.user_id,info.user_name);
                    break;
                case R.id.tv_service_type:
                    // The type label opens a list of the same kind. publish_type 1 and 2 list by
                    // product_type_one, while 3 and 4 open the service list by service type in
                    // provide or need mode. Any other publish_type does nothing.
                    switch (info.publish_type) {
                        case 1:
                            DemandTypeListActivity.start(itemView.getContext(), info.product_type_one);
                            break;
                        case 2:
                            SupplyTypeListActivity.start(itemView.getContext(), info.product_type_one);
                            break;
                        case 3:
                            ServiceTypeListActivity.start(itemView.getContext(), info.service_type, info.service_type_id, ServiceTypeListActivity.TPYE_PROVIDE_SERVICE);
                            break;
                        case 4:
                            ServiceTypeListActivity.start(itemView.getContext(), info.service_type, info.service_type_id, ServiceTypeListActivity.TPYE_NEED_SERVICE);
                            break;
                    }
                    break;
                // Clicks on the row itself, and any other id routed here, open the detail screen
                // for publish_id, again chosen by publish_type 1 to 4. Other values are ignored.
                default:
                    switch (info.publish_type) {
                        case 1:
                            DemandDetailActivity.start(itemView.getContext(), info.publish_id);
                            break;
                        case 2:
                            SupplyDetailActivity.start(itemView.getContext(), info.publish_id);
                            break;
                        case 3:
                            ServiceDetailActivity.start(itemView.getContext(), info.publish_id);
                            break;
                        case 4:
                            ServiceDemandDetailActivity.start(itemView.getContext(), info.publish_id);
                            break;
                    }
                    break;
            }
        }

        @SuppressLint("StringFormatMatches")
        @Override
        public void bindData(Object t) {
            RecommendAllResponse.RecommendAllInfo item = (RecommendAllResponse.RecommendAllInfo) t;
            // The tag is set before anything that could throw, so onClick finds this item even if
            // a later step fails.
            itemView.setTag(item);
            tv_title.setText(item.title);
            tv_description.setText(item.remark);
            tv_shop.setText(item.user_name);

            // Fills the format argument of R.string.view with item.count; the StringFormatMatches
            // suppression silences lint's argument check for this call.
            tv_info.setText(itemView.getContext().getString(R.string.view,item.count));

            startTimer(countdownView_day, tipslayout, item);

            // Only the first picture is shown. The image is hidden when the list is null or empty
            // or its first entry is empty, so a recycled row does not keep a previous item's
            // picture visible.
            if(item.picList != null && item.picList.size() > 0){
                String pic = item.picList.get(0);
                if(!BaseActivity.isEmpty(pic)) {
                    iv_image.setVisibility(View.VISIBLE);
                    ImageLoaderImpl.getInstance().display(pic, iv_image);
                } else {
                    iv_image.setVisibility(View.GONE);
                }
            } else {
                iv_image.setVisibility(View.GONE);
            }

            // The hashtag label prefers service_type, falls back to product_type_one, and is
            // hidden when both are empty. It is rendered through Html.fromHtml as a small #
            // followed by the small label text, each in its own font color.
            if(!StringUtil.isEmpty(item.service_type)) {
                String itemString = "<font color='#ff9160'><small>#</small></font><font color='#999999'><small>" +item.service_type+ "</small></font>";
                tv_service_type.setText(Html.fromHtml(itemString));
                tv_service_type.setVisibility(View.VISIBLE);
            }else if(!StringUtil.isEmpty(item.product_type_one)){
                String itemString = "<font color='#ff9160'><small>#</small></font><font color='#999999'><small>" +item.product_type_one+ "</small></font>";
                tv_service_type.setText(Html.fromHtml(itemString));
                tv_service_type.setVisibility(View.VISIBLE);
            }else{
                tv_service_type.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Row for items with three or more pictures, which are shown in a nested grid.
     */
    private class ViewHolder extends VH implements View.OnClickListener {
        TextView tv_title = $(R.id.tv_title);
        TextView tv_shop = $(R.id.tv_shop);
        TextView tv_info = $(R.id.tv_info);
        ImageView iv_chat = $(R.id.iv_chat);
        RecyclerView rv_image = $(R.id.rv_image);
        CountdownView countdownView_day = $(R.id.cdv_timer);
        TextView tipsLayout = $(R.id.content);
        TextView tv_service_type = $(R.id.tv_service_type);

        ImageAdapter adapter;

        ViewHolder(View itemView) {
            super(itemView);
            // Three columns per grid row. Because ImageAdapter caps the cells at three, the grid
            // holds one row of pictures. Turning off nested scrolling keeps the inner grid out of
            // the outer list's scrolling.
            GridLayoutManager layoutManager = new GridLayoutManager(itemView.getContext(),3);
            rv_image.setLayoutManager(layoutManager);
            rv_image.addItemDecoration(new SpacingDecoration(15,15));
            // Each row gets one ImageAdapter that is reused across rebinds; bindData only swaps
            // its list.
            adapter = new ImageAdapter();
            rv_image.setAdapter(adapter);
            rv_image.setNestedScrollingEnabled(false);
            $(R.id.iv_chat).setOnClickListener(this);
            tv_service_type.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Same dispatch as the single-image row: chat, type list or detail screen, selected by
            // view id and publish_type.
            RecommendAllResponse.RecommendAllInfo info = (RecommendAllResponse.RecommendAllInfo) itemView.getTag();
            switch (v.getId()) {
                case R.id.iv_chat:
                    RongCloudHelper.startCustomService(v.getContext(),info.user_id,info.user_name);
                    break;
                case R.id.tv_service_type:
                    switch (info.publish_type) {
                        case 1:
                            DemandTypeListActivity.start(itemView.getContext(), info.product_type_one);
                            break;
                        case 2:
                            SupplyTypeListActivity.start(itemView.getContext(), info.product_type_one);
                            break;
                        case 3:
                            ServiceTypeListActivity.start(itemView.getContext(), info.service_type, info.service_type_id, ServiceTypeListActivity.TPYE_PROVIDE_SERVICE);
                            break;
                        case 4:
                            ServiceTypeListActivity.start(itemView.getContext(), info.service_type, info.service_type_id, ServiceTypeListActivity.TPYE_NEED_SERVICE);
                            break;
                    }
                    break;
                default:
                    switch (info.publish_type) {
                        case 1:
                            DemandDetailActivity.start(itemView.getContext(), info.publish_id);
                            break;
                        case 2:
                            SupplyDetailActivity.start(itemView.getContext(), info.publish_id);
                            break;
                        case 3:
                            ServiceDetailActivity.start(itemView.getContext(), info.publish_id);
                            break;
                        case 4:
                            ServiceDemandDetailActivity.start(itemView.getContext(), info.publish_id);
                            break;
                    }
                    break;
            }
        }

        @SuppressLint("StringFormatMatches")
        @Override
        public void bindData(Object t) {
            RecommendAllResponse.RecommendAllInfo info = (RecommendAllResponse.RecommendAllInfo)t;
            tv_title.setText(info.title);
            tv_shop.setText(info.user_name);
            // Passes the item's picture list straight to the inner adapter, which shows at most
            // three entries.
            adapter.setData(info.picList);
            tv_info.setText(itemView.getContext().getString(R.string.view, info.count));
            startTimer(countdownView_day,tipsLayout,info);
            // The tag lets onClick find the item bound to this row.
            itemView.setTag(info);
            // Same label rules as the single-image row: service_type first, then product_type_one,
            // hidden if both are empty.
            if(!StringUtil.isEmpty(info.service_type)) {
                String itemString = "<font color='#ff9160'><small>#</small></font><font color='#999999'><small>" +info.service_type+ "</small></font>";
                tv_service_type.setText(Html.fromHtml(itemString));
                tv_service_type.setVisibility(View.VISIBLE);
            }else if(!StringUtil.isEmpty(info.product_type_one)){
                String itemString = "<font color='#ff9160'><small>#</small></font><font color='#999999'><small>" +info.product_type_one+ "</small></font>";
                tv_service_type.setText(Html.fromHtml(itemString));
                tv_service_type.setVisibility(View.VISIBLE);
            }else{
                tv_service_type.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Adapter for the grid's picture cells. Each cell is an AspectRatioImageView built in code
     * rather than inflated, and taps on it are passed up to the enclosing row.
     */
    private class ImageAdapter extends RecyclerView.Adapter<VH> implements View.OnClickListener {
        List<String> list;

        /**
         * Stores the reference and redraws every cell; null gives zero cells.
         */
        void setData(List<String> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            // The image view is itself the holder's item view, so the inner ViewHolder casts it
            // back. This adapter is the click listener for every cell. The forwarding relies on
            // the view nesting: the image's parent is rv_image, and the click goes to rv_image's
            // parent, so wrapping rv_image in another container changes which view receives it.
            ImageView itemView = new AspectRatioImageView(parent.getContext());
            itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT));
            itemView.setOnClickListener(this);
            return new ViewHolder(itemView);
        }

        // Forward image clicks to the enclosing list item
        @Override
        public void onClick(View v) {
            ((View) v.getParent().getParent()).performClick();
        }

        @Override
        public void onBindViewHolder(VH holder, int position) {
            // Bind failures are printed and ignored, as in the outer adapter.
            try {
                holder.bindData(list.get(position));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            // Caps the cell count at three: 5 pictures give 3 cells, 2 give 2, and null gives 0.
            return list == null ? 0 : (list.size() <= 3 ? list.size() : 3);
        }

        /**
         * Holder whose item view is the image itself.
         */
        private class ViewHolder extends VH {
            ImageView iv_image;

            ViewHolder(View itemView) {
                super(itemView);
                iv_image = (ImageView) itemView;
            }

            @Override
            public void bindData(Object t) {
                // Each entry is a picture address handed to the shared image loader, the same
                // loader the outer scroll listener pauses and resumes.
                String item = (String) t;
                ImageLoaderImpl.getInstance().display(item, iv_image);
            }
        }
    }
}
