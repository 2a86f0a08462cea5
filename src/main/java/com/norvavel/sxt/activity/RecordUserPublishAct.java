/*
 * Collects a company filing form with three pictures (ID card front, ID card back and business
 * license) and posts it either as a new record or as an update to an existing one. Each picture
 * comes from the gallery, or from the camera followed by a crop step, and lands in one of three
 * slot fields chosen by backType. On publish, check() validates the slots, reuses slots that
 * already hold http URLs and compresses and uploads the others. The shared SparseArray collects
 * the three URLs, and submit() runs once it holds all three; on success it opens SettlementAct
 * with clear-top flags.
 */
package com.norvavel.sxt.activity;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.sxt.R;
import com.norvavel.sxt.bean.RecordUserDetialResponse;
import com.norvavel.sxt.bean.SXTCompanyResponse;
import com.norvavel.sxyx.base.BaseActivity;
import com.norvavel.sxyx.bean.BaseResponse;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.SxtAPI;
import com.norvavel.sxyx.util.ImageCompressHelper;
import com.norvavel.sxyx.util.ImageSelectHelper;
import com.norvavel.sxyx.util.StatusBarUtil;
import com.norvavel.sxyx.util.StringUtil;
import com.norvavel.sxyx.util.UIHelper;
import com.norvavel.sxyx.util.dialog.SelectPopupWindow;
import com.norvavel.sxyx.util.glide.ImageLoaderImpl;

import java.io.File;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

public class RecordUserPublishAct extends BaseActivity implements View.OnClickListener {
    private EditText ed_company, ed_license, ed_credit_code, ed_registered_capital, ed_create_date,
            ed_legal_name, ed_legal_code, ed_phone, ed_contact_phone, ed_email, ed_company_address,
            ed_customs_number;
    private TextView tv_publish, tv_trade_name;
    private LinearLayout ll_trade_name;

    private ImageView iv_license, iv_identity_reverse, iv_identity_positive;
    private ImageView iv_delete_positive, iv_delete_reverse, iv_delete_license;
    /**
     * Slot values: a local file path after picking, an http URL when prefilled from an existing
     * record, or an empty string after deletion; check() treats empty or null as missing.
     */
    private String imagePositive, imageReverse, imageLicense;
    private SelectPopupWindow popupWindow;
    /**
     * Slot for the next picked picture: 1 ID front, 2 ID back, 3 license. It is set on each
     * picture tap before the picker opens and read later by setImage().
     */
    private int backType;
    /**
     * Camera output file, also reused as the crop target; it is kept in the saved state because
     * the activity may be recreated while the camera app is in front.
     */
    private File image_temp;
    /**
     * These serve as request codes for both permission results and activity results;
     * onPermissionsGranted maps SELECT to selectImage() and CAMERA to camera().
     */
    private final static int REQUEST_CODE_SELECT = 0;
    private final static int REQUEST_CODE_CAMERA = 1;
    private final static int REQUEST_CODE_CROP = 2;
    /**
     * URLs keyed by slot number 1 to 3, rebuilt on each publish; its size reaching 3 is the signal
     * to submit.
     */
    private SparseArray<String> iamgeUpload;
    /**
     * Non-null only when editing an existing record; it picks the title, the button text and the
     * update endpoint.
     */
    private RecordUserDetialResponse detialInfo;
    /**
     * Chosen trade, from SXTSelectActivity or prefilled from the record; when null, submit() sends
     * empty trade_name and trade_id.
     */
    private SXTCompanyResponse companyInfo;


    /**
     * Pass null to open an empty form for a new filing; a non-null record prefills the form and
     * makes submit() call the update endpoint.
     */
    public static void start(Context context, RecordUserDetialResponse detialInfo) {
        Intent intent = new Intent(context, RecordUserPublishAct.class);
        intent.putExtra("detialInfo", detialInfo);
        context.startActivity(intent);
    }

