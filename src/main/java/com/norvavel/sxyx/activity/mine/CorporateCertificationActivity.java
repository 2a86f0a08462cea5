/*
 * Collects enterprise certification details (legal person, contacts, address, company, bank
 * account) and up to four images held in slots 0 ID front, 1 ID back, 2 licence and 3 logo, then
 * sends them to the server. On start getInfo loads any existing record: a supply_id of "0" means a
 * new record, and anything else fills the form and keeps each remote image URL in images[slot].
 * Gallery or camera picks (the camera result is cropped in place) go into temp[cur_type], so
 * cur_type is shared state between selectImage and every result callback. Saving runs check, then
 * uploadImage compresses and uploads the new files, then submit merges the returned URLs with
 * existing names and posts the add or change request, and refreshUserInfo updates the cached
 * identity before closing.
 */
package com.norvavel.sxyx.activity.mine;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.sxyx.R;
import com.norvavel.sxyx.base.BaseActivity;
import com.norvavel.sxyx.bean.BaseResponse;
import com.norvavel.sxyx.bean.CorporateCertificationResponse;
import com.norvavel.sxyx.bean.InitResponse;
import com.norvavel.sxyx.bean.LoginResponse;
import com.norvavel.sxyx.cache.UserInfoCache;
import com.norvavel.sxyx.fragment.ImagePreviewFragment;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.WebAPI;
import com.norvavel.sxyx.util.AddressSelectHelper;
import com.norvavel.sxyx.util.ImageCompressHelper;
import com.norvavel.sxyx.util.ImageSelectHelper;
import com.norvavel.sxyx.util.StatusBarUtil;
import com.norvavel.sxyx.util.dialog.DialogHelper;
import com.norvavel.sxyx.util.dialog.SelectPopupWindow;
import com.norvavel.sxyx.util.glide.ImageLoaderImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Describe：企业认证
 */
public class CorporateCertificationActivity extends BaseActivity implements View.OnClickListener {


    /**
     * The state extra is read in init with default 0; when a record already exists, state 0 greys
     * out and disables the save button.
     */
    public static void start(Context context, int state) {
        Intent intent = new Intent(context, CorporateCertificationActivity.class);
        intent.putExtra("state", state);
        context.startActivity(intent);
    }

    private EditText et_name;
    private EditText et_idcard;
    private EditText et_people;
    private EditText et_phone;
    private EditText et_telphone;
    private TextView tv_address;
    private EditText et_address_detail;
    private EditText et_company;
    private EditText et_business;
    private EditText et_bank;
    private EditText et_bank_name;
    private EditText et_bank_number;
    private ImageView iv_idcard_front_select;
    private ImageView iv_idcard_front;
    private ImageView iv_idcard_front_del;
    private ImageView iv_idcard_back_select;
    private ImageView iv_idcard_back;
    private ImageView iv_idcard_back_del;
    private ImageView iv_licence_select;
    private ImageView iv_licence;
    private ImageView iv_licence_delete;
    private ImageView iv_logo_select;
    private ImageView iv_logo;
    private ImageView iv_logo_delete;
    private Button btn_save;

