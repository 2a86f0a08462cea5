// Stand-in for com.github.mikephil.charting (MPAndroidChart): a line chart: each data set drawn as a line through its points, with circles and values.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

public class LineChart extends BarLineChartBase<LineData> {
    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    void drawDataSet(Canvas canvas, int index) {
        LineDataSet set = data.getDataSetByIndex(index);
        Path line = new Path();
        for (int j = 0; j < set.getEntryCount(); j++) {
            Entry e = set.getEntryForIndex(j);
            if (j == 0) line.moveTo(px(e.getX()), py(e.getY()));
            else line.lineTo(px(e.getX()), py(e.getY()));
        }
        if (set.isDrawFilledEnabled() && set.getEntryCount() > 0) {
            Path fill = new Path(line);
            fill.lineTo(px(set.getEntryForIndex(set.getEntryCount() - 1).getX()), area.bottom);
            fill.lineTo(px(set.getEntryForIndex(0).getX()), area.bottom);
            fill.close();
            paint.setStyle(Paint.Style.FILL);
            // The fill takes the line's own colour at alpha 0x55 here; MPAndroidChart uses the
            // data set's separate fill colour and fill alpha.
            paint.setColor(set.getColor(0) & 0x55FFFFFF);
            canvas.drawPath(fill, paint);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(set.getColor(0));
        paint.setStrokeWidth(set.getLineWidth() * density);
        canvas.drawPath(line, paint);
        for (int j = 0; j < set.getEntryCount(); j++) {
            Entry e = set.getEntryForIndex(j);
            float x = px(e.getX()), y = py(e.getY());
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(set.getCircleColor());
            canvas.drawCircle(x, y, 4 * density, paint);
            if (set.isDrawCircleHoleEnabled()) {
                paint.setColor(set.getCircleHoleColor());
                canvas.drawCircle(x, y, 2 * density, paint);
            }
            data.drawValue(canvas, paint, density, e.getY(), e, index, viewPort, x, y - 6 * density);
        }
    }
}
