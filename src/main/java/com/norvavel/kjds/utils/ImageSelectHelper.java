/*
 * Opens the Matisse picker for images or videos from an activity and passes the picked file paths
 * to a listener. Each select method stores its listener in the shared singleton, replacing any
 * earlier one, and launches the picker with the same request code. The host activity must forward
 * its onActivityResult here. That method checks the code and an OK result, reads the paths and
 * calls onComplete. Only one pick can be pending at a time, since a later call overwrites the
 * listener.
 */
package com.norvavel.kjds.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.norvavel.baselibrary.util.glide.GlideEngine;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.filter.Filter;
import com.zhihu.matisse.internal.entity.IncapableCause;
import com.zhihu.matisse.internal.entity.Item;

import java.util.List;
import java.util.Set;

public class ImageSelectHelper {


    /**
     * All three pickers share this request code, so the result alone does not show which one ran;
     * the stored listener decides what it means.
     */
    private static final int REQUEST_CODE_CHOOSE = 123;
    private OnSelectListener mOnSelectListener;

    /**
     * The instance is created on first access through the holder class, which the JVM initialises
     * lazily.
     */
    public static ImageSelectHelper getInstance() {
        return Holder.instance;
    }

    private ImageSelectHelper(){

    }

    /**
     * Multi-select of JPEG and PNG images, up to maxSelect, with numbered check marks.
     */
    public void select(Activity activity, int maxSelect,OnSelectListener listener) {
        mOnSelectListener = listener;
        Matisse.from(activity)
                .choose(MimeType.of(MimeType.JPEG, MimeType.PNG))
                .countable(true)
                .maxSelectable(maxSelect)
                .showSingleMediaType(true)
                .imageEngine(new GlideEngine())
                .forResult(REQUEST_CODE_CHOOSE);
    }

    /**
     * Picks a single MP4 or AVI video.
     */
    public void selectVideo(Activity activity, OnSelectListener listener) {
        mOnSelectListener = listener;
        Matisse.from(activity)
                .choose(MimeType.of(MimeType.MP4, MimeType.AVI))
                .countable(false)
                .maxSelectable(1)
                .showSingleMediaType(true)
                .imageEngine(new GlideEngine())
                .addFilter(new Filter() {
                    @Override
                    protected Set<MimeType> constraintTypes() {
                        return MimeType.of(MimeType.MP4, MimeType.MPEG, MimeType.THREEGPP, MimeType.AVI);
                    }

                    @Override
                    public IncapableCause filter(Context context, Item item) {
                        // Rejects any item over 500 * 1024 * 1024 = 524,288,000 bytes; this
                        // product still fits in an int.
                        if (item.size > 500 * 1024 * 1024) {
                            return new IncapableCause("视频尺寸过大");
                        }
                        if (!needFiltering(context, item)) {
                            return null;
                        }
                        return null;
                    }
                })
                .forResult(REQUEST_CODE_CHOOSE);
    }

    /**
     * Same as select, but limited to one image and without numbering.
     */
    public void singleSelect(Activity activity, OnSelectListener listener) {
        mOnSelectListener = listener;
        Matisse.from(activity)
                .choose(MimeType.of(MimeType.JPEG, MimeType.PNG))
                .countable(false)
                .maxSelectable(1)
                .showSingleMediaType(true)
                .imageEngine(new GlideEngine())
                .forResult(REQUEST_CODE_CHOOSE);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled picks and other request codes are ignored, so the listener is not called for
        // them.
        if (requestCode == REQUEST_CODE_CHOOSE && resultCode == Activity.RESULT_OK) {
            List<String> mSelected = Matisse.obtainPathResult(data);
            Log.e("Matisse", "mSelected: " + mSelected);
            if (mOnSelectListener != null) {
                mOnSelectListener.onComplete(mSelected);
            }
        }
    }

    public interface OnSelectListener {
        void onComplete(List<String> pathList);

        void onError();
    }

    /**
     * Holder idiom: the JVM initialises this class on first use, once and thread-safely.
     */
    private static class Holder {
        private static final ImageSelectHelper instance = new ImageSelectHelper();
    }

}
