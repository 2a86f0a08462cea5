/*
 * Collects an overseas purchaser record (name, birth date, sex, contact details and two pictures,
 * one for the passport and one for the licence) and posts it to the server. If a detail response
 * is passed in, the form is pre-filled and posted to the update endpoint instead of the create
 * endpoint. A picture slot is chosen by setting backType, then picking from the gallery or the
 * camera followed by a crop; setImage stores the local path in imagePassport or imageLicense.
 * Publishing runs check(), which uploads each local picture and gathers both URLs in iamgeUpload;
 * submit() runs once both keys 1 and 2 are filled.
 */
package com.norvavel.sxt.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.sxt.R;
import com.norvavel.sxt.bean.RecordPurchaserDetialResponse;
import com.norvavel.sxyx.base.BaseActivity;
import com.norvavel.sxyx.bean.BaseResponse;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.SxtAPI;
import com.norvavel.sxyx.util.ImageCompressHelper;
import com.norvavel.sxyx.util.ImageSelectHelper;
import com.norvavel.sxyx.util.StatusBarUtil;
import com.norvavel.sxyx.util.StringUtil;
import com.norvavel.sxyx.util.TimeUtil;
import com.norvavel.sxyx.util.UIHelper;
import com.norvavel.sxyx.util.dialog.SelectPopupWindow;
import com.norvavel.sxyx.util.glide.ImageLoaderImpl;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

public class RecordPurchaserPublishAct extends BaseActivity implements View.OnClickListener {
    private EditText ed_name,ed_nationality,ed_licence_num,ed_address,ed_phone,ed_social_account,ed_email;
    private TextView ed_birth;
    private RadioButton rb_man,rb_woman;
    private TextView tv_publish;
    private ImageView iv_passport,iv_license,iv_delete_passport,iv_delete_license;

    private RecordPurchaserDetialResponse detialInfo;

    /**
     * Request codes shared by permission requests and activity results; onPermissionsGranted and
     * onActivityResult both switch on them.
     */
    private static final int REQUEST_CODE_SELECT = 0;
    private static final int REQUEST_CODE_CAMERA = 1;
    private static final int REQUEST_CODE_CROP = 2;
    /**
     * Same pattern that chooseData uses to parse the birth field back into a date, so text written
     * here can be read again.
     */
    private SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Set to the current time when the activity is created and used as the latest date the birth
     * picker allows.
     */
    Calendar maxBirthDate = Calendar.getInstance();


    private SelectPopupWindow popupWindow;
    /**
     * Camera output file; crop() reads it and writes back into it, and onActivityResult reads it
     * for the final path.
     */
    private File image_temp;
    /**
     * Which slot the next picked picture fills: 1 for passport, 2 for licence. It must be set
     * before selectImage(), because setImage() reads it only when the result arrives, and any
     * other value makes setImage do nothing.
     */
    private int backType;
    /**
     * Final picture URLs keyed 1 (passport) and 2 (licence); check() creates a new one on each
     * publish and submit() reads both keys.
     */
    private SparseArray<String> iamgeUpload;

    /**
     * Either a server URL from showData or a local file path from setImage; local paths are
     * uploaded before submitting.
     */
    private String imagePassport;

    private String imageLicense;


