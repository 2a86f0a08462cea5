package com.norvavel.sxyx.util;

/**
 * The hub's name for the image compressor of com.norvavel.kjds.utils.
 */
public class ImageCompressHelper extends com.norvavel.kjds.utils.ImageCompressHelper {

    /**
     * Empty sub-interface so hub code can name the listener from this package; any implementation
     * is also the library's listener.
     */
    public interface OnCompletionListener extends com.norvavel.kjds.utils.ImageCompressHelper.OnCompletionListener {
    }
}
