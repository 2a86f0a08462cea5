/*
 * Lets the user compose a purchase demand and send it to the server, either as a new post or
 * prefilled from an existing one. The form is filled by the user, by picker screens that report
 * back through onActivityResult or onNewIntent, and, when a post id is passed in, by getDetail.
 * Publishing runs in a fixed order: publish validates the form, uploadImage compresses and uploads
 * local pictures while keeping the names of pictures already hosted, and submit sends every field
 * once each picture has a name, then opens the demand list and closes. Pictures come from the
 * gallery helper or from the camera followed by a crop. Permission callbacks gate both paths, and
 * image_temp carries the camera file between those steps.
 */
package com.norvavel.sxyx.activity.home;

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
import com.norvavel.sxyx.activity.home.GoodsTypeActivity.GoodsTypeInfo;
import com.norvavel.sxyx.activity.home.TradeTypeActivity.TradeInfo;
import com.norvavel.sxyx.adapter.ImageSelectAdapter;
import com.norvavel.sxyx.adapter.ImageSelectAdapter.ImageInfo;
import com.norvavel.sxyx.base.BaseActivity;
import com.norvavel.sxyx.bean.BaseResponse;
import com.norvavel.sxyx.bean.HomeDemandDetailResponse;
import com.norvavel.sxyx.fragment.ImagePreviewFragment;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.baselibrary.http.HttpManager.ResponseCallback;
import com.norvavel.sxyx.http.WebAPI;
import com.norvavel.sxyx.util.AppUtil;
import com.norvavel.sxyx.util.EventCenter;
import com.norvavel.sxyx.util.ImageCompressHelper;
import com.norvavel.sxyx.util.ImageSelectHelper;
import com.norvavel.sxyx.util.StatusBarUtil;
import com.norvavel.sxyx.util.TimeUtil;
import com.norvavel.sxyx.util.dialog.DialogHelper;
import com.norvavel.sxyx.util.dialog.SelectPopupWindow;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

/**
 * 采购需求页面
 *
 */
public class DemandActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener {
    /**
     * Request codes shared by the permission callbacks and onActivityResult. REQUEST_CODE_CAMERA
     * is used both as a permission request and as the camera activity request, so each of those
     * callbacks branches on it separately.
     */
    private static final int REQUEST_CODE_SELECT = 0x01;

    private static final int REQUEST_CODE_CAMERA = 0x06;
    private static final int REQUEST_CODE_CROP = 0x08;
    private static final int REQUEST_GOODS_TYPE = 0x09;
    private static final int REQUEST_TRADE_TYPE = 0x0a;

    private ImageSelectAdapter adapter;

    private TextView tv_goods_type, tv_trade, tv_data;
    private EditText et_title, et_spec, et_color, et_material, et_note, et_number;
    private TimePickerView pickerView;

    /**
     * File the camera writes into. crop and the crop result reuse it, and onSaveInstanceState
     * keeps it so it survives the activity being recreated while the camera app is in front.
     */
    private File image_temp;

    /**
     * Set only from a REQUEST_GOODS_TYPE result, where its entries are joined into the goods type
     * text.
     */
    private ArrayList<GoodsTypeInfo> selected;
    private TradeInfo tradeInfo;
    private SelectPopupWindow popupWindow;

    /**
     * Only matters when a post_id is present. If true, getDetail copies the delivery date and
     * submit sends only post_id. If false, the date is left blank to be picked again and submit
     * also adds resendType "1".
     */
    private boolean isEdit;
    /**
     * Filled by getDetail or onNewIntent and sent unchanged by submit. It stays null if neither
     * has supplied one.
     */
    private String label_sys_id;
    private String post_id;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    private View layout_root, space;

    private InputMethodManager imm;
    /**
     * Holds the last of the five listened EditTexts to gain focus.
     */
    private EditText cur_focus;
    /**
     * Kept in a field so that onDestroy can drop the reference to the detail request callback.
     */
    private ResponseCallback<HomeDemandDetailResponse> callback;