    /**
     * Pass null to file a new record; a non-null detail switches the screen to re-filing. The
     * object travels as a Serializable extra under "detialInfo".
     */
    public static void start(Context context, RecordPurchaserDetialResponse detialInfo) {
        Intent intent = new Intent(context, RecordPurchaserPublishAct.class);
        intent.putExtra("detialInfo", detialInfo);
        context.startActivity(intent);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        StatusBarUtil.setColor(this, Color.TRANSPARENT);
        ed_name = $(R.id.ed_name);
        ed_birth = $(R.id.ed_birth);
        ed_nationality = $(R.id.ed_nationality);
        ed_licence_num = $(R.id.ed_licence_num);
        ed_address = $(R.id.ed_address);
        ed_phone = $(R.id.ed_phone);
        ed_social_account = $(R.id.ed_social_account);
        ed_email = $(R.id.ed_email);
        rb_man = $(R.id.rb_man);
        rb_woman = $(R.id.rb_woman);
        tv_publish = $(R.id.tv_publish);
        iv_passport = $(R.id.iv_passport);
        iv_license = $(R.id.iv_license);
        iv_delete_passport = $(R.id.iv_delete_passport);
        iv_delete_license = $(R.id.iv_delete_license);

        tv_publish.setOnClickListener(this);
        iv_delete_passport.setOnClickListener(this);
        iv_delete_license.setOnClickListener(this);
        iv_passport.setOnClickListener(this);
        iv_license.setOnClickListener(this);
        $(R.id.iv_back).setOnClickListener(this);
        $(R.id.ll_birth).setOnClickListener(this);
        // Read back under the same key start() used; null here means a new record.
        detialInfo = (RecordPurchaserDetialResponse) getIntent().getSerializableExtra("detialInfo");
        if (detialInfo!=null){
            TextView tv_title = $(R.id.tv_title);
            tv_title.setText(getString(R.string.sxt_record_republish_purchaser));
            showData();
        }else{
            TextView tv_title = $(R.id.tv_title);
            tv_title.setText(getString(R.string.sxt_record_publish_purchaser));
        }

        // Restores the camera file path saved in onSaveInstanceState, so a camera or crop result
        // that arrives after the activity was recreated still finds its file.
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
    protected int getLayout() {
        return R.layout.sxt_act_record_purchaser_publish;
    }

    @Override
    public void onClick(View v) {
        // Drops rapid repeated taps, so one publish tap cannot start two uploads or submits.
        if (UIHelper.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_publish:
                check();
                break;
            case R.id.ll_birth:
                // Hides the soft keyboard first so it does not cover the date picker.
                com.norvavel.kjds.utils.UIHelper.hintKeyBoard(this);
                chooseData(new TimePickerView.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {
                        ed_birth.setText(formater.format(date));
                    }
                });
                break;
            case R.id.iv_license:
                // The slot is chosen here, before the picker opens; setImage uses it later.
                backType = 2;
                selectImage();
                break;
            case R.id.iv_passport:
                backType = 1;
                selectImage();
                break;
            case R.id.iv_delete_license:
                // Puts back the placeholder, clears the stored path and makes the slot tappable
                // again, undoing what setImage did.
                iv_license.setImageResource(R.mipmap.picture_fron);
                iv_delete_license.setVisibility(View.GONE);
                imageLicense = "";
                iv_license.setClickable(true);
                break;
            case R.id.iv_delete_passport:
                iv_passport.setImageResource(R.mipmap.picture_fron);
                iv_delete_passport.setVisibility(View.GONE);
                imagePassport = "";
                iv_passport.setClickable(true);
                break;
        }
    }

    /**
     * Only called when a detail response was passed in. The button label switches to re-publish
     * before the null check, so it changes even when the response carries no data.
     */
    private void showData(){
        tv_publish.setText(getResources().getString(R.string.sxt_republish));

        if (detialInfo.getData()==null){
            return;
        }
        ed_name.setText(detialInfo.getData().getCompany_name());
        ed_birth.setText(detialInfo.getData().getBirth_date());
        ed_nationality.setText(detialInfo.getData().getNationality());
        ed_licence_num.setText(detialInfo.getData().getCert_code());
        ed_address.setText(detialInfo.getData().getAddress());
        ed_phone.setText(detialInfo.getData().getTel());
        ed_social_account.setText(detialInfo.getData().getSocial_account());
        ed_email.setText(detialInfo.getData().getEmail());
        // The filed pictures' URLs fill the slots; check() sends them again without uploading.
        imagePassport = detialInfo.getData().getPassport_pic();
        imageLicense = detialInfo.getData().getCert_code_pic();
        ImageLoaderImpl.getInstance().display(imagePassport, iv_passport, R.mipmap.picture_fron);
        ImageLoaderImpl.getInstance().display(imageLicense, iv_license, R.mipmap.picture_fron);
        // The sex comes back as submit() sends it: "0" for man, anything else selects woman.
        if ("0".equals(detialInfo.getData().getSex())){
            rb_man.setChecked(true);
        }else{
            rb_woman.setChecked(true);
        }
    }

    /**
     * Both images are required. Remote URLs (starting with "http") are stored directly, and local
     * paths are compressed and uploaded first. If both are already remote, no upload runs and the
     * form is submitted here.
     */
    private void check(){
        if (StringUtil.isEmpty(imagePassport)) {
            ToastUtil.getInstance().show(getResources().getString(R.string.sxt_upload_passport));
            return;
        }

        if (StringUtil.isEmpty(imageLicense)) {
            ToastUtil.getInstance().show(getResources().getString(R.string.sxt_upload_license));
            return;
        }
        iamgeUpload = new SparseArray<>();
        // A value starting with "http" is taken as already on the server and used as is; anything
        // else is treated as a local file and uploaded.
        if (imagePassport.startsWith("http")) {
            iamgeUpload.put(1, imagePassport);
        } else {
            uploadImage(imagePassport,1);
        }


        if (imageLicense.startsWith("http")) {
            iamgeUpload.put(2, imageLicense);
        } else {
            uploadImage(imageLicense,2);
        }
        // Covers the case where neither picture needed an upload. With one remote and one local
        // picture, for example passport remote and licence local, the size is 1 here and the
        // upload callback puts key 2 and submits.
        if (iamgeUpload.size() == 2) {
            submit();
        }
    }

