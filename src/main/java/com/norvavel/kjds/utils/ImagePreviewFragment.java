/*
 * Shows a full-screen dialog of swipeable images, given as paths, URLs or resource ids, with a
 * "current/total" counter. The static factory puts the list and the start index into the arguments
 * bundle. setIsMipmap and setImageInfo add a flag and per-image rotations to that same bundle, so
 * they must run after newInstance, and they take effect when onCreateDialog reads the bundle. The
 * dialog holds a ViewPager whose adapter builds one PhotoView per page and loads each image with
 * its rotation. Tapping a page closes the dialog, and long-pressing a web image offers to save it.
 */
package com.norvavel.kjds.utils;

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
import com.norvavel.baselibrary.R;
import com.norvavel.baselibrary.base.BaseActivity;
import com.norvavel.baselibrary.base.VH;
import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.baselibrary.util.dialog.ChooseDialog;
import com.norvavel.baselibrary.util.glide.ImageLoaderImpl;
import com.norvavel.kjds.adapter.ImageSelectAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ImagePreviewFragment extends DialogFragment implements ViewPager.OnPageChangeListener {

    /**
     * When true, each list entry is read as a numeric resource id instead of a path or URL. The
     * flag is also written to the arguments so it comes back with them.
     */
    private boolean isMipmap = false;
    private ViewPager vp_image_preview;
    private TextView tv_index;
    /**
     * Rotations passed in directly; while this list is set, the adapter reads rotation from it
     * before the bundled copy.
     */
    private List<ImageSelectAdapter.ImageInfo> mImageInfos;
    /**
     * Per-page rotations read back from the arguments in onCreateDialog; the adapter uses them
     * only when mImageInfos is null.
     */
    private float[] mRotations;

    /**
     * The bundle created here is the one that setIsMipmap and setImageInfo later add keys to.
     */
    public static ImagePreviewFragment newInstance(ArrayList<String> list, int index) {
        Bundle args = new Bundle();
        args.putInt("position", index);
        args.putStringArrayList("list", list);
        ImagePreviewFragment fragment = new ImagePreviewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Stores the flag in the field and, when arguments exist, in the bundle too; returns this so
     * it can be chained after newInstance.
     */
    public ImagePreviewFragment setIsMipmap(boolean isMipmap) {
        this.isMipmap = isMipmap;
        if (getArguments() != null) {
            getArguments().putBoolean("isMipmap", isMipmap);
        }
        return this;
    }

    /**
     * Keeps the list and copies each rotation into a float array in the arguments, using 0 for a
     * null entry; infos with rotations 90 and null give [90, 0]. Nothing is bundled when the list
     * or the arguments are null.
     */
    public void setImageInfo(List<ImageSelectAdapter.ImageInfo> imageInfos) {
        mImageInfos = imageInfos;
        if (imageInfos != null && getArguments() != null) {
            float[] rotations = new float[imageInfos.size()];
            for (int i = 0; i < rotations.length; i++) {
                ImageSelectAdapter.ImageInfo info = imageInfos.get(i);
                rotations[i] = info == null ? 0 : info.rotation;
            }
            getArguments().putFloatArray("rotations", rotations);
        }
    }

    /**
     * Image list read from the arguments; onPageSelected uses its size for the counter.
     */
    private ArrayList<String> list;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // All state comes from the arguments, so newInstance must have set them; the current
        // isMipmap field is the fallback when the key is absent.
        int position = getArguments().getInt("position");
        list = getArguments().getStringArrayList("list");
        isMipmap = getArguments().getBoolean("isMipmap", isMipmap);
        mRotations = getArguments().getFloatArray("rotations");
        // The content view is passed as parent only so the inflated layout gets proper params; the
        // view is not attached to it.
        ViewGroup rootView = getActivity().findViewById(android.R.id.content);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_image_preview, rootView, false);
        Dialog dialog = new Dialog(getActivity(), R.style.image_preview);
        dialog.setContentView(view);
        vp_image_preview = view.findViewById(R.id.vp_image_preview);
        tv_index = view.findViewById(R.id.tv_index);
        // A single image needs no counter, so it is hidden.
        if (list == null || list.size() == 1) {
            tv_index.setVisibility(View.INVISIBLE);
        } else {
            // The counter is one-based: start position 2 of 5 images reads "3/5".
            tv_index.setText((position + 1) + "/" + list.size());
        }
        vp_image_preview.setAdapter(new ImagePreviewAdapter(list));
        vp_image_preview.addOnPageChangeListener(this);
        // Moves to the requested start page once the adapter and listener are in place.
        vp_image_preview.setCurrentItem(position);
        return dialog;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the counter in step with swipes, in the same one-based format.
        tv_index.setText((position + 1) + "/" + list.size());
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Creates a new PhotoView for every page in instantiateItem and removes it again in
     * destroyItem.
     */
    private class ImagePreviewAdapter extends PagerAdapter {

        private ArrayList<String> list;
        private LinkedList<PhotoView> cache = new LinkedList<>();

        public ImagePreviewAdapter(ArrayList<String> list) {
            this.list = list;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Rotation defaults to 0. It is taken from mImageInfos by position when that list is
            // set, where any lookup error leaves 0; otherwise it comes from the bundled array when
            // the index is in range.
            float rotate = 0;
            PhotoView view = new PhotoView(container.getContext());
            view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            if (mImageInfos != null) {
                try {
                    rotate = mImageInfos.get(position).rotation;
                } catch (Exception e) {
                }
            } else if (mRotations != null && position < mRotations.length) {
                rotate = mRotations[position];
            }
            // Final so the tap and long-press listeners below can capture it.
            final String image = list.get(position);
            try {
                // Resource ids are parsed from the string and shown uncropped and unrotated.
                // Strings starting with "http" load as URLs and anything else loads as a local
                // file, both rotated. Load errors such as a non-numeric id are swallowed, and the
                // page stays empty.
                if (isMipmap) {
                    ImageLoaderImpl.getInstance().displayNoCrop(container.getContext(), Integer.parseInt(image), view);
                } else if (image.startsWith("http")) {
                    ImageLoaderImpl.getInstance().displayRotation(container.getContext(), image, view, rotate);
                } else {
                    ImageLoaderImpl.getInstance().displayRotation(container.getContext(), new File(image), view, rotate);
                }
            } catch (Exception e) {

            }
            // A single tap anywhere on the photo closes the whole preview.
            view.setOnPhotoTapListener(new OnPhotoTapListener() {
                @Override
                public void onPhotoTap(ImageView view, float x, float y) {
                    dismiss();
                }
            });
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Only web images offer saving; returning false leaves the long press
                    // unhandled.
                    if (image == null || !image.startsWith("http")) {
                        return false;
                    }
                    // The chooser has one entry, the save label, so any click on it means save.
                    ArrayList<String> list = new ArrayList<>();
                    list.add(getString(R.string.save));
                    ChooseDialog dialog = new ChooseDialog(v.getContext());
                    dialog.setOnItemClickListener(new VH.OnItemClickListener() {
                        @Override
                        public void onClick(View v, Object data) {
                            // The activity is captured before saving so the callback can hide the
                            // loading indicator; it is cast to BaseActivity, so the host must be
                            // one.
                            FragmentActivity activity = getActivity();
                            if (activity != null) {
                                ((BaseActivity) activity).loading(true);
                            }
                            ImageLoaderImpl.getInstance().saveImage(v.getContext(), image, new ImageLoaderImpl.CallBack() {
                                @Override
                                public void onSave(boolean isSuccess) {
                                    // The callback may arrive after the fragment has detached, so
                                    // it uses the activity found before the save, and errors are
                                    // only printed.
                                    try {
                                        if (activity != null) {
                                            ((BaseActivity) activity).loading(false);
                                        }
                                        ToastUtil.getInstance().show(isSuccess ? R.string.save_success : R.string.save_fail);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            // The chooser closes at once, while the save finishes later in the
                            // callback.
                            dialog.dismiss();
                        }
                    });
                    dialog.setData(list);
                    dialog.show();
                    return true;
                }
            });
            // Each page fills the container, and the view itself is the page key that
            // isViewFromObject compares.
            container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same view that instantiateItem returned for this page.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // One page per list entry.
            return list.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }

    /**
     * Holds an image reference together with its rotation and selection flags; each constructor
     * sets only some fields, and the rest keep their defaults.
     */
    public static class ImageInfo {
        public String id;
        public String image;
        public float rotation;
        public boolean hiddenRotate;
        public boolean isChose;
        public boolean is_url;

        public ImageInfo(String image, float rotation) {
            this.image = image;
            this.rotation = rotation;
        }

        public ImageInfo(String image, boolean hiddenRotate) {
            this.image = image;
            this.hiddenRotate = hiddenRotate;
        }

        public ImageInfo(String id, String image, float rotation, boolean is_url) {
            this.id = id;
            this.image = image;
            this.rotation = rotation;
            this.is_url = is_url;
        }
    }

}
