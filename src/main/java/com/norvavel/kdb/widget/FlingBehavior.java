/*
 * Adjusts nested flings that reach an AppBarLayout. onNestedPreScroll records whether the last
 * scroll delta was positive, and onNestedFling flips the fling velocity's sign to agree with it.
 * onNestedFling then marks negative-velocity flings on a RecyclerView as consumed when the list's
 * first attached child is past adapter position 3.
 */
package com.norvavel.kdb.widget;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * 按滑动方向修正fling速度，列表未回到顶部附近时不展开AppBarLayout
 */
public final class FlingBehavior extends AppBarLayout.Behavior {


    public FlingBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlingBehavior() {
    }

    /**
     * Adapter positions 0 to 3 count as near the top; at 4 or above a negative fling is reported
     * as consumed.
     */
    private static final int TOP_CHILD_FLING_THRESHOLD = 3;
    private boolean isPositive;

    @Override
    public boolean onNestedFling(CoordinatorLayout coordinatorLayout,
                                 AppBarLayout child,
                                 View target, float velocityX,
                                 float velocityY, boolean consumed) {

        // Example: after a pre-scroll with dy 12, isPositive is true, so a fling velocity of -800
        // becomes 800. A velocity of 0 is left alone.
        if ((velocityY > 0 && !isPositive)
                || (velocityY < 0 && isPositive)) {
            velocityY = velocityY * -1;
        }
        if (target instanceof RecyclerView && velocityY < 0) {
            final RecyclerView recyclerView = (RecyclerView) target;

            final View firstChild = recyclerView.getChildAt(0);
            final int childAdapterPosition = recyclerView.getChildAdapterPosition(firstChild);

            // A first child at adapter position 5 gives true and one at position 2 gives false;
            // this replaces the value that was passed in.
            consumed = childAdapterPosition > TOP_CHILD_FLING_THRESHOLD;
        }

        return super.onNestedFling(coordinatorLayout, child, target, velocityX,
                velocityY, consumed);
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout,
                                  AppBarLayout child,
                                  View target,
                                  int dx,
                                  int dy,
                                  int[] consumed) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed);
        // Set after the superclass call. Only the sign of the most recent delta is kept, and dy 0
        // counts as not positive.
        isPositive = dy > 0;
    }

}
