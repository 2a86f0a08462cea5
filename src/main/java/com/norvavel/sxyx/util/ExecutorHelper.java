package com.norvavel.sxyx.util;

/**
 * The hub's name for the shared background pool.
 */
public class ExecutorHelper extends com.norvavel.baselibrary.util.ExecutorHelper {

    /**
     * Private so the class is never instantiated.
     */
    private ExecutorHelper() {
    }
}
