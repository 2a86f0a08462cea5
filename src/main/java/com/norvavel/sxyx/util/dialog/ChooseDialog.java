package com.norvavel.sxyx.util.dialog;

import android.content.Context;
import android.support.annotation.NonNull;

import com.norvavel.sxyx.base.VH;

/**
 * The base library's list dialog, taking the hub's item listener (data = row position).
 */
public class ChooseDialog extends com.norvavel.baselibrary.util.dialog.ChooseDialog {

    public ChooseDialog(@NonNull Context context) {
        super(context);
    }

    public void setOnItemClickListener(final VH.OnItemClickListener listener) {
        // A null listener is passed on as null rather than wrapped; otherwise onClick is adapted
        // to the base listener type.
        super.setOnItemClickListener(listener == null ? null : listener::onClick);
    }
}
