/*
 * Shrinks an image file into a JPEG target on a background executor and reports the result on the
 * main thread. compress() decodes with a whole-number sample size from getRatioSize, which is
 * measured against 1080x1920. It then scales the image to fit 720x1280 when it is still large.
 * saveImage() optionally rotates it, lowers JPEG quality in steps until the data is under about
 * 300 KB, and writes the target file. The listener gets onSuccess after the write, or onFail when
 * any exception occurs along the way.
 */
package com.norvavel.kjds.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.norvavel.baselibrary.util.ExecutorHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageCompressHelper {

    public interface OnCompletionListener {
        void onSuccess(File saveFile);
        void onFail();
    }

    /**
     * A rotation of 0 means saveImage skips rotating entirely.
     */
    public static void process(final File sourcFile, final File targetFile, final OnCompletionListener listener) {
        process(sourcFile, targetFile, 0.f, listener);
    }

    public static void process(final File sourcFile, final File targetFile, final float matrixRotate, final OnCompletionListener listener) {
        ExecutorHelper.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                compress(sourcFile, targetFile, matrixRotate, listener);
            }
        });
    }

    /**
     * Runs on the executor thread, so both callbacks are posted to the main looper rather than
     * called directly.
     */
    private static void compress(final File sourcFile, final File targetFile, final float matrixRotate, final OnCompletionListener listener) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // This first decode reads only the dimensions, without allocating pixels, so a large
            // photo can be subsampled before its full decode.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(sourcFile.getAbsolutePath(), options);
            options.inSampleSize = getRatioSize(options.outWidth, options.outHeight);
            options.inJustDecodeBounds = false;

            Bitmap bitmap = BitmapFactory.decodeFile(sourcFile.getAbsolutePath(), options);
            // If the file cannot be decoded, bitmap is null and this line throws, which is
            // reported through onFail.
            Log.e("ImageCompressHelper", String.format("compress() inSampleSize: %d width*height: %d*%d size: %.2fk", options.inSampleSize, bitmap.getWidth(), bitmap.getHeight(), bitmap.getByteCount() / 1024.));
            double widthRatio = (double) bitmap.getWidth() / 720;
            double heightRatio = (double) bitmap.getHeight() / 1280;
            // The larger ratio sets the scale. For example, 1500x1000 gives 2.08 and 0.78; the
            // width ratio is over 2, so the scale is 0.48, giving 720x480. 1000x1000 gives 1.39
            // and 0.78, meeting neither condition, so it stays unchanged.
            if ((widthRatio >= 1 && heightRatio >= 1) || (widthRatio > 2 || heightRatio > 2)) {
                float scale;
                if (widthRatio > heightRatio) {
                    scale = (float) (1 / widthRatio);
                } else {
                    scale = (float) (1 / heightRatio);
                }
                Matrix matrixTS = new Matrix();
                matrixTS.setScale(scale, scale);
                final Bitmap bitmapTS = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrixTS, true);
                // createBitmap may return its source object, so the old bitmap is recycled only
                // when a new one came back.
                if (bitmap != bitmapTS) {
                    bitmap.recycle();
                    bitmap = bitmapTS;
                }
                Log.e("ImageCompressHelper", String.format("compress() scale: %.3f width*height: %d*%d size: %.2fk", scale, bitmap.getWidth(), bitmap.getHeight(), bitmap.getByteCount() / 1024.));
            }

            saveImage(targetFile, bitmap, matrixRotate);

            if (listener != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSuccess(targetFile);
                    }
                });
            }
        } catch (Exception e) {
            if (listener != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFail();
                    }
                });
            }
            e.printStackTrace();
        }
    }

    private static void saveImage(File targetFile, Bitmap bitmap, float matrixRotate) throws Exception {
        // Rotation happens after scaling, so it works on the smaller bitmap.
        if (matrixRotate != 0) {
            Matrix matrixZY = new Matrix();
            matrixZY.postRotate(matrixRotate);
            final Bitmap bitmapZY = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrixZY, true);
            if (bitmap != bitmapZY) {
                bitmap.recycle();
                bitmap = bitmapZY;
            }
        }

        int quality = 100;
        ByteArrayOutputStream baos = new ByteArrayOutputStream(200 * 1024);
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        // Quality steps 100, 95, 90, 85, 80, 75, so there are at most five re-encodings, and the
        // result can still exceed 300 KB at 75. Integer division means a size of 301 KB or more
        // keeps the loop going.
        while (baos.size() / 1024 > 300 && quality >= 80) {
            Log.e("saveImage()", "ByteArrayOutputStream.size(): " + baos.size() / 1024 + "k" + " quality:" + quality);
            baos.reset();
            quality = quality - 5;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        // saveImage owns the bitmap it was given and recycles it once the bytes are encoded.
        bitmap.recycle();

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(targetFile);
            baos.writeTo(fos);
        } finally {
            if(fos != null) {
                try { fos.close();
                } catch (IOException e) {}
            }
            try { baos.close();
            } catch (IOException e) {}
        }
    }

    /**
     * Integer division produces whole ratios. For example, 4000x3000 gives 3 and 1, both at least
     * 1, so the sample size is 3; 2400x1000 gives 2 and 0, which meet neither condition, so it
     * stays 1.
     */
    private static int getRatioSize(int bitWidth, int bitHeight) {
        // 图片最大分辨率
        int imageWidth = 1080;
        int imageHeight = 1920;
        int sampleSize = 1;
        int widthRatio = bitWidth / imageWidth;
        int heightRatio = bitHeight / imageHeight;
        //获取缩放比例
        if ((widthRatio >= 1 && heightRatio >= 1) || (widthRatio > 2 || heightRatio > 2)) {
            sampleSize = widthRatio > heightRatio ? widthRatio : heightRatio;
        }
        return sampleSize;
    }

    public static void close() {
    }
}
