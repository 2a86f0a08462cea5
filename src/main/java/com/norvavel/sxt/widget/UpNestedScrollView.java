/*
 * NestedScrollView that tells a listener when the user drags upward while the content is already
 * scrolled to its end. onScrollChanged keeps isBottom current, and onTouchEvent checks it on every
 * touch. The first release after arriving at the bottom is ignored, so the drag that reached the
 * bottom does not fire on its own, and any touch made while away from the bottom re-arms that
 * skip.
 */
package com.norvavel.sxt.widget;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class UpNestedScrollView extends NestedScrollView {

    private boolean                  isBottom  = true;
    private boolean                  isFirst   = true;
    private OnBottomUpScrollListener onBottomUpScrollListener;
    private float downY;
    private float upY;

    public UpNestedScrollView(Context context) {
        super(context);
    }

    public UpNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UpNestedScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        //判断是否滑动到底部
        if (t == getChildAt(0).getMeasuredHeight() - getMeasuredHeight()) {
            isBottom = true;

        } else {
            isBottom = false;
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (isBottom && onBottomUpScrollListener != null) {
            int action = ev.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                //获取点击时Y值
                downY = ev.getY();
            }
            if (action == MotionEvent.ACTION_UP) {
                //获取抬起时Y值
                upY = ev.getY();
                //到达底部后的第一次抬起不回调
                if (!isFirst) {
                    // Fires on any release when downY is zero; otherwise the finger must travel
                    // more than 50 px upward, so going down at 600 and up at 520 gives 80 and
                    // fires.
                    if (downY == 0) {
                        onBottomUpScrollListener.onUpScroll();
                    } else if (downY - upY > 50)
                        // 上划用量（此处可自定义）
                        onBottomUpScrollListener.onUpScroll();
                }
                isFirst = false;
            }

        } else {
            isFirst = true;
        }

        return super.onTouchEvent(ev);
    }

    public void setOnBottomUpScrollListener(OnBottomUpScrollListener onBottomUpScrollListener) {
        this.onBottomUpScrollListener = onBottomUpScrollListener;
    }

    public interface OnBottomUpScrollListener {
        void onUpScroll();
    }
}
