// Stand-in for com.github.chrisbanes.photoview (PhotoView): told where on the photo a tap fell, as fractions of its width and height.
package com.github.chrisbanes.photoview;

import android.widget.ImageView;

public interface OnPhotoTapListener {
    void onPhotoTap(ImageView view, float x, float y);
}
