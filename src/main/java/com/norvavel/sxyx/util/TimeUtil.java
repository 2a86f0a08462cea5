/*
 * Formats and parses dates as strings for display. It gives the current date in a fixed UTC+8
 * zone, a date some days back or one day forward in the device's default zone, and a relative
 * "time ago" label for a millisecond timestamp. Each method builds its own SimpleDateFormat per
 * call, so no formatter is shared between calls or threads.
 */
package com.norvavel.sxyx.util;

import android.annotation.SuppressLint;
import android.content.Context;

import com.norvavel.sxyx.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

@SuppressLint("SimpleDateFormat")
public class TimeUtil {

    /**
     * Unit lengths in seconds, used by convertTime; MONTHS counts 28 days and YEARS twelve of
     * those, 336 days.
     */
    private static final int SECONDS = 1; //秒
    private static final int MINUTES = 60 * SECONDS; //分钟
    private static final int HOURS = 60 * MINUTES; //小时
    private static final int DAYS = 24 * HOURS; //天
    private static final int MONTHS = 28 * DAYS; //月
    private static final int YEARS = 12 * MONTHS; //年
    private static final int WEEKS = 7 * DAYS; //周

    private TimeUtil() {
    }

    /**
     * Fixed to GMT+08, so the date does not follow the device time zone.
     */
    public static String getNowTime() {
        Date now = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+08"));

        return sdf.format(now);
    }

    public static String getNowTime(String format) {
        Date now = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+08"));

        return sdf.format(now);
    }

    /**
     * Returns the date `day` days before now as yyyy-MM-dd; no zone is set, so the device default
     * zone decides the day, and a negative `day` moves forward.
     */
    public static String getBeforDay(int day) {
        // 设置日期格式

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date(); // 得到当前时间
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.DATE, -day);
        date = cal.getTime();
        String str = df.format(date); // 将日期转换为指定格式的日期字符串
        return str; // 输出
    }

    public static String getDateFormat(Date date, String format) {
        DateFormat df = new SimpleDateFormat(format);
        df.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        return df.format(date);
    }

    /**
     * Parses in the default zone; any parse error, including null input, is caught and null is
     * returned.
     */
    public static Date toDate(String dateStr) {
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            return dateFormat.parse(dateStr);
        } catch (Exception e) {
        }
        return null;
    }

    public static Date toDate(String dateStr, String format) {
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat(format);
            return dateFormat.parse(dateStr);
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * 获取指定日期的后一天
     * <p>
     * date like 2018-09-08
     *
     * @param date
     * @return
     */
    public static String getAfterDay(String date) {
        // 设置日期格式
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        // Calendar handles the rollover, so the last day of a month becomes the first day of the
        // next.
        Date currentDate = toDate(date);
        Calendar cal = Calendar.getInstance();
        cal.setTime(currentDate);
        cal.add(Calendar.DATE, 1);
        currentDate = cal.getTime();
        String str = df.format(currentDate); // 将日期转换为指定格式的日期字符串
        return str; // 输出
    }

    public static String convertTime(Context context, long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        StringBuilder builder = new StringBuilder();
        builder.append("  ");
        try {
            // Elapsed seconds; integer division makes lDays whole days despite the double type,
            // e.g. 3700 s gives lDays 0, hours 1, minutes 1 and the label "1 " plus hour_ago.
            long delTime = (System.currentTimeMillis() - time) / 1000;
            double lDays = delTime / (1 * DAYS);
            int hours = (int) ((delTime % (1 * DAYS) / (1 * HOURS)));
            int minutes = (int) ((delTime % (1 * DAYS) % (1 * HOURS) / (1 * MINUTES)));

            if (lDays < 1) {
                // Under a minute only the minute_ago text is shown, with no number; minutes count
                // only when hours is 0.
                if (hours == 0) {
                    if (minutes == 0) {
                        builder.append(context.getString(R.string.minute_ago));
                    } else {
                        builder.append(minutes).append(" ").append(context.getString(R.string.minute_ago));
                    }
                } else {
                    builder.append(hours).append(" ").append(context.getString(R.string.hour_ago));
                }
            } else if (lDays < 2) {
                Date date = new Date(time);
                builder.append(context.getString(R.string.yesterday)).append(" ");
                builder.append(date.getHours()).append(":");
                if (date.getMinutes() < 10) {
                    builder.append(0);
                }
                builder.append(date.getMinutes());
            } else {
                builder.append(sdf.format(new Date(time)));
            }
        } catch (Exception e) {
            // On any exception the raw millisecond value follows the two leading spaces.
            builder.append(time);
            e.printStackTrace();
        }


        return builder.toString();
    }
}
