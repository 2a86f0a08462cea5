/*
 * ViewPager whose touch dispatch swallows any exception from the base class and then reports the
 * event as not consumed.
 */
package com.norvavel.baselibrary.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 处理滑动控件异常
 */
public class FixViewPager extends ViewPager {
  public FixViewPager(Context context) {
    super(context);
  }

  public FixViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent event) {
    // Stays false when the base call throws, which tells the parent the event was not handled.
    boolean b = false;
    try {
      b = super.dispatchTouchEvent(event);
    }catch (Exception e){
    }
    return b;
  }
}
