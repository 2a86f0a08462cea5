/*
 * RelativeLayout that clips its whole drawing to a rounded rectangle the size of the view,
 * covering its background, its own content and its children, with the radius read from XML in
 * pixels.
 */
package com.norvavel.baselibrary.widget.cardview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.norvavel.baselibrary.R;

/**
 * RelativeLayout whose content is clipped to rounded corners (app:qmui_radius, 8dp by default).
 */
public class QMUIRelativeLayout extends RelativeLayout {
    private final Path path = new Path();
    private final RectF rect = new RectF();
    private float radius;

    public QMUIRelativeLayout(Context context) {
        this(context, null);
    }

    public QMUIRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.QMUIRelativeLayout);
        // getDimension gives pixels; the 8dp default is converted by density without rounding.
        radius = a.getDimension(R.styleable.QMUIRelativeLayout_qmui_radius, 8 * getResources().getDisplayMetrics().density);
        a.recycle();
        // A layout left marked will-not-draw can be drawn through dispatchDraw alone, skipping the
        // draw override below and its clip.
        setWillNotDraw(false);
    }

    @Override
    public void draw(Canvas canvas) {
        path.reset();
        rect.set(0, 0, getWidth(), getHeight());
        path.addRoundRect(rect, radius, radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(path);
        super.draw(canvas);
        canvas.restore();
    }
}
