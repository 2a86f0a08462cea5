package com.norvavel.sxyx.util;

/**
 * The hub's name for the image/video picker of com.norvavel.kjds.utils (one shared instance).
 */
public class ImageSelectHelper {

    public interface OnSelectListener extends com.norvavel.kjds.utils.ImageSelectHelper.OnSelectListener {
    }

    /**
     * Never instantiated; getInstance hands out the library's object.
     */
    private ImageSelectHelper() {
    }

    /**
     * Returns the library's shared instance itself, not a wrapper.
     */
    public static com.norvavel.kjds.utils.ImageSelectHelper getInstance() {
        return com.norvavel.kjds.utils.ImageSelectHelper.getInstance();
    }
}
