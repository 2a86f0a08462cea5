/*
 * Draws a grey full ring, a coloured arc for progress out of max running clockwise from the top,
 * and, if enabled, the whole percent centred as text. Each setter stores one value and asks for a
 * redraw, and onDraw reads every field again on each pass.
 */
package com.norvavel.sxyx.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round progress ring with an optional percent label in the middle.
 */
public class CircleProgressBar extends View {
    /**
     * All three drawing steps share this Paint, so onDraw sets its style, width and colour again
     * before each use.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float roundWidth = 6;
    private boolean showText;
    private float textSize = 15;
    private int textColor = 0xFFFFFFFF;
    private int cricleColor = 0xFFDDDDDD;
    private int cricleProgressColor = 0xFF2C83F2;
    private long max = 100;
    private long progress;

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRoundWidth(float roundWidth) {
        this.roundWidth = roundWidth;
        invalidate();
    }

    public void setShowText(boolean showText) {
        this.showText = showText;
        invalidate();
    }

    /**
     * In sp.
     */
    public void setTextSize(float textSize) {
        this.textSize = textSize;
        invalidate();
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        invalidate();
    }

    public void setCricleColor(int cricleColor) {
        this.cricleColor = cricleColor;
        invalidate();
    }

    public void setCricleProgressColor(int cricleProgressColor) {
        this.cricleProgressColor = cricleProgressColor;
        invalidate();
    }

    public void setMax(long max) {
        this.max = max;
        postInvalidate();
    }

    public void setProgress(long progress) {
        // Clamped only from above. postInvalidate lets this be called from a thread other than the
        // UI thread.
        this.progress = Math.min(progress, max);
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float center = Math.min(getWidth(), getHeight()) / 2f;
        // Half the stroke is taken off so the ring fits the smaller side: a 100x80 view with width
        // 6 gives centre 40 and radius 37.
        float radius = center - roundWidth / 2;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(roundWidth);
        paint.setColor(cricleColor);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);

        // Truncating long division: 37 of 200 gives 3700 / 200 = 18, so the arc sweeps 64.8
        // degrees. A max of zero or less shows 0 instead of dividing by zero.
        int percent = max > 0 ? (int) (progress * 100 / max) : 0;
        paint.setColor(cricleProgressColor);
        oval.set(getWidth() / 2f - radius, getHeight() / 2f - radius, getWidth() / 2f + radius, getHeight() / 2f + radius);
        canvas.drawArc(oval, -90, 360 * percent / 100f, false, paint);

        if (showText) {
            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(0);
            paint.setColor(textColor);
            paint.setTextSize(textSize * getResources().getDisplayMetrics().scaledDensity);
            paint.setTextAlign(Paint.Align.CENTER);
            // Ascent is negative, so subtracting half of descent plus ascent centres the glyphs
            // vertically on the middle.
            canvas.drawText(percent + "%", getWidth() / 2f, getHeight() / 2f - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }
}
