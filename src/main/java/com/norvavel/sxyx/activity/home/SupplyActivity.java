/*
 * Collects and publishes a supply listing: pictures, title, description, goods type, minimum
 * order, deadline, deposit, address and a return switch. init wires the views, and when a
 * supply_id arrives in the intent, getDetail pre-fills the form from the server. Pressing publish
 * runs check, then syncIfShowDialog, then realSubmit and uploadImage, and finally submit; each
 * stage starts the next only after its validation or network callback finishes. Pictures come from
 * a gallery helper or from a camera-then-crop chain whose target file is kept in image_temp across
 * activity recreation. Pickers, child screens and the layout listener write their results into
 * shared fields that submit reads at the end.
 */
package com.norvavel.sxyx.activity.home;

import android.Manifest;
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
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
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
import com.norvavel.sxyx.bean.HomeSupplyDetailResponse;
import com.norvavel.sxyx.bean.JobResponse;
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
import com.norvavel.sxyx.util.dialog.UpdateJobDialogFragment;
import com.norvavel.sxyx.widget.SwitchButton;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

public class SupplyActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener {
    /**
     * Request codes: SELECT and CAMERA are permission requests routed to
     * onPermissionsGranted/Denied, and CAMERA, CROP and GOODS_TYPE are also matched in
     * onActivityResult.
     */
    private static final int REQUEST_CODE_SELECT = 1;
    private static final int REQUEST_CODE_CAMERA = 6;
    private static final int REQUEST_CODE_CROP = 8;
    private static final int REQUEST_GOODS_TYPE = 9;
    public static void start(Context context) {
        context.startActivity(new Intent(context, SupplyActivity.class));
    }

    public static void start(Context context, String supply_id, boolean isEdit) {
        Intent intent = new Intent(context, SupplyActivity.class);
        intent.putExtra("supply_id", supply_id);
        intent.putExtra("isEdit", isEdit);
        context.startActivity(intent);
    }

