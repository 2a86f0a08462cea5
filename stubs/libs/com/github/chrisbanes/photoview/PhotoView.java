// Stand-in for com.github.chrisbanes.photoview (PhotoView): an ImageView that zooms with a pinch (1x to 3x) and
// reports taps with their place on the photo.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

public class PhotoView extends ImageView {
    private final ScaleGestureDetector scaleDetector;
    private float touchX, touchY;
    /** Set while a touch sequence pinches, so its release is not taken for a tap. */
    private boolean pinched;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = Math.max(1f, Math.min(3f, getScaleX() * detector.getScaleFactor()));
                setScaleX(scale);
                setScaleY(scale);
                pinched = true;
                return true;
            }
        });
    }

    public void setOnPhotoTapListener(final OnPhotoTapListener listener) {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pinched) return;
                RectF photo = new RectF(0, 0, getWidth(), getHeight());
                if (getDrawable() != null) {
                    photo.set(getDrawable().getBounds());
                    getImageMatrix().mapRect(photo);
                    photo.offset(getPaddingLeft(), getPaddingTop());
                }
                // Taps outside the photo are reported here too, with fractions below 0 or above 1;
                // PhotoView calls onPhotoTap only for taps inside the displayed photo.
                listener.onPhotoTap(PhotoView.this, photo.width() == 0 ? 0 : (touchX - photo.left) / photo.width(),
                        photo.height() == 0 ? 0 : (touchY - photo.top) / photo.height());
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            touchX = event.getX();
            touchY = event.getY();
            pinched = false;
        }
        scaleDetector.onTouchEvent(event);
        if (pinched) cancelLongPress();
        return super.onTouchEvent(event) || pinched;
    }
}
