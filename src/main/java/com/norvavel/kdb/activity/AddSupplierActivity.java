/*
 * Collects supplier fields and a square-cropped photo, uploads the photo to get a server image id,
 * then posts every field plus that id to an add or update endpoint. The photo flow runs through
 * several steps in order: permission, gallery copy or camera capture into image_temp, system crop,
 * compression, and upload. onPermissionsGranted and onActivityResult resume each step by its
 * request code. image_temp is the working file shared by these steps and survives recreation
 * through onSaveInstanceState. On a successful save an event goes out on the default EventBus and
 * the screen closes.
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
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.kdb.R;
import com.norvavel.kdb.bean.SupplierInfo;
import com.norvavel.kdb.bean.UploadImageInfo;
import com.norvavel.sxyx.base.BaseActivity;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.KdbAPI;
import com.norvavel.sxyx.http.WebAPI;
import com.norvavel.sxyx.util.EventCenter;
import com.norvavel.sxyx.util.ImageCompressHelper;
import com.norvavel.sxyx.util.ImageSelectHelper;
import com.norvavel.sxyx.util.dialog.DialogHelper;
import com.norvavel.sxyx.util.dialog.SelectPopupWindow;
import com.norvavel.sxyx.util.glide.ImageLoaderImpl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

/**
 * Screen for creating a supplier, or editing one when a SupplierInfo arrives under the "info"
 * extra. A photo is required: the save only goes through once coverId holds the id returned by
 * the image upload.
 */
