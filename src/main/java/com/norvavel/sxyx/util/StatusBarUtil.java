/*
 * Colours the status bar on KitKat and later by making it translucent and placing a View as tall
 * as the status bar in the window's decor view. It then sets the activity's root content view to
 * fit system windows, so that padding moves the content below the bar. setColor and setDrawable
 * add a new bar view, while changeColor and changeDrable find one added earlier by its position
 * among the decor view's children and restyle it. Below KitKat every method does nothing.
 */
package com.norvavel.sxyx.util;

import android.app.Activity;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

/**
 * 改变状态栏背景颜色
 */

public final class StatusBarUtil {

    /**
     * Each call adds another bar view, so calling it twice stacks two views.
     */
    public static void setColor(Activity mActivity, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                View mStatusView = createStatusView(mActivity, color);
                ViewGroup decorView = (ViewGroup) mActivity.getWindow().getDecorView();
                Log.d("add-=-=", mStatusView.hashCode()+"");
                decorView.addView(mStatusView);
            // The content frame's first child is the layout set with setContentView; that must
            // happen before this call, and that root must be a ViewGroup for the cast.
            ViewGroup mContentView = (ViewGroup) mActivity.findViewById(Window.ID_ANDROID_CONTENT);
            ViewGroup mChildView = (ViewGroup) mContentView.getChildAt(0);
            //注意如果有别的原因去设置ContentView的MarginTop的时候 要注意保存该空间MarginTop属性，这里不提供屏幕旋转的情况
            mChildView.setFitsSystemWindows(true);
            // Clipping to padding keeps the children from drawing into the padded area under the
            // bar.
            mChildView.setClipToPadding(true);
        }
    }
    /**
     * Restyles a bar view added earlier: it takes the last decor child when there are more than
     * four children, otherwise child 1; for example, 5 children selects index 4 and 3 children
     * select index 1. If the chosen index does not exist, getChildAt returns null and
     * setBackgroundColor throws.
     */
    public static void changeColor(Activity mActivity, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                ViewGroup decorView = (ViewGroup) mActivity.getWindow().getDecorView();
                View                mStatusView;
                                if (decorView.getChildCount() > 4 ) {
                          mStatusView =    decorView.getChildAt(decorView.getChildCount()-1);
                        }else{
                         mStatusView =    decorView.getChildAt(1);

                    }
            // Only writes each decor child's hash code and index to the log; nothing is changed.
            for (int x = 0;x<decorView.getChildCount();x++) {

                Log.d("add-=-=", decorView.getChildAt(x).hashCode()+"---"+x);
            }
                mStatusView .setBackgroundColor(color);
            ViewGroup mContentView = (ViewGroup) mActivity.findViewById(Window.ID_ANDROID_CONTENT);
            ViewGroup mChildView = (ViewGroup) mContentView.getChildAt(0);
            //注意如果有别的原因去设置ContentView的MarginTop的时候 要注意保存该空间MarginTop属性，这里不提供屏幕旋转的情况
            mChildView.setFitsSystemWindows(true);
            mChildView.setClipToPadding(true);
        }
    }
    /**
     * Same lookup as changeColor, but drawableRes is used as a drawable resource id.
     */
    public static void changeDrable(Activity mActivity, int drawableRes) {
        // Uses the same index choice as changeColor; setBackgroundResource replaces any colour set
        // earlier on that view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            ViewGroup decorView = (ViewGroup) mActivity.getWindow().getDecorView();
            View                mStatusView;
            if (decorView.getChildCount() > 4 ) {
                mStatusView =    decorView.getChildAt(decorView.getChildCount()-1);
            }else{
                mStatusView =    decorView.getChildAt(1);

            }
            for (int x = 0;x<decorView.getChildCount();x++) {

                Log.d("add-=-=", decorView.getChildAt(x).hashCode()+"---"+x);
            }
            mStatusView .setBackgroundResource(drawableRes);
            ViewGroup mContentView = (ViewGroup) mActivity.findViewById(Window.ID_ANDROID_CONTENT);
            ViewGroup mChildView = (ViewGroup) mContentView.getChildAt(0);
            //注意如果有别的原因去设置ContentView的MarginTop的时候 要注意保存该空间MarginTop属性，这里不提供屏幕旋转的情况
            mChildView.setFitsSystemWindows(true);
            mChildView.setClipToPadding(true);
        }
    }

    /**
     * Same as setColor, except that the new bar view's background is the drawable resource.
     */
    public static void setDrawable(Activity mActivity, @DrawableRes int drawable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            View mStatusView = createStatusDrawable(mActivity, drawable);
            ViewGroup decorView = (ViewGroup) mActivity.getWindow().getDecorView();
            decorView.addView(mStatusView);
            ViewGroup mContentView = (ViewGroup) mActivity.findViewById(Window.ID_ANDROID_CONTENT);
            ViewGroup mChildView = (ViewGroup) mContentView.getChildAt(0);
            //注意如果有别的原因去设置ContentView的MarginTop的时候 要注意保存该空间MarginTop属性，这里不提供屏幕旋转的情况
            mChildView.setFitsSystemWindows(true);
            mChildView.setClipToPadding(true);
        }
    }

    /**
     * 创建和状态栏一样大小的view并设置颜色
     * @param activity
     * @param color
     * @return
     */
    private static View createStatusView(Activity activity, int color) {
        // getIdentifier returns 0 when the platform has no dimension named status_bar_height, and
        // getDimensionPixelSize(0) then throws Resources.NotFoundException.
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = activity.getResources().getDimensionPixelSize(resourceId);
        View statusView = new View(activity);
        // Width fills the parent and height equals the status bar's pixel height, so the view
        // covers exactly the bar area.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, statusBarHeight);
        statusView.setLayoutParams(params);
        statusView.setBackgroundColor(color);
        return statusView;
    }

    /**
     * Builds the same view as createStatusView, with a drawable background in place of a colour.
     */
    private static View createStatusDrawable(Activity activity, @DrawableRes int drawable) {
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = activity.getResources().getDimensionPixelSize(resourceId);
        View statusView = new View(activity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, statusBarHeight);
        statusView.setLayoutParams(params);
        statusView.setBackgroundResource(drawable);
        return statusView;
    }
}
