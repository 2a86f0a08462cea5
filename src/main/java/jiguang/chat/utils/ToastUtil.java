/*
 * Shows the given text as a short toast in the given context.
 */
package jiguang.chat.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * The chat module's toasts.
 */
public class ToastUtil {
    public static void shortToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
