/*
 * Android screen that creates a new product, or edits an existing one, through a form that is
 * prefilled from a GoodsInfo passed in the launching Intent. Pictures come from the gallery or
 * from a camera capture followed by a crop, and appear in an ImageSelectAdapter grid. Supply days
 * and the category are picked in other activities and return through onActivityResult. On confirm,
 * check validates the required fields. uploadImage then compresses and uploads only the local
 * pictures, and submit posts every field to the add or update endpoint. In choose mode the saved
 * product is returned to the caller; otherwise an EventBus event announces the change.
 */
package com.norvavel.kdb.activity;

import android.app.Activity;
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
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.google.gson.Gson;
import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.kdb.R;
import com.norvavel.kdb.bean.GoodsBackInfo;
import com.norvavel.kdb.bean.GoodsInfo;
import com.norvavel.kdb.bean.UploadImageInfo;
import com.norvavel.sxyx.adapter.ImageSelectAdapter;
import com.norvavel.sxyx.base.BaseActivity;
import com.norvavel.sxyx.fragment.ImagePreviewFragment;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.KdbAPI;
import com.norvavel.sxyx.util.EventCenter;
import com.norvavel.sxyx.util.ImageCompressHelper;
import com.norvavel.sxyx.util.ImageSelectHelper;
import com.norvavel.sxyx.util.TimeUtil;
import com.norvavel.sxyx.util.dialog.DialogHelper;
import com.norvavel.sxyx.util.dialog.SelectPopupWindow;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

