/*
 * Glide transformation that rotates a bitmap by a fixed angle in degrees through a Matrix.
 * Equality, hash and disk cache key all come from the angle, so Glide caches each angle
 * separately.
 */
package com.norvavel.baselibrary.util.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

/**
 * Glide transformation that rotates the bitmap by the given angle.
 */
public class RotateTransformation extends BitmapTransformation {
    private final float rotateRotationAngle;

    public RotateTransformation(Context context, float rotateRotationAngle) {
        this.rotateRotationAngle = rotateRotationAngle;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        Matrix matrix = new Matrix();
        // postRotate takes degrees and turns about the origin; createBitmap then shifts the result
        // so that it fits its new bounds.
        matrix.postRotate(rotateRotationAngle);
        // Output size comes from the rotated bounds, not from outWidth and outHeight: a 200×100
        // bitmap rotated by 90 becomes 100×200. Filtering smooths angles that are not right
        // angles.
        return Bitmap.createBitmap(toTransform, 0, 0, toTransform.getWidth(), toTransform.getHeight(), matrix, true);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RotateTransformation && ((RotateTransformation) o).rotateRotationAngle == rotateRotationAngle;
    }

    @Override
    public int hashCode() {
        return ("rotate" + rotateRotationAngle).hashCode();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // The key text uses Float.toString, so 90f gives "rotate90.0".
        messageDigest.update(("rotate" + rotateRotationAngle).getBytes(CHARSET));
    }
}
