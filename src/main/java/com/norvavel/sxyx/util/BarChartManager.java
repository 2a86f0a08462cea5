/*
 * Configures an MPAndroidChart BarChart once in the constructor, then fills it with one coloured
 * data set on each showBarChart call. A formatter maps each bar's x value back to a label supplied
 * by the caller. Callers must build entries with x = i + 1 so that the formatter finds labels[i].
 */
package com.norvavel.sxyx.util;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.util.List;

/**
 * Sets up a plain bar chart (x axis at the bottom, no grid, legend or description) and shows one
 * data set; the bar at x = i + 1 is labelled labels[i].
 */
public class BarChartManager {
    private final BarChart barChart;

    public BarChartManager(BarChart barChart) {
        this.barChart = barChart;
        barChart.getDescription().setEnabled(false);
        barChart.getLegend().setEnabled(false);
        barChart.setDrawGridBackground(false);
        barChart.setScaleEnabled(false);
        barChart.getAxisRight().setEnabled(false);
        // Bars start from zero, so their heights compare directly.
        barChart.getAxisLeft().setAxisMinimum(0);
        XAxis xAxis = barChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
    }

    public void showBarChart(List<BarEntry> entries, final String[] labels, String label, int color) {
        BarDataSet dataSet = new BarDataSet(entries, label);
        dataSet.setColor(color);
        XAxis xAxis = barChart.getXAxis();
        // Asks for one label per entry; false leaves the library free to adjust that count rather
        // than forcing it.
        xAxis.setLabelCount(entries.size(), false);
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // x = 1 maps to labels[0]. Rounding absorbs float jitter, so 2.9999 gives index 2.
                // An index out of range or a null label shows an empty string.
                int index = Math.round(value) - 1;
                return index >= 0 && index < labels.length && labels[index] != null ? labels[index] : "";
            }
        });
        barChart.setData(new BarData(dataSet));
        // Bars grow up from the axis over 1000 ms.
        barChart.animateY(1000, Easing.EasingOption.EaseInOutQuad);
    }
}
