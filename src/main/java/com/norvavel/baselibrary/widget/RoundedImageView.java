/*
 * ImageView that clips its image drawing to a rounded rectangle covering the whole view, with the
 * radius read from XML in pixels.
 */
package com.norvavel.baselibrary.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.norvavel.baselibrary.R;

/**
 * ImageView drawn with rounded corners (app:riv_corner_radius, 4dp by default).
 */
public class RoundedImageView extends ImageView {
    private final Path path = new Path();
    private final RectF rect = new RectF();
    private float radius;

    public RoundedImageView(Context context) {
        this(context, null);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundedImageView);
        // getDimension gives pixels, and the 4dp default is converted by density without rounding.
        radius = a.getDimension(R.styleable.RoundedImageView_riv_corner_radius, 4 * getResources().getDisplayMetrics().density);
        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The path is rebuilt on each draw so that size changes are followed, while the reused
        // Path and RectF avoid allocating during drawing.
        path.reset();
        rect.set(0, 0, getWidth(), getHeight());
        path.addRoundRect(rect, radius, radius, Path.Direction.CW);
        // The clip covers only onDraw, so the view's background, drawn earlier by View.draw, keeps
        // square corners; restore ends the clip.
        canvas.save();
        canvas.clipPath(path);
        super.onDraw(canvas);
        canvas.restore();
    }
}
