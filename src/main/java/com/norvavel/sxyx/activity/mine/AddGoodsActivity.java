/*
 * Builds a product from up to three images and a form, then creates it on the server as saved
 * (is_publish "0") or published ("1"). check() validates the form, asks for confirmation when type
 * is 1, and then calls uploadImage(). uploadImage() compresses every image, uploads every
 * compressed file, collects the returned URLs in iamge_url and calls submit(), which posts all
 * fields. On success, submit() broadcasts an EventBus event and finishes. Images come from the
 * gallery through ImageSelectHelper or from the camera followed by a crop, and the category comes
 * back through onNewIntent or onActivityResult.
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
import android.os.Parcelable;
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
import android.widget.EditText;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.sxyx.R;
import com.norvavel.sxyx.activity.home.GoodsClassificationActivity;
import com.norvavel.sxyx.activity.home.GoodsTypeActivity;
import com.norvavel.sxyx.adapter.ImageSelectAdapter;
import com.norvavel.sxyx.base.BaseActivity;
import com.norvavel.sxyx.bean.AddGoodsResponse;
import com.norvavel.sxyx.fragment.ImagePreviewFragment;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.WebAPI;
import com.norvavel.sxyx.util.EventCenter;
import com.norvavel.sxyx.util.ImageCompressHelper;
import com.norvavel.sxyx.util.ImageSelectHelper;
import com.norvavel.sxyx.util.StatusBarUtil;
import com.norvavel.sxyx.util.dialog.DialogHelper;
import com.norvavel.sxyx.util.dialog.SelectPopupWindow;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

/**
 * 添加商品
 */
