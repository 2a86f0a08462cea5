/*
 * Screen for publishing or editing a recruitment post: it collects a title, requirement note, job,
 * phone, email, deadline and optional photos, checks them, then posts them to the server. Started
 * with a type it creates a new post; started with a service id it first loads that post's detail
 * to prefill the form. On publish, local photos are compressed and uploaded first, and the
 * returned URLs are gathered into the shared iamge_url list that submit() then joins into one
 * request. Photos come from a gallery picker or from a camera-then-crop flow that shares the
 * image_temp file across activity results and restarts.
 */
package com.norvavel.sxyx.activity.home;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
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
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.sxyx.AppApplication;
import com.norvavel.sxyx.R;
import com.norvavel.sxyx.adapter.ImageSelectAdapter;
import com.norvavel.sxyx.base.BaseActivity;
import com.norvavel.sxyx.bean.BaseResponse;
import com.norvavel.sxyx.bean.HomeServiceDetailResponse;
import com.norvavel.sxyx.bean.ServiceTypeResponse;
import com.norvavel.sxyx.fragment.ImagePreviewFragment;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.WebAPI;
import com.norvavel.sxyx.util.AppUtil;
import com.norvavel.sxyx.util.EventCenter;
import com.norvavel.sxyx.util.ImageCompressHelper;
import com.norvavel.sxyx.util.ImageSelectHelper;
import com.norvavel.sxyx.util.StatusBarUtil;
import com.norvavel.sxyx.util.TimeUtil;
import com.norvavel.sxyx.util.dialog.DialogHelper;
import com.norvavel.sxyx.util.dialog.SelectPopupWindow;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;

/**
 * 发布招聘需求
 */

public class PublishEmployActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener {

    /**
     * Used only as the permission request code for storage access before opening the photo picker;
     * it is never an activity result code.
     */
    private static final int REQUEST_CODE_SELECT = 1;
    /**
     * Used both as the camera permission request code and as the result code for the capture
     * intent, so onPermissionsGranted and onActivityResult each branch on it.
     */
    private static final int REQUEST_CODE_CAMERA = 6;
    private static final int REQUEST_CODE_CROP = 8;
    /**
     * Source of service_type_id and service_type in submit(); it is null until set from the start
     * intent or rebuilt in getDetail().
     */
    private ServiceTypeResponse.ServiceTypeInfo typeInfo;
    private EditText et_title;
    private EditText et_note;
    private EditText et_contact;
    private EditText et_job;
    private EditText et_email;
    private TextView tv_data;
    private TimePickerView pickerView;
    private ImageSelectAdapter adapter;
    private SelectPopupWindow popupWindow;
    /**
     * Count reported by the adapter when the add cell is tapped; it is passed to the picker, and a
     * value of 9 makes the picked list replace the adapter data instead of being appended.
     */
    private int mCount;
    /**
     * Temporary photo file shared by camera(), the crop step and onActivityResult; it is kept in
     * the saved state so a recreated activity can still find it.
     */
    private File image_temp;
    /**
     * Image names and URLs for the current publish attempt, replaced with a new list by each
     * uploadImage() call and joined with commas by submit().
     */
    private List<String> iamge_url;
    private InputMethodManager imm;
    private String service_id;
    /**
     * Kept as a field so onDestroy can drop the reference to the detail callback.
     */
    private HttpManager.ResponseCallback<HomeServiceDetailResponse> callback;
    /**
     * When true, the loaded deadline is shown and the post id is sent with the submit request.
     */
    private boolean isEdit;
    private View layout_root;
    private View space;

    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    /**
     * Records the last watched field that gained focus.
     */
    private EditText cur_focus;

    /**
     * Opens the form for a new post of the given type; no service id is passed, so no detail is
     * loaded.
     */
    public static void start(Context context, ServiceTypeResponse.ServiceTypeInfo typeInfo) {
        Intent intent = new Intent(context, PublishEmployActivity.class);
        intent.putExtra("typeInfo", typeInfo);
        context.startActivity(intent);
    }

