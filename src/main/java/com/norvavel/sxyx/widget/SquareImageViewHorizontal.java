/*
 * Passes the height spec for both dimensions, so the width is resolved under the height's
 * constraints. With an exact height, as in a fixed-height strip, the view comes out square, with
 * images centre-cropped.
 */
package com.norvavel.sxyx.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose width equals its height, for horizontal strips.
 */
public class SquareImageViewHorizontal extends ImageView {

    public SquareImageViewHorizontal(Context context) {
        this(context, null);
    }

    public SquareImageViewHorizontal(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, heightMeasureSpec);
    }
}
