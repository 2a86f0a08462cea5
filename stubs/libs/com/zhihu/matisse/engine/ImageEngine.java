// Stand-in for Matisse's ImageEngine: the image loader handed to the selector. The stand-in selector
// uses the platform's picker, which draws its own thumbnails, so the engine needs no members.
package com.zhihu.matisse.engine;

/**
 * Matisse's ImageEngine declares image-loading methods; this one declares none.
 */
public interface ImageEngine {
}