    @Override
    protected int getLayout() {
        return R.layout.sxt_act_record_user_publish;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        StatusBarUtil.setColor(this, 0);
        ed_company = $(R.id.ed_company);
        ed_license = $(R.id.ed_license);
        ed_credit_code = $(R.id.ed_credit_code);
        ed_registered_capital = $(R.id.ed_registered_capital);
        ed_create_date = $(R.id.ed_create_date);
        ed_legal_name = $(R.id.ed_legal_name);
        ed_legal_code = $(R.id.ed_legal_code);
        ed_phone = $(R.id.ed_phone);
        ed_contact_phone = $(R.id.ed_contact_phone);
        ed_email = $(R.id.ed_email);
        ed_company_address = $(R.id.ed_company_address);
        ed_customs_number = $(R.id.ed_customs_number);
        tv_publish = $(R.id.tv_publish);
        ll_trade_name = $(R.id.ll_trade_name);
        tv_trade_name = $(R.id.tv_trade_name);
        iv_identity_positive = $(R.id.iv_identity_positive);
        iv_identity_reverse = $(R.id.iv_identity_reverse);
        iv_license = $(R.id.iv_license);
        iv_delete_positive = $(R.id.iv_delete_positive);
        iv_delete_reverse = $(R.id.iv_delete_reverse);
        iv_delete_license = $(R.id.iv_delete_license);
        iv_identity_positive.setOnClickListener(this);
        iv_identity_reverse.setOnClickListener(this);
        iv_license.setOnClickListener(this);
        iv_delete_positive.setOnClickListener(this);
        iv_delete_reverse.setOnClickListener(this);
        iv_delete_license.setOnClickListener(this);
        tv_publish.setOnClickListener(this);
        ll_trade_name.setOnClickListener(this);
        $(R.id.iv_back).setOnClickListener(this);

        detialInfo = (RecordUserDetialResponse) getIntent().getSerializableExtra("detialInfo");
        if (detialInfo != null) {
            ((TextView) $(R.id.tv_title)).setText(getString(R.string.sxt_record_republish_user));
            showData();
        } else {
            ((TextView) $(R.id.tv_title)).setText(getString(R.string.sxt_record_publish_user));
        }

        // Restores the camera file path so that a camera or crop result arriving after recreation
        // can still find the picture.
        if (savedInstanceState != null && savedInstanceState.getString("image_temp") != null) {
            image_temp = new File(savedInstanceState.getString("image_temp"));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored only when a camera shot was started; otherwise the key is absent and init()
        // leaves image_temp null.
        if (image_temp != null) {
            outState.putString("image_temp", image_temp.getAbsolutePath());
        }
    }


    @Override
    public void onClick(View v) {
        // Drops taps that UIHelper reports as too fast, so a double tap on publish does not run
        // check() twice.
        if (UIHelper.isFastDoubleClick())
            return;
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.iv_identity_positive:
                // backType must be set before selectImage(): the picked path comes back later and
                // setImage() uses backType to choose the slot.
                backType = 1;
                selectImage();
                break;
            case R.id.iv_delete_positive:
                // Deleting restores the placeholder, hides the delete button, empties the slot so
                // check() asks for it again, and makes the picture tappable again.
                iv_identity_positive.setImageResource(R.mipmap.id_just);
                iv_delete_positive.setVisibility(View.GONE);
                imagePositive = "";
                iv_identity_positive.setClickable(true);
                break;
            case R.id.iv_identity_reverse:
                backType = 2;
                selectImage();
                break;
            case R.id.iv_delete_reverse:
                iv_identity_reverse.setImageResource(R.mipmap.id_back);
                iv_delete_reverse.setVisibility(View.GONE);
                imageReverse = "";
                iv_identity_reverse.setClickable(true);
                break;
            case R.id.iv_license:
                backType = 3;
                selectImage();
                break;
            case R.id.iv_delete_license:
                iv_license.setImageResource(R.mipmap.picture_fron);
                iv_delete_license.setVisibility(View.GONE);
                imageLicense = "";
                iv_license.setClickable(true);
                break;
            case R.id.tv_publish:
                check();
                break;
            case R.id.ll_trade_name:
                // The chosen company comes back through onActivityResult with
                // REQUEST_CODE_COMPANY.
                SXTSelectActivity.start(this, SXTSelectActivity.REQUEST_CODE_COMPANY);
                break;
        }
    }

