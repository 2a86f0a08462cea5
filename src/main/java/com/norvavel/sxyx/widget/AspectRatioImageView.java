/*
 * Lets the normal ImageView measure run, then replaces the height with one computed from the
 * measured width and the two ratio fields. Each ratio setter requests a new layout.
 */
package com.norvavel.sxyx.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose height follows its width by widthRatio:heightRatio (square until set).
 */
public class AspectRatioImageView extends ImageView {
    private int widthRatio = 1;
    private int heightRatio = 1;

    public AspectRatioImageView(Context context) {
        this(context, null);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Crops to fill, since the view's shape is set by the ratio and not by the image.
        setScaleType(ScaleType.CENTER_CROP);
    }

    public void setWidthRatio(int widthRatio) {
        this.widthRatio = widthRatio;
        requestLayout();
    }

    public void setHeightRatio(int heightRatio) {
        this.heightRatio = heightRatio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        // Uses integer math: a width of 300 at 16:9 gives 300 * 9 / 16 = 168. widthRatio must not
        // be 0.
        setMeasuredDimension(width, width * heightRatio / widthRatio);
    }
}
