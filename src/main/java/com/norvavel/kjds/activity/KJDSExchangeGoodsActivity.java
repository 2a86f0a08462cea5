/*
 * Screen for filling in an exchange request for the one ordered item passed in the launching
 * intent: it shows the item's picture and title, lets the user pick a reason from a popup list,
 * type a description with a 150-character counter and attach up to three images. Images come
 * either from a gallery helper or from the camera. A camera shot is written to a temporary cache
 * file, passed to a crop activity that writes back over the same file, and then added to the grid
 * adapter. Permission results come back by request code and lead into selectImage or camera.
 * uploadImage compresses local images, uploads them, and collects the returned names before
 * calling putReason.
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
 * 换货申请activity
 */
public class KJDSExchangeGoodsActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_back;
    private TextView tv_right;
    private TextView tv_exchange_resaon;
    private TextView tv_address;
    private TextView tv_name_phone;
    private LinearLayout ll_exchange_address;
    private LinearLayout ll_exchange_resaon;
    private EditText tv_content;
    private TextView tv_edit_count;
    private RecyclerView rv_image;
    private OrderStatePopupWindow window;
    private LinearLayout ll_bottom;
    private ImageSelectAdapter adapter;
    /**
     * Count reported by the adapter's select callback; it is passed to the gallery helper as the
     * number of images to pick, and a value of 9 makes the picked images replace the adapter's
     * list instead of being appended.
     */
    private int mCount;
    private SelectPopupWindow popupWindow;
    /**
     * Cache file the camera writes to and the crop step writes over; it is saved in
     * onSaveInstanceState and restored in init, so results that arrive after the activity is
     * recreated still point at the same file.
     */
    private File image_temp;
    /**
     * Item being exchanged, read from the "data" extra; without it init binds no views and sets no
     * listeners.
     */
    private OrderDetailsBean.DataBean.GoodsBean bean;
    /**
     * List of names built by the latest uploadImage call; upload callbacks compare their own list
     * against this field to tell whether they belong to that latest call.
     */
    private List<String> image_url;

    /**
     * Request codes are shared between permission requests and activity results: SELECT is used
     * only for the storage permission, CAMERA for both the camera permission and the capture
     * result, and CROP only for the crop result.
     */
    private static final int REQUEST_CODE_SELECT = 1;
    private static final int REQUEST_CODE_CAMERA = 6;
    private static final int REQUEST_CODE_CROP = 8;

    /**
     * Passes the item as a Serializable extra under "data", the key init reads; NEW_TASK allows a
     * context that is not an activity to launch the screen.
     */
    public static void start(Context context,OrderDetailsBean.DataBean.GoodsBean bean){
        Intent intent = new Intent();
        intent.putExtra("data",bean);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(context,KJDSExchangeGoodsActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_exchange_goods;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        bean = (OrderDetailsBean.DataBean.GoodsBean) getIntent().getSerializableExtra("data");
        // Restores the camera file, since the capture result can arrive after the activity was
        // recreated while the camera app was in front.
        if(savedInstanceState != null){
            image_temp = (File) savedInstanceState.getSerializable("image_temp");
        }
        if(bean != null){
            initView();
        }
    }

    private void initView() {
        TextView tv_title = $(R.id.tv_title);
        iv_back = $(R.id.iv_back);
        tv_right  =  $(R.id.tv_right);
        tv_exchange_resaon = $(R.id.tv_exchange_resaon);
        tv_address = $(R.id.tv_address);
        tv_name_phone = $(R.id.tv_name_phone);
        ll_exchange_address = $(R.id.ll_exchange_address);
        ll_exchange_resaon = $(R.id.ll_exchange_resaon);
        tv_content = $(R.id.tv_content);
        tv_edit_count = $(R.id.tv_edit_count);
        rv_image = $(R.id.rv_image);
        ll_bottom = $(R.id.ll_bottom);
        ImageView iv_goods_pic = $(R.id.iv_goods_pic);
        TextView tv_goods_title = $(R.id.tv_goods_title);

        ImageLoaderImpl.getInstance().displayRound(mContext,bean.getPic(),iv_goods_pic,6);
        tv_goods_title.setText(bean.getTitle());

        tv_right.setVisibility(View.VISIBLE);
        tv_right.setText("提交");
        tv_title.setText("申请换货");

        // One popup serves several lists; the type passed to show picks the list, and the callback
        // hands the same type back with the chosen text.
        window = new OrderStatePopupWindow(this);
        window.setOnTagCheckedListener(new OrderStatePopupWindow.onTagChecked() {
            @Override
            public void onTagChecked(String text, int type) {
                // A pick from the goods-state list leaves the reason text unchanged.
                if(type != OrderStatePopupWindow.TYPE_GOODS_STATE){
                    tv_exchange_resaon.setText(text);
                }
            }
        });

        // Keeps the keyboard hidden when the screen opens, even though the description field can
        // take focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        initListener();
        initPicSelectModule();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.iv_back){
            onBackPressed();
        }else if(id == R.id.tv_right){

        }else if(id == R.id.ll_exchange_resaon){
            // Opens the popup in its return-reason mode, anchored to the bottom bar.
            showWindow(OrderStatePopupWindow.TYPE_RETURN_REASON);
        }
    }

    private void initListener() {
        iv_back.setOnClickListener(this);
        tv_right.setOnClickListener(this);
        ll_exchange_resaon.setOnClickListener(this);

        tv_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The counter only updates up to 150 characters; past that the last count stays on
                // screen and a toast shows on every further change, while this watcher leaves the
                // text itself as typed.
                if(s.length() <= 150){
                    tv_edit_count.setText("(" + s.length() + "/150" +")");
                }else{
                    ToastUtil.getInstance().show("超出字数限制");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void initPicSelectModule() {
        // Three columns fit the adapter's cap of three images in one row.
        rv_image.setLayoutManager(new GridLayoutManager(this,3));
        adapter = new ImageSelectAdapter();
        rv_image.setAdapter(adapter);
        adapter.setMaxCount(3);
        adapter.setEventListener(new ImageSelectAdapter.EventListener() {
            @Override
            public void onSelect(int count) {
                mCount = count;
                // From API 17 up, storage permission is requested first and selectImage runs from
                // onPermissionsGranted; on older versions the chooser opens directly.
                if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN){
                    requestPermission(REQUEST_CODE_SELECT, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE});
                }else{
                    selectImage();
                }
            }

            @Override
            public void onPreview(int position) {
                // Paths are collected in adapter order, so position points at the same image in
                // the preview as in the grid.
                ArrayList<String> data = new ArrayList<>();
                for(ImageSelectAdapter.ImageInfo info:adapter.images){
                    data.add(info.image);
                }
                ImagePreviewFragment fragment = ImagePreviewFragment.newInstance(data,position);
                fragment.setImageInfo(adapter.images);
                fragment.show(getSupportFragmentManager(),"o.o");
            }
        });
    }

    //显示订单状态
    private void showWindow(int type){
        window.show(type,ll_bottom);
    }

    private void selectImage() {
        // The chooser popup is built once and reused; its listener reads mCount when it is
        // clicked, so each pick uses the latest count.
        if(popupWindow == null){
            popupWindow = new SelectPopupWindow(this);
            popupWindow.setOnItemClickListener(new SelectPopupWindow.OnItemClickListener() {
                @Override
                public void onGallery() {
                    ImageSelectHelper.getInstance().select(KJDSExchangeGoodsActivity.this, mCount, new ImageSelectHelper.OnSelectListener() {
                        @Override
                        public void onComplete(List<String> images) {
                            // A count of 9 replaces every image with the new pick; any other count
                            // appends the pick to what is already shown.
                            if(mCount == 9){
                                List<ImageSelectAdapter.ImageInfo> infos = new ArrayList<>();
                                for(String uri:images){
                                    ImageSelectAdapter.ImageInfo info = new ImageSelectAdapter.ImageInfo(uri,0);
                                    infos.add(info);
                                }
                                adapter.setData(infos);
                            }else{
                                List<ImageSelectAdapter.ImageInfo> infos = new ArrayList<>();
                                for(String uri:images){
                                    ImageSelectAdapter.ImageInfo info = new ImageSelectAdapter.ImageInfo(uri,0);
                                    infos.add(info);
                                }
                                adapter.addData(infos);
                            }
                        }

                        @Override
                        public void onError() {

                        }
                    });
                }

                @Override
                public void onCamera() {
                    // The camera needs its own permission; camera() is only reached from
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
        // Only the SELECT and CAMERA codes lead anywhere here; any other code is handled by the
        // base class alone.
        switch (requestCode){
            case REQUEST_CODE_SELECT:
                selectImage();
                break;
            case REQUEST_CODE_CAMERA:
                camera();
                break;
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        super.onPermissionsDenied(requestCode, perms);
        // A denied camera permission shows a dialog whose confirm button asks again; a denied
        // storage permission is only passed to the base class.
        switch (requestCode){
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

    private void camera() {
        // A random name per shot keeps earlier files from being overwritten; the field is replaced
        // each time, so only the newest shot is tracked.
        image_temp = new File(getExternalCacheDir(), UUID.randomUUID().toString() + ".png");
        Uri uri;
        // From Android 7 (API 24) file URIs cannot be handed to other apps, so a FileProvider
        // content URI under the package's ".fileprovider" authority is used; older versions pass
        // the plain file URI.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            uri = android.support.v4.content.FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", image_temp);
        }else{
            uri = Uri.fromFile(image_temp);
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Lets the camera app write the photo through the content URI it receives.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // Asks for the photo to be written to the output file rather than returned inside the
        // result intent.
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, REQUEST_CODE_CAMERA);
    }

    private void crop(File source) {
        Uri source_uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            source_uri = android.support.v4.content.FileProvider.getUriForFile(this, this.getPackageName() + ".fileprovider", source);
        } else {
            source_uri = Uri.fromFile(source);
        }
        // Uses the crop action with the same URI as input and output, so after cropping image_temp
        // holds the cropped picture.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.setDataAndType(source_uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("scale", true);
        intent.putExtra("noFaceDetection", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, source_uri);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        try {
            startActivityForResult(intent, REQUEST_CODE_CROP);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            adapter.addData(source.getAbsolutePath());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The gallery helper sees every result first so it can handle its own requests; the switch
        // below then handles camera and crop.
        ImageSelectHelper.getInstance().onActivityResult(requestCode, resultCode, data);
        // Cancelled captures or crops add nothing and leave image_temp as it was.
        if(resultCode == RESULT_OK){
            switch (requestCode){
                case REQUEST_CODE_CAMERA:
                    // A finished capture goes on to cropping rather than straight into the grid.
                    crop(image_temp);
                    break;
                case REQUEST_CODE_CROP:
                    // The crop wrote over image_temp, so its path now names the cropped image.
                    adapter.addData(image_temp.getAbsolutePath());

                    break;
            }
        }
    }

    /**
     * Remote images (values starting with "http") keep only the part after the last slash, so one
     * ending in /photos/b.jpg gives b.jpg. Local files are each compressed into a new .jpg in the
     * cache and uploaded, and the server's returned string is added to the same list.
     */
    private void uploadImage(final List<ImageSelectAdapter.ImageInfo> images) {
        loading(true);
        final List<String> urls = new ArrayList<>(images.size());
        // Pointing the field at this call's list lets callbacks from an older call tell that they
        // are no longer current.
        image_url = urls;
        final List<ImageSelectAdapter.ImageInfo> upload = new ArrayList<>();
        for(ImageSelectAdapter.ImageInfo imageInfo:images){
            try {
                if(imageInfo.image.startsWith("http")){
                    image_url.add(imageInfo.image.substring(imageInfo.image.lastIndexOf('/') + 1));
                }else{
                    upload.add(imageInfo);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        // With nothing local to send, putReason runs at once with only the remote names.
        if(upload.size() == 0){
            putReason();
        }else{
            for(int i = 0; i < upload.size(); i++){
                ImageSelectAdapter.ImageInfo info = upload.get(i);
                final File dst = new File(getExternalCacheDir(), UUID.randomUUID().toString() + ".jpg");
                // Each compression and upload runs on its own, so names are added in the order
                // uploads finish, not in image order.
                ImageCompressHelper.process(new File(info.image), dst, 0, new ImageCompressHelper.OnCompletionListener() {
                    @Override
                    public void onSuccess(File file) {
                        HttpManager.getInstance().uploadFile("http://img.acmestore.example/", "file", file, new HttpManager.ResponseCallback<String>() {
                            @Override
                            public void onFail() {
                                // A failed compression or upload shows a network error; that image
                                // adds no name, so the size check for this call can no longer
                                // pass.
                                loading(false);
                                ToastUtil.getInstance().showNetError();
                            }

                            @Override
                            public void onError(String msg) {
                                loading(false);
                                ToastUtil.getInstance().showNetError();
                            }

                            @Override
                            public void onSuccess(String data) {
                                loading(false);
                                // Example: two remote images and one local one leave the list at 2
                                // before uploading; this success makes it 3, equal to
                                // images.size().
                                urls.add(data);
                                Log.e("pic_url",data);
                                // putReason runs once image_url has reached the number of
                                // selected images.
                                if(urls == image_url && urls.size() == images.size()){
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
    }

    private void putReason(){
    }

    @Override
    public void onBackPressed() {
        // Back always asks for confirmation first; only confirm reaches the real back handling,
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
     * Inside the anonymous dialog callback, super would refer to the callback, so this method
     * reaches the activity's own back handling.
     */
    private void onBackPressedSuper() {
        super.onBackPressed();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore in init so the camera file survives recreation.
        outState.putSerializable("image_temp", image_temp);
    }

    @Override
    protected void onDestroy() {
        ImageCompressHelper.close();
        super.onDestroy();
    }
}