    private void showData() {
        tv_publish.setText(R.string.sxt_republish);
        // The button text changes even when the record has no data; the form then stays empty.
        if (detialInfo.getData() == null) return;
        ed_company.setText(detialInfo.getData().getCompany_name());
        ed_license.setText(detialInfo.getData().getBusiness_licence_num());
        ed_credit_code.setText(detialInfo.getData().getCert_code());
        ed_registered_capital.setText(detialInfo.getData().getCert_capital());
        ed_create_date.setText(detialInfo.getData().getReg_date());
        ed_legal_name.setText(detialInfo.getData().getFaren_name());
        ed_legal_code.setText(detialInfo.getData().getFaren_code());
        ed_phone.setText(detialInfo.getData().getTel());
        ed_contact_phone.setText(detialInfo.getData().getContact_phone());
        ed_email.setText(detialInfo.getData().getEmail());
        ed_company_address.setText(detialInfo.getData().getAddress());
        ed_customs_number.setText(detialInfo.getData().getCustoms_code());
        // The filed pictures' URLs fill the slots; check() sends them again without uploading.
        imagePositive = detialInfo.getData().getFaren_code_pica();
        imageReverse = detialInfo.getData().getFaren_code_picc();
        imageLicense = detialInfo.getData().getCert_code_pic();
        ImageLoaderImpl.getInstance().display(imagePositive, iv_identity_positive, R.mipmap.id_just);
        ImageLoaderImpl.getInstance().display(imageReverse, iv_identity_reverse, R.mipmap.id_back);
        ImageLoaderImpl.getInstance().display(imageLicense, iv_license, R.mipmap.picture_fron);
        // Prefilling companyInfo lets a republish keep the filed trade without a new selection in
        // SXTSelectActivity.
        if (!StringUtil.isEmpty(detialInfo.getData().getTrade_name())) {
            companyInfo = new SXTCompanyResponse();
            companyInfo.setTrade_name(detialInfo.getData().getTrade_name());
            companyInfo.setTrade_id(detialInfo.getData().getTrade_id());
        }
    }

    private void check() {
        // Slots are checked in the order front, back, license, and only the first missing one is
        // reported.
        if (StringUtil.isEmpty(imagePositive)) {
            ToastUtil.getInstance().show(getResources().getString(R.string.sxt_upload_facade_of_idcard));
            return;
        }

        if (StringUtil.isEmpty(imageReverse)) {
            ToastUtil.getInstance().show(getResources().getString(R.string.sxt_upload_facade_of_obverse));
            return;
        }

        if (StringUtil.isEmpty(imageLicense)) {
            ToastUtil.getInstance().show(getResources().getString(R.string.sxt_upload_license));
            return;
        }

        // A fresh array each time, so URLs from an earlier failed attempt do not count toward the
        // three.
        iamgeUpload = new SparseArray<>();

        // Example: republishing with only the license replaced puts keys 1 and 2 here at once and
        // uploads slot 3. That upload's callback brings the size to 3 and calls submit().
        if (imagePositive.startsWith("http")) {
            iamgeUpload.put(1, imagePositive);
        } else {
            uploadImage(imagePositive, 1);
        }

        if (imageReverse.startsWith("http")) {
            iamgeUpload.put(2, imageReverse);
        } else {
            uploadImage(imageReverse, 2);
        }

        if (imageLicense.startsWith("http")) {
            iamgeUpload.put(3, imageLicense);
        } else {
            uploadImage(imageLicense, 3);
        }
        // With every picture filed before, no upload is left to submit the form.
        if (iamgeUpload.size() == 3) {
            submit();
        }
    }

