/*
 * Holds a lazily created singleton that reuses one Toast, placed at the bottom and raised 100
 * pixels, for plain text, string resources and a network-error message. init must run before any
 * show method because it creates the shared Toast. Each show replaces the text of that same Toast.
 */
package com.norvavel.baselibrary.util;

import android.content.Context;
import android.support.annotation.StringRes;
import android.view.Gravity;
import android.widget.Toast;

import com.norvavel.baselibrary.R;

/**
 * 轻量级显示输出工具
 */
public final class ToastUtil {
    private static ToastUtil instance;
    private static Toast toast;

    private ToastUtil() {
    }

    public void init(Context context) {
        toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.BOTTOM, 0, 100);
    }

    public static ToastUtil getInstance() {
        if (instance == null)
            instance = new ToastUtil();
        return instance;
    }

    //显示文字
    public void show(String msg) {
        toast.setText(msg);
        toast.show();
    }
    //显示文字
    public void show(@StringRes int msg) {
        toast.setText(msg);
        toast.show();
    }

    //显示网络错误
    public void showNetError() {
        toast.setText(R.string.network_error);
        toast.show();
    }

}
