package com.norvavel.sxyx.util.glide;

import android.content.Context;

/**
 * The hub's name for the rotating Glide transformation.
 */
public class RotateTransformation extends com.norvavel.baselibrary.util.glide.RotateTransformation {

    /**
     * The angle goes unchanged to the base library's constructor.
     */
    public RotateTransformation(Context context, float rotateRotationAngle) {
        super(context, rotateRotationAngle);
    }
}
