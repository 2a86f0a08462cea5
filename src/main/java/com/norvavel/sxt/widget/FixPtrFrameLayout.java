/*
 * Pull-to-refresh layout that decides, for each gesture, whether a drag is horizontal or vertical.
 * When the drag is horizontal, the event goes through dispatchTouchEventSupper instead of
 * PtrFrameLayout's own dispatch. ACTION_DOWN records the start point and clears both flags. Each
 * later MOVE compares the offsets until one axis passes the paging touch slop, and isDeal then
 * locks that choice until UP or CANCEL.
 */
package com.norvavel.sxt.widget;

import android.content.Context;
import android.support.v4.view.ViewConfigurationCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import in.srain.cube.views.ptr.PtrFrameLayout;

public class FixPtrFrameLayout extends PtrFrameLayout {

    private int mTouchSlop;
    private boolean mIsHorizontalMove;
    private float startY, startX;
    private boolean isDeal;

    public FixPtrFrameLayout(Context context) {
        this(context, null);
    }

    public FixPtrFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FixPtrFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTouchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(ViewConfiguration.get(getContext()));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startY = ev.getY();
                startX = ev.getX();
                //此变量用来判断当Action_down时，Action_MOVE状态位
                mIsHorizontalMove = false;
                isDeal = false;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsHorizontalMove = false;
                isDeal = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (isDeal) {
                    break;
                }
                // Until the direction is settled, a move is treated as horizontal, so small early
                // moves skip the pull handling.
                mIsHorizontalMove = true;
                float moveY = ev.getY();
                float moveX = ev.getX();

                float dx = Math.abs(moveX - startX); // 获得X轴方向移动的偏移量
                float dy = Math.abs(moveY - startY);

                if(dx == dy){
                    break;
                }

                // For example, with a slop of 16, dx 30 and dy 10 lock a horizontal move, while dx
                // 5 and dy 20 lock a vertical one; an exact tie is skipped above and decided on a
                // later move.
                if (dx > mTouchSlop && dx > dy) {
                    mIsHorizontalMove = true;
                    isDeal = true;
                }else if(dy > mTouchSlop){
                    mIsHorizontalMove = false;
                    isDeal = true;
                }
                break;
        }

        if (mIsHorizontalMove) {//判断是横向滑动

            return dispatchTouchEventSupper(ev);
        }

        return super.dispatchTouchEvent(ev);
    }


}
