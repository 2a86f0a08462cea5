/*
 * Wraps a subclass's item list in a RecyclerView adapter that adds a blank spacer row at the
 * start, a footer row at the end and a single empty-state row when there are no items, shifting
 * positions so subclasses see only their own indices. Attaching to a RecyclerView inflates the
 * footer and empty views, widens full-span rows in grid layouts and installs scroll and touch
 * listeners. Attaching and detaching the spacer and footer rows drive the top and bottom
 * callbacks. When the footer is on screen, scrolling settles and no load is running, the load-more
 * listener fires; callers then report the result through notifyLoadMoreCompleted, which restyles
 * the footer through a payload.
 */
package com.norvavel.baselibrary.base;

import android.support.annotation.CallSuper;
import android.support.annotation.LayoutRes;
import android.support.v4.widget.Space;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norvavel.baselibrary.R;

import java.util.List;

/**
 * 具有滚动加载更多功能的adapter，仅支持数据末尾加载更多
 */
public abstract class BaseLoadMoreAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Payloads sent to the footer row: HIDE shows the loading text with a spinner, SHOW shows the
     * all-loaded text with no spinner.
     */
    private static final int PAYLOAD_HIDE = -200;
    private static final int PAYLOAD_SHOW = -100;

    /**
     * onCreateViewHolder checks these codes before delegating, so a subclass view type equal to
     * one of them would get the built-in holder instead.
     */
    protected static final int TYPE_SPACE = 660;
    protected static final int TYPE_FOOTER = 666;
    protected static final int TYPE_EMPTY = 668;
    protected int footer_default = R.layout.footer;
    protected int empty_default = R.layout.layout_empty_default;
    private boolean mFooterEnabled = true;

    protected View mFooterView;
    protected View mEmptyView;
    private OnLoadMoreListener mOnLoadMoreListener;
    private OnPositionChangedListener mOnPositionChangedListener;

    /**
     * Set while the footer holder is attached; gates both load triggering and touch tracking.
     */
    private boolean isFooterShowing;
    private boolean isLoading;
    private boolean isTop;
    /**
     * Vertical distance between the last two MOVE events; negative when the finger moves up.
     */
    private float dY;
    private boolean isHideSpaceView = false;

    public boolean isTop() {
        // Counts as top whenever the list is empty, even though no spacer row exists then.
        return isTop || getItemCountImpl() == 0;
    }

    protected abstract int getItemCountImpl();

    /**
     * 设置空视图的布局
     *
     * @param emptyViewRes 空视图的布局的资源id
     */
    public void setEmptyView(@LayoutRes int emptyViewRes) {
        this.empty_default = emptyViewRes;
    }

    /**
     * 获取空视图控件
     */
    public View getEmptyView() {
        return mEmptyView;
    }

    /**
     * 获取底部上拉视图
     *
     * @return 底部上拉视图
     */
    public View getFooter() {
        return mFooterView;
    }

    public void setFooterView(@LayoutRes int footerLayoutRes) {
        this.footer_default = footerLayoutRes;
    }

    public void setFooterEnable(boolean flag) {
        mFooterEnabled = flag;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        mOnLoadMoreListener = onLoadMoreListener;
    }

    public void setOnPositionChangedListener(OnPositionChangedListener onPositionChangedListener) {
        mOnPositionChangedListener = onPositionChangedListener;
    }

    /**
     * mFooterView exists only after onAttachedToRecyclerView ran with the footer enabled, so this
     * needs an attached adapter with a footer.
     */
    public void notifyLoadMoreCompleted() {
        isLoading = false;
        notifyItemChanged(getItemCount() - 1, PAYLOAD_HIDE);
        mFooterView.setVisibility(View.GONE);
    }

    public void notifyLoadMoreCompleted(boolean isAllLoaded) {
        isLoading = false;
        // True keeps the footer visible with the all-loaded text; false hides it again.
        notifyItemChanged(getItemCount() - 1, isAllLoaded ? PAYLOAD_SHOW : PAYLOAD_HIDE);
        mFooterView.setVisibility(isAllLoaded ? View.VISIBLE : View.GONE);
    }

    public void notifyLoadMore() {
        // Setting the flag stops the scroll listener from starting a second load.
        isLoading = true;
        mFooterView.setVisibility(View.VISIBLE);
    }

    @CallSuper
    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        boolean isFooterViewHolder = holder instanceof FooterViewHolder;
        boolean isSpaceViewHolder = holder instanceof SpaceViewHolder;
        if (isFooterViewHolder) {
            isFooterShowing = true;
            if (mOnPositionChangedListener != null) {
                mOnPositionChangedListener.onBottom(true);
            }
        }else if (isSpaceViewHolder){
            isTop = true;
            if (mOnPositionChangedListener!=null){
                mOnPositionChangedListener.onTop(true);
            }
        }
        // In a staggered grid the footer is stretched across every column.
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
            if (isFooterViewHolder) {
                StaggeredGridLayoutManager.LayoutParams p = (StaggeredGridLayoutManager.LayoutParams) lp;
                p.setFullSpan(true);
            }
        }
    }

    @CallSuper
    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        if (holder instanceof FooterViewHolder) {
            isFooterShowing = false;
            if (mOnPositionChangedListener != null) {
                mOnPositionChangedListener.onBottom(false);
            }
        }else if (holder instanceof SpaceViewHolder){
            isTop = false;
            if (mOnPositionChangedListener!=null){
                mOnPositionChangedListener.onTop(false);
            }
        }
    }


    @CallSuper
    @Override
    public void onAttachedToRecyclerView(final RecyclerView recyclerView) {
        if (mFooterEnabled) {
            // The footer view is inflated once and shared by every FooterViewHolder that
            // onCreateViewHolder builds.
            mFooterView = LayoutInflater.from(recyclerView.getContext()).inflate(footer_default, recyclerView, false);
        }
        mEmptyView = LayoutInflater.from(recyclerView.getContext()).inflate(empty_default, recyclerView, false);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Footer and isFullSpan rows take the whole row: with a span count of 3 they get 3, every
        // other row gets 1.
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return (isFullSpan(position) || isFooter(position)) ? gridLayoutManager.getSpanCount() : 1;
                }
            });
        }

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // At the top (spacer attached) a load starts only after an upward drag: a dY of -5
                // passes, while -1 or a downward drag does not.
                if (newState == RecyclerView.SCROLL_STATE_IDLE &&
                        isFooterShowing && !isLoading && (!isTop || dY < -2f)) {
                    isLoading = true;
                    mFooterView.setVisibility(View.VISIBLE);
                    if (mOnLoadMoreListener != null) {
                        mOnLoadMoreListener.onLoadMore();
                    }
                }
            }
        });
        // Returns false so the RecyclerView still handles each touch; it only samples movement
        // while the footer shows.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            float moveY;
            float downY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (isFooterShowing) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            downY = event.getY();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            moveY = event.getY();
                            // With downY 400 and a move to 390, dY is -10, and 390 becomes the
                            // base for the next move.
                            dY = moveY - downY;
                            downY = moveY;
                            break;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Receives adapter positions, which include the spacer row.
     */
    protected boolean isFullSpan(int position) {
        return false;
    }

    @CallSuper
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_SPACE){
            return new SpaceViewHolder(new Space(parent.getContext()));
        } else if (viewType == TYPE_FOOTER) {
            return new FooterViewHolder(mFooterView);
        } else if (viewType == TYPE_EMPTY) {
            return new EmptyViewHolder(mEmptyView);
        } else {
            return onCreateViewHolderImpl(parent, viewType);
        }
    }

    protected abstract T onCreateViewHolderImpl(ViewGroup parent, int viewType);

    protected void onBindViewHolderImpl(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {

    }

    @CallSuper
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // Without payloads this falls through to the two-argument bind; with payloads the footer
        // reads only the first entry as an Integer.
        if (payloads == null || payloads.size() == 0) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            if (holder instanceof FooterViewHolder) {
                int payload = (Integer) payloads.get(0);

                FooterViewHolder footerHolder = (FooterViewHolder) holder;
                footerHolder.tv_footer.setText(payload == PAYLOAD_HIDE ? R.string.loading : R.string.load_all);
                footerHolder.progressBar.setVisibility(payload == PAYLOAD_HIDE ? View.VISIBLE : View.GONE);
            } else {
                onBindViewHolderImpl(holder, position, payloads);
            }
        }
    }

    @CallSuper
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SpaceViewHolder){
            return;
        }else if (holder instanceof EmptyViewHolder) {
            return;
        } else if (holder instanceof FooterViewHolder) {
            return;
        }
        // Built-in rows bind nothing; item rows shift back by one while the spacer shows, so
        // adapter position 3 binds item 2.
        onBindViewHolderImpl((T) holder, position - (isHideSpaceView ? 0 : 1));
    }

    /**
     * 具体的onBindViewHolder,每个item是有有差异的
     *
     * @param holder   ViewHolder
     * @param position position
     */
    protected abstract void onBindViewHolderImpl(T holder, int position);

    @CallSuper
    @Override
    public int getItemViewType(int position) {
        // The empty check comes first, so with zero items the single row is always the empty view.
        if (getItemCountImpl() == 0) {
            return TYPE_EMPTY;
        } else if (position == 0 && !isHideSpaceView) {
            return TYPE_SPACE;
        } else if (isFooter(position)) {
            return TYPE_FOOTER;
        } else {
            // The same one-row shift as in binding, so subclasses get item indices.
            return getItemViewTypeImpl(position - (isHideSpaceView ? 0 : 1));
        }
    }

    /**
     * 具体getItemViewType,每个item需要区分
     *
     * @param position position
     * @return viewtype
     */
    protected abstract int getItemViewTypeImpl(int position);

    @Override
    public int getItemCount() {
        // With 5 items, spacer shown and footer enabled this gives 7, and isFooter matches
        // position 6.
        int count = getItemCountImpl();
        if (count == 0) {
            return 1;
        } else {
            return (isHideSpaceView ? count : count + 1) + (mFooterEnabled ? 1 : 0);
        }
    }

    public boolean isFooter(int position) {
        return position == getItemCount() - 1 && mFooterEnabled;
    }

    /**
     * Changes the row count and the position shift used by binding and view types.
     */
    public void hideSpaceView(boolean flag){
        isHideSpaceView = flag;
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public interface OnPositionChangedListener {
        void onTop(boolean isTop);

        void onBottom(boolean isBottom);
    }


    /**
     * Each holder wraps a new Space view and binds no data.
     */
    private static class SpaceViewHolder extends RecyclerView.ViewHolder {

        SpaceViewHolder(View itemView) {
            super(itemView);
        }
    }

    protected static class EmptyViewHolder extends RecyclerView.ViewHolder {
        EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * The footer layout must contain views with ids tv_footer and progressBar, because the payload
     * bind sets their text and visibility.
     */
    protected static class FooterViewHolder extends RecyclerView.ViewHolder {
        TextView tv_footer;
        ProgressBar progressBar;

        FooterViewHolder(View itemView) {
            super(itemView);
            tv_footer = itemView.findViewById(R.id.tv_footer);
            progressBar = itemView.findViewById(R.id.progressBar);
        }
    }
}
