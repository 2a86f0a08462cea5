/*
 * Shows and submits a personal verification form with text fields and three image slots: ID card
 * front (0), ID card back (1) and licence (2). On open it loads any saved record and its server
 * images. Pictures picked from the gallery, or taken with the camera and then cropped, go into the
 * slot's local file, while server addresses are kept in a parallel array. Saving runs check, then
 * uploadImage (compress, then upload), then submit, then refreshUserInfo, which updates the cached
 * user and closes the screen. The slot being picked is kept in cur_type between the popup, the
 * camera, the crop and the result callbacks.
 */
package com.norvavel.sxyx.activity.mine;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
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
import com.norvavel.sxyx.bean.InitResponse;
import com.norvavel.sxyx.bean.LoginResponse;
import com.norvavel.sxyx.bean.PersonVerifyResponse;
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

//个人认证
public class MyCardActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes must differ so permission and activity results can be told apart; CODE_CAMERA
     * serves both as the camera permission request and as the capture activity request.
     */
    private static final int REQUEST_CODE_SDCARD = 5;
    private static final int CODE_CAMERA = 6;

    private static final int CODE_CROP = 8;    //剪切图片请求码

    private EditText et_name;
    private EditText et_idcard;
    private EditText et_phone;
    private EditText et_telphone;
    private EditText et_qq;
    private EditText et_wechat;
    private EditText et_email;
    private EditText et_address_detail;
    private EditText et_shop;
    private EditText et_business;
    private EditText et_bank;
    private EditText et_bank_name;
    private EditText et_bank_number;

    private ImageView iv_idcard_front_select;
    private ImageView iv_idcard_front_delete;
    private ImageView iv_idcard_back_select;
    private ImageView iv_idcard_back_delete;
    private ImageView iv_licence_select;
    private ImageView iv_licence_delete;

    private ImageView iv_idcard_front;
    private ImageView iv_idcard_back;
    private ImageView iv_licence;

    private TextView tv_address;
    /**
     * Indexed by slot 0 to 2; a non-null entry means the user picked a new local picture for that
     * slot.
     */
    private File[] temp = new File[3];    //本地存放筛选的图片的位置
    /**
     * Holds server addresses loaded in getInfo; submit cuts them to file names and then overwrites
     * slots with freshly uploaded URLs.
     */
    private String[] images = new String[3]; //最终提交的图片地址

    /**
     * Read later by setImage, crop and onActivityResult, so it must not change while a pick is in
     * progress.
     */
    private int cur_type;    //当前正在选择的图片的位置
    /**
     * The same file is the camera output and the crop output, so after a finished crop it holds
     * the cropped picture.
     */
    private File capture;    //相机拍摄的图片
    private SelectPopupWindow popupWindow;
    private AddressSelectHelper helper;

    /**
     * Stays null when the server reports id "0"; it is still sent as the "id" parameter in submit.
     */
    private String id;         //个人认证id，用户第一次提交为0

    private Button btn_save;

    /**
     * Comes from the launching intent; with 0 and an existing record, the save button is disabled
     * in getInfo.
     */
    private int state;         //个人认证状态

    /**
     * Set only when the server returns id "0"; submit then posts to the add endpoint instead of
     * the change endpoint.
     */
    private boolean isAdd;

    private boolean isSelect;    //是否选择了图片

    /**
     * Keyed by slot index; starts with the picked originals and each value is replaced by its
     * compressed file.
     */
    private SparseArray<File> image_upload;    //用户选择的图片

    /**
     * Counts down once per finished compression; uploads start when it reaches 0.
     */
    private int count;                         //需要上传的图片数量

    /**
     * Keyed by slot index; submit runs when it has as many entries as image_upload.
     */
    private SparseArray<String> iamge_url;     //已经上传的图片的地址

    /**
     * The state value ends up in the state field via init, where a missing extra reads as 0.
     */
    public static void start(Context context, int state){
        Intent intent = new Intent(context, MyCardActivity.class);
        intent.putExtra("state", state);
        context.startActivity(intent);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_mycard;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        StatusBarUtil.setColor(this, 0);
        state = getIntent().getIntExtra("state", 0);
        ((TextView)$(R.id.tv_title)).setText("个人认证");
        $(R.id.iv_back).setOnClickListener(this);
        et_name = $(R.id.et_name);
        et_idcard = $(R.id.et_idcard);
        et_phone = $(R.id.et_phone);
        et_telphone = $(R.id.et_telphone);
        et_qq = $(R.id.et_qq);
        et_wechat = $(R.id.et_wechat);
        et_email = $(R.id.et_email);
        tv_address = $(R.id.tv_address);
        et_address_detail = $(R.id.et_address_detail);
        et_shop = $(R.id.et_shop);
        et_business = $(R.id.et_business);
        et_bank = $(R.id.et_bank);
        et_bank_name = $(R.id.et_bank_name);
        et_bank_number = $(R.id.et_bank_number);

        iv_idcard_front_select = $(R.id.iv_idcard_front_select);
        iv_idcard_front = $(R.id.iv_idcard_front);
        iv_idcard_front_delete = $(R.id.iv_idcard_front_del);
        iv_idcard_back_select = $(R.id.iv_idcard_back_select);
        iv_idcard_back = $(R.id.iv_idcard_back);
        iv_idcard_back_delete = $(R.id.iv_idcard_back_del);
        iv_licence_select = $(R.id.iv_licence_select);
        iv_licence = $(R.id.iv_licence);
        iv_licence_delete = $(R.id.iv_licence_delete);
        btn_save = $(R.id.btn_save);

        // setOnClickListener makes a view clickable, so the three preview images are set
        // unclickable after it; they become clickable only once a picture is shown in them.
        iv_idcard_front_select.setOnClickListener(this);
        iv_idcard_front.setOnClickListener(this);
        iv_idcard_front_delete.setOnClickListener(this);
        iv_idcard_back_select.setOnClickListener(this);
        iv_idcard_back.setOnClickListener(this);
        iv_idcard_back_delete.setOnClickListener(this);
        iv_licence_select.setOnClickListener(this);
        iv_licence.setOnClickListener(this);
        iv_licence_delete.setOnClickListener(this);
        $(R.id.layout_address).setOnClickListener(this);
        $(R.id.btn_save).setOnClickListener(this);
        iv_idcard_front.setClickable(false);
        iv_idcard_back.setClickable(false);
        iv_licence.setClickable(false);

        // Storage access is requested only on versions above Jelly Bean; the result for this code
        // gets no handling beyond the base class.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN){
            requestPermission(REQUEST_CODE_SDCARD, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE});
        }
        // Loads the saved record after all views are bound, since its callback writes into them.
        getInfo();
    }

    @Override
    public void onClick(View v) {
        // Slots are mapped by fixed index: front 0, back 1, licence 2. The same index is used for
        // delete, select and preview.
        switch (v.getId()){
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.iv_idcard_front_del:
                deleteImage(0);
                break;
            case R.id.iv_idcard_front_select:
                selectImage(0);
                break;
            case R.id.iv_idcard_back_del:
                deleteImage(1);
                break;
            case R.id.iv_idcard_back_select:
                selectImage(1);
                break;
            case R.id.iv_licence_delete:
                deleteImage(2);
                break;
            case R.id.iv_licence_select:
                selectImage(2);
                break;
            case R.id.layout_address:
                selectAddress();
                break;
            case R.id.btn_save:
                check();
                break;
            case R.id.iv_idcard_front:
                preview(0);
                break;
            case R.id.iv_idcard_back:
                preview(1);
                break;
            case R.id.iv_licence:
                preview(2);
                break;
        }
    }

    //检查
    private void check(){
        // Only name and phone are required; any other field may be blank and is sent as an empty
        // string.
        if (isEmpty(et_name.getText())){
            ToastUtil.getInstance().show("请填写姓名");
            return;
        }

        if (isEmpty(et_phone.getText())){
            ToastUtil.getInstance().show("请填写手机号");
            return;
        }

        // uploadImage shows the loading indicator and ends in submit whether or not any pictures
        // are queued.
        uploadImage();
    }

    //获取信息
    private void getInfo(){
        HttpManager.post().url(WebAPI.GETSUPPLYBUSNIESSCARD)
                .execute(new HttpManager.ResponseCallback<PersonVerifyResponse>() {

                    @Override
                    public void onSuccess(PersonVerifyResponse response) {
                        // With no data the form stays empty and isAdd stays false, so a later save
                        // posts to the change endpoint with a null id.
                        if (response.data == null){
                            return;
                        }
                        PersonVerifyResponse.PersonVerifyInfo info = response.data;
                        // An id of "0" means no saved record, so only isAdd is set and the fields
                        // stay blank.
                        if ("0".equals(info.id)){
                            isAdd = true;
                        }else {
                            id = info.id;
                            et_name.setText(info.name);
                            et_idcard.setText(info.idCard);
                            et_phone.setText(info.mobile);
                            et_telphone.setText(info.telephone);
                            et_qq.setText(info.QQ);
                            et_wechat.setText(info.WX);
                            et_email.setText(info.email);
                            tv_address.setText(info.address_province);
                            et_address_detail.setText(info.address_others);
                            et_shop.setText(info.company_name);
                            et_business.setText(info.business_type);
                            et_bank.setText(info.opening_bank);
                            et_bank_name.setText(info.account_holder);
                            et_bank_number.setText(info.opening_account);
                            // The save button is disabled only when a record exists and the screen
                            // was opened with state 0.
                            if (state == 0){
                                btn_save.setBackgroundColor(Color.LTGRAY);
                                btn_save.setEnabled(false);
                            }

                            // Each present server image swaps the slot to its filled look: image
                            // shown, delete visible, select hidden, preview enabled.
                            if (!isEmpty(info.card_front)){
                                ImageLoaderImpl.getInstance().display(info.card_front, iv_idcard_front);
                                iv_idcard_front_delete.setVisibility(View.VISIBLE);
                                iv_idcard_front_select.setVisibility(View.GONE);
                                iv_idcard_front.setClickable(true);
                                // Server URLs go into images so that, when the slot is left
                                // untouched, the resubmit sends the same picture again, cut down
                                // to its file name by toFileNames.
                                images[0] = info.card_front;
                            }

                            if (!isEmpty(info.card_back)){
                                ImageLoaderImpl.getInstance().display(info.card_back, iv_idcard_back);
                                iv_idcard_back_delete.setVisibility(View.VISIBLE);
                                iv_idcard_back_select.setVisibility(View.GONE);
                                iv_idcard_back.setClickable(true);
                                images[1] = info.card_back;
                            }

                            if (!isEmpty(info.business_license_url)){
                                ImageLoaderImpl.getInstance().display(info.business_license_url, iv_licence);
                                iv_licence_delete.setVisibility(View.VISIBLE);
                                iv_licence_select.setVisibility(View.GONE);
                                iv_licence.setClickable(true);
                                images[2] = info.business_license_url;
                            }
                        }
                    }

                    @Override
                    public void onError(String error) {

                    }

                    @Override
                    public void onFail() {

                    }
                });
    }

    //选择地址
    private void selectAddress(){
        // The address helper is created on first use and reused afterwards.
        if (helper == null){
            helper = AddressSelectHelper.newInstance(MyCardActivity.this);
        }
        helper.select(new AddressSelectHelper.OnSelectListener() {
            @Override
            public void onSelect(String province, String city, String area) {
                // Province, city and area are joined with no separator, and submit sends that text
                // as address_province.
                tv_address.setText(province + city + area);
            }
        });
    }

    //选择图片方式
    private void selectImage(int type){
        this.cur_type = type;    //保存当前选择图片的类型
        // The popup is built once; its callbacks read cur_type when they fire, so the slot chosen
        // by this call is the one that gets filled.
        if (popupWindow == null){
            popupWindow = new SelectPopupWindow(this);
            popupWindow.setOnItemClickListener(new SelectPopupWindow.OnItemClickListener() {
                @Override
                public void onGallery() {
                    gallery();
                }

                @Override
                public void onCamera() {
                    // The camera opens only from onPermissionsGranted, after the camera permission
                    // is granted.
                    requestPermission(CODE_CAMERA, new String[]{Manifest.permission.CAMERA});
                }
            });
        }
        popupWindow.show(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    //预览大图
    private void preview(int position){
        ArrayList<String> list = new ArrayList<>();
        // A slot with a local file previews that file; otherwise it previews the server image
        // kept in images.
        if (temp[position] != null){
            list.add(temp[position].getAbsolutePath());
        }else {
            list.add(images[position]);
        }
        // The fragment is given the one-item list and starting index 0.
        ImagePreviewFragment.newInstance(list, 0).show(getSupportFragmentManager(), "view");
    }

    //图片选择
    private void gallery(){
        ImageSelectHelper.getInstance().select(this, 1, new ImageSelectHelper.OnSelectListener() {
            @Override
            public void onComplete(List<String> result) {
                // Only the first result is used, since the selector is asked for one picture.
                temp[cur_type] = new File(result.get(0));
                setImage();
            }

            @Override
            public void onError() {

            }
        });
    }

    //设置图片
    private void setImage(){
        // Marks the picture as chosen and switches the slot in cur_type to its filled look.
        isSelect = true;
        ImageView iv_idcard = null;
        ImageView iv_select = null;
        ImageView iv_delete = null;
        // cur_type is always 0, 1 or 2 here, as set by selectImage through onClick.
        switch (cur_type){
            case 0:
                iv_idcard = iv_idcard_front;
                iv_select = iv_idcard_front_select;
                iv_delete = iv_idcard_front_delete;
                break;
            case 1:
                iv_idcard = iv_idcard_back;
                iv_select = iv_idcard_back_select;
                iv_delete = iv_idcard_back_delete;
                break;
            case 2:
                iv_idcard = iv_licence;
                iv_select = iv_licence_select;
                iv_delete = iv_licence_delete;
                break;
        }
        iv_delete.setVisibility(View.VISIBLE);
        iv_select.setVisibility(View.GONE);
        iv_idcard.setClickable(true);
        // The local file is displayed, not a server address, so the preview shows what will be
        // uploaded.
        ImageLoaderImpl.getInstance().display(temp[cur_type], iv_idcard);
    }

    //删除某张图片
    private void deleteImage(int position){
        ImageView iv_image = null;
        ImageView iv_select = null;
        ImageView iv_delete = null;
        switch (position){
            case 0:
                iv_image = iv_idcard_front;
                iv_select = iv_idcard_front_select;
                iv_delete = iv_idcard_front_delete;
                break;
            case 1:
                iv_image = iv_idcard_back;
                iv_select = iv_idcard_back_select;
                iv_delete = iv_idcard_back_delete;
                break;
            case 2:
                iv_image = iv_licence;
                iv_select = iv_licence_select;
                iv_delete = iv_licence_delete;
                break;
        }
        // Clearing both temp and images means the slot is submitted empty unless a new picture is
        // picked.
        temp[position] = null;
        images[position] = null;
        isSelect = false;
        // The view is emptied and made unclickable so that preview cannot open an empty slot.
        iv_image.setImageDrawable(null);
        iv_image.setClickable(false);
        iv_delete.setVisibility(View.GONE);
        iv_select.setVisibility(View.VISIBLE);
    }

    //拍照
    private void camera(){
        // A random name gives each photo its own file in the app's external cache.
        capture = new File(getExternalCacheDir(), UUID.randomUUID().toString()+".png");
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(this, getPackageName()+".fileprovider", capture);
        }else {
            uri = Uri.fromFile(capture);
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Grants the camera app permission to write the picture through the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION|Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra("return-data", false);
        // With EXTRA_OUTPUT the photo is written to capture, not returned in the result intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, CODE_CAMERA);
    }

    //剪切图片
    private void crop(File file){
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(this, getPackageName()+".fileprovider", file);
        }else {
            uri = Uri.fromFile(file);
        }
        // This is an implicit intent, so it is only answered on devices that have an app handling
        // this crop action; elsewhere the photo is used uncropped.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION|Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.setDataAndType(uri, "image/*");
        // Writing the crop to the same URI it reads from means capture holds the cropped picture
        // when CODE_CROP returns.
        intent.putExtra("crop", "true");
        intent.putExtra("scale", true);
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        try {
            startActivityForResult(intent, CODE_CROP);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            // With no crop handler, the uncropped file is put into the current slot straight away.
            temp[cur_type] = file;
            setImage();
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
        // Only the camera request opens anything here; the storage request from init is left to
        // the base class.
        if (requestCode == CODE_CAMERA){
            camera();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        super.onPermissionsDenied(requestCode, perms);
        // A denied camera permission shows a dialog whose confirm asks again.
        if (requestCode == CODE_CAMERA){
            DialogHelper.show(this, R.string.request_camera_permission_tip, R.string.ok,
                    R.string.empty, new DialogHelper.DialogHelperCallback() {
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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the image selector first, which handles gallery picks; camera and
        // crop results are then handled here.
        ImageSelectHelper.getInstance().onActivityResult(requestCode, resultCode, data);
        // A cancelled camera or crop leaves the slot as it was.
        if (resultCode == RESULT_OK){
            // The photo was written to capture through EXTRA_OUTPUT, and crop writes back
            // into the same file. Only a finished crop, or crop() itself when no crop app is
            // there, puts it into temp[cur_type]. cur_type must still point at the same slot when
            // the results arrive.
            if (requestCode == CODE_CAMERA){    //相机返回
                crop(capture);
            }else if(requestCode == CODE_CROP){    //裁剪返回
                temp[cur_type] = capture;
                setImage();
            }
        }
    }

    //截取图片地址中的文件名
    private void toFileNames(){
        // Cuts each stored address to the text after its last slash, e.g. "x/y/front.jpg" becomes
        // "front.jpg"; with no slash, lastIndexOf gives -1 and substring(0) keeps the whole
        // string. Null or empty entries are skipped.
        for (int i = 0; i < images.length; ++i) {
            try {
                if (!isEmpty(images[i])) {
                    int index = images[i].lastIndexOf('/');
                    images[i] = images[i].substring(index + 1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //保存提交
    private void submit(){
        // Must run before the loop below, or freshly uploaded URLs would be cut down to file names
        // too.
        toFileNames();    //截取文件名
        // Slots with new uploads take the returned URL; other slots keep the trimmed server name
        // or stay null.
        for (int i = 0; i < iamge_url.size(); ++i){    //添加从本地上传的图片地址
            images[iamge_url.keyAt(i)] = iamge_url.valueAt(i);
        }

        loading(true);
        HttpManager.post()
                .url(isAdd? WebAPI.ADDSUPPLYBUSNIESSCARD: WebAPI.CHANGESUPPLYBUSNIESSCARD)
                .addParams("card_front", images[0])
                .addParams("card_back", images[1])
                .addParams("business_license_url", images[2])
                .addParams("id", id)
                .addParams("name", et_name.getText().toString())
                .addParams("idCard", et_idcard.getText().toString())
                .addParams("mobile", et_phone.getText().toString())
                .addParams("telephone", et_telphone.getText().toString())
                .addParams("QQ", et_qq.getText().toString())
                .addParams("WX", et_wechat.getText().toString())
                .addParams("email", et_email.getText().toString())
                .addParams("address_province", tv_address.getText().toString())
                .addParams("address_others", et_address_detail.getText().toString())
                .addParams("company_name", et_shop.getText().toString())
                .addParams("business_type", et_business.getText().toString())
                .addParams("opening_bank", et_bank.getText().toString())
                .addParams("account_holder", et_bank_name.getText().toString())
                .addParams("opening_account", et_bank_number.getText().toString())
                .execute(new HttpManager.ResponseCallback<BaseResponse>() {
                    @Override
                    public void onFail() {
                        loading(false);
                        ToastUtil.getInstance().showNetError();
                    }

                    @Override
                    public void onError(String error) {
                        loading(false);
                        ToastUtil.getInstance().show(error);
                    }

                    @Override
                    public void onSuccess(BaseResponse response) {
                        // The indicator is hidden before the refresh starts, so a failed refresh
                        // leaves the screen open with no message.
                        loading(false);
                        refreshUserInfo();
                    }
                });
    }

    //从服务器获取最新权限
    private void refreshUserInfo(){
        HttpManager.post().url(WebAPI.REFRESHUSERMESS)
                .execute(new HttpManager.ResponseCallback<InitResponse>() {
                    @Override
                    public void onSuccess(InitResponse response) {
                        // The cached user object is changed in place, copying only identity and
                        // state from the response.
                        LoginResponse.UserInfo info = response.data;
                        LoginResponse.UserInfo cur_info = UserInfoCache.getInstance().getUserInfo();
                        cur_info.identity = info.identity;
                        cur_info.state = info.state;
                        ToastUtil.getInstance().show("提交成功");
                        // Success shows the toast and closes the screen only after the cache is
                        // updated.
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

    //上传图片
    private void uploadImage(){
        // Both maps and the counter are rebuilt on every save, so results from an earlier attempt
        // do not carry over.
        loading(true);
        image_upload = new SparseArray<>();    //初始化
        iamge_url = new SparseArray<>();
        count = 0;
        // Example: with front and licence picked, image_upload holds keys 0 and 2, and count is 2.
        for (int i = 0; i < temp.length; ++i){
            if (temp[i] != null){
                // count starts from 0 on every attempt and counts the files to compress.
                ++count;
                image_upload.put(i, temp[i]);    //存储需要上传的图片
            }
        }
        // With nothing to upload, submit sends only the existing server names.
        if (image_upload.size() == 0){    //无上传图片
            submit();
            return;
        }
        // Starts one compression per queued slot, each into its own new cache file.
        for (int i = image_upload.size()-1; i >= 0; --i){
            File file = new File(getExternalCacheDir(), UUID.randomUUID().toString()+".jpg");
            // The slot key is captured per iteration so each callback writes back to its own slot.
            int position = image_upload.keyAt(i);
            ImageCompressHelper.process(image_upload.valueAt(i), file,
                    new ImageCompressHelper.OnCompletionListener() {
                        @Override
                        public void onSuccess(File file) {
                            Log.e("ImageCompress", "onSuccess() count: "+count+" size: "+image_upload.size()+" "+file+" "+image_upload);
                            --count;
                            // Replacing the value under the same key keeps image_upload's size, so
                            // the size check below still compares against the number of slots.
                            image_upload.put(position, file);
                            // Following the example, the second finished compression brings count
                            // to 0, and both compressed files are then uploaded.
                            if (count == 0){
                                for (int i = 0; i < image_upload.size(); ++i) {
                                    // Each upload keeps its slot key so its returned URL lands in
                                    // the right images index in submit.
                                    int slot = image_upload.keyAt(i);
                                    HttpManager.getInstance().uploadFile("https://img.upload.example/", image_upload.valueAt(i), new HttpManager.ResponseCallback() {

                                        @Override
                                        public void onSuccess(Object response) {
                                            iamge_url.put(slot, (String) response);
                                            // submit runs only once every queued upload has
                                            // returned a URL, because iamge_url fills one key per
                                            // success. If an upload fails or errors, the sizes
                                            // never match, submit is never reached and the error
                                            // handlers below dismiss the loading indicator.
                                            if (iamge_url.size() == image_upload.size()){
                                                submit();    //上传成功后提交数据
                                            }
                                        }

                                        @Override
                                        public void onError(String error) {
                                            loading(false);
                                            ToastUtil.getInstance().show(error);
                                        }

                                        @Override
                                        public void onFail() {
                                            loading(false);
                                            ToastUtil.getInstance().show(R.string.upload_fail);
                                        }
                                    });
                                }
                            }
                        }

                        @Override
                        public void onFail() {
                            // A failed compression keeps count above 0, so no upload starts for
                            // this attempt.
                            loading(false);
                            ToastUtil.getInstance().show(R.string.upload_fail);
                        }
                    });
        }
    }

    @Override
    public void onBackPressed() {
        // Back, whether from the system or the title bar, first asks for confirmation; only
        // confirm leaves the screen.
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
     * Inside the dialog callback, super would refer to the anonymous callback class, so this
     * method reaches the activity's own back handling.
     */
    private void onBackPressedSuper(){
        super.onBackPressed();
    }
}
