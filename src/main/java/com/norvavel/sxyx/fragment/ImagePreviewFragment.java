/*
 * Full-screen dialog that pages through image paths or URLs, starting at a given index, showing
 * each in a zoomable PhotoView with an optional rotation and an "n/total" counter. Strings
 * beginning with "http" are loaded remotely and offer a save option on long press; all others are
 * loaded as local files. Rotations come from the list given to setImageInfo when one is set,
 * otherwise from a float array stored in the arguments, which the framework keeps across
 * recreation while mImageInfos is lost. setImageInfo has to be called after newInstance because it
 * writes into those arguments, and tapping an image closes the dialog.
 */
package com.norvavel.sxyx.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.chrisbanes.photoview.OnPhotoTapListener;
import com.github.chrisbanes.photoview.PhotoView;
import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.sxyx.R;
import com.norvavel.sxyx.adapter.ImageSelectAdapter;
import com.norvavel.sxyx.base.BaseActivity;
import com.norvavel.sxyx.base.VH;
import com.norvavel.sxyx.util.dialog.ChooseDialog;
import com.norvavel.sxyx.util.glide.ImageLoaderImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ImagePreviewFragment extends DialogFragment implements ViewPager.OnPageChangeListener {
    private ViewPager vp_image_preview;
    private TextView tv_index;
    private ArrayList<String> list;
    private List<ImageSelectAdapter.ImageInfo> mImageInfos;
    /**
     * Rotations read back from the arguments, index-aligned with list; null if setImageInfo never
     * stored any.
     */
    private float[] mRotations;

    /**
     * position is the 0-based page shown first.
     */
    public static ImagePreviewFragment newInstance(ArrayList<String> images, int position) {

        Bundle args = new Bundle();
        args.putInt("position", position);
        args.putStringArrayList("list", images);
        ImagePreviewFragment fragment = new ImagePreviewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setImageInfo(List<ImageSelectAdapter.ImageInfo> imageInfos) {
        mImageInfos = imageInfos;
        // Null entries get rotation 0. The array length follows imageInfos, which may differ from
        // the image count, so readers check bounds.
        if (imageInfos != null && getArguments() != null) {
            float[] rotations = new float[imageInfos.size()];
            for (int i = 0; i < rotations.length; i++) {
                ImageSelectAdapter.ImageInfo info = imageInfos.get(i);
                rotations[i] = info == null ? 0 : info.rotation;
            }
            getArguments().putFloatArray("rotations", rotations);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int position = getArguments().getInt("position");
        list = getArguments().getStringArrayList("list");
        mRotations = getArguments().getFloatArray("rotations");
        // The content view is passed only so that inflation can resolve layout parameters; with
        // false it is not attached there.
        ViewGroup container = (ViewGroup) getActivity().findViewById(android.R.id.content);
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_image_preview, container, false);
        Dialog mDialog = new Dialog(getActivity(), R.style.image_preview);
        mDialog.setContentView(rootView);
        vp_image_preview = rootView.findViewById(R.id.vp_image_preview);
        tv_index = rootView.findViewById(R.id.tv_index);
        // The counter is hidden for a single image or no list; otherwise it is 1-based, e.g. start
        // position 2 of 5 images shows "3/5".
        if (list == null || list.size() == 1) {
            tv_index.setVisibility(View.INVISIBLE);
        } else {
            tv_index.setText((position + 1) + "/" + list.size());
        }
        vp_image_preview.setAdapter(new ImagePreviewAdapter(list));
        vp_image_preview.addOnPageChangeListener(this);
        vp_image_preview.setCurrentItem(position);
        return mDialog;
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Converts the 0-based page to the 1-based counter text.
        tv_index.setText((position + 1) + "/" + list.size());
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private class ImagePreviewAdapter extends PagerAdapter {
        private ArrayList<String> list;
        private LinkedList<PhotoView> cache = new LinkedList<>();

        public ImagePreviewAdapter(ArrayList<String> list) {
            this.list = list;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page gets a new PhotoView, which destroyItem removes again when the pager drops
            // the page.
            final PhotoView photoView = new PhotoView(container.getContext());
            float rotation = 0;
            // mImageInfos wins over the stored array; any failure here, such as an index past its
            // end or a null entry, leaves rotation at 0.
            if (mImageInfos != null) {
                try {
                    ImageSelectAdapter.ImageInfo imageInfo = mImageInfos.get(position);
                    rotation = imageInfo.rotation;
                } catch (Exception e) {
                }
            } else if (mRotations != null && position < mRotations.length) {
                rotation = mRotations[position];
            }
            String image = list.get(position);
            try {
                // The "http" prefix test also matches "https" URLs.
                if (image.startsWith("http")) {
                    ImageLoaderImpl.getInstance().displayRotation(image, photoView, rotation);
                } else {
                    ImageLoaderImpl.getInstance().displayRotation(new File(image), photoView, rotation);
                }
            } catch (Exception e) {
            }
            photoView.setOnPhotoTapListener(new OnPhotoTapListener() {
                @Override
                public void onPhotoTap(ImageView view, float x, float y) {
                    dismiss();
                }
            });
            // remote images can be saved on long press
            photoView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Local files return false, so the long press is not consumed for them.
                    if (image != null && image.startsWith("http")) {
                        // A one-item option list for the choose dialog; it shadows the adapter's
                        // image list within this block.
                        ArrayList<String> list = new ArrayList<>();
                        list.add(getString(R.string.save));
                        ChooseDialog dialog = new ChooseDialog(v.getContext());
                        dialog.setOnItemClickListener(new VH.OnItemClickListener() {
                            @Override
                            public void onClick(View view, Object data) {
                                // The cast assumes the host activity is a BaseActivity.
                                FragmentActivity activity = getActivity();
                                if (activity != null)
                                    ((BaseActivity) activity).loading(true);
                                // The callback uses the activity found here: the preview may be
                                // dismissed, and its getActivity() null, before the save ends.
                                ImageLoaderImpl.getInstance().saveImage(image, new ImageLoaderImpl.CallBack() {
                                    @Override
                                    public void onSave(boolean success) {
                                        // The toast is shown even when no activity was found, and
                                        // failures inside the callback are logged rather than
                                        // thrown.
                                        try {
                                            if (activity != null)
                                                ((BaseActivity) activity).loading(false);
                                            ToastUtil.getInstance().show(success ? R.string.save_success : R.string.save_fail);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                // The choose dialog closes at once while the save continues in the
                                // background.
                                dialog.dismiss();
                            }
                        });
                        dialog.setData(list);
                        dialog.show();
                        return true;
                    }
                    return false;
                }
            });
            // The view itself is the page key, matched by identity in isViewFromObject.
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
