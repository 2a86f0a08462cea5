/*
 * Android broadcast receiver whose onReceive does nothing with the context or intent, so every
 * broadcast it gets is dropped.
 */
package com.norvavel.sxyx.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 类描述：强制下线广播
 */
public class ForceOfflineReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
