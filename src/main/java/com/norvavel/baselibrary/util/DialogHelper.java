/*
 * Builds and immediately shows AlertDialogs. The overloads funnel into two builders, one taking
 * text and one taking string resource ids, which set the confirm and cancel buttons and route
 * clicks to a DialogHelperCallback. Each returns the dialog already showing, so the caller can
 * dismiss it later.
 */
package com.norvavel.baselibrary.util;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v7.app.AlertDialog;

/**
 * Dialog工具类
 */

public final class DialogHelper {

    public static AlertDialog show(Context context, String message, @Nullable String confirm) {
        return show(context, null, message, confirm, null, null);
    }

    public static AlertDialog show(Context context, String message, @Nullable String confirm, @Nullable String cancel, final DialogHelperCallback callback) {
        return show(context, null, message, confirm, cancel, callback);
    }


    public static AlertDialog show(Context context, @StringRes int messageRes, @StringRes int confirmRes, @StringRes int cancelRes, final DialogHelperCallback callback) {
        // The empty-string title selects the resource-id builder below rather than the text one.
        return show(context, "", messageRes, confirmRes, cancelRes, callback);
    }

    /**
     * A null button label leaves that button out; with a null callback the buttons still close the
     * dialog when pressed but notify no one.
     */
    public static AlertDialog show(Context context, @Nullable String title, String message, @Nullable String confirm, @Nullable String cancel, final DialogHelperCallback callback) {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(confirm, callback == null ? null : new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // AlertDialog dismisses itself after a button press, so callbacks need not
                        // call dismiss.
                        callback.onConfirm();
                    }
                })
                .setNegativeButton(cancel, callback == null ? null : new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the negative button reaches onCancel; the back key or an outside
                        // touch does not, since no cancel listener is set.
                        callback.onCancel();
                    }
                })
                .show();
    }

    /**
     * Mirrors the text builder, with the builder resolving the message and labels from string
     * resources.
     */
    public static AlertDialog show(Context context, String title, @StringRes int messageRes, @StringRes int confirmRes, @StringRes int cancelRes, final DialogHelperCallback callback) {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(messageRes)
                .setPositiveButton(confirmRes, callback == null ? null : new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onConfirm();
                    }
                })
                .setNegativeButton(cancelRes, callback == null ? null : new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onCancel();
                    }
                })
                .show();
    }

    public interface DialogHelperCallback {
        void onConfirm();

        void onCancel();
    }
}
