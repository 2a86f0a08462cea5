/*
 * Converts dp to pixels with screen density, rounding: 10dp at density 1.5 gives 15.
 */
package com.norvavel.baselibrary.util;

import android.content.Context;

/**
 * 尺寸转换
 */
public class DisplayUtil {

    public static int dp2px(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