public class AddSupplierActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Null when creating; set from the incoming SupplierInfo in edit mode, and submit() uses it to
     * choose UPDATE_SUPPLIER over ADD_SUPPLIER.
     */
    private String supplier_id;

    private ImageView iv_head;
    private EditText et_supplier, et_contact, et_phone, et_wechat, et_email, et_address, et_note;

    /**
     * Looked up lazily the first time selectImage runs, then reused.
     */
    private InputMethodManager imm;
    /**
     * Built on the first selectImage call, and its listener is attached only then, so later shows
     * reuse the same popup and handlers.
     */
    private SelectPopupWindow popupWindow;

    /**
     * These codes serve both permission requests and activity results; REQUEST_CODE_CAMERA tags
     * the camera permission request and the capture intent alike, and onPermissionsGranted and
     * onActivityResult branch on them.
     */
    private final int REQUEST_CODE_SELECT = 1;
    private final int REQUEST_CODE_CAMERA = 6;
    private final int REQUEST_CODE_CROP = 8;

    /**
     * Holds the current photo: the gallery copy or camera output, which the crop writes back into
     * because its EXTRA_OUTPUT is the same file, and which compression overwrites in place before
     * upload.
     */
    private File image_temp;

    /**
     * Server-side image id sent as cover_id, taken from cover_id in edit mode or from the upload
     * reply.
     */
    private String coverId;

    /**
     * Pass null for info to open in create mode; init reads the extra back with
     * getParcelableExtra, so a non-null info travels as a Parcelable.
     */
    public static void start(Context context, SupplierInfo info) {
        Intent intent = new Intent(context, AddSupplierActivity.class);
        intent.putExtra("info", info);
        context.startActivity(intent);
    }

    @Override
    protected int getLayout() {
        return R.layout.kdb_activity_addsupplier;
    }

    /**
     * Binds views, wires the three clickable views, fills the form in edit mode, and restores
     * image_temp from saved state so a camera or crop result that arrives after recreation can
     * still find its file.
     */
    @Override
    protected void init(Bundle bundle) {
        iv_head = $(R.id.iv_head);
        et_supplier = $(R.id.et_supplier);
        et_contact = $(R.id.et_contact);
        et_phone = $(R.id.et_phone);
        et_wechat = $(R.id.et_wechat);
        et_email = $(R.id.et_email);
        et_address = $(R.id.et_address);
        et_note = $(R.id.et_note);
        final TextView tv_count = $(com.norvavel.sxyx.R.id.tv_count);

        $(R.id.iv_back).setOnClickListener(this);
        $(R.id.tv_ok).setOnClickListener(this);
        $(R.id.iv_head).setOnClickListener(this);

        // Caps the note at 100 characters, the same limit shown by the counter.
        et_note.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
        et_note.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A 12-character note shows (12/100); show() runs after this watcher is attached,
                // so an edit-mode remark updates the counter as well.
                tv_count.setText("(" + s.length() + "/100)");
            }
        });

        SupplierInfo info = getIntent().getParcelableExtra("info");
        if (info != null) {
            supplier_id = info.id;
            show(info);
        } else {
            iv_head.setImageResource(R.mipmap.kdb_default_head);
        }

        // Only the path is saved, so after recreation the File points at the same cache file the
        // camera or crop writes into.
        if (bundle != null && bundle.getString("image_temp") != null) {
            image_temp = new File(bundle.getString("image_temp"));
        }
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
        int id = v.getId();
        if (id == R.id.iv_back) {
            onBackPressed();
        } else if (id == R.id.iv_head) {
            // Above API 16 the storage permissions are requested first and the picker opens later
            // from onPermissionsGranted with REQUEST_CODE_SELECT; on older versions it opens at
            // once.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                requestPermission(REQUEST_CODE_SELECT, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE});
            } else {
                selectImage();
            }
        } else if (id == R.id.tv_ok) {
            check();
        }
    }

    /**
     * Checks photo, name, contact and phone in that order and stops at the first missing one with
     * a toast; wechat, email, address and note are optional. The photo test is on coverId, so a
     * picked image whose upload has not returned yet still fails here.
     */
    private void check() {
        if (isEmpty(coverId)) {
            ToastUtil.getInstance().show("请选择照片");
            return;
        }

        if (isEmpty(et_supplier.getText())) {
            ToastUtil.getInstance().show("请填写供货商名称");
            return;
        }

        if (isEmpty(et_contact.getText())) {
            ToastUtil.getInstance().show("请填写联系人");
            return;
        }

        if (isEmpty(et_phone.getText())) {
            ToastUtil.getInstance().show("请填写手机号");
            return;
        }

        submit();
    }

    /**
     * Seeds coverId with the existing cover_id so saving without choosing a new photo passes
     * check(). The avatar URL is KDB_HOST with headimg appended, so a headimg of img/a.jpg is
     * loaded from KDB_HOST followed by img/a.jpg.
     */
    private void show(SupplierInfo info) {
        if (info == null) {
            return;
        }

        ((TextView) $(R.id.tv_title)).setText("编辑供货商信息");

        coverId = info.cover_id;

        et_supplier.setText(info.name);
        et_contact.setText(info.linkman);
        et_phone.setText(info.telephone);
        et_wechat.setText(info.wechat);
        et_email.setText(info.email);
        et_address.setText(info.address);
        et_note.setText(info.remark);
        ImageLoaderImpl.getInstance().displayCircle(WebAPI.KDB_HOST + info.headimg, iv_head);
    }

    /**
     * Sends every field including id, which is null in create mode. Each of the three callbacks
     * calls loading(false) so the progress indicator clears whatever the outcome; onError shows
     * nothing beyond that.
     */
    private void submit() {
        loading(true);

        String url = isEmpty(supplier_id) ? KdbAPI.ADD_SUPPLIER : KdbAPI.UPDATE_SUPPLIER;
        HttpManager.post()
                .url(url)
                .addParams("id", supplier_id)
                .addParams("name", et_supplier.getText().toString())
                .addParams("linkman", et_contact.getText().toString())
                .addParams("telephone", et_phone.getText().toString())
                .addParams("wechat", et_wechat.getText().toString())
                .addParams("email", et_email.getText().toString())
                .addParams("address", et_address.getText().toString())
                .addParams("remark", et_note.getText().toString())
                .addParams("cover_id", coverId)
                .exec(new HttpManager.ResponseCallbackWrapper<String>() {
                    @Override
                    public void onSuccess(String response) {
                        loading(false);
                        // Posted before finish so subscribers learn of the saved supplier.
                        EventBus.getDefault().post(EventCenter.create(EventCenter.EVENT_KDB_ADD_EDIT_CUSTOMER));
                        finish();
                    }

                    @Override
                    public void onFail() {
                        loading(false);
                        ToastUtil.getInstance().showNetError();
                    }

                    @Override
                    public void onError(int errCode, String errMsg) {
                        loading(false);
                    }
                });
    }

    /**
     * Hides the soft keyboard first so it does not sit over the bottom popup; any failure there is
     * only logged.
     */
    private void selectImage() {
        try {
            if (imm == null)
                imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            View view = getCurrentFocus();
            if (view != null) {
                IBinder token = view.getWindowToken();
                if (token != null) {
                    imm.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (popupWindow == null) {
            popupWindow = new SelectPopupWindow(this);
            popupWindow.setOnItemClickListener(new SelectPopupWindow.OnItemClickListener() {
                @Override
                public void onGallery() {
                    ImageSelectHelper.getInstance().singleSelect(AddSupplierActivity.this, new ImageSelectHelper.OnSelectListener() {
                        @Override
                        public void onComplete(List<String> images) {
                            // Copies the picked image into the app cache so the crop intent gets a
                            // URI for a file this app owns and can write its output back into
                            // image_temp. Each attempt gets a new random file name.
                            InputStream is = null;
                            OutputStream os = null;
                            try {
                                is = new FileInputStream(images.get(0));
                                image_temp = new File(getExternalCacheDir(), UUID.randomUUID().toString() + ".jpg");
                                os = new FileOutputStream(image_temp);
                                byte[] buffer = new byte[4096];
                                int len;
                                while ((len = is.read(buffer)) != -1) {
                                    os.write(buffer, 0, len);
                                }
                                os.flush();
                            } catch (Exception e) {
                                // external cache unavailable, copy into the internal cache instead
                                try {
                                    is = new FileInputStream(images.get(0));
                                    image_temp = new File(getCacheDir(), UUID.randomUUID().toString() + ".jpg");
                                    os = new FileOutputStream(image_temp);
                                    byte[] buffer = new byte[4096];
                                    int len;
                                    while ((len = is.read(buffer)) != -1) {
                                        os.write(buffer, 0, len);
                                    }
                                    os.flush();
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                                e.printStackTrace();
                            } finally {
                                // Close errors are ignored; closing here covers both the first
                                // copy and the fallback copy.
                                if (is != null) {
                                    try {
                                        is.close();
                                    } catch (IOException e) {
                                    }
                                }
                                if (os != null) {
                                    try {
                                        os.close();
                                    } catch (IOException e) {
                                    }
                                }
                            }

                            // Exceptions from crop, such as a URI that cannot be built for the
                            // file, are logged so the picker callback does not throw.
                            try {
                                crop(image_temp);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError() {

                        }
                    });
                }

                @Override
                public void onCamera() {
                    // Capture starts only after the permission is granted, from
                    // onPermissionsGranted.
                    requestPermission(REQUEST_CODE_CAMERA, new String[]{Manifest.permission.CAMERA});
                }
            });
        }
        popupWindow.show(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Makes a fresh target file in the external cache, or in the internal cache if that throws,
     * and asks the camera app to write the full-size image there instead of returning a thumbnail.
     */
    private void camera() {
        Uri uri;
        try {
            image_temp = new File(getExternalCacheDir(), UUID.randomUUID().toString() + ".jpg");
        } catch (Exception e) {
            image_temp = new File(getCacheDir(), UUID.randomUUID().toString() + ".jpg");
            e.printStackTrace();
        }
        // From API 24 a content URI under the authority packageName + .fileprovider is used,
        // because that version rejects file URIs passed to another app; older versions pass a
        // plain file URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", image_temp);
        } else {
            uri = Uri.fromFile(image_temp);
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra("return-data", false); // true: 返回缩略图, false：原图路径
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, REQUEST_CODE_CAMERA);
    }

    /**
     * Asks for a 1:1 crop of file with the output written back to the same URI, so image_temp
     * holds the cropped JPEG when REQUEST_CODE_CROP returns.
     */
    private void crop(File file) {
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("scale", true);
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("return-data", false); // 不返回Bitmap, 返回null
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        try {
            startActivityForResult(intent, REQUEST_CODE_CROP);
        } catch (ActivityNotFoundException e) {
            // When no app handles the crop action, the uncropped file is shown and uploaded
            // directly.
            e.printStackTrace();
            ImageLoaderImpl.getInstance().displayCircle(file, iv_head);
            uploadImage();
        }
    }

    /**
     * Compresses image_temp in place, since source and target are the same file, and then uploads
     * it as a one-element list under the field fileList. Only a successful upload changes coverId.
     * Every failure path clears loading and shows the same upload-failure toast, leaving coverId
     * at its previous value.
     */
    private void uploadImage() {
        loading(true);
        ImageCompressHelper.process(image_temp, image_temp, new ImageCompressHelper.OnCompletionListener() {
            @Override
            public void onSuccess(File file) {
                Log.e("ImageCompress", "onSuccess() " + file);
                List<File> files = new ArrayList<>(1);
                files.add(file);
                HttpManager.getInstance().uploadFile(KdbAPI.UPLOAD_IMAGE, "fileList", files, new HttpManager.UploadImageCallback() {

                    @Override
                    public void onFail() {
                        loading(false);
                        ToastUtil.getInstance().show(com.norvavel.sxyx.R.string.upload_fail);
                    }

                    @Override
                    public void onError(String msg) {
                        loading(false);
                        ToastUtil.getInstance().show(com.norvavel.sxyx.R.string.upload_fail);
                    }

                    @Override
                    public void onSuccess(Object result) {
                        loading(false);
                        // The reply is parsed as UploadImageInfo, and its id becomes the cover_id
                        // that submit() sends.
                        UploadImageInfo info = HttpManager.getInstance().parse((String) result, UploadImageInfo.class);
                        coverId = info.getId();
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
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
        // Resumes the step that was waiting on the permission: the picker for REQUEST_CODE_SELECT
        // and the camera for REQUEST_CODE_CAMERA.
        if (requestCode == REQUEST_CODE_SELECT) {
            selectImage();
        } else if (requestCode == REQUEST_CODE_CAMERA) {
            camera();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        super.onPermissionsDenied(requestCode, perms);
        // Only a denied camera permission gets a dialog, whose confirm asks again; a denied
        // storage permission is left to the base class.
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
        // Every back action asks for confirmation, including the back icon, which routes here
        // through onClick; confirming runs the base implementation.
        DialogHelper.show(this, "确定要退出编辑?", "确定", "取消", new DialogHelper.DialogHelperCallback() {
            @Override
            public void onConfirm() {
                AddSupplierActivity.super.onBackPressed();
            }

            @Override
            public void onCancel() {

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // ImageSelectHelper sees every result first so a gallery pick can reach its
        // OnSelectListener. A camera result leads to a crop of the same file, a crop result leads
        // to display and upload, and results other than RESULT_OK stop the chain.
        ImageSelectHelper.getInstance().onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_CAMERA) {
                crop(image_temp);
            } else if (requestCode == REQUEST_CODE_CROP) {
                // The cropped image is shown immediately, before the upload finishes. If the
                // upload fails, the preview is visible even though coverId was not updated.
                ImageLoaderImpl.getInstance().displayCircle(image_temp, iv_head);
                uploadImage();
            }
        }
    }
}
