/*
 * Lets the user file a refund, or a refund with return, for one ordered goods item passed in
 * through start(). The user picks a reason from OrderStatePopupWindow and writes a description,
 * with a live counter up to 150 characters. Pictures can be attached from the gallery or the
 * camera, on a grid given a max count of 3, and camera shots go through a crop step first. On
 * submit, checkInfo validates the form. uploadImage then compresses and uploads local pictures and
 * keeps only the file name of images already on a server. putReason sends one PUT request with the
 * reason, the description and the comma-joined picture names, and success opens the after-sale
 * list and closes this screen.
 */
package com.norvavel.kjds.activity;

import android.Manifest;
import android.app.Activity;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvavel.baselibrary.base.BaseActivity;
import com.norvavel.baselibrary.http.HttpManager;
import com.norvavel.baselibrary.util.DialogHelper;
import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.baselibrary.util.glide.ImageLoaderImpl;
import com.norvavel.kjds.R;
import com.norvavel.kjds.adapter.ImageSelectAdapter;
import com.norvavel.kjds.bean.OrderDetailsBean;
import com.norvavel.kjds.http.KjdsAPI;
import com.norvavel.kjds.utils.ImageCompressHelper;
import com.norvavel.kjds.utils.ImagePreviewFragment;
import com.norvavel.kjds.utils.ImageSelectHelper;
import com.norvavel.kjds.widget.OrderStatePopupWindow;
import com.norvavel.kjds.widget.SelectPopupWindow;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * type sets both the title and the refund code sent to the server. bean supplies the picture,
 * title and price shown, and the id put into the request path.
 */
public class KJDSRefundAndReturnActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 退款
     */
    public static final int TYPE_REFUND = 0;
    /**
     * 退货退款
     */
    public static final int TYPE_REFUND_AND_RETURN = 1;

    private ImageView iv_back;
    private TextView tv_right;

    /**
     * Read from the "type" extra and is -1 when absent.
     */
    private int type;

    private TextView tv_refund_amount;
    private LinearLayout ll_goods_state;
    private LinearLayout ll_refund_resaon;
    private TextView tv_goods_state;
    private TextView tv_refund_resaon;

    private OrderStatePopupWindow window;


    private EditText tv_content;
    private RecyclerView rv_image;

    private ImageSelectAdapter adapter;

    /**
     * File names sent as refundpics. uploadImage puts a fresh list here on every call, and its
     * upload callbacks compare against it to tell whether they still belong to the latest submit.
     */
    private List<String> image_url;

    /**
     * Count handed over by the adapter's onSelect and passed on to ImageSelectHelper.select. The
     * value 9 makes the picked images replace the grid instead of being appended.
     */
    private int mCount;

    private SelectPopupWindow popupWindow;

    /**
     * The three codes differ so that onPermissionsGranted and onActivityResult can tell the
     * storage, camera and crop flows apart. REQUEST_CODE_CAMERA serves both as a permission code
     * and as an activity result code.
     */
    private static final int REQUEST_CODE_SELECT = 1;
    private static final int REQUEST_CODE_CAMERA = 6;
    private static final int REQUEST_CODE_CROP = 8;
    /**
     * Target file of the current camera shot. The crop step writes over the same file, and the
     * field is saved in onSaveInstanceState so the result can still be found if the activity is
     * recreated while the camera app is open.
     */
    private File image_temp;

    private LinearLayout ll_bottom;

    private TextView tv_edit_count;

    private OrderDetailsBean.DataBean.GoodsBean bean;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets callers use a non-Activity context. The bean is read back with
     * getSerializableExtra under "data", so both keys must stay in step with init.
     */
    public static void start(Context context,OrderDetailsBean.DataBean.GoodsBean bean, int type) {
        Intent intent = new Intent();
        intent.putExtra("data",bean);
        intent.putExtra("type", type);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(context, KJDSRefundAndReturnActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_kjds_refund_return;
    }

    @Override
    protected void init(Bundle savedInstanceState) {

        bean = (OrderDetailsBean.DataBean.GoodsBean) getIntent().getSerializableExtra("data");
        type = getIntent().getIntExtra("type", -1);
        // Restores the pending camera file, so that onActivityResult after a recreation still
        // knows where the photo was written.
        if (savedInstanceState != null) {
            image_temp = (File) savedInstanceState.getSerializable("image_temp");
        }
        // Without the goods bean or a type, the method returns before initView, so no view is
        // bound and no click listener is set.
        if (bean == null || type == -1) {
            return;
        }

        initView();
    }

    private void initView() {
        TextView tv_title = $(R.id.tv_title);
        iv_back = $(R.id.iv_back);
        tv_right = $(R.id.tv_right);

        ImageView iv_goods_pic = $(R.id.iv_goods_pic);
        TextView tv_goods_title = $(R.id.tv_goods_title);
        tv_refund_amount = $(R.id.tv_refund_amount);
        ll_goods_state = $(R.id.ll_goods_state);
        ll_refund_resaon = $(R.id.ll_refund_resaon);
        tv_goods_state = $(R.id.tv_goods_state);
        tv_refund_resaon = $(R.id.tv_refund_resaon);
        tv_content = $(R.id.tv_content);
        ll_bottom = $(R.id.ll_bottom);
        rv_image = $(R.id.rv_image);
        tv_edit_count = $(R.id.tv_edit_count);

        if (type == TYPE_REFUND) {
            tv_title.setText("申请退款");
        } else {
            tv_title.setText("申请退货退款");
        }

        // The toolbar's right text serves as the submit button, and onClick sends it to checkInfo.
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setText("提交");

        iv_back.setOnClickListener(this);
        tv_right.setOnClickListener(this);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        ImageLoaderImpl.getInstance().displayRound(mContext, bean.getPic(), iv_goods_pic, 6);
        tv_goods_title.setText(bean.getTitle());
        // The goods price is shown as the refund amount without any formatting.
        tv_refund_amount.setText(bean.getPrice());

        ll_refund_resaon.setOnClickListener(this);

        window = new OrderStatePopupWindow(this);
        // TYPE_GOODS_STATE comes from the goods-state list and anything else from the reason list;
        // only the reason row is wired to open the window, with TYPE_RETURN_REASON.
        window.setOnTagCheckedListener(new OrderStatePopupWindow.onTagChecked() {
            @Override
            public void onTagChecked(String tag, int type) {
                if (type == OrderStatePopupWindow.TYPE_GOODS_STATE) {
                    tv_goods_state.setText(tag);
                } else {
                    tv_refund_resaon.setText(tag);
                }
            }
        });
        initPicSelectModule();
        initListener();
    }

    /**
     * initView has already set the back and submit listeners, so setting them again here only
     * replaces them with the same listener.
     */
    private void initListener() {
        iv_back.setOnClickListener(this);
        tv_right.setOnClickListener(this);
        tv_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The counter shows the current length, e.g. 42 characters give "(42/150)". Past
                // 150 the counter keeps its last value and a toast is shown; the text itself is
                // not cut here.
                if (s.length() <= 150) {
                    tv_edit_count.setText("(" + s.length() + "/" + 150 + ")");
                } else {
                    ToastUtil.getInstance().show("超出字数限制");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Builds a three-column grid of picked images. Adding an image goes through the storage
     * permission on newer versions before selectImage, and tapping an image opens a preview of all
     * paths at that position.
     */
    private void initPicSelectModule() {
        rv_image.setLayoutManager(new GridLayoutManager(this, 3));

        adapter = new ImageSelectAdapter();
        rv_image.setAdapter(adapter);
        adapter.setMaxCount(3);
        adapter.setEventListener(new ImageSelectAdapter.EventListener() {
            @Override
            public void onSelect(int count) {
                mCount = count;
                // Above JELLY_BEAN the storage permissions are requested first, and
                // onPermissionsGranted calls selectImage once they are granted. Older versions go
                // straight to the source picker.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                    requestPermission(REQUEST_CODE_SELECT, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE});
                } else {
                    selectImage();
                }
            }

            @Override
            public void onPreview(int position) {
                // The preview gets plain path strings, built in grid order so that position lines
                // up with the list.
                ArrayList<String> list = new ArrayList<>();
                for (ImageSelectAdapter.ImageInfo path : adapter.images) {
                    list.add(path.image);
                }

                ImagePreviewFragment fragment = ImagePreviewFragment.newInstance(list, position);
                fragment.setImageInfo(adapter.images);
                fragment.show(getSupportFragmentManager(), "o.o");
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            // The back icon goes through onBackPressed, so it also shows the leave-confirmation
            // dialog.
            onBackPressed();
        } else if (id == R.id.ll_refund_resaon) {
            // Only the reason row opens the popup, and the chosen tag lands in tv_refund_resaon
            // through the listener set in initView.
            showWindow(OrderStatePopupWindow.TYPE_RETURN_REASON);
        } else if (id == R.id.tv_right) {
            checkInfo();
        }
    }

    /**
     * A reason must be chosen, checked without trimming, and then the description must be
     * non-blank after trim. With any image in the grid, the request is sent only after the uploads
     * finish; otherwise putReason runs at once.
     */
    private void checkInfo() {
        if (tv_refund_resaon.getText().toString().equals("")) {
            ToastUtil.getInstance().show("请选择原因");
            return;
        }
        if (tv_content.getText().toString().trim().equals("")) {
            ToastUtil.getInstance().show("请填写原因");
            return;
        }
        if (adapter.images.size() > 0) {
            uploadImage(adapter.images);
        } else {
            putReason();
        }

    }

    private void putReason() {
        // Picture names are joined with commas, e.g. ["a.jpg", "b.jpg"] becomes "a.jpg,b.jpg".
        // When image_url is null or empty, an empty string is sent.
        StringBuilder pics = new StringBuilder();
        if (image_url != null && image_url.size() > 0) {
            for (int i = 0; i < image_url.size(); i++) {
                if (i > 0) {
                    pics.append(",");
                }
                pics.append(image_url.get(i));
            }
        }
        // The server refund code is "1" for a plain refund, "2" for a refund with return, and null
        // for any other type.
        String refund = null;
        if (type == TYPE_REFUND) {
            refund = "1";
        } else if (type == TYPE_REFUND_AND_RETURN) {
            refund = "2";
        }

        // The goods id is appended to the PUT path, and the user token travels as a form
        // parameter. The description is sent untrimmed.
        HttpManager.post(mContext)
                .url(KjdsAPI.PUTREASON + bean.getId())
                .addParams("token", KJDSHomeAct.userToken)
                .addParams("refund", refund)
                .addParams("refundreason", tv_refund_resaon.getText().toString())
                .addParams("refundpics", pics.toString())
                .addParams("refundbak", tv_content.getText().toString())
                .execPut(new HttpManager.ResponseCallbackWrapper<Object>() {
                    @Override
                    public void onError(int code, String message) {
                        loading(false);
                        ToastUtil.getInstance().show(message);
                    }

                    @Override
                    public void onFail() {
                        loading(false);
                        ToastUtil.getInstance().showNetError();
                    }

                    @Override
                    public void onSuccess(Object response) {
                        ToastUtil.getInstance().show("提交成功");
                        loading(false);
                        // After success the after-sale list is opened and this form is finished,
                        // so back no longer returns to it.
                        KJDSRefundAndAfterSaleListActivity.start(mContext);
                        finish();
                    }
                });
    }

    private void showWindow(int type) {
        window.show(type, ll_bottom);
    }

    /**
     * The source popup is built once and reused. Gallery picks go through ImageSelectHelper with
     * mCount. Camera asks for the CAMERA permission each time, and camera() runs only from
     * onPermissionsGranted.
     */
    private void selectImage() {
        if (popupWindow == null) {
            popupWindow = new SelectPopupWindow(this);
            popupWindow.setOnItemClickListener(new SelectPopupWindow.OnItemClickListener() {
                @Override
                public void onGallery() {
                    ImageSelectHelper.getInstance().select(KJDSRefundAndReturnActivity.this, mCount, new ImageSelectHelper.OnSelectListener() {
                        @Override
                        public void onComplete(List<String> files) {
                            // Each picked path is wrapped as an ImageInfo with 0 as its second
                            // argument; the two branches differ only in replacing versus
                            // appending.
                            if (mCount == 9) {
                                List<ImageSelectAdapter.ImageInfo> list = new ArrayList<>();
                                for (String path : files) {
                                    list.add(new ImageSelectAdapter.ImageInfo(path, 0));
                                }

                                adapter.setData(list);
                            } else {
                                List<ImageSelectAdapter.ImageInfo> list = new ArrayList<>();
                                for (String path : files) {
                                    list.add(new ImageSelectAdapter.ImageInfo(path, 0));
                                }
                                adapter.addData(list);
                            }
                        }

                        @Override
                        public void onError() {

                        }
                    });
                }

                @Override
                public void onCamera() {
                    requestPermission(REQUEST_CODE_CAMERA, new String[]{Manifest.permission.CAMERA});
                }
            });
        }

        popupWindow.show(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Routes a granted request back to the flow that asked for it: storage leads to the source
     * picker and camera leads to capture.
     */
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

    /**
     * Only a denied camera permission gets a response here, a dialog whose confirm asks again. A
     * denied storage request shows nothing.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        super.onPermissionsDenied(requestCode, perms);
        switch (requestCode) {
            case REQUEST_CODE_CAMERA:
                DialogHelper.show(this, R.string.ok, R.string.ok, R.string.empty, new DialogHelper.DialogHelperCallback() {
                    @Override
                    public void onConfirm() {
                        requestPermission(REQUEST_CODE_CAMERA, new String[]{Manifest.permission.CAMERA});
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                break;
        }
    }

    /**
     * Each shot gets a new random name in the external cache directory. From Android N a
     * FileProvider content URI is used, and its authority (package name plus ".fileprovider") must
     * match the provider the app declares; older versions pass a file URI. The grant flags let the
     * camera app write to that URI.
     */
    private void camera() {
        image_temp = new File(getExternalCacheDir(), UUID.randomUUID().toString() + ".png");
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", image_temp);
        } else {
            uri = Uri.fromFile(image_temp);
        }

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // 拍照结果写入文件，不返回bitmap
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, REQUEST_CODE_CAMERA);
    }

    /**
     * Crops the photo in place. The output URI is the input file, so the cropped image replaces
     * the shot and onActivityResult then adds the path of image_temp.
     */
    private void crop(File file) {
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
        } else {
            uri = Uri.fromFile(file);
        }

        // This crop action is not a public platform API; on devices without a handler for it the
        // uncropped photo is added instead.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(uri, "image/*");

        // 设置裁剪
        intent.putExtra("crop", "true");

        intent.putExtra("scale", true);

        //true 返回bitmap，false不返回 ，返回bitmap容易造成OOM
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("return-data", false);

        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        //保存到原文件
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

        try {
            startActivityForResult(intent, REQUEST_CODE_CROP);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            adapter.addData(file.getAbsolutePath());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is also handed to ImageSelectHelper, so picks started through it can be
        // delivered. Cancelled or failed camera and crop results add nothing.
        super.onActivityResult(requestCode, resultCode, data);

        //选择图片回调
        ImageSelectHelper.getInstance().onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_CAMERA) {
                // A photo goes to cropping first; only a finished crop is added to the grid, or
                // crop() adds the uncropped photo when no crop app is there.
                crop(image_temp);
            } else if (requestCode == REQUEST_CODE_CROP) {
                // 添加到控件
                adapter.addData(image_temp.getAbsolutePath());
            }
        }
    }

    /**
     * Splits the grid into images already on a server, whose names are kept, and local files that
     * still need uploading. For example, three images where one starts with "http" put one name
     * into urls at once and start two uploads; the second successful upload brings urls to 3,
     * equal to data.size(), and triggers putReason. With no local files, putReason runs
     * immediately.
     */
    private void uploadImage(List<ImageSelectAdapter.ImageInfo> data) {
        loading(true);
        final List<String> urls = new ArrayList<>(data.size());
        image_url = urls;

        List<ImageSelectAdapter.ImageInfo> upload = new ArrayList<>();

        for (ImageSelectAdapter.ImageInfo path : data) {
            try {
                if (path.image.startsWith("http")) {
                    // Keeps only the text after the last slash, so a path ending in "/dir/abc.jpg"
                    // contributes "abc.jpg".
                    String fileName = path.image.substring(path.image.lastIndexOf('/') + 1);
                    image_url.add(fileName);
                } else {
                    upload.add(path);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (upload.size() == 0) {
            putReason();
            return;
        }

        for (int i = 0; i < upload.size(); i++) {
            ImageSelectAdapter.ImageInfo path = upload.get(i);
            // Each local image is compressed into a new random .jpg in the external cache before
            // it is uploaded. The upload's response string is taken as the stored name.
            File file = new File(getExternalCacheDir(), UUID.randomUUID().toString() + ".jpg");
            ImageCompressHelper.process(new File(path.image), file, 0, new ImageCompressHelper.OnCompletionListener() {
                @Override
                public void onSuccess(File file) {
                    HttpManager.getInstance()
                            .uploadFile("http://images.example/", "file", file, new HttpManager.ResponseCallback<String>() {
                                @Override
                                public void onFail() {
                                    loading(false);
                                    ToastUtil.getInstance().showNetError();
                                }

                                @Override
                                public void onError(String msg) {
                                    loading(false);
                                    ToastUtil.getInstance().showNetError();
                                }

                                // urls == image_url checks identity. A later uploadImage call
                                // swaps in a new list, so callbacks from an earlier submit no
                                // longer match and cannot send the request.
                                @Override
                                public void onSuccess(String s) {
                                    loading(false);
                                    urls.add(s);
                                    Log.e("pic_url", s);
                                    // Completion is judged by comparing the count of collected
                                    // names with the count of all images.
                                    if (urls == image_url && urls.size() == data.size()) {
                                        putReason();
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

    /**
     * Back, from either the system key or the toolbar icon, asks for confirmation first, and only
     * confirm leaves the screen.
     */
    @Override
    public void onBackPressed() {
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
     * Exists because super.onBackPressed() written inside the anonymous callback would refer to
     * the callback's own superclass, not to this activity.
     */
    private void onBackPressedSuper() {
        super.onBackPressed();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("image_temp", image_temp);
    }

    /**
     * ImageCompressHelper.close() runs before super.onDestroy(), whether or not any compression
     * was started.
     */
    @Override
    protected void onDestroy() {
        ImageCompressHelper.close();
        super.onDestroy();
    }
}
