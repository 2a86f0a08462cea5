/*
 * Builds and immediately shows dialogs through static calls, and returns each shown dialog so the
 * caller can dismiss it later. The three shorter AlertDialog overloads forward to the two full
 * ones. One full overload takes strings and the other takes string resource ids, and both wire an
 * optional DialogHelperCallback to the positive and negative buttons. The remaining calls build a
 * plain Dialog from a layout: a tip that closes itself after a delay, a loading spinner that
 * leaves the background undimmed, and a user type chooser that reports choices 1, 2 or 3 through
 * DialogHelperChoiceCallback.
 */
package com.norvavel.sxyx.util.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvavel.sxyx.R;

public final class DialogHelper {
    /**
     * 显示无标题的提示Dialog
     */
    public static AlertDialog show(Context context, String message, @Nullable String positive) {
        // Passes a null title, negative label and callback, so the positive button gets no
        // listener and tapping it only closes the dialog.
        return show(context, null, message, positive, null, null);
    }

    /**
     * 显示无标题、带确定和取消按钮的Dialog
     */
    public static AlertDialog show(Context context, String message, @Nullable String positive, @Nullable String negative, DialogHelperCallback callback) {
        return show(context, null, message, positive, negative, callback);
    }

    /**
     * 使用字符串资源显示空标题的Dialog
     */
    public static AlertDialog show(Context context, @StringRes int message, @StringRes int positive, @StringRes int negative, DialogHelperCallback callback) {
        // Uses R.string.empty as the title resource so this call can reach the all-resource
        // overload, which has no title-less form.
        return show(context, R.string.empty, message, positive, negative, callback);
    }

    /**
     * With a null callback both buttons get null listeners and only close the dialog. Otherwise
     * the positive button maps to onConfirm and the negative button to onCancel.
     */
    public static AlertDialog show(Context context, @Nullable String title, String message, @Nullable String positive, @Nullable String negative, DialogHelperCallback callback) {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positive, callback == null ? null : new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onConfirm();
                    }
                })
                .setNegativeButton(negative, callback == null ? null : new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onCancel();
                    }
                }).show();
    }

    /**
     * Same wiring as the string overload, but each int is looked up as a string resource, so every
     * argument must be a valid id.
     */
    public static AlertDialog show(Context context, @StringRes int title, @StringRes int message, @StringRes int positive, @StringRes int negative, DialogHelperCallback callback) {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positive, callback == null ? null : new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onConfirm();
                    }
                })
                .setNegativeButton(negative, callback == null ? null : new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onCancel();
                    }
                }).show();
    }

    /**
     * 短暂显示后自动关闭的文本提示Dialog
     *
     * @param text 文本内容
     */
    public static Dialog showTip(Activity activity, String text) {
        final Dialog dialog = new Dialog(activity, R.style.dialog);
        dialog.setContentView(R.layout.dialog_tip);
        TextView tv_tip = dialog.getWindow().findViewById(R.id.tv_tip);
        tv_tip.setText(text);
        dialog.show();
        // The Handler binds to the calling thread's looper, so showTip needs a thread with one,
        // normally the main thread. The dialog is dismissed 800 ms after showing whether or not
        // the caller kept it.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                dialog.dismiss();
            }
        }, 800);
        return dialog;
    }

    /**
     * 背景不变暗的加载Dialog
     */
    public static Dialog showLoading(Activity activity) {
        Dialog dialog = new Dialog(activity, R.style.loading);
        dialog.setContentView(R.layout.loading);
        // Outside taps do not close the loading dialog; the caller ends it by dismissing the
        // returned dialog.
        dialog.setCanceledOnTouchOutside(false);
        // A zero dim amount keeps the activity behind fully visible. It is set before show() so it
        // is in place when the window appears.
        dialog.getWindow().getAttributes().dimAmount = 0.0f;
        ImageView iv_loading = dialog.getWindow().findViewById(R.id.iv_loading);
        // The cast requires the background of iv_loading in the loading layout to be an
        // AnimationDrawable. The frame animation is started before the dialog is shown.
        AnimationDrawable drawable = (AnimationDrawable) iv_loading.getBackground();
        drawable.start();
        dialog.show();
        return dialog;
    }

    /**
     * 选择用户身份的Dialog
     */
    public static Dialog chooseUserType(final Activity activity, final DialogHelperChoiceCallback callback) {
        final Dialog dialog = new Dialog(activity, R.style.dialog);
        View contentView = LayoutInflater.from(activity)
                .inflate(R.layout.dialog_choose_user_type, activity.getWindow().findViewById(android.R.id.content), false);
        dialog.setContentView(contentView);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // The window attributes are edited in place before show(), making the chooser full width,
        // content height and centred.
        params.gravity = Gravity.CENTER;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only iv_close dismisses. A choice only reports its code, so the caller closes
                // the returned dialog after handling it: tv_purchase gives 1, tv_supply 2 and
                // tv_service 3.
                switch (v.getId()) {
                    case R.id.iv_close:
                        dialog.dismiss();
                        break;
                    case R.id.tv_purchase:
                        if (callback != null) {
                            callback.onChoose(1);
                        }
                        break;
                    case R.id.tv_supply:
                        if (callback != null) {
                            callback.onChoose(2);
                        }
                        break;
                    case R.id.tv_service:
                        if (callback != null) {
                            callback.onChoose(3);
                        }
                        break;
                }
            }
        };
        contentView.findViewById(R.id.iv_close).setOnClickListener(listener);
        contentView.findViewById(R.id.tv_purchase).setOnClickListener(listener);
        contentView.findViewById(R.id.tv_supply).setOnClickListener(listener);
        contentView.findViewById(R.id.tv_service).setOnClickListener(listener);
        dialog.show();
        return dialog;
    }

    public interface DialogHelperCallback {
        void onConfirm();

        void onCancel();
    }

    /**
     * Extends DialogHelperCallback, so implementers must also supply onConfirm and onCancel even
     * though chooseUserType only calls onChoose.
     */
    public interface DialogHelperChoiceCallback extends DialogHelperCallback {
        /**
         * 点击选中项
         *
         * @param position 1:采购商,2:货源端,3:服务商
         */
        void onChoose(int position);
    }
}
