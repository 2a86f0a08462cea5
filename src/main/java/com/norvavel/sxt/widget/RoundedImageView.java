package com.norvavel.sxt.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The trade module's name for the rounded-corner ImageView.
 */
public class RoundedImageView extends com.norvavel.baselibrary.widget.RoundedImageView {

    /**
     * Only these two constructors are passed on. Layout inflation uses the one taking an
     * AttributeSet.
     */
    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
