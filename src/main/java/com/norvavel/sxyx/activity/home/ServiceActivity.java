/*
 * Runs a form for publishing a service listing or re-sending an existing one, with pictures drawn
 * from a server-supplied default set and from the gallery or camera. init wires the views, reads
 * the launch extras, fetches the default pictures and, when a service id is given, loads the
 * existing listing into the fields. Publishing runs publish (validation), then syncIfShowDialog
 * (user job check), then realSubmit, then uploadImage (compress and upload local files), then
 * submit (the form post). The field iamge_url carries picture file names from uploadImage into
 * submit. image_temp carries the camera file from camera through crop into onActivityResult, and
 * survives recreation via the saved state.
 */
package com.norvavel.sxyx.activity.home;

import android.Manifest;
import android.app.Activity;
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
import com.norvavel.sxyx.bean.JobResponse;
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
import com.norvavel.sxyx.util.dialog.UpdateJobDialogFragment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;

/**
 * 提供服务
 */
public class ServiceActivity extends BaseActivity implements View.OnClickListener,View.OnFocusChangeListener {

    /**
     * Used as the log tag and also as the fragment tag when the job dialog is shown in
     * syncIfShowDialog.
     */
    private static final String TAG = "ServiceActivity";
    private EditText et_title, et_note, et_contact, et_price;
    private TextView tv_service_type, tv_data, tv_pay_type;
    /**
     * Holds three localized payment labels in a fixed order; the index returned by the options
     * picker is used directly as an index into this list.
     */
    private List<String> pay_type_list;
    private TimePickerView pickerView;
    private ImageSelectAdapter adapter;
    /**
     * These request codes are shared between permission callbacks and activity results.
     * REQUEST_CODE_CAMERA serves both the camera permission request and the capture result, and
     * onPermissionsGranted and onActivityResult tell the cases apart.
     */
    private static final int REQUEST_CODE_SELECT = 1;
    private static final int REQUEST_CODE_CAMERA = 6;
    private static final int REQUEST_CODE_CROP = 8;
    private static final int REQUEST_SERVICE_TYPE = 9;
    /**
     * The camera writes into this file and crop writes its output back into it. It is saved in
     * onSaveInstanceState and restored in init, so results that arrive after the activity is
     * recreated can still find the picture.
     */
    private File image_temp;
    private SelectPopupWindow popupWindow;
    private View layout_root, space;
    /**
     * Last count reported by the picture grid's onSelect, passed unchanged to ImageSelectHelper as
     * the selection count.
     */
    private int mCount;
    private InputMethodManager imm;
    /**
     * File names to send as pic_urls. uploadImage replaces it with a fresh list, realSubmit resets
     * it to null when there are no own pictures, and submit appends the chosen default pictures to
     * whatever it holds.
     */
    private List<String> iamge_url;
    /**
     * Kept in a field while the detail request runs and set to null in onDestroy.
     */
    private HttpManager.ResponseCallback<HomeServiceDetailResponse> callback;
    /**
     * A non-empty service id marks an existing listing. init loads its detail, and submit sends it
     * as "id".
     */
    private String service_id;
    private String service_type_id;
    /**
     * True for editing and false for re-sending. It decides whether the old deadline is shown and
     * whether submit adds resendType.
     */
    private boolean isEdit;
    /**
     * Remembers the last of the two text fields that gained focus; it is only written here.
     */
    private EditText cur_focus;
    private LinearLayout llDefPics;
    /**
     * Shows the server's default pictures. Only entries whose isChose flag is set are counted by
     * publish and sent by submit.
     */
    private DefaultImageAdapter defaultImageAdapter;

    /**
     * Opens the form for a new listing with a preselected service type, which init reads back from
     * the "typeInfo" extra.
     */
    public static void start(Context context, ServiceTypeResponse.ServiceTypeInfo typeInfo) {
        Intent intent = new Intent(context, ServiceActivity.class);
        intent.putExtra("typeInfo", typeInfo);
        context.startActivity(intent);
    }

