/*
 * Lets the user view and edit profile and shop contact details and change the head image.
 * getUserInfo fills the fields from the server and sets loaded. update posts the edited values
 * with file_id, or fetches again instead if the first load has not succeeded. The head image goes
 * from a permission request to a gallery or camera popup, then through a crop intent, compression
 * and upload, and the returned id is stored in file_id for the next save. image_temp is shared by
 * the camera, crop and upload steps and is saved in the instance state, so it survives the
 * activity being recreated while another app is in front.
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
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.kdb.R;
import com.norvavel.kdb.bean.KDBPersonInfo;
import com.norvavel.kdb.bean.UploadImageInfo;
import com.norvavel.sxyx.base.BaseActivity;
import com.norvavel.sxyx.cache.UserInfoCache;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.KdbAPI;
import com.norvavel.sxyx.http.WebAPI;
import com.norvavel.sxyx.util.ImageCompressHelper;
import com.norvavel.sxyx.util.ImageSelectHelper;
import com.norvavel.sxyx.util.dialog.DialogHelper;
import com.norvavel.sxyx.util.dialog.SelectPopupWindow;
import com.norvavel.sxyx.util.glide.ImageLoaderImpl;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class PersonInfoActivity extends BaseActivity implements View.OnClickListener {
    public static void start(Context context) {
        context.startActivity(new Intent(context, PersonInfoActivity.class));
    }

    private ImageView iv_head;
    private EditText et_phone, et_qq, et_wechat, et_email, et_shop, et_shop_address, et_telephone, et_fax;

    /**
     * These codes serve both as permission request codes and as activity result codes: 1 for
     * storage before selecting, 6 for the camera permission and the capture result, and 8 for the
     * crop result.
     */
    private final int REQUEST_CODE_SELECT = 1;
    private final int REQUEST_CODE_CAMERA = 6;
    private final int REQUEST_CODE_CROP = 8;
    private SelectPopupWindow popupWindow;
    private InputMethodManager imm;
    /**
     * Output file of the current capture or crop, and also the target of compression. It is
     * restored from the saved state in init.
     */
    private File image_temp;
    /**
     * Server id of the last uploaded image. It stays null until an upload succeeds and is passed
     * to addParams as it is.
     */
    private String file_id;
    /**
     * Becomes true only after the profile loads, so update does not post the blank fields of a
     * page that never loaded.
     */
    private boolean loaded;

    @Override
    protected int getLayout() {
        return R.layout.kdb_activity_personinfo;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        iv_head = $(R.id.iv_head);
        et_phone = $(R.id.et_phone);
        et_qq = $(R.id.et_qq);
        et_wechat = $(R.id.et_wechat);
        et_email = $(R.id.et_email);
        et_shop = $(R.id.et_shop);
        et_shop_address = $(R.id.et_shop_address);
        et_telephone = $(R.id.et_telephone);
        et_fax = $(R.id.et_fax);

        $(R.id.iv_back).setOnClickListener(this);
        $(R.id.tv_ok).setOnClickListener(this);
        iv_head.setOnClickListener(this);

        // Restores the path saved in onSaveInstanceState, so a camera or crop result that arrives
        // after the activity was recreated still finds its file.
        if (savedInstanceState != null && savedInstanceState.getString("image_temp") != null) {
            image_temp = new File(savedInstanceState.getString("image_temp"));
        }

        getUserInfo();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (image_temp != null) {
            outState.putString("image_temp", image_temp.getAbsolutePath());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.iv_head:
                // On API levels above JELLY_BEAN, the storage permissions are requested first, and
                // selectImage then runs from onPermissionsGranted. Older levels go straight to it.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                    requestPermission(REQUEST_CODE_SELECT, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE});
                } else {
                    selectImage();
                }
                break;
            case R.id.tv_ok:
                update();
                break;
        }
    }

    private void getUserInfo() {
        // Every callback stops the spinner started here. The token is sent in the query string.
        loading(true);
        HttpManager.getInstance().get(String.format("%s?token=%s", KdbAPI.USER_DETAIL, UserInfoCache.getInstance().getUserInfo().token), new HttpManager.ResponseCallbackWrapper<KDBPersonInfo>() {

            @Override
            public void onFail() {
                loading(false);
                ToastUtil.getInstance().showNetError();
            }

            @Override
            public void onSuccess(KDBPersonInfo data) {
                loading(false);
                loaded = true;
                et_phone.setText(data.telephone);
                et_qq.setText(data.qq);
                et_wechat.setText(data.wechat);
                et_email.setText(data.email);
                et_shop.setText(data.shop_name);
                et_shop_address.setText(data.shop_address);
                et_telephone.setText(data.shop_fixed_phone);
                et_fax.setText(data.shop_fax);

                // The image URL is the host string joined directly with headimg, with no separator
                // added between them.
                ImageLoaderImpl.getInstance().displayCircle(WebAPI.KDB_HOST + data.headimg, iv_head);
            }

            @Override
            public void onError(int code, String string) {
                // A server error only stops the spinner and leaves loaded false, so a later save
                // fetches again instead of posting.
                loading(false);
            }
        });
    }

    private void update() {
        // If the first load failed, pressing save refetches instead of posting, and the user must
        // press save again once the fields are filled.
        if (!loaded) {
            getUserInfo();
            return;
        }
        loading(true);
        // Every field is sent whether or not it was edited, so the server receives the full
        // profile on each save.
        HttpManager.post()
                .url(KdbAPI.UPDATE_USER)
                .addParams("cover_id", file_id)
                .addParams("telephone", et_phone.getText().toString())
                .addParams("qq", et_qq.getText().toString())
                .addParams("wechat", et_wechat.getText().toString())
                .addParams("email", et_email.getText().toString())
                .addParams("shop_name", et_shop.getText().toString())
                .addParams("shop_address", et_shop_address.getText().toString())
                .addParams("shop_fixed_phone", et_telephone.getText().toString())
                .addParams("shop_fax", et_fax.getText().toString())
                .exec(new HttpManager.ResponseCallbackWrapper<String>() {

                    // Errors and failures only stop the spinner and show no message. The activity
                    // stays open and keeps the user's edits.
                    @Override
                    public void onError(int code, String string) {
                        loading(false);
                    }

                    @Override
                    public void onFail() {
                        loading(false);
                    }

                    @Override
                    public void onSuccess(String data) {
                        loading(false);
                        ToastUtil.getInstance().show("修改成功");
                        // finish does not go through the onBackPressed override below, so no
                        // confirmation dialog appears after a successful save.
                        finish();
                    }
                });
    }

    private void selectImage() {
        try {
            // The keyboard is hidden before the popup opens. Any exception there is logged and
            // ignored, so the popup still shows.
            if (imm == null) {
                imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            }

            View current_focus = getCurrentFocus();
            if (current_focus != null) {
                IBinder binder = current_focus.getWindowToken();
                if (binder != null) {
                    imm.hideSoftInputFromWindow(binder, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The popup and its listener are built once and reused on later taps.
        if (popupWindow == null) {
            popupWindow = new SelectPopupWindow(PersonInfoActivity.this);
            popupWindow.setOnItemClickListener(new SelectPopupWindow.OnItemClickListener() {
                @Override
                public void onGallery() {
                    ImageSelectHelper
                            .getInstance()
                            .singleSelect(PersonInfoActivity.this, new ImageSelectHelper.OnSelectListener() {

                                @Override
                                public void onComplete(List<String> paths) {
                                    // Only the first returned path is used. It goes to crop, which
                                    // produces the file that is shown and uploaded.
                                    crop(new File(paths.get(0)));
                                }

                                @Override
                                public void onError() {

                                }
                            });
                }

                @Override
                public void onCamera() {

                    // The camera asks for its permission first. camera() then runs from
                    // onPermissionsGranted under the same request code.
                    requestPermission(REQUEST_CODE_CAMERA, new String[]{Manifest.permission.CAMERA});
                }
            });
        }

        popupWindow.show(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    private void camera() {
        try {
            // A random UUID name keeps captures from overwriting each other. If reading the
            // external cache directory throws, the internal cache is used instead.
            image_temp = new File(getExternalCacheDir(), UUID.randomUUID().toString() + ".jpg");
        } catch (Exception e) {
            image_temp = new File(getCacheDir(), UUID.randomUUID().toString() + ".jpg");
            e.printStackTrace();
        }

        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", image_temp);
        } else {
            uri = Uri.fromFile(image_temp);
        }

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The read and write grants let the camera app write through the provider URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        // The photo is written to image_temp rather than returned in the intent, so
        // onActivityResult reads it back from that field.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, REQUEST_CODE_CAMERA);
    }

    private void crop(File file) {
        try {
            Uri inUri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                inUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
            } else {
                inUri = Uri.fromFile(file);
            }

            // The prefix carries the time in yyyyMMdd_HHmmss form. createTempFile adds a random
            // part after it, so two crops in the same second still get distinct files.
            String imageFileName = "example_image_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            File storageDir;
            try {
                storageDir = getExternalCacheDir();
            } catch (Exception e) {
                storageDir = getCacheDir();
                e.printStackTrace();
            }

            // image_temp now points at the crop output. The camera file it held before is no
            // longer referenced by this field.
            image_temp = File.createTempFile(imageFileName, ".jpg", storageDir);
            Uri outUri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                outUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", image_temp);
            } else {
                outUri = Uri.fromFile(image_temp);
            }

            // This is an implicit crop intent that not every device handles; without a crop app the
            // uncropped photo is used. An IOException from creating the temp file skips the crop
            // silently.
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.setDataAndType(inUri, "image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("scale", true);
            intent.putExtra("noFaceDetection", true);//关闭面部识别
            intent.putExtra("return-data", false);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outUri);
            // The crop result comes back under REQUEST_CODE_CROP, where image_temp is shown and
            // uploaded.
            startActivityForResult(intent, REQUEST_CODE_CROP);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            ImageLoaderImpl.getInstance().displayCircle(file, iv_head);
            uploadImage(file);
        }
    }

    private void uploadImage(File source) {
        // The spinner covers both compression and upload, and each success or failure path stops
        // it.
        loading(true);
        // The source is compressed into image_temp; after a crop they are the same file.
        ImageCompressHelper.process(source, image_temp, new ImageCompressHelper.OnCompletionListener() {
            @Override
            public void onSuccess(File file) {
                Log.e("ImageCompress", "onSuccess() " + file);
                List<File> files = new ArrayList<>(1);
                files.add(file);
                // The single compressed file is uploaded under the form field fileList.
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
                    public void onSuccess(Object o) {
                        loading(false);
                        // The response is read as a string and parsed into UploadImageInfo. Its id
                        // is what update later sends as cover_id, and a second upload before
                        // saving overwrites it.
                        UploadImageInfo info = HttpManager.getInstance().parse((String) o, UploadImageInfo.class);
                        file_id = info.getId();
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

    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {
        // The grant is routed by the same codes used in the click and popup handlers: 1 reopens
        // the image selection and 6 starts the capture.
        super.onPermissionsGranted(requestCode, list);
        if (requestCode == REQUEST_CODE_SELECT) {
            selectImage();
        } else if (requestCode == REQUEST_CODE_CAMERA) {
            camera();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> list) {
        super.onPermissionsDenied(requestCode, list);
        // Only a denied camera permission shows an explanation with a retry. A denied storage
        // request does nothing further here.
        if (requestCode == REQUEST_CODE_CAMERA) {
            DialogHelper.show(this, com.norvavel.sxyx.R.string.request_camera_permission_tip, R.string.ok, com.norvavel.sxyx.R.string.empty, new DialogHelper.DialogHelperCallback() {
                @Override
                public void onConfirm() {
                    requestPermission(REQUEST_CODE_CAMERA, new String[]{Manifest.permission.CAMERA});
                }

                @Override
                public void onCancel() {

                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // Every back press, including the one from the back arrow, asks for confirmation.
        // Confirming calls the superclass method directly, so this dialog does not open a second
        // time.
        DialogHelper.show(this, "确定要退出编辑?", "确定", "取消", new DialogHelper.DialogHelperCallback() {
            @Override
            public void onConfirm() {
                PersonInfoActivity.super.onBackPressed();
            }

            @Override
            public void onCancel() {

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The image selector receives every result before the RESULT_OK check, so it also sees
        // cancelled ones.
        ImageSelectHelper.getInstance().onActivityResult(requestCode, resultCode, data);
        // A cancelled capture or crop stops here and leaves the head image and file_id unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }

        if (requestCode == REQUEST_CODE_CAMERA) {
            // The camera output goes on to cropping; only the cropped file is shown and uploaded,
            // unless no crop app is there and crop() uses the uncropped one.
            crop(image_temp);
        } else if (requestCode == REQUEST_CODE_CROP) {
            // The cropped file is shown at once, before the upload finishes, so the new image
            // appears even if the upload later fails.
            ImageLoaderImpl.getInstance().displayCircle(image_temp, iv_head);
            uploadImage(image_temp);
        }
    }
}
