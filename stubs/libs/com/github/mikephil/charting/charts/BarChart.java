// Stand-in for com.github.mikephil.charting (MPAndroidChart): a bar chart: one bar per entry, from zero up to its value, with the value above it.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

public class BarChart extends BarLineChartBase<BarData> {
    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Half a bar of room at each end, and the bars start at zero. */
    @Override
    float[] bounds() {
        float[] b = super.bounds();
        return new float[]{b[0] - 0.5f, b[1] + 0.5f, Math.min(0, b[2]), Math.max(0, b[3])};
    }

    @Override
    void drawDataSet(Canvas canvas, int index) {
        BarDataSet set = data.getDataSetByIndex(index);
        float half = (px(1) - px(0)) * 0.85f / 2;
        for (int j = 0; j < set.getEntryCount(); j++) {
            BarEntry e = set.getEntryForIndex(j);
            float x = px(e.getX()), top = py(e.getY());
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(set.getColor(j));
            canvas.drawRect(x - half, Math.min(top, py(0)), x + half, Math.max(top, py(0)), paint);
            data.drawValue(canvas, paint, density, e.getY(), e, index, viewPort, x, top - 4 * density);
        }
    }
}