    /**
     * Number of compressions still pending in the current save; uploads start only when it returns
     * to zero.
     */
    private int count;
    /**
     * Request code for the storage permission asked for in init; the permission callbacks act only
     * on CODE_CAMERA, so its result changes nothing here.
     */
    private static final int REQUEST_CODE_SDCARD = 5;
    /**
     * Locally chosen file per slot, indexed like images; null means the slot has no new pick to
     * upload.
     */
    private File[] temp = new File[4];
    /**
     * Output file of the latest camera launch; copied into temp[cur_type] only on an OK camera
     * result.
     */
    private File camera_file;
    /**
     * Set only when the server reports supply_id "0"; chooses the add endpoint over the change
     * endpoint in submit.
     */
    private boolean isAdd;
    /**
     * Remote image per slot from getInfo; submit rewrites entries to their last path segment or to
     * a freshly uploaded URL before posting.
     */
    private String[] images = new String[4];
    /**
     * Doubles as the CAMERA permission request code and the capture result code, so
     * onPermissionsGranted and onActivityResult both key on it.
     */
    private static final int CODE_CAMERA = 6; // 拍摄
    private static final int CODE_CROP = 8; // 裁剪
    /**
     * Slot last passed to selectImage; gallery, camera and crop results all write to this slot, so
     * it must not change between launching a picker and getting its result.
     */
    private int cur_type;
    private SelectPopupWindow popupWindow;
    /**
     * Set by setImage and cleared by any deleteImage, for all slots at once; preview shows the
     * local file only while it is set.
     */
    private boolean isSelect;
    /**
     * Slot to file awaiting upload, rebuilt on each save; compression replaces each entry with its
     * compressed file.
     */
    private SparseArray<File> image_upload;
    /**
     * Null when the record is new, and sent as is in that case.
     */
    private String supply_id;
    private int state;
    /**
     * Slot to URL returned by each upload; submit copies these over images.
     */
    private SparseArray<String> iamge_url;
    /**
     * Created on the first address tap and reused afterwards.
     */
    private AddressSelectHelper helper;

    @Override
    protected void init(Bundle savedInstanceState) {
        // Runs before the views are bound; colour 0 is passed straight to the helper.
        StatusBarUtil.setColor(this, 0);
        state = getIntent().getIntExtra("state", 0);
        ((TextView) $(R.id.tv_title)).setText(R.string.enterprise_id);
        $(R.id.iv_back).setOnClickListener(this);
        et_name = $(R.id.et_name);
        et_idcard = $(R.id.et_idcard);
        et_people = $(R.id.et_people);
        et_phone = $(R.id.et_phone);
        et_telphone = $(R.id.et_telphone);
        tv_address = $(R.id.tv_address);
        et_address_detail = $(R.id.et_address_detail);
        et_company = $(R.id.et_company);
        et_business = $(R.id.et_business);
        et_bank = $(R.id.et_bank);
        et_bank_name = $(R.id.et_bank_name);
        et_bank_number = $(R.id.et_bank_number);
        iv_idcard_front_select = $(R.id.iv_idcard_front_select);
        iv_idcard_front = $(R.id.iv_idcard_front);
        iv_idcard_front_del = $(R.id.iv_idcard_front_del);
        iv_idcard_back_select = $(R.id.iv_idcard_back_select);
        iv_idcard_back = $(R.id.iv_idcard_back);
        iv_idcard_back_del = $(R.id.iv_idcard_back_del);
        iv_licence_select = $(R.id.iv_licence_select);
        iv_licence = $(R.id.iv_licence);
        iv_licence_delete = $(R.id.iv_licence_delete);
        iv_logo_select = $(R.id.iv_logo_select);
        iv_logo = $(R.id.iv_logo);
        iv_logo_delete = $(R.id.iv_logo_delete);
        btn_save = $(R.id.btn_save);
        iv_idcard_front_select.setOnClickListener(this);
        iv_idcard_front.setOnClickListener(this);
        iv_idcard_front_del.setOnClickListener(this);
        iv_idcard_back_select.setOnClickListener(this);
        iv_idcard_back.setOnClickListener(this);
        iv_idcard_back_del.setOnClickListener(this);
        iv_licence_select.setOnClickListener(this);
        iv_licence.setOnClickListener(this);
        iv_licence_delete.setOnClickListener(this);
        iv_logo_select.setOnClickListener(this);
        iv_logo.setOnClickListener(this);
        iv_logo_delete.setOnClickListener(this);
        $(R.id.layout_address).setOnClickListener(this);
        btn_save.setOnClickListener(this);

        // Previews start unclickable so preview is not reached for an empty slot; getInfo and
        // setImage enable them when a picture is shown, and deleteImage disables them again.
        iv_idcard_front.setClickable(false);
        iv_idcard_back.setClickable(false);
        iv_licence.setClickable(false);
        iv_logo.setClickable(false);

        // Storage permission is requested above API 16; no callback here reacts to
        // REQUEST_CODE_SDCARD.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) requestPermission(REQUEST_CODE_SDCARD, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE});

        // Runs after all views are bound, because the success callback writes into them.
        getInfo();

    }

