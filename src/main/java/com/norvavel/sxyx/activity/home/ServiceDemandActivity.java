/*
 * Lets the user compose and publish a service demand with a title, description, service type,
 * contact phone, deadline, payment type and price, plus pictures drawn from server default images,
 * the gallery or the camera. init wires the views and reads the extras set by either start
 * overload; when a service_id arrives, getDetail prefills the form from the server. Tapping
 * publish runs publish, which validates the form and then either calls uploadImage, which
 * compresses and uploads local pictures before calling submit, or calls submit directly. Camera
 * capture runs through a permission request, camera, onActivityResult and crop before the picture
 * reaches the adapter. The field iamge_url is the picture-name list that uploadImage fills and
 * submit extends with default picks and sends.
 */
package com.norvavel.sxyx.activity.home;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.TimePickerView;
import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.sxyx.AppApplication;
import com.norvavel.sxyx.R;
import com.norvavel.sxyx.adapter.DefaultImageAdapter;
import com.norvavel.sxyx.adapter.ImageSelectAdapter;
import com.norvavel.sxyx.base.BaseActivity;
import com.norvavel.sxyx.bean.BaseResponse;
import com.norvavel.sxyx.bean.DefaultPicResponse;
import com.norvavel.sxyx.bean.HomeServiceDetailResponse;
import com.norvavel.sxyx.bean.ServiceTypeResponse;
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

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;

public class ServiceDemandActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener {
    /**
     * Request code for ServiceTypeActivity; its result carries a new typeInfo that
     * onActivityResult shows in tv_service_type.
     */
    private static final int REQUEST_SERVICE_TYPE = 9;

    private static final String TAG = "ServiceDemandActivity";
    /**
     * REQUEST_CODE_SELECT is used only as a permission request code, REQUEST_CODE_CAMERA both for
     * the camera permission and for the capture result, and REQUEST_CODE_CROP for the crop result.
     */
    private static final int REQUEST_CODE_SELECT = 1;
    private static final int REQUEST_CODE_CAMERA = 6;
    private static final int REQUEST_CODE_CROP = 8;

    /**
     * layout_root is measured by layoutListener to detect the soft keyboard, and space is resized
     * to the keyboard height so the form can scroll above it.
     */
    private View layout_root;
    private View space;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    private LinearLayout llDefPics;
    /**
     * cur_focus is updated by onFocusChange, which is registered only on et_title and et_note.
     */
    private EditText et_title, et_note, et_contact, et_price, cur_focus;
    private TextView tv_service_type, tv_data, tv_pay_type;

    private List<String> pay_type_list;
    private ImageSelectAdapter adapter;
    private DefaultImageAdapter  defaultImageAdapter;

    /**
     * Picture names sent as pic_urls; uploadImage points it at its own result list, and publish
     * resets it to null when there are no picked pictures.
     */
    private List<String> iamge_url;
    private int mCount;//选择图片的数量
    private InputMethodManager imm;
    private ServiceTypeResponse.ServiceTypeInfo typeInfo;
    /**
     * Target file for both the camera capture and the crop; its path is kept across recreation
     * through onSaveInstanceState.
     */
    private File image_temp;

    private TimePickerView pickerView;
    private SelectPopupWindow popupWindow;

    /**
     * Set only by the second start overload; when non-empty the form is prefilled and submit sends
     * it as id.
     */
    private String service_id;
    /**
     * Comes from the intent at first and is replaced by getDetail with the server's value; "16"
     * switches to the employ layout.
     */
    private String service_type_id;

    /**
     * True keeps the stored deadline when prefilling; false makes submit send resendType "1".
     */
    private boolean isEdit;
    /**
     * Set by showEmployUI; makes publish require job and email and makes submit send them.
     */
    private boolean isEmploy = false;

    /**
     * Kept as a field so onDestroy can drop the detail callback.
     */
    private HttpManager.ResponseCallback callback;

    /**
     * Opens the form for a new demand; typeInfo preselects the service type and showOptional false
     * hides the ll_optional section.
     */
    public static void start(Context context, ServiceTypeResponse.ServiceTypeInfo typeInfo, boolean showOptional) {
        Intent starter = new Intent(context, ServiceDemandActivity.class);
        starter.putExtra("typeInfo", typeInfo);
        starter.putExtra("showOptional", showOptional);
        context.startActivity(starter);
    }