    /**
     * Compresses the file at path into a new JPEG in the external cache, uploads it as form field
     * "file", and stores the returned data.url under key. A failed compression or upload hides the
     * loading state, shows a toast and never calls submit().
     */
    private void uploadImage(String path,int key) {
        loading(true);
        // A random name per call, so two uploads running at once write to different files.
        File target = new File(getExternalCacheDir(), UUID.randomUUID().toString() + ".jpg");
        com.norvavel.sxyx.util.ImageCompressHelper.process(new File(path), target, 0f, new ImageCompressHelper.OnCompletionListener() {
            @Override
            public void onSuccess(final File target) {
                HttpManager.getInstance().uploadFile2(SxtAPI.UPLOAD_IMAGE, "file", target, new HttpManager.ResponseCallback() {
                    @Override
                    public void onFail() {
                        RecordPurchaserPublishAct.this.loading(false);
                        ToastUtil.getInstance().show(com.norvavel.sxyx.R.string.upload_fail);
                    }

                    @Override
                    public void onError(String message) {
                        RecordPurchaserPublishAct.this.loading(false);
                        ToastUtil.getInstance().show(com.norvavel.sxyx.R.string.upload_fail);
                    }

                    @Override
                    public void onSuccess(Object response) {
                        try {
                            // The upload response arrives as a JSON string; if parsing throws,
                            // nothing is stored under key and the size check below stays below 2.
                            JSONObject object = new JSONObject((String) response);
                            JSONObject data = object.optJSONObject("data");
                            String url = data.optString("url");
                            iamgeUpload.put(key,url);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // submit once both images have a URL
                        if (iamgeUpload.size()==2){
                            submit();
                        }
                    }
                });
            }

            @Override
            public void onFail() {
                RecordPurchaserPublishAct.this.loading(false);
                ToastUtil.getInstance().show(com.norvavel.sxyx.R.string.upload_fail);
            }
        });
    }

    private void submit(){
        // A detail passed in at start means an update; otherwise a new record is created.
        String url = detialInfo == null?SxtAPI.OVERSEASRECORDS:SxtAPI.OVERSEASRECORDUPDATES;
        HttpManager.post().url(url)
                .addParams("company_name",ed_name.getText().toString().trim())
                .addParams("birth_date",ed_birth.getText().toString().trim())
                .addParams("nationality",ed_nationality.getText().toString().trim())
                .addParams("cert_code",ed_licence_num.getText().toString().trim())
                .addParams("address",ed_address.getText().toString().trim())
                .addParams("tel",ed_phone.getText().toString().trim())
                .addParams("social_account",ed_social_account.getText().toString().trim())
                .addParams("email",ed_email.getText().toString().trim())
                .addParams("passport_pic",iamgeUpload.get(1))
                .addParams("cert_code_pic",iamgeUpload.get(2))
                .addParams("sex",rb_man.isChecked()?"0":"1")
                .execute(new HttpManager.ResponseCallback<BaseResponse>(){

                    @Override
                    public void onFail() {
                        loading(false);
                        ToastUtil.getInstance().showNetError();
                    }

                    @Override
                    public void onError(String message) {
                        loading(false);
                        ToastUtil.getInstance().show(message);
                    }

                    @Override
                    public void onSuccess(BaseResponse response) {
                        loading(false);
                        ToastUtil.getInstance().show(R.string.sxt_record_success);
                        // CLEAR_TOP with SINGLE_TOP reuses an existing SettlementAct in the task
                        // and closes the activities above it, this one included.
                        Intent intent = new Intent(RecordPurchaserPublishAct.this,SettlementAct.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                    }
                });
    }

    /**
     * The popup is built once and then reused. Gallery picks go straight to setImage, while the
     * camera first asks for the CAMERA permission.
     */
    private void selectImage() {
        if (popupWindow == null) {
            popupWindow = new SelectPopupWindow(this);
            popupWindow.setOnItemClickListener(new SelectPopupWindow.OnItemClickListener() {
                @Override
                public void onGallery() {
                    ImageSelectHelper.getInstance().select(RecordPurchaserPublishAct.this, 1, new ImageSelectHelper.OnSelectListener() {
                        @Override
                        public void onComplete(List<String> paths) {
                            // One picture was requested from the helper, so only the first path is
                            // used; an empty or null list leaves the slot unchanged.
                            if (paths != null && paths.size() > 0) {
                                setImage(paths.get(0));
                            }
                        }

                        @Override
                        public void onError() {

                        }
                    });
                }

                @Override
                public void onCamera() {
                    // The camera opens from onPermissionsGranted once the permission is given.
                    requestPermission(REQUEST_CODE_CAMERA, Manifest.permission.CAMERA);
                }
            });
        }
        popupWindow.show(this.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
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

    private void camera() {
        // The capture is written to this cache file, which crop() then reads and overwrites. Its
        // path is kept across recreation of the activity.
        image_temp = new File(getExternalCacheDir(), UUID.randomUUID().toString() + ".png");
        Uri cameraUri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            cameraUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", image_temp);
        } else {
            cameraUri = Uri.fromFile(image_temp);
        }
        Intent tackIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Lets the camera app write into the content URI for image_temp.
        tackIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        tackIntent.putExtra("return-data", false);
        tackIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        tackIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        startActivityForResult(tackIntent, REQUEST_CODE_CAMERA);
    }

    /**
     * Crops file in place through the same kind of URI used in camera().
     */
    private void crop(File file) {
        Uri cropUri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            cropUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
        } else {
            cropUri = Uri.fromFile(file);
        }
        // Uses the implicit system crop action, and the output goes back into the same file.
        // Devices without a handler for this action keep the uncropped photo.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.setDataAndType(cropUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("scale", true);
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
        try {
            startActivityForResult(intent, REQUEST_CODE_CROP);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            setImage(file.getAbsolutePath());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to ImageSelectHelper first so gallery picks reach their listener; the
        // camera and crop codes are handled below.
        ImageSelectHelper.getInstance().onActivityResult(requestCode, resultCode, data);
        // Cancelled captures or crops are ignored, so the slot keeps its earlier picture.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_CAMERA:
                    // A finished capture goes on to cropping; the chosen picture is only set after
                    // the crop result.
                    crop(image_temp);
                    break;
                case REQUEST_CODE_CROP:
                    // The crop wrote its output back into image_temp, so the path is the same file
                    // that was captured.
                    setImage(image_temp.getAbsolutePath());
                    break;
            }
        }
    }

    /**
     * Shows the picture in the slot named by backType, stores the local path for check(), shows
     * the delete button, and makes the slot unclickable until that picture is deleted.
     */
    private void setImage(String path) {
        switch (backType){
            case 1:
                ImageLoaderImpl.getInstance().display(new File(path),iv_passport);

                iv_delete_passport.setVisibility(View.VISIBLE);
                imagePassport = path;
                iv_passport.setClickable(false);

                break;
            case 2:
                ImageLoaderImpl.getInstance().display(new File(path),iv_license);

                iv_delete_license.setVisibility(View.VISIBLE);
                imageLicense = path;
                iv_license.setClickable(false);
                break;
        }
    }


    /**
     * Opens a date-only picker preset to the date in the birth field, or to today when the field
     * is empty. There is no earliest date, and the latest is maxBirthDate.
     */
    private void chooseData(TimePickerView.OnTimeSelectListener listener) {
        Calendar selectedDate = Calendar.getInstance();
        if (!StringUtil.isEmpty(ed_birth.getText().toString())){
            selectedDate.setTime(TimeUtil.toDate(ed_birth.getText().toString(),"yyyy-MM-dd"));
        }
        TimePickerView pvTime = new TimePickerView.Builder(this, listener)
                .setType(new boolean[]{true, true, true, false, false, false})
                .setCancelText(getString(R.string.cancle))
                .setSubmitText(getString(R.string.ok))
                .setContentSize(18).setTitleSize(20)
                .setTitleText(getString(com.norvavel.sxyx.R.string.please_select))
                .setOutSideCancelable(true)
                .setTitleColor(0xff1a1a1a)
                .setSubmitColor(0xff1a1a1a)
                .setCancelColor(0xff1a1a1a)
                .setTitleBgColor(0xFFF0F0F0)
                .setBgColor(0xFFFFFFFF)
                .setDate(selectedDate)
                .setRangDate(null, maxBirthDate)
                .setLabel("", "", "", "", "", "")
                .isCenterLabel(true)
                .build();
        pvTime.show();

    }

    @Override
    protected void onDestroy() {
        // Closes the helper that uploadImage uses for compression before the activity is torn
        // down.
        ImageCompressHelper.close();
        super.onDestroy();
    }
}
