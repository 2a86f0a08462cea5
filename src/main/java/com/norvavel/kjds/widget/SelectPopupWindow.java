package com.norvavel.kjds.widget;

import android.app.Activity;

/**
 * The gallery/camera chooser of the shop screens: the app's own one.
 */
public class SelectPopupWindow extends com.norvavel.sxyx.util.dialog.SelectPopupWindow {

    /**
     * Only passes the activity on; all behaviour comes from the superclass.
     */
    public SelectPopupWindow(Activity activity) {
        super(activity);
    }
}