    /**
     * Both stay null until showEmployUI looks them up, so only code guarded by isEmploy or type
     * "16" touches them.
     */
    private EditText et_job;
    private EditText et_email;

    /**
     * Swaps the service-type row for job and email rows and changes the description hint; it can
     * run twice in init, and a second run only repeats the same view changes.
     */
    private void showEmployUI() {
        et_note.setHint(R.string.input_employ_description);

        $(R.id.layout_service_type).setVisibility(View.GONE);
        $(R.id.line_service_type).setVisibility(View.GONE);

        $(R.id.ll_job).setVisibility(View.VISIBLE);
        $(R.id.line_job).setVisibility(View.VISIBLE);
        $(R.id.ll_email).setVisibility(View.VISIBLE);
        $(R.id.line_email).setVisibility(View.VISIBLE);

        et_job = (EditText) $(R.id.et_job);
        et_email = (EditText) $(R.id.et_email);

        isEmploy = true;
    }

    /**
     * Opens the form for an existing demand, which getDetail then loads; isEdit false sends it
     * back as a re-send rather than an edit.
     */
    public static void start(Context context, String service_id, String service_type_id, boolean isEdit) {
        Intent starter = new Intent(context, ServiceDemandActivity.class);
        starter.putExtra("service_id", service_id);
        starter.putExtra("service_type_id", service_type_id);
        starter.putExtra("isEdit", isEdit);
        context.startActivity(starter);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_servicedemand;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // Order matters: typeInfo and the intent fields must be read before the type checks, and
        // the detail request and the default-picture request both rely on service_type_id and
        // typeInfo being set.
        StatusBarUtil.setColor(this,0);

        // Defaults to true, so the second start overload, which puts no such extra, shows the
        // optional section unless the type id is "16".
        boolean showOptional = getIntent().getBooleanExtra("showOptional", true);
        View llOpt = $(R.id.ll_optional);
        if(!showOptional){
            llOpt.setVisibility(View.GONE);
        }

        // Null when started by the second overload, in which case the service type comes later
        // from getDetail.
        typeInfo = getIntent().getParcelableExtra("typeInfo");

        ((TextView) $(R.id.tv_title)).setText(R.string.need_service);
        layout_root = $(R.id.layout_root);
        space = $(R.id.space);

        RecyclerView rv_def_image = (RecyclerView) $(R.id.rv_def_image);
        RecyclerView rv_image = (RecyclerView) $(R.id.rv_image);
        et_title = (EditText) $(R.id.et_title);
        et_note = (EditText) $(R.id.et_note);
        et_contact = (EditText) $(R.id.et_contact);
        et_price = (EditText) $(R.id.et_price);
        tv_service_type = (TextView) $(R.id.tv_service_type);
        tv_data = (TextView) $(R.id.tv_data);
        tv_pay_type = (TextView) $(R.id.tv_pay_type);
        llDefPics = (LinearLayout) $(R.id.ll_def_pics);

        final TextView tv_count = (TextView) $(R.id.tv_count);

        $(R.id.iv_back).setOnClickListener(this);
        $(R.id.tv_publish).setOnClickListener(this);
        $(R.id.layout_service_type).setOnClickListener(this);
        $(R.id.layout_pay_type).setOnClickListener(this);
        $(R.id.layout_data).setOnClickListener(this);

        //默认图片
        rv_def_image.setLayoutManager(new GridLayoutManager(this, 4));
        defaultImageAdapter = new DefaultImageAdapter();
        rv_def_image.setAdapter(defaultImageAdapter);
        // Only preview matters for default pictures; onSelect is left empty here.
        defaultImageAdapter.setEventListener(new ImageSelectAdapter.EventListener() {
            @Override
            public void onSelect(int position) {
            }

            @Override
            public void onPreview(int position) {
                // The preview needs both the plain path list and the ImageInfo list, built from
                // the adapter's current images in order so position lines up.
                ArrayList<String> images = new ArrayList<>();
                for (ImageSelectAdapter.ImageInfo info : defaultImageAdapter.images) {
                    images.add(info.image);
                }
                ImagePreviewFragment previewFragment = ImagePreviewFragment.newInstance(images, position);
                previewFragment.setImageInfo(defaultImageAdapter.images);
                previewFragment.show(getSupportFragmentManager(), "o.o");
            }
        });
        //本地上传或者拍摄图片
        rv_image.setLayoutManager(new GridLayoutManager(this, 4));
        adapter = new ImageSelectAdapter();
        rv_image.setAdapter(adapter);
        adapter.setEventListener(new ImageSelectAdapter.EventListener() {
            @Override
            public void onSelect(int count) {
                // Remembers the count the adapter hands over so the gallery picker started later
                // in selectImage can use it.
                mCount = count;
                // Above API 16 storage access goes through the base permission request, which
                // leads back to selectImage via onPermissionsGranted; older versions go straight
                // to the picker.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                    requestPermission(REQUEST_CODE_SELECT, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE});
                } else {
                    selectImage();
                }
            }

            @Override
            public void onPreview(int position) {
                ArrayList<String> images = new ArrayList<>();
                for (ImageSelectAdapter.ImageInfo info : adapter.images) {
                    images.add(info.image);
                }
                ImagePreviewFragment previewFragment = ImagePreviewFragment.newInstance(images, position);
                previewFragment.setImageInfo(adapter.images);
                previewFragment.show(getSupportFragmentManager(), "o.o");
            }
        });

