package com.norvavel.sxyx.widget;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import java.util.List;

/**
 * Lays the first few items out as a stack of cards, item 0 on top; CardCallback lets the top card
 * be swiped away.
 */
public class CardLayoutManager extends RecyclerView.LayoutManager {
    private static final int MAX_SHOW = 3;
    private static final float SCALE_GAP = 0.05f;
    private static final int TRANS_Y_GAP_DP = 12;

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        // At most MAX_SHOW cards get views, and an empty adapter lays out nothing.
        int count = Math.min(getItemCount(), MAX_SHOW);
        // Drawn from the bottom of the stack up, so item 0 is added last and lies on top.
        for (int position = count - 1; position >= 0; position--) {
            View view = recycler.getViewForPosition(position);
            addView(view);
            measureChildWithMargins(view, 0, 0);
            int widthSpace = getWidth() - getDecoratedMeasuredWidth(view);
            int heightSpace = getHeight() - getDecoratedMeasuredHeight(view);
            // Each card is centred in the parent, margins included.
            layoutDecoratedWithMargins(view, widthSpace / 2, heightSpace / 2,
                    widthSpace / 2 + getDecoratedMeasuredWidth(view),
                    heightSpace / 2 + getDecoratedMeasuredHeight(view));
            // Deeper cards shrink by SCALE_GAP per level, so positions 0, 1 and 2 scale to 1, 0.95
            // and 0.9.
            view.setScaleX(1 - SCALE_GAP * position);
            view.setScaleY(1 - SCALE_GAP * position);
            // Deeper cards also drop by TRANS_Y_GAP_DP per level. For example, 12 dp at density 3
            // for position 2 gives 72 px.
            view.setTranslationY(TRANS_Y_GAP_DP * view.getResources().getDisplayMetrics().density * position);
        }
    }

    /**
     * Swipe callback for the top card: a swipe removes the item from the given list, which must be
     * the list the adapter shows.
     */
    public static class CardCallback extends ItemTouchHelper.SimpleCallback {
        private final RecyclerView.Adapter adapter;
        private final List list;

        public CardCallback(RecyclerView recyclerView, RecyclerView.Adapter adapter, List list) {
            // No drag directions are allowed; all four swipe directions are.
            super(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT | ItemTouchHelper.UP | ItemTouchHelper.DOWN);
            this.adapter = adapter;
            this.list = list;
        }

        @Override
        public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Only the top card, at adapter position 0, can be swiped; every other card returns no
            // directions.
            return viewHolder.getAdapterPosition() == 0 ? super.getSwipeDirs(recyclerView, viewHolder) : 0;
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            return false;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            int position = viewHolder.getAdapterPosition();
            // A holder being rebound reports -1 (NO_POSITION). Out-of-range positions are ignored,
            // so the list is left untouched.
            if (position >= 0 && position < list.size()) {
                list.remove(position);
                // A full rebind makes onLayoutChildren restack the remaining cards from item 0.
                adapter.notifyDataSetChanged();
            }
        }
    }
}
