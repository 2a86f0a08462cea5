/*
 * Converts between the shop's two date forms. toYMD turns a seconds string into "yyyy-MM-dd", and
 * isSameDay compares the first ten characters of two texts. IsToday and IsYesterday share daysAgo,
 * which counts whole days between a "yyyy-MM-dd" text and today in the default time zone.
 */
package com.norvavel.kjds.utils;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Dates of the shop: addtime is a unix time in seconds, adddate a "yyyy-MM-dd" text.
 */
@SuppressLint("SimpleDateFormat")
public class DateUtils {

    public static String toYMD(String seconds) {
        // Seconds times 1000 gives milliseconds, so "1700000000" becomes 1700000000000. A
        // non-numeric string throws NumberFormatException.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(Long.parseLong(seconds) * 1000));
    }

    public static boolean isSameDay(String date1, String date2) {
        // Either string being shorter than ten characters throws StringIndexOutOfBoundsException.
        return date1.substring(0, 10).equals(date2.substring(0, 10));
    }

    public static boolean IsToday(String day) throws ParseException {
        return daysAgo(day) == 0;
    }

    public static boolean IsYesterday(String day) throws ParseException {
        return daysAgo(day) == 1;
    }

    private static long daysAgo(String day) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        // Formatting and then parsing today drops the time of day, so both dates compared are at
        // midnight.
        Date today = format.parse(format.format(new Date()));
        Calendar cal = Calendar.getInstance();
        cal.setTime(format.parse(day));
        long diff = today.getTime() - cal.getTimeInMillis();
        // Rounding absorbs a daylight-saving hour, so a gap of 23 or 25 hours still gives 1 day.
        return Math.round(diff / (24 * 3600 * 1000.0));
    }
}
