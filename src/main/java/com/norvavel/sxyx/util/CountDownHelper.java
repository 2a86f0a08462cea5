/*
 * Chooses between a running countdown and an "over" message. start parses the end time and works
 * out the milliseconds left. It then either starts the CountdownView with an end listener or hides
 * it at once. showOver is the shared switch that both paths use.
 */
package com.norvavel.sxyx.util;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.norvavel.sxyx.R;

import java.util.Date;

import cn.iwgang.countdownview.CountdownView;

/**
 * Counts down to end_time ("yyyy-MM-dd HH:mm:ss", or "yyyy-MM-dd" meaning the end of that day);
 * once it has passed, the countdown is hidden and overTips says so.
 */
public class CountDownHelper {

    public static void start(final CountdownView countdownView, final TextView overTips, String endTime, final Context context) {
        Date end = TimeUtil.toDate(endTime, "yyyy-MM-dd HH:mm:ss");
        if (end == null) {
            // A date-only string counts as the end of that day: its midnight plus 24 hours, which
            // is the midnight that follows it.
            end = TimeUtil.toDate(endTime);
            if (end != null) end = new Date(end.getTime() + 24 * 60 * 60 * 1000L);
        }
        // An end time that cannot be parsed counts as already over.
        long left = end == null ? 0 : end.getTime() - System.currentTimeMillis();
        if (left > 0) {
            overTips.setVisibility(View.GONE);
            countdownView.setVisibility(View.VISIBLE);
            countdownView.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
                @Override
                public void onEnd(CountdownView cv) {
                    showOver(cv, overTips, context);
                }
            });
            countdownView.start(left);
        } else {
            // Stops any countdown still running in a reused view before the over message shows.
            countdownView.stop();
            showOver(countdownView, overTips, context);
        }
    }

    private static void showOver(CountdownView countdownView, TextView overTips, Context context) {
        countdownView.setVisibility(View.GONE);
        overTips.setVisibility(View.VISIBLE);
        overTips.setText(context.getString(R.string.countdown_over));
    }
}
