package com.norvavel.sxyx.activity.home;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import backend.Backend;

/** Shared by the home tests: one backend per JVM, waiting on the main looper, list rows. */
final class HomeSupport {
    static Backend backend;

    static Backend start() {
        if (backend == null) backend = Backend.start();
        System.setProperty("sxyx.backend", backend.url());
        return backend;
    }

    /** Runs the main looper until the condition holds (or fails after 10 s). */
    static void waitFor(Callable<Boolean> cond) throws Exception {
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper();
            if (cond.call()) return;
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** The row view at an adapter position, after a layout pass. */
    static View row(RecyclerView rv, int position) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 5000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }
}
