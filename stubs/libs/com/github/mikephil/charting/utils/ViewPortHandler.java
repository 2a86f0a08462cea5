// Stand-in for com.github.mikephil.charting (MPAndroidChart): the chart's drawing area, handed to value formatters.
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

public class ViewPortHandler {
    /**
     * This rectangle always stays empty here, while MPAndroidChart's chart sets it to the drawing
     * area.
     */
    private final RectF contentRect = new RectF();

    public RectF getContentRect() {
        return contentRect;
    }
}
