/*
 * Shows a loading dialog with a transparent backdrop that an outside touch cannot close, starts
 * its frame animation, and returns it so the caller can dismiss it.
 */
package com.norvavel.baselibrary.util;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;

import com.norvavel.baselibrary.R;

public class LoadingHelp {
    //显示loading
    public static Dialog showLoading(Activity activity) {
        Dialog loadingDig = new Dialog(activity, R.style.loading);
        loadingDig.setContentView(R.layout.loading);
        loadingDig.setCanceledOnTouchOutside(false);

        loadingDig.getWindow().getAttributes().dimAmount = 0;   //设置背景透明

        ImageView img_loading = (ImageView) loadingDig.getWindow().findViewById(R.id.iv_loading);

        // The iv_loading background must be an AnimationDrawable, or this cast throws before the
        // dialog shows.
        AnimationDrawable animationDrawable = (AnimationDrawable) img_loading.getBackground();
        animationDrawable.start();
        loadingDig.show();

        return loadingDig;

    }
}
