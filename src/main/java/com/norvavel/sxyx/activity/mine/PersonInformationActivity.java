/*
 * Shows the signed-in user's profile fetched from the server and lets the user open editors for
 * name, position, introduction and bank card, or replace the avatar. An avatar change runs as a
 * chain: the popup picks gallery or camera, the image lands in the shared temp file, and a system
 * crop activity writes back into that same file. uploadImage then compresses and uploads it, and
 * updateUserHead stores the returned path on the server and in the user cache and posts it on
 * EventBus. Each step of that chain reads whatever file the step before it last assigned to temp.
 * Editor screens report back through onEvent, which refreshes single fields or reloads the whole
 * profile.
 */
package com.norvavel.sxyx.activity.mine;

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
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.sxyx.R;
import com.norvavel.sxyx.base.BaseActivity;
import com.norvavel.sxyx.bean.BaseResponse;
import com.norvavel.sxyx.bean.PersonInformationResponse;
import com.norvavel.sxyx.cache.UserInfoCache;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.WebAPI;
import com.norvavel.sxyx.util.EventCenter;
import com.norvavel.sxyx.util.ImageCompressHelper;
import com.norvavel.sxyx.util.ImageSelectHelper;
import com.norvavel.sxyx.util.StatusBarUtil;
import com.norvavel.sxyx.util.dialog.SelectPopupWindow;
import com.norvavel.sxyx.util.glide.ImageLoaderImpl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.UUID;

import jiguang.chat.utils.JIMHelp;

import org.greenrobot.eventbus.EventBus;

/**
 *  个人信息显示/编辑
 */

