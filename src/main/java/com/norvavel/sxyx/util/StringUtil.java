/*
 * Static text helpers: a blank-string check, conversion from sp to pixels using the application's
 * font scale, and price formatting that sizes the currency sign and rescales the part from the
 * decimal point onward.
 */
package com.norvavel.sxyx.util;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.RelativeSizeSpan;

import com.norvavel.sxyx.AppApplication;

/**
 * 字符串帮助类
 */
public class StringUtil {

    private StringUtil() {

    }

    /**
     * Returns true for null, for an empty string, or for one made only of spaces, tabs, CR or LF;
     * other whitespace, such as a non-breaking space, counts as text.
     */
    public static boolean isEmpty(String str) {
        if (str == null || "".equals(str)) {
            return true;
        }
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (c != ' ' && c != '\t' && c != '\r' && c != '\n') {
                return false;
            }
        }
        return true;
    }


    public static int sp2px(float spValue) {
        final float fontScale = AppApplication.getInstance().getResources().getDisplayMetrics().scaledDensity;
        // Adding 0.5 before the int cast rounds positive values to the nearest integer; for
        // example, 11sp at scale 2.75 gives 30.25 + 0.5, which is 30 px.
        return (int) (spValue * fontScale + 0.5f);
    }

    public static SpannableStringBuilder changTVsize(String str, float size) {
        // A price with no decimal point gets ".00"; for example, "¥12" becomes "¥12.00".
        if (!str.contains(".")) {
            str += ".00";
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(str);
            // str must contain "¥", or indexOf returns -1 and setSpan throws; the sign is set to a
            // fixed 11sp.
            builder.setSpan(new AbsoluteSizeSpan(sp2px(11)), str.indexOf("¥"), str.indexOf("¥") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // This is always true after the append above; in "¥12.50" the span covers ".50" and scales
        // it by size.
        if (str.contains(".")) {
            builder.setSpan(new RelativeSizeSpan(size), str.indexOf("."), str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return builder;
    }

    /**
     * Same as the two-argument form, except the currency sign gets units sp in place of a fixed
     * 11sp.
     */
    public static SpannableStringBuilder changTVsize(String str, float size, int units) {
        if (!str.contains(".")) {
            str += ".00";
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(str);

            builder.setSpan(new AbsoluteSizeSpan(sp2px(units)), str.indexOf("¥"), str.indexOf("¥") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (str.contains(".")) {
            builder.setSpan(new RelativeSizeSpan(size), str.indexOf("."), str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return builder;
    }
}
