/*
 * Shows messages through one reusable Toast with a custom layout, built lazily as a singleton on
 * the first getInstance. Callers on any thread store the text in msg. The shared InnerRunnable
 * then either runs at once on the main thread or is posted to a main-looper Handler. It reads msg
 * only when it runs, so of several quick calls the last text wins.
 */
package com.norvavel.sxyx.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.norvavel.sxyx.AppApplication;
import com.norvavel.sxyx.R;

import java.lang.ref.WeakReference;

public final class ToastHelper {

    private TextView tv_message;
    private Toast toast;
    private String msg = "";

    private ToastHelper() {
        toast = new Toast(AppApplication.getInstance());
        LayoutInflater inflater = (LayoutInflater) AppApplication.getInstance()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        DisplayMetrics dm = AppApplication.getInstance().getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        View view = inflater.inflate(R.layout.toast, null);
        // Full screen width in pixels and 60 dp high, e.g. 180 px at a density of 3.
        view.setLayoutParams(new WindowManager.LayoutParams(width,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, dm)));

        tv_message = view.findViewById(R.id.tv_message);
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_LONG);

        mHandler = new Handler(Looper.getMainLooper());
        runnable = new InnerRunnable(this);
    }

    private Handler mHandler;
    private InnerRunnable runnable;

    /**
     * The JVM initialises Holder, and so builds the instance, once, on the first getInstance call,
     * without explicit locking.
     */
    private static class Holder {
        private static final ToastHelper instance = new ToastHelper();
    }

    public static ToastHelper getInstance() {
        return Holder.instance;
    }


    public void show(String msg) {
        show(msg, Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
        // Drops every pending callback on the handler, then shows the toast again after 2000 ms
        // with whatever msg holds at that time.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(runnable, 2000);
    }

    /**
     * 全局显示toast
     *
     * @param msg
     * @param toastGravity 显示位置
     * @param xOffset      相对于默认位置，在x轴方向上的偏移量
     * @param yOffset      相对于默认位置，在y轴方向上的偏移量
     */
    public void show(String msg, int toastGravity, int xOffset, int yOffset) {
        this.msg = msg;
        toast.setGravity(toastGravity, xOffset, yOffset);

        // The toast and its TextView are touched only on the main thread; calls from other threads
        // are posted there.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            runnable.run();
        } else {
            mHandler.post(runnable);
        }
    }

    private void innerShow() {
        tv_message.setText(msg);
        toast.show();
    }

    private static final class InnerRunnable implements Runnable {

        /**
         * Held weakly, so the runnable does nothing if the helper has been collected.
         */
        private final WeakReference<ToastHelper> reference;

        InnerRunnable(ToastHelper helper) {
            reference = new WeakReference<>(helper);
        }

        @Override
        public void run() {
            ToastHelper helper = reference.get();
            if (helper != null) {
                helper.innerShow();
            }
        }
    }
}
