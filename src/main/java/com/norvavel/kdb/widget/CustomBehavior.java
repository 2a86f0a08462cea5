/*
 * AppBarLayout behavior that aborts a running app-bar scroller as soon as a new nested pre-scroll
 * arrives, and stops a non-touch nested scroll once the bar's offset is back at 0. The XML
 * constructor installs its own OverScroller into the inherited mScroller field by reflection so
 * this class can abort it. The no-argument constructor skips that step, leaving mScroller null,
 * which the null check in onNestedPreScroll allows for.
 */
package com.norvavel.kdb.widget;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;

import java.lang.reflect.Field;

public class CustomBehavior extends AppBarLayout.Behavior {
    private OverScroller mScroller;

    public CustomBehavior() {
    }

    public CustomBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        getParentScroller(context);
    }

    /**
     * 给appbarLayout的behavior类设置自己的OverScroller，同时在onNestedPreScroll中取消其快速滑动
     */
    private void getParentScroller(Context context) {
        if (mScroller != null) return;
        mScroller = new OverScroller(context);
        try {
            // Looks two superclass steps up from the runtime class; any exception is swallowed,
            // leaving the inherited field as it was.
            Field field = getClass().getSuperclass().getSuperclass().getDeclaredField("mScroller");
            field.setAccessible(true);
            field.set(this, mScroller);
        } catch (Exception e) {
        }
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dx, int dy, int[] consumed, int type) {
        // computeScrollOffset returns true while the scroller is still animating, so only an
        // active scroll is aborted.
        if (mScroller != null && mScroller.computeScrollOffset()) {
            mScroller.abortAnimation();
        }
        // TYPE_NON_TOUCH marks fling-driven scrolling; when the bar's offset is 0, that scroll is
        // stopped on the target.
        if (type == ViewCompat.TYPE_NON_TOUCH && getTopAndBottomOffset() == 0) {
            ViewCompat.stopNestedScroll(target, type);
        }
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
    }

    @Override
    public boolean onTouchEvent(CoordinatorLayout parent, AppBarLayout child, MotionEvent ev) {
        final int action = ev.getActionMasked();
        return super.onTouchEvent(parent, child, ev);
    }

}
