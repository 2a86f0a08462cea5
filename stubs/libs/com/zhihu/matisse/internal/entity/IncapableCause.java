// Stand-in for Matisse's IncapableCause: why a filter refused a picked item; shown as a toast.
package com.zhihu.matisse.internal.entity;

import android.content.Context;
import android.widget.Toast;

public class IncapableCause {
    private final String mMessage;

    public IncapableCause(String message) {
        mMessage = message;
    }

    public static void handleCause(Context context, IncapableCause cause) {
        // A null cause throws here, where Matisse returns without showing anything.
        Toast.makeText(context, cause.mMessage, Toast.LENGTH_SHORT).show();
    }
}
