package com.norvavel.sxyx.tool;

import android.content.Context;

import jiguang.chat.utils.JIMHelp;

/**
 * Opens a one-to-one chat with a user (the app's chat through JIMHelp).
 */
public class RongCloudHelper {

    /**
     * Passes userId and displayName straight to JIMHelp's chat.
     */
    public static void startCustomService(Context context, String userId, String displayName) {
        JIMHelp.getInstance().toChat(context, userId, displayName);
    }
}