    //service_id 服务信息ID isEdit true :编辑状态  false:不是编辑状态
    public static void start(Context context, String service_id, String service_type_id, boolean isEdit) {
        // Opens the form for an existing listing. init calls getDetail when service_id is
        // non-empty and reads the other two extras as they are.
        Intent intent = new Intent(context, ServiceActivity.class);
        intent.putExtra("service_id", service_id);
        intent.putExtra("service_type_id", service_type_id);
        intent.putExtra("isEdit", isEdit);
        context.startActivity(intent);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_service;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        StatusBarUtil.setColor(this, Color.TRANSPARENT);
        // typeInfo must be read before reqDefaultPicUrls and the service-type label use it further
        // down.
        typeInfo = getIntent().getParcelableExtra("typeInfo");

        ((TextView) $(R.id.tv_title)).setText(R.string.provide_service);
        layout_root = $(R.id.layout_root);
        space = $(R.id.space);
        llDefPics = $(R.id.ll_def_pics);
        RecyclerView rvDefImage = $(R.id.rv_def_image);
        RecyclerView rvImage = $(R.id.rv_image);

        et_title = $(R.id.et_title);
        et_note = $(R.id.et_note);
        et_contact = $(R.id.et_contact);
        et_price = $(R.id.et_price);
        tv_service_type = $(R.id.tv_service_type);
        tv_data = $(R.id.tv_data);
        tv_pay_type = $(R.id.tv_pay_type);
        TextView tv_count = $(R.id.tv_count);

        $(R.id.iv_back).setOnClickListener(this);
        $(R.id.tv_publish).setOnClickListener(this);
        $(R.id.layout_service_type).setOnClickListener(this);
        $(R.id.layout_pay_type).setOnClickListener(this);
        $(R.id.layout_data).setOnClickListener(this);

        // Both picture grids use four columns.
        rvDefImage.setLayoutManager(new GridLayoutManager(this, 4));
        defaultImageAdapter = new DefaultImageAdapter();
        rvDefImage.setAdapter(defaultImageAdapter);
        // Default pictures are never added through the picker, so onSelect does nothing. Preview
        // builds the path list in adapter order, so the tapped position points at the same picture
        // in the preview.
        defaultImageAdapter.setEventListener(new ImageSelectAdapter.EventListener() {
            @Override
            public void onSelect(int count) {
            }

            @Override
            public void onPreview(int position) {
                ArrayList<String> list = new ArrayList<>();
                for (ImageSelectAdapter.ImageInfo imageInfo : defaultImageAdapter.images) {
                    list.add(imageInfo.image);
                }
                ImagePreviewFragment fragment = ImagePreviewFragment.newInstance(list, position);
                fragment.setImageInfo(defaultImageAdapter.images);
                fragment.show(getSupportFragmentManager(), "o.o");
            }
        });

        rvImage.setLayoutManager(new GridLayoutManager(this, 4));
        adapter = new ImageSelectAdapter();
        rvImage.setAdapter(adapter);
        adapter.setEventListener(new ImageSelectAdapter.EventListener() {
            @Override
            public void onSelect(int count) {
                // The count is stored as the selection count. A value of 9 makes the gallery
                // result replace all images instead of adding to them.
                mCount = count;
                // Above Jelly Bean, storage permission is requested first, and
                // onPermissionsGranted calls selectImage once REQUEST_CODE_SELECT is granted.
                // Older versions open the picker directly.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                    requestPermission(REQUEST_CODE_SELECT, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE});
                } else {
                    selectImage();
                }
            }

            @Override
            public void onPreview(int position) {
                ArrayList<String> list = new ArrayList<>();
                for (ImageSelectAdapter.ImageInfo imageInfo : adapter.images) {
                    list.add(imageInfo.image);
                }
                ImagePreviewFragment fragment = ImagePreviewFragment.newInstance(list, position);
                fragment.setImageInfo(adapter.images);
                fragment.show(getSupportFragmentManager(), "o.o");
            }
        });

