package com.norvavel.sxyx.util.dialog;

import android.app.Activity;

/**
 * Bottom list of choices; the listener gets the chosen row position. It is the drop list without
 * the highlight of a current row.
 */
public class ChoosePopupWindow extends DropPopupWindow {

    public ChoosePopupWindow(Activity activity) {
        super(activity);
        // The selected row gets plain grey (0xff666666), so no current row stands out.
        setSelectColor(0xff666666);
    }
}