        // Caps the description at 500 characters, and the watcher shows what remains: after 120
        // characters tv_count reads "380/500".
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

        // The list order matters: options picked in select are indexes into it, and select
        // preselects index 1, the deposit entry.
        pay_type_list = new ArrayList<>();
        pay_type_list.add(getString(R.string.pay_in_advance));
        pay_type_list.add(getString(R.string.deposit));
        pay_type_list.add(getString(R.string.pay_after));

        if (typeInfo != null) {
            tv_service_type.setText(typeInfo.service_name);
            // Either the type id "16" or a name equal to the human_resource string switches the
            // form to the employ layout.
            if("16".equals(typeInfo.service_id) || getString(R.string.human_resource).equals(typeInfo.service_name)){
                //人力资源
                showEmployUI();
            }
        }

        // Treats the window as having a keyboard when the part hidden below the visible frame
        // exceeds a third of the root height.
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                layout_root.getWindowVisibleDisplayFrame(r);
                int screenHeight = layout_root.getRootView().getHeight();
                int heightDif = screenHeight - r.bottom;

                // With a root height of 1920 and a visible bottom of 1000, heightDif is 920, above
                // 640, so space grows to 920; a bottom of 1800 gives 120 and hides space.
                boolean isKeyboardShow = heightDif > screenHeight / 3;
                if (isKeyboardShow) {
                    space.getLayoutParams().height = heightDif;
                    space.setVisibility(View.VISIBLE);
                } else {
                    space.setVisibility(View.GONE);
                }
            }
        };
        layout_root.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        et_title.requestFocus();

        service_id = getIntent().getStringExtra("service_id");
        service_type_id = getIntent().getStringExtra("service_type_id");
        isEdit = getIntent().getBooleanExtra("isEdit", false);


        // A type id of "16" from the intent hides the optional section even if showOptional was
        // true.
        if ("16".equals(service_type_id)) {
            llOpt.setVisibility(View.GONE);
            showEmployUI();
        }
        // Only the second start overload supplies service_id, so the detail request runs only for
        // existing demands.
        if (!isEmpty(service_id)) {
            getDetail(service_id);
        }

        et_title.setOnFocusChangeListener(this);
        et_note.setOnFocusChangeListener(this);

        // Runs for every launch; the picture row stays hidden unless the server returns defaults.
        reqDefaultPicUrls();

        // Restores the camera target after recreation so the capture result can still be cropped
        // and added.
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

    private void reqDefaultPicUrls() {
        loading(true);
        // The type id comes first from the intent, then from typeInfo, and falls back to "1" when
        // neither exists.
        String id = service_type_id;
        if(isEmpty(id)) {
            if (typeInfo != null) {
                id = typeInfo.service_id;
            } else {
                id = "1";//普通服务
            }
        }
        HttpManager.post().url(WebAPI.DEFAULT_PIC)
                .addParams("service_id", id)
                .execute(new HttpManager.ResponseCallback<DefaultPicResponse>() {
                    @Override
                    public void onFail() {
                        loading(false);
                        Log.d(TAG, "onFail() called");
                    }

                    @Override
                    public void onError(String msg) {
                        loading(false);
                        Log.d(TAG, "onError() called with: msg = [" + msg + "]");
                    }

                    @Override
                    public void onSuccess(DefaultPicResponse baseResponse) {
                        loading(false);
                        Log.d(TAG, "onSuccess() called with: baseResponse = [" + baseResponse + "]");
                        // A null or empty list leaves ll_def_pics hidden; each URL becomes an
                        // ImageInfo with rotation 0 and no picture is chosen by default here.
                        if (baseResponse != null && baseResponse.data != null && baseResponse.data.size() > 0) {
                            List<ImageSelectAdapter.ImageInfo> list = new ArrayList<>();
                            for (String str : baseResponse.data) {
                                list.add(new ImageSelectAdapter.ImageInfo(str, 0));
                            }
                            defaultImageAdapter.setData(list);
                            llDefPics.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_publish:
                publish();
                break;
            case R.id.layout_data:
                chooseData();
                break;
            case R.id.layout_service_type:
                // Passes the current type so the chooser can mark it; the choice comes back
                // through onActivityResult with REQUEST_SERVICE_TYPE.
                ServiceTypeActivity.start(this, typeInfo, REQUEST_SERVICE_TYPE);
                break;
            case R.id.layout_pay_type:
                // Only the first wheel is used, so options1 indexes pay_type_list directly.
                select(pay_type_list, new OptionsPickerView.OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int option2, int options3, View v) {
                        tv_pay_type.setText(pay_type_list.get(options1));
                    }
                });
                break;
        }
    }


    @Override
    //光标焦点切换监听
    public void onFocusChange(View v, boolean hasFocus) {
        Log.e("onFocusChange()", "v: " + v + " Focus: " + hasFocus);
        // Gaining focus records the field; losing it shows the English-only toast when
        // checkChinese finds Chinese text, and the return value changes nothing further.
        if (hasFocus) {
            cur_focus = (EditText) v;
        } else {
            if (checkChinese((EditText) v)) {
                return;
            }
        }
    }

    /**
     * 检测中英文输入
     */
    private boolean checkChinese(EditText editText) {
        //检测中英文模式切换
        boolean isChinese = false;
        // The check runs only when the app is not in Chinese mode; in Chinese mode it always
        // returns false.
        if (!AppApplication.getInstance().isChinese) {
            //英文模式
            isChinese = AppUtil.containChinese(editText.getText().toString());
        }

        if (isChinese) {
            ToastUtil.getInstance().show(R.string.please_input_english);
        }

        return isChinese;
    }

    public void getDetail(String serviceId) {
        // The loading dialog cannot be cancelled so the form is not edited before the prefill
        // lands.
        loading(true).setCancelable(false);
        callback = new HttpManager.ResponseCallback<HomeServiceDetailResponse>() {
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
            public void onSuccess(HomeServiceDetailResponse baseResponse) {
                loading(false);
                // Any exception while filling fields is printed and stops the rest of the prefill,
                // leaving later fields empty.
                try {
                    HomeServiceDetailResponse.ServiceDetailInfo data = baseResponse.data;
                    et_title.setText(data.title);
                    et_note.setText(data.remark);
                    tv_service_type.setText(data.service_type);
                    // Overwrites the intent value, so submit later sends the server's type id
                    // alongside id.
                    service_type_id = data.service_type_id;
                    et_contact.setText(data.phone);

                    // Type "16" fills job and email instead of the payment fields, matching the
                    // employ layout.
                    if("16".equals(service_type_id)){
                        //人力资源
                        et_job.setText(data.job);
                        et_email.setText(data.email);
                    }else {
                        tv_pay_type.setText(data.pay_type);
                        et_price.setText(data.payMoney);
                    }

                    // For a re-send the old deadline is not restored, so publish forces the user
                    // to pick a new one.
                    if (isEdit) {
                        tv_data.setText(data.end_time);
                    }


                    // These paths become the user's picture list; if they start with "http",
                    // uploadImage reuses their file names instead of uploading them again.
                    if (data.pic_urls != null && data.pic_urls.size() > 0) {
                        List<ImageSelectAdapter.ImageInfo> list = new ArrayList<>();
                        for (HomeServiceDetailResponse.ImageInfo info : data.pic_urls) {
                            list.add(new ImageSelectAdapter.ImageInfo(info.thumbnail_pic, 0));
                        }
                        adapter.setData(list);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        HttpManager.post().url(WebAPI.RECOMMEND_SERVICEDETAIL)
                .addParams("serviceId", serviceId)
                .execute(callback);
    }

    /**
     * Builds a fresh single-wheel picker on each call; listener receives the chosen index.
     */
    private void select(List<?> list, OptionsPickerView.OnOptionsSelectListener listener) {
        OptionsPickerView pickerView = new OptionsPickerView.Builder(this, listener)
                .setSubmitText(getString(R.string.ok))
                .setCancelText(getString(R.string.cancle))
                .setTitleText(getString(R.string.please_select))
                .setTitleSize(20)
                .setSubCalSize(18)
                .setContentTextSize(18)
                .setTitleColor(0xFF1A1A1A)
                .setSubmitColor(0xFF1A1A1A)
                .setCancelColor(0xFF1A1A1A)
                .setTitleBgColor(0xfff0f0f0)
                .setBgColor(0xffffffff)
                .setLabels("", "", "")//设置选择的三级单位
                .isCenterLabel(true) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                .setCyclic(false, false, false)//循环与否
                .setSelectOptions(1, 1, 1)  //设置默认选中项
                .setOutSideCancelable(true)//点击外部dismiss default true
                .build();
        // setSelectOptions(1,1,1) above preselects the second entry, so the list must hold at
        // least two items.
        pickerView.setPicker(list);
        pickerView.show();
    }

    /**
     * Checks run in a fixed order and the first failure shows its toast and returns: pictures,
     * title, description, type, contact, phone format, deadline, English-only text, then employ
     * fields.
     */
    private void publish() {
        int count = 0;//初始化
        // Counts only default pictures the user has marked as chosen; unmarked defaults are never
        // sent.
        for (ImageSelectAdapter.ImageInfo info : defaultImageAdapter.images) {
            if (info.isChose) {
                ++count;
            }
        }

        Log.d(TAG, "publish() called --- count = " + count + "  images = " + adapter.images.size());

        // Needs at least one picture, picked or default: no picked pictures and no chosen defaults
        // is rejected.
        if (adapter.images.size() == 0 && count == 0) {//至少选择一张
            ToastUtil.getInstance().show(getString(R.string.MIN_COUNT_PIC));
            return;
        }


        // The combined total may not exceed nine: 7 picked plus 3 chosen defaults gives 10 and is
        // rejected.
        if (adapter.images.size() + count > 9) {//选择的图片 + 默认图片 不超过9张
            ToastUtil.getInstance().show(R.string.MAX_COUNT_PIC);
            return;
        }

        if (isEmpty(et_title.getText())) {
            ToastUtil.getInstance().show(R.string.input_title);
            return;
        }

        if (isEmpty(et_note.getText())) {
            ToastUtil.getInstance().show(R.string.please_input_service_description);
            return;
        }

        if (isEmpty(tv_service_type.getText())) {
            ToastUtil.getInstance().show(R.string.please_select_service_type);
            return;
        }

        if (isEmpty(et_contact.getText())) {
            ToastUtil.getInstance().show(R.string.please_input_contact);
            return;
        }

        // The phone number must be exactly 11 digits, starting with 1 and a second digit from 3
        // to 9.
        if (!Pattern.matches("^1[3-9]\\d{9}$", et_contact.getText().toString())) {
            ToastUtil.getInstance().show(R.string.phone_format_invalid);
            return;
        }

        if (isEmpty(tv_data.getText())) {
            ToastUtil.getInstance().show(R.string.please_select_deadline);
            return;
        }

        // The English-only checks come after the emptiness checks, so each field gets its
        // empty-field toast first.
        if(checkChinese(et_title)){
            return;
        }

        if(checkChinese(et_note)){
            return;
        }

        if(isEmploy){
            if (isEmpty(et_job.getText())) {
                ToastUtil.getInstance().show(R.string.please_input_job);
                return;
            }

            if (isEmpty(et_email.getText())) {
                ToastUtil.getInstance().show(R.string.please_input_email);
                return;
            }
        }


        // Any picked picture goes through uploadImage, which calls submit once all uploads finish;
        // otherwise submit runs now.
        if (adapter.images.size() > 0) {
            uploadImage(adapter.images);
            return;
        }

        // Cleared so submit builds the list only from the chosen default pictures.
        iamge_url = null;
        submit();
    }

    /**
     * 提交数据
     */
    private void submit() {
        loading(true).setCancelable(false);

        // Appends chosen default pictures after any uploaded names; the list is created on the
        // first pass even when nothing is chosen.
        for (ImageSelectAdapter.ImageInfo info : defaultImageAdapter.images) {
            if (iamge_url == null) {
                iamge_url = new ArrayList<>();
            }
            try {
                if(info.isChose) {
                    // Only the last path segment is sent: "a/b/c.jpg" becomes "c.jpg".
                    String fileName = info.image.substring(info.image.lastIndexOf('/') + 1);
                    iamge_url.add(fileName);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Joins the names with commas, so ["a.jpg", "b.jpg"] becomes "a.jpg,b.jpg"; an empty list
        // gives an empty string.
        StringBuilder sb = new StringBuilder();
        if (iamge_url != null && iamge_url.size() > 0) {
            for (int i = 0; i < iamge_url.size(); i++) {
                if (i > 0) {
                    sb.append(",");
                }
                sb.append(iamge_url.get(i));
            }
        }

        // The form is sent as the displayed texts, including the type name and payment label, not
        // ids.
        HttpManager.Builder post = HttpManager.post().url(WebAPI.RECOMMEND_ADDSERVICE)
                .addParams("service_type", tv_service_type.getText().toString())
                .addParams("title", et_title.getText().toString())
                .addParams("remark", et_note.getText().toString())
                .addParams("phone", et_contact.getText().toString())
                .addParams("pay_type", tv_pay_type.getText().toString())
                .addParams("payMoney", et_price.getText().toString())
                .addParams("end_time", tv_data.getText().toString());

        // The type chosen in this session is sent when present; for an existing demand the id from
        // getDetail may be added as well.
        if(typeInfo != null){
            post.addParams("service_type_id", typeInfo.service_id);
        }

        // The employ layout sends the description a second time under hRRemark together with job
        // and email.
        if(isEmploy){
            post.addParams("hRRemark", et_note.getText().toString())
                    .addParams("job", et_job.getText().toString())
                    .addParams("email", et_email.getText().toString());
        }

        // A service_id turns the request into an update of that demand, with resendType "1"
        // marking a re-send.
        if (service_id != null && service_id.length() > 0) {
            post.addParams("id", service_id);
            if (service_type_id != null) {
                post.addParams("service_type_id", service_type_id);
            }
            if (!isEdit) {
                post.addParams("resendType", "1");
            }
        }

        //可能全部为默认图片
        if(!isEmpty(sb.toString())) {
            // Left out when every picture list is empty, so the server receives no pic_urls at
            // all.
            post.addParams("pic_urls", sb.toString());
        }

        post.execute(new HttpManager.ResponseCallback<BaseResponse>() {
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
                public void onSuccess(BaseResponse baseResponse) {
                    loading(false);
                    ToastUtil.getInstance().show(R.string.publish_success);
                    // Broadcasts the publish event on EventBus, opens the demand list for the same
                    // type name and closes this form.
                    EventBus.getDefault().post(EventCenter.create(EventCenter.EVENT_PUBLISH_SERVICE_SUCCESS));

                    ServiceDemandListActivity.start(ServiceDemandActivity.this, tv_service_type.getText().toString());

                    finish();
                }
            });
    }

    /**
     * 选择图片
     */
    private void selectImage() {
        // The popup is created once and reused for each later call.
        if (popupWindow == null) {
            popupWindow = new SelectPopupWindow(this);
            popupWindow.setOnItemClickListener(new SelectPopupWindow.OnItemClickListener() {
                @Override
                public void onGallery() {
                    // mCount is handed to the picker, and a count of 9 makes the result replace
                    // the adapter's data instead of appending to it.
                    ImageSelectHelper.getInstance().select(ServiceDemandActivity.this, mCount, new ImageSelectHelper.OnSelectListener() {
                        @Override
                        public void onComplete(List<String> pathList) {
                            if (mCount == 9) {
                                List<ImageSelectAdapter.ImageInfo> infoList = new ArrayList<>();
                                for (String string : pathList) {
                                    infoList.add(new ImageSelectAdapter.ImageInfo(string, 0));
                                }

                                adapter.setData(infoList);
                                return;
                            }
                            List<ImageSelectAdapter.ImageInfo> infoList = new ArrayList<>();
                            for (String string : pathList) {
                                infoList.add(new ImageSelectAdapter.ImageInfo(string, 0));
                            }
                            adapter.addData(infoList);

                        }

                        @Override
                        public void onError() {

                        }
                    });
                }

                @Override
                public void onCamera() {
                    // The camera opens only after the permission is granted, in
                    // onPermissionsGranted.
                    requestPermission(REQUEST_CODE_CAMERA, new String[]{Manifest.permission.CAMERA});
                }
            });
        }

        popupWindow.show(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    private void camera() {
        // Uses a random name in the external cache so each capture gets a new file.
        image_temp = new File(getExternalCacheDir(), UUID.randomUUID().toString() + ".png");
        Uri imageUri;
        // From API 24 a file URI cannot be handed to another app, so a FileProvider URI with the
        // package-based authority is used instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            imageUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", image_temp);
        } else {
            imageUri = Uri.fromFile(image_temp);
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION); //添加这一句表示对目标应用临时授权该Uri所代表的文件
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());//return-data = false时 可能返回原图或缩略图
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        // The capture is written to image_temp; onActivityResult then passes that file to crop.
        startActivityForResult(intent, REQUEST_CODE_CAMERA);
    }

    /**
     * Writes the crop result back into the same file, which is why the crop result handler reads
     * image_temp.
     */
    private void crop(File file) {
        Uri imageUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            imageUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
        } else {
            imageUri = Uri.fromFile(file);
        }

        Intent intent = new Intent("com.android.camera.action.CROP");

        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION); //添加这一句表示对目标应用临时授权该Uri所代表的文件
        intent.setDataAndType(imageUri, "image/*");
        intent.putExtra("crop", "true");//可裁剪
        intent.putExtra("scale", true);
        //不启用人脸识别
        intent.putExtra("noFaceDetection", true);

        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());//return-data = false时 可能返回原图或缩略图
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        // When no crop activity exists, the uncropped capture is added directly.
        try {
            startActivityForResult(intent, REQUEST_CODE_CROP);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            adapter.addData(file.getAbsolutePath());
        }
    }

    /**
     * Hides the keyboard first so it does not cover the date wheels; failures there are printed
     * and the picker still opens.
     */
    private void chooseData() {
        try {
            if (imm == null) {
                imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            }

            View focusView = getCurrentFocus();
            if (focusView != null) {
                IBinder token = focusView.getWindowToken();
                if (token != null) {
                    imm.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);//隐藏键盘
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The picker is built once; its range starts at the current time and ends at the date
        // TimeUtil returns for -30.
        if (pickerView == null) {
            Calendar startDate = Calendar.getInstance();
            Calendar endDate = Calendar.getInstance();
            Calendar selectedDate = Calendar.getInstance();
            endDate.setTime(TimeUtil.toDate(TimeUtil.getBeforDay(-30)));
            //时间选择器
            pickerView = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
                @Override
                public void onTimeSelect(Date date, View v) {
                    // Shows the chosen day as four-digit year, month and day joined by dashes;
                    // hours and minutes are hidden by setType.
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                    tv_data.setText(format.format(date));
                }
            })
                    //年月日时分秒 的显示与否，不设置则默认全部显示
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
                    .setTitleBgColor(0xfff0f0f0)//标题背景颜色 Night mode
                    .setBgColor(0xffffffff)//滚轮背景颜色 Night mode
                    .setDate(selectedDate)//默认选中当前时间
                    .setRangDate(startDate, endDate)
                    .setLabel("", "", "", "", "", "")
                    .isCenterLabel(true) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                    .build();
        }

        pickerView.show();
    }

    /**
     * The base class reports granted permissions here, which resumes the action that asked for
     * them.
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

        // A denied camera permission shows a dialog whose confirm asks for it again; a denied
        // storage permission does nothing.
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
     * 上传图片
     */
    private void uploadImage(final List<ImageSelectAdapter.ImageInfo> images) {
        this.loading(true);

        final List<String> urls = new ArrayList<>(images.size());
        // iamge_url points at this call's list; a later publish replaces it, so callbacks from an
        // older batch no longer match and cannot submit.
        iamge_url = urls;
        final List<ImageSelectAdapter.ImageInfo> newList = new ArrayList<>();

        for (ImageSelectAdapter.ImageInfo info : images) {
            try {
                // A path starting with "http" is already on the server, so only its file name is
                // kept.
                if (info.image.startsWith("http")) {
                    String fileName = info.image.substring(info.image.lastIndexOf('/') + 1);
                    iamge_url.add(fileName);
                    continue;
                }

                newList.add(info);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // When every picture is remote there is nothing to upload and submit runs at once.
        if (newList.size() == 0) {
            submit();
            return;
        }


        // Each local picture is compressed with its stored rotation into a random JPEG file in the
        // cache, and all uploads run at the same time.
        for (int i = 0; i < newList.size(); i++) {
            final ImageSelectAdapter.ImageInfo info = newList.get(i);
            float rotation = info.rotation;
            File file = new File(getExternalCacheDir(), UUID.randomUUID().toString() + ".jpg");
            ImageCompressHelper.process(new File(info.image), file, rotation, new ImageCompressHelper.OnCompletionListener() {
                @Override
                public void onSuccess(File compressFile) {
                    Log.e("ImageCompress", "onSuccess() " + compressFile);

                    HttpManager.getInstance().uploadFile("http://img.upload-host.example/", compressFile, new HttpManager.ResponseCallback() {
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
                        public void onSuccess(Object msg) {

                            // The upload result string is taken as the stored picture name, so
                            // names arrive in upload completion order rather than list order.
                            urls.add((String) msg);

                            // With three pictures, one remote, urls starts at one and reaches
                            // three after both uploads, which triggers submit.
                            if (urls == iamge_url && urls.size() == images.size()) {
                                submit();
                            }
                        }
                    });
                }

                @Override
                public void onFail() {
                    // A compression failure hides the loading dialog and shows the upload failure
                    // toast.
                    loading(false);
                    ToastUtil.getInstance().show(R.string.upload_fail);
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving asks for confirmation first, and the Back button in the title bar goes through
        // the same dialog.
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
     * Calls the base back handling directly; calling onBackPressed from the dialog would just show
     * the dialog again.
     */
    private void onBackPressedSuper() {
        super.onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // ImageSelectHelper sees every result first so its gallery pick can finish; the checks
        // below then handle this activity's own codes.
        ImageSelectHelper.getInstance().onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {

            if (requestCode == REQUEST_CODE_CAMERA) {
                //拍摄成功后裁剪图片
                crop(image_temp);
            } else if (requestCode == REQUEST_CODE_CROP) {
                // After cropping, image_temp holds the cropped picture and is appended to the
                // picked list.
                adapter.addData(image_temp.getAbsolutePath());
            } else if (requestCode == REQUEST_SERVICE_TYPE) {
                // The chosen type replaces typeInfo, so submit sends its service_id as
                // service_type_id.
                typeInfo = data.getParcelableExtra("typeInfo");
                if (typeInfo != null) {
                    tv_service_type.setText(typeInfo.service_name);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Removes the keyboard listener and releases the compressor before the base class tears
        // down.
        layout_root.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
        ImageCompressHelper.close();
        callback = null;

        super.onDestroy();
    }
}
