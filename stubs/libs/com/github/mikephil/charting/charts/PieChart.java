// Stand-in for com.github.mikephil.charting (MPAndroidChart): a pie chart: one slice per entry, sized by its share of the total, with its label and value on it.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

public class PieChart extends Chart<PieData> {
    private boolean usePercentValues, drawEntryLabels = true, drawHole = true;
    private float rotationAngle = 270f, entryLabelTextSize = 13f;
    private int entryLabelColor = 0xFFFFFFFF;

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUsePercentValues(boolean enabled) {
        usePercentValues = enabled;
    }

    public void setRotationAngle(float angle) {
        rotationAngle = angle;
    }

    /**
     * Touch rotation never happens here; MPAndroidChart lets the user spin the pie by dragging
     * when this is on, as it is by default.
     */
    public void setRotationEnabled(boolean enabled) {
    }

    public void setDrawEntryLabels(boolean enabled) {
        drawEntryLabels = enabled;
    }

    public void setEntryLabelColor(int color) {
        entryLabelColor = color;
    }

    public void setEntryLabelTextSize(float size) {
        entryLabelTextSize = size;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
    }

    @Override
    void drawData(Canvas canvas) {
        RectF content = viewPort.getContentRect();
        float radius = Math.min(content.width(), content.height()) / 2 - 8 * density;
        float cx = content.centerX(), cy = content.centerY();
        RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        for (int i = 0; i < data.getDataSetCount(); i++) {
            PieDataSet set = data.getDataSetByIndex(i);
            float total = 0;
            for (int j = 0; j < set.getEntryCount(); j++) total += set.getEntryForIndex(j).getValue();
            if (total <= 0) continue;
            float angle = rotationAngle;
            for (int j = 0; j < set.getEntryCount(); j++) {
                PieEntry e = set.getEntryForIndex(j);
                float sweep = e.getValue() / total * 360f * phase;
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getColor(j));
                canvas.drawArc(oval, angle, sweep, true, paint);
                // Slice space is drawn here as a white outline over each slice; MPAndroidChart
                // leaves an empty gap between slices instead.
                if (set.getSliceSpace() > 0) {
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(set.getSliceSpace() * density);
                    paint.setColor(0xFFFFFFFF);
                    canvas.drawArc(oval, angle, sweep, true, paint);
                }
                double mid = Math.toRadians(angle + sweep / 2);
                float x = cx + (float) Math.cos(mid) * radius * 0.65f, y = cy + (float) Math.sin(mid) * radius * 0.65f;
                if (drawEntryLabels && e.getLabel() != null) {
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(entryLabelColor);
                    paint.setTextSize(entryLabelTextSize * density);
                    paint.setTextAlign(Paint.Align.CENTER);
                    canvas.drawText(e.getLabel(), x, y, paint);
                }
                data.drawValue(canvas, paint, density, usePercentValues ? e.getValue() / total * 100f : e.getValue(),
                        e, i, viewPort, x, y + 12 * density);
                angle += sweep;
            }
        }
        if (drawHole) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xFFFFFFFF);
            canvas.drawCircle(cx, cy, radius / 2, paint);
        }
    }
}
