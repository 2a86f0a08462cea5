package com.norvavel.baselibrary.util.glide;

import com.zhihu.matisse.engine.ImageEngine;

/**
 * The image engine handed to the Matisse picker; the picker in this build draws its own
 * thumbnails, so the engine has nothing to load.
 */
public class GlideEngine implements ImageEngine {
}
