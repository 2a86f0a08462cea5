/*
 * Wraps Glide image requests behind one shared instance. It loads URLs, resource ids and files
 * into ImageViews, with optional cropping, fixed sizes, rounding, rotation or circle cropping, and
 * it can also fetch a Bitmap through a callback or save a downloaded image to the public pictures
 * folder. A shared option set built once in the constructor supplies the default placeholder,
 * error image, high priority, center crop and RGB_565 decoding, while most variants build their
 * own options per call. Most URL-based methods check for a null or empty URL and load a local
 * fallback resource instead.
 */
package com.norvavel.baselibrary.util.glide;

import android.content.Context;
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
import com.norvavel.baselibrary.R;
import com.norvavel.baselibrary.util.ExecutorHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class ImageLoaderImpl {
    /**
     * Used by the plain display overloads, the first getBitmap and saveImage, and by the empty-URL
     * branch of several sized loaders; it is built once in the constructor.
     */
    private final RequestOptions options;

    /**
     * PREFER_RGB_565 decodes at 2 bytes per pixel instead of ARGB_8888's 4, which halves bitmap
     * memory at the cost of alpha and color depth.
     */
    private ImageLoaderImpl() {
        options = new RequestOptions()
                .placeholder(R.drawable.shape_default_bg)//图片加载出来前，显示的图片
                .error(R.mipmap.bg_img)//图片加载失败后，显示的图片
                .dontAnimate()//不显示动画效果
                .priority(Priority.HIGH)//用以指定图片加载的优先级。枚举值：LOW，NORMAL，HIGH，IMMEDIATE。
                .centerCrop()//强制对多余的部分进行裁剪
                .format(DecodeFormat.PREFER_RGB_565);//默认ARGB_8888

    }

    /**
     * Holder idiom: the JVM creates the instance when Holder is first used, which is the first
     * getInstance call, and class initialization makes that happen once even across threads.
     */
    private static final class Holder {
        private static final ImageLoaderImpl instance = new ImageLoaderImpl();
    }

    public static ImageLoaderImpl getInstance() {
        return ImageLoaderImpl.Holder.instance;
    }

    /**
     * A null or empty URL loads the default background through the same options instead of
     * starting a network load.
     */
    public void display(Context context, String url, ImageView imageView) {
        if (url != null && url.length() != 0) {
            Glide.with(context).load(url).apply(options).into(imageView);
        } else {
            Glide.with(context).load(R.drawable.shape_default_bg).apply(options).into(imageView);
        }
    }

    public void display(Context context, String url, ImageView imageView, int width, int height) {
        if (url != null && url.length() != 0) {
            // Zero for both sizes means the view's current size is used. For example, an ImageView
            // measured at 300 by 200 gives override(300, 200), while a view not yet laid out
            // reports 0 for both. If only one size is zero, neither is replaced.
            if (width == 0 && height == 0) {
                width = imageView.getWidth();
                height = imageView.getHeight();
            }
            // These per-call options have no centerCrop and use the default background as the
            // error image too; the empty-URL branch below uses the shared options instead.
            RequestOptions override = new RequestOptions()
                    .placeholder(R.drawable.shape_default_bg)//图片加载出来前，显示的图片
                    .error(R.drawable.shape_default_bg)//图片加载失败后，显示的图片
                    .dontAnimate()
                    .priority(Priority.HIGH)
                    .format(DecodeFormat.PREFER_RGB_565)
                    .override(width, height);//指定图片的尺寸
            Glide.with(context).load(url).apply(override).into(imageView);
        }else {
            Glide.with(context).load(R.drawable.shape_default_bg).apply(options).into(imageView);
        }
    }

    /**
     * 加载网络图片，并设置占位图，不裁剪
     */
    public void displayNoCrop(Context context, String url, ImageView imageView) {
        // No centerCrop is requested and animation is not disabled here; bg_img serves as the
        // error image and also as the empty-URL fallback.
        RequestOptions requestOptions = new RequestOptions()
                .placeholder(R.drawable.shape_default_bg)//图片加载出来前，显示的图片
                .error(R.mipmap.bg_img)//图片加载失败后，显示的图片
                .priority(Priority.HIGH)
                .format(DecodeFormat.PREFER_RGB_565);//默认ARGB_8888
        if (url != null && url.length() != 0) {
            Glide.with(context).load(url).apply(requestOptions).into(imageView);
        } else {
            Glide.with(context).load(R.mipmap.bg_img).apply(requestOptions).into(imageView);
        }
    }
    public void displayNoCrop(Context context, int res, ImageView imageView) {
        RequestOptions requestOptions = new RequestOptions()
                .placeholder(R.drawable.shape_default_bg)//图片加载出来前，显示的图片
                .error(R.mipmap.bg_img)//图片加载失败后，显示的图片
                .priority(Priority.HIGH)
                .format(DecodeFormat.PREFER_RGB_565);//默认ARGB_8888
        // Zero is never a valid resource id, so it is treated as absent and replaced by bg_img.
        if (res == 0 ) {
            Glide.with(context).load(R.mipmap.bg_img).apply(requestOptions).into(imageView);
        } else {
            Glide.with(context).load(res).apply(requestOptions).into(imageView);
        }
    }

    public void displayRound(Context context, String url, ImageView imageView, int radius) {
        // GlideRoundTransform receives the context and radius. The bg_img fallback for an empty
        // URL shares these options, so it goes through the same transform.
        RequestOptions requestOptions = new RequestOptions()
                .placeholder(R.drawable.shape_default_bg)//图片加载出来前，显示的图片
                .error(R.mipmap.bg_img)//图片加载失败后，显示的图片
                .priority(Priority.HIGH)
                .transform(new GlideRoundTransform(context, radius))
                .format(DecodeFormat.PREFER_RGB_565);//默认ARGB_8888
        if (url != null && url.length() != 0) {
            Glide.with(context).load(url).apply(requestOptions).into(imageView);
        } else {
            Glide.with(context).load(R.mipmap.bg_img).apply(requestOptions).into(imageView);
        }
    }

    public void displayNoCrop(Context context, String url, ImageView imageView, int width, int height) {
        // Uses the same sizing rule as the sized display overload, and its per-call options match
        // that overload's exactly; the empty-URL branch uses the shared options, which include
        // centerCrop.
        if (url != null && url.length() != 0) {
            if (width == 0 && height == 0) {
                width = imageView.getWidth();
                height = imageView.getHeight();
            }
            RequestOptions requestOptions = new RequestOptions()
                    .placeholder(R.drawable.shape_default_bg)//图片加载出来前，显示的图片
                    .error(R.drawable.shape_default_bg)//图片加载失败后，显示的图片
                    .dontAnimate()
                    .priority(Priority.HIGH)
                    .format(DecodeFormat.PREFER_RGB_565)
                    .override(width, height);//指定图片的尺寸
            Glide.with(context).load(url).apply(requestOptions).into(imageView);
        }else {
            Glide.with(context).load(R.drawable.shape_default_bg).apply(options).into(imageView);
        }
    }
    public void displayNoCrop(Context context, int res, ImageView imageView,int width,int height) {
        // There is no emptiness check here: the resource id is always loaded, including 0. The
        // 0-and-0 size rule still applies.
        if (width == 0 && height == 0) {
            width = imageView.getWidth();
            height = imageView.getHeight();
        }
        RequestOptions requestOptions = new RequestOptions()
                .placeholder(R.drawable.shape_default_bg)//图片加载出来前，显示的图片
                .error(R.drawable.shape_default_bg)//图片加载失败后，显示的图片
                .dontAnimate()
                .priority(Priority.HIGH)
                .format(DecodeFormat.PREFER_RGB_565)
                .override(width, height);//指定图片的尺寸
        Glide.with(context).load(res).apply(requestOptions).into(imageView);

    }
    public void displayRotation(Context context, String url, ImageView imageView, float angle) {
        // RotateTransformation receives the context and angle, and the empty-URL fallback is
        // rotated too because it shares these options. Unlike the File overload, no placeholder is
        // set.
        RequestOptions requestOptions = new RequestOptions()
                .error(R.drawable.shape_default_bg)//图片加载失败后，显示的图片
                .dontAnimate()
                .priority(Priority.HIGH)
                .transform(new RotateTransformation(context, angle))
                .format(DecodeFormat.PREFER_RGB_565);//默认ARGB_8888
        if (url != null && url.length() != 0) {
            Glide.with(context).load(url).apply(requestOptions).into(imageView);
        } else {
            Glide.with(context).load(R.drawable.shape_default_bg).apply(requestOptions).into(imageView);
        }
    }

    /**
     * 加载本地图片
     */
    public void displayRotation(Context context, File file, ImageView imageView, float angle) {
        RequestOptions requestOptions = new RequestOptions()
                .placeholder(R.drawable.shape_default_bg)//图片加载出来前，显示的图片
                .error(R.drawable.shape_default_bg)//图片加载失败后，显示的图片
                .dontAnimate()
                .priority(Priority.HIGH)
                .transform(new RotateTransformation(context,angle))//旋转
                .format(DecodeFormat.PREFER_RGB_565);//默认ARGB_8888
        // File.length() is 0 both for an empty file and for a file that does not exist, so either
        // case loads the default background.
        if (file != null && file.length() != 0) {
            Glide.with(context).load(file).apply(requestOptions).into(imageView);
        } else {
            Glide.with(context).load(R.drawable.shape_default_bg).apply(requestOptions).into(imageView);
        }
    }

    /**
     * 加载网络图片
     */
    public void display(Context context, String url, ImageView imageView, int holderImgRes) {
        if (url != null && url.length() != 0) {
            // The caller's resource serves as both placeholder and error image. With no URL, that
            // resource is loaded itself through the shared options, whose placeholder and error
            // image are the defaults.
            RequestOptions requestOptions = new RequestOptions()
                    .placeholder(holderImgRes)//图片加载出来前，显示的图片
                    .error(holderImgRes)//图片加载失败后，显示的图片
                    .dontAnimate()
                    .centerCrop()
                    .priority(Priority.HIGH)
                    .format(DecodeFormat.PREFER_RGB_565);//默认ARGB_8888
            Glide.with(context).load(url).apply(requestOptions).into(imageView);
        } else {
            Glide.with(context).load(holderImgRes).apply(options).into(imageView);
        }

    }

    /**
     * 加载一个圆形网络图片
     */
    public void displayCircle(Context context, String url, final ImageView imageView) {
        // circleCrop cuts the image to a circle fitted to its smaller side; iv_head is the
        // placeholder, the error image and the empty-URL fallback.
        RequestOptions requestOptions = new RequestOptions()
                .dontAnimate()
                .circleCrop()
                .priority(Priority.HIGH)
                .error(R.mipmap.iv_head)//图片加载失败后，显示的图片
                .placeholder(R.mipmap.iv_head)//图片加载出来前，显示的图片
                .format(DecodeFormat.PREFER_RGB_565);//默认ARGB_8888
        if (url != null && url.length() != 0) {
            Glide.with(context).load(url).apply(requestOptions).into(imageView);
        } else {
            Glide.with(context).load(R.mipmap.iv_head).apply(requestOptions).into(imageView);
        }
    }

    /**
     * 加载一个圆形网络图片
     *
     * @param holderImgResId 占位图Id
     */
    public void displayCircle(Context context, String url, final ImageView imageView, int holderImgResId) {
        // The caller's resource replaces iv_head as placeholder and error image, but an empty URL
        // still loads iv_head, which is circle-cropped as well.
        RequestOptions requestOptions = new RequestOptions()
                .dontAnimate()
                .circleCrop()
                .priority(Priority.HIGH)
                .error(holderImgResId)//图片加载失败后，显示的图片
                .placeholder(holderImgResId)//图片加载出来前，显示的图片
                .format(DecodeFormat.PREFER_RGB_565);//默认ARGB_8888
        if (url != null && url.length() != 0) {
            Glide.with(context).load(url).apply(requestOptions).into(imageView);
        } else {
            Glide.with(context).load(R.mipmap.iv_head).apply(requestOptions).into(imageView);
        }
    }


    /**
     * 加载一个圆形本地图片
     */
    public void displayCircle(Context context, int resId, final ImageView imageView) {
        // Unlike the URL variants, no placeholder or error image is set, and the id is loaded
        // without any check; the File variant below does the same.
        RequestOptions requestOptions = new RequestOptions()
                .dontAnimate()
                .circleCrop()
                .priority(Priority.HIGH)
                .format(DecodeFormat.PREFER_RGB_565);//默认ARGB_8888
        Glide.with(context).load(resId).apply(requestOptions).into(imageView);
    }

    public void displayCircle(Context context, File file, ImageView imageView) {
        RequestOptions requestOptions = new RequestOptions()
                .dontAnimate()
                .circleCrop()
                .priority(Priority.HIGH)
                .format(DecodeFormat.PREFER_RGB_565);//默认ARGB_8888
        Glide.with(context).load(file).apply(requestOptions).into(imageView);
    }

    /**
     * 加载本地图片
     */
    public void display(Context context, int resId, ImageView imageView) {
        // Uses the shared options, so the local image is center-cropped and decoded as RGB_565
        // like a URL load.
        Glide.with(context).load(resId).apply(options).into(imageView);

    }

    /**
     * 加载本地图片
     */
    public void display(Context context, File file, ImageView imageView) {
        Glide.with(context).load(file).apply(options).into(imageView);
    }

    public void pause(){

    }

    public void resume(){

    }

    public void release(){

    }

    public void getBitmap(Context context, String url, final IBitmapCallback callBack) {
        // The SimpleTarget asks Glide for a 150 by 150 pixel bitmap, which the shared options
        // center-crop. The URL is not checked first, and callBack is called without a null check,
        // so it must be given.
        Glide.with(context).asBitmap().load(url).apply(options).into(new SimpleTarget<Bitmap>(150, 150) {  //设置图片大小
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

    public void getBitmap(Context context, String url, int width, int height, final IBitmapCallback callBack) {
        // Sets both override(width, height) and the target's fixed 150 by 150 size, and uses
        // per-call center-crop options instead of the shared ones; the callback contract is the
        // same as in the shorter overload.
        RequestOptions override = new RequestOptions()
                .placeholder(R.drawable.shape_default_bg)//图片加载出来前，显示的图片
                .error(R.drawable.shape_default_bg)//图片加载失败后，显示的图片
                .dontAnimate()
                .priority(Priority.HIGH)
                .format(DecodeFormat.PREFER_RGB_565)
                .centerCrop()
                .override(width, height);//指定图片的尺寸
        Glide.with(context).asBitmap().load(url).apply(override).into(new SimpleTarget<Bitmap>(150, 150) {  //设置图片大小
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
     * Receives the outcome of saveImage: true once the JPEG was written without an IOException,
     * false otherwise.
     */
    public interface CallBack{
        void onSave(boolean isSave);
    }

    public interface IBitmapCallback {
        /**
         * 图片加载完成后的回调
         */
        void onBitmapLoaded(Bitmap bitmap);

        /**
         * Called when Glide cannot produce the bitmap, in place of onBitmapLoaded.
         */
        void onBitmapFailed();

    }


    /**
     * Downloads the image, then writes it as a JPEG on a worker thread; callBack gets true on
     * success, false on empty url, a failed load or IOException, and is skipped if null.
     */
    public void saveImage(final Context context, String picUrl, @Nullable final CallBack callBack) {
        if (picUrl!=null&&picUrl.length()!=0){
            // A load failure reports false through onLoadFailed.
            Glide.with(context).asBitmap().load(picUrl).apply(options).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull final Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                    // Compressing and writing run on the ExecutorHelper worker rather than in the
                    // Glide callback, so onSave for a finished download is also called from that
                    // worker.
                    ExecutorHelper.getInstance().submit(new Runnable() {
                        @Override
                        public void run() {
                            boolean isSave=true;
                            FileOutputStream outputStream= null;
                            try {
                                // The path is the external storage root, then the Pictures
                                // directory name, then image_ followed by the current milliseconds
                                // and .jpg. If that folder does not exist, opening the stream
                                // throws FileNotFoundException, which is an IOException, and the
                                // result becomes false.
                                File mediaFile =
                                        new File(Environment .getExternalStorageDirectory().getAbsolutePath() + "/" + Environment.DIRECTORY_PICTURES + "/image_" + System.currentTimeMillis() + ".jpg");
                                outputStream = new FileOutputStream(mediaFile);
                                // Quality 100 is the highest JPEG setting. Only an IOException
                                // turns isSave to false; the boolean returned by compress is not
                                // consulted.
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                                outputStream.flush();
                                try {
                                    // Asks the media scanner to index the new file so galleries
                                    // can list it; a failure here is printed and does not change
                                    // the result.
                                    MediaScannerConnection.scanFile(context, new String[]{mediaFile.getAbsolutePath()}, new String[]{"image/*"}, null);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            } catch (IOException e) {
                                e.printStackTrace();
                                isSave=false;
                            } finally {
                                // Closing runs whether or not writing succeeded; an error while
                                // closing is ignored and leaves isSave unchanged.
                                if (outputStream != null) {
                                    try {
                                        outputStream.close();
                                    } catch (IOException e) {
                                    }
                                }
                            }
                            if (callBack!=null){
                                callBack.onSave(isSave);
                            }
                        }
                    });

                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    // A failed download reports false from Glide's callback directly, without
                    // going through the executor.
                    super.onLoadFailed(errorDrawable);
                    if (callBack!=null){
                        callBack.onSave(false);
                    }
                }

            });
        }else {
            // A null or empty URL reports false at once, without starting a load.
            if (callBack!=null){
                callBack.onSave(false);
            }
        }

    }
}
