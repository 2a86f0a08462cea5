/*
 * Collects a review for one ordered item: text up to 150 characters, a star rating, an anonymous
 * flag and up to three pictures from the gallery or the camera. On submit, every local picture is
 * compressed and uploaded first, and the returned names are collected in image_url. Only then is
 * the review posted, with those names joined by commas. Camera shots are written to image_temp and
 * go through a system crop step. image_temp is kept across recreation through the saved state.
 * Permission results return through the request codes and start either the picker or the camera.
 */
package com.norvavel.kjds.activity;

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
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvavel.baselibrary.base.BaseActivity;
import com.norvavel.baselibrary.http.HttpManager;
import com.norvavel.baselibrary.util.DialogHelper;
import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.baselibrary.util.glide.ImageLoaderImpl;
import com.norvavel.kjds.R;
import com.norvavel.kjds.adapter.ImageSelectAdapter;
import com.norvavel.kjds.http.KjdsAPI;
import com.norvavel.kjds.utils.ImageCompressHelper;
import com.norvavel.kjds.utils.ImagePreviewFragment;
import com.norvavel.kjds.utils.ImageSelectHelper;
import com.norvavel.kjds.utils.KJDSEventCenter;
import com.norvavel.kjds.widget.RatingBar;
import com.norvavel.kjds.widget.SelectPopupWindow;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

/**
 *   功能描述：商品评价页面
 */
public class KJDSEvaluationProductActivity extends BaseActivity implements View.OnClickListener{

    /**
     * REQUEST_CODE_SELECT and REQUEST_CODE_CAMERA serve both as permission request codes and as
     * activity result codes. onPermissionsGranted and onActivityResult tell the flows apart by
     * them.
     */
    private static final int REQUEST_CODE_SELECT = 1;
    private static final int REQUEST_CODE_CAMERA = 6;
    private static final int REQUEST_CODE_CROP = 8;

    private TextView tv_title,tv_right,tv_edit_count,tv_tips;
    private ImageView iv_back, iv_goods_pic;
    private EditText tv_content;
    private RecyclerView rv_image;
    private RatingBar rb_star;
    private CheckBox cb_select;

    private ImageSelectAdapter adapter;
    private SelectPopupWindow popupWindow;
    /**
     * Count reported by the adapter's onSelect and handed to the gallery picker. When it is 9, the
     * picked images replace the adapter's list; any other value appends them.
     */
    private int mCount;
    /**
     * Target file shared by camera and crop. It is saved in onSaveInstanceState because the
     * activity can be recreated while the camera app is in front.
     */
    private File image_temp;
    /**
     * Names of the pictures collected for the current submit. It is reassigned on each uploadImage
     * call.
     */
    private List<String> image_url;

    /**
     * Sent as the star parameter. It stays "5" until the rating bar reports a change, after which
     * it holds String.valueOf of a float, for example "4.0".
     */
    private String starCount = "5";
    /**
     * "1" means anonymous, matching the checkbox handler. initView shows tv_tips to agree with
     * this default.
     */
    private String anonymous = "1";
    private String picUrl,ogid;

    public static void start(Context context,String picUrl,String ogid) {
        Intent intent = new Intent(context, KJDSEvaluationProductActivity.class);
        intent.putExtra("picUrl", picUrl);
        intent.putExtra("ogid", ogid);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_kjds_evaluation_product;
    }

    @Override
    protected void init(Bundle bundle) {
        // Restores the camera target after recreation, so a returning camera or crop result can
        // still find its file.
        if (bundle != null) {
            image_temp = (File) bundle.getSerializable("image_temp");
        }
        initView();
    }

    private void initView() {
        tv_title = $(R.id.tv_title);
        iv_back = $(R.id.iv_back);
        tv_right = $(R.id.tv_right);
        tv_content = $(R.id.tv_content);
        tv_edit_count = $(R.id.tv_edit_count);
        iv_goods_pic = $(R.id.iv_goods_pic);
        rv_image = $(R.id.rv_image);
        rb_star = $(R.id.rb_star);
        cb_select = $(R.id.cb_select);
        tv_tips = $(R.id.tv_tips);

        tv_tips.setVisibility(View.VISIBLE);
        tv_title.setText("发表评价");
        tv_edit_count.setText("(0/150)");
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setText("提交");
        //设置默认点击编辑框不弹出软键盘
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        picUrl = getIntent().getStringExtra("picUrl");
        ogid = getIntent().getStringExtra("ogid");

        //加载图片
        ImageLoaderImpl.getInstance().displayRound(mContext, picUrl, iv_goods_pic, 6);

        //加载图片模块
        initPicSelectModule();

        //监听
        initListener();
    }