    private View layout_root;
    private RecyclerView rv_image;
    private ImageSelectAdapter adapter;
    private EditText et_title;
    private TextView tv_goods_type;
    private EditText et_number;
    private TextView tv_deadline;
    private EditText et_downpayment;
    private TextView tv_add;
    private EditText et_address;
    private EditText et_note;
    private SwitchButton switchButton;
    private View space;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    private TimePickerView pickerView;
    /**
     * Chooses which field the date picker's listener fills; only 0 is handled, which writes the
     * deadline text.
     */
    private int type;
    private SelectPopupWindow popupWindow;
    /**
     * Count that the adapter passes to onSelect; it goes to the gallery helper, and the value 9
     * makes the picked list replace the adapter's images instead of being appended.
     */
    private int mCount;
    /**
     * type_id and product_id come back from SelectGoodsSupplyActivity or from the detail response,
     * and are sent back to that screen when it is reopened so it can show the current choice.
     */
    private String type_id;
    /**
     * Non-empty when editing or re-sending an existing supply; it triggers getDetail in init and
     * adds supply_id (and possibly resendType) to the publish request.
     */
    private String supply_id;
    private HttpManager.ResponseCallback<HomeSupplyDetailResponse> callback;
    private String product_id;
    /**
     * Label id sent with the publish request; set by onNewIntent or by the detail response.
     */
    private String label_sys_id;
    private boolean isEdit;
    private ArrayList<GoodsTypeActivity.GoodsTypeInfo> selected;
    /**
     * Destination file for the camera shot and the crop output. It is saved in onSaveInstanceState
     * so the path survives if the activity is recreated while the camera app is in front.
     */
    private File image_temp;
    /**
     * Names of the uploaded images in submission order; uploadImage replaces this list on every
     * run, and submit joins it with commas.
     */
    private List<String> iamge_url;
    /**
     * Last EditText that gained focus, recorded by onFocusChange.
     */
    private EditText cur_focus;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        Log.e("onNewIntent()", "intent: " + intent);
        // A new intent delivered to this running activity carries the chosen classification text
        // and label id, which overwrite the goods type row and label_sys_id.
        String classification = intent.getStringExtra("classification");
        tv_goods_type.setText(classification);
        label_sys_id = intent.getStringExtra("label_sys_id");

    }

    @Override
    protected void init(Bundle savedInstanceState) {
        StatusBarUtil.setColor(this, Color.TRANSPARENT);
        ((TextView) $(R.id.tv_title)).setText(R.string.provide_goods);
        layout_root = $(R.id.layout_root);
        space = $(R.id.space);
        rv_image = $(R.id.rv_image);

        et_title = $(R.id.et_title);
        tv_goods_type = $(R.id.tv_goods_type);
        tv_deadline = $(R.id.tv_deadline);
        et_number = $(R.id.et_number);
        et_downpayment = $(R.id.et_downpayment);
        tv_add = $(R.id.tv_add);
        et_address = $(R.id.et_address);
        switchButton = $(R.id.switchButton);
        et_note = $(R.id.et_note);
        TextView tv_count = $(R.id.tv_count);

        $(R.id.iv_back).setOnClickListener(this);
        $(R.id.layout_goods_type).setOnClickListener(this);
        $(R.id.layout_deadline).setOnClickListener(this);
        $(R.id.layout_add).setOnClickListener(this);
        $(R.id.tv_publish).setOnClickListener(this);

        // Four-column grid of picture thumbnails; the adapter reports taps through the listener
        // below.
        rv_image.setLayoutManager(new GridLayoutManager(this, 4));
        adapter = new ImageSelectAdapter();
        rv_image.setAdapter(adapter);
        adapter.setEventListener(new ImageSelectAdapter.EventListener() {
            @Override
            public void onSelect(int count) {
                mCount = count;
                // On newer platform levels, storage permissions are requested first, and
                // selectImage runs from onPermissionsGranted; older levels open the picker
                // directly.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                    requestPermission(REQUEST_CODE_SELECT, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE});
                } else {
                    selectImage();
                }
            }

            @Override
            public void onPreview(int position) {
                ArrayList<String> imagePaths = new ArrayList<>();
                // The preview gets every image path in adapter order, together with the ImageInfo
                // list, so position indexes the same list the grid shows.
                for (ImageSelectAdapter.ImageInfo info : adapter.images) {
                    imagePaths.add(info.image);
                }
                ImagePreviewFragment fragment = ImagePreviewFragment.newInstance(imagePaths, position);
                fragment.setImageInfo(adapter.images);
                fragment.show(getSupportFragmentManager(), "o.o");
            }
        });

        // The 500-character limit and the counter below share the number 500; typing 120
        // characters shows "380/500".
        et_note.setFilters(new InputFilter[]{new InputFilter.LengthFilter(500)});
        et_note.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                tv_count.setText((500 - s.length()) + "/500");
            }
        });


        // Detects the soft keyboard from the gap between the root view height and the bottom of
        // the visible frame, and pads the form with the space view so lower fields can scroll
        // above the keyboard.
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                layout_root.getWindowVisibleDisplayFrame(r);

                int screenHeight = layout_root.getRootView()
                        .getHeight();
                // Example: root height 1920 and visible bottom 1100 give keypadHeight 820, which
                // exceeds 1920/3 = 640, so the space becomes 820 tall and visible; a gap of 100 (a
                // navigation bar, say) stays under the threshold and hides it.
                int keypadHeight = screenHeight - r.bottom;
                boolean flag = keypadHeight > screenHeight / 3;

                if (flag) {

                    space.getLayoutParams().height = keypadHeight;
                    space.setVisibility(View.VISIBLE);
                } else {
                    space.setVisibility(View.GONE);
                }

            }
        };
        // Registered here and removed in onDestroy so the listener does not outlive the views it
        // resizes.
        layout_root.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        et_title.requestFocus();
        // Both extras come from the three-argument start method; the one-argument start leaves
        // supply_id null and isEdit false, which gives an empty form.
        isEdit = getIntent().getBooleanExtra("isEdit", false);
        supply_id = getIntent().getStringExtra("supply_id");
        if (!isEmpty(supply_id)) {
            getDetail(supply_id);
        }

        // Only title, note and address get the focus listener, so those three are the fields
        // checked for Chinese text when they lose focus.
        et_title.setOnFocusChangeListener(this);
        et_note.setOnFocusChangeListener(this);
        et_address.setOnFocusChangeListener(this);

        // Restores the camera target path after recreation so that onActivityResult can still crop
        // and add the photo.
        if (savedInstanceState != null && savedInstanceState.getString("image_temp") != null) {
            image_temp = new File(savedInstanceState.getString("image_temp"));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Skipped when no photo has been started, which is why init checks the key for null.
        if (image_temp != null) {
            outState.putString("image_temp", image_temp.getAbsolutePath());
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        Log.e("onFocusChange()", "v: " + v + " Focus: " + hasFocus);
        // Gaining focus records the field; losing focus only shows a toast when checkChinese
        // matches, and the text is left unchanged.
        if (hasFocus) {
            cur_focus = (EditText) v;
        } else {
            checkChinese((EditText) v);
        }

    }

    @Override
    protected int getLayout() {
        return R.layout.activity_supply;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back: {
                onBackPressed();
            }
            break;
            case R.id.layout_goods_type: {
                // Opens the classification screen; the chosen values come back through onNewIntent
                // rather than onActivityResult.
                GoodsClassificationActivity.start(this, 1, 0, null);
            }
            break;
            case R.id.layout_deadline: {
                // Sets the picker mode before showing it, because the listener is built once and
                // reads type on every selection.
                type = 0;
                chooseData();
            }
            break;
            case R.id.layout_add: {

                // Result is handled in onActivityResult under REQUEST_CODE_ADD_GOODS, which fills
                // type_id, product_id and the product name.
                SelectGoodsSupplyActivity.start(this, type_id, product_id, REQUEST_CODE_ADD_GOODS);
            }
            break;
            case R.id.tv_publish: {

                check();
            }
            break;
            default: {
            }
            break;
        }
    }

    /**
     * @param v
     * @return true-应该转为英文，false-不需要转换
     */
    private boolean checkChinese(EditText v) {

        // True only when the app-wide isChinese flag is false and AppUtil.containChinese reports
        // Chinese text; in Chinese mode it never blocks input.
        boolean containsChinese = !AppApplication.getInstance().isChinese && AppUtil.containChinese(v.getText().toString());
        if (containsChinese) {
            ToastUtil.getInstance().show(R.string.please_input_english);
        }
        return containsChinese;
    }

    /**
     * Shows a loading dialog that cannot be cancelled until a callback fires, then posts supply_id
     * and fills the form from the response. The callback is kept in a field and nulled in
     * onDestroy.
     */
    public void getDetail(String supply_id) {
        loading(true).setCancelable(false);
        callback = new HttpManager.ResponseCallback<HomeSupplyDetailResponse>() {

            @Override
            public void onFail() {
                loading(false);
                ToastUtil.getInstance().showNetError();
            }

            @Override
            public void onError(String info) {
                loading(false);
                ToastUtil.getInstance().show(info);
            }

            @Override
            public void onSuccess(HomeSupplyDetailResponse response) {
                loading(false);
                try {
                    HomeSupplyDetailResponse.DemandDetailInfo bean = response.data;
                    et_title.setText(bean.supply_title);
                    et_note.setText(bean.supply_descript);
                    et_number.setText(bean.min_order);
                    et_downpayment.setText(bean.deposit);
                    et_address.setText(bean.source_address);
                    // The server sends accept_return as a string; only "1" turns the switch on.
                    switchButton.setChecked("1".equals(bean.accept_return));

                    // Goods type and label are replaced only when the response has a non-empty
                    // label id, so an earlier value from onNewIntent is otherwise kept.
                    if (bean.label_sys_id != null && bean.label_sys_id.length() > 0) {
                        label_sys_id = bean.label_sys_id;
                        tv_goods_type.setText(bean.product_type);
                    }

                    // The deadline is restored only in edit mode; when re-sending, the field stays
                    // empty and check makes the user pick a new date.
                    if (isEdit) {
                        tv_deadline.setText(bean.end_time);
                    }

                    tv_add.setText(bean.product_name);
                    product_id = bean.product_id;

                    // Server thumbnails become adapter entries with rotation 0. If these URLs
                    // start with "http", uploadImage keeps them by file name instead of uploading
                    // them again.
                    if (bean.pic_urls != null && bean.pic_urls.size() > 0) {
                        List<ImageSelectAdapter.ImageInfo> list = new ArrayList<>();
                        for (HomeSupplyDetailResponse.ImageInfo imageInfo : bean.pic_urls) {
                            list.add(new ImageSelectAdapter.ImageInfo(imageInfo.thumbnail_pic, 0));
                        }

                        adapter.setData(list);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        HttpManager.post().url(WebAPI.SUPPLYDETAIL).addParams("supply_id", supply_id)
                .execute(callback);
    }

    /**
     * Runs its checks in order and stops at the first failure with a toast: a picture, title,
     * description, goods type, minimum order, deadline, then the Chinese-text checks. Deposit is
     * never required, and the address is checked only when filled in.
     */
    private void check() {

        if (adapter.images.size() == 0) {
            ToastUtil.getInstance().show(R.string.at_least_one_pic);
            return;
        }
        if (isEmpty(et_title.getText())) {
            ToastUtil.getInstance().show(R.string.input_title);
            return;
        }
        if (isEmpty(et_note.getText())) {
            ToastUtil.getInstance().show(R.string.please_input_supply_desc);
            return;
        }
        if (isEmpty(tv_goods_type.getText())) {
            ToastUtil.getInstance().show(R.string.select_goods_type_tip);
            return;
        }
        if (isEmpty(et_number.getText())) {
            ToastUtil.getInstance().show(R.string.input_moq);
            return;
        }
        if (isEmpty(tv_deadline.getText())) {
            ToastUtil.getInstance().show(R.string.please_select_deadline);
            return;
        }
        if (checkChinese(et_title)) {
            return;
        }
        if (checkChinese(et_note)) {
            return;
        }
        if (!isEmpty(et_address.getText())) {
            if (checkChinese(et_address)) {
                return;
            }
        }
        // Passing every check does not publish yet; the user-info lookup runs first and may show a
        // dialog.
        syncIfShowDialog();
    }

    /**
     * Builds the publish request from the current widget text and the fields set by other screens;
     * it runs only after uploadImage has filled iamge_url.
     */
    private void submit() {


        String s = "";
        // Joins the names with commas, so ["a.jpg", "b.jpg"] becomes "a.jpg,b.jpg"; an empty or
        // null list sends an empty string.
        if (iamge_url != null && iamge_url.size() > 0) {
            for (int i = 0; i < iamge_url.size(); i++) {
                if (i > 0) {
                    s += ",";
                }
                s += iamge_url.get(i);
            }
        }
        loading(true);
        HttpManager.Builder builder = HttpManager.post().url(WebAPI.TOPUBLISHSUPPLY)
                .addParams("pic_urls", s)
                .addParams("supply_title", et_title.getText().toString())
                .addParams("supply_descript", et_note.getText().toString())
                .addParams("product_type", tv_goods_type.getText().toString())
                .addParams("label_sys_id", label_sys_id)
                .addParams("min_order", et_number.getText().toString())
                .addParams("end_time", tv_deadline.getText().toString())
                .addParams("product_id", product_id)
                .addParams("deposit", et_downpayment.getText().toString())
                .addParams("source_address", et_address.getText().toString())
                .addParams("accept_return", switchButton.isChecked() ? "1" : "0");

        // Without a supply_id a new supply is created. With one, the id is sent, and resendType
        // "1" is added only when not in edit mode.
        if (supply_id != null && supply_id.length() > 0) {
            builder.addParams("supply_id", supply_id);
            if (!isEdit) {
                builder.addParams("resendType", "1");
            }
        }
        builder
                .execute(new HttpManager.ResponseCallback<BaseResponse>() {
                    @Override
                    public void onFail() {
                        loading(false);
                        ToastUtil.getInstance().showNetError();
                    }

                    @Override
                    public void onError(String info) {
                        loading(false);
                        ToastUtil.getInstance().show(info);
                    }

                    @Override
                    public void onSuccess(BaseResponse response) {
                        loading(false);
                        ToastUtil.getInstance().show(R.string.publish_success);
                        // Other screens learn of the new supply through this EventBus event before
                        // this screen opens the list and finishes.
                        EventBus.getDefault().post(EventCenter.create(EventCenter.EVENT_PUBLISH_SUPPLY_SUCCESS));
                        String goodsType = tv_goods_type.getText().toString();
                        // Opens the list for the first segment of the goods type, so "Fruit>Apple"
                        // gives "Fruit"; text without '>' is passed whole as split[0].
                        String[] split = goodsType.split(">");
                        if (split.length > 0) {
                            SupplyListActivity.start(SupplyActivity.this, split[0]);
                        } else {
                            SupplyListActivity.start(SupplyActivity.this);
                        }

                        finish();
                    }
                });
    }

    /**
     * The popup and its listener are created once and reused; each tap only shows it again at the
     * bottom of the window.
     */
    private void selectImage() {
        if (popupWindow == null) {
            popupWindow = new SelectPopupWindow(this);
            popupWindow.setOnItemClickListener(new SelectPopupWindow.OnItemClickListener() {
                @Override
                public void onGallery() {

                    ImageSelectHelper.getInstance().select(SupplyActivity.this, mCount, new ImageSelectHelper.OnSelectListener() {
                        @Override
                        public void onComplete(List<String> urls) {

                            // The gallery result is turned into ImageInfo entries with rotation 0
                            // and either replaces or extends the adapter list, depending on
                            // mCount.
                            if (SupplyActivity.this.mCount == 9) {

                                List<ImageSelectAdapter.ImageInfo> list = new ArrayList<>();
                                for (String info : urls) {
                                    list.add(new ImageSelectAdapter.ImageInfo(info, 0));
                                }
                                adapter.setData(list);
                            } else {
                                List<ImageSelectAdapter.ImageInfo> list = new ArrayList<>();
                                for (String info : urls) {
                                    list.add(new ImageSelectAdapter.ImageInfo(info, 0));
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

                    // The camera opens only through onPermissionsGranted, after CAMERA is granted.
                    requestPermission(REQUEST_CODE_CAMERA, new String[]{Manifest.permission.CAMERA});

                }
            });
        }
        // Anchored to the decor view so it appears above the whole screen.
        popupWindow.show(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }


    /**
     * Writes each photo to a fresh file in the external cache, named by a random UUID, so shots
     * never overwrite each other.
     */
    private void camera() {


        image_temp = new File(getExternalCacheDir(), UUID.randomUUID().toString() + ".png");

        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", image_temp);
        } else {
            uri = Uri.fromFile(image_temp);

        }

        // The read/write grant flags let the camera app write through the content URI; the result
        // arrives in onActivityResult under REQUEST_CODE_CAMERA, which then calls crop.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

        startActivityForResult(intent, REQUEST_CODE_CAMERA);

    }


    /**
     * Asks a crop activity to edit the photo in place, since the input and EXTRA_OUTPUT point to
     * the same file, so image_temp holds the cropped picture when REQUEST_CODE_CROP returns.
     */
    private void crop(File file) {



        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
        } else {
            uri = Uri.fromFile(file);
        }

        // The crop action is not part of the public SDK, so some devices have no handler for it.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("scale", true);
        intent.putExtra("noFaceDetection", true);//取消人脸识别
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);


        try {
            startActivityForResult(intent, REQUEST_CODE_CROP);
        } catch (ActivityNotFoundException e) {
            // When no crop app exists, the uncropped file is added directly so the photo is not
            // lost.
            e.printStackTrace();
            adapter.addData(file.getAbsolutePath());
        }

    }

    /**
     * Fetched lazily in chooseData to hide the keyboard before the date picker opens.
     */
    private InputMethodManager imm;

    /**
     * Hides the soft keyboard first so it does not cover the picker, then builds the picker once
     * and shows it.
     */
    private void chooseData() {

        // A failure while hiding the keyboard is logged and the picker still opens.
        try {
            if (imm == null) {
                imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            }
            View view = getCurrentFocus();
            if (view != null) {
                IBinder windowToken = view.getWindowToken();
                if (windowToken != null) {
                    imm.hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Built only once, so its range and initial date are fixed when the picker first opens.
        if (pickerView == null) {
            Calendar startDate = Calendar.getInstance();
            Calendar endDate = Calendar.getInstance();
            Calendar selectedDate = Calendar.getInstance();
            // The range runs from the current time to the date TimeUtil returns for -30, and the
            // picker starts at the current date.
            endDate.setTime(TimeUtil.toDate(TimeUtil.getBeforDay(-30)));
            //时间选择器
            TimePickerView.OnTimeSelectListener listener = new TimePickerView.OnTimeSelectListener() {
                @Override
                public void onTimeSelect(Date date, View v) {
                    // The date is stored as text with a four-digit year, two-digit month and
                    // two-digit day; submit sends this string as end_time.
                    if (type == 0) {
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                        tv_deadline.setText(format.format(date));
                    }
                }
            };


            // The boolean array shows only the year, month and day wheels and hides hour, minute
            // and second.
            pickerView = new TimePickerView.Builder(this, listener)
                    .setType(new boolean[]{true, true, true, false, false, false})
                    .setCancelText(getString(R.string.cancle))//取消按钮文字
                    .setSubmitText(getString(R.string.ok))//确认按钮文字
                    .setContentSize(18)//滚轮文字大小
                    .setTitleSize(20)//标题文字大小
                    .setTitleText(getString(R.string.please_select))//标题文字
                    .setOutSideCancelable(true)//点击屏幕，点在控件外部范围时，是否取消显示
                    .setTitleColor(0xFF1A1A1A)//标题文字颜色
                    .setSubmitColor(0xFF1A1A1A)//确定按钮文字颜色
                    .setCancelColor(0xFF1A1A1A)//取消按钮文字颜色
                    .setTitleBgColor(0xFFF0F0F0)//标题背景颜色
                    .setBgColor(Color.WHITE)//滚轮背景颜色
                    .setDate(selectedDate)// 如果不设置的话，默认是系统时间
                    .setRangDate(startDate, endDate)//起始终止年月日设定
                    .setLabel("", "", "", "", "", "")
                    .isCenterLabel(true) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                    .build();

        }
        // Shown on every call, reusing the same instance and its last position.
        pickerView.show();

    }

    /**
     * Resumes the action that requested the permission: SELECT opens the picture source popup, and
     * CAMERA launches the camera.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);

        if (requestCode == REQUEST_CODE_SELECT) {
            selectImage();
        } else if (requestCode == REQUEST_CODE_CAMERA) {
            camera();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        super.onPermissionsDenied(requestCode, perms);
        // Only a camera denial shows a dialog, whose confirm button asks again; a storage denial
        // does nothing here.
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
     * Splits the images into ones already on the server, which are kept by file name, and local
     * files, which are compressed and uploaded one at a time. submit runs once every image has a
     * name.
     */
    private void uploadImage(List<ImageSelectAdapter.ImageInfo> list) {
        loading(true);
        final List<String> urls = new ArrayList<>();
        // The field points at this run's list; callbacks compare against it so an earlier,
        // still-running upload round cannot trigger submit after a new round has started.
        iamge_url = urls;
        List<ImageSelectAdapter.ImageInfo> tobe_upload = new ArrayList<>();
        for (ImageSelectAdapter.ImageInfo info : list) {
            try {
                // For a remote image, only the text after the last '/' is kept, so a path ending
                // in /dir/abc.jpg gives "abc.jpg".
                if (info.image.startsWith("http")) {
                    iamge_url.add(info.image.substring(info.image.lastIndexOf('/') + 1));
                } else {
                    tobe_upload.add(info);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //如果没有新上传的直接发数据
        if (tobe_upload.size() == 0) {
            // With no local images there is nothing to wait for, so the request is sent at once.
            submit();
            return;
        }

        for (int i = 0; i < tobe_upload.size(); i++) {

            ImageSelectAdapter.ImageInfo info = tobe_upload.get(i);
            float rotation = info.rotation;
            // Each local image is compressed to its own random-named JPEG in the cache, with the
            // stored rotation applied.
            File file = new File(getExternalCacheDir(), UUID.randomUUID().toString() + ".jpg");
            ImageCompressHelper.process(new File(info.image), file, rotation, new ImageCompressHelper.OnCompletionListener() {
                @Override
                public void onSuccess(File result) {

                    Log.e("ImageCompress", "onSuccess() " + result);
                    // Uploads run in parallel, so names are appended in completion order, not
                    // adapter order. Any failure hides the loading dialog, shows a toast, and
                    // stops that image from ever reaching the count.
                    HttpManager.getInstance().uploadFile("http://img.upload.example/", result, new HttpManager.ResponseCallback() {
                        @Override
                        public void onFail() {

                            loading(false);
                            ToastUtil.getInstance().show(R.string.upload_fail);
                        }

                        @Override
                        public void onError(String info) {
                            loading(false);
                            ToastUtil.getInstance().show(R.string.upload_fail);
                        }

                        @Override
                        public void onSuccess(Object response) {


                            // The upload response is cast to a String and treated as the stored
                            // file name.
                            urls.add((String) response);
                            // Submits when the count reaches the total image count. Example: 2
                            // remote and 3 local images need all 3 uploads to succeed before 5
                            // names exist.
                            if (urls == iamge_url && urls.size() == list.size()) {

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

    /**
     * Asks the server for the user's entries with type "1" before publishing. A network failure or
     * server error shows a message but still continues to realSubmit.
     */
    public void syncIfShowDialog() {
        HttpManager.post().url(WebAPI.GETUSERINFO)
                .addParams("type", "1")
                .execute(new HttpManager.ResponseCallback<JobResponse>() {
                    @Override
                    public void onFail() {
                        ToastUtil.getInstance().showNetError();
                        realSubmit();
                    }

                    @Override
                    public void onError(String info) {
                        ToastUtil.getInstance().show(info);
                        realSubmit();
                    }

                    @Override
                    public void onSuccess(JobResponse response) {

                        // An empty or missing list shows UpdateJobDialogFragment, and publishing
                        // continues only when that dialog is dismissed.
                        if (response == null || response.data == null || response.data.size() <= 0) {
                            UpdateJobDialogFragment.newInstance().setOnDialogDismissListener(new UpdateJobDialogFragment.OnDialogDismissListener() {
                                @Override
                                public void ondDissMiss() {
                                    realSubmit();
                                }
                            }).show(getSupportFragmentManager(), "ServiceActivity");
                        } else {
                            realSubmit();
                        }
                    }
                });
    }

    /**
     * Uploads from the adapter's live list, so images added or removed before this point are
     * included or left out.
     */
    private void realSubmit() {
        uploadImage(adapter.images);
    }

    /**
     * Back press and the back icon both ask for confirmation, and only the confirm button leaves
     * the screen.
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
     * Calls the base back handling directly; calling onBackPressed from the dialog callback would
     * only reopen the dialog.
     */
    private void onBackPressedSuper() {
        super.onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result is passed to ImageSelectHelper first so its gallery flow can finish, before
        // this screen checks its own request codes.
        ImageSelectHelper.getInstance().onActivityResult(requestCode, resultCode, data);
        Log.e("onActivityResult()", "requestCode: " + requestCode + " resultCode: " + resultCode);
        if (resultCode == RESULT_OK) {
            // REQUEST_CODE_ADD_GOODS is 0, the same value as RESULT_CANCELED. Only results with
            // RESULT_OK reach these branches.
            if (requestCode == REQUEST_CODE_ADD_GOODS) {

                // Stores the chosen product so that publishing sends product_id and reopening the
                // selection screen shows it.
                type_id = data.getStringExtra("type_id");
                product_id = data.getStringExtra("product_id");
                tv_add.setText(data.getStringExtra("name"));
            } else if (requestCode == REQUEST_CODE_CAMERA) {

                // The camera result is not added yet; it goes through crop, and the adapter
                // receives it under REQUEST_CODE_CROP or in crop's fallback.
                crop(image_temp);
            } else if (requestCode == REQUEST_CODE_CROP) {
                // Relies on image_temp set in camera() or restored in init; the crop wrote into
                // that same file.
                adapter.addData(image_temp.getAbsolutePath());
            } else if (requestCode == REQUEST_GOODS_TYPE) {
                // Joins the chosen type names with "/", so two entries "A" and "B" show as "A/B"
                // in the goods type row.
                selected = data.getParcelableArrayListExtra("TypeInfo");
                StringBuilder content = new StringBuilder();
                for (int i = 0; i < selected.size(); i++) {
                    if (i > 0) {
                        content.append("/");
                    }
                    content.append(selected.get(i).type);
                }
                tv_goods_type.setText(content.toString());
            }
        }
    }

    /**
     * Request code for SelectGoodsSupplyActivity, used in onClick and onActivityResult.
     */
    private static final int REQUEST_CODE_ADD_GOODS = 0;

    @Override
    protected void onDestroy() {
        // Removes the keyboard listener, closes the compression helper and drops the detail
        // callback before base teardown.
        layout_root.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
        ImageCompressHelper.close();
        callback = null;
        super.onDestroy();
    }
}
