/*
 * Draws a solid strip of one colour under each item of a RecyclerView. getItemOffsets reserves the
 * gap, and onDraw paints rectangles into it across the padded width of the list.
 */
package com.norvavel.sxyx.util;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DividerDecoration extends RecyclerView.ItemDecoration{

    private Paint mPaint = new Paint();
    private int height;
    private boolean showLast;

    public DividerDecoration(int color, int height) {
        this(color, height, true);
    }

    public DividerDecoration(int color, int height, boolean showLast) {
        mPaint.setColor(color);
        this.height = height;
        this.showLast = showLast;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Reserves the gap below every item, including the last one, whatever showLast is.
        outRect.bottom = height;
    }


    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        final int childCount = parent.getChildCount();
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();
        // When showLast is false, the last child currently attached is skipped, which is not
        // always the last item in the adapter; its gap still exists but stays unpainted.
        for (int i = 0; i < (showLast ? childCount : childCount - 1); i++) {
            View view = parent.getChildAt(i);
            c.drawRect(left, view.getBottom(), right, view.getBottom() + height, mPaint);
        }
    }

}