    private void initListener() {
        iv_back.setOnClickListener(this);
        tv_right.setOnClickListener(this);
        tv_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The counter updates only up to 150 characters. Past that it keeps the last shown
                // count, and each further change shows a toast.
                if (charSequence.length()<=150) {
                    tv_edit_count.setText("(" + charSequence.length() + "/150)");
                } else {
                    ToastUtil.getInstance().show("超出字数限制");
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        rb_star.setOnRatingChangeListener(new RatingBar.OnRatingChangeListener() {
            @Override
            public void onRatingChange(float RatingCount) {
                starCount = String.valueOf(RatingCount);
            }
        });
        cb_select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // A checked box sends anonymous as "1" and shows the tips line. Unchecked sends
                // "0" and hides it.
                if (b){
                    anonymous = "1";
                    tv_tips.setVisibility(View.VISIBLE);
                }else {
                    anonymous = "0";
                    tv_tips.setVisibility(View.GONE);
                }
            }
        });
    }

    private void initPicSelectModule() {
        // Three columns fit the three-picture cap set on the adapter below.
        rv_image.setLayoutManager(new GridLayoutManager(this, 3));
        adapter = new ImageSelectAdapter();
        rv_image.setAdapter(adapter);
        adapter.setMaxCount(3);
        adapter.setEventListener(new ImageSelectAdapter.EventListener() {
            @Override
            public void onSelect(int count) {
                mCount = count;
                // Above Jelly Bean the storage permissions are requested first, and selectImage
                // then runs from onPermissionsGranted. On older versions the picker opens
                // directly.
                if (Build.VERSION.SDK_INT>Build.VERSION_CODES.JELLY_BEAN){
                    requestPermission(REQUEST_CODE_SELECT,new String[]{ Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE});
                }else {
                    selectImage();
                }
            }

            @Override
            public void onPreview(int index) {
                ArrayList<String> stringArrayList = new ArrayList<>();
                // Builds the path list in adapter order, so the tapped index points at the same
                // picture in the preview.
                for (ImageSelectAdapter.ImageInfo imageInfo : adapter.images){
                    stringArrayList.add(imageInfo.image);
                }
                ImagePreviewFragment imagePreviewFragment = ImagePreviewFragment.newInstance(stringArrayList,index);
                imagePreviewFragment.setImageInfo(adapter.images);
                imagePreviewFragment.show(getSupportFragmentManager(),"o.o");
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_back){
            onBackPressed();
        }else if (id == R.id.tv_right){
            checkInfo();
        }
    }

    /**
     * 功能描述：检查参数，提交评价
     */
    private void checkInfo() {
        // ogid is the only required value; empty text is allowed. When pictures are present,
        // uploadImage calls putEvaluate once the uploads finish. Without pictures, the review
        // posts at once.
        if (ogid == null){
            ToastUtil.getInstance().show("参数缺失");
            return;
        }
        if (adapter.images.size() > 0){
            uploadImage(adapter.images);
        }else {
            putEvaluate();
        }
    }

    private void putEvaluate() {
        // Joins the uploaded names with commas, for example "a.jpg" and "b.jpg" give
        // "a.jpg,b.jpg". With no pictures an empty string is sent.
        String photos = "";
        if (image_url!=null&&image_url.size()>0){
            for (int i = 0 ; i<image_url.size();i++){
                if (i > 0){
                    photos += ",";
                }
                photos += image_url.get(i);
            }
        }

        // The token is read from the static KJDSHomeAct.userToken at the moment of the post.
        HttpManager.post(mContext)
                .url(KjdsAPI.PUTEVALUTE)
                .addParams("token",KJDSHomeAct.userToken)
                .addParams("ogid",ogid)
                .addParams("photos",photos)
                .addParams("star",starCount)
                .addParams("content",tv_content.getText().toString())
                .addParams("anonymous",anonymous)
                .exec(new HttpManager.ResponseCallbackWrapper<Object>(){
                    @Override
                    public void onError(int code, String message) {
                        ToastUtil.getInstance().show(message);
                    }

                    @Override
                    public void onFail() {
                        ToastUtil.getInstance().showNetError();
                    }

                    @Override
                    public void onSuccess(Object data) {
                        ToastUtil.getInstance().show("评价成功");
                        // Posts KJDS_EVENT_REFRESH_EVALUTE_ORDER on the default EventBus, hides
                        // the loading state and closes the page.
                        EventBus.getDefault().post(KJDSEventCenter.create(KJDSEventCenter.KJDS_EVENT_REFRESH_EVALUTE_ORDER));
                        loading(false);
                        finish();
                    }
                });
    }

    /**
     * 功能描述：选择图片
     */
    private void selectImage() {
        // The popup is created once, on first use, and reused after that, so its listener is
        // attached a single time.
        if (popupWindow == null){
            popupWindow = new SelectPopupWindow(this);
            popupWindow.setOnItemClickListener(new SelectPopupWindow.OnItemClickListener() {
                @Override
                public void onGallery() {
                    ImageSelectHelper.getInstance().select(KJDSEvaluationProductActivity.this, mCount, new ImageSelectHelper.OnSelectListener() {
                        @Override
                        public void onComplete(List<String> data) {
                            // A count of 9 replaces the adapter's images with the picked ones; any
                            // other count appends them.
                            if (mCount == 9){
                                List<ImageSelectAdapter.ImageInfo> imageInfos = new ArrayList<>();
                                for (String str:data){
                                    imageInfos.add(new ImageSelectAdapter.ImageInfo(str, 0f));
                                }
                                adapter.setData(imageInfos);
                            }else {
                                List<ImageSelectAdapter.ImageInfo> imageInfos = new ArrayList<>();
                                for (String str:data){
                                    imageInfos.add(new ImageSelectAdapter.ImageInfo(str, 0f));
                                }
                                adapter.addData(imageInfos);
                            }
                        }

                        @Override
                        public void onError() {

                        }
                    });
                }
                @Override
                public void onCamera() {
                    // Only the camera permission is requested here. camera() runs from
                    // onPermissionsGranted once it is granted.
                    requestPermission(REQUEST_CODE_CAMERA,new String[]{Manifest.permission.CAMERA});
                }
            });
        }
        popupWindow.show(getWindow().getDecorView(),Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
        if (requestCode == REQUEST_CODE_SELECT){
            selectImage();
        }else if (requestCode == REQUEST_CODE_CAMERA){
            camera();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        super.onPermissionsDenied(requestCode, perms);
        // Only a camera denial shows a dialog, whose confirm asks for the permission again. A
        // storage denial does nothing here beyond the base class.
        if (requestCode == REQUEST_CODE_CAMERA){
            DialogHelper.show(this, R.string.ok, R.string.ok, R.string.empty, new DialogHelper.DialogHelperCallback() {
                @Override
                public void onConfirm() {
                    requestPermission(REQUEST_CODE_CAMERA,new String[]{Manifest.permission.CAMERA});
                }

                @Override
                public void onCancel() {

                }
            });
        }
    }

    private void camera(){
        // Each shot gets a new random file in the external cache. On Android N and later a
        // FileProvider content URI is used, because plain file URIs cannot be shared with another
        // app there.
        image_temp = new File(getExternalCacheDir(), UUID.randomUUID().toString() + ".png");
        Uri imageUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            imageUri = FileProvider.getUriForFile(this,getPackageName() + ".fileprovider", image_temp);
        }else {
            imageUri = Uri.fromFile(image_temp);
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // With return-data false and EXTRA_OUTPUT set, the camera writes the photo into image_temp
        // instead of returning a bitmap.
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(intent, REQUEST_CODE_CAMERA);
    }

    private void crop(File imageFile){
        Uri imageUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            imageUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", imageFile);
        }else {
            imageUri = Uri.fromFile(imageFile);
        }
        // Input and output are the same URI, so the cropped result overwrites image_temp.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.setDataAndType(imageUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("scale", true);
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        try {
            startActivityForResult(intent, REQUEST_CODE_CROP);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            adapter.addData(imageFile.getAbsolutePath());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Every result goes to ImageSelectHelper first, so gallery picks reach its
        // OnSelectListener.
        ImageSelectHelper.getInstance().onActivityResult(requestCode,resultCode,intent);
        if (resultCode == RESULT_OK){
            if (requestCode == REQUEST_CODE_CAMERA){
                // A photo goes through crop first and is added only after the crop returns OK, or
                // by crop() uncropped when no crop app is there.
                crop(image_temp);
            }else if (requestCode == REQUEST_CODE_CROP){
                // The crop wrote over image_temp, so its path is what gets added.
                adapter.addData(image_temp.getAbsolutePath());
            }
        }
    }

    private void uploadImage(List<ImageSelectAdapter.ImageInfo> images){
        loading(true);
        // image_url is set to this same list. The callbacks below compare the two by identity, so
        // uploads left over from an earlier submit do not count toward a newer one.
        final List<String> urls = new ArrayList<>(images.size());
        image_url = urls;
        final List<ImageSelectAdapter.ImageInfo> data = new ArrayList<>();
        for (ImageSelectAdapter.ImageInfo imageInfo:images){
            try {
                // Pictures already on the server are not uploaded again. Only the text after the
                // last slash is kept, so a path ending in /p/abc.jpg gives abc.jpg.
                if (imageInfo.image.startsWith("http")) {
                    image_url.add(imageInfo.image.substring(imageInfo.image.lastIndexOf('/') + 1));
                }else {
                    data.add(imageInfo);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // When every picture is remote, their names are already collected and the review posts at
        // once.
        if (data.size() == 0){
            putEvaluate();
            return;
        }

        // total counts remote pictures too, because their names are already in urls. With one
        // remote and two local pictures, urls starts at 1 and the post fires when it reaches 3.
        final int total = images.size();
        // Runs over data only, so only local pictures are compressed and uploaded.
        for (int i=0;i<data.size();i++){
            ImageSelectAdapter.ImageInfo info = data.get(i);
            // Each compressed copy gets its own random .jpg file in the external cache, so
            // parallel uploads do not share a file.
            final File temp = new File(getExternalCacheDir(), UUID.randomUUID().toString() + ".jpg");
            ImageCompressHelper.process(new File(info.image), temp, 0f, new ImageCompressHelper.OnCompletionListener() {
                @Override
                public void onSuccess(File file) {
                    HttpManager.getInstance().uploadFile("http://images.example/", "file", file, new HttpManager.ResponseCallback() {
                        @Override
                        public void onFail() {
                            loading(false);
                            ToastUtil.getInstance().showNetError();
                        }

                        @Override
                        public void onError(String s) {
                            loading(false);
                            ToastUtil.getInstance().showNetError();
                        }

                        @Override
                        public void onSuccess(Object o) {
                            loading(false);
                            // Names are appended in the order the uploads finish, which can differ
                            // from the order of selection.
                            urls.add((String) o);
                            Log.e("pic_url",(String) o);
                            // Submits once the count of collected names equals the count of all
                            // pictures.
                            if (urls == image_url && urls.size() == total){
                                putEvaluate();
                            }
                        }
                    });
                }
                @Override
                public void onFail() {
                    loading(false);
                    ToastUtil.getInstance().showNetError();
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // Both the back key and iv_back ask for confirmation. Only confirm leaves the page,
        // through onBackPressedSuper.
        DialogHelper.show(this, R.string.quit_edit_tip, R.string.ok, R.string.cancle, new DialogHelper.DialogHelperCallback() {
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
     * Lets the dialog callback reach the base onBackPressed, skipping the overridden one that
     * shows the dialog.
     */
    private void onBackPressedSuper(){
        super.onBackPressed();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in init from the restored bundle, so a pending camera or crop result still
        // knows its file.
        outState.putSerializable("image_temp", image_temp);
    }

    @Override
    protected void onDestroy() {
        // Closes ImageCompressHelper before the base teardown runs.
        ImageCompressHelper.close();
        super.onDestroy();
    }
}
