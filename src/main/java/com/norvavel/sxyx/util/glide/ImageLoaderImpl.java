/*
 * Loads images into ImageViews, or as bitmaps, through Glide, using one lazily created shared
 * instance. Every request is started with the application object from AppApplication, so none is
 * tied to an Activity or Fragment lifecycle. Each method picks a source (URL, resource id or File)
 * and applies either the shared RequestOptions built once in the constructor or options built per
 * call for sizing, rotation, circle crop or a caller-given placeholder. The display methods that
 * take a URL string load a bundled drawable instead when it is null or empty. getBitmap hands
 * decoded bitmaps to IBitmapCallback, and saveImage writes a loaded bitmap as a JPEG and reports
 * through CallBack.
 */
package com.norvavel.sxyx.util.glide;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.norvavel.sxyx.AppApplication;
import com.norvavel.sxyx.R;
import com.norvavel.sxyx.util.ExecutorHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class ImageLoaderImpl{

    /**
     * Default options shared by every method that does not build its own: placeholder
     * shape_default_bg, error bg_img, no animation, high priority, center crop and RGB_565
     * decoding, which uses half the memory of ARGB_8888 and has no alpha.
     */
    private final RequestOptions options;

    /**
     * Holder idiom: the JVM creates instance only when getInstance first touches Holder, and class
     * initialization makes that creation thread-safe without locking.
     */
    private static final class Holder{

        private static final ImageLoaderImpl instance = new ImageLoaderImpl();
    }

    private ImageLoaderImpl(){

        options = new RequestOptions()
                .placeholder(R.drawable.shape_default_bg)
                .error(R.mipmap.bg_img)
                .dontAnimate()
                .priority(Priority.HIGH)
                .centerCrop()
                .format(DecodeFormat.PREFER_RGB_565);
    }

    public static ImageLoaderImpl getInstance(){
        return Holder.instance;
    }

    /**
     * A null or empty url loads shape_default_bg itself through the shared options, so the view
     * still shows the default background instead of keeping its previous image.
     */
    public void display(String url, ImageView imageView){
        if(url != null && url.length() != 0){
            Glide.with(AppApplication.getInstance())
                    .load(url)
                    .apply(options)
                    .into(imageView);
        }else{
            Glide.with(AppApplication.getInstance())
                    .load(R.drawable.shape_default_bg)
                    .apply(options)
                    .into(imageView);
        }
    }

    /**
     * Passing 0 for both sizes means the view's current width and height are used instead; if only
     * one size is 0, neither is replaced. These per-call options leave out center crop, and the
     * error image is shape_default_bg instead of bg_img.
     */
    public void display(String url, ImageView imageView, int widthPixels, int heightPixels){
        if(url != null && url.length() != 0){
            if(widthPixels == 0 && heightPixels == 0){
                widthPixels = imageView.getWidth();
                heightPixels = imageView.getHeight();
            }
            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.shape_default_bg)
                    .error(R.drawable.shape_default_bg)
                    .dontAnimate()
                    .priority(Priority.HIGH)
                    .format(DecodeFormat.PREFER_RGB_565)
                    .override(widthPixels, heightPixels);
            Glide.with(AppApplication.getInstance())
                    .load(url)
                    .apply(options)
                    .into(imageView);
        }else{
            // This branch uses the shared field, not the local options above, so the fallback
            // drawable is center-cropped.
            Glide.with(AppApplication.getInstance())
                    .load(R.drawable.shape_default_bg)
                    .apply(options)
                    .into(imageView);
        }
    }

    /**
     * Same as the two-argument display except that there is no center crop and dontAnimate is not
     * set; an empty url falls back to bg_img, the same image used on error.
     */
    public void displayNoCrop(String url, ImageView imageView){
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.shape_default_bg)
                .error(R.mipmap.bg_img)
                .priority(Priority.HIGH)
                .format(DecodeFormat.PREFER_RGB_565);
        if(url != null && url.length() != 0){
            Glide.with(AppApplication.getInstance())
                    .load(url)
                    .apply(options)
                    .into(imageView);
        }else{
            Glide.with(AppApplication.getInstance())
                    .load(R.mipmap.bg_img)
                    .apply(options)
                    .into(imageView);
        }
    }

    /**
     * Builds the same options as the sized display overload (no center crop either), including the
     * rule that 0 for both sizes takes the view's current size.
     */
    public void displayNoCrop(String url, ImageView imageView, int widthPixels, int heightPixels){
        if(url != null && url.length() != 0){
            if(widthPixels == 0 && heightPixels == 0){
                widthPixels = imageView.getWidth();
                heightPixels = imageView.getHeight();
            }
            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.shape_default_bg)
                    .error(R.drawable.shape_default_bg)
                    .dontAnimate()
                    .priority(Priority.HIGH)
                    .format(DecodeFormat.PREFER_RGB_565)
                    .override(widthPixels, heightPixels);
            Glide.with(AppApplication.getInstance())
                    .load(url)
                    .apply(options)
                    .into(imageView);
        }else{
            Glide.with(AppApplication.getInstance())
                    .load(R.drawable.shape_default_bg)
                    .apply(options)
                    .into(imageView);
        }
    }

    /**
     * Resource-id variant of the sized load; the id is passed to Glide as is, with the same rule
     * for both sizes being 0.
     */
    public void displayNoCrop(int res, ImageView imageView, int widthPixels, int heightPixels){
        if(widthPixels == 0 && heightPixels == 0){
            widthPixels = imageView.getWidth();
            heightPixels = imageView.getHeight();
        }
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.shape_default_bg)
                .error(R.drawable.shape_default_bg)
                .dontAnimate()
                .priority(Priority.HIGH)
                .format(DecodeFormat.PREFER_RGB_565)
                .override(widthPixels, heightPixels);
        Glide.with(AppApplication.getInstance())
                .load(res)
                .apply(options)
                .into(imageView);
    }

    /**
     * No placeholder is set, so the view keeps whatever it showed until the rotated image is
     * ready. The empty-url fallback goes through the same options, so it is rotated too.
     */
    public void displayRotation(String url, ImageView imageView, float rotateAngle){
        RequestOptions options = new RequestOptions()
                .error(R.drawable.shape_default_bg)
                .dontAnimate()
                .priority(Priority.HIGH)
                .transform(new RotateTransformation(AppApplication.getInstance(), rotateAngle))
                .format(DecodeFormat.PREFER_RGB_565);
        if(url != null && url.length() != 0){
            Glide.with(AppApplication.getInstance())
                    .load(url)
                    .apply(options)
                    .into(imageView);
        }else{
            Glide.with(AppApplication.getInstance())
                    .load(R.drawable.shape_default_bg)
                    .apply(options)
                    .into(imageView);
        }
    }

    /**
     * File.length() is the size in bytes, and it is 0 for a missing file as well as an empty one,
     * so both cases load the rotated default background instead.
     */
    public void displayRotation(File file, ImageView imageView, float rotateAngle){
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.shape_default_bg)
                .error(R.drawable.shape_default_bg)
                .dontAnimate()
                .priority(Priority.HIGH)
                .transform(new RotateTransformation(AppApplication.getInstance(), rotateAngle))
                .format(DecodeFormat.PREFER_RGB_565);
        if(file != null && file.length() != 0){
            Glide.with(AppApplication.getInstance())
                    .load(file)
                    .apply(options)
                    .into(imageView);
        }else{
            Glide.with(AppApplication.getInstance())
                    .load(R.drawable.shape_default_bg)
                    .apply(options)
                    .into(imageView);
        }
    }

    /**
     * res serves as both placeholder and error image for the URL.
     */
    public void display(String url, ImageView imageView, int res){
        if(url != null && url.length() != 0){
            // This local options only exists inside the if branch.
            RequestOptions options = new RequestOptions()
                    .placeholder(res)
                    .error(res)
                    .dontAnimate()
                    .centerCrop()
                    .priority(Priority.HIGH)
                    .format(DecodeFormat.PREFER_RGB_565);
            Glide.with(AppApplication.getInstance())
                    .load(url)
                    .apply(options)
                    .into(imageView);
        }else{
            // Here options is the shared field, so res is shown center-cropped with bg_img as the
            // error image.
            Glide.with(AppApplication.getInstance())
                    .load(res)
                    .apply(options)
                    .into(imageView);
        }
    }

    /**
     * Circle-cropped load with iv_head as placeholder, error and empty-url image, all passing
     * through circleCrop.
     */
    public void displayCircle(String url, ImageView imageView){
        RequestOptions options = new RequestOptions()
                .dontAnimate()
                .circleCrop()
                .priority(Priority.HIGH)
                .error(R.mipmap.iv_head)
                .placeholder(R.mipmap.iv_head)
                .format(DecodeFormat.PREFER_RGB_565);
        if(url != null && url.length() != 0){
            Glide.with(AppApplication.getInstance())
                    .load(url)
                    .apply(options)
                    .into(imageView);
        }else{
            Glide.with(AppApplication.getInstance())
                    .load(R.mipmap.iv_head)
                    .apply(options)
                    .into(imageView);
        }
    }

    /**
     * res is placeholder and error for a non-empty url, but an empty url loads iv_head, not res.
     */
    public void displayCircle(String url, ImageView imageView, int res){
        RequestOptions options = new RequestOptions()
                .dontAnimate()
                .circleCrop()
                .priority(Priority.HIGH)
                .error(res)
                .placeholder(res)
                .format(DecodeFormat.PREFER_RGB_565);
        if(url != null && url.length() != 0){
            Glide.with(AppApplication.getInstance())
                    .load(url)
                    .apply(options)
                    .into(imageView);
        }else{
            Glide.with(AppApplication.getInstance())
                    .load(R.mipmap.iv_head)
                    .apply(options)
                    .into(imageView);
        }
    }

    /**
     * No placeholder or error image is set, so a failed load leaves the view without one.
     */
    public void displayCircle(int res, ImageView imageView){
        RequestOptions options = new RequestOptions()
                .dontAnimate()
                .circleCrop()
                .priority(Priority.HIGH)
                .format(DecodeFormat.PREFER_RGB_565);
        Glide.with(AppApplication.getInstance())
                .load(res)
                .apply(options)
                .into(imageView);
    }

    /**
     * No null or empty check is made on file here, unlike displayRotation.
     */
    public void displayCircle(File file, ImageView imageView){
        RequestOptions options = new RequestOptions()
                .dontAnimate()
                .circleCrop()
                .priority(Priority.HIGH)
                .format(DecodeFormat.PREFER_RGB_565);
        Glide.with(AppApplication.getInstance())
                .load(file)
                .apply(options)
                .into(imageView);
    }

    /**
     * Resource and File variants pass the source straight to Glide with the shared options and
     * make no empty check.
     */
    public void display(int res, ImageView imageView){
        Glide.with(AppApplication.getInstance())
                .load(res)
                .apply(options)
                .into(imageView);
    }

    public void display(File file, ImageView imageView){
        Glide.with(AppApplication.getInstance())
                .load(file)
                .apply(options)
                .into(imageView);
    }

    public void resume(){

    }

    public void pause(){

    }

    public void release(){

    }

    /**
     * The SimpleTarget asks for a 150x150 size, and the shared center crop fills it, so the bitmap
     * handed back is that size.
     */
    public void getBitmap(String url, final IBitmapCallback callBack){
        Glide.with(AppApplication.getInstance())
                .asBitmap()
                .load(url)
                .apply(options)
                .into(new SimpleTarget<Bitmap>(150, 150) {
                    // Glide delivers target callbacks on the main thread, so onBitmapLoaded runs
                    // there.
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        callBack.onBitmapLoaded(resource);
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        // The super call is kept before reporting the failure, so the base
                        // target's own failure handling still runs first.
                        super.onLoadFailed(errorDrawable);
                        callBack.onBitmapFailed();
                    }
                });
    }

    /**
     * override(width, height) in the options takes precedence over the 150x150 given to the target
     * when both sizes are valid. For example, 300 and 200 give a 300x200 center-cropped bitmap,
     * while 0 and 0 are not valid and Glide falls back to the target's 150x150.
     */
    public void getBitmap(String url, int width, int height, final IBitmapCallback callBack){
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.shape_default_bg)
                .error(R.drawable.shape_default_bg)
                .dontAnimate()
                .priority(Priority.HIGH)
                .format(DecodeFormat.PREFER_RGB_565)
                .centerCrop()
                .override(width, height);
        Glide.with(AppApplication.getInstance())
                .asBitmap()
                .load(url)
                .apply(options)
                .into(new SimpleTarget<Bitmap>(150, 150) {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        callBack.onBitmapLoaded(resource);
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        callBack.onBitmapFailed();
                    }
                });
    }

    /**
     * Receives getBitmap results: exactly one of the two methods is called per request, on the
     * main thread.
     */
    public interface IBitmapCallback{

        void onBitmapLoaded(Bitmap bitmap);

        void onBitmapFailed();
    }

    /**
     * The bitmap arrives on the main thread, and the file write is moved to ExecutorHelper so the
     * UI is not blocked. As a result, onSave is called on that executor's thread, not on the UI
     * thread. If the load fails, onSave gets false on the UI thread.
     */
    public void saveImage(final String url, final @Nullable CallBack callBack){
        if(url != null && url.length() != 0){
            Glide.with(AppApplication.getInstance())
                    .asBitmap()
                    .load(url)
                    .apply(options)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull final Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            // The write runs on the ExecutorHelper thread; resource is captured as
                            // final so the runnable can read it after this callback returns.
                            ExecutorHelper.getInstance().submit(new Runnable() {
                                @Override
                                public void run() {
                                    FileOutputStream fos = null;
                                    // Stays false unless the compress and flush both complete, so
                                    // any IOException before that reports failure.
                                    boolean isSuccess = false;
                                    try{
                                        // The file goes in the public Pictures folder under
                                        // external storage, named by the current time in
                                        // milliseconds. Two saves in the same millisecond get the
                                        // same name, and the second overwrites the first. If the
                                        // folder does not exist or cannot be written, the stream
                                        // constructor throws and the save is reported as failed.
                                        File storageFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Environment.DIRECTORY_PICTURES + "/image_" + System.currentTimeMillis() + ".jpg");
                                        fos = new FileOutputStream(storageFile);
                                        //这里可以设置为PNG和WEBP，100代表压缩质量
                                        resource.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                                        // isSuccess is set only after the flush, so bytes still
                                        // buffered when an error hits are not counted as saved.
                                        fos.flush();
                                        isSuccess = true;
                                        // The media scan has its own catch, so a scan failure is
                                        // only logged and does not turn a written file into a
                                        // failed save.
                                        try{
                                            MediaScannerConnection.scanFile(AppApplication.getInstance(), new String[]{storageFile.getAbsolutePath()}, new String[]{"image/*"}, null);
                                        }catch(Exception e){
                                            e.printStackTrace();
                                        }
                                    }catch(IOException e){
                                        e.printStackTrace();
                                    }finally{
                                        // Close runs on success and failure alike; a close error
                                        // is ignored and does not change isSuccess.
                                        try{
                                            if(fos != null){
                                                fos.close();
                                            }
                                        }catch(IOException e){
                                        }
                                    }

                                    // callBack may be null because the parameter is @Nullable; the
                                    // result is then simply dropped.
                                    if(null != callBack){
                                        callBack.onSave(isSuccess);
                                    }
                                }
                            });
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                            if(null != callBack){
                                callBack.onSave(false);
                            }
                        }
                    });
        }else{
            // Null or empty url never starts a request and reports false at once on the caller's
            // thread.
            if(null != callBack){
                callBack.onSave(false);
            }
        }
    }

    /**
     * Receives the saveImage outcome: true only when the JPEG was written and flushed.
     */
    public interface CallBack{

        void onSave(boolean isSuccess);
    }
}
