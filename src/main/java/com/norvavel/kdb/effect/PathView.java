/*
 * Draws its path field with an anti-aliased stroke paint on each draw pass, but only while
 * showPainterActually is true. Otherwise the view shows only what the base View draws.
 */
package com.norvavel.kdb.effect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * View that draws a path; the painter is shown only while showPainterActually is set.
 */
public class PathView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private boolean showPainterActually;

    public PathView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setShowPainterActually(boolean showPainterActually) {
        this.showPainterActually = showPainterActually;
        // invalidate schedules a redraw, so toggling the flag takes effect on screen without
        // waiting for some other draw trigger.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showPainterActually) canvas.drawPath(path, paint);
    }
}