public class AddGoodsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code for the storage permission that comes before gallery selection;
     * onPermissionsGranted maps it to selectImage.
     */
    private static final int REQUEST_CODE_SELECT = 1;
    /**
     * Shared by the camera permission request and the capture activity, so onPermissionsGranted
     * and onActivityResult both key on it.
     */
    private static final int REQUEST_CODE_CAMERA = 6;
    /**
     * Result code of the crop activity; when it succeeds, image_temp holds the cropped picture.
     */
    private static final int REQUEST_CODE_CROP = 8;
    private static final int REQUEST_CODE = 0x01;
    /**
     * Result code for ChooseSupplyTimeActivity, whose "time" extra becomes the space-separated
     * weekday text in tv_supply_time.
     */
    private static final int REQUEST_CODE_CHOOSESUPPLYTIME = 2;
    private EditText et_name, et_number, et_spec, et_sale_price, et_price, et_box_count, et_material, et_color, et_wrap,
            et_volumn, et_weight, et_remark, et_all_count;
    private RadioButton rb_up, rb_down;
    private LinearLayout ll_supply_time, ll_start_time, ll_end_time, ll_choose_type;
    private TextView tv_supply_time, tv_start_time, tv_end_time, tv_goods_type;
    private InputMethodManager imm;
    private TimePickerView pickerView;
    private SelectPopupWindow popupWindow;
    private ImageSelectAdapter adapter;
    /**
     * Path of the current camera capture, which crop also overwrites; it is kept across recreation
     * through onSaveInstanceState so the path survives while the camera app is in front.
     */
    private File image_temp;
    /**
     * Count handed over by the adapter's onSelect; it is passed to ImageSelectHelper and decides
     * whether a gallery result replaces or appends images.
     */
    private int mCount;
    //选择时间：0 开始 1 结束
    private int select_type = 0;
    private GoodsInfo goodsInfo;
    /**
     * Server ids of cover images for the current upload: existing ids first, then one per finished
     * upload; submit joins them into cover_ids.
     */
    private List<String> iamge_ids;
    private int type;//1为产品库新建产品
    private boolean choose;//是否是仅选择
    private int category_id;//分类id

    /**
     * Opens the form for a given product; type 1 makes submit create a new product even when the
     * info carries an id.
     */
    public static void start(Context context, GoodsInfo info, int type) {
        Intent i = new Intent(context, AddGoodsActivity.class);
        i.putExtra("info", info);
        i.putExtra("type", type);
        context.startActivity(i);
    }

    /**
     * Opens an empty form in choose mode; on a successful save the created product comes back to
     * the caller as the "select_goods" extra.
     */
    public static void start(Activity context, int requestCode) {
        Intent i = new Intent(context, AddGoodsActivity.class);
        i.putExtra("choose", true);
        context.startActivityForResult(i, requestCode);
    }

    @Override
    protected int getLayout() {
        return R.layout.kdb_activity_add_goods;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // In choose mode, submit asks the server to send the saved product back via
        // is_res_back_info.
        choose = getIntent().getBooleanExtra("choose", false);
        et_name = $(R.id.et_name);
        et_number = $(R.id.et_number);
        et_spec = $(R.id.et_spec);
        et_sale_price = $(R.id.et_sale_price);
        et_price = $(R.id.et_price);
        et_box_count = $(R.id.et_box_count);
        et_material = $(R.id.et_material);
        et_color = $(R.id.et_color);
        et_wrap = $(R.id.et_wrap);
        et_volumn = $(R.id.et_volumn);
        et_weight = $(R.id.et_weight);
        et_remark = $(R.id.et_remark);
        et_all_count = $(R.id.et_all_count);
        rb_up = $(R.id.rb_up);
        rb_down = $(R.id.rb_down);
        ll_supply_time = $(R.id.ll_supply_time);
        ll_start_time = $(R.id.ll_start_time);
        ll_end_time = $(R.id.ll_end_time);
        tv_supply_time = $(R.id.tv_supply_time);
        tv_start_time = $(R.id.tv_start_time);
        tv_end_time = $(R.id.tv_end_time);
        ll_choose_type = $(R.id.ll_choose_type);
        tv_goods_type = $(R.id.tv_goods_type);
        RecyclerView rv_image = $(R.id.rv_image);
        ll_supply_time.setOnClickListener(this);
        ll_start_time.setOnClickListener(this);
        ll_end_time.setOnClickListener(this);
        ll_choose_type.setOnClickListener(this);
        rv_image.setLayoutManager(new GridLayoutManager(this, 4));
        adapter = new ImageSelectAdapter();
        rv_image.setAdapter(adapter);
        // The adapter reports add and preview taps here; adding goes through the storage
        // permission on SDK levels above JELLY_BEAN, otherwise straight to the picker popup.
        adapter.setEventListener(new ImageSelectAdapter.EventListener() {
            @Override
            public void onSelect(int count) {
                mCount = count;
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                    requestPermission(REQUEST_CODE_SELECT, new String[]{"android.permission.READ_EXTERNAL_STORAGE",
                            "android.permission.WRITE_EXTERNAL_STORAGE"});
                } else
                    selectImage();
            }

            @Override
            public void onPreview(int position) {
                // The preview receives the image paths in adapter order, so position indexes the
                // same entry in both lists.
                ArrayList<String> list = new ArrayList<>();
                for (ImageSelectAdapter.ImageInfo image : adapter.images) {
                    list.add(image.image);
                }
                ImagePreviewFragment fragment = ImagePreviewFragment.newInstance(list, position);
                fragment.setImageInfo(adapter.images);
                fragment.show(getSupportFragmentManager(), "o.o");
            }
        });
        $(R.id.iv_back).setOnClickListener(this);
        $(R.id.tv_ok).setOnClickListener(this);
        // type is read only when product info is present, so a choose-mode launch keeps type 0.
        goodsInfo = getIntent().getParcelableExtra("info");
        if (goodsInfo != null) {
            type = getIntent().getIntExtra("type", 0);
        }
        show(goodsInfo);

        // Restores the capture path after the activity was recreated, so the camera and crop
        // results can still find the file.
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
    public void onClick(View view) {
        // The back arrow goes through onBackPressed, so it also shows the exit confirmation.
        switch (view.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.ll_choose_type:
                Intent intent = new Intent(this, ChooseTypeActivity.class);
                // Request code 1 is handled in onActivityResult as the category result, which
                // carries "name" and "id".
                startActivityForResult(intent, 1);
                break;
            case R.id.ll_supply_time:
                // An empty field opens the picker blank; otherwise the current weekday text is
                // passed as "weekdata" so the picker can show it.
                if (tv_supply_time.getText().toString().length() == 0 || tv_supply_time.getText().toString() == null)
                    startActivityForResult(new Intent(this, ChooseSupplyTimeActivity.class), REQUEST_CODE_CHOOSESUPPLYTIME);
                else {
                    Intent supplyIntent = new Intent(this, ChooseSupplyTimeActivity.class);
                    supplyIntent.putExtra("weekdata", tv_supply_time.getText().toString());
                    startActivityForResult(supplyIntent, REQUEST_CODE_CHOOSESUPPLYTIME);
                }
                break;
            case R.id.ll_start_time:
                // select_type is set before chooseData because the shared picker's listener reads
                // it at selection time to decide which field to fill.
                select_type = 0;
                chooseData();
                break;
            case R.id.ll_end_time:
                select_type = 1;
                chooseData();
                break;
            case R.id.tv_ok:
                check();
                break;
        }
    }


    /**
     * 判断是否为空
     *
     * @param str 字符
     * @return 是否为空
     */
    private boolean empty(CharSequence str) {
        // A literal "0" also counts as empty, so numeric fields that are zero stay blank; for
        // example box_amount 0 becomes "0" and is not shown.
        return str == null || str.length() == 0 || "0".contentEquals(str);
    }

    /**
     * 将商品信息显示
     */
    private void show(GoodsInfo info) {
        // Leaves the form blank for a new product; it also sets the title, choosing the text by
        // type 1 versus other values.
        if (info == null)
            return;
        if (type == 1) {
            ((TextView) $(R.id.tv_title)).setText("从产品库新建产品");
        } else {
            ((TextView) $(R.id.tv_title)).setText("编辑产品信息");
        }
        if (checkInfo(info.name))
            et_name.setText(info.name);
        if (checkInfo(info.product_no))
            et_number.setText(info.product_no);
        if (checkInfo(info.size))
            et_spec.setText(info.size);
        if (checkInfo(info.category_name))
            tv_goods_type.setText(info.category_name);
        if (checkInfo(info.untax_price))
            et_sale_price.setText(info.untax_price);
        if (checkInfo(info.cost_price))
            et_price.setText(info.cost_price);
        // Numeric fields are turned into strings before the check, so a value of 0 is treated as
        // missing.
        if (checkInfo(info.box_amount + ""))
            et_box_count.setText(info.box_amount + "");
        if (checkInfo(info.texture))
            et_material.setText(info.texture);
        if (checkInfo(info.colour))
            et_color.setText(info.colour);
        if (checkInfo(info.pack))
            et_wrap.setText(info.pack);
        // The inner empty test repeats the checkInfo result, so the text is always the value
        // itself here.
        if (checkInfo(info.volume))
            et_volumn.setText(empty(info.volume) ? null : info.volume);
        if (checkInfo(info.weight))
            et_weight.setText(empty(info.weight) ? null : info.weight);
        if (checkInfo(info.remark))
            et_remark.setText(info.remark);

        if (checkInfo(info.storage_cur_num + ""))
            et_all_count.setText(info.storage_cur_num + "");
        if (checkInfo(info.supply_start_time))
            tv_start_time.setText(empty(info.supply_start_time) ? null : info.supply_start_time);
        if (checkInfo(info.supply_end_time))
            tv_end_time.setText(empty(info.supply_end_time) ? null : info.supply_end_time);
        // The stored days come as comma-separated numbers; statusToWeek turns "1,3" into "周一 周三 ",
        // the format getWeekStatus reads back on submit.
        if (checkInfo(info.week_status))
            tv_supply_time.setText(statusToWeek(info.week_status));
        if (checkInfo(info.status)) {
            // Only "1" means on sale; any other non-empty status checks the off-sale button.
            boolean isup = "1".equals(info.status);
            rb_up.setChecked(isup);
            rb_down.setChecked(!isup);
        }

        if (checkInfo(info.category_id)) {
            // category_id must be a decimal integer here, or parseInt throws; if it is absent, the
            // field keeps 0 until a category is picked.
            category_id = Integer.parseInt(info.category_id);
        }

        // Cover ids are paired by index with product_imgs, so both must be in the same order and
        // product_imgs needs at least as many entries as there are ids.
        if (info.cover_ids != null && info.cover_ids.length() > 0) {
            String[] ids = info.cover_ids.split(",");
            List<ImageSelectAdapter.ImageInfo> images = new ArrayList<>();
            for (int i = 0; i < ids.length; i++) {
                images.add(new ImageSelectAdapter.ImageInfo(ids[i], info.product_imgs.get(i).img, 0, true));
            }
            adapter.setData(images);
        }
    }

    /**
     * 正常字符判断
     *
     * @param str 字符
     * @return 是否为空
     */
    private boolean checkInfo(String str) {
        return str != null && !empty(str);
    }

    /**
     * 检查必填项
     */
    private void check() {
        // Required fields are checked in form order and only the first missing one is reported;
        // values are checked by the inherited isEmpty.
        if (isEmpty(et_name.getText())) {
            ToastUtil.getInstance().show("请填写品名");
            return;
        }

        if (isEmpty(et_number.getText())) {
            ToastUtil.getInstance().show("请填写货号");
            return;
        }

        if (isEmpty(et_sale_price.getText())) {
            ToastUtil.getInstance().show("请填写单价");
            return;
        }

        if (isEmpty(et_all_count.getText())) {
            ToastUtil.getInstance().show("请填写总数量");
            return;
        }

        if (isEmpty(et_box_count.getText())) {
            ToastUtil.getInstance().show("请填写装箱量");
            return;
        }

        if (isEmpty(tv_goods_type.getText())) {
            ToastUtil.getInstance().show("请选择分类");
            return;
        }

        // uploadImage shows the loading state itself and calls submit once every image has an id;
        // without images, submit runs directly.
        if (adapter.images.size() > 0)
            uploadImage(adapter.images);
        else {
            loading(true);
            submit();
        }
    }


    private void chooseData() {
        // Hides the keyboard first so it does not cover the picker; any failure in doing so is
        // only logged.
        try {
            if (imm == null)
                imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            View v = getCurrentFocus();
            if (v != null) {
                IBinder iBinder = v.getWindowToken();
                if (iBinder != null)
                    imm.hideSoftInputFromWindow(iBinder, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The picker is built once and reused, so its range is fixed from the moment of the first
        // opening.
        if (pickerView == null) {

            Calendar startDate = Calendar.getInstance();
            final Calendar endDate = Calendar.getInstance();
            Calendar currentDate = Calendar.getInstance();
            // The upper bound of the range comes from TimeUtil.getBeforDay(-30), and the lower
            // bound is the moment of first opening.
            endDate.setTime(TimeUtil.toDate(TimeUtil.getBeforDay(-30)));
            TimePickerView.OnTimeSelectListener listener = (date, view) -> {
                if (select_type == 0) {
                    // Stores minute precision in the "yyyy-MM-dd HH:mm" pattern, and this text is
                    // sent unchanged as supply_start_time or supply_end_time.
                    tv_start_time.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date));
                } else if (select_type == 1) {
                    tv_end_time.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date));
                }
            };
            // The type flags show year, month, day, hour and minute but not seconds, which matches
            // the pattern used in the listener.
            pickerView = new TimePickerView.Builder(this, listener)
                    .setType(new boolean[]{true, true, true, true, true, false})
                    .setCancelText(getString(R.string.cancle))
                    .setSubmitText(getString(R.string.ok))
                    .setContentSize(18)
                    .setTitleSize(20)
                    .setTitleText(getString(com.norvavel.sxyx.R.string.please_select))
                    .setOutSideCancelable(true)
                    .setTitleColor(0xff1a1a1a)
                    .setSubmitColor(0xff1a1a1a)
                    .setCancelColor(0xff1a1a1a)
                    .setTitleBgColor(0xfff0f0f0)
                    .setBgColor(0xFFFFFFFF)
                    .setDate(currentDate)
                    .setRangDate(startDate, endDate)
                    .setLabel("-", "-", "", ":", "", "")
                    .isCenterLabel(true)
                    .build();

        }
        pickerView.show();
    }

    private void selectImage() {
        //隐藏输入法
        try {
            if (imm == null)
                imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            View v = getCurrentFocus();
            if (v != null) {
                IBinder iBinder = v.getWindowToken();
                if (iBinder != null)
                    imm.hideSoftInputFromWindow(iBinder, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The popup is created once; its gallery and camera choices lead to ImageSelectHelper or
        // to the camera permission request.
        if (popupWindow == null) {
            popupWindow = new SelectPopupWindow(this);
            popupWindow.setOnItemClickListener(new SelectPopupWindow.OnItemClickListener() {
                @Override
                public void onGallery() {
                    ImageSelectHelper.getInstance().select(AddGoodsActivity.this, mCount, new ImageSelectHelper.OnSelectListener() {

                        @Override
                        public void onComplete(List<String> data) {
                            // At a count of 9 the picked images replace the adapter's list; at any
                            // other count they are added to it.
                            if (mCount == 9) {
                                List<ImageSelectAdapter.ImageInfo> images = new ArrayList<>();
                                for (String image : data) {
                                    images.add(new ImageSelectAdapter.ImageInfo(image, 0));
                                }
                                adapter.setData(images);
                            } else {
                                List<ImageSelectAdapter.ImageInfo> images = new ArrayList<>();
                                for (String image : data) {
                                    images.add(new ImageSelectAdapter.ImageInfo(image, 0));
                                }
                                adapter.addData(images);
                            }
                        }

                        @Override
                        public void onError() {
                        }
                    });
                }

                @Override
                public void onCamera() {
                    requestPermission(REQUEST_CODE_CAMERA, new String[]{"android.permission.CAMERA"});
                }
            });
        }
        popupWindow.show(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    private void camera() {
        // A fresh random name in the external cache, so each capture gets its own file.
        image_temp = new File(getExternalCacheDir(), UUID.randomUUID().toString() + ".png");
        Uri uri;
        // From Android N on, a FileProvider content URI with read and write grants is passed to
        // the camera; older versions get a plain file URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", image_temp);
        else
            uri = Uri.fromFile(image_temp);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        // The capture is written to image_temp instead of being returned as data, so
        // onActivityResult reads the file, not the Intent.
        intent.putExtra("output", uri);
        startActivityForResult(intent, REQUEST_CODE_CAMERA);
    }

    private void crop(File file) {
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
        else
            uri = Uri.fromFile(file);
        // Crops in place: the output URI is the same file as the input, so after REQUEST_CODE_CROP
        // image_temp holds the cropped image.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.setDataAndType(uri, "image/*");
        //裁剪
        intent.putExtra("crop", "true");
        //缩放
        intent.putExtra("scale", true);
        //不要人脸检测
        intent.putExtra("noFaceDetection", true);
        //接收数据
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("output", uri);
        try {
            startActivityForResult(intent, REQUEST_CODE_CROP);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            adapter.addData(file.getAbsolutePath());
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);

        // Each granted request code continues the action that asked for it: storage leads to
        // selectImage, camera leads to camera.
        if (requestCode == REQUEST_CODE_SELECT)
            selectImage();
        if (requestCode == REQUEST_CODE_CAMERA)
            camera();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        super.onPermissionsDenied(requestCode, perms);
        // Only the camera denial gets an explanation dialog, and confirming asks again; a storage
        // denial ends silently.
        if (requestCode == REQUEST_CODE_CAMERA) {
            DialogHelper.show(this, com.norvavel.sxyx.R.string.request_camera_permission_tip, R.string.ok,
                    com.norvavel.sxyx.R.string.empty, new DialogHelper.DialogHelperCallback() {
                @Override
                public void onConfirm() {
                    requestPermission(REQUEST_CODE_CAMERA, new String[]{"android.permission.CAMERA"});
                }

                @Override
                public void onCancel() {

                }
            });
        }
    }


    /**
     * 上传图片
     *
     * @param files 图片文件
     */
    private void uploadImage(List<ImageSelectAdapter.ImageInfo> files) {
        loading(true);
        // A new list on every attempt, so ids from a failed earlier try are not counted again.
        iamge_ids = new ArrayList<>();
        List<ImageSelectAdapter.ImageInfo> images = new ArrayList<>();
        for (ImageSelectAdapter.ImageInfo image : files) {
            try {
                // Entries flagged is_url already have a server id and are reused; the rest are
                // local files that still need uploading.
                if (image.is_url) {
                    iamge_ids.add(image.id);
                } else {
                    images.add(image);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (images.size() == 0) {
            submit();
            return;
        }
        // only local images need compressing and uploading; already uploaded ones keep their ids
        for (int i = 0; i < images.size(); i++) {
            ImageSelectAdapter.ImageInfo info = images.get(i);
            float imageRotation = info.rotation;
            // Each image gets its own random jpg target, so parallel compressions do not overwrite
            // one another.
            File target = new File(getExternalCacheDir(), UUID.randomUUID().toString() + ".jpg");
            ImageCompressHelper.process(new File(info.image), target, imageRotation, new ImageCompressHelper.OnCompletionListener() {
                @Override
                public void onSuccess(File file) {
                    Log.e("ImageCompress", "onSuccess() " + file);
                    List<File> uploadFiles = new ArrayList<>();
                    uploadFiles.add(file);
                    // Each compressed file is uploaded alone under the "fileList" form name.
                    HttpManager.getInstance().uploadFile(KdbAPI.UPLOAD_IMAGE, "fileList", uploadFiles, new HttpManager.UploadImageCallback() {
                        @Override
                        public void onFail() {
                            loading(false);
                            ToastUtil.getInstance().show(com.norvavel.sxyx.R.string.upload_fail);
                        }

                        @Override
                        public void onError(String error) {
                            loading(false);
                            ToastUtil.getInstance().show(com.norvavel.sxyx.R.string.upload_fail);
                        }

                        @Override
                        public void onSuccess(Object response) {
                            UploadImageInfo info = HttpManager.getInstance().parse((String) response, UploadImageInfo.class);
                            // The ids of new uploads are appended in the order their success
                            // callbacks arrive.
                            iamge_ids.add(info.getId());
                            // submit fires only when the id count reaches the total image count;
                            // for example, with 2 existing and 3 new images it fires on the third
                            // upload success.
                            if (iamge_ids.size() == files.size())
                                submit();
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
    }


    private void submit() {
        boolean isAdd;
        // Update only when the passed product has an id; type 1 below still forces creation, for
        // example to copy a product from the library.
        if (goodsInfo != null && !isEmpty(goodsInfo.id)) {
            isAdd = false;
        } else
            isAdd = true;

        if (type == 1)
            isAdd = true;

        // Ids are joined with a trailing comma, so ids a and b become "a,b,".
        StringBuilder sb = new StringBuilder();
        if (iamge_ids != null && iamge_ids.size() > 0) {
            for (String id : iamge_ids) {
                sb.append(id).append(',');
            }
        }
        HttpManager.post()
                .url(isAdd ? KdbAPI.ADD_PRODUCT : KdbAPI.UPDATE_PRODUCT)
                .addParams("id", isAdd ? null : goodsInfo.id)
                .addParams("name", et_name.getText().toString())
                .addParams("product_no", et_number.getText().toString())
                .addParams("size", et_spec.getText().toString())
                .addParams("colour", et_color.getText().toString())
                .addParams("untax_price", et_sale_price.getText().toString())
                .addParams("cost_price", et_price.getText().toString())
                .addParams("texture", et_material.getText().toString())
                .addParams("package", et_wrap.getText().toString())
                .addParams("box_amount", et_box_count.getText().toString())
                .addParams("volume", et_volumn.getText().toString())
                .addParams("weight", et_weight.getText().toString())
                .addParams("remark", et_remark.getText().toString())
                .addParams("cover_ids", sb.toString())
                .addParams("status", rb_up.isChecked() ? "1" : "0")
                .addParams("is_res_back_info", choose ? "1" : "0")
                .addParams("week_msg", getWeekStatus(tv_supply_time.getText().toString()))
                .addParams("storage_cur_num", et_all_count.getText().toString())
                .addParams("supply_start_time", tv_start_time.getText().toString())
                .addParams("supply_end_time", tv_end_time.getText().toString())
                .addParams("category_id", String.valueOf(category_id))
                .execute(new HttpManager.ResponseCallback<GoodsBackInfo>() {
                    @Override
                    public void onFail() {
                        loading(false);
                        ToastUtil.getInstance().showNetError();
                    }

                    @Override
                    public void onError(String error) {
                        loading(false);
                    }

                    @Override
                    public void onSuccess(GoodsBackInfo info) {
                        loading(false);
                        // In choose mode the server's res_back_info is handed back to the caller;
                        // otherwise listeners are told through EventBus that a product was added
                        // or edited.
                        if (choose) {
                            try {
                                GoodsInfo goodsInfo = info == null ? null : info.res_back_info;
                                Intent intent = new Intent();
                                intent.putExtra("select_goods", goodsInfo);
                                setResult(Activity.RESULT_OK, intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            EventBus.getDefault().post(EventCenter.create(EventCenter.EVENT_ADD_EDIT_GOODS));
                        }
                        // Finishes in both modes; if building the result fails in choose mode, the
                        // activity still closes without a result.
                        finish();
                    }
                });
    }

    private List<weekStatus> mlist;

    /**
     * One weekday entry; Gson serializes its week_status number and week_name label into the
     * week_msg parameter.
     */
    private class weekStatus {
        private String week_status;
        private String week_name;

        public weekStatus(String week_status, String week_name) {
            setWeek_status(week_status);
            setWeek_name(week_name);
        }

        public String getWeek_status() {
            return week_status;
        }

        public void setWeek_status(String week_status) {
            this.week_status = week_status;
        }

        public String getWeek_name() {
            return week_name;
        }

        public void setWeek_name(String week_name) {
            this.week_name = week_name;
        }
    }

    /**
     * Splits the text on single spaces and maps each weekday name to "1" through "7"; other tokens
     * are skipped. For example, "周一 周三 " gives two entries, numbered 1 and 3, and an empty text
     * gives "[]".
     */
    private String getWeekStatus(String dataName) {
        mlist = new ArrayList<>();
        String[] split = dataName.split(" ");
        for (int i = 0; i < split.length; i++) {
            if (split[i].equals("周一")) {
                mlist.add(new weekStatus("1", split[i]));
            } else if (split[i].equals("周二")) {
                mlist.add(new weekStatus("2", split[i]));
            } else if (split[i].equals("周三")) {
                mlist.add(new weekStatus("3", split[i]));
            } else if (split[i].equals("周四")) {
                mlist.add(new weekStatus("4", split[i]));
            } else if (split[i].equals("周五")) {
                mlist.add(new weekStatus("5", split[i]));
            } else if (split[i].equals("周六")) {
                mlist.add(new weekStatus("6", split[i]));
            } else if (split[i].equals("周日")) {
                mlist.add(new weekStatus("7", split[i]));
            }
        }
        Gson gson = new Gson();
        return gson.toJson(mlist);
    }

    private String statusToWeek(String weekStatus) {
        // Reverse of getWeekStatus: each number from 1 to 7 becomes its name followed by a space,
        // and unknown numbers are dropped.
        if (weekStatus == null) return "";
        String[] weekList = weekStatus.split(",");
        StringBuilder sb = new StringBuilder();
        for (String s : weekList) {
            if (s.equals("1")) {
                sb.append("周一").append(" ");
            } else if (s.equals("2")) {
                sb.append("周二").append(" ");
            } else if (s.equals("3")) {
                sb.append("周三").append(" ");
            } else if (s.equals("4")) {
                sb.append("周四").append(" ");
            } else if (s.equals("5")) {
                sb.append("周五").append(" ");
            } else if (s.equals("6")) {
                sb.append("周六").append(" ");
            } else if (s.equals("7")) {
                sb.append("周日").append(" ");
            }
        }
        return sb.toString();
    }

    @Override
    public void onBackPressed() {
        // Leaving always needs confirmation, so unsaved edits are not lost by accident.
        DialogHelper.show(this, "确定要退出编辑?", "确定", "取消", new DialogHelper.DialogHelperCallback() {
            @Override
            public void onConfirm() {
                AddGoodsActivity.super.onBackPressed();
            }

            @Override
            public void onCancel() {

            }
        });
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded first and whatever the outcome, so ImageSelectHelper gets its own gallery
        // results; cancelled results go no further.
        ImageSelectHelper.getInstance().onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {

            if (requestCode == REQUEST_CODE_CAMERA) {
                // The capture is not added directly; it goes through crop, and the crop result or
                // the missing-cropper fallback adds it.
                crop(image_temp);
            } else if (requestCode == REQUEST_CODE_CROP) {
                adapter.addData(image_temp.getAbsolutePath());
            } else if (requestCode == 1) {
                tv_goods_type.setText(data.getStringExtra("name"));
                // With no "id" extra the category becomes -1, which is then sent as category_id.
                category_id = data.getIntExtra("id", -1);
            } else if (requestCode == REQUEST_CODE_CHOOSESUPPLYTIME) {
                tv_supply_time.setText(data.getStringExtra("time"));
            }
        }
    }
}
