/*
 * Draws a ring centred in the view, a tenth of its smaller side thick: a full gradient background
 * ring, a gradient arc clockwise from the top for the progress clamped to 0..1, and a text label a
 * fifth of that side high. Each setter replaces one piece of state and redraws. Colours arrive as
 * strings for Color.parseColor.
 */
package com.norvavel.sxyx.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * Progress ring drawn with gradients: a full background ring, an arc for the progress (0..1)
 * and a coloured label in the middle.
 */
public class GradientProgressBarView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int[] backgroundColors = {Color.LTGRAY, Color.LTGRAY};
    private int[] angleColors = {Color.GRAY, Color.GRAY};
    private float progress;
    private int textColor = Color.BLACK;
    private String text = "";

    public GradientProgressBarView(Context context) {
        this(context, null);
    }

    public GradientProgressBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBackgroundShader(String startColor, String endColor) {
        // Color.parseColor throws IllegalArgumentException on a string it cannot read, and then
        // the old colours stay in place.
        backgroundColors = new int[]{Color.parseColor(startColor), Color.parseColor(endColor)};
        invalidate();
    }

    public void setAngleShader(String startColor, String endColor) {
        angleColors = new int[]{Color.parseColor(startColor), Color.parseColor(endColor)};
        invalidate();
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    public void setTextAndColor(String color, String text) {
        this.textColor = Color.parseColor(color);
        this.text = text;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 10;
        // The ring is inset by half the stroke so the thick line stays inside the view: a 200x100
        // view gives size 100 and stroke 10, with the oval from (55,5) to (145,95).
        float left = (getWidth() - size) / 2 + stroke / 2;
        float top = (getHeight() - size) / 2 + stroke / 2;
        oval.set(left, top, left + size - stroke, top + size - stroke);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setStrokeCap(Paint.Cap.ROUND);

        // A new gradient is built on every draw, running diagonally from the oval's top-left to
        // its bottom-right.
        paint.setShader(new LinearGradient(oval.left, oval.top, oval.right, oval.bottom, backgroundColors[0], backgroundColors[1], Shader.TileMode.CLAMP));
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setShader(new LinearGradient(oval.left, oval.top, oval.right, oval.bottom, angleColors[0], angleColors[1], Shader.TileMode.CLAMP));
        // Progress outside 0..1 is clamped: 0.25 sweeps 90 degrees and 1.4 sweeps a full circle.
        canvas.drawArc(oval, -90, 360 * Math.max(0, Math.min(progress, 1)), false, paint);

        // The shader must be cleared, or it would paint the text in place of textColor.
        paint.setShader(null);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(textColor);
        paint.setTextSize(size / 5);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(text, getWidth() / 2f, getHeight() / 2f - (paint.descent() + paint.ascent()) / 2, paint);
    }
}
