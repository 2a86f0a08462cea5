/*
 * Draws a solid divider of fixed height under RecyclerView items. getItemOffsets reserves the gap,
 * and onDraw fills it with the paint colour between the parent's left and right padding.
 */
package com.norvavel.baselibrary.util;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DividerDecoration extends RecyclerView.ItemDecoration {
    private Paint mPaint;
    private int height;
    private boolean showLast = true;

    public DividerDecoration(int color, int height) {
        this(color, height, true);
    }

    public DividerDecoration(int color, int height, boolean showLast) {
        mPaint = new Paint();
        mPaint.setColor(color);
        this.height = height;
        this.showLast = showLast;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The gap is reserved even under the last item when showLast is false; only the drawing is
        // skipped.
        outRect.bottom = height;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int childCount = parent.getChildCount();
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        // Counts attached children, so showLast false skips whichever view is last on screen; with
        // no children the bound is -1 and nothing is drawn.
        for (int i = 0; i < (showLast ? childCount : childCount - 1); i++) {
            View view = parent.getChildAt(i);
            c.drawRect(left, view.getBottom(), right, view.getBottom() + height, mPaint);
        }
    }
}