    /**
     * Opens the form for an existing post; the detail is always loaded, and isEdit decides whether
     * its deadline is shown and whether its id is sent back on submit.
     */
    public static void start(Context context, String service_id, boolean isEdit) {
        Intent intent = new Intent(context, PublishEmployActivity.class);
        intent.putExtra("service_id", service_id);
        intent.putExtra("isEdit", isEdit);
        context.startActivity(intent);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_publish_employ;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // Makes the status bar transparent before the views are looked up.
        StatusBarUtil.setColor(this, Color.TRANSPARENT);
        typeInfo = getIntent().getParcelableExtra("typeInfo");
        ((TextView) $(R.id.tv_title)).setText(R.string.hr);
        layout_root = $(R.id.layout_root);
        space = $(R.id.space);
        RecyclerView rv_image = $(R.id.rv_image);
        et_title = $(R.id.et_title);
        et_note = $(R.id.et_note);
        et_contact = $(R.id.et_contact);
        et_job = $(R.id.et_job);
        et_email = $(R.id.et_email);
        tv_data = $(R.id.tv_data);
        TextView tv_count = $(R.id.tv_count);
        $(R.id.iv_back).setOnClickListener(this);
        $(R.id.layout_data).setOnClickListener(this);
        $(R.id.tv_publish).setOnClickListener(this);
        // Photos are laid out four per row.
        rv_image.setLayoutManager(new GridLayoutManager(this, 4));
        adapter = new ImageSelectAdapter();
        rv_image.setAdapter(adapter);
        adapter.setEventListener(new ImageSelectAdapter.EventListener() {
            @Override
            public void onSelect(int selectCount) {
                mCount = selectCount;
                // Above API 16 the picker waits for the storage permissions and runs from
                // onPermissionsGranted; on older versions it opens at once.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                    String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    requestPermission(REQUEST_CODE_SELECT, permissions);
                } else {
                    selectImage();
                }
            }

            @Override
            public void onPreview(int position) {
                // Collects every image path so the preview can page through all of them starting
                // at the tapped position.
                ArrayList<String> list = new ArrayList<>();
                for (ImageSelectAdapter.ImageInfo imageInfo : adapter.images) {
                    list.add(imageInfo.image);
                }
                ImagePreviewFragment fragment = ImagePreviewFragment.newInstance(list, position);
                fragment.setImageInfo(adapter.images);
                fragment.show(getSupportFragmentManager(), "o.o");
            }
        });
        // Treats the keyboard as open when the hidden part below the visible frame exceeds a third
        // of the root height, and then grows the spacer by that amount so fields stay above the
        // keyboard. For example, root height 1920 and visible bottom 1100 give a difference of
        // 820, above 640, so the spacer becomes 820 pixels; at 1900 the difference of 20 hides it.
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                layout_root.getWindowVisibleDisplayFrame(rect);
                int heightDiff = layout_root.getRootView().getHeight() - rect.bottom;
                boolean visible = heightDiff > layout_root.getRootView().getHeight() / 3;
                if (visible) {
                    space.getLayoutParams().height = heightDiff;
                    space.setVisibility(View.VISIBLE);
                } else {
                    space.setVisibility(View.GONE);
                }
            }
        };
        layout_root.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        // Focus is requested before the focus listeners are attached, so this first focus does not
        // reach onFocusChange and cur_focus stays unset.
        et_title.requestFocus();
        service_id = getIntent().getStringExtra("service_id");
        isEdit = getIntent().getBooleanExtra("isEdit", false);
        // Only the id-based start carries service_id; the type-based start leaves it null and
        // skips loading.
        if (!isEmpty(service_id)) {
            getDetail(service_id);
        }
        // The contact field has no focus listener, so the Chinese-text check runs on focus loss
        // only for title, note, job and email.
        et_title.setOnFocusChangeListener(this);

        et_note.setOnFocusChangeListener(this);
        et_job.setOnFocusChangeListener(this);
        et_email.setOnFocusChangeListener(this);

        // Restores the camera file path after a restart so the capture and crop results still
        // point at the same file.
        if (savedInstanceState != null && savedInstanceState.getString("image_temp") != null) {
            image_temp = new File(savedInstanceState.getString("image_temp"));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the path matters because the activity can be recreated while the camera or crop
        // app is in front.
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
            case R.id.tv_publish:
                publish();
                break;
            case R.id.layout_data:
                chooseData();
                break;
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Every focus change is logged with the view and its new focus state.
        Log.e("onFocusChange()", "v: " + v + " Focus: " + hasFocus);
        if (hasFocus) {
            // The cast holds because only EditText fields are registered with this listener.
            cur_focus = (EditText) v;
        } else {
            checkChinese((EditText) v);
        }
    }

    /**
     * Returns true, and shows a toast, only when the app is not in Chinese mode and the text
     * contains Chinese characters; in Chinese mode any text passes.
     */
    private boolean checkChinese(EditText editText) {
        boolean invalid = !AppApplication.getInstance().isChinese
                && AppUtil.containChinese(editText.getText().toString());
        if (invalid) {
            ToastUtil.getInstance().show(R.string.please_input_english);
        }
        return invalid;
    }

    /**
     * Fetches a post's detail behind a loading dialog that cannot be cancelled, then fills the
     * form; every callback path closes the dialog first.
     */
    public void getDetail(String id) {
        loading(true).setCancelable(false);
        callback = new HttpManager.ResponseCallback<HomeServiceDetailResponse>() {
            @Override
            public void onFail() {
                loading(false);
                ToastUtil.getInstance().showNetError();
            }

            @Override
            public void onError(String msg) {
                loading(false);
                ToastUtil.getInstance().show(msg);
            }

            @Override
            public void onSuccess(HomeServiceDetailResponse response) {
                loading(false);
                try {
                    HomeServiceDetailResponse.ServiceDetailInfo info = response.data;
                    et_title.setText(info.title);
                    et_note.setText(info.hRRemark);
                    et_job.setText(info.job);
                    et_contact.setText(info.phone);
                    et_email.setText(info.email);
                    // A fresh type object is built, and only service_name is copied into it from
                    // the detail.
                    typeInfo = new ServiceTypeResponse.ServiceTypeInfo();
                    typeInfo.service_name = info.service_type;
                    // Outside edit mode the old deadline is not copied, so the user must pick a
                    // new one before publishing.
                    if (isEdit) {
                        tv_data.setText(info.end_time);
                    }
                    // Loaded pictures enter the adapter as thumbnail URLs with no rotation; paths
                    // starting with "http" are later treated as already uploaded.
                    if (info.pic_urls != null && info.pic_urls.size() > 0) {
                        List<ImageSelectAdapter.ImageInfo> list = new ArrayList<>();
                        for (HomeServiceDetailResponse.ImageInfo imageInfo : info.pic_urls) {
                            list.add(new ImageSelectAdapter.ImageInfo(imageInfo.thumbnail_pic, 0.0F));
                        }
                        adapter.setData(list);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        HttpManager.post().url(WebAPI.RECOMMEND_SERVICEDETAIL)
                .addParams("serviceId", id).execute(callback);
    }

    // 关闭键盘后选择日期
    private void chooseData() {

        // Hides the keyboard first; a failure here is printed and does not stop the picker from
        // opening.
        try {
            if (imm == null) {
                imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            }
            View view = getCurrentFocus();
            if (view != null) {
                IBinder binder = view.getWindowToken();
                if (binder != null) {
                    imm.hideSoftInputFromWindow(binder, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The picker is built once and reused, so its start bound, end bound and initial date stay
        // as they were on first use.
        if (pickerView == null) {
            Calendar startDate = Calendar.getInstance();
            Calendar endDate = Calendar.getInstance();
            Calendar selectedDate = Calendar.getInstance();
            // The upper bound comes from TimeUtil.getBeforDay(-30) parsed by TimeUtil.toDate; the
            // lower bound and initial selection are the current time.
            endDate.setTime(TimeUtil.toDate(TimeUtil.getBeforDay(-30)));

            TimePickerView.OnTimeSelectListener listener = new TimePickerView.OnTimeSelectListener() {

                @Override
                public void onTimeSelect(Date date, View v) {
                    // The chosen day is written as year-month-day text, which publish() checks for
                    // and submit() sends as end_time.
                    tv_data.setText(new SimpleDateFormat("yyyy-MM-dd").format(date));
                }
            };

            pickerView = new TimePickerView.Builder(this, listener)
                    //年月日时分秒 的显示与否，不设置则默认全部显示
                    .setType(new boolean[]{true, true, true, false, false, false})
                    .setCancelText(getString(R.string.cancle))
                    .setSubmitText(getString(R.string.ok))
                    .setContentSize(18)
                    .setTitleSize(20)
                    .setTitleText(getString(R.string.please_select))
                    .setOutSideCancelable(true)
                    .setTitleColor(0xFF1A1A1A)
                    .setSubmitColor(0xFF1A1A1A)
                    .setCancelColor(0xFF1A1A1A)
                    .setTitleBgColor(0xFFF0F0F0)
                    .setBgColor(0xFFFFFFFF)
                    .setDate(selectedDate)
                    .setRangDate(startDate, endDate)
                    .setLabel("", "", "", "", "", "")
                    .isCenterLabel(true)
                    .build();
        }
        pickerView.show();
    }


    /**
     * Checks the fields in a fixed order and stops at the first failure with a single toast, so
     * the user sees one problem at a time.
     */
    private void publish() {
        if (isEmpty(et_title.getText())) {
            ToastUtil.getInstance().show(R.string.input_title);
            return;
        }
        if (isEmpty(et_note.getText())) {
            ToastUtil.getInstance().show(R.string.please_input_requirement);
            return;
        }
        if (isEmpty(et_job.getText())) {
            ToastUtil.getInstance().show(R.string.please_input_job);
            return;
        }
        if (isEmpty(et_contact.getText())) {
            ToastUtil.getInstance().show(R.string.please_input_contact_phone);
            return;
        }
        // Accepts only an 11-digit number that starts with 1 and has a second digit from 3 to 9.
        boolean matches = Pattern.matches("^1[3-9]\\d{9}$",
                et_contact.getText().toString());
        if (!matches) {
            ToastUtil.getInstance().show(R.string.phone_format_invalid);
            return;
        }
        if (isEmpty(et_email.getText())) {
            ToastUtil.getInstance().show(R.string.please_input_email);
            return;
        }
        if (isEmpty(tv_data.getText())) {
            ToastUtil.getInstance().show(R.string.please_select_deadline);
            return;
        }
        // The type comes with the start, or from the item's detail; without it nothing is sent.
        if (typeInfo == null) {
            ToastUtil.getInstance().show(R.string.please_select_service_type);
            return;
        }
        // The Chinese-text check runs only after every field is filled, and the first field that
        // fails stops publishing.
        if (checkChinese(et_title)) {
            return;
        }
        if (checkChinese(et_note)) {
            return;
        }
        if (checkChinese(et_job)) {
            return;
        }
        if (checkChinese(et_email)) {
            return;
        }
        // With any photos, submitting is deferred until uploadImage() has collected their URLs;
        // with none, the request is sent at once.
        if (adapter.images.size() > 0) {
            uploadImage(adapter.images);
        } else {
            submit();
        }
    }

    /**
     * Sends the form behind a loading dialog that cannot be cancelled, joining the collected image
     * values with commas, e.g. ["a.jpg","b.jpg"] becomes "a.jpg,b.jpg".
     */
    private void submit() {
        Dialog dialog = loading(true);
        dialog.setCancelable(false);
        StringBuilder builder = new StringBuilder();
        if (iamge_url != null && iamge_url.size() > 0) {
            for (int i = 0; i < iamge_url.size(); i++) {
                if (i > 0) {
                    builder.append(",");
                }
                builder.append(iamge_url.get(i));
            }
        }
        HttpManager.Builder request = HttpManager.post().url(WebAPI.RECOMMEND_ADDSERVICE)
                .addParams("title", et_title.getText().toString())
                .addParams("hRRemark", et_note.getText().toString())
                .addParams("job", et_job.getText().toString())
                .addParams("phone", et_contact.getText().toString())
                .addParams("email", et_email.getText().toString())
                .addParams("end_time", tv_data.getText().toString())
                .addParams("service_type_id", typeInfo.service_id)
                .addParams("service_type", typeInfo.service_name);
        // The id is sent only in edit mode with a non-empty service id; otherwise the request
        // carries no id.
        if (isEdit && service_id != null && service_id.length() > 0) {
            request.addParams("id", service_id);
        }
        // pic_urls is left out entirely when there are no image values.
        if (!isEmpty(builder.toString())) {
            request.addParams("pic_urls", builder.toString());
        }
        request.execute(new HttpManager.ResponseCallback<BaseResponse>() {
            @Override
            public void onFail() {
                loading(false);
                ToastUtil.getInstance().showNetError();
            }

            @Override
            public void onError(String msg) {
                loading(false);
                ToastUtil.getInstance().show(msg);
            }

            @Override
            public void onSuccess(BaseResponse response) {
                loading(false);
                ToastUtil.getInstance().show(R.string.publish_success);
                // On success the list screen is told through the event bus, the demand list for
                // this type opens, and this form closes.
                EventBus.getDefault().post(EventCenter.create(EventCenter.EVENT_PUBLISH_SERVICE_SUCCESS));
                ServiceDemandListActivity.start(PublishEmployActivity.this, typeInfo.service_name);
                finish();
            }
        });
    }

    /**
     * Builds the gallery-or-camera popup once and shows it at the bottom of the window each time.
     */
    private void selectImage() {
        if (popupWindow == null) {
            popupWindow = new SelectPopupWindow(this);
            popupWindow.setOnItemClickListener(new SelectPopupWindow.OnItemClickListener() {
                @Override
                public void onGallery() {
                    // The picker is given mCount from the adapter's select event.
                    ImageSelectHelper.getInstance().select(PublishEmployActivity.this, mCount, new ImageSelectHelper.OnSelectListener() {
                        @Override
                        public void onComplete(List<String> list) {
                            if (mCount == 9) {
                                List<ImageSelectAdapter.ImageInfo> infoList = new ArrayList<>();
                                for (String s : list) {
                                    infoList.add(new ImageSelectAdapter.ImageInfo(s, 0.0F));
                                }
                                adapter.setData(infoList);
                            } else {
                                List<ImageSelectAdapter.ImageInfo> infoList = new ArrayList<>();
                                for (String s : list) {
                                    infoList.add(new ImageSelectAdapter.ImageInfo(s, 0.0F));
                                }
                                adapter.addData(infoList);
                            }
                        }

                        @Override
                        public void onError() {

                        }
                    });
                }

                @Override
                public void onCamera() {
                    // The camera opens only after permission is granted, through
                    // onPermissionsGranted.
                    requestPermission(REQUEST_CODE_CAMERA, new String[]{Manifest.permission.CAMERA});
                }
            });
        }
        popupWindow.show(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }


    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
        // Resumes whichever action asked for the permission: the photo popup for storage, the
        // capture intent for the camera.
        if (requestCode == REQUEST_CODE_SELECT) {
            selectImage();
        } else if (requestCode == REQUEST_CODE_CAMERA) {
            camera();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        super.onPermissionsDenied(requestCode, perms);
        // Only a camera refusal is handled here: a dialog offers to ask again; a storage refusal
        // leaves the popup unopened.
        if (requestCode == REQUEST_CODE_CAMERA) {
            DialogHelper.show(this, R.string.request_camera_permission_tip, R.string.ok, R.string.empty, new DialogHelper.DialogHelperCallback() {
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

    /**
     * Writes the capture to a new uniquely named file in the external cache and keeps it in
     * image_temp for onActivityResult.
     */
    private void camera() {
        image_temp = new File(getExternalCacheDir(), UUID.randomUUID().toString() + ".png");
        Uri uri;
        // From Android N, file URIs may not be shared with other apps, so a FileProvider content
        // URI is used; older versions take a plain file URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider",
                    image_temp);
        } else {
            uri = Uri.fromFile(image_temp);
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // 不返回缩略图
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, REQUEST_CODE_CAMERA);
    }

    /**
     * Asks a crop app to write its result back into the same file the camera wrote.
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
        intent.putExtra("scale", true);
        intent.putExtra("noFaceDetection", true);
        // 不返回缩略图
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        try {
            startActivityForResult(intent, REQUEST_CODE_CROP);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            adapter.addData(file.getAbsolutePath());
        }
    }

    /**
     * Splits the images into already-uploaded ones, sent by their last path segment, and local
     * files that are compressed and uploaded, then calls submit() once every image has a value.
     * For example, with one URL and two local files the list starts with one name, and the second
     * finished upload brings it to three, triggering submit.
     */
    private void uploadImage(List<ImageSelectAdapter.ImageInfo> paths) {
        loading(true);
        final List<String> urls = new ArrayList<>(paths.size());
        // Each call installs a fresh list, so uploads still running from an earlier attempt no
        // longer match iamge_url and cannot trigger submit.
        iamge_url = urls;
        List<ImageSelectAdapter.ImageInfo> localImages = new ArrayList<>();
        for (ImageSelectAdapter.ImageInfo info : paths) {
            try {
                if (info.image.startsWith("http")) {
                    iamge_url.add(info.image.substring(info.image.lastIndexOf('/') + 1));
                } else {
                    localImages.add(info);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Nothing to upload: the names gathered above are submitted directly.
        if (localImages.size() == 0) {
            submit();
            return;
        }
        // only local images still need compressing and uploading
        for (int i = 0; i < localImages.size(); i++) {
            ImageSelectAdapter.ImageInfo imageInfo = localImages.get(i);
            float rotation = imageInfo.rotation;
            // Each local image is compressed with its stored rotation into its own new cache file
            // so parallel jobs do not overwrite each other.
            File dest_temp = new File(getExternalCacheDir(), UUID.randomUUID().toString() + ".jpg");
            ImageCompressHelper.process(new File(imageInfo.image), dest_temp, rotation, new ImageCompressHelper.OnCompletionListener() {
                @Override
                public void onSuccess(File dest) {
                    Log.e("ImageCompress", "onSuccess() " + dest);
                    HttpManager.getInstance().uploadFile("http://img.upload-host.example/", dest,
                            new HttpManager.ResponseCallback() {
                                @Override
                                public void onFail() {
                                    // Any upload or compression failure closes the dialog and
                                    // shows a toast; that publish attempt never reaches submit,
                                    // and the user must publish again.
                                    loading(false);
                                    ToastUtil.getInstance().show(R.string.upload_fail);
                                }

                                @Override
                                public void onError(String message) {
                                    loading(false);
                                    ToastUtil.getInstance().show(R.string.upload_fail);
                                }

                                @Override
                                public void onSuccess(Object o) {
                                    // Values are appended in the order uploads finish, so they can
                                    // differ from the order shown in the grid.
                                    urls.add(((String) o));
                                    if (urls == iamge_url && urls.size() == paths.size()) {
                                        submit();
                                    }
                                }
                            });
                }

                @Override
                public void onFail() {
                    loading(false);
                    ToastUtil.getInstance().show(R.string.upload_fail);
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        DialogHelper.show(this, R.string.quit_edit_tip, R.string.ok, R.string.cancle,
                new DialogHelper.DialogHelperCallback() {
                    @Override
                    public void onConfirm() {
                        onBackPressedSuper();
                    }

                    @Override
                    public void onCancel() {

                    }
                });

    }

    /**
     * Needed because inside the dialog callback super refers to the callback's own class, not to
     * the activity.
     */
    private void onBackPressedSuper() {
        super.onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed to the picker helper first, so its own requests are handled there
        // whatever the code.
        ImageSelectHelper.getInstance().onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_CAMERA) {
                // A captured photo is sent on to cropping, and the crop writes back to the same
                // temporary file. Only after a successful crop (or uncropped, when no app can
                // crop) is that file path added to the images.
                crop(image_temp);
            } else if (requestCode == REQUEST_CODE_CROP) {
                // The cropped photo is in image_temp, which the crop intent was told to overwrite.
                adapter.addData(image_temp.getAbsolutePath());
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The layout listener is removed so it no longer touches the spacer after the views are
        // gone.
        layout_root.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
        // Releases the compression helper used by uploadImage().
        ImageCompressHelper.close();
        callback = null;
        super.onDestroy();

    }
}
