/*
 * Wraps a subclass's data rows with a blank spacer row on top and a load-more footer at the
 * bottom, or shows a single empty-state row when there is no data. Subclasses supply counts, view
 * types, holders and binding through the *Impl methods, and data indexes are shifted down by one
 * for the spacer. Attach and detach callbacks track whether the spacer and footer are on screen. A
 * scroll listener combines those flags with the last touch drag to fire onLoadMore once per load.
 * notifyLoadMoreCompleted then clears the guard and updates the footer through a payload.
 */
package com.norvavel.sxyx.base;

import android.support.annotation.CallSuper;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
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

import com.norvavel.sxyx.R;

import java.util.List;

public abstract class BaseLoadMoreAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Payload codes sent to the footer: the payload bind shows the loading text with the spinner
     * for PAYLOAD_HIDE, and the all-loaded text without the spinner for any other value.
     */
    private static final int PAYLOAD_SHOW = -100;
    private static final int PAYLOAD_HIDE = -200;
    /**
     * onCreateViewHolder checks these types before delegating, so getItemViewTypeImpl must not
     * return 660, 666 or 668.
     */
    protected static final int TYPE_SPACE = 660;
    protected static final int TYPE_FOOTER = 666;
    protected static final int TYPE_EMPTY = 668;
    /**
     * Set when onLoadMore fires and cleared by notifyLoadMoreCompleted, so only one load runs at a
     * time.
     */
    private boolean isLoading; //载入更多
    /**
     * Inflated in onAttachedToRecyclerView, and stays null if the footer is disabled at that
     * moment.
     */
    protected View mFooterView;
    protected View mEmptyView;
    protected int footer_default = R.layout.footer;
    protected int empty_default = R.layout.layout_empty_default;

    private boolean isFooterShowing;
    /**
     * Read at attach time to decide whether to inflate the footer, and on every call of
     * getItemCount and isFooter for the extra last row.
     */
    private boolean mFooterEnabled = true; //默认显示footer

    private boolean isTop = false;

    public boolean isTop() {
        // With no data only the empty row exists, so the list counts as at the top even though no
        // spacer is attached.
        return isTop || getItemCountImpl() == 0;
    }


    /**
     * Takes effect only at the next onAttachedToRecyclerView, where the empty view is inflated.
     */
    public void setEmptyView(@LayoutRes int empty_default) {
        this.empty_default = empty_default;
    }

    public View getEmptyView() {
        return mEmptyView;
    }

    public View getFooter() {
        return mFooterView;
    }

    /**
     * Takes effect only at the next attach; a custom layout needs views with ids tv_footer and
     * progressBar for the payload bind.
     */
    public void setFooterView(@LayoutRes int footer_default) {
        this.footer_default = footer_default;
    }

    public void setFooterEnable(boolean enabled) {
        this.mFooterEnabled = enabled;
    }

    /**
     * 自定义局部刷新，如下按约定
     *
     * @param position 当前适配器点坐标
     * @param payloads 载荷
     */
    protected void onBindViewHolderImpl(RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {

    }

    @CallSuper
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // An empty payload list means a full rebind, which the super call forwards to the
        // two-argument onBindViewHolder.
        if (payloads == null || payloads.size() == 0) {
            super.onBindViewHolder(holder, position, payloads);
            return;
        }

        if (holder instanceof FooterViewHolder) {
            // Only the first payload is read, and it must be an Integer;
            // notifyLoadMoreCompleted(true) sends -100, which gives the all-loaded text with the
            // spinner gone.
            int payload = (Integer) payloads.get(0);
            ((FooterViewHolder) holder).tv_footer.setText(payload == PAYLOAD_HIDE ? R.string.loading : R.string.load_all);
            ((FooterViewHolder) holder).progressBar.setVisibility(payload == PAYLOAD_HIDE ? View.VISIBLE : View.GONE);
        } else {
            // Payloads for other rows, including the empty row, reach the subclass with the raw
            // adapter position, not shifted for the spacer.
            onBindViewHolderImpl(holder, position, payloads);
        }
    }

    public static interface OnLoadMoreListener {
        void onLoadMore();
    }

    private OnLoadMoreListener mOnLoadMoreListener;

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.mOnLoadMoreListener = onLoadMoreListener;
    }

    public static interface OnPositionChangedListener {
        void onTop(boolean isTop);

        void onBottom(boolean isbottom);
    }

    private OnPositionChangedListener mOnPositionChangedListener;

    public void setOnPositionChangedListener(OnPositionChangedListener onPositionChangedListener) {
        this.mOnPositionChangedListener = onPositionChangedListener;
    }


    /**
     * Sends PAYLOAD_HIDE to the last row, which resets the footer to the loading text with the
     * spinner shown, then hides the footer view; mFooterView must have been inflated at attach
     * time.
     */
    public void notifyLoadMoreCompleted() {
        isLoading = false;
        notifyItemChanged(getItemCount() - 1, PAYLOAD_HIDE);
        mFooterView.setVisibility(View.GONE);
    }

    /**
     * With isAllLoaded true the footer stays visible with the all-loaded text; otherwise this
     * behaves like the no-argument version.
     */
    public void notifyLoadMoreCompleted(boolean isAllLoaded) {
        isLoading = false;
        notifyItemChanged(getItemCount() - 1, isAllLoaded ? PAYLOAD_SHOW : PAYLOAD_HIDE);
        mFooterView.setVisibility(isAllLoaded ? View.VISIBLE : View.GONE);
    }

    @CallSuper
    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        boolean footer = holder instanceof FooterViewHolder;
        if (footer) {
            isFooterShowing = true;
            if (mOnPositionChangedListener != null) {
                mOnPositionChangedListener.onBottom(true);
            }
        } else if (holder instanceof SpaceViewHolder) {
            isTop = true;
            if (mOnPositionChangedListener != null) {
                mOnPositionChangedListener.onTop(true);
            }
        }

        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        // A staggered grid has no span lookup, so the footer is stretched across all columns here
        // instead.
        if (lp instanceof StaggeredGridLayoutManager.LayoutParams && footer) {
            ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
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
        } else if (holder instanceof SpaceViewHolder) {
            isTop = false;
            if (mOnPositionChangedListener != null) {
                mOnPositionChangedListener.onTop(false);
            }
        }
    }

    /**
     * @param position 当前适配器点坐标
     * @return 在RecyclerView.LayoutManager 是GridLayoutManager 时决定是否占满一行
     */
    protected boolean isFullSpan(int position) {
        // By default only the footer spans a full grid row; overrides receive adapter positions,
        // where data index 0 is position 1.
        return false;
    }


    @CallSuper
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        /*
          初始化 footer
         */
        if (mFooterEnabled) {
            // Inflated against the RecyclerView for its layout params but not added to it; every
            // footer holder wraps this same view.
            mFooterView = LayoutInflater.from(recyclerView.getContext()).inflate(footer_default, recyclerView, false);
        }

        /*
        初始化emptyview
         */
        mEmptyView = LayoutInflater.from(recyclerView.getContext()).inflate(empty_default, recyclerView, false);

        // The layout manager is read only here, so it must be set before this adapter is attached
        // for the span lookup to apply.
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        if (lm instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) lm;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // With spanCount 3 and 4 data rows there are 6 positions: the footer at
                    // position 5 takes 3 spans and the others take 1. With no data and the footer
                    // enabled, the empty row at position 0 also counts as the footer and fills the
                    // row.
                    return (isFooter(position) || isFullSpan(position)) ? gridLayoutManager.getSpanCount() : 1;
                }
            });
        }

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Loads only when scrolling stops with the footer attached and no load pending. If
                // the spacer is also attached, as in a list short enough to show both ends, the
                // last drag step must move the finger up by more than 2 pixels.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && isFooterShowing && !isLoading && ( !isTop || dY < -2.f)) {
                    // Set before the listener runs, so a later idle state cannot start a second
                    // load before notifyLoadMoreCompleted.
                    isLoading = true;
                    mFooterView.setVisibility(View.VISIBLE);
                    if (mOnLoadMoreListener != null) {
                        mOnLoadMoreListener.onLoadMore();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            }
        });

        // Replaces any touch listener already set on the RecyclerView; returning false leaves
        // scrolling to the RecyclerView's own touch handling.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {

            private float moveY;
            private float downY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (isFooterShowing) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            downY = event.getY();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            moveY = event.getY();
                            // The step is measured from the previous move event, because downY
                            // moves forward each time: going from y=400 to y=396 gives -4, which
                            // passes the -2 check.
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
     * Written by the touch listener and read by the scroll listener; it is 0 until the first move
     * and keeps its last value between gestures.
     */
    private float dY;

    @NonNull
    @CallSuper
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {

        if (viewType == TYPE_SPACE) {
            return new SpaceViewHolder(new Space(viewGroup.getContext()));
        }
        if (viewType == TYPE_FOOTER) {
            return new FooterViewHolder(mFooterView);
        }
        if (viewType == TYPE_EMPTY) {
            return new EmptyViewHolder(mEmptyView);
        }
        return onCreateViewHolderImpl(viewGroup, viewType);
    }

    protected abstract T onCreateViewHolderImpl(@NonNull ViewGroup parent, int viewType);


    @CallSuper
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SpaceViewHolder) {
            //do nothing
        } else if (holder instanceof EmptyViewHolder) {
            //do nothing
        } else if (holder instanceof FooterViewHolder) {
            //do nothing
        } else {
            // Data rows are shifted down by one for the spacer, so position 1 binds data index 0.
            onBindViewHolderImpl((T) holder, position - 1);
        }
    }


    protected abstract void onBindViewHolderImpl(T holder, int position);

    @CallSuper
    @Override
    public int getItemViewType(int position) {
        // The empty check comes first, so with no data position 0 becomes the empty row rather
        // than the spacer.
        if (getItemCountImpl() == 0) {
            return TYPE_EMPTY;
        }
        if (position == 0) {
            return TYPE_SPACE;
        }

        if (isFooter(position)) {
            return TYPE_FOOTER;
        }
        return getItemViewTypeImpl(position - 1);
    }

    protected abstract int getItemViewTypeImpl(int position);


    @Override
    public int getItemCount() {
        // For example, 3 data rows with the footer enabled give 1 + 3 + 1 = 5 rows; with no data
        // there is a single empty row whether or not the footer is enabled.
        int count = getItemCountImpl();
        if (count == 0) {
            //无数据时只显示emptyview
            return 1;
        }
        //头部预留space; 尾部预留footer
        return 1 + count + (mFooterEnabled ? 1 : 0);
    }

    protected abstract int getItemCountImpl();

    public boolean isFooter(int position) {
        return position == getItemCount() - 1 && mFooterEnabled;
    }


    protected static class FooterViewHolder extends RecyclerView.ViewHolder {
        TextView tv_footer;
        ProgressBar progressBar;

        FooterViewHolder(View view) {
            super(view);
            tv_footer = view.findViewById(R.id.tv_footer);
            progressBar = view.findViewById(R.id.progressBar);
        }
    }

    /**
     * Attaching and detaching this row sets and clears isTop.
     */
    private static class SpaceViewHolder extends RecyclerView.ViewHolder {
        SpaceViewHolder(View view) {
            super(view);
        }
    }


    protected static class EmptyViewHolder extends RecyclerView.ViewHolder {
        EmptyViewHolder(View view) {
            super(view);
        }
    }

}