    private void uploadImage(String path, final int key) {
        // Loading is turned on once per upload. submit() turns it off on its result, and each
        // failure path turns it off early.
        loading(true);
        // The compressed copy goes to a random cache file, so the uploads started by one check()
        // never share an output file.
        File file = new File(getExternalCacheDir(), UUID.randomUUID().toString() + ".jpg");
        ImageCompressHelper.process(new File(path), file, 0, new ImageCompressHelper.OnCompletionListener() {
            @Override
            public void onSuccess(File source) {
                // The file is sent under the form field name "file", and the response string is
                // read as JSON with the URL at data.url.
                HttpManager.getInstance().uploadFile2(SxtAPI.UPLOAD_IMAGE, "file", source, new HttpManager.ResponseCallback() {
                    @Override
                    public void onFail() {
                        loading(false);
                        ToastUtil.getInstance().show(com.norvavel.sxyx.R.string.upload_fail);

                    }

                    @Override
                    public void onError(String message) {
                        loading(false);
                        ToastUtil.getInstance().show(com.norvavel.sxyx.R.string.upload_fail);
                    }

                    @Override
                    public void onSuccess(Object response) {
                        try {
                            JSONObject js = new JSONObject((String) response);
                            // A missing data object makes optJSONObject return null, and the
                            // chained call then throws into the catch below.
                            String imagePath = js.optJSONObject("data").optString("url");
                            iamgeUpload.put(key, imagePath);
                        } catch (Exception e) {
                            e.printStackTrace();
                            loading(false);
                            ToastUtil.getInstance().show(com.norvavel.sxyx.R.string.upload_fail);
                        }

                        // This runs after every successful upload, so whichever upload started by
                        // check() finishes last triggers the submit. After a parse failure the key
                        // is missing and the size stays below 3.
                        if (iamgeUpload.size() == 3) {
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


    private void submit() {
        HttpManager.post()
                .url(detialInfo == null ? SxtAPI.MERCHANTRECORDS : SxtAPI.MERCHANTRECORDUPDATES)
                .addParams("company_name", ed_company.getText().toString().trim())
                .addParams("business_licence_num", ed_license.getText().toString().trim())
                .addParams("cert_code", ed_credit_code.getText().toString().trim())
                .addParams("cert_capital", ed_registered_capital.getText().toString().trim())
                .addParams("reg_date", ed_create_date.getText().toString().trim())
                .addParams("customs_code", ed_customs_number.getText().toString().trim())
                .addParams("faren_code_pica", iamgeUpload.get(1))
                .addParams("faren_code_picc", iamgeUpload.get(2))
                .addParams("cert_code_pic", iamgeUpload.get(3))
                .addParams("faren_name", ed_legal_name.getText().toString().trim())
                .addParams("faren_code", ed_legal_code.getText().toString().trim())
                .addParams("tel", ed_phone.getText().toString().trim())
                .addParams("contact_phone", ed_contact_phone.getText().toString().trim())
                .addParams("email", ed_email.getText().toString().trim())
                .addParams("address", ed_company_address.getText().toString().trim())
                .addParams("trade_name", companyInfo == null ? "" : companyInfo.getTrade_name())
                .addParams("trade_id", companyInfo == null ? "" : companyInfo.getTrade_id())
                .execute(new HttpManager.ResponseCallback<BaseResponse>() {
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
                        Intent intent = new Intent(RecordUserPublishAct.this, SettlementAct.class);
                        // CLEAR_TOP with SINGLE_TOP brings an existing SettlementAct forward and
                        // finishes the activities above it, this form included, instead of
                        // stacking a new copy.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                    }
                });
    }

    private void selectImage() {
        // The popup and its listener are built once and reused; the listener's results go through
        // setImage(), which reads backType only when the result arrives.
        if (popupWindow == null) {
            popupWindow = new SelectPopupWindow(this);
            popupWindow.setOnItemClickListener(new SelectPopupWindow.OnItemClickListener() {
                @Override
                public void onGallery() {
                    ImageSelectHelper.getInstance().select(RecordUserPublishAct.this, 1, new ImageSelectHelper.OnSelectListener() {
                        @Override
                        public void onComplete(List<String> list) {
                            // Only the first returned path is used; a null or empty list changes
                            // nothing.
                            if (list != null && list.size() > 0) {
                                setImage(list.get(0));
                            }
                        }

                        @Override
                        public void onError() {

                        }
                    });
                }

                @Override
                public void onCamera() {
                    // The camera opens only from onPermissionsGranted, once this request is
                    // granted.
                    requestPermission(REQUEST_CODE_CAMERA, new String[]{Manifest.permission.CAMERA});
                }
            });
        }
        popupWindow.show(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
        if (requestCode == REQUEST_CODE_SELECT) {
            selectImage();
        } else if (requestCode == REQUEST_CODE_CAMERA) {
            camera();
        }
    }

    private void camera() {
        // A new cache file for each shot; it receives the camera output and, through crop(), the
        // crop output as well.
        image_temp = new File(getExternalCacheDir(), UUID.randomUUID().toString() + ".png");
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", image_temp);
        } else {
            uri = Uri.fromFile(image_temp);
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The grant flags let the camera app write to the content URI.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat",
                Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, REQUEST_CODE_CAMERA);
    }

    private void crop(File file) {
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(
                    this, getPackageName() + ".fileprovider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        // Input and output share one URI, so the cropped picture overwrites the file and
        // onActivityResult reads image_temp again.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("scale", true);// 是否保留比例
        intent.putExtra("noFaceDetection", true);// 是否取消人脸识别
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat",
                Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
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
        // Every result goes to ImageSelectHelper first, whatever the result code, so gallery picks
        // it started are delivered.
        ImageSelectHelper.getInstance().onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_CAMERA) {
                // The picture reaches the slot only after cropping, or uncropped when no app can
                // crop. Cancelling the crop leaves the slot unchanged.
                crop(image_temp);
            } else if (requestCode == REQUEST_CODE_CROP) {
                // The crop output was written into image_temp itself, so its path now points to
                // the cropped picture.
                setImage(image_temp.getAbsolutePath());
            } else if (requestCode == SXTSelectActivity.REQUEST_CODE_COMPANY) {
                // The selection screen returns the company under the extra "info".
                companyInfo = (SXTCompanyResponse) data.getSerializableExtra("info");
                tv_trade_name.setText(companyInfo.getTrade_name());
            }
        }
    }

    private void setImage(String path) {
        // backType picks the slot; with 0, its value before any picture tap, nothing is stored.
        switch (backType) {
            case 1:
                ImageLoaderImpl.getInstance().display(new File(path), iv_identity_positive);
                iv_delete_positive.setVisibility(View.VISIBLE);
                imagePositive = path;
                // The picture stops being tappable until its delete button is used, so a filled
                // slot is replaced only by deleting it first.
                iv_identity_positive.setClickable(false);
                break;
            case 2:
                ImageLoaderImpl.getInstance().display(new File(path), iv_identity_reverse);
                iv_delete_reverse.setVisibility(View.VISIBLE);
                imageReverse = path;
                iv_identity_reverse.setClickable(false);
                break;
            case 3:
                ImageLoaderImpl.getInstance().display(new File(path), iv_license);
                iv_delete_license.setVisibility(View.VISIBLE);
                imageLicense = path;
                iv_license.setClickable(false);
                break;
        }
    }


    @Override
    protected void onDestroy() {
        // ImageCompressHelper is closed before the base class runs its own teardown.
        ImageCompressHelper.close();
        super.onDestroy();
    }
}