public class PersonInformationActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_head;
    private TextView tv_phone;
    private TextView tv_username;
    private TextView tv_nick;
    private TextView tv_job;
    private TextView tv_introduction;
    private TextView tv_invite_code;
    private TextView tv_bank;

    /**
     * Last profile loaded by getInfo; null until the first successful response, and replaced each
     * time getInfo runs again, including after a bank-card update event.
     */
    private PersonInformationResponse.PersonInformation personInformation;

    /**
     * Created lazily on the first avatar tap and reused afterwards, so its gallery/camera listener
     * is registered only once.
     */
    private SelectPopupWindow popupWindow;

    /**
     * Static launcher that passes no extras; the profile is loaded from the server in init.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, PersonInformationActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_person_information;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        StatusBarUtil.setColor(PersonInformationActivity.this, Color.TRANSPARENT);
        ((TextView) $(R.id.tv_title)).setText(R.string.userinfo);
        $(R.id.iv_back).setOnClickListener(this);

        iv_head = $(R.id.iv_head);
        tv_phone = $(R.id.tv_phone);
        tv_username = $(R.id.tv_username);
        tv_nick = $(R.id.tv_nick);
        tv_job = $(R.id.tv_job);
        tv_introduction = $(R.id.tv_introduction);
        tv_invite_code = $(R.id.tv_invite_code);
        tv_bank = $(R.id.tv_bank);

        $(R.id.layout_user_head).setOnClickListener(this);
        $(R.id.layout_modify_username).setOnClickListener(this);
        $(R.id.layout_modify_job).setOnClickListener(this);
        $(R.id.layout_modify_introduction).setOnClickListener(this);
        $(R.id.layout_modify_bank).setOnClickListener(this);
        // The fetch starts only after every view lookup above, because the success callback writes
        // straight into these TextViews.
        getInfo();
    }

    @Override
    protected boolean needEventBus() {
        // Opts into event delivery; onEvent below relies on it for updates from the editor
        // screens.
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back://返回
                onBackPressed();
                break;
            case R.id.layout_user_head:
                selectImage();
                break;
            case R.id.layout_modify_username:
                ModifyUsernameActivity.start(PersonInformationActivity.this);
                break;
            case R.id.layout_modify_job:
                // The same editor screen serves both position and introduction; the type constant
                // selects which one.
                ModifyJonActivity.start(PersonInformationActivity.this, ModifyJonActivity.TYPE_POSITION);
                break;
            case R.id.layout_modify_introduction:
                ModifyJonActivity.start(PersonInformationActivity.this, ModifyJonActivity.TYPE_INTRODUCTION);
                break;
            case R.id.layout_modify_bank:
                BankCardActivity.start(PersonInformationActivity.this);
                break;
        }
    }

    /**
     * 获取个人信息
     */
    private void getInfo() {
        // The loading state stays on until one of the three callbacks clears it; failures show a
        // toast and leave the previously shown fields untouched.
        loading(true);
        HttpManager.post()
                .url(WebAPI.GETUSERMESSAGE)
                .execute(new HttpManager.ResponseCallback<PersonInformationResponse>() {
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
                    public void onSuccess(PersonInformationResponse response) {
                        loading(false);
                        // A null response or null data is ignored without a message, so the screen
                        // keeps whatever it showed before.
                        if (response != null && response.data != null) {
                            personInformation = response.data;
                            tv_phone.setText(personInformation.user_phone);
                            tv_username.setText(personInformation.login_name);
                            tv_nick.setText(personInformation.user_name);
                            tv_job.setText(personInformation.position);
                            tv_introduction.setText(personInformation.introduction);
                            tv_invite_code.setText(personInformation.user_phone);
                            tv_bank.setText(personInformation.binding);
                            ImageLoaderImpl.getInstance().displayCircle(personInformation.user_headPicture_url, iv_head);
                        }
                    }
                });
    }

    private void selectImage() {
        if (popupWindow == null) {
            popupWindow = new SelectPopupWindow(this);
            popupWindow.setOnItemClickListener(new SelectPopupWindow.OnItemClickListener() {
                @Override
                public void onGallery() {
                    gallery();
                }

                @Override
                public void onCamera() {
                    camera();
                }

            });
        }
        // Anchored to the decor view at the bottom edge with zero offsets, so the popup rises from
        // the bottom of the window.
        popupWindow.show(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    private void gallery() {
        // Single-select picker; only the first path in the returned list is used.
        ImageSelectHelper.getInstance().singleSelect(PersonInformationActivity.this, new ImageSelectHelper.OnSelectListener() {

            @Override
            public void onComplete(List<String> paths) {
                FileInputStream is = null;
                FileOutputStream os = null;
                try {
                    is = new FileInputStream(paths.get(0));
                    // The picked image is copied into the app's external cache under a random
                    // name, so the crop step below writes its output into this copy and not into
                    // the user's original file.
                    temp = new File(getExternalCacheDir(), UUID.randomUUID().toString() + ".jpg");
                    os = new FileOutputStream(temp);
                    byte[] buffer = new byte[4096];
                    int length;
                    while ((length = is.read(buffer)) != -1) {
                        os.write(buffer, 0, length);
                    }
                    os.flush();
                } catch (Exception e) {
                    // copy failed: fall back to the original file
                    temp = new File(paths.get(0));
                    // When the copy fails, temp points at the picked file itself and it is
                    // uploaded directly without cropping; the return keeps the crop below from
                    // running.
                    uploadImage();
                    e.printStackTrace();
                    return;
                } finally {
                    // Each stream is closed in its own try so a failure closing one still closes
                    // the other; close errors are ignored.
                    try {
                        if (is != null) is.close();
                    } catch (IOException e) {
                    }
                    try {
                        if (os != null) os.close();
                    } catch (IOException e) {
                    }
                }
                try {
                    // Reached only after a successful copy; crop starts an activity whose result
                    // arrives in onActivityResult as CODE_CROP.
                    crop(temp);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError() {

            }
        });
    }

    /**
     * Working image shared by gallery, camera, crop, uploadImage and updateUserHead; each step
     * reassigns or reads this field, so a new selection started during an upload changes the file
     * that later steps see.
     */
    private File temp;

    private void camera() {
        // A fresh file in the external cache for each capture; the camera writes the photo here.
        temp = new File(getExternalCacheDir(), UUID.randomUUID().toString() + ".png");
        Uri imageUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            imageUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", temp);
        } else {
            imageUri = Uri.fromFile(temp);
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The grants let the camera app write through the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        // With EXTRA_OUTPUT set, the camera writes the full image into temp, and onActivityResult
        // then crops that file.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(intent, CODE_CAMERA);
    }

    /**
     * Request codes that onActivityResult uses to tell the camera result from the crop result.
     */
    private final int CODE_CAMERA = 6;
    private final int CODE_CROP = 8;

    /**
     * Starts the crop action on the given file with a 1:1 aspect ratio and writes the result back
     * to the same URI, so after CODE_CROP returns, temp holds the cropped picture.
     */
    private void crop(File file) {
        Uri imageUri = Uri.fromFile(file);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            imageUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
        }
        Log.e("NiceStars---", 1 + "" + imageUri);
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.setDataAndType(imageUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("scale", true);
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        try {
            // When no installed activity handles this action, startActivityForResult throws and
            // the catch uploads temp uncropped.
            startActivityForResult(intent, CODE_CROP);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            uploadImage();
        }
    }


    private void uploadImage() {
        // Compresses temp into a new randomly named jpg in the external cache, uploads that file,
        // then passes the returned path to updateUserHead; the loading state stays on until an
        // upload callback clears it.
        loading(true);
        final File compress = new File(getExternalCacheDir(), UUID.randomUUID().toString() + ".jpg");
        ImageCompressHelper.process(temp, compress, new ImageCompressHelper.OnCompletionListener() {
            @Override
            public void onSuccess(final File file) {
                Log.e("ImageCompress", "onSuccess() " + file);
                // The upload response is cast to String and treated as the image path relative to
                // the image host base address.
                HttpManager.getInstance().uploadFile("http://img.imagehost.example/", file, new HttpManager.ResponseCallback() {
                    @Override
                    public void onFail() {
                        loading(false);
                        ToastUtil.getInstance().show(R.string.upload_fail);
                    }

                    @Override
                    public void onError(String error) {
                        // Server-side errors only hide the loading state; unlike onFail, no
                        // message is shown.
                        loading(false);
                    }

                    @Override
                    public void onSuccess(Object response) {
                        loading(false);
                        // The compressed file, not temp, is also sent to the chat SDK as the new
                        // avatar, after the server update request has been started.
                        updateUserHead((String) response);
                        //上传头像到极光
                        JIMHelp.getInstance().updateUserAvatar(file);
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

    /**
     * imagePath is the relative image path from the upload; the server stores it as given, while
     * the cache and event get the full URL.
     */
    private void updateUserHead(final String imagePath) {
        // Saves the path on the server; only on success are the cached user info, the header image
        // and other screens updated.
        loading(true);
        HttpManager.post()
                .url(WebAPI.UPDATELOGO)
                .addParams("user_headPicture_url", imagePath)
                .execute(new HttpManager.ResponseCallback<BaseResponse>() {
                    @Override
                    public void onFail() {
                        loading(false);
                        ToastUtil.getInstance().showNetError();
                    }

                    @Override
                    public void onError(String error) {
                        loading(false);
                        ToastUtil.getInstance().show(R.string.upload_fail);
                    }

                    @Override
                    public void onSuccess(BaseResponse response) {
                        loading(false);
                        // An exception in any of the three steps below is logged and skips the
                        // steps after it.
                        try {
                            // The cache and the event get the host base address prepended, so a
                            // returned path such as avatar/a.jpg becomes the base address followed
                            // by avatar/a.jpg.
                            UserInfoCache.getInstance().getUserInfo().userheadPictureurl = "http://img.imagehost.example/" + imagePath;
                            // The local temp file is shown instead of the new remote address, so
                            // the change appears without downloading it again.
                            ImageLoaderImpl.getInstance().displayCircle(temp, iv_head);
                            // EVENT_REFRESH_HEAD carries the full address to other screens that
                            // listen on the default EventBus.
                            EventBus.getDefault().post(EventCenter.create(EventCenter.EVENT_REFRESH_HEAD, "http://img.imagehost.example/" + imagePath));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public void onEvent(EventCenter eventCenter) {
        super.onEvent(eventCenter);
        // A name change rereads the cache, position and introduction take the new text from the
        // event argument, and a bank change reloads the whole profile because its event carries no
        // argument that is used.
        switch (eventCenter.type) {
            case EventCenter.EVENT_UPDATE_USERNAME:
                tv_nick.setText(UserInfoCache.getInstance().getUserInfo().username);
                break;
            case EventCenter.EVENT_UPDATE_JOB:
                tv_job.setText((String) eventCenter.arg);
                break;
            case EventCenter.EVENT_UPDATE_INTRODUCE:
                tv_introduction.setText((String) eventCenter.arg);
                break;
            case EventCenter.EVENT_UPDATE_BANK:
                getInfo();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The image picker receives every result, including cancelled ones, before the RESULT_OK
        // check below.
        ImageSelectHelper.getInstance().onActivityResult(requestCode, resultCode, data);
        // A cancelled camera or crop leaves temp as it was and uploads nothing.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case CODE_CAMERA:
                // Camera result: crop the captured file, which in turn comes back as CODE_CROP.
                crop(temp);
                break;
            case CODE_CROP:
                // Crop result: the crop wrote into temp's URI, so temp is uploaded.
                uploadImage();
                break;
        }
    }
}
