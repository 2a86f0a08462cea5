/*
 * Glide bitmap transformation that centre-crops to the requested size and then rounds the corners.
 * The radius is converted from dp to pixels once, at construction, and equality, hash and disk
 * cache key all derive from that pixel radius.
 */
package com.norvavel.baselibrary.util.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.security.MessageDigest;

/**
 * Glide transformation that centre-crops and rounds the corners by radius dp.
 */
public class GlideRoundTransform extends BitmapTransformation {
    private final int radius;

    public GlideRoundTransform(Context context, int dp) {
        // Uses the same rounding as DisplayUtil: 8dp at density 3 gives 24 pixels.
        radius = (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // Cropping first means the rounded corners land on the edges of the final output size.
        Bitmap cropped = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight);
        return TransformationUtils.roundedCorners(pool, cropped, radius);
    }

    @Override
    public boolean equals(Object o) {
        // Compares the pixel radius only, so instances built from the same dp on the same screen
        // are equal, which Glide needs for cache hits.
        return o instanceof GlideRoundTransform && ((GlideRoundTransform) o).radius == radius;
    }

    @Override
    public int hashCode() {
        return ("round" + radius).hashCode();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // Key text such as "round24" changes with the radius, so images rounded differently get
        // separate cache entries.
        messageDigest.update(("round" + radius).getBytes(CHARSET));
    }
}
