// Stand-in for com.github.mikephil.charting (MPAndroidChart): an axis: its range (from the data unless set), its line and its labels.
package com.github.mikephil.charting.components;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public abstract class AxisBase extends ComponentBase {
    private boolean drawLabels = true, customMin, customMax;
    private int axisLineColor = 0xFF808080, labelCount = 6;
    private float axisLineWidth = 1f, min, max;
    private IAxisValueFormatter formatter;

    public void setDrawLabels(boolean enabled) {
        drawLabels = enabled;
    }

    public void setAxisLineColor(int color) {
        axisLineColor = color;
    }

    public void setAxisLineWidth(float width) {
        axisLineWidth = width;
    }

    /** Grid lines are not drawn by this stand-in. */
    public void setDrawGridLines(boolean enabled) {
    }

    public void setAxisMinimum(float min) {
        customMin = true;
        this.min = min;
    }

    public void setAxisMaximum(float max) {
        customMax = true;
        this.max = max;
    }

    public void setValueFormatter(IAxisValueFormatter formatter) {
        this.formatter = formatter;
    }

    /** Labels are always spread evenly from the minimum to the maximum. */
    public void setLabelCount(int count, boolean force) {
        // The count is kept as given here, while MPAndroidChart clamps it to between 2 and 25.
        labelCount = count;
    }

    /** Takes the data's range for the ends that were not set. */
    public void calculate(float dataMin, float dataMax) {
        if (!customMin) min = dataMin;
        if (!customMax) max = dataMax;
    }

    public float getAxisMinimum() {
        return min;
    }

    public float getAxisMaximum() {
        return max;
    }

    /** Draws the axis line (sizes in dp times density) from (x0, y0) to (x1, y1) and its labels beside it (left of a vertical axis, below a horizontal one). */
    public void render(Canvas c, Paint p, float density, float x0, float y0, float x1, float y1) {
        if (!isEnabled()) return;
        p.setStyle(Paint.Style.STROKE);
        p.setColor(axisLineColor);
        p.setStrokeWidth(axisLineWidth * density);
        c.drawLine(x0, y0, x1, y1, p);
        if (!drawLabels) return;
        boolean vertical = x0 == x1;
        p.setStyle(Paint.Style.FILL);
        p.setColor(textColor);
        p.setTextSize(textSize * density);
        p.setTextAlign(vertical ? Paint.Align.RIGHT : Paint.Align.CENTER);
        for (int i = 0; i < labelCount; i++) {
            float f = labelCount == 1 ? 0 : i / (float) (labelCount - 1);
            float value = min + (max - min) * f;
            String label = formatter != null ? formatter.getFormattedValue(value, this) : String.valueOf(value);
            if (vertical) c.drawText(label, x0 - 6, y0 + (y1 - y0) * f + p.getTextSize() / 3, p);
            else c.drawText(label, x0 + (x1 - x0) * f, y0 + p.getTextSize() + 6, p);
        }
    }
}
