/*
 * Small UI helpers: a global click debouncer, hiding the soft keyboard for the focused view, and a
 * one-shot animation that flies a "1" badge from one view to another inside a container.
 */
package com.norvavel.sxyx.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Path;
import android.support.design.widget.CoordinatorLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.github.florent37.viewanimator.ViewAnimator;
import com.norvavel.sxyx.R;

public class UIHelper {

    private static long lastClickTime;

    /**
     * Shared by every caller through the static lastClickTime, which changes only when a click is
     * accepted, so taps at 0, 500 and 900 ms return false, true, false. A zero or negative gap
     * counts as accepted.
     */
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (0 < timeD && timeD < 800) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * 隐藏键盘
     */
    public static void hintKeyBoard(Activity activity) {
        //拿到InputMethodManager
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        //如果window上view获取焦点 && view不为空
        if (imm.isActive() && activity.getCurrentFocus() != null) {
            if (activity.getCurrentFocus().getWindowToken() != null) {
                //拿到view的token 不为空
                imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    public static void addTvAnim(View from, View to, Context context, ViewGroup container) {
        final int startLocation[] = new int[2];
        from.getLocationInWindow(startLocation);

        final View mView = from;
        final Path path = new Path();
        path.moveTo(startLocation[0], startLocation[1]);//曲线起点位置
        int endLocation[] = new int[2];
        to.getLocationInWindow(endLocation);
        // Quadratic curve from the start view's window position to the horizontal centre of the
        // target's top edge, with its control point at x 0 and 200 px above the start.
        path.quadTo(0, startLocation[1] - 200, endLocation[0] + to.getWidth() / 2, endLocation[1]);
        final TextView textView = new TextView(context);
        textView.setBackgroundResource(R.drawable.circle_f84c44);
        textView.setText("1");
        textView.setTextColor(Color.WHITE);
        textView.setGravity(Gravity.CENTER);
        // The badge takes the start view's size and is removed from the container when the 400 ms
        // animation stops.
        container.addView(textView, new CoordinatorLayout.LayoutParams(mView.getWidth(), mView.getHeight()));
        ViewAnimator.animate(textView)
                .path(path)
                .accelerate()
                .duration(400)
                .onStop(() -> {
                    container.removeView(textView);
                })
                .start();
    }
}
