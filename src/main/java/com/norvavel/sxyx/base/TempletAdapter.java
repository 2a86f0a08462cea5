/*
 * Gives adapters of VH holders the same spacer, footer and load-more trigger, with no empty view
 * and no switch to turn the footer off. Subclasses provide the item count, view types and holders.
 * Spacer and footer rows appear wherever their getItemViewType returns TYPE_SPACE or TYPE_FOOTER,
 * and the last position is treated as the footer for grid spans and completion payloads. Attach
 * callbacks set the spacer and footer flags, and the scroll listener uses them with the last drag
 * step to fire onLoadMore once per load. Full binds go to each holder's bindData.
 */
package com.norvavel.sxyx.base;

import android.support.annotation.CallSuper;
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

public abstract class TempletAdapter extends RecyclerView.Adapter<com.norvavel.sxyx.base.VH> {

    private static final int PAYLOAD_SHOW = -100;
    private static final int PAYLOAD_HIDE = -200;
    protected static final int TYPE_SPACE = 660;
    protected static final int TYPE_FOOTER = 666;
    private boolean isLoading; //载入更多
    /**
     * Inflated on every attach, so both completion methods require the adapter to be attached
     * first.
     */
    protected View mFooterView;
    protected int footer_default = R.layout.footer;

    private boolean isFooterShowing;

    private boolean isTop;

    public boolean isTop() {
        // Unlike the spacer-based isTop of the other adapter, there is no empty-data case here:
        // this is true only while a spacer holder is attached.
        return isTop;
    }

    public static interface OnLoadMoreListener {
        void onLoadMore();
    }

    private OnLoadMoreListener mOnLoadMoreListener;

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.mOnLoadMoreListener = onLoadMoreListener;
    }




    public void notifyLoadMoreCompleted() {
        isLoading = false;
        // Targets getItemCount() - 1, so the footer must be the last row; PAYLOAD_HIDE shows the
        // loading text and spinner while the footer view is hidden.
        notifyItemChanged(getItemCount() - 1, PAYLOAD_HIDE);
        mFooterView.setVisibility(View.GONE);
    }

    public void notifyLoadMoreCompleted(boolean isAllLoaded) {
        isLoading = false;
        // With isAllLoaded true the footer stays visible with the all-loaded text and no spinner.
        notifyItemChanged(getItemCount() - 1, isAllLoaded ? PAYLOAD_SHOW : PAYLOAD_HIDE);
        mFooterView.setVisibility(isAllLoaded ? View.VISIBLE : View.GONE);
    }

    @CallSuper
    @Override
    public void onViewAttachedToWindow(@NonNull VH holder) {
        // No position listener here; the flags are read only by isTop and the scroll listener.
        boolean footer = holder instanceof FooterViewHolder;
        if (footer) {
            isFooterShowing = true;
        }else if(holder instanceof SpaceViewHolder){
            isTop=true;
        }

        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        if (lp instanceof StaggeredGridLayoutManager.LayoutParams && footer) {
            ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
        }
    }

    @CallSuper
    @Override
    public void onViewDetachedFromWindow(@NonNull VH holder) {
        if (holder instanceof FooterViewHolder) {
            isFooterShowing = false;
        }else if(holder instanceof SpaceViewHolder){
            isTop=false;
        }
    }

    /**
     * @param position 当前适配器点坐标
     * @return 在RecyclerView.LayoutManager 是GridLayoutManager 时决定是否占满一行
     */
    protected boolean isFullSpan(int position) {
        return false;
    }


    @CallSuper
    @Override
    public void onAttachedToRecyclerView(@NonNull final RecyclerView recyclerView) {
        /*
          初始化 footer
         */
        mFooterView = LayoutInflater.from(recyclerView.getContext()).inflate(footer_default, recyclerView, false);

        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        if (lm instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) lm;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // The last position always fills the grid row: with spanCount 2 and 6 rows,
                    // position 5 takes 2 spans, and other positions take 1 unless isFullSpan says
                    // otherwise.
                    return (isFullSpan(position) || position == getItemCount() - 1) ? gridLayoutManager.getSpanCount() : 1;
                }
            });
        }

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Same trigger as the other adapter but with a larger drag: when the spacer is
                // attached the last move step must be below -5 pixels, so -6 passes and -4 does
                // not.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && isFooterShowing && !isLoading && ( !isTop || dY < -5.f)) {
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

        recyclerView.setOnTouchListener(new View.OnTouchListener() {

            private float downY;
            private float moveY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (isFooterShowing) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            downY = event.getY();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            moveY = event.getY();
                            // This is the step since the previous move event, because downY is
                            // moved forward each time.
                            dY = moveY - downY;
                            downY = moveY;
                            break;
                        case MotionEvent.ACTION_UP:
                            break;
                    }
                }
                return false;
            }
        });

    }

    /**
     * Shared by the touch and scroll listeners, and it keeps its last value between gestures.
     */
    private float dY;




    @CallSuper
    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // These types are checked before delegating, so subclass view types must avoid 660 and
        // 666.
        if (viewType == TYPE_SPACE) {
            return new SpaceViewHolder(new Space(parent.getContext()));
        }
        if (viewType == TYPE_FOOTER) {
            return new FooterViewHolder(mFooterView);
        }
        return onCreateViewHolderImpl(parent, viewType);
    }


    protected abstract VH onCreateViewHolderImpl(@NonNull ViewGroup parent, int viewType);

    @CallSuper
    @Override
    public  void onBindViewHolder(@NonNull VH holder, int position, @NonNull List<Object> payloads) {
        // No payloads means a full bind, which the super call forwards to the two-argument
        // onBindViewHolder and so to bindData.
        if (payloads == null || payloads.size()==0) {
            super.onBindViewHolder(holder, position,payloads);
            return;
        }

        if (holder instanceof FooterViewHolder) {
            // Reads only the first payload, which must be an Integer, such as the codes sent by
            // notifyLoadMoreCompleted.
            int payload = (Integer) payloads.get(0);
            ((FooterViewHolder) holder).tv_footer.setText(payload == PAYLOAD_HIDE ? R.string.loading : R.string.load_all);
            ((FooterViewHolder) holder).progressBar.setVisibility(payload == PAYLOAD_HIDE ? View.VISIBLE : View.GONE);
        } else {
            onBindViewHolderImpl(holder,position,payloads);
        }
    }

    /**
     * 自定义局部刷新，如下按约定
     * @param position 当前适配器点坐标
     * @param payloads 载荷
     */
    protected void onBindViewHolderImpl(@NonNull VH holder, int position, @NonNull List<Object> payloads) {

    }


    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        try {
            // Passes the raw adapter position, boxed as an Integer, rather than a data item or a
            // spacer-shifted index; any exception from binding is printed and not rethrown.
            holder.bindData(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Wraps the shared footer view; its bindData does nothing, so only payload binds change its
     * text and spinner.
     */
    protected static class FooterViewHolder extends com.norvavel.sxyx.base.VH {
        TextView tv_footer;
        ProgressBar progressBar;

        FooterViewHolder(View view) {
            super(view);
            tv_footer = view.findViewById(R.id.tv_footer);
            progressBar = view.findViewById(R.id.progressBar);
        }

        @Override
        public void bindData(Object data) {

        }
    }

    private static class SpaceViewHolder extends com.norvavel.sxyx.base.VH {
        SpaceViewHolder(View view) {
            super(view);
        }

        @Override
        public void bindData(Object data) {

        }
    }
}