    /**
     * Opens an empty form: there are no extras, so isEdit reads false, post_id is null and init
     * skips getDetail.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, DemandActivity.class);
        context.startActivity(intent);
    }

    /**
     * With a post id, init loads that post. isEdit then chooses between editing it and resending
     * it as a new post.
     */
    public static void start(Context context, String post_id, boolean isEdit) {
        Intent intent = new Intent(context, DemandActivity.class);
        intent.putExtra("post_id", post_id);
        intent.putExtra("isEdit", isEdit);
        context.startActivity(intent);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_demand;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        StatusBarUtil.setColor(this, Color.TRANSPARENT);

        TextView tv_count;

        ((TextView) $(R.id.tv_title)).setText(R.string.buy_goods);
        layout_root = $(R.id.layout_root);
        space = $(R.id.space);

        RecyclerView rv_image = $(R.id.rv_image);
        tv_goods_type = $(R.id.tv_goods_type);
        tv_trade = $(R.id.tv_trade);

        tv_data = $(R.id.tv_data);

        et_title = $(R.id.et_title);
        et_spec = $(R.id.et_spec);
        et_color = $(R.id.et_color);
        et_material = $(R.id.et_material);
        et_number = $(R.id.et_number);
        et_note = $(R.id.et_note);
        tv_count = $(R.id.tv_count);

        $(R.id.iv_back).setOnClickListener(this);
        $(R.id.tv_publish).setOnClickListener(this);
        $(R.id.layout_goods_type).setOnClickListener(this);
        $(R.id.layout_trade).setOnClickListener(this);
        $(R.id.layout_data).setOnClickListener(this);

        // Four-column grid of picked pictures. The adapter reports taps on its add slot and on
        // existing pictures through the listener below.
        rv_image.setLayoutManager(new GridLayoutManager(this, 4));
        adapter = new ImageSelectAdapter();
        rv_image.setAdapter(adapter);
        adapter.setEventListener(new ImageSelectAdapter.EventListener() {
            @Override
            public void onSelect(int count) {
                // The count reported by the adapter is kept in mCount. selectImage later passes it
                // to ImageSelectHelper, and the gallery result uses it to choose between replacing
                // and appending.
                mCount = count;

                // Above Jelly Bean, storage permissions are requested first, and selectImage runs
                // from onPermissionsGranted under REQUEST_CODE_SELECT. Older versions open the
                // chooser directly.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                    requestPermission(REQUEST_CODE_SELECT, new String[]{"android.permission.READ_EXTERNAL_STORAGE",
                            "android.permission.WRITE_EXTERNAL_STORAGE"});
                } else {
                    selectImage();
                }
            }

