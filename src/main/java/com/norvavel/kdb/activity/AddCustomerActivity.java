/*
 * Runs the screen that adds a customer or, when a CustomerInfo is passed in, edits or deletes that
 * customer. It also lets the user pick a head image. Tapping the head asks for storage permission,
 * then shows a gallery/camera popup. Either route puts a picture into the temp file image_temp,
 * which the crop screen overwrites. onActivityResult then displays that file and calls
 * uploadImage, which compresses it, uploads it and stores the returned id in file_id. submit sends
 * the form fields plus file_id to the add or update endpoint, chosen by whether customer_id is
 * set. image_temp is shared across these asynchronous steps, so it is saved in the instance state
 * and restored in init.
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
import com.norvavel.kdb.bean.CustomerInfo;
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
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

public class AddCustomerActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_head;
    private EditText et_customer;
    private EditText et_contact;
    private EditText et_phone;
    private EditText et_qq;
    private EditText et_wechat;
    private EditText et_email;
    private EditText et_company;
    private EditText et_job;
    private EditText et_address;
    private EditText et_note;
    /**
     * Set only in edit mode; while empty, submit uses the add URL and posts the add event instead
     * of the update ones.
     */
    private String customer_id;
    /**
     * Image id sent as cover_id: starts as the edited customer's cover_id and is replaced only
     * after an upload succeeds.
     */
    private String file_id;
    private InputMethodManager imm;
    private SelectPopupWindow popupWindow;
    /**
     * Codes serve both permission requests and activity results; REQUEST_CODE_CAMERA marks both
     * the camera permission and the capture result.
     */
    private final int REQUEST_CODE_SELECT = 1;
    private final int REQUEST_CODE_CAMERA = 6;
    private final int REQUEST_CODE_CROP = 8;
    /**
     * Holds the picture being worked on; camera capture, the crop output, compression and upload
     * all use this one file.
     */
    private File image_temp;

    /**
     * Passing null for info opens an empty add form; a non-null info opens the edit form for that
     * customer.
     */
    public static void start(Context context, CustomerInfo info) {
        Intent intent = new Intent(context, AddCustomerActivity.class);
        intent.putExtra("info", info);
        context.startActivity(intent);
    }

    @Override
    protected int getLayout() {
        return R.layout.kdb_activity_addcustomer;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        iv_head = $(R.id.iv_head);
        et_customer = $(R.id.et_customer);
        et_contact = $(R.id.et_contact);
        et_phone = $(R.id.et_phone);
        et_qq = $(R.id.et_qq);
        et_wechat = $(R.id.et_wechat);
        et_email = $(R.id.et_email);
        et_company = $(R.id.et_company);
        et_job = $(R.id.et_job);
        et_address = $(R.id.et_address);
        et_note = $(R.id.et_note);
        // The counter view's id comes from the shared library's resources, not this module's.
        final TextView tv_count = $(com.norvavel.sxyx.R.id.tv_count);
        // The 100-character cap keeps the counter at or below "(100/100)".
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
                // Example: a 37-character remark shows "(37/100)". The listener is attached before
                // show() fills et_note, so a loaded remark is counted too.
                tv_count.setText("(" + s.length() + "/100)");
            }
        });


        $(R.id.iv_back).setOnClickListener(this);
        $(R.id.tv_ok).setOnClickListener(this);
        $(R.id.iv_head).setOnClickListener(this);
        $(R.id.tv_delete).setOnClickListener(this);

        // The "info" key must match the one start() writes.
        CustomerInfo customer = getIntent().getParcelableExtra("info");
        if (customer != null) {
            // The delete row shows only in edit mode, because delete() needs customer_id.
            $(R.id.layout_delete).setVisibility(View.VISIBLE);
            customer_id = customer.id;
            file_id = customer.cover_id;
            show(customer);
        } else {
            iv_head.setImageResource(R.mipmap.kdb_default_head);
        }

        // Restores the temp path if the activity was recreated while the camera or crop screen was
        // open. onActivityResult can then still find the file.
        if (savedInstanceState != null && savedInstanceState.getString("image_temp") != null) {
            image_temp = new File(savedInstanceState.getString("image_temp"));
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
            // Above API 16, storage permissions are requested first and selectImage runs from
            // onPermissionsGranted; older versions open the picker at once.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                requestPermission(REQUEST_CODE_SELECT, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE});
            } else {
                selectImage();
            }
        } else if (id == R.id.tv_delete) {
            DialogHelper.show(this, "确定要删除此客户吗?", "确定", "取消", new DialogHelper.DialogHelperCallback() {
                @Override
                public void onConfirm() {
                    delete();
                }

                @Override
                public void onCancel() {

                }
            });
        } else if (id == R.id.tv_ok) {
            check();
        }
    }

    /**
     * Runs no field checks of its own; every tap on OK goes straight to submit.
     */
    private void check() {
        submit();
    }

    private void submit() {
        loading(true);
        // The id param is added even when customer_id is empty, as on the add path. The cover_id
        // param holds whatever file_id has at that moment, so an upload still in progress is not
        // awaited.
        HttpManager.post().url(isEmpty(customer_id) ? KdbAPI.ADD_CUSTOMER : KdbAPI.UPDATE_CUSTOMER)
                .addParams("id", customer_id)
                .addParams("cover_id", file_id)
                .addParams("name", et_customer.getText().toString())
                .addParams("linkman", et_contact.getText().toString())
                .addParams("telephone", et_phone.getText().toString())
                .addParams("wechat", et_wechat.getText().toString())
                .addParams("qq", et_qq.getText().toString())
                .addParams("email", et_email.getText().toString())
                .addParams("company", et_company.getText().toString())
                .addParams("position", et_job.getText().toString())
                .addParams("address", et_address.getText().toString())
                .addParams("remark", et_note.getText().toString())
                .exec(new HttpManager.ResponseCallbackWrapper<String>() {
                    @Override
                    public void onError(int errorCode, String msg) {
                        // On either failure path only the loading state is cleared, so the form
                        // stays open for another try.
                        loading(false);
                    }

                    @Override
                    public void onSuccess(String response) {
                        loading(false);
                        // The event type uses the same customer_id test as the URL, and finish
                        // runs only after a successful save.
                        EventBus.getDefault().post(EventCenter.create(isEmpty(customer_id) ? EventCenter.EVENT_KDB_ADD_CUSTOMER : EventCenter.EVENT_KDB_EDIT_CUSTOMER));
                        finish();
                    }

                    @Override
                    public void onFail() {
                        loading(false);
                    }
                });
    }

    private void delete() {
        loading(true);
        HttpManager.post().url(KdbAPI.DELETE_CUSTOMER)
                .addParams("id", customer_id)
                .exec(new HttpManager.ResponseCallbackWrapper<String>() {
                    @Override
                    public void onError(int errorCode, String msg) {
                        loading(false);
                    }

                    @Override
                    public void onSuccess(String response) {
                        loading(false);
                        // Posts the add-customer event, the same one submit posts for a new
                        // record.
                        EventBus.getDefault().post(EventCenter.create(EventCenter.EVENT_KDB_ADD_CUSTOMER));
                        finish();
                    }

                    @Override
                    public void onFail() {
                        loading(false);
                    }
                });
    }

    private void show(CustomerInfo info) {
        ((TextView) $(R.id.tv_title)).setText("编辑联系人信息");
        et_customer.setText(info.name);
        et_contact.setText(info.linkman);
        et_phone.setText(info.telephone);
        et_qq.setText(info.qq);
        et_wechat.setText(info.wechat);
        et_email.setText(info.email);
        et_company.setText(info.company);
        et_job.setText(info.position);
        et_address.setText(info.address);
        et_note.setText(info.remark);

        // The head image URL is the host joined with headimg and is drawn as a circle. The picture
        // comes from headimg, while file_id came from cover_id.
        ImageLoaderImpl.getInstance().displayCircle(WebAPI.KDB_HOST + info.headimg, iv_head);
    }

    private void selectImage() {
        try {
            // The keyboard is hidden so it does not cover the bottom popup. Any exception is only
            // logged, so the popup still opens.
            if (imm == null) {
                imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            }
            View view = getCurrentFocus();
            if (view != null) {
                IBinder iBinder = view.getWindowToken();
                if (iBinder != null) {
                    imm.hideSoftInputFromWindow(iBinder, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The popup and its listener are built once and reused on later taps.
        if (popupWindow == null) {
            popupWindow = new SelectPopupWindow(this);
            popupWindow.setOnItemClickListener(new SelectPopupWindow.OnItemClickListener() {
                @Override
                public void onGallery() {
                    ImageSelectHelper.getInstance().singleSelect(AddCustomerActivity.this, new ImageSelectHelper.OnSelectListener() {
                        @Override
                        public void onComplete(List<String> images) {
                            FileInputStream fis = null;
                            FileOutputStream fos = null;

                            try {
                                // The selected image is copied into a new cache file, because crop
                                // writes its output over its input and would otherwise overwrite
                                // the gallery file.
                                fis = new FileInputStream(images.get(0));
                                image_temp = new File(getExternalCacheDir(), UUID.randomUUID().toString() + ".jpg");
                                fos = new FileOutputStream(image_temp);
                                // The copy runs in 4 KB chunks until read returns -1 at end of
                                // stream.
                                byte[] buffer = new byte[1024 * 4];
                                int len = 0;
                                while ((len = fis.read(buffer)) != -1) {
                                    fos.write(buffer, 0, len);
                                }
                                fos.flush();
                            } catch (Exception e) {
                                // Retry the copy into the internal cache directory
                                try {
                                    fis = new FileInputStream(images.get(0));
                                    image_temp = new File(getCacheDir(), UUID.randomUUID().toString() + ".jpg");
                                    fos = new FileOutputStream(image_temp);
                                    byte[] buffer = new byte[1024 * 4];
                                    int len = 0;
                                    while ((len = fis.read(buffer)) != -1) {
                                        fos.write(buffer, 0, len);
                                    }
                                    fos.flush();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                e.printStackTrace();
                            } finally {
                                // Closes whichever streams were assigned last; close errors are
                                // ignored.
                                if (fis != null) {
                                    try {
                                        fis.close();
                                    } catch (IOException e) {
                                    }
                                }
                                if (fos != null) {
                                    try {
                                        fos.close();
                                    } catch (IOException e) {
                                    }
                                }
                            }

                            try {
                                // Crop is attempted even if both copies failed; any exception it
                                // throws is only logged.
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
                    // The camera is opened only from onPermissionsGranted once CAMERA is granted.
                    requestPermission(REQUEST_CODE_CAMERA, new String[]{Manifest.permission.CAMERA});
                }
            });
        }
        popupWindow.show(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    private void camera() {
        try {
            // The external cache is used first; if building that path throws, the file goes in the
            // internal cache.
            image_temp = new File(getExternalCacheDir(), UUID.randomUUID().toString() + ".jpg");
        } catch (Exception e) {
            image_temp = new File(getCacheDir(), UUID.randomUUID().toString() + ".jpg");
            e.printStackTrace();
        }
        Uri fileUri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            fileUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", image_temp);
        } else {
            fileUri = Uri.fromFile(image_temp);
        }
        Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The grants let the camera app write the photo through the content URI.
        it.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        it.putExtra("return-data", false);
        ///此处决定图片存储的格式
        it.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        it.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        // The result comes back with REQUEST_CODE_CAMERA, and onActivityResult then crops
        // image_temp.
        startActivityForResult(it, REQUEST_CODE_CAMERA);
    }

    /**
     * Builds the URI the same way as camera() and uses it as both the input and EXTRA_OUTPUT, so
     * the cropped 1:1 image replaces the file's content.
     */
    private void crop(File file) {
        Uri fileUri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            fileUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
        } else {
            fileUri = Uri.fromFile(file);
        }
        // The crop action is not guaranteed to have a handler. If none is found, the uncropped
        // file is shown and uploaded directly.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(fileUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("scale", true);
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("return-data", false);
        ///此处决定图片存储的格式
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        try {
            startActivityForResult(intent, REQUEST_CODE_CROP);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            ImageLoaderImpl.getInstance().displayCircle(file, iv_head);
            uploadImage();
        }
    }

    /**
     * Compresses image_temp in place (source and target are the same file), then uploads it as the
     * "fileList" part. On success it keeps the returned id in file_id for the next submit.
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
                        // Every failure shows the same upload-failed toast and leaves file_id
                        // unchanged, so submit sends the previous image id.
                        ToastUtil.getInstance().show(com.norvavel.sxyx.R.string.upload_fail);
                    }

                    @Override
                    public void onError(String msg) {
                        loading(false);
                        ToastUtil.getInstance().show(com.norvavel.sxyx.R.string.upload_fail);
                    }

                    @Override
                    public void onSuccess(Object response) {
                        loading(false);
                        // The response is cast to String and parsed as UploadImageInfo; only its
                        // id is kept.
                        UploadImageInfo info = HttpManager.getInstance().parse((String) response, UploadImageInfo.class);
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
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
        // Resumes the action that asked for permission: the picker popup for storage, the capture
        // intent for the camera.
        if (requestCode == REQUEST_CODE_SELECT) {
            selectImage();
        } else if (requestCode == REQUEST_CODE_CAMERA) {
            camera();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        super.onPermissionsDenied(requestCode, perms);
        // Only a refused camera permission gets a dialog, whose confirm button asks again;
        // refusing storage just leaves the picker closed.
        if (requestCode == REQUEST_CODE_CAMERA) {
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
        }
    }

    @Override
    public void onBackPressed() {
        // Both the system back key and the top back icon come here. The screen closes only when
        // the dialog is confirmed, by calling the superclass method.
        DialogHelper.show(this, "确定要退出编辑?", "确定", "取消", new DialogHelper.DialogHelperCallback() {
            @Override
            public void onConfirm() {
                AddCustomerActivity.super.onBackPressed();
            }

            @Override
            public void onCancel() {

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go first to ImageSelectHelper, which delivers gallery picks to the onGallery
        // listener; the camera and crop codes are then handled here.
        ImageSelectHelper.getInstance().onActivityResult(requestCode, resultCode, data);
        // A cancelled camera or crop screen does nothing, so the head image and file_id stay as
        // they were.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_CAMERA) {
                crop(image_temp);
            } else if (requestCode == REQUEST_CODE_CROP) {
                // image_temp now holds the cropped image, because the crop screen's EXTRA_OUTPUT
                // pointed at this file.
                ImageLoaderImpl.getInstance().displayCircle(image_temp, iv_head);
                uploadImage();
            }
        }
    }
}
