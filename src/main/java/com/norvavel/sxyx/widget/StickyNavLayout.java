/*
 * Acts as the nested-scrolling parent of the pager's scrolling content. Before the child moves,
 * forward scrolls scroll this layout until the top view is gone, and backward scrolls bring it
 * back once the child is at its own top. onMeasure sizes the pager to the full height minus the
 * tab bar, so once the top view has scrolled away the tab bar and pager fill the view.
 */
package com.norvavel.sxyx.widget;

import android.content.Context;
import android.support.v4.view.NestedScrollingParent;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.norvavel.sxyx.R;

/**
 * Vertical layout of a top view (id_stickynavlayout_topview), a tab bar
 * (id_stickynavlayout_indicator) and a pager (id_stickynavlayout_viewpager). Scrolling the pager's
 * content first scrolls the top view away, so the tab bar sticks at the top; the listener gets how
 * far the top view is hidden (0 = fully shown, 1 = hidden).
 */
public class StickyNavLayout extends LinearLayout implements NestedScrollingParent {
    private View top;
    private View nav;
    private View viewPager;
    /**
     * The largest scroll this layout allows, refreshed on every measure. It is 0 before the first
     * measure or when there is no top view.
     */
    private int topViewHeight;
    private OnStickStateChangeListener listener;

    public interface OnStickStateChangeListener {
        void scrollPercent(float percent);
    }

    public StickyNavLayout(Context context) {
        this(context, null);
    }

    public StickyNavLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setOnStickStateChangeListener(OnStickStateChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        top = findViewById(R.id.id_stickynavlayout_topview);
        nav = findViewById(R.id.id_stickynavlayout_indicator);
        viewPager = findViewById(R.id.id_stickynavlayout_viewpager);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        topViewHeight = top == null ? 0 : top.getMeasuredHeight();
        if (viewPager != null && nav != null) {
            // The pager fills what is left below the stuck tab bar.
            int height = getMeasuredHeight() - nav.getMeasuredHeight();
            // Setting the params as well as measuring keeps this height for the next measure pass.
            viewPager.getLayoutParams().height = height;
            viewPager.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        // Only vertical nested scrolls are accepted; horizontal-only ones are declined.
        return (nestedScrollAxes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        // A forward scroll hides the top view while any of it still shows. A backward scroll
        // restores it only once the child cannot scroll further up. All of dy is marked consumed,
        // so the child does not scroll in the same step, even where scrollTo's clamp applies only
        // part of it.
        boolean hideTop = dy > 0 && getScrollY() < topViewHeight;
        boolean showTop = dy < 0 && getScrollY() > 0 && !target.canScrollVertically(-1);
        if (hideTop || showTop) {
            scrollBy(0, dy);
            consumed[1] = dy;
        }
    }

    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        // Flings are not taken here, so they stay with the child.
        return false;
    }

    @Override
    public void scrollTo(int x, int y) {
        y = Math.max(0, Math.min(y, topViewHeight));
        if (y != getScrollY()) {
            super.scrollTo(x, y);
        }
        if (listener != null && topViewHeight > 0) {
            // Called even when y did not change. For example, a 300px top view scrolled to 150
            // reports 0.5.
            listener.scrollPercent((float) y / topViewHeight);
        }
    }
}
