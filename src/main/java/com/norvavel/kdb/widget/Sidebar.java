package com.norvavel.kdb.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The shop-keeping module's name for the letter index.
 */
public class Sidebar extends com.norvavel.sxyx.widget.Sidebar {

    /**
     * Only forwards to the shared letter index. The two-argument constructor is the one layout
     * inflation uses.
     */
    public Sidebar(Context context) {
        super(context);
    }

    public Sidebar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
