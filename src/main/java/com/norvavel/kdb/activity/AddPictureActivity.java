/*
 * Lets the user build a grid of images from the gallery or the camera, then uploads the local ones
 * and posts all of their ids. A select tap in the adapter asks for storage permission and opens a
 * popup. Choosing the camera asks for camera permission, then runs camera(); its result goes to
 * crop(), and the crop result adds the photo to the grid. image_temp is the file that the camera,
 * crop and result steps share, and it is saved in the instance state. Pressing OK compresses and
 * uploads each local image on its own, then calls submit() once ids exist for every image.
 */
package com.norvavel.kdb.activity;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.kdb.R;
import com.norvavel.kdb.bean.GoodsBackInfo;
import com.norvavel.kdb.bean.UploadImageInfo;
import com.norvavel.sxyx.adapter.ImageSelectAdapter;
import com.norvavel.sxyx.base.BaseActivity;
import com.norvavel.sxyx.fragment.ImagePreviewFragment;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.KdbAPI;
import com.norvavel.sxyx.util.ImageCompressHelper;
import com.norvavel.sxyx.util.ImageSelectHelper;
import com.norvavel.sxyx.util.dialog.DialogHelper;
import com.norvavel.sxyx.util.dialog.SelectPopupWindow;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class AddPictureActivity extends BaseActivity implements View.OnClickListener {
    private InputMethodManager imm;
    /**
     * Request codes are used both for permission requests and for activity results;
     * REQUEST_CODE_CAMERA goes through both onPermissionsGranted and onActivityResult, which
     * dispatch on it separately.
     */
    private static final int REQUEST_CODE_CAMERA = 6;
    private static final int REQUEST_CODE_CROP = 8;
    private static final int REQUEST_CODE_SELECT = 1;
    /**
     * Photo file that camera() creates; crop() writes its output back into this same file, so
     * onActivityResult reads it after either step.
     */
    private File image_temp;
    private ImageSelectAdapter adapter;
    private SelectPopupWindow popupWindow;
    /**
     * Last count reported by the adapter's onSelect; it is passed to ImageSelectHelper and read
     * again when the selection completes.
     */
    private int mCount;
    /**
     * Ids collected during one upload round; uploadImage() recreates it, and submit() reads it.
     */
    private List<String> iamge_ids;

    @Override
    protected int getLayout() {
        return R.layout.kdb_activity_add_picture;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // Restores the camera file path so that a result arriving after the activity was recreated
        // can still reach the photo.
        if (savedInstanceState != null) {
            String tempPath = savedInstanceState.getString("image_temp");
            if (tempPath != null) {
                image_temp = new File(tempPath);
            }
        }
        RecyclerView mRvImage = $(R.id.rv_image);
        // Four images per row.
        mRvImage.setLayoutManager(new GridLayoutManager(this, 4));
        adapter = new ImageSelectAdapter();
        mRvImage.setAdapter(adapter);
        adapter.setEventListener(new ImageSelectAdapter.EventListener() {
            @Override
            public void onPreview(int position) {
                ArrayList<String> pic = new ArrayList<>();
                // The preview gets both the plain path list and the ImageInfo list itself, and
                // opens at the tapped position.
                for (ImageSelectAdapter.ImageInfo info : adapter.images) {
                    pic.add(info.image);
                }
                ImagePreviewFragment previewFragment = ImagePreviewFragment.newInstance(pic, position);
                previewFragment.setImageInfo(adapter.images);
                previewFragment.show(getSupportFragmentManager(), "o.o");
            }

            @Override
            public void onSelect(int count) {
                mCount = count;
                // Above JELLY_BEAN the grant comes back through
                // onPermissionsGranted(REQUEST_CODE_SELECT), which then calls selectImage(); older
                // versions open the picker at once.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                    requestPermission(REQUEST_CODE_SELECT,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE});
                } else {
                    selectImage();
                }
            }
        });
        $(R.id.iv_back).setOnClickListener(this);
        $(R.id.tv_ok).setOnClickListener(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (image_temp != null) {
            outState.putString("image_temp", image_temp.getAbsolutePath());
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_ok:
                check();
                break;
        }
    }

    private void check() {
        // With no images, submit() runs straight away; if no upload round has run yet, iamge_ids
        // is null and cover_ids is sent as an empty string.
        if (adapter.images.size() > 0) {
            uploadImage(adapter.images);
        } else {
            loading(true);
            submit();
        }
    }

    private void selectImage() {
        // Hides the soft keyboard before the popup opens; any exception is only printed, so the
        // popup still shows.
        try {
            if (imm == null) {
                imm = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
            }
            View dv = getCurrentFocus();
            if (dv != null) {
                final IBinder windowToken = dv.getWindowToken();
                if (windowToken != null) {
                    imm.hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The popup and its listener are built once and reused; the listener reads the mCount
        // field when it fires, so it always sees the latest count.
        if (popupWindow == null) {
            popupWindow = new SelectPopupWindow(this);
            popupWindow.setOnItemClickListener(new SelectPopupWindow.OnItemClickListener() {
                @Override
                public void onGallery() {
                    ImageSelectHelper.getInstance().select(AddPictureActivity.this, mCount,
                            new ImageSelectHelper.OnSelectListener() {
                                @Override
                                public void onComplete(List<String> results) {
                                    // A count of 9 replaces the adapter's data with the results;
                                    // any other count appends them. New entries start with
                                    // rotation 0.
                                    if (mCount == 9) {
                                        List<ImageSelectAdapter.ImageInfo> images = new ArrayList<>();
                                        for (String path : results) {
                                            images.add(new ImageSelectAdapter.ImageInfo(path, 0));
                                        }
                                        adapter.setData(images);
                                    } else {
                                        List<ImageSelectAdapter.ImageInfo> images = new ArrayList<>();
                                        for (String path : results) {
                                            images.add(new ImageSelectAdapter.ImageInfo(path, 0));
                                        }
                                        adapter.addData(images);
                                    }
                                }

                                // A failed selection does nothing.
                                @Override
                                public void onError() {
                                }
                            });
                }

                @Override
                public void onCamera() {
                    // Camera permission is requested on every camera choice; a grant reaches
                    // camera() through onPermissionsGranted.
                    requestPermission(REQUEST_CODE_CAMERA, new String[]{Manifest.permission.CAMERA});
                }
            });
        }
        popupWindow.show(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    private void camera() {
        // A random name in the external cache dir keeps successive photos from overwriting each
        // other.
        image_temp = new File(getExternalCacheDir(), UUID.randomUUID().toString() + ".png");
        Uri tempUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tempUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", image_temp);
        } else {
            tempUri = Uri.fromFile(image_temp);
        }
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        // These flags let the camera app write into the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // With return-data false, the image is written to EXTRA_OUTPUT instead of coming back as a
        // thumbnail in the result intent.
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, tempUri);
        startActivityForResult(intent, REQUEST_CODE_CAMERA);
    }

    private void crop(File path) {
        Uri tempUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tempUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", path);
        } else {
            tempUri = Uri.fromFile(path);
        }
        // This crop action is not part of the public SDK and may have no handler; the catch below
        // then adds the uncropped photo instead.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.setDataAndType(tempUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("scale", true);
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("return-data", false);
        // The output URI is the input URI, so the cropped image replaces the original file.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, tempUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        try {
            startActivityForResult(intent, REQUEST_CODE_CROP);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            adapter.addData(path.getAbsolutePath());
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
        switch (requestCode) {
            case REQUEST_CODE_SELECT:
                selectImage();
                break;
            case REQUEST_CODE_CAMERA:
                camera();
                break;
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        super.onPermissionsDenied(requestCode, perms);
        // Only a denied camera permission gets a dialog; confirming it asks for the permission
        // again, and a denied storage permission does nothing here.
        switch (requestCode) {
            case REQUEST_CODE_CAMERA:
                DialogHelper.show(this, com.norvavel.sxyx.R.string.request_camera_permission_tip, R.string.ok,
                        com.norvavel.sxyx.R.string.empty, new DialogHelper.DialogHelperCallback() {
                            @Override
                            public void onConfirm() {
                                requestPermission(REQUEST_CODE_CAMERA, new String[]{Manifest.permission.CAMERA});

                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                break;
        }
    }

    private void uploadImage(final List<ImageSelectAdapter.ImageInfo> list) {
        loading(true);
        // Each press starts a fresh id list, so ids from an earlier round are not carried over.
        iamge_ids = new ArrayList<>();
        final List<ImageSelectAdapter.ImageInfo> localImages = new ArrayList<>();
        for (ImageSelectAdapter.ImageInfo info : list) {
            try {
                // Images marked is_url are already on the server, so their ids are reused without
                // another upload.
                if (info.is_url) {
                    iamge_ids.add(info.id);
                } else {
                    localImages.add(info);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // When every image is remote there is nothing to upload, so the ids are posted at once.
        if (localImages.size() == 0) {
            submit();
            return;
        }
        // Only local images need compressing and uploading
        for (int i = 0; i < localImages.size(); i++) {
            final ImageSelectAdapter.ImageInfo imageInfo = localImages.get(i);
            float rotation = imageInfo.rotation;
            // Each local image is compressed into a new JPEG in the cache dir with its rotation
            // applied.
            File dest = new File(getExternalCacheDir(), UUID.randomUUID().toString() + ".jpg");
            ImageCompressHelper.process(new File(imageInfo.image), dest, rotation, new ImageCompressHelper.OnCompletionListener() {
                @Override
                public void onSuccess(File file) {
                    Log.e("ImageCompress", "onSuccess() " + file);
                    List<File> files = new ArrayList<>();
                    files.add(file);
                    // Each compressed file is uploaded alone under the field "fileList". Callbacks
                    // arrive asynchronously, so ids are appended in completion order, not grid
                    // order.
                    HttpManager.getInstance().uploadFile(KdbAPI.UPLOAD_IMAGE, "fileList", files, new HttpManager.UploadImageCallback() {
                        @Override
                        public void onFail() {
                            loading(false);
                            ToastUtil.getInstance().show(com.norvavel.sxyx.R.string.upload_fail);

                        }

                        @Override
                        public void onError(String error) {
                            loading(false);
                            ToastUtil.getInstance().show(com.norvavel.sxyx.R.string.upload_fail);
                        }

                        @Override
                        public void onSuccess(Object obj) {
                            UploadImageInfo info = HttpManager.getInstance().parse((String) obj, UploadImageInfo.class);
                            iamge_ids.add(info.getId());
                            // submit() fires when the id count reaches the total image count. For
                            // example, with 2 remote and 3 local images the list starts at 2 and
                            // the third successful upload brings it to 5. A failed compression or
                            // upload hides the loading state and shows a toast.
                            if (iamge_ids.size() == list.size()) {
                                submit();
                            }
                        }
                    });
                }

                @Override
                public void onFail() {
                    loading(false);
                    ToastUtil.getInstance().show(com.norvavel.sxyx.R.string.upload_fail);
                }
            });
        }
    }

    private void submit() {
        // Ids are joined with a comma after each one, so "a" and "b" become "a,b,".
        StringBuilder imageIds = new StringBuilder();
        if (iamge_ids != null && iamge_ids.size() > 0) {
            for (String imageId : iamge_ids) {
                imageIds.append(imageId);
                imageIds.append(',');
            }
        }
        // Every callback hides the loading state; only a network failure also shows a toast.
        HttpManager.post()
                .addParams("cover_ids", imageIds.toString())
                .execute(new HttpManager.ResponseCallback<GoodsBackInfo>() {
                    @Override
                    public void onFail() {
                        loading(false);
                        ToastUtil.getInstance().showNetError();
                    }

                    @Override
                    public void onError(String error) {
                        loading(false);
                    }

                    @Override
                    public void onSuccess(GoodsBackInfo obj) {
                        loading(false);
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // Both the back arrow and the system back key go through this dialog; only confirming
        // calls super and closes the screen.
        DialogHelper.show(this, "确定要退出编辑?", "确定", "取消",
                new DialogHelper.DialogHelperCallback() {
                    @Override
                    public void onConfirm() {
                        AddPictureActivity.super.onBackPressed();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded before the result check, so ImageSelectHelper also sees cancelled results and
        // those for its own request codes.
        ImageSelectHelper.getInstance().onActivityResult(requestCode, resultCode, data);
        // A cancelled camera or crop leaves the grid unchanged.
        if (resultCode != RESULT_OK) return;
        switch (requestCode) {
            case REQUEST_CODE_CAMERA:
                // A successful shot goes on to crop the same file.
                crop(image_temp);
                break;
            // image_temp is only set by camera() and kept across recreation; this path relies on
            // the camera-then-crop sequence having run first.
            case REQUEST_CODE_CROP:
                adapter.addData(image_temp.getAbsolutePath());
                break;
        }

    }
}
