// Stand-in for com.github.mikephil.charting (MPAndroidChart): the data sets of a chart and how their values are written.
package com.github.mikephil.charting.data;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.Arrays;
import java.util.List;

public abstract class ChartData<T extends DataSet<? extends Entry>> {
    private final List<T> dataSets;
    private boolean drawValues = true;
    private int valueTextColor = 0xFF000000;
    private float valueTextSize = 9f;
    private IValueFormatter formatter;

    @SafeVarargs
    ChartData(T... dataSets) {
        this.dataSets = Arrays.asList(dataSets);
    }

    public int getDataSetCount() {
        return dataSets.size();
    }

    public T getDataSetByIndex(int index) {
        return dataSets.get(index);
    }

    /** The charts read the entries afresh on every draw, so there is nothing to recompute. */
    public void notifyDataChanged() {
    }

    public void setDrawValues(boolean enabled) {
        drawValues = enabled;
    }

    public void setValueTextColor(int color) {
        valueTextColor = color;
    }

    public void setValueTextSize(float size) {
        valueTextSize = size;
    }

    public void setValueFormatter(IValueFormatter formatter) {
        this.formatter = formatter;
    }

    /** Writes a value, through the formatter if one is set, centred at (x, y); sizes in dp times density. */
    public void drawValue(Canvas c, Paint p, float density, float value, Entry entry, int dataSetIndex,
                          ViewPortHandler viewPort, float x, float y) {
        if (!drawValues) return;
        p.setStyle(Paint.Style.FILL);
        p.setColor(valueTextColor);
        p.setTextSize(valueTextSize * density);
        p.setTextAlign(Paint.Align.CENTER);
        c.drawText(formatter != null ? formatter.getFormattedValue(value, entry, dataSetIndex, viewPort)
                : String.valueOf(value), x, y, p);
    }
}
