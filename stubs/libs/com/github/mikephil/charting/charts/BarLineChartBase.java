// Stand-in for com.github.mikephil.charting (MPAndroidChart): the base of the charts with axes: maps the entries' x and y into the area inside the axes.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;

public abstract class BarLineChartBase<T extends ChartData<? extends DataSet<? extends Entry>>> extends Chart<T> {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis(), axisRight = new YAxis();
    RectF area;

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    /**
     * No grid background is drawn in this stub either way; MPAndroidChart draws one when this is
     * enabled.
     */
    public void setDrawGridBackground(boolean enabled) {
    }

    /**
     * Dragging and scaling do nothing here whatever the value; in MPAndroidChart both are on by
     * default and let the user pan and zoom the chart.
     */
    public void setDragEnabled(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setHighlightPerDragEnabled(boolean enabled) {
    }

    /** The data's x and y range {xMin, xMax, yMin, yMax}, which a chart type may widen. */
    float[] bounds() {
        float[] b = {Float.MAX_VALUE, -Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE};
        for (int i = 0; i < data.getDataSetCount(); i++) {
            DataSet<? extends Entry> set = data.getDataSetByIndex(i);
            for (int j = 0; j < set.getEntryCount(); j++) {
                Entry e = set.getEntryForIndex(j);
                b[0] = Math.min(b[0], e.getX());
                b[1] = Math.max(b[1], e.getX());
                b[2] = Math.min(b[2], e.getY());
                b[3] = Math.max(b[3], e.getY());
            }
        }
        return b[0] > b[1] ? new float[]{0, 1, 0, 1} : b;
    }

    @Override
    void drawData(Canvas canvas) {
        float[] b = bounds();
        xAxis.calculate(b[0], b[1]);
        axisLeft.calculate(b[2], b[3]);
        axisRight.calculate(b[2], b[3]);
        float pad = 12 * density, text = 14 * density;
        area = new RectF(viewPort.getContentRect());
        area.inset(pad, pad);
        if (axisLeft.isEnabled()) area.left += 3 * text;
        if (axisRight.isEnabled()) area.right -= 3 * text;
        if (xAxis.isEnabled()) area.bottom -= text;
        xAxis.render(canvas, paint, density, area.left, area.bottom, area.right, area.bottom);
        axisLeft.render(canvas, paint, density, area.left, area.bottom, area.left, area.top);
        axisRight.render(canvas, paint, density, area.right, area.bottom, area.right, area.top);
        for (int i = 0; i < data.getDataSetCount(); i++) drawDataSet(canvas, i);
    }

    abstract void drawDataSet(Canvas canvas, int index);

    float px(float x) {
        float min = xAxis.getAxisMinimum(), max = xAxis.getAxisMaximum();
        return max == min ? area.centerX() : area.left + (x - min) / (max - min) * area.width();
    }

    /** The y position of a value, scaled by the animation phase. */
    float py(float y) {
        float min = axisLeft.getAxisMinimum(), max = axisLeft.getAxisMaximum();
        return max == min ? area.bottom : area.bottom - (y - min) / (max - min) * area.height() * phase;
    }
}