public class AddGoodsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes are used both for permission requests and for activity results, and
     * REQUEST_CODE_CAMERA serves as both. REQUEST_CODE_TYPE is only read in onActivityResult.
     */
    private static final int REQUEST_CODE_SELECT = 1;
    private static final int REQUEST_CODE_CAMERA = 6;
    private static final int REQUEST_CODE_CROP = 8;
    private static final int REQUEST_CODE_TYPE = 9;

    /**
     * Read from the launch extra, with 0 as the default. A value of 1 adds a confirmation dialog
     * before uploading and changes the payload of the success event.
     */
    private int type;

    private RecyclerView rv_image;
    private EditText et_describle;
    private TextView btn_negotiation;
    private TextView btn_fixed;
    private EditText et_goods_name;
    private EditText et_goods_no;
    private TextView tv_type;
    private TextView tv_source;
    private TextView tv_price_unit;
    private EditText et_price;
    private EditText et_spec;
    private EditText et_color;
    private EditText et_material;
    private EditText et_store;
    private TextView tv_store_unit;
    private EditText et_length;
    private EditText et_width;
    private EditText et_height;
    private EditText et_weight;
    private EditText et_count;
    private TextView btn_selected;

    /**
     * Option lists for the wheel picker. Only the source choice is stored as an index; the two
     * unit choices are stored as the chosen text.
     */
    private List<String> price_list;
    private List<String> source_list;
    private List<String> store_unit_list;
    private ImageSelectAdapter adapter;

    /**
     * Category entries returned for REQUEST_CODE_TYPE; only the first entry is used.
     */
    private ArrayList<GoodsTypeActivity.GoodsTypeInfo> list;
    /**
     * Replaced by a fresh list on each uploadImage() run. Upload callbacks compare their own list
     * to it by identity, so a callback from an earlier run cannot trigger submit().
     */
    private List<String> iamge_url;

    private SelectPopupWindow popupWindow;
    /**
     * Output file for the camera and the crop. It is saved in onSaveInstanceState so that its path
     * survives if the activity is recreated while the camera app is open.
     */
    private File temp;
    /**
     * The count reported by the adapter's onSelect and passed to ImageSelectHelper. When it is 3,
     * gallery results replace the adapter data; otherwise they are appended.
     */
    private int mCount;
    private String is_publish = "0";// 是否上架 否
    /**
     * Set only from a REQUEST_CODE_TYPE result and sent only in the success event. It stays null
     * if no such result arrives.
     */
    private String type_id;
    /**
     * Index into source_list. It stays 0 if the user never opens the picker, and it is sent as a
     * string.
     */
    private int source;
    /**
     * Sent as product_goods_type. It stays null until onNewIntent delivers a value.
     */
    private String label_sys_id;

    public static void start(Context context, int type) {
        Intent intent = new Intent(context, AddGoodsActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    /**
     * The category screen opened from layout_type returns here with a new Intent. The shown
     * category text and label_sys_id are both overwritten, and either becomes null if its extra is
     * missing.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.e("onNewIntent()", "intent: " + intent);
        String classification = intent.getStringExtra("classification");
        tv_type.setText(classification);
        label_sys_id = intent.getStringExtra("label_sys_id");
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        StatusBarUtil.setColor(this, Color.TRANSPARENT);
        // temp is restored before anything else so that a camera or crop result arriving after
        // recreation still finds the file path.
        if (savedInstanceState != null && savedInstanceState.getString("temp") != null) {
            temp = new File(savedInstanceState.getString("temp"));
        }

        type = getIntent().getIntExtra("type", 0);

        ((TextView) $(R.id.tv_title)).setText(R.string.add_goods);
        $(R.id.iv_back).setOnClickListener(this);

        rv_image = $(R.id.rv_image);
        et_describle = $(R.id.et_describle);
        btn_negotiation = $(R.id.btn_negotiation);
        btn_fixed = $(R.id.btn_fixed);
        et_goods_name = $(R.id.et_goods_name);
        et_goods_no = $(R.id.et_goods_no);
        tv_type = $(R.id.tv_type);
        tv_source = $(R.id.tv_source);
        tv_price_unit = $(R.id.tv_price_unit);
        et_price = $(R.id.et_price);
        et_spec = $(R.id.et_spec);
        et_color = $(R.id.et_color);
        et_material = $(R.id.et_material);
        et_store = $(R.id.et_store);
        tv_store_unit = $(R.id.tv_store_unit);
        et_length = $(R.id.et_length);
        et_width = $(R.id.et_width);
        et_height = $(R.id.et_height);
        et_weight = $(R.id.et_weight);
        et_count = $(R.id.et_count);
        // Only the length watcher below uses this counter, so it is kept as a captured local
        // variable.
        TextView tv_count = $(R.id.tv_count);

        $(R.id.layout_type).setOnClickListener(this);
        $(R.id.layout_source).setOnClickListener(this);
        $(R.id.layout_price_unit).setOnClickListener(this);
        $(R.id.layout_store_unit).setOnClickListener(this);
        $(R.id.btn_save).setOnClickListener(this);
        $(R.id.btn_publish).setOnClickListener(this);

        // Fixed price is the initial mode, and select(TextView) compares each tap against this
        // field.
        btn_selected = btn_fixed;
        btn_negotiation.setOnClickListener(this);
        btn_fixed.setOnClickListener(this);

        price_list = new ArrayList<>();
        source_list = new ArrayList<>();
        store_unit_list = new ArrayList<>();
        price_list.add(getString(R.string.dollar));
        price_list.add(getString(R.string.rmb));
        price_list.add(getString(R.string.euro));
        source_list.add(getString(R.string.spot));
        source_list.add(getString(R.string.customize));
        source_list.add(getString(R.string.clearance));
        store_unit_list.add(getString(R.string.a));
        store_unit_list.add(getString(R.string.box));
        store_unit_list.add(getString(R.string.set));

        // Four grid columns, but the adapter accepts at most three images.
        rv_image.setLayoutManager(new GridLayoutManager(this, 4));
        adapter = new ImageSelectAdapter();
        adapter.setMaxCount(3);
        rv_image.setAdapter(adapter);
        adapter.setEventListener(new ImageSelectAdapter.EventListener() {
            @Override
            public void onSelect(int count) {
                mCount = count;
                // On API levels above JELLY_BEAN, storage permission is requested first, and
                // selectImage() runs later from onPermissionsGranted. Older levels open the picker
                // directly.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                    requestPermission(REQUEST_CODE_SELECT, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                } else {
                    selectImage();
                }
            }

            @Override
            public void onPreview(int position) {
                // The preview gets a copy of the paths and also the adapter's own ImageInfo list.
                ArrayList<String> data = new ArrayList<>();
                for (ImageSelectAdapter.ImageInfo imageInfo : adapter.images) {
                    data.add(imageInfo.image);
                }
                ImagePreviewFragment imagePreviewFragment = ImagePreviewFragment.newInstance(data, position);
                imagePreviewFragment.setImageInfo(adapter.images);
                imagePreviewFragment.show(getSupportFragmentManager(), "o.o");
            }
        });

        // The 500-character cap matches the counter. The counter shows the remaining characters,
        // so 120 typed characters display "380/500". It only updates after the first edit.
        et_describle.setFilters(new InputFilter[]{new InputFilter.LengthFilter(500)});
        et_describle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                tv_count.setText("" + (500 - s.length()) + "/" + "500");
            }
        });
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_add_goods;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.btn_save:
                // Save and publish differ only in is_publish; both then run the same validation
                // and upload path.
                is_publish = "0";
                check();
                break;
            case R.id.btn_publish:
                is_publish = "1";
                check();
                break;
            case R.id.btn_negotiation:
                select(btn_negotiation);
                // Switching to negotiable price clears the typed price. select() also disables the
                // field, and submit() sends "-1" for this mode.
                et_price.setText(null);
                break;
            case R.id.btn_fixed:
                select(btn_fixed);
                break;
            case R.id.layout_type:
                // The result comes back through onNewIntent, not onActivityResult.
                GoodsClassificationActivity.start(this, 3, 0, null);
                break;
            case R.id.layout_source:
                select(source_list, new OptionsPickerView.OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int option2, int options3, View v) {
                        tv_source.setText(source_list.get(options1));
                        // The index is stored as well as the text, because the index is what
                        // submit() sends.
                        source = options1;
                    }
                });
                break;
            case R.id.layout_price_unit:
                select(price_list, new OptionsPickerView.OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int option2, int options3, View v) {
                        tv_price_unit.setText(price_list.get(options1));
                    }
                });
                break;
            case R.id.layout_store_unit:
                select(store_unit_list, new OptionsPickerView.OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int option2, int options3, View v) {
                        tv_store_unit.setText(store_unit_list.get(options1));
                    }
                });
                break;
        }
    }

    /**
     * Does nothing if the tapped button is already selected. Otherwise the price field is enabled
     * only for fixed price, and the colours are swapped: the new button gets white text with no
     * background, and the old one gets blue text on white.
     */
    private void select(TextView textView) {
        if (btn_selected != textView) {
            et_price.setEnabled(textView == btn_fixed);
            textView.setTextColor(0xFFFFFFFF);
            textView.setBackgroundDrawable(null);
            btn_selected.setTextColor(0xFF2C83F2);
            btn_selected.setBackgroundColor(0xFFFFFFFF);
            btn_selected = textView;
        }
    }

    /**
     * Opens a single-wheel picker over options and gives the chosen index to listener.
     * setSelectOptions(1, 1, 1) starts the wheel on the second item, index 1, rather than the
     * first.
     */
    private void select(List<?> options, OptionsPickerView.OnOptionsSelectListener listener) {
        OptionsPickerView pvOptions = new OptionsPickerView.Builder(AddGoodsActivity.this, listener)
                .setSubmitText(getString(R.string.ok))//确定按钮文字
                .setCancelText(getString(R.string.cancle))//取消按钮文字
                .setTitleText(getString(R.string.please_select))//标题
                .setTitleSize(20)//标题文字大小
                .setSubCalSize(18)//确定和取消文字大小
                .setContentTextSize(18)//滚轮文字大小
                .setTitleColor(0xFF1A1A1A)//标题文字颜色
                .setSubmitColor(0xFF1A1A1A)//确定按钮文字颜色
                .setCancelColor(0xFF1A1A1A)//取消按钮文字颜色
                .setTitleBgColor(0xFFF0F0F0)//标题背景颜色
                .setBgColor(0xFFFFFFFF)//滚轮背景颜色
                .setLabels("", "", "")//设置选择的三级单位
                .isCenterLabel(true) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                .setCyclic(false, false, false)//循环与否
                .setSelectOptions(1, 1, 1)  //设置默认选中项
                .setOutSideCancelable(true)//点击外部dismiss
                .build();
        pvOptions.setPicker(options);
        pvOptions.show();
    }

    /**
     * Runs in this order: at least one image, name, description, category and then price unit, and
     * only the first failure is shown. A price is required only in fixed-price mode. Code, size,
     * stock and the other fields are not checked. Cancelling the confirmation dialog does nothing.
     */
    private void check() {
        if (adapter.images.size() == 0) {
            ToastUtil.getInstance().show(R.string.at_least_one_pic);
            return;
        }
        if (isEmpty(et_goods_name.getText().toString())) {
            ToastUtil.getInstance().show(R.string.please_input_goods_name);
            return;
        }
        if (isEmpty(et_describle.getText().toString())) {
            ToastUtil.getInstance().show(R.string.please_input_goods_description);
            return;
        }
        if (isEmpty(tv_type.getText())) {
            ToastUtil.getInstance().show(R.string.select_goods_type_tip);
            return;
        }
        if (btn_selected == btn_fixed && isEmpty(et_price.getText())) {
            ToastUtil.getInstance().show(R.string.select_goods_price_tip);
            return;
        }
        if (isEmpty(tv_price_unit.getText())) {
            ToastUtil.getInstance().show(R.string.select_goods_price_unit_tip);
            return;
        }
        if (type == 1) {
            DialogHelper.show(this, R.string.add_goods_tip, R.string.ok, R.string.cancle, new DialogHelper.DialogHelperCallback() {
                @Override
                public void onConfirm() {
                    uploadImage(adapter.images);
                }

                @Override
                public void onCancel() {

                }
            });
        } else {
            uploadImage(adapter.images);
        }
    }

    /**
     * Joins the uploaded URLs with commas, so ["u1", "u2"] becomes "u1,u2", and an empty or null
     * list gives "". The URLs were appended in the order their uploads finished. The loading state
     * switched on in uploadImage() is switched off by this request's callbacks.
     */
    private void submit() {
        String picture = "";
        if (iamge_url != null && iamge_url.size() > 0) {
            for (int i = 0; i < iamge_url.size(); i++) {
                if (i > 0) picture += ",";
                picture += iamge_url.get(i);
            }
        }
        // "-1" marks a negotiable price.
        String price = btn_selected == btn_fixed ? et_price.getText().toString() : "-1";
        HttpManager.post()
                .url(WebAPI.ADDGOODS)
                .addParams("picture", picture)
                .addParams("product_name", et_goods_name.getText().toString())
                .addParams("product_desc", et_describle.getText().toString())
                .addParams("product_category", tv_type.getText().toString())
                .addParams("product_goods_type", label_sys_id)
                .addParams("product_price", price)
                .addParams("product_price_unit", tv_price_unit.getText().toString())
                .addParams("product_code", et_goods_no.getText().toString())
                .addParams("product_standard", et_spec.getText().toString())
                .addParams("product_color", et_color.getText().toString())
                .addParams("product_material", et_material.getText().toString())
                .addParams("product_source_type", "" + source)
                .addParams("product_inventory_number", et_store.getText().toString())
                .addParams("product_inventory_unit", tv_store_unit.getText().toString())
                .addParams("product_length", et_length.getText().toString())
                .addParams("product_width", et_width.getText().toString())
                .addParams("product_higth", et_height.getText().toString())
                .addParams("product_weight", et_weight.getText().toString())
                .addParams("product_one_number", et_count.getText().toString())
                .addParams("product_isgrounding", is_publish)
                .execute(new HttpManager.ResponseCallback<AddGoodsResponse>() {
                    @Override
                    public void onFail() {
                        loading(false);
                        ToastUtil.getInstance().showNetError();
                    }

                    @Override
                    public void onError(String message) {
                        loading(false);
                        ToastUtil.getInstance().show(message);
                    }

                    @Override
                    public void onSuccess(AddGoodsResponse result) {
                        loading(false);
                        ToastUtil.getInstance().show(R.string.publish_success);
                        // For type 1 the event carries an Intent with type_id and the new goods'
                        // id and name. For any other type it carries only the type_id string.
                        Parcelable data = null;
                        if (type == 1) {
                            AddGoodsResponse.AddGoodsInfo goodsInfo = result.data;
                            Intent intent = new Intent();
                            intent.putExtra("type_id", type_id);
                            intent.putExtra("id", goodsInfo.id);
                            intent.putExtra("name", goodsInfo.product_name);
                            data = intent;
                        }
                        EventBus.getDefault().post(EventCenter.create(EventCenter.EVENT_ADD_GOODS_SUCCESS, type == 1 ? data : type_id));
                        finish();
                    }
                });
    }

    /**
     * Compresses every image into a uniquely named JPEG in the external cache, using that image's
     * rotation. All compressions share one listener, so the upload list fills in the order the
     * compressions finish. Once every image is compressed, each file is uploaded separately, and
     * submit() runs when the returned URL count equals the file count. Any compression or upload
     * failure hides the loading state and shows a toast, but other uploads already started keep
     * running.
     */
    private void uploadImage(final List<ImageSelectAdapter.ImageInfo> images) {
        loading(true);
        final List<String> urls = new ArrayList<>();
        iamge_url = urls;
        final List<File> upload = new ArrayList<>();
        ImageCompressHelper.OnCompletionListener listener = new ImageCompressHelper.OnCompletionListener() {
            @Override
            public void onSuccess(File file) {
                upload.add(file);
                Log.e("ImageCompress", "onSuccess() " + file + " " + upload.size() + " " + upload);
                // Uploads start only when the compressed count equals the image count; a failed
                // compression keeps this from being reached.
                if (upload.size() == images.size()) {
                    for (File compressedFile : upload) {
                        HttpManager.getInstance().uploadFile("http://img.upload-server.example/", compressedFile, new HttpManager.ResponseCallback() {
                            @Override
                            public void onFail() {
                                loading(false);
                                ToastUtil.getInstance().show(R.string.upload_fail);
                            }

                            @Override
                            public void onSuccess(Object o) {
                                urls.add((String) o);
                                // Both conditions are needed. Identity with iamge_url ignores
                                // callbacks from an earlier run, and the size check waits for the
                                // last upload. With 3 files, only the third success calls
                                // submit().
                                if (urls == iamge_url && urls.size() == upload.size()) {
                                    submit();
                                }
                            }

                            @Override
                            public void onError(String error) {
                                loading(false);
                                ToastUtil.getInstance().show(error);
                            }
                        });
                    }
                }
            }

            @Override
            public void onFail() {
                loading(false);
                ToastUtil.getInstance().show(R.string.upload_fail);
            }
        };
        for (int i = 0; i < images.size(); i++) {
            ImageSelectAdapter.ImageInfo imageInfo = images.get(i);
            float rotation = imageInfo.rotation;
            File image = new File(imageInfo.image);
            File target = new File(getExternalCacheDir(), UUID.randomUUID().toString() + ".jpg");
            ImageCompressHelper.process(image, target, rotation, listener);
        }
    }

    /**
     * The popup is created once and reused, so its listeners capture this activity for its whole
     * life. The camera choice first requests camera permission and reaches camera() through
     * onPermissionsGranted.
     */
    private void selectImage() {
        if (popupWindow == null) {
            popupWindow = new SelectPopupWindow(this);
            popupWindow.setOnItemClickListener(new SelectPopupWindow.OnItemClickListener() {
                @Override
                public void onGallery() {
                    ImageSelectHelper.getInstance().select(AddGoodsActivity.this, mCount, new ImageSelectHelper.OnSelectListener() {

                        @Override
                        public void onComplete(List<String> data) {
                            if (mCount == 3) {
                                List<ImageSelectAdapter.ImageInfo> imageInfos = new ArrayList<>();
                                for (String path : data) {
                                    imageInfos.add(new ImageSelectAdapter.ImageInfo(path, 0));
                                }
                                adapter.setData(imageInfos);
                            } else {
                                List<ImageSelectAdapter.ImageInfo> imageInfos = new ArrayList<>();
                                for (String path : data) {
                                    imageInfos.add(new ImageSelectAdapter.ImageInfo(path, 0));
                                }
                                adapter.addData(imageInfos);
                            }
                        }

                        // Gallery errors are ignored, and the adapter keeps its current images.
                        @Override
                        public void onError() {

                        }
                    });
                }

                @Override
                public void onCamera() {
                    requestPermission(REQUEST_CODE_CAMERA, Manifest.permission.CAMERA);
                }
            });
        }
        popupWindow.show(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    private void camera() {
        temp = new File(getExternalCacheDir(), UUID.randomUUID().toString() + ".png");
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", temp);
        } else {
            uri = Uri.fromFile(temp);
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, REQUEST_CODE_CAMERA);
    }

    /**
     * The crop writes over the same URI it reads from, so temp holds the cropped image afterwards.
     * If no app handles the crop action, the uncropped photo is added directly.
     */
    private void crop(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("scale", true);
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        try {
            startActivityForResult(intent, REQUEST_CODE_CROP);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            adapter.addData(temp.getAbsolutePath());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (temp != null) {
            outState.putString("temp", temp.getAbsolutePath());
        }
    }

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
     * Only a camera denial offers a retry dialog. A storage denial leaves the picker unopened
     * without any message.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        super.onPermissionsDenied(requestCode, perms);
        if (requestCode == REQUEST_CODE_CAMERA) {
            DialogHelper.show(this, R.string.request_camera_permission_tip, R.string.ok, R.string.empty, new DialogHelper.DialogHelperCallback() {
                @Override
                public void onConfirm() {
                    requestPermission(REQUEST_CODE_CAMERA, Manifest.permission.CAMERA);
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
        // Every result goes to ImageSelectHelper first, so its gallery flow gets its own results
        // before the codes below are checked.
        ImageSelectHelper.getInstance().onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // The URI is rebuilt from temp, not taken from data, because the capture was written
            // to EXTRA_OUTPUT.
            if (requestCode == REQUEST_CODE_CAMERA) {
                Uri uri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", temp);
                } else {
                    uri = Uri.fromFile(temp);
                }
                crop(uri);
            } else if (requestCode == REQUEST_CODE_CROP) {
                adapter.addData(temp.getAbsolutePath());
            } else if (requestCode == REQUEST_CODE_TYPE) {
                // Only the first returned type is used. An empty or missing list clears the shown
                // category but leaves type_id unchanged.
                list = data.getParcelableArrayListExtra("TypeInfo");
                if (list != null && list.size() > 0) {
                    GoodsTypeActivity.GoodsTypeInfo goodsTypeInfo = list.get(0);
                    type_id = goodsTypeInfo.id;
                    tv_type.setText(goodsTypeInfo.type);
                } else {
                    tv_type.setText(null);
                }
            }
        }
    }

}
