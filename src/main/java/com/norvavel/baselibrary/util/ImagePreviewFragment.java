/*
 * Shows a full-screen, swipeable preview of a list of images in a dialog. A caller builds it with
 * newInstance, and onCreateDialog reads the position and list arguments back to inflate the
 * layout, attach a ViewPager with the inner adapter and jump to the starting page. Each page is a
 * PhotoView. It loads as a remote URL when its string starts with "http" and as a local file
 * otherwise, with an optional per-position rotation from the list given to setImageInfo. The
 * fragment listens to page changes to keep the "current/total" counter in step, and tapping a
 * photo closes the dialog.
 */
package com.norvavel.baselibrary.util;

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
import com.norvavel.baselibrary.util.dialog.ChooseDialog;
import com.norvavel.baselibrary.util.glide.ImageLoaderImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ImagePreviewFragment extends DialogFragment implements ViewPager.OnPageChangeListener {
    private ViewPager vp_image_preview;
    private TextView tv_index;
    /**
     * Filled from the arguments in onCreateDialog and read again by onPageSelected for the total
     * count.
     */
    private ArrayList<String> list;

    /**
     * Optional rotations matched to pages by index; the adapter reads this each time it builds a
     * page, so only pages created after setImageInfo pick up its values.
     */
    private List<ImageInfo> mImageInfos;

    public ImagePreviewFragment() {
    }

    /**
     * Stores the image strings and starting index under the "list" and "position" keys, the same
     * keys onCreateDialog reads back.
     */
    public static ImagePreviewFragment newInstance(ArrayList<String> images, int position) {
        Bundle args = new Bundle();
        args.putInt("position",position);
        args.putStringArrayList("list", images);
        ImagePreviewFragment fragment = new ImagePreviewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setImageInfo(List<ImageInfo> image) {
        this.mImageInfos = image;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Relies on the argument bundle set by newInstance.
        int position = getArguments().getInt("position");
        list = getArguments().getStringArrayList("list");

        // The content view is passed only so the inflater can compute layout params; attachToRoot
        // is false, so the view goes into the dialog rather than the activity.
        ViewGroup root = (ViewGroup) getActivity().findViewById(android.R.id.content);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_image_preview, root, false);
        Dialog imagePreviewDialog = new Dialog(getActivity(), R.style.image_preview);
        imagePreviewDialog.setContentView(view);

        vp_image_preview = (ViewPager) view.findViewById(R.id.vp_image_preview);
        tv_index = (TextView) view.findViewById(R.id.tv_index);
        // A single image gets no counter; otherwise it starts at the one-based position, e.g.
        // position 0 of 3 images shows "1/3".
        if (list == null || list.size() == 1) {
            tv_index.setVisibility(View.INVISIBLE);
        } else {
            tv_index.setText((position + 1) + "/" + list.size());
        }
        vp_image_preview.setAdapter(new ImagePreviewAdapter(list));
        vp_image_preview.addOnPageChangeListener(this);
        // The counter text is set above because selecting page 0 on a fresh pager fires no
        // onPageSelected callback.
        vp_image_preview.setCurrentItem(position);
        return imagePreviewDialog;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Converts the zero-based page index to the one-based counter, e.g. page 2 of 5 images
        // becomes "3/5".
        tv_index.setText((position + 1) + "/" + list.size());
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Builds one new PhotoView per page on demand and uses the view itself as the page key, which
     * isViewFromObject compares by identity and destroyItem removes from the container.
     */
    private class ImagePreviewAdapter extends PagerAdapter {
        private LinkedList<PhotoView> cache = new LinkedList<>();
        private ArrayList<String> list;

        public ImagePreviewAdapter(ArrayList<String> list) {
            this.list = list;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final PhotoView photoView = new PhotoView(container.getContext());
            // Rotation stays 0 when no infos were set or when the lookup at this position throws,
            // such as an index past the end of mImageInfos.
            float rotation = 0;
            if (mImageInfos != null) {
                try {
                    rotation = mImageInfos.get(position).rotation;
                } catch (Exception e) {
                }
            }

            final String image = list.get(position);
            // Load errors are swallowed, so a bad path leaves an empty page instead of stopping
            // the pager.
            try {
                if (image.startsWith("http")) {
                    ImageLoaderImpl.getInstance().displayRotation(container.getContext(), image, photoView, rotation);
                } else {
                    ImageLoaderImpl.getInstance().displayRotation(container.getContext(), new File(image), photoView, rotation);
                }
            } catch (Exception e) {
            }

            // A single tap anywhere on the photo closes the whole preview dialog.
            photoView.setOnPhotoTapListener(new OnPhotoTapListener() {
                @Override
                public void onPhotoTap(ImageView view, float x, float y) {
                    dismiss();
                }
            });
            photoView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Only remote images offer saving; returning false for local files leaves the
                    // long press unconsumed.
                    if (image != null && image.startsWith("http")) {
                        // The chooser has one entry, the save label, so any item click means save.
                        ArrayList<String> list = new ArrayList<String>();
                        list.add(getString(R.string.save));
                        ChooseDialog dialog = new ChooseDialog(v.getContext());
                        dialog.setOnItemClickListener(new VH.OnItemClickListener() {
                            @Override
                            public void onClick(View itemView, Object data) {
                                // Shows the host's loading state while saving; the cast assumes
                                // the host is a BaseActivity.
                                FragmentActivity activity = ImagePreviewFragment.this.getActivity();
                                if (activity != null) {
                                    ((BaseActivity) activity).loading(true);
                                }
                                ImageLoaderImpl.getInstance().saveImage(itemView.getContext(), image, new ImageLoaderImpl.CallBack() {
                                    @Override
                                    public void onSave(boolean isSuccess) {
                                        // Hides the loading state and reports the result as a
                                        // toast; exceptions here are printed instead of
                                        // propagated.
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
                                // The chooser closes at once, while the save continues and reports
                                // back through the callback.
                                dialog.dismiss();
                            }
                        });
                        dialog.setData(list);
                        dialog.show();
                        return true;
                    } else {
                        return false;
                    }
                }
            });
            // Fills the whole page; the same view is returned as the key for this position.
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

    /**
     * Per-image data; of its fields, this preview reads only rotation, matched to pages by list
     * position.
     */
    public static class ImageInfo {
        public boolean isChose;
        public String id;
        public String image;
        public float rotation;
        public boolean hiddenRotate;
        public boolean is_url;  //是否是urls图片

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
