package com.norvavel.sxyx.util;

import com.norvavel.sxyx.AppApplication;

/**
 * The hub's AppUtil: the base library's, with the version read for this app.
 */
public class AppUtil extends com.norvavel.baselibrary.util.AppUtil {

    /**
     * Reads the version of the AppApplication instance, so the application must already be
     * created.
     */
    public static String getVersionName() {
        return getVersionName(AppApplication.getInstance());
    }

    public static int getVersionCode() {
        return getVersionCode(AppApplication.getInstance());
    }
}
