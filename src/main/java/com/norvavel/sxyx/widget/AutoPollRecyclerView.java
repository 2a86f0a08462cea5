/*
 * Scrolls itself in small steps on the UI thread. start posts a repeating task that scrolls 2 px
 * on both axes about every 16 ms. stop clears the flag and removes the pending task.
 */
package com.norvavel.sxyx.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * RecyclerView that keeps scrolling by itself once start() is called (its adapters report
 * endless counts).
 */
public class AutoPollRecyclerView extends RecyclerView {
    private static final long TIME_AUTO_POLL = 16;
    private boolean running;

    private final Runnable autoPollTask = new Runnable() {
        @Override
        public void run() {
            // The flag is checked on each tick, so a task already posted stops rescheduling after
            // stop().
            if (running) {
                scrollBy(2, 2);
                postDelayed(this, TIME_AUTO_POLL);
            }
        }
    };

    public AutoPollRecyclerView(Context context) {
        this(context, null);
    }

    public AutoPollRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void start() {
        // Removing any pending task first keeps repeated start calls from running two loops at
        // once.
        stop();
        running = true;
        postDelayed(autoPollTask, TIME_AUTO_POLL);
    }

    public void stop() {
        running = false;
        removeCallbacks(autoPollTask);
    }
}
