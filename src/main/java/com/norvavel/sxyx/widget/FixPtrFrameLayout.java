package com.norvavel.sxyx.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The hub's name for the pull-to-refresh frame that leaves horizontal swipes to its children.
 */
public class FixPtrFrameLayout extends com.norvavel.baselibrary.widget.FixPtrFrameLayout {

    /**
     * Both constructors only forward to the base library's frame layout.
     */
    public FixPtrFrameLayout(Context context) {
        super(context);
    }

    public FixPtrFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
