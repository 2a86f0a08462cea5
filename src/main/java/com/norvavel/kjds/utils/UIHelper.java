/*
 * Static UI helpers. They cover a click debounce that shares one timestamp across every caller,
 * spacing of the TabLayout tab indicator, and hiding the soft keyboard for an activity.
 */
package com.norvavel.kjds.utils;

import android.app.Activity;
import android.content.Context;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

public class UIHelper {

    private static long lastClickTime;

    /**
     * Returns true when called within 800 ms of the last accepted click. If a click is accepted at
     * 1000, a call at 1500 is rejected and the timestamp stays 1000, so a call at 1900 is
     * accepted. A difference of 0 or less also counts as accepted.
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
     * Treats the TabLayout's first child as a LinearLayout of tab views. It clears each tab's
     * padding and sets its left and right margins. Any exception, such as a failed cast, is
     * printed and ignored.
     */
    public static void setIndicator(TabLayout tabs, int leftPx, int rightPx) {
        try {
            LinearLayout tabStrip = (LinearLayout) tabs.getChildAt(0);
            for (int i = 0; i < tabStrip.getChildCount(); i++) {
                View tabView = tabStrip.getChildAt(i);
                tabView.setPadding(0, 0, 0, 0);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                params.leftMargin = leftPx;
                params.rightMargin = rightPx;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 隐藏输入框
     */
    public static void hintKeyBoard(Activity activity) {
        //拿到InputMethodManager
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        //如果window上view获取焦点 && view不为空
        if (imm.isActive() && activity.getCurrentFocus() != null) {
            //拿到view的token 不为空
            if (activity.getCurrentFocus().getWindowToken() != null) {
                //表示软键盘窗口总是隐藏，除非开始时以SHOW_FORCED显示
                imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

}
