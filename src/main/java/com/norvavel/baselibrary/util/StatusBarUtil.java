/*
 * Paints the area behind the system status bar by making the status bar translucent and placing a
 * plain View of the status bar's height into the window's decor view, either colored or given a
 * drawable. setColor and setDrawable add that view. changeColor and changeDrable find it again by
 * its position among the decor view's children and restyle it, so they must run after one of the
 * adders. All four methods do nothing below KitKat, and they make the content root fit system
 * windows so the layout is padded below the bar.
 */
package com.norvavel.baselibrary.util;

import android.app.Activity;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

public final class StatusBarUtil {

	public static void setColor(Activity activity, int color) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			// Each call creates and adds a new view, so calling setColor twice stacks two bars;
			// changeColor is the method that restyles the existing one.
			View fakeStatusBarView = createStatusView(activity, color);
			ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
			Log.d("add-=-=",""+fakeStatusBarView.hashCode());
			decorView.addView(fakeStatusBarView);
			ViewGroup mContentView = (ViewGroup) activity.findViewById(Window.ID_ANDROID_CONTENT);
			ViewGroup rootView = (ViewGroup) mContentView.getChildAt(0);
			// The first child of the content frame is the activity's own layout. Fitting system
			// windows pads it by the status bar height so it starts below the translucent bar, and
			// clipping to padding keeps its children out of that padded strip.
			rootView.setFitsSystemWindows(true);
			rootView.setClipToPadding(true);
		}
	}
	public static void changeColor(Activity activity, int color) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

			ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
			View fakeStatusBarView;
			// The bar added earlier is located purely by child count: with more than four children
			// the last child is taken, otherwise the child at index 1. The bar must therefore
			// already be in the decor view before this runs.
			if (decorView.getChildCount()>4){
				fakeStatusBarView=decorView.getChildAt(decorView.getChildCount()-1);
			}else {
				fakeStatusBarView=decorView.getChildAt(1);
			}


			for (int i=0;i<decorView.getChildCount();i++){
				Log.d("add-=-=",decorView.getChildAt(i).hashCode()+"---"+i);
			}
			fakeStatusBarView.setBackgroundColor(color);
			ViewGroup mContentView = (ViewGroup) activity.findViewById(Window.ID_ANDROID_CONTENT);
			ViewGroup rootView = (ViewGroup) mContentView.getChildAt(0);
			rootView.setFitsSystemWindows(true);
			rootView.setClipToPadding(true);
		}
	}
	/**
	 * Uses the same lookup as changeColor, but sets a drawable resource as the bar's background
	 * instead of a color.
	 */
	public static void changeDrable(Activity activity, int res) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

			ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
			View fakeStatusBarView;
			if (decorView.getChildCount()>4){
				 fakeStatusBarView=decorView.getChildAt(decorView.getChildCount()-1);
			}else {
				 fakeStatusBarView=decorView.getChildAt(1);
			}


			for (int i=0;i<decorView.getChildCount();i++){
				Log.d("add-=-=",decorView.getChildAt(i).hashCode()+"---"+i);
			}
			fakeStatusBarView.setBackgroundResource(res);
			ViewGroup mContentView = (ViewGroup) activity.findViewById(Window.ID_ANDROID_CONTENT);
			ViewGroup rootView = (ViewGroup) mContentView.getChildAt(0);
			rootView.setFitsSystemWindows(true);
			rootView.setClipToPadding(true);
		}
	}

	public static void setDrawable(Activity activity, @DrawableRes int res) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            View fakeStatusBarView = createStatusDrawable(activity, res);
            ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
            decorView.addView(fakeStatusBarView);
            ViewGroup mContentView = (ViewGroup) activity.findViewById(Window.ID_ANDROID_CONTENT);
            ViewGroup rootView = (ViewGroup) mContentView.getChildAt(0);
            rootView.setFitsSystemWindows(true);
            rootView.setClipToPadding(true);
        }
    }

	/**
	 * Builds a full-width view exactly as tall as the status bar, with the height read in pixels
	 * from the platform's status_bar_height dimension and carried by the layout params.
	 */
	private static View createStatusView(Activity activity, int color) {
		// 获得状态栏高度
		int resourceId = activity.getResources().getIdentifier("status_bar_height",
				"dimen", "android");
		int statusBarHeight = activity.getResources().getDimensionPixelSize(resourceId);
		
		// 绘制一个和状态栏一样高的矩形
		View statusView = new View(activity);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				statusBarHeight);
		statusView.setLayoutParams(params);
		statusView.setBackgroundColor(color);
		return statusView;
	}

    /**
     * Twin of createStatusView that sets a drawable resource as background instead of a color, so
     * the bar added by setDrawable has the same height.
     */
    private static View createStatusDrawable(Activity activity, @DrawableRes int res) {
        // 获得状态栏高度
        int resourceId = activity.getResources().getIdentifier("status_bar_height",
                "dimen", "android");
        int statusBarHeight = activity.getResources().getDimensionPixelSize(resourceId);

        // 绘制一个和状态栏一样高的矩形
        View statusView = new View(activity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                statusBarHeight);
        statusView.setLayoutParams(params);
        statusView.setBackgroundResource(res);
        return statusView;
    }
}
