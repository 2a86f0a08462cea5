/*
 * Formats a numeric string to two decimals: "5" becomes "5.00", and non-numeric input makes
 * parseDouble throw.
 */
package com.norvavel.baselibrary.util;

import java.text.DecimalFormat;

/**
 * 格式化格式的工具类
 */

public class FormatUtil {
    /**
     * 转2位小数
     *
     * @param lng
     * @return
     */
    public static String TowP(String lng) {
        DecimalFormat df = new DecimalFormat("0.00");
        return df.format(Double.parseDouble(lng));
    }
}
