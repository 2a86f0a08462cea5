/*
 * Pull-to-refresh container that lets horizontal swipes through. dispatchTouchEvent classifies
 * each gesture by its first clear movement, and while the gesture counts as horizontal it sends
 * events around the pull-to-refresh handling. startX and startY hold the down point, isDeal locks
 * the decision for the rest of the gesture, and up or cancel clears both flags.
 */
package com.norvavel.baselibrary.widget;

import android.content.Context;
import android.support.v4.view.ViewConfigurationCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import in.srain.cube.views.ptr.PtrFrameLayout;

/**
 * 解决cube-PtrFrameLayout无法控制水平方向滑动的bug
 */
public class FixPtrFrameLayout extends PtrFrameLayout {

  private int mTouchSlop;
  private float startX;
  private float startY;
  private boolean mIsHorizontalMove;
  private boolean isDeal;

  public FixPtrFrameLayout(Context context) {
    this(context, null);
  }

  public FixPtrFrameLayout(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public FixPtrFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    // Paging slop: how far a finger must travel before a move counts as a swipe.
    mTouchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(ViewConfiguration.get(getContext()));
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {

    switch (ev.getAction()) {
      case MotionEvent.ACTION_DOWN:
        startY = ev.getY();
        startX = ev.getX();
        // 判断接下来的手指滑动是否为水平滑动
        mIsHorizontalMove = false;
        isDeal = false;
        break;
      case MotionEvent.ACTION_MOVE:
        if (isDeal){
          break;
        }
        // Until a direction is decided, each move is treated as horizontal, so small early moves
        // bypass the refresh logic.
        mIsHorizontalMove = true;

        float endY = ev.getY();
        float endX = ev.getX();
        float distanceX = Math.abs(endX - startX);
        float distanceY = Math.abs(endY - startY);
        // Equal offsets, including no movement at all, leave the gesture undecided.
        if (distanceX == distanceY){
          break;
        }
        // 如果X轴位移大于Y轴位移，且X轴位移大于能识别的最小距离，则判定为水平滑动
        if (distanceX > mTouchSlop && distanceX > distanceY) {
          mIsHorizontalMove = true;
          isDeal = true;
        } else if (distanceY > mTouchSlop) {
          // 竖直滑动
          mIsHorizontalMove = false;
          isDeal = true;
        }
        break;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        mIsHorizontalMove = false;
        isDeal = false;
        break;
    }
    if (mIsHorizontalMove) {
      // 水平方向移动时跳过下拉刷新的处理，直接分发事件
      return dispatchTouchEventSupper(ev);
    }
    return super.dispatchTouchEvent(ev);
  }
}
