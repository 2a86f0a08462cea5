package com.norvavel.baselibrary.util;

/**
 * The base library's name for the app's string helper (com.norvavel.sxyx.util.StringUtil).
 */
public class StringUtil {

    private StringUtil() {
    }

    /**
     * True for null, "" or only spaces, tabs, CR and LF.
     */
    public static boolean isEmpty(String str) {
        // This delegates entirely, so a change to the app's isEmpty changes this result as well.
        return com.norvavel.sxyx.util.StringUtil.isEmpty(str);
    }
}