        // The filter caps the description at 500 characters. The watcher shows how many remain;
        // for example, 120 typed characters display "380/500".
        et_note.setFilters(new InputFilter[]{new InputFilter.LengthFilter(500)});
        et_note.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                tv_count.setText((500 - editable.length() + "/500"));
            }
        });

        pay_type_list = new ArrayList<>();
        pay_type_list.add(getString(R.string.commission));
        pay_type_list.add(getString(R.string.single_fixed_price));
        pay_type_list.add(getString(R.string.other));
        // For a new listing opened with a type, its name fills the label, which publish later
        // requires to be non-empty.
        if (typeInfo != null) {
            tv_service_type.setText(typeInfo.service_name);
        }

        // Detects the soft keyboard on each layout pass and sizes the space view to the hidden
        // height, so the form can sit above the keyboard.
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                //r will be populated with the coordinates of your view that area still visible.
                layout_root.getWindowVisibleDisplayFrame(r);

                // Example: with a root height of 1920 and a visible frame bottom of 1100,
                // heightDiff is 820, which is above 640. The space becomes 820 tall and is shown.
                int heightDiff = layout_root.getRootView().getHeight() - r.bottom;
                // 遮挡超过根视图高度的三分之一时视为软键盘弹出
                boolean visible = heightDiff > layout_root.getRootView().getHeight() / 3;

                if (visible) {
                    if (space.getLayoutParams().height != heightDiff)
                        space.getLayoutParams().height = heightDiff;
                    space.setVisibility(View.VISIBLE);
                } else {
                    space.setVisibility(View.GONE);
                }
            }
        };

        // The same listener object is removed in onDestroy, which is why it is held in a field.
        layout_root.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        et_title.requestFocus();

        // The extras are read before reqDefaultPicUrls runs, because that method chooses its id
        // from service_type_id.
        isEdit = getIntent().getBooleanExtra("isEdit", false);
        service_type_id = getIntent().getStringExtra("service_type_id");
        service_id = getIntent().getStringExtra("service_id");
        // Loading the detail later overwrites service_type_id and the form fields when the
        // response arrives.
        if (!isEmpty(service_id)) {
            getDetail(service_id);
        }

        et_title.setOnFocusChangeListener(this);
        et_note.setOnFocusChangeListener(this);

        reqDefaultPicUrls();

        // Restores the camera file path saved before the activity was recreated, so
        // onActivityResult can crop or add it.
        if (savedInstanceState != null && savedInstanceState.getString("image_temp") != null) {
            image_temp = new File(savedInstanceState.getString("image_temp"));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The path is stored only after camera() has created the file.
        if (image_temp != null) {
            outState.putString("image_temp", image_temp.getAbsolutePath());
        }
    }

    /**
     * Loads the default pictures for the current service type. The id is service_type_id if it is
     * non-empty, otherwise typeInfo.service_id, and otherwise the fixed value "1". Each returned
     * URL becomes an ImageInfo with rotation 0. The section is made visible only when at least one
     * picture comes back; failures just end the loading state and log.
     */
    private void reqDefaultPicUrls() {
        loading(true);

        String serviceId = service_type_id;
        if (isEmpty(serviceId)){
            if (typeInfo != null) {
                serviceId = typeInfo.service_id;
            }else {
                serviceId = "1";
            }
        }

        HttpManager.post().url(WebAPI.DEFAULT_PIC)
                .addParams("service_id",serviceId)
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
                        // An empty or missing list leaves the adapter and the section visibility
                        // untouched.
                        if (baseResponse != null && baseResponse.data != null && baseResponse.data.size() > 0) {
                        List<ImageSelectAdapter.ImageInfo> list = new ArrayList<>();
                        for (String pic: baseResponse.data) {
                            list.add(new ImageSelectAdapter.ImageInfo(pic,0));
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
            case R.id.layout_data:
                chooseData();
                break;
            case R.id.layout_service_type:
                // The chosen type comes back in onActivityResult under REQUEST_SERVICE_TYPE and
                // replaces typeInfo.
                ServiceTypeActivity.start(this, typeInfo, REQUEST_SERVICE_TYPE);
                break;
            case R.id.layout_pay_type:
                // options1 is the chosen index into pay_type_list; the other two indexes are
                // unused because only one column is given.
                select(pay_type_list, new OptionsPickerView.OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int options2, int options3, View v) {
                        tv_pay_type.setText(pay_type_list.get(options1));
                    }
                });
                break;
            case R.id.tv_publish:
                publish();
                break;
            default:
                break;
        }
    }

    /**
     * This listener is registered only on et_title and et_note, so the cast to EditText holds.
     * Gaining focus records the field; losing it runs the Chinese-text warning.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {

        Log.e("onFocusChange()","v: "+v+" Focus: "+hasFocus);
        if (hasFocus) {
            cur_focus  = (EditText) v;
        }else {
           checkChinese((EditText) v);
        }
    }

    /**
     * Returns true, and shows a toast, only when the app is not in Chinese mode and the text
     * contains Chinese characters. It serves as the blur-time warning and as the last gate in
     * publish.
     */
    private boolean checkChinese(EditText editText){

        boolean isChineseRes = false;
      if (!AppApplication.getInstance().isChinese && AppUtil.containChinese(editText.getText().toString())){
          isChineseRes = true;
      }

      if (isChineseRes){
          ToastUtil.getInstance().show(R.string.please_input_english);
      }

      return isChineseRes;
    }


    /**
     * Fetches an existing listing and copies its values into the form, with a loading dialog that
     * cannot be cancelled. The deadline is filled only when editing, so a re-send makes the user
     * pick a new one before publish passes. Thumbnail URLs are loaded as pictures; if they start
     * with "http", uploadImage sends only their last path segment instead of uploading them again.
     */
    public void getDetail(String service_id) {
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
                // Any exception while filling, such as missing data, is printed and leaves the
                // fields set so far in place.
                try {
                    HomeServiceDetailResponse.ServiceDetailInfo info = baseResponse.data;
                    et_title.setText(info.title);
                    et_note.setText(info.remark);
                    tv_service_type.setText(info.service_type);
                    // This replaces the intent value, and submit later sends it as service_type_id
                    // for the existing listing.
                    service_type_id = info.service_type_id;
                    et_contact.setText(info.phone);
                    tv_pay_type.setText(info.pay_type);
                    et_price.setText(info.payMoney);
                    if (isEdit) {
                        tv_data.setText(info.end_time);
                    }

                    if (info.pic_urls != null && info.pic_urls.size() > 0) {
                        List<ImageSelectAdapter.ImageInfo> images = new ArrayList<>();
                        for (HomeServiceDetailResponse.ImageInfo imageInfo : info.pic_urls
                        ) {
                            images.add(new ImageSelectAdapter.ImageInfo(imageInfo.thumbnail_pic, 0));
                        }
                        adapter.setData(images);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };
        HttpManager.post().url(WebAPI.GETSERVICEDETAIL).addParams("serviceId", service_id).execute(callback);

    }

    /**
     * Shows a single-use options picker. setSelectOptions(1,1,1) opens it on the second entry,
     * which for pay_type_list is the fixed-price label.
     */
    private void select(List<?> list, OptionsPickerView.OnOptionsSelectListener onOptionsSelectListener) {
        OptionsPickerView optionsPickerView = new OptionsPickerView.Builder(ServiceActivity.this, onOptionsSelectListener)
                .setSubmitText(getString(R.string.ok))
                .setCancelText(getString(R.string.cancle))
                .setTitleText(getString(R.string.please_select))
                .setTitleSize(20)
                .setSubCalSize(18)
                .setContentTextSize(18)
                .setTitleColor(0xff1a1a1a)
                .setSubmitColor(0xff1a1a1a)
                .setCancelColor(0xff1a1a1a)
                .setTitleBgColor(0xfff0f0f0)
                .setBgColor(0xffffffff)
                .setLabels("", "", "")
                .isCenterLabel(true)
                .setCyclic(false, false, false)
                .setSelectOptions(1, 1, 1)
                .setOutSideCancelable(true)
                .build();
        optionsPickerView.setPicker(list);
        optionsPickerView.show();
    }

    /**
     * Checks run in a fixed order, and the first failure shows its toast and stops. The order is:
     * picture count, title, description, service type, contact, phone format, deadline, and then
     * the two Chinese-text checks.
     */
    private void publish() {

        //判断选中图片的数量
        int size = 0 ;
        // Only default pictures the user marked as chosen count toward the picture limits.
        for (ImageSelectAdapter.ImageInfo info: defaultImageAdapter.images
             ) {
            if (info.isChose){
                size++;
            }
        }

        Log.d(TAG, "publish() called --- count = "+size + "  images = "+adapter.images.size());

        if (adapter.images.size() == 0 && size ==0) {
            ToastUtil.getInstance().show(getString(R.string.MIN_COUNT_PIC));
            return;
        }

        // Own and chosen default pictures share the nine-picture limit. For example, 7 own plus 3
        // chosen gives 10, which is rejected.
        int total = adapter.images.size() + size;

        if (total > 9) {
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
        // The contact must be exactly 11 digits starting with 1, with a second digit from 3 to 9.
        // Any other text, including spaces, fails the match.
        if (!Pattern.matches("^1[3-9]\\d{9}$",
                et_contact.getText().toString())) {
            ToastUtil.getInstance().show(R.string.phone_format_invalid);
            return;
        }
        if (isEmpty(tv_data.getText())) {
            ToastUtil.getInstance().show(R.string.please_select_deadline);
            return;
        }
        // The Chinese checks run last, so a form with other problems reports those first.
        if (checkChinese(et_title)){
            return;
        }

        if (checkChinese(et_note))
            return;

        // Passing validation does not post yet; the job-info check comes first and ends in
        // realSubmit.
        syncIfShowDialog ();
    }

    /**
     * Builds and posts the listing. The last path segment of each chosen default picture is
     * appended to iamge_url, and all names are joined with commas. For example, names a.jpg and
     * b.jpg give "a.jpg,b.jpg".
     */
    private void submit() {
        loading(true);

        for (ImageSelectAdapter.ImageInfo imageInfo : defaultImageAdapter.images) {
            // The list is created here because realSubmit sets it to null when the user added no
            // pictures of their own.
            if (iamge_url == null)
                iamge_url = new ArrayList<>();
            try {
                if (imageInfo.isChose) {
                    iamge_url.add(imageInfo.image.substring(imageInfo.image.lastIndexOf('/') + 1));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        String str = "";
        if (iamge_url != null && iamge_url.size() > 0) {
            for (int i = 0; i < iamge_url.size(); i++) {
                if (i > 0) {
                    str += ",";
                }
                str += iamge_url.get(i);
            }
        }

        HttpManager.Builder builder = HttpManager.post().url(WebAPI.ADDSERVICE)
                .addParams("title", et_title.getText().toString())
                .addParams("remark", et_note.getText().toString())
                .addParams("service_type", tv_service_type.getText().toString())
                .addParams("phone", et_contact.getText().toString())
                .addParams("pay_type", tv_pay_type.getText().toString())
                .addParams("payMoney", et_price.getText().toString())
                .addParams("end_time", tv_data.getText().toString());
        // A type chosen through typeInfo is sent as service_type_id, whether it came from the
        // launch extra or from the type screen.
        if (typeInfo != null) {
            builder.addParams("service_type_id", typeInfo.service_id);
        }
        // For an existing listing, the id and the type id taken from its detail are sent as well.
        // resendType "1" marks a re-send rather than an edit.
        if (service_id != null && service_id.length() > 0) {
            builder.addParams("id", service_id);
            if (service_type_id != null) {
                builder.addParams("service_type_id", service_type_id);
            }
            if (!isEdit) {
                builder.addParams("resendType", "1");
            }
        }
        // When neither own nor default pictures produced names, pic_urls is left out.
        if (!isEmpty(str)) {
            builder.addParams("pic_urls", str);
        }

        builder.execute(new HttpManager.ResponseCallback<BaseResponse>() {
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

            // On success, the publish event is broadcast on EventBus, the list screen opens for
            // the same type label, and this screen closes.
            @Override
            public void onSuccess(BaseResponse baseResponse) {
                loading(false);
                ToastUtil.getInstance().show(R.string.publish_success);
                EventBus.getDefault().post(EventCenter.create(EventCenter.EVENT_PUBLISH_SERVICE_SUCCESS));
                ServiceListActivity.start(ServiceActivity.this, tv_service_type.getText().toString());
                finish();
            }
        });
    }

    /**
     * Creates the gallery/camera popup on first use and reuses it afterwards. The gallery path
     * passes mCount to ImageSelectHelper. The camera path asks for CAMERA permission, and
     * onPermissionsGranted then calls camera().
     */
    private void selectImage() {
        if (popupWindow == null) {
            popupWindow = new SelectPopupWindow(this);
            popupWindow.setOnItemClickListener(new SelectPopupWindow.OnItemClickListener() {
                @Override
                public void onGallery() {
                    ImageSelectHelper.getInstance().select(ServiceActivity.this, mCount, new ImageSelectHelper.OnSelectListener() {
                        @Override
                        public void onComplete(List<String> paths) {
                            if (mCount == 9) {
                                List<ImageSelectAdapter.ImageInfo> images = new ArrayList<>();
                                for (String path : paths) {
                                    images.add(new ImageSelectAdapter.ImageInfo(path, 0));
                                }
                                adapter.setData(images);
                            } else {
                                List<ImageSelectAdapter.ImageInfo> images = new ArrayList<>();
                                for (String path : paths) {
                                    images.add(new ImageSelectAdapter.ImageInfo(path, 0));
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
                    requestPermission(REQUEST_CODE_CAMERA, new String[]{Manifest.permission.CAMERA});
                }
            });
        }
        popupWindow.show(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Captures a photo into a new, randomly named file in the external cache. From Android N
     * onward a FileProvider content URI is required; older versions use a plain file URI. The
     * flags let the camera app write to it. The result arrives in onActivityResult under
     * REQUEST_CODE_CAMERA.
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
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, REQUEST_CODE_CAMERA);
    }

    /**
     * Crops the file in place, because input and output point to the same URI, and the result
     * returns under REQUEST_CODE_CROP. If no activity handles the crop action, the uncropped file
     * is added to the grid directly.
     */
    private void crop(File file) {
        Uri uri;
        Uri temp_uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            temp_uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
            uri = temp_uri;
        } else {
            uri = Uri.fromFile(file);
            temp_uri = uri;
        }

        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");// 可裁剪
        intent.putExtra("scale", true);//支持缩放
        intent.putExtra("noFaceDetection", true);//不做人脸检测
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, temp_uri);
        try {
            startActivityForResult(intent, REQUEST_CODE_CROP);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            adapter.addData(file.getAbsolutePath());
        }
    }

    /**
     * Hides the keyboard first so it does not cover the picker, then shows a year-month-day
     * picker. The picker is built once. Its range starts today and ends at the date TimeUtil gives
     * for the -30 argument. The chosen date is written as yyyy-MM-dd, the text publish checks for
     * the deadline.
     */
    private void chooseData() {
        try {
            if (imm == null) {
                imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            }
            View view = getCurrentFocus();
            if (view != null) {
                IBinder binder = view.getWindowToken();
                if (binder != null)
                    imm.hideSoftInputFromWindow(binder, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (pickerView == null) {
            Calendar startDate = Calendar.getInstance();
            Calendar endDate = Calendar.getInstance();
            Calendar selectedDate = Calendar.getInstance();
            endDate.setTime(TimeUtil.toDate(TimeUtil.getBeforDay(-30)));

            TimePickerView.OnTimeSelectListener listener = new TimePickerView.OnTimeSelectListener() {
                @Override
                public void onTimeSelect(Date date, View v) {
                    tv_data.setText(new SimpleDateFormat("yyyy-MM-dd").format(date));
                }
            };
            pickerView = new TimePickerView.Builder(this, listener)
                    .setType(new boolean[]{true, true, true, false, false, false})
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
                    .setDate(selectedDate)
                    .setRangDate(startDate, endDate)
                    .setLabel("", "", "", "", "", "")
                    .isCenterLabel(true)
                    .build();
        }
        pickerView.show();
    }

    /**
     * Storage permission leads to the picker popup and camera permission to the capture; other
     * codes only reach the superclass.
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

    /**
     * Only a camera denial gets a follow-up. Confirming the dialog requests the permission again,
     * and cancelling does nothing.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        super.onPermissionsDenied(requestCode, perms);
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
     * Gathers picture names and then calls submit. Entries already starting with "http" are added
     * by their last path segment. Local files are compressed with their rotation into a new jpg in
     * the cache and uploaded, and each returned name is added to urls. submit runs once urls holds
     * as many names as list has entries. For example, with 3 pictures of which 1 is remote, urls
     * starts at 1 and reaches 3 after two uploads.
     */
    private void uploadImage(final List<ImageSelectAdapter.ImageInfo> list) {
        loading(true);

        // urls is also stored as iamge_url, so the names it gathers are the ones submit later
        // joins.
        final List<String> urls = new ArrayList<String>(list.size());
        iamge_url = urls;
        List<ImageSelectAdapter.ImageInfo> new_list = new ArrayList<>();
        for (ImageSelectAdapter.ImageInfo info : list
                ) {
            try {
                if (info.image.startsWith("http")) {
                    iamge_url.add(info.image.substring(info.image.lastIndexOf('/') + 1));
                } else {
                    new_list.add(info);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // When every picture is already remote, nothing needs compressing and the form posts at
        // once.
        if (new_list.size() == 0) {
            submit();
            return;
        }

        for (int i = 0; i < new_list.size(); i++) {
            final ImageSelectAdapter.ImageInfo info = new_list.get(i);
            float rotation = info.rotation;
            File dst = new File(getExternalCacheDir(), UUID.randomUUID().toString() + ".jpg");
            ImageCompressHelper.process(new File(info.image), dst, rotation, new ImageCompressHelper.OnCompletionListener() {
                @Override
                public void onSuccess(File file) {
                    Log.e("ImageCompress", "onSuccess() " + file);
                    HttpManager.getInstance().uploadFile("http://img.photohost.example/", file, new HttpManager.ResponseCallback() {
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
                            urls.add((String) o);
                            // The identity check lets only the most recent uploadImage call
                            // submit. If iamge_url has since been replaced, callbacks from an
                            // older round stop here.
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
     * Asks for confirmation before leaving. Confirming runs the superclass back behaviour through
     * onBackPressedSuper; cancelling keeps the form open.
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

    /**
     * ImageSelectHelper sees every result first so it can finish gallery picks. Then, on RESULT_OK
     * only, a capture goes to crop, a crop adds image_temp to the grid, and a type choice replaces
     * typeInfo and its label.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        ImageSelectHelper.getInstance().onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            //相机拍照回调
            if (requestCode == REQUEST_CODE_CAMERA) {
                crop(image_temp);
            } else if (requestCode == REQUEST_CODE_CROP) {
                adapter.addData(image_temp.getAbsolutePath());
            } else if (requestCode == REQUEST_SERVICE_TYPE) {
                typeInfo = data.getParcelableExtra("typeInfo");
                if (typeInfo != null) {
                    tv_service_type.setText(typeInfo.service_name);
                }
            }
        }
    }

    /**
     * Kept in a field so onDestroy can remove the same listener that init added.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    /**
     * The selected service type, from the launch extra or the type screen. It feeds the label, the
     * default-picture id and the service_type_id parameter.
     */
    private ServiceTypeResponse.ServiceTypeInfo typeInfo;

    /**
     * Removes the layout listener, drops the detail callback and closes the compression helper
     * before the superclass teardown.
     */
    @Override
    protected void onDestroy() {
        layout_root.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
        callback = null;
        ImageCompressHelper.close();
        super.onDestroy();
    }

    /**
     * Asks the server for the user's job info with type "1". Network failures and errors show a
     * toast and still submit. A non-empty list submits right away. An empty or missing list first
     * shows UpdateJobDialogFragment and submits when it is dismissed.
     */
    public void syncIfShowDialog() {
        HttpManager.post().url(WebAPI.GETUSERINFO).addParams("type", "1").execute(new HttpManager.ResponseCallback<JobResponse>() {
            @Override
            public void onFail() {
                ToastUtil.getInstance().showNetError();
                realSubmit();
            }

            @Override
            public void onError(String msg) {
                ToastUtil.getInstance().show(msg);
                realSubmit();
            }

            @Override
            public void onSuccess(JobResponse jobResponse) {
                if (jobResponse != null && jobResponse.data != null && jobResponse.data.size() > 0) {
                    realSubmit();
                } else {
                    UpdateJobDialogFragment.newInstance().setOnDialogDismissListener(new UpdateJobDialogFragment.OnDialogDismissListener() {
                        @Override
                        public void ondDissMiss() {
                            realSubmit();
                        }
                    }).show(getSupportFragmentManager(), TAG);
                }
            }
        });
    }

    /**
     * With own pictures, posting waits for uploadImage. Without them, iamge_url is reset so submit
     * starts fresh with only the chosen default pictures.
     */
    private void realSubmit() {
        if (adapter.images.size() > 0) {
            uploadImage(adapter.images);
        } else {
            iamge_url = null;
            submit();
        }
    }
}