            @Override
            public void onPreview(int position) {
                // The preview gets a list of image paths built from the adapter's entries and,
                // separately, the adapter's own ImageInfo list.
                ArrayList<String> images = new ArrayList<>();
                for (ImageInfo info : adapter.images) {
                    images.add(info.image);
                }
                ImagePreviewFragment previewFragment = ImagePreviewFragment.newInstance(images, position);
                previewFragment.setImageInfo(adapter.images);
                previewFragment.show(getSupportFragmentManager(), "o.o");
            }
        });


        // The 500-character cap matches the counter, which shows what remains. For example, 120
        // typed characters give "380/500".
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

        // Detects the soft keyboard by comparing the visible frame's bottom with the root height.
        // For example, a screen of 1920 with r.bottom at 1100 gives 820, which is above 640 (one
        // third). The space view is then shown at 820 high so the fields can sit above the
        // keyboard, and otherwise it is hidden.
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                layout_root.getWindowVisibleDisplayFrame(r);
                int screenHeight = layout_root.getRootView().getHeight();
                int keypadHeight = screenHeight - r.bottom;
                boolean show = keypadHeight > screenHeight / 3;
                if (show) {
                    space.getLayoutParams().height = keypadHeight;
                    space.setVisibility(View.VISIBLE);
                } else {
                    space.setVisibility(View.GONE);
                }
            }
        };
        layout_root.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        // The title field starts focused, and the focus listeners are attached only after this
        // call.
        et_title.requestFocus();

        isEdit = getIntent().getBooleanExtra("isEdit", false);
        post_id = getIntent().getStringExtra("post_id");
        // A non-empty post_id triggers a network load that overwrites the form fields once it
        // returns.
        if (!isEmpty(post_id)) {
            getDetail(post_id);
        }

        // et_number gets no listener, so it is never language-checked on losing focus, nor by
        // publish.
        et_title.setOnFocusChangeListener(this);
        et_note.setOnFocusChangeListener(this);
        et_spec.setOnFocusChangeListener(this);
        et_color.setOnFocusChangeListener(this);
        et_material.setOnFocusChangeListener(this);

        // Restores the camera file path after recreation, so a camera result arriving afterwards
        // can still find the file.
        if (savedInstanceState != null && savedInstanceState.getString("image_temp") != null) {
            image_temp = new File(savedInstanceState.getString("image_temp"));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only a pending camera file needs saving here. The other form state is not written to
        // outState by this method.
        if (image_temp != null) {
            outState.putString("image_temp", image_temp.getAbsolutePath());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.e("onNewIntent()", "intent: " + intent);
        // Reads a classification and label_sys_id from the incoming intent. If either extra is
        // absent, the goods type text or the label id becomes null, overwriting any earlier value.
        String classification = intent.getStringExtra("classification");
        tv_goods_type.setText(classification);
        label_sys_id = intent.getStringExtra("label_sys_id");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_publish:
                publish();
                break;
            case R.id.layout_goods_type:
                // Of the handlers shown, only onNewIntent reads a classification and label_sys_id
                // from an incoming intent.
                GoodsClassificationActivity.start(this, 0, 0, null);
                break;
            case R.id.layout_trade:
                // Passes the current tradeInfo, which is null until one is chosen or loaded. The
                // result returns under REQUEST_TRADE_TYPE.
                TradeTypeActivity.start(this, REQUEST_TRADE_TYPE, tradeInfo);
                break;
            case R.id.layout_data:
                chooseData();
                break;
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        Log.e("onFocusChange()", "v: " + v + " Focus: " + hasFocus);
        // On losing focus, the field is only warned about; the result of checkChinese is ignored
        // here. publish repeats the check and stops on it.
        if (hasFocus) {
            cur_focus = (EditText) v;
        } else {
            checkChinese((EditText) v);
        }
    }

    /**
     * Returns true, and shows a toast, only when the app is not in Chinese mode and the text
     * contains Chinese. When isChinese is true, the method always returns false without a toast.
     */
    private boolean checkChinese(EditText v) {
        boolean contain_chinese = !AppApplication.getInstance().isChinese && AppUtil.containChinese(v.getText().toString());
        if (contain_chinese) {
            ToastUtil.getInstance().show(R.string.please_input_english);
        }

        return contain_chinese;
    }

    public void getDetail(String post_id) {
        // The loading dialog cannot be cancelled, so the form stays blocked until one of the three
        // callbacks closes it.
        loading(true).setCancelable(false);
        callback = new ResponseCallback<HomeDemandDetailResponse>() {
            @Override
            public void onFail() {
                loading(false);
                ToastUtil.getInstance().showNetError();
            }

            @Override
            public void onError(String msg) {
                loading(false);
                ToastUtil.getInstance().show(msg);
            }

            @Override
            public void onSuccess(HomeDemandDetailResponse response) {
                loading(false);

                // Any exception while copying fields, such as a null response.data, is caught and
                // printed. Fields set before the failure keep their new values.
                try {
                    HomeDemandDetailResponse.DemandDetailInfo demand = response.data;
                    et_title.setText(demand.post_title);
                    et_note.setText(demand.remark);
                    et_number.setText(demand.post_number);
                    et_spec.setText(demand.post_spec);
                    et_color.setText(demand.post_color);
                    et_material.setText(demand.post_material);
                    // The label id and goods type text are replaced only when the post has a
                    // non-empty label id.
                    if (demand.label_sys_id != null && demand.label_sys_id.length() > 0) {
                        label_sys_id = demand.label_sys_id;
                        tv_goods_type.setText(demand.product_type_one);
                    }
                    // The delivery date is carried over only when editing. When resending, the
                    // user must pick a new date before publish will pass.
                    if (isEdit) {
                        tv_data.setText(demand.deliveryTime);
                    }

                    // Server pictures enter the adapter with their thumbnail address and zero
                    // rotation. uploadImage sorts entries by an "http" prefix and keeps only the
                    // file name of those that have it.
                    if (demand.pic_urls != null && demand.pic_urls.size() > 0) {
                        List<ImageInfo> images = new ArrayList<>();
                        for (HomeDemandDetailResponse.ImageInfo info : demand.pic_urls) {
                            images.add(new ImageInfo(info.thumbnail_pic, 0f));
                        }
                        adapter.setData(images);
                    }

                    if (demand.trade != null) {
                        tradeInfo = new TradeInfo();
                        tradeInfo.type = demand.trade_type;
                        tradeInfo.budget = demand.trade.budget;
                        tradeInfo.address = demand.trade.post_address;
                        tradeInfo.dispatch = demand.trade.post_method;
                        tradeInfo.exchange = demand.trade.defray_method;
                        tradeInfo.pay_type = demand.trade.pay_method;
                        tradeInfo.start = demand.trade.port_start;
                        tradeInfo.end = demand.trade.port_end;

                        // Trade types 1, 2 and 3 map to their labels. Any other value leaves the
                        // label at R.string.empty.
                        int txt = R.string.empty;
                        switch (tradeInfo.type) {
                            case 1:
                                txt = R.string.foreign_trade;
                                break;
                            case 2:
                                txt = R.string.domestic_trade;
                                break;
                            case 3:
                                txt = R.string.agent_purchase;
                                break;
                        }
                        tv_trade.setText(txt);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        HttpManager.post().url(WebAPI.SINGLEREQUIREMENTDETAIL).addParams("post_id", post_id).execute(callback);
    }

    /**
     * Checks run in order and the first failure shows its toast and stops. Title and note are
     * always language-checked, while spec, color and material are checked only when filled. Only
     * then are the pictures uploaded.
     */
    private void publish() {
        if (adapter.images.size() == 0) {
            ToastUtil.getInstance().show(R.string.at_least_one_pic);
            return;
        }
        if (isEmpty(et_title.getText())) {
            ToastUtil.getInstance().show(R.string.input_title);
            return;
        }
        if (isEmpty(et_note.getText())) {
            ToastUtil.getInstance().show(R.string.please_input_demand_desc);
            return;
        }
        if (isEmpty(tv_goods_type.getText())) {
            ToastUtil.getInstance().show(R.string.select_goods_type_tip);
            return;
        }
        if (isEmpty(et_number.getText())) {
            ToastUtil.getInstance().show(R.string.please_input_buy_num);
            return;
        }
        if (isEmpty(tv_data.getText())) {
            ToastUtil.getInstance().show(R.string.please_select_deadline);
            return;
        }

        if (checkChinese(et_title)) return;
        if (checkChinese(et_note)) return;
        if (!isEmpty(et_spec.getText()) && checkChinese(et_spec)) return;
        if (!isEmpty(et_color.getText()) && checkChinese(et_color)) return;
        if (!isEmpty(et_material.getText()) && checkChinese(et_material)) return;

        uploadImage(adapter.images);
    }

    private void submit() {
        // Joins the collected names with commas, so ["a.jpg", "b.jpg"] becomes "a.jpg,b.jpg". An
        // empty or null list gives "".
        String image = "";
        if (iamge_url != null && iamge_url.size() > 0) {
            for (int i = 0; i < iamge_url.size(); i++) {
                if (i > 0) image += ",";
                image += iamge_url.get(i);
            }
        }

        HttpManager.Builder builder = HttpManager.post().url(WebAPI.PUBLISHREQUIREMENT)
                .addParams("picUrlArray", image)
                .addParams("post_title", et_title.getText().toString())
                .addParams("remark", et_note.getText().toString())
                .addParams("product_type_one", tv_goods_type.getText().toString())
                .addParams("label_sys_id", label_sys_id)
                .addParams("post_number", et_number.getText().toString())
                .addParams("deliveryTime", tv_data.getText().toString())
                .addParams("post_spec", et_spec.getText().toString())
                .addParams("post_color", et_color.getText().toString())
                .addParams("post_material", et_material.getText().toString());

        // With a post id, the server gets that id. When not editing, resendType "1" is added as
        // well.
        if (post_id != null && post_id.length() > 0) {
            builder.addParams("post_id", post_id);
            if (!isEdit) {
                builder.addParams("resendType", "1");
            }
        }

        // All trade types send trade_type. Only type 1 also sends the budget, address, dispatch,
        // payment and port fields.
        if (tradeInfo != null) {
            builder.addParams("trade_type", "" + tradeInfo.type);
            if (tradeInfo.type == 1) {
                builder.addParams("budget", tradeInfo.budget)
                        .addParams("post_address", tradeInfo.address)
                        .addParams("post_method", tradeInfo.dispatch)
                        .addParams("defray_method", tradeInfo.exchange)
                        .addParams("pay_method", tradeInfo.pay_type)
                        .addParams("port_start", tradeInfo.start)
                        .addParams("port_end", tradeInfo.end);
            }
        }

        // The loading dialog opened in uploadImage is closed by each callback here.
        builder.execute(new ResponseCallback<BaseResponse>() {
            @Override
            public void onFail() {
                loading(false);
                ToastUtil.getInstance().showNetError();
            }

            @Override
            public void onError(String msg) {
                loading(false);
                ToastUtil.getInstance().show(msg);
            }

            @Override
            public void onSuccess(BaseResponse response) {
                loading(false);
                ToastUtil.getInstance().show(R.string.publish_success);
                EventBus.getDefault().post(EventCenter.create(EventCenter.EVENT_PUBLISH_DEMAND_SUCCESS));

                // Takes the first segment before ">", so "Apparel>Shirts" opens the list for
                // "Apparel". Java's split drops trailing empty parts, so only text made wholly of
                // ">" characters gives an empty array and the list is opened without a category.
                String[] classifiction = tv_goods_type.getText().toString().split(">");
                if (classifiction.length > 0) {
                    DemandListActivity.start(DemandActivity.this, classifiction[0]);
                } else {
                    DemandListActivity.start(DemandActivity.this);
                }
                finish();
            }
        });
    }

    /**
     * Count last reported by the adapter's onSelect. It is passed to the gallery helper and
     * compared with 9 when its result returns.
     */
    private int mCount;

    private void selectImage() {
        // The popup and its listener are built once and reused on later taps.
        if (popupWindow == null) {
            popupWindow = new SelectPopupWindow(this);
            popupWindow.setOnItemClickListener(new SelectPopupWindow.OnItemClickListener() {
                @Override
                public void onGallery() {
                    ImageSelectHelper.getInstance().select(DemandActivity.this, mCount, new ImageSelectHelper.OnSelectListener() {
                        @Override
                        public void onComplete(List<String> images) {
                            // When mCount is 9, the result replaces every picture in the adapter;
                            // any other count appends to the existing list.
                            if (mCount == 9) {
                                List<ImageInfo> data = new ArrayList<>();
                                for (String image : images) {
                                    data.add(new ImageInfo(image, 0f));
                                }
                                adapter.setData(data);
                            } else {
                                List<ImageInfo> data = new ArrayList<>();
                                for (String image : images) {
                                    data.add(new ImageInfo(image, 0f));
                                }
                                adapter.addData(data);
                            }
                        }

                        @Override
                        public void onError() {
                        }
                    });
                }

                @Override
                public void onCamera() {
                    // The camera opens only from onPermissionsGranted under REQUEST_CODE_CAMERA.
                    requestPermission(REQUEST_CODE_CAMERA, new String[]{"android.permission.CAMERA"});
                }
            });
        }
        popupWindow.show(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    private void camera() {
        image_temp = new File(getExternalCacheDir(), UUID.randomUUID().toString() + ".png");
        Uri uri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", image_temp);
        } else {
            uri = Uri.fromFile(image_temp);
        }

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The grant flags let the camera app write to the Uri. The result returns under
        // REQUEST_CODE_CAMERA and goes on to crop(image_temp).
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, REQUEST_CODE_CAMERA);
    }

    /**
     * Crops the photo in place, with input and output Uri both pointing at the same file. A crop
     * result then adds image_temp's path to the adapter.
     */
    private void crop(File tempFile) {
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", tempFile);
        } else {
            uri = Uri.fromFile(tempFile);
        }

        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(uri, "image/*");
        // crop为true是设置在开启的intent中设置显示的view可以剪裁
        intent.putExtra("crop", "true");

        intent.putExtra("scale", true);

        intent.putExtra("noFaceDetection", true);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        try {
            startActivityForResult(intent, REQUEST_CODE_CROP);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            adapter.addData(tempFile.getAbsolutePath());
        }
    }

    private void chooseData() {
        // Hides the keyboard before showing the picker. Any failure while doing so is printed and
        // the picker is still shown.
        try {
            if (imm == null) {
                imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            }
            View view = getCurrentFocus();
            if (view != null) {
                IBinder binder = view.getWindowToken();
                if (binder != null) {
                    imm.hideSoftInputFromWindow(binder, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The picker is built once, with only year, month and day columns, and is reused
        // afterwards.
        if (pickerView == null) {
            Calendar now = Calendar.getInstance();
            Calendar start = Calendar.getInstance();
            Calendar end = Calendar.getInstance();
            start.setTime(TimeUtil.toDate(TimeUtil.getBeforDay(-30)));

            TimePickerView.OnTimeSelectListener listener = new TimePickerView.OnTimeSelectListener() {
                @Override
                public void onTimeSelect(Date date, View v) {//选中事件回调
                    // The chosen date is written as four-digit year, month and day joined by
                    // dashes. publish only checks that this text is not empty.
                    tv_data.setText(new SimpleDateFormat("yyyy-MM-dd").format(date));
                }
            };
            pickerView = new TimePickerView.Builder(this, listener).setType(new boolean[]{true, true, true, false, false, false})
                    .setCancelText(getString(R.string.cancle))
                    .setSubmitText(getString(R.string.ok))
                    .setContentSize(18)
                    .setTitleSize(20)
                    .setTitleText(getString(R.string.please_select))
                    .setOutSideCancelable(true)
                    .setTitleColor(0xff1a1a1a)
                    .setSubmitColor(0xff1a1a1a)
                    .setCancelColor(0xff1a1a1a)
                    .setTitleBgColor(0xfff0f0f0)
                    .setBgColor(0xffffffff)
                    .setDate(end)
                    .setRangDate(now, start)
                    .setLabel("", "", "", "", "", "")
                    .isCenterLabel(true)
                    .build();
        }
        pickerView.show();
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {
        super.onPermissionsGranted(requestCode, list);
        // Each granted request resumes the action that asked for it: the image chooser or the
        // camera.
        if (requestCode == REQUEST_CODE_SELECT) {
            selectImage();
        } else if (requestCode == REQUEST_CODE_CAMERA) {
            camera();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> list) {
        super.onPermissionsDenied(requestCode, list);
        // Only a camera denial shows a dialog, and confirming asks again. A storage denial does
        // nothing, so the chooser stays closed.
        if (requestCode == REQUEST_CODE_CAMERA) {
            DialogHelper.show(this, R.string.request_camera_permission_tip, R.string.ok, R.string.empty, new DialogHelper.DialogHelperCallback() {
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
     * Holds the names for the current publish attempt. Each uploadImage call replaces it, which
     * lets upload callbacks tell whether they belong to the latest attempt.
     */
    private List<String> iamge_url;

    private void uploadImage(final List<ImageInfo> mImages) {
        // The loading dialog stays up until submit's callback closes it or an upload or
        // compression step fails.
        loading(true);
        final List<String> urls = new ArrayList<>();
        iamge_url = urls;

        // images already on the server keep only their file name, local ones are uploaded
        final List<ImageInfo> images = new ArrayList<>();

        for (ImageInfo info : mImages) {
            try {
                // A hosted picture keeps only the text after its last '/', so "a/b/abc.jpg"
                // becomes "abc.jpg". An entry that throws here, for instance one with a null path,
                // is skipped.
                if (info.image.startsWith("http")) {
                    iamge_url.add(info.image.substring(info.image.lastIndexOf('/') + 1));
                } else {
                    images.add(info);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // When every picture is already hosted, there is nothing to upload and the form is
        // submitted at once.
        if (images.size() == 0) {
            submit();
            return;
        }

        for (int i = 0; i < images.size(); i++) {

            final ImageInfo info = images.get(i);
            float rotation = info.rotation;

            // Each local picture is compressed, with its rotation, into its own new jpg in the
            // cache, and that file is then uploaded.
            final File image = new File(getExternalCacheDir(), UUID.randomUUID().toString() + ".jpg");
            ImageCompressHelper.process(new File(info.image), image, rotation, new ImageCompressHelper.OnCompletionListener() {
                @Override
                public void onSuccess(final File file) {
                    Log.e("ImageCompress", "onSuccess() " + file);
                    HttpManager.getInstance().uploadFile("http://img.app.example/", file, new ResponseCallback() {
                        @Override
                        public void onFail() {
                            loading(false);
                            ToastUtil.getInstance().show(R.string.upload_fail);
                        }

                        @Override
                        public void onError(String msg) {
                            loading(false);
                            ToastUtil.getInstance().show(R.string.upload_fail);
                        }

                        @Override
                        public void onSuccess(Object o) {
                            // The upload's result is taken as the stored name. Names are added in
                            // completion order, which need not match the adapter's order.
                            urls.add((String) o);
                            // Submit runs when the names cover every picture; for example, 2
                            // hosted plus 3 uploaded reach 5. A failed upload adds no name, so
                            // that attempt never reaches submit. The identity check stops
                            // callbacks from an older attempt from submitting.
                            if (urls == iamge_url && urls.size() == mImages.size()) {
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
     * Leaving always asks for confirmation first. Only the confirm button closes the screen,
     * through onBackPressedSuper, so the dialog callback can reach the base behaviour.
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

    private void onBackPressedSuper() {
        super.onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is handed to the gallery helper first, whatever its code. Only RESULT_OK
        // results are then handled below.
        ImageSelectHelper.getInstance().onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_CAMERA) {
                // The camera result is not added directly; it goes through crop, whose own result
                // adds the file.
                crop(image_temp);
            } else if (requestCode == REQUEST_CODE_CROP) {
                adapter.addData(image_temp.getAbsolutePath());
            } else if (requestCode == REQUEST_GOODS_TYPE) {
                // Chosen types are joined with "/", so types A and B show "A/B". label_sys_id is
                // not changed by this branch.
                selected = data.getParcelableArrayListExtra("TypeInfo");
                String type = "";
                for (int i = 0; i < selected.size(); i++) {
                    if (i > 0) type += "/";
                    type += selected.get(i).type;
                }
                tv_goods_type.setText(type);
            } else if (requestCode == REQUEST_TRADE_TYPE) {
                tradeInfo = data.getParcelableExtra("TradeInfo");
                // As in getDetail, types 1 to 3 get a label, while any other type or a missing
                // TradeInfo shows the empty string.
                int txt = R.string.empty;
                if (tradeInfo != null) {
                    switch (tradeInfo.type) {
                        case 1:
                            txt = R.string.foreign_trade;
                            break;
                        case 2:
                            txt = R.string.domestic_trade;
                            break;
                        case 3:
                            txt = R.string.agent_purchase;
                            break;
                    }
                }
                tv_trade.setText(txt);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Removes the keyboard listener, releases the compressor and drops the detail callback
        // before the base teardown.
        layout_root.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
        ImageCompressHelper.close();
        callback = null;
        super.onDestroy();
    }
}