    @Override
    public void onClick(View v) {
        // Each image slot has three views that map to selectImage, preview and deleteImage with
        // the same index 0 to 3; the back arrow goes through the confirming onBackPressed.
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.layout_address:
                selectAddress();
                break;
            case R.id.iv_idcard_front_select:
                selectImage(0);
                break;
            case R.id.iv_idcard_front:
                preview(0);
                break;
            case R.id.iv_idcard_front_del:
                deleteImage(0);
                break;
            case R.id.iv_idcard_back_select:
                selectImage(1);
                break;
            case R.id.iv_idcard_back:
                preview(1);
                break;
            case R.id.iv_idcard_back_del:
                deleteImage(1);
                break;
            case R.id.iv_licence_select:
                selectImage(2);
                break;
            case R.id.iv_licence:
                preview(2);
                break;
            case R.id.iv_licence_delete:
                deleteImage(2);
                break;
            case R.id.iv_logo_select:
                selectImage(3);
                break;
            case R.id.iv_logo:
                preview(3);
                break;
            case R.id.iv_logo_delete:
                deleteImage(3);
                break;
            case R.id.btn_save:
                check();
                break;
        }
    }

    /**
     * 验证
     */
    private void check() {
        // Only legal name, contact phone and enterprise name are required; every other field and
        // every image may be empty.
        if (isEmpty(et_name.getText())) {
            ToastUtil.getInstance().show(R.string.please_input_legal_name);
            return;
        }
        if (isEmpty(et_phone.getText())) {
            ToastUtil.getInstance().show(R.string.please_input_contact);
            return;
        }
        if (isEmpty(et_company.getText())) {
            ToastUtil.getInstance().show(R.string.please_input_enterprise);
            return;
        }
        // uploadImage ends in submit either directly or after all uploads succeed.
        uploadImage();
    }

    /**
     * 获取信息
     */
    private void getInfo() {
        HttpManager.post().url(WebAPI.GETSUPPLYMESS).execute(new HttpManager.ResponseCallback<CorporateCertificationResponse>() {
            @Override
            public void onSuccess(CorporateCertificationResponse data) {
                // With no data the form stays blank and isAdd stays false, so a later save uses
                // the change endpoint.
                if (data.data == null) return;
                CorporateCertificationResponse.CorporateCertificationInfo info = data.data;
                // "0" marks that no record exists yet: fields stay blank, supply_id stays null,
                // and save will add instead of change.
                if ("0".equals(info.supply_id)) {
                    isAdd = true;
                } else {
                    supply_id = info.supply_id;
                    et_name.setText(info.corporation_name);
                    et_idcard.setText(info.corporation_idCard);
                    et_people.setText(info.contacts);
                    et_phone.setText(info.enterprise_phone);
                    et_telphone.setText(info.enterprise_tel);
                    // This field is sent back as supply_address_province; selectAddress fills it
                    // with province, city and area joined.
                    tv_address.setText(info.supply_address_province);
                    et_address_detail.setText(info.supply_address_others);
                    et_company.setText(info.enterprise_name);
                    et_business.setText(info.enterprise_business_type);
                    et_bank.setText(info.opening_bank);
                    et_bank_name.setText(info.account_holder);
                    et_bank_number.setText(info.opening_account);
                    //只能查看 无法修改
                    if (state == 0) {
                        // Any state other than 0 leaves save enabled so the existing record can be
                        // changed.
                        btn_save.setBackgroundColor(Color.LTGRAY);
                        btn_save.setEnabled(false);
                    }

                    // Each stored image is shown, its select icon swapped for a delete icon,
                    // preview enabled, and the URL kept in images so preview and submit can use
                    // it.
                    if (!isEmpty(info.corporation_card_front)) {
                        ImageLoaderImpl.getInstance().display(info.corporation_card_front, iv_idcard_front);
                        iv_idcard_front_del.setVisibility(View.VISIBLE);
                        iv_idcard_front_select.setVisibility(View.GONE);
                        iv_idcard_front.setClickable(true);
                        images[0] = info.corporation_card_front;
                    }
                    if (!isEmpty(info.corporation_card_back)) {
                        ImageLoaderImpl.getInstance().display(info.corporation_card_back, iv_idcard_back);
                        iv_idcard_back_del.setVisibility(View.VISIBLE);
                        iv_idcard_back_select.setVisibility(View.GONE);
                        iv_idcard_back.setClickable(true);
                        images[1] = info.corporation_card_back;
                    }
                    if (!isEmpty(info.enterprise_business_license_url)) {
                        ImageLoaderImpl.getInstance().display(info.enterprise_business_license_url, iv_licence);
                        iv_licence_delete.setVisibility(View.VISIBLE);
                        iv_licence_select.setVisibility(View.GONE);
                        iv_licence.setClickable(true);
                        images[2] = info.enterprise_business_license_url;
                    }
                    if (!isEmpty(info.enterprise_logo_url)) {
                        ImageLoaderImpl.getInstance().display(info.enterprise_logo_url, iv_logo);
                        iv_logo_delete.setVisibility(View.VISIBLE);
                        iv_logo_select.setVisibility(View.GONE);
                        iv_logo.setClickable(true);
                        images[3] = info.enterprise_logo_url;
                    }
                }
            }

            // Errors and failures are ignored: the form stays blank and isAdd stays false.
            @Override
            public void onError(String error) {

            }

            @Override
            public void onFail() {

            }
        });
    }

    /**
     * 选择地址
     */
    private void selectAddress() {
        // The helper is created once and reused on later taps.
        if (helper == null) helper = AddressSelectHelper.newInstance(this);
        helper.select(new AddressSelectHelper.OnSelectListener() {
            @Override
            public void onSelect(String province, String city, String area) {
                // Parts are joined with no separator, so "A", "B", "C" shows as "ABC".
                tv_address.setText(province + city + area);
            }
        });
    }

    /**
     * 预览
     */
    private void preview(int type) {
        // The local file wins only if isSelect is set and this slot has one; e.g. slot 2 loaded
        // from the server while slot 0 was picked locally: previewing slot 2 finds temp[2] null
        // and shows images[2].
        ArrayList<String> urls = new ArrayList<>();
        if (isSelect && temp[type] != null) {
            urls.add(temp[type].getAbsolutePath());
        } else {
            urls.add(images[type]);
        }
        // A one-item list opened at index 0.
        ImagePreviewFragment.newInstance(urls, 0).
                show(getSupportFragmentManager(), "view");
    }

    /**
     * 选择图片
     */
    private void selectImage(int type) {
        // Stored before the popup opens so whichever picker answers later writes into this slot.
        cur_type = type;
        // The popup and its listener are built once; the listener reads cur_type when it fires, so
        // reuse for other slots still targets the right one.
        if (popupWindow == null) {
            popupWindow = new SelectPopupWindow(this);
            popupWindow.setOnItemClickListener(new SelectPopupWindow.OnItemClickListener() {
                @Override
                public void onGallery() {
                    gallery();
                }

                @Override
                public void onCamera() {
                    // The camera is not opened here; camera runs from onPermissionsGranted once
                    // CAMERA is granted.
                    requestPermission(CODE_CAMERA, new String[]{Manifest.permission.CAMERA});
                }
            });
        }
        // Anchored to the bottom of the window's decor view.
        popupWindow.show(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * 选取图片
     */
    private void gallery() {
        // Asks for at most one image; the helper gets its result through the forwarding in
        // onActivityResult.
        ImageSelectHelper.getInstance().select(this, 1, new ImageSelectHelper.OnSelectListener() {
            @Override
            public void onComplete(List<String> data) {
                // Replaces any earlier pick for the slot; images[cur_type] is left as is, but the
                // upload URL overrides it in submit.
                temp[cur_type] = new File(data.get(0));
                setImage();
            }

            @Override
            public void onError() {

            }
        });
    }

    /**
     * 设置图片
     */
    private void setImage() {
        // Set for all slots, not just the one shown.
        isSelect = true;
        ImageView imageView = null;
        ImageView iv_image_select = null;
        ImageView iv_image_del = null;
        // cur_type must be 0 to 3, the only values onClick passes to selectImage; other values
        // leave these views null.
        switch (cur_type) {
            case 0:
                imageView = iv_idcard_front;
                iv_image_select = iv_idcard_front_select;
                iv_image_del = iv_idcard_front_del;
                break;
            case 1:
                imageView = iv_idcard_back;
                iv_image_select = iv_idcard_back_select;
                iv_image_del = iv_idcard_back_del;
                break;
            case 2:
                imageView = iv_licence;
                iv_image_select = iv_licence_select;
                iv_image_del = iv_licence_delete;
                break;
            case 3:
                imageView = iv_logo;
                iv_image_select = iv_logo_select;
                iv_image_del = iv_logo_delete;
                break;
        }
        iv_image_del.setVisibility(View.VISIBLE);
        iv_image_select.setVisibility(View.GONE);
        imageView.setClickable(true);
        // Loads straight from the local file, which may still be uncompressed.
        ImageLoaderImpl.getInstance().display(temp[cur_type], imageView);
    }

    /**
     * 删除
     */
    private void deleteImage(int type) {
        ImageView imageView = null;
        ImageView iv_image_select = null;
        ImageView iv_image_del = null;
        // Same slot mapping as setImage, but driven by the tapped delete icon instead of cur_type.
        switch (type) {
            case 0:
                imageView = iv_idcard_front;
                iv_image_select = iv_idcard_front_select;
                iv_image_del = iv_idcard_front_del;
                break;
            case 1:
                imageView = iv_idcard_back;
                iv_image_select = iv_idcard_back_select;
                iv_image_del = iv_idcard_back_del;
                break;
            case 2:
                imageView = iv_licence;
                iv_image_select = iv_licence_select;
                iv_image_del = iv_licence_delete;
                break;
            case 3:
                imageView = iv_logo;
                iv_image_select = iv_logo_select;
                iv_image_del = iv_logo_delete;
                break;
        }
        // Clearing both arrays means neither upload nor submit sends this slot; submit then posts
        // null for it.
        temp[type] = null;
        images[type] = null;
        isSelect = false;
        imageView.setImageDrawable(null);
        imageView.setClickable(false);
        iv_image_del.setVisibility(View.GONE);
        iv_image_select.setVisibility(View.VISIBLE);
    }

    /**
     * 相机
     */
    private void camera() {
        // The photo goes to a new random file in the external cache. It is moved into the current
        // slot only when a photo is taken, so onActivityResult can crop and show it.
        camera_file = new File(getExternalCacheDir(), UUID.randomUUID().toString() + ".png");
        // From API 24 a file URI given to another app throws, so a FileProvider content URI is
        // used; the authority must match the manifest provider.
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", camera_file);
        } else {
            uri = Uri.fromFile(camera_file);
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The grant flags let the camera app write into the URI it is given.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra("return-data", false);
        // With EXTRA_OUTPUT the full image is written to camera_file instead of a thumbnail being
        // returned in the result.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, CODE_CAMERA);
    }

    /**
     * 裁剪，结果写回原文件
     */
    private void crop(File file) {
        // The same URI is input and output, so cropping overwrites the file and temp[cur_type]
        // keeps the same path.
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        // The crop action is not a public API; if no app handles it, the catch shows the uncropped
        // picture through setImage.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("scale", true);
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        try {
            startActivityForResult(intent, CODE_CROP);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            // The slot still holds camera_file, so the uncropped photo is what gets uploaded.
            setImage();
        }
    }

    private void submit() {
        // Existing URLs are cut to their last path segment, e.g. "x/y/c.jpg" becomes "c.jpg"; with
        // no slash lastIndexOf is -1, so the whole string is kept.
        for (int i = 0; i < images.length; i++) {
            try {
                if (!isEmpty(images[i])) {
                    images[i] = images[i].substring(images[i].lastIndexOf('/') + 1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // iamge_url is always set here, since submit is only reached from uploadImage, which
        // creates it first; newly uploaded slots keep the full returned string.
        for (int i = 0; i < iamge_url.size(); i++) {
            images[iamge_url.keyAt(i)] = iamge_url.valueAt(i);
        }
        loading(true);
        // The add or change endpoint is chosen by isAdd; supply_id is null on add.
        HttpManager.post().url(isAdd ? WebAPI.ADDSUPPLYMESS : WebAPI.CHANGESUPPLYMESS).addParams("supply_id", supply_id)
                .addParams("corporation_card_front", images[0])
                .addParams("corporation_card_back", images[1])
                .addParams("enterprise_business_license_url", images[2])
                .addParams("enterprise_logo_url", images[3])

                .addParams("corporation_name", et_name.getText().toString())
                .addParams("corporation_idCard", et_idcard.getText().toString())
                .addParams("contacts", et_people.getText().toString())
                .addParams("enterprise_phone", et_phone.getText().toString())
                .addParams("enterprise_tel", et_telphone.getText().toString())
                .addParams("supply_address_province", tv_address.getText().toString())
                .addParams("supply_address_others", et_address_detail.getText().toString())

                .addParams("enterprise_name", et_company.getText().toString())
                .addParams("enterprise_business_type", et_business.getText().toString())

                .addParams("opening_bank", et_bank.getText().toString())
                .addParams("account_holder", et_bank_name.getText().toString())
                .addParams("opening_account", et_bank_number.getText().toString())
                .execute(new HttpManager.ResponseCallback<BaseResponse>() {
                    @Override
                    public void onFail() {
                        // Loading is stopped on each outcome so the form can be resubmitted.
                        loading(false);
                        ToastUtil.getInstance().showNetError();
                    }

                    @Override
                    public void onError(String error) {
                        loading(false);
                        ToastUtil.getInstance().show(error);
                    }

                    @Override
                    public void onSuccess(BaseResponse data) {
                        loading(false);
                        // The screen stays open until refreshUserInfo succeeds.
                        refreshUserInfo();
                    }
                });
    }

    private void refreshUserInfo() {
        // Only identity and state are copied into the cached user object, changed in place rather
        // than replaced.
        HttpManager.post().url(WebAPI.REFRESHUSERMESS).execute(new HttpManager.ResponseCallback<InitResponse>() {
            @Override
            public void onSuccess(InitResponse data) {
                LoginResponse.UserInfo info = data.data;
                LoginResponse.UserInfo cachedUserInfo = UserInfoCache.getInstance().getUserInfo();
                cachedUserInfo.identity = info.identity;
                cachedUserInfo.state = info.state;
                ToastUtil.getInstance().show("提交成功");
                // If the refresh errors or fails nothing is shown and the activity stays open,
                // though the data was already saved.
                finish();
            }

            @Override
            public void onError(String error) {
            }

            @Override
            public void onFail() {

            }
        });
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
        // Only the camera request opens anything; the storage request is ignored.
        if (requestCode == CODE_CAMERA) {
            camera();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        super.onPermissionsDenied(requestCode, perms);
        if (requestCode == CODE_CAMERA) {
            // The dialog's confirm asks again, which loops back through these callbacks; cancel
            // does nothing.
            DialogHelper.show(this, R.string.request_camera_permission_tip, R.string.ok, R.string.empty, new DialogHelper.DialogHelperCallback() {
                @Override
                public void onConfirm() {
                    requestPermission(CODE_CAMERA, new String[]{Manifest.permission.CAMERA});
                }

                @Override
                public void onCancel() {

                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // The back arrow and the system back key both land here; leaving needs confirmation.
        DialogHelper.show(this, R.string.quit_edit_tip, R.string.ok, R.string.cancle, new DialogHelper.DialogHelperCallback() {
            @Override
            public void onConfirm() {
                // Goes through onBackPressedSuper because calling onBackPressed here would open
                // this dialog again.
                onBackPressedSuper();
            }

            @Override
            public void onCancel() {

            }
        });
    }

    private void uploadImage() {
        loading(true);
        // Both maps are recreated on every save, so results of an earlier attempt never mix in.
        image_upload = new SparseArray<>();
        iamge_url = new SparseArray<>();
        count = 0;
        for (int i = 0; i < temp.length; i++) {
            if (temp[i] != null) {
                // The count field is reset above for each press of save.
                // It reaches zero only when every compression started has called back
                // successfully.
                count++;
                image_upload.put(i, temp[i]);
            }
        }
        // With no new picks, submit posts right away using only the existing image names.
        if (image_upload.size() == 0) {
            submit();
        } else {
            // Each file is compressed into its own random .jpg in the external cache.
            for (int i = image_upload.size() - 1; i >= 0; i--) {
                File file = new File(getExternalCacheDir(), UUID.randomUUID().toString() + ".jpg");
                // The slot key is captured so the callback updates the right entry even though
                // they finish in any order.
                final int position = image_upload.keyAt(i);
                ImageCompressHelper.process(image_upload.valueAt(i), file, new ImageCompressHelper.OnCompletionListener() {
                    @Override
                    public void onSuccess(File data) {
                        count--;
                        // put on an existing key replaces the file without changing the map size.
                        image_upload.put(position, data);
                        // 全部压缩完成后再逐个上传
                        if (count == 0) {
                            // Uploads all start together, each with its slot key captured; e.g.
                            // picks in slots 0 and 3 give count 2, two compressions, then two
                            // uploads.
                            for (int j = 0; j < image_upload.size(); j++) {
                                final int key = image_upload.keyAt(j);
                                HttpManager.getInstance().uploadFile("https://img.example/", image_upload.valueAt(j), new HttpManager.ResponseCallback() {
                                    @Override
                                    public void onFail() {
                                        loading(false);
                                        ToastUtil.getInstance().show(R.string.upload_fail);
                                    }

                                    @Override
                                    public void onSuccess(Object data) {
                                        // The upload result is taken as the URL string; with slots
                                        // 0 and 3 both uploaded, sizes 2 and 2 match and submit
                                        // runs.
                                        iamge_url.put(key, (String) data);
                                        // submit() fires once, when the last URL arrives. A failed
                                        // upload adds no entry, so submit() is never reached.
                                        if (iamge_url.size() == image_upload.size()) submit();
                                    }

                                    @Override
                                    public void onError(String error) {
                                        loading(false);
                                        ToastUtil.getInstance().show(error);
                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public void onFail() {
                        // A compression failure stops loading and shows the upload error.
                        loading(false);
                        ToastUtil.getInstance().show(R.string.upload_fail);
                    }
                });
            }
        }

    }

    private void onBackPressedSuper() {
        // Lets the confirm callback reach the default back behaviour.
        super.onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded first so ImageSelectHelper can deliver gallery picks to gallery's listener.
        ImageSelectHelper.getInstance().onActivityResult(requestCode, resultCode, data);
        // A cancelled camera or crop leaves the slot as it was, since camera_file is copied only
        // on RESULT_OK.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == CODE_CAMERA) {
                // The captured file becomes the slot's pick and is cropped before being shown.
                temp[cur_type] = camera_file;
                crop(temp[cur_type]);
            } else if (requestCode == CODE_CROP) {
                // The crop wrote over the same file, so setImage just shows temp[cur_type].
                setImage();
            }
        }
    }

    @Override
    protected int getLayout() {
        // Layout inflated by BaseActivity before init binds views by id.
        return R.layout.activity_corporate_certification;
    }

}
