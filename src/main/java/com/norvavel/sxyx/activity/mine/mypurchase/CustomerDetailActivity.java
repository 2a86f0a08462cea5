/*
 * Creates a new customer record (mode 0) or loads, shows and edits an existing one (mode 1). The
 * form fields are filled from fixed option lists built in init, from business-type choices fetched
 * from the server and, in edit mode, from the detail response that show() binds. The business card
 * and head picture live either in temp (a new local file) or in images (a URL already on the
 * server), and extra photos sit in the grid adapter. cur_type is shared by selectImage, gallery,
 * camera and onActivityResult so a picked or captured photo lands in the right slot. Saving runs
 * check, then uploadImage, which compresses and uploads local files into iamge_url, then submit,
 * which posts the form, broadcasts an EventBus event and finishes.
 */
package com.norvavel.sxyx.activity.mine.mypurchase;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.TimePickerView;
import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.sxyx.R;
import com.norvavel.sxyx.activity.home.ProductLineActivity;
import com.norvavel.sxyx.adapter.AddImageAdapter;
import com.norvavel.sxyx.base.BaseActivity;
import com.norvavel.sxyx.bean.BaseResponse;
import com.norvavel.sxyx.bean.CustomerChoiceResponse;
import com.norvavel.sxyx.bean.CustomerDetailResponse;
import com.norvavel.sxyx.cache.UserInfoCache;
import com.norvavel.sxyx.fragment.ImagePreviewFragment;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.WebAPI;
import com.norvavel.sxyx.util.EventCenter;
import com.norvavel.sxyx.util.ImageCompressHelper;
import com.norvavel.sxyx.util.ImageSelectHelper;
import com.norvavel.sxyx.util.StatusBarUtil;
import com.norvavel.sxyx.util.StringUtil;
import com.norvavel.sxyx.util.TimeUtil;
import com.norvavel.sxyx.util.dialog.DialogHelper;
import com.norvavel.sxyx.util.dialog.SelectPopupWindow;
import com.norvavel.sxyx.util.glide.ImageLoaderImpl;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

/**
 * 编辑客户资料和查看客户资料
 */
public class CustomerDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request codes for startActivityForResult and requestPermission; CODE_CAMERA is used both for
     * the camera permission request and for the capture result.
     */
    private static final int REQUEST_CODE_LINE = 1;
    private static final int CODE_CROP = 8;
    private static final int CODE_CAMERA = 6;
    private static final int REQUEST_CODE_SDCARD = 5;

    /**
     * 0 means add and 1 means edit; it picks the endpoint in submit and whether back asks for
     * confirmation.
     */
    private int mode;
    /**
     * Customer id from the intent, replaced by cus_id in show(); submit always sends it, so in add
     * mode it goes out as null.
     */
    private String id;
    /**
     * Local image files indexed by cur_type: 0 is the card, 1 is the head picture, 2 briefly holds
     * a camera shot for the grid until onActivityResult hands it to the adapter and clears it.
     */
    private File[] temp = new File[3];
    /**
     * Server URLs of the card (0) and head picture (1) from the loaded detail; submit falls back
     * to them when no new local file was uploaded for that slot.
     */
    private String[] images = new String[2];

    private View layout_root;
    private TextView tv_save;
    private ImageView iv_card_select;
    private View layout_card;
    private ImageView iv_card;
    private View iv_card_del;
    private EditText et_name;
    private TextView tv_customer_type;
    private TextView tv_payment_method;
    private ImageView iv_head;
    private EditText et_phone;
    private EditText et_country;
    private TextView tv_time;
    private TextView tv_state_cooperation;
    private LinearLayout ll_month;
    private EditText et_month;
    private LinearLayout ll_days;
    private EditText et_days;
    private TextView tv_source;
    private TextView tv_product_line;
    private View view_line;

    /**
     * Grid of extra photos, capped at 3; it holds both http URLs from the server and local paths,
     * which uploadImage tells apart by prefix.
     */
    private AddImageAdapter adapter;

    /**
     * Kept as a field so onDestroy can remove the same listener instance from the view tree.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;


    /**
     * Opens the screen in edit mode; the "name" and "showEdit" extras are put on the intent but
     * init reads only "mode" and "id".
     */
    public static void start(Context context, String id, String cus_full_name, boolean showEdit) {
        Intent intent = new Intent(context, CustomerDetailActivity.class);
        intent.putExtra("mode", 1);
        intent.putExtra("id", id);
        intent.putExtra("name", cus_full_name);
        intent.putExtra("showEdit", showEdit);
        context.startActivity(intent);
    }

    public static void start(Context context, String id, String cus_full_name) {
        Intent intent = new Intent(context, CustomerDetailActivity.class);
        intent.putExtra("mode", 1);
        intent.putExtra("id", id);
        intent.putExtra("name", cus_full_name);
        context.startActivity(intent);
    }

    /**
     * Opens the screen in add mode with no id, so back press asks before leaving and submit posts
     * to the add endpoint.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, CustomerDetailActivity.class);
        intent.putExtra("mode", 0);
        context.startActivity(intent);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_customer_detail_edit;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        StatusBarUtil.setColor(this, 0);
        mode = getIntent().getIntExtra("mode", 0);
        id = getIntent().getStringExtra("id");
        // Storage permission is requested only above Jelly Bean; onPermissionsGranted acts only on
        // CODE_CAMERA, so a grant for REQUEST_CODE_SDCARD starts nothing further here.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            requestPermission(REQUEST_CODE_SDCARD, new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,});
        }

        // The order matters: the payment picker listener shows the month row for index 0 and the
        // days row for indexes 4 and 5, and show() matches the same entries by text, so reordering
        // or renaming breaks both.
        payment_method = new ArrayList<>();
        payment_method.add("月结");
        payment_method.add("付款买单");
        payment_method.add("现金结算");
        payment_method.add("额度结算");
        payment_method.add("装柜日期");
        payment_method.add("收货日期");
        payment_method.add("其他");

        customer_source = new ArrayList<>();
        customer_source.add("网络");
        customer_source.add("他人介绍");
        customer_source.add("市场拓展");
        customer_source.add("其他");

        // submit compares the chosen status with the first entry to decide whether the broadcast
        // event carries "0" or "1".
        state_cooperation = new ArrayList<>();
        state_cooperation.add("意向");
        state_cooperation.add("成交");

        // customer_type stays null until getCustomerchoice answers, and until then tapping the
        // business-type row does nothing.
        initView();
        getCustomerchoice(1);
    }

    private void initView() {
        // Local view captured by the keyboard listener below; it is the spacer whose height
        // follows the keyboard.
        View space = $(R.id.space);
        layout_root = $(R.id.layout_root);
        tv_save = $(R.id.tv_save);
        iv_card_select = $(R.id.iv_card_select);
        layout_card = $(R.id.layout_card);
        iv_card = $(R.id.iv_card);
        iv_card_del = $(R.id.iv_card_del);
        et_name = $(R.id.et_name);
        tv_customer_type = $(R.id.tv_customer_type);
        tv_payment_method = $(R.id.tv_payment_method);
        iv_head = $(R.id.iv_head);
        et_phone = $(R.id.et_phone);
        et_country = $(R.id.et_country);
        tv_time = $(R.id.tv_time);
        tv_state_cooperation = $(R.id.tv_state_cooperation);
        ll_month = $(R.id.ll_month);
        et_month = $(R.id.et_month);
        ll_days = $(R.id.ll_days);
        et_days = $(R.id.et_days);
        tv_source = $(R.id.tv_source);
        tv_product_line = $(R.id.tv_product_line);
        view_line = $(R.id.view_line);
        et_name.requestFocus();
        $(R.id.iv_back).setOnClickListener(this);
        $(R.id.layout_customer_type).setOnClickListener(this);
        $(R.id.layout_head).setOnClickListener(this);
        tv_save.setOnClickListener(this);
        iv_card_select.setOnClickListener(this);
        iv_card.setOnClickListener(this);
        iv_card_del.setOnClickListener(this);
        $(R.id.ll_time).setOnClickListener(this);
        $(R.id.layout_payment_method).setOnClickListener(this);
        $(R.id.tv_source).setOnClickListener(this);
        $(R.id.ll_state_cooperation).setOnClickListener(this);
        RecyclerView rv_image = $(R.id.rv_image);
        $(R.id.layout_product_line).setOnClickListener(this);
        // Defaults the cooperation date to today; formater is a field initialized at declaration,
        // so it is ready before initView runs.
        tv_time.setText(formater.format(new Date()));

        rv_image.setLayoutManager(new GridLayoutManager(this, 4));
        adapter = new AddImageAdapter();
        adapter.setMaxCount(3);
        rv_image.setAdapter(adapter);
        adapter.setEventListener(new AddImageAdapter.EventListener() {
            @Override
            public void onSelect(int position) {
                // Marks the grid as the target so gallery or camera results go to the adapter;
                // selectImage sets the same value again.
                cur_type = 2;
                selectImage(cur_type);
            }

            @Override
            public void onPreview(ArrayList<String> list, int position) {
                ImagePreviewFragment.newInstance(list, position).show(getSupportFragmentManager(), "preview");
            }
        });

        // 键盘弹起监听
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Keyboard detection: the visible frame's bottom is compared with the root height,
                // and a gap above a third of the screen counts as a keyboard. Example: root 1920
                // and r.bottom 1100 give 820, above 640, so the spacer becomes 820 high and the
                // fields can scroll above the keyboard; r.bottom 1800 gives 120, so the spacer is
                // hidden.
                Rect r = new Rect();
                layout_root.getWindowVisibleDisplayFrame(r);
                int screenHeight = layout_root.getRootView().getHeight();
                int heightDifference = screenHeight - r.bottom;
                boolean visible = heightDifference > screenHeight / 3;
                Log.e("onGlobalLayout()", r.bottom + "#" + screenHeight + "#" + visible + "#" + heightDifference);
                if (visible) {
                    space.getLayoutParams().height = heightDifference;
                    space.setVisibility(View.VISIBLE);
                } else {
                    space.setVisibility(View.GONE);
                }
            }
        };
        layout_root.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        // Details are fetched only after every view is bound, since show() writes straight into
        // them.
        if (mode == 1) {
            getCustomerInfo();
        }
    }

    /**
     * Target of the current image pick: 0 card, 1 head picture, 2 grid; it is also the index into
     * temp.
     */
    private int cur_type;
    /**
     * Initial wheel position for the next picker, taken from the matching list's indexOf the
     * current text, which is -1 when the text is empty or not in the list.
     */
    private int sel = 0;
    private List<String> customer_type;
    private List<String> payment_method;
    private List<String> customer_source;
    private List<String> state_cooperation;
    /**
     * yyyy-MM-dd is used both to show the date in tv_time and, as the same pattern, to parse it
     * back in chooseData.
     */
    private SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd");

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.layout_head:
                selectImage(1);
                break;
            case R.id.iv_card_select:
                selectImage(0);
                break;
            case R.id.iv_card:
                preview();
                break;
            // Clears both the local file and the server URL so check() refuses to save until a new
            // card is chosen.
            case R.id.iv_card_del:
                iv_card_del.setVisibility(View.GONE);
                layout_card.setVisibility(View.GONE);
                temp[0] = null;
                images[0] = null;
                break;
            case R.id.layout_customer_type:
                // Skipped while the business-type list has not arrived or came back empty.
                if (customer_type != null) {
                    sel = customer_type.indexOf(tv_customer_type.getText().toString());
                    select(customer_type, new OptionsPickerView.OnOptionsSelectListener() {
                        @Override
                        public void onOptionsSelect(int options1, int option2, int options3, View v) {
                            tv_customer_type.setText(customer_type.get(options1));
                        }
                    });
                }
                break;
            case R.id.layout_payment_method:
                // The picked index drives extra rows: 0 shows the month field, 4 or 5 show the
                // days field, anything else hides both and the divider. Example: picking index 5
                // shows ll_days and hides ll_month.
                sel = payment_method.indexOf(tv_payment_method.getText().toString());
                select(payment_method, new OptionsPickerView.OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int option2, int options3, View v) {
                        tv_payment_method.setText(payment_method.get(options1));
                        if (options1 == 0) {
                            view_line.setVisibility(View.VISIBLE);
                            ll_month.setVisibility(View.VISIBLE);
                            ll_days.setVisibility(View.GONE);
                        } else if (options1 == 4 || options1 == 5) {
                            view_line.setVisibility(View.VISIBLE);
                            ll_days.setVisibility(View.VISIBLE);
                            ll_month.setVisibility(View.GONE);
                        } else {
                            view_line.setVisibility(View.GONE);
                            ll_month.setVisibility(View.GONE);
                            ll_days.setVisibility(View.GONE);
                        }
                    }
                });
                break;
            case R.id.tv_source:
                sel = customer_source.indexOf(tv_source.getText().toString());
                select(customer_source, new OptionsPickerView.OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int option2, int options3, View v) {
                        tv_source.setText(customer_source.get(options1));
                    }
                });
                break;
            case R.id.ll_state_cooperation:
                sel = state_cooperation.indexOf(tv_state_cooperation.getText().toString());
                select(state_cooperation, new OptionsPickerView.OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int option2, int options3, View v) {
                        tv_state_cooperation.setText(state_cooperation.get(options1));
                    }
                });
                break;
            case R.id.ll_time:
                chooseData(new TimePickerView.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {
                        tv_time.setText(formater.format(date));
                    }
                });
                break;
            case R.id.tv_save:
                check();
                break;
            case R.id.layout_product_line:
                // The chosen product line comes back through onActivityResult under
                // REQUEST_CODE_LINE as the "productline" extra.
                ProductLineActivity.start(this, REQUEST_CODE_LINE);
                break;
        }
    }

    /**
     * 校验
     */
    private void check() {
        // A card is required, either as a new local file or as a URL already on the server; the
        // checks run in this order, so only the first missing field is reported.
        if ((temp[0] == null || StringUtil.isEmpty(temp[0].getAbsolutePath())) && StringUtil.isEmpty(images[0])) {
            ToastUtil.getInstance().show("请填上传名片");
            return;
        }
        if (isEmpty(tv_customer_type.getText())) {
            ToastUtil.getInstance().show("请填写业务类型");
            return;
        }
        if (isEmpty(et_name.getText())) {
            ToastUtil.getInstance().show("请填写客户名称");
            return;
        }
        if (isEmpty(et_phone.getText())) {
            ToastUtil.getInstance().show("请填写联系电话");
            return;
        }
        if (isEmpty(tv_source.getText())) {
            ToastUtil.getInstance().show("请选择来源");
            return;
        }
        if (isEmpty(tv_payment_method.getText())) {
            ToastUtil.getInstance().show("请选择结算方式");
            return;
        }

        // charAt(0) cannot fail here because an empty name was rejected above. Example: "9abc"
        // stops at the digit check, "#abc" stops at the next check, "Abc" passes.
        char first = et_name.getText().toString().charAt(0);
        if (Character.isDigit(first)) {
            ToastUtil.getInstance().show("客户名称不能以数字开头");
            return;
        }
        if (!isChinese(first) && !isLetter(first)) {
            ToastUtil.getInstance().show("客户名称只能以字母或汉字开头");
            return;
        }
        // Saving continues asynchronously: uploadImage calls submit once every new file is
        // uploaded, or at once when there is nothing to upload.
        uploadImage();
    }

    /**
     * 提交
     */
    private void submit() {
        // Must only be reached through uploadImage, which creates iamge_url. Card and head come
        // from keys -1 and -2 of the upload results, falling back to the server URLs in images
        // when that slot had no new file.
        StringBuilder builder = new StringBuilder();
        String card = iamge_url.get(-1, "");
        String head = iamge_url.get(-2, "");
        if (StringUtil.isEmpty(card) && !StringUtil.isEmpty(images[0])) {
            card = images[0];
        }
        if (StringUtil.isEmpty(head) && !StringUtil.isEmpty(images[1])) {
            head = images[1];
        }
        // SparseArray keys are sorted ascending, so -2 and -1 sit in front and are skipped, and
        // the last entry is a grid photo whenever one exists. Example: keys {-1, 0, 1} give
        // "url0|url1": index 0 is skipped, index 1 appends url0 and '|', index 2 appends url1.
        for (int i = 0; i < iamge_url.size(); i++) {
            if (iamge_url.keyAt(i) == -1 || iamge_url.keyAt(i) == -2) {
                continue;
            }
            builder.append(iamge_url.valueAt(i));
            if (i < iamge_url.size() - 1) {
                builder.append('|');
            }
        }
        loading(true);
        // The endpoint depends on mode; every text is trimmed, and the month and days fields are
        // sent whatever their visibility.
        HttpManager.post().url(mode == 1 ? WebAPI.UPDATECLIENT : WebAPI.ADDCLIENT)
                .addParams("id", id)
                .addParams("cus_cards", card)
                .addParams("cus_coop_type", tv_customer_type.getText().toString().trim())
                .addParams("cus_full_name", et_name.getText().toString().trim())
                .addParams("cus_tel", et_phone.getText().toString().trim())
                .addParams("cus_source", tv_source.getText().toString().trim())
                .addParams("cus_class", tv_product_line.getText().toString().trim())
                .addParams("cus_final", tv_payment_method.getText().toString().trim())
                .addParams("cus_finalmonth", et_month.getText().toString().trim())
                .addParams("cus_finalday", et_days.getText().toString().trim())
                .addParams("cus_file_name", builder.toString())
                .addParams("cooperate_time", tv_time.getText().toString().trim())
                .addParams("cus_status", tv_state_cooperation.getText().toString().trim())
                .addParams("cus_country", et_country.getText().toString().trim())
                .addParams("cus_head_pic", head)
                .execute(new HttpManager.ResponseCallback<BaseResponse>() {
                    @Override
                    public void onFail() {
                        loading(false);
                        ToastUtil.getInstance().showNetError();
                    }

                    @Override
                    public void onError(String message) {
                        loading(false);
                        ToastUtil.getInstance().show("" + message);
                    }

                    @Override
                    public void onSuccess(BaseResponse result) {
                        loading(false);
                        ToastUtil.getInstance().show(mode == 1 ? "修改成功" : "添加成功");
                        // Listeners receive "0" when the status is the first option and "1"
                        // otherwise; the screen then closes.
                        EventBus.getDefault().post(EventCenter.create(EventCenter.EVENT_ADD_CUSTOMER,
                                "意向".equals(tv_state_cooperation.getText().toString()) ? "0" : "1"));
                        finish();
                    }
                });
    }

    /**
     * First counts pending compressions down to zero, then counts finished uploads back up to the
     * number of files.
     */
    private int count;
    /**
     * Result URLs keyed -1 for the card, -2 for the head picture and the adapter index for grid
     * photos, including grid photos that were already http URLs.
     */
    private SparseArray<String> iamge_url;
    /**
     * Local files to upload, under the same keys as iamge_url; after compression each entry is
     * replaced by its compressed copy.
     */
    private SparseArray<File> image_upload;

    /**
     * 上传图片
     */
    private void uploadImage() {
        // Reset on every save so a second attempt starts from empty maps and a zero count.
        count = 0;
        iamge_url = new SparseArray<>();
        image_upload = new SparseArray<>();
        // -1为名片, -2为头像
        for (int i = 0; i < temp.length; i++) {
            if (temp[i] != null) {
                image_upload.put(-(i + 1), temp[i]);
                count++;
            }
        }
        // Photos already on the server skip the upload and go straight into the results under
        // their adapter index.
        for (int i = 0; i < adapter.images.size(); i++) {
            String path = adapter.images.get(i);
            if (path.startsWith("http")) {
                iamge_url.put(i, path);
                continue;
            }
            count++;
            image_upload.put(i, new File(path));
        }
        // Nothing new to send, so the form is posted at once.
        if (image_upload.size() == 0) {
            submit();
            return;
        }
        // 压缩上传
        for (int i = image_upload.size() - 1; i >= 0; i--) {
            File file = new File(getExternalCacheDir(), UUID.randomUUID().toString() + ".jpg");
            final int pos = image_upload.keyAt(i);
            ImageCompressHelper.process(image_upload.valueAt(i), file, new ImageCompressHelper.OnCompletionListener() {
                @SuppressWarnings("ConstantConditions")
                @Override
                public void onSuccess(final File result) {
                    Log.e("ImageCompress", "onSuccess() count: " + count + " size: " + CustomerDetailActivity.this.image_upload.size() + " " + result + " " + image_upload);
                    count--;
                    // put on an existing key replaces the value, so the map size stays equal to
                    // the number of files.
                    image_upload.put(pos, result);
                    if (count == 0) {
                        for (int j = 0; j < CustomerDetailActivity.this.image_upload.size(); j++) {
                            // Captures this file's key so the returned URL is stored under the
                            // same key.
                            final int pos = CustomerDetailActivity.this.image_upload.keyAt(j);
                            HttpManager.getInstance().uploadFile("http://img.uploads.example/", CustomerDetailActivity.this.image_upload.valueAt(j), new HttpManager.ResponseCallback() {
                                @Override
                                public void onFail() {
                                    ToastUtil.getInstance().show(R.string.upload_fail);
                                }

                                @Override
                                public void onSuccess(Object result) {
                                    // count reaches the map size only when every upload has
                                    // succeeded; a failure only shows a toast and submit is not
                                    // called.
                                    count++;
                                    iamge_url.put(pos, (String) result);
                                    if (count == CustomerDetailActivity.this.image_upload.size()) {
                                        submit();
                                    }
                                }

                                @Override
                                public void onError(String e) {

                                }
                            });
                        }
                    }
                }

                @Override
                public void onFail() {
                    ToastUtil.getInstance().show(R.string.upload_fail);
                }
            });
        }
    }

    /**
     * 获取客户详情
     */
    private void getCustomerInfo() {
        // Needs the cached user token; on success the detail is stored and bound by show().
        HttpManager.post().url(WebAPI.GETCLIENTSDETIALS)
                .addParams("cus_id", id)
                .addParams("userCenterToken", UserInfoCache.getInstance().getUserInfo().userCenterToken)
                .execute(new HttpManager.ResponseCallback<CustomerDetailResponse>() {
                    @Override
                    public void onFail() {
                        ToastUtil.getInstance().showNetError();
                    }

                    @Override
                    public void onError(String message) {
                        ToastUtil.getInstance().show(message);
                    }

                    @Override
                    public void onSuccess(CustomerDetailResponse result) {
                        customerDetailInfo = result.data;
                        // 绑定数据
                        show();
                    }
                });
    }

    /**
     * 获取客户业务类型
     */
    private void getCustomerchoice(int cus_type) {
        // The server's type choices fill customer_type from each item's cus_coop_type; a null or
        // empty response leaves it null, which keeps the business-type picker disabled.
        HttpManager.post().url(WebAPI.GETCUSTOMERCHOICE)
                .addParams("type", "" + cus_type)
                .exec(new HttpManager.ResponseCallbackWrapper<List<CustomerChoiceResponse>>() {
                    @Override
                    public void onFail() {
                        ToastUtil.getInstance().showNetError();
                    }

                    @Override
                    public void onError(int code, String message) {

                    }

                    @Override
                    public void onSuccess(List<CustomerChoiceResponse> response) {
                        if (response != null && response.size() > 0) {
                            customer_type = new ArrayList<>();
                            for (CustomerChoiceResponse item : response) {
                                customer_type.add(item.getCus_coop_type());
                            }
                        }
                    }
                });
    }

    private CustomerDetailResponse.CustomerDetailInfo customerDetailInfo;

    /**
     * 显示客户详情
     */
    private void show() {
        // Does nothing until a detail has arrived.
        if (customerDetailInfo == null) {
            return;
        }
        id = customerDetailInfo.cus_id;
        // A server card URL goes into images[0] so check() and submit treat the card as present
        // without a new upload.
        if (!isEmpty(customerDetailInfo.cus_cards)) {
            images[0] = customerDetailInfo.cus_cards;
            layout_card.setVisibility(View.VISIBLE);
            iv_card_del.setVisibility(View.VISIBLE);
            ImageLoaderImpl.getInstance().display(customerDetailInfo.cus_cards, iv_card);
        }
        tv_customer_type.setText(customerDetailInfo.cus_coop_type);
        et_name.setText(customerDetailInfo.cus_full_name);
        et_phone.setText(customerDetailInfo.cus_tel);
        tv_source.setText(customerDetailInfo.cus_source);
        tv_product_line.setText(customerDetailInfo.cus_class);
        tv_payment_method.setText(customerDetailInfo.cus_final);
        // Repeats the payment picker's visibility rules by matching text instead of index; any
        // other method leaves both rows as the layout set them.
        if ("月结".equals(customerDetailInfo.cus_final)) {
            view_line.setVisibility(View.VISIBLE);
            ll_month.setVisibility(View.VISIBLE);
            et_month.setText(customerDetailInfo.cus_finalmonth);
        } else if ("装柜日期".equals(customerDetailInfo.cus_final) ||
                "收货日期".equals(customerDetailInfo.cus_final)) {
            view_line.setVisibility(View.VISIBLE);
            ll_days.setVisibility(View.VISIBLE);
            et_days.setText(customerDetailInfo.cus_finalday);
        }
        // Grid photos from the server are http URLs, so uploadImage passes them through unchanged.
        if (customerDetailInfo.cus_file_name != null &&
                customerDetailInfo.cus_file_name.size() > 0) {
            adapter.setData(customerDetailInfo.cus_file_name);
        }
        tv_time.setText(customerDetailInfo.cooperate_time);
        tv_state_cooperation.setText(customerDetailInfo.cus_status);
        et_country.setText(customerDetailInfo.cus_country);
        // A server head picture URL is kept in images[1] so submit can reuse it when no new head
        // picture is uploaded.
        if (!isEmpty(customerDetailInfo.cus_head_pic)) {
            images[1] = customerDetailInfo.cus_head_pic;
            ImageLoaderImpl.getInstance().displayCircle(customerDetailInfo.cus_head_pic, iv_head);
        }
    }

    /**
     * 底部弹出选项
     */
    private void select(List<?> list, OptionsPickerView.OnOptionsSelectListener listener) {
        // Builds a one-wheel bottom picker over list, starting at sel; the listener receives the
        // chosen index as options1 and the other two indexes go unused.
        OptionsPickerView pwOptions = new OptionsPickerView.Builder(this, listener)
                .setSubmitText(getString(R.string.ok))//确定按钮文字
                .setCancelText(getString(R.string.cancle))//取消按钮文字
                .setTitleText(getString(R.string.please_select))//标题
                .setTitleSize(20)//标题文字大小
                .setSubCalSize(18)
                .setContentTextSize(18)
                .setTitleColor(0xff1a1a1a)//标题文字颜色
                .setSubmitColor(0xff1a1a1a)//确定按钮文字颜色
                .setCancelColor(0xff1a1a1a)//取消按钮文字颜色
                .setTitleBgColor(0xfff0f0f0)//标题背景颜色
                .setBgColor(0xffffffff)//滚轮背景颜色
                .setLabels("", "", "")
                .isCenterLabel(true)
                .setCyclic(false, false, false)
                .setSelectOptions(sel, 1, 1)
                .setOutSideCancelable(true)
                .build();
        pwOptions.setPicker(list);//添加数据
        pwOptions.show();
    }

    /**
     * Captured when the activity is created and used as the picker's earliest date, so dates
     * before that moment cannot be picked.
     */
    Calendar start = Calendar.getInstance();

    /**
     * 底部弹出日期选择
     */
    private void chooseData(TimePickerView.OnTimeSelectListener listener) {
        // Calendar months are zero-based, so the value 1 picks the second month; this sets the
        // picker's latest date.
        Calendar end = Calendar.getInstance();
        Calendar defaults = Calendar.getInstance();//系统当前时间
        end.set(2050, 1, 1);
        // Starts the wheels on the date already in tv_time, parsed with the same pattern formater
        // writes, and shows only year, month and day.
        if (!StringUtil.isEmpty(tv_time.getText().toString())) {
            defaults.setTime(TimeUtil.toDate(tv_time.getText().toString(), "yyyy-MM-dd"));
        }
        boolean[] shownFields = new boolean[]{true, true, true, false, false, false};
        TimePickerView pwTime = new TimePickerView.Builder(this, listener)
                .setType(shownFields)//"年月日时分秒" 的显示与否
                .setCancelText(getString(R.string.cancle))//取消按钮文字
                .setSubmitText(getString(R.string.ok))//确认按钮文字
                .setContentSize(18)//滚轮文字大小
                .setTitleSize(20)//标题文字大小
                .setTitleText(getString(R.string.please_select))//标题文字
                .setOutSideCancelable(true)//点击屏幕，点在控件外部范围时，是否取消显示
                .setTitleColor(0xff1a1a1a)//标题文字颜色
                .setSubmitColor(0xff1a1a1a)//确定按钮文字颜色
                .setCancelColor(0xff1a1a1a)//取消按钮文字颜色
                .setTitleBgColor(0xfff0f0f0)//标题背景颜色
                .setBgColor(0xffffffff)//滚轮背景颜色
                .setDate(defaults)// 如果不设置的话，默认是系统时间
                .setRangDate(start, end)//起始终止年月日设定
                .setLabel("", "", "", "", "", "")//默认设置为年月日时分秒
                .isCenterLabel(true) //是否显示为对齐样式
                .build();
        pwTime.show();
    }

    /**
     * 选择图片
     */
    private void selectImage(int type) {
        // Stores the target for the result callbacks; the grid allows up to 3 picks at once, card
        // and head picture one each.
        cur_type = type;
        // 选择图片最多3张
        mCount = type == 2 ? 3 : 1;
        // The popup is built once and reused; camera capture begins only after the camera
        // permission is granted, through onPermissionsGranted.
        if (mPopupWindow == null) {
            mPopupWindow = new SelectPopupWindow(this);
            mPopupWindow.setOnItemClickListener(new SelectPopupWindow.OnItemClickListener() {
                @Override
                public void onGallery() {
                    gallery();
                }

                @Override
                public void onCamera() {
                    requestPermission(CODE_CAMERA, new String[]{Manifest.permission.CAMERA});
                }
            });
        }
        mPopupWindow.show(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Maximum number of images the gallery picker may return, set by selectImage.
     */
    private int mCount;
    private SelectPopupWindow mPopupWindow;

    /**
     * 预览大图, 名片和头像
     */
    private void preview() {
        // Previews the card only: the server URL when there is one, otherwise the local file, and
        // nothing when neither exists.
        ArrayList<String> list = new ArrayList<>();
        if (!isEmpty(images[0])) {
            list.add(images[0]);
        } else if (temp[0] != null) {
            list.add(temp[0].getAbsolutePath());
        }
        if (list.size() > 0) {
            ImagePreviewFragment.newInstance(list, 0).show(getSupportFragmentManager(), "preview");
        }
    }

    /**
     * 打开图库选择
     */
    private void gallery() {
        // Results come back through ImageSelectHelper.onActivityResult, which onActivityResult
        // forwards; card and head take only the first path, the grid appends every path.
        ImageSelectHelper.getInstance().select(CustomerDetailActivity.this, mCount, new ImageSelectHelper.OnSelectListener() {
            @Override
            public void onError() {
            }

            @Override
            public void onComplete(List<String> list) {
                if (cur_type == 0) {
                    temp[cur_type] = new File(list.get(0));
                    layout_card.setVisibility(View.VISIBLE);
                    iv_card_del.setVisibility(View.VISIBLE);
                    ImageLoaderImpl.getInstance().display(temp[cur_type], iv_card);
                } else if (cur_type == 1) {
                    temp[cur_type] = new File(list.get(0));
                    ImageLoaderImpl.getInstance().displayCircle(temp[cur_type], iv_head);
                } else {
                    adapter.addData(list);
                }
            }
        });
    }

    /**
     * 拍照
     */
    private void camera() {
        // The photo file is created and stored in temp before the camera starts, so
        // onActivityResult knows where the image was written.
        try {
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            temp[cur_type] = File.createTempFile("photo_image_" + timeStamp, ".jpg", storageDir);
            Uri fileUri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                fileUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", temp[cur_type]);
            } else {
                fileUri = Uri.fromFile(temp[cur_type]);
            }
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra("return-data", false);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            startActivityForResult(intent, CODE_CAMERA);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
        // Only the camera request acts on a grant; the storage grant from init needs nothing more
        // here.
        if (requestCode == CODE_CAMERA) {
            camera();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        super.onPermissionsDenied(requestCode, perms);
        // Explains why the camera needs the permission and asks again when confirmed; cancelling
        // does nothing.
        if (requestCode == CODE_CAMERA) {
            DialogHelper.show(this, "拍照需要赋予相机权限", "知道了", "", new DialogHelper.DialogHelperCallback() {
                @Override
                public void onConfirm() {
                    requestPermission(CODE_CAMERA, new String[]{Manifest.permission.CAMERA});
                }

                @Override
                public void onCancel() {

                }
            });
        }
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded first so the gallery picker can deliver its selection.
        ImageSelectHelper.getInstance().onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == CODE_CAMERA) {
                loading(true);
                // Compresses the photo in place; both success and failure show or add the same
                // file, so an uncompressed photo is still used when compression fails.
                ImageCompressHelper.process(temp[cur_type], temp[cur_type], new ImageCompressHelper.OnCompletionListener() {
                    @Override
                    public void onSuccess(File result) {
                        Log.e("ImageCompress", "onSuccess() " + result);
                        loading(false);
                        if (cur_type == 0) {
                            layout_card.setVisibility(View.VISIBLE);
                            iv_card_del.setVisibility(View.VISIBLE);
                            ImageLoaderImpl.getInstance().display(temp[cur_type], iv_card);
                        } else if (cur_type == 1) {
                            ImageLoaderImpl.getInstance().displayCircle(temp[cur_type], iv_head);
                        } else {
                            // The grid photo moves into the adapter and slot 2 is cleared so
                            // uploadImage does not also upload it from temp.
                            adapter.addData(temp[cur_type].getAbsolutePath());
                            temp[cur_type] = null;
                        }
                    }

                    @Override
                    public void onFail() {
                        Log.e("ImageCompress", "onFail() " + "压缩失败");
                        loading(false);
                        if (cur_type == 0) {
                            layout_card.setVisibility(View.VISIBLE);
                            iv_card_del.setVisibility(View.VISIBLE);
                            ImageLoaderImpl.getInstance().display(temp[cur_type], iv_card);
                        } else if (cur_type == 1) {
                            ImageLoaderImpl.getInstance().displayCircle(temp[cur_type], iv_head);
                        } else {
                            adapter.addData(temp[cur_type].getAbsolutePath());
                            temp[cur_type] = null;
                        }
                    }
                });
            } else if (requestCode == CODE_CROP) {
                loading(false);
                if (cur_type == 0) {
                    layout_card.setVisibility(View.VISIBLE);
                    iv_card_del.setVisibility(View.VISIBLE);
                    ImageLoaderImpl.getInstance().display(temp[cur_type], iv_card);
                } else if (cur_type == 1) {
                    ImageLoaderImpl.getInstance().displayCircle(temp[cur_type], iv_head);
                }
            } else if (requestCode == REQUEST_CODE_LINE) {
                // Reads the product line chosen on the screen started from the product-line row.
                String product_line = data.getStringExtra("productline");
                tv_product_line.setText(product_line);
            }
        } else if (resultCode == RESULT_CANCELED) {
            if (requestCode == CODE_CROP) {
                loading(false);
            } else if (requestCode == CODE_CAMERA && cur_type == 2) {
                // A cancelled grid capture drops the file reference made for it in camera().
                temp[cur_type] = null;
            }
        }
    }

    /**
     * Lets the anonymous dialog callback reach the superclass back handling, which super inside
     * the inner class could not name.
     */
    private void onBackPressedSuper() {
        super.onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Add mode asks for confirmation before leaving the unsaved form; edit mode leaves
        // directly.
        if (mode == 0) {
            DialogHelper.show(this, R.string.quit_edit_tip, R.string.ok, R.string.cancle, new DialogHelper.DialogHelperCallback() {
                @Override
                public void onConfirm() {
                    onBackPressedSuper();
                }

                @Override
                public void onCancel() {

                }
            });
        } else {
            onBackPressedSuper();
        }
    }

    @Override
    protected void onDestroy() {
        // layout_root is set in initView, so the check covers the listener never having been
        // registered.
        if (layout_root != null) {
            layout_root.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
        }
        super.onDestroy();
    }

    /**
     * Tests one UTF-16 char against a range within the CJK Unified Ideographs block; characters
     * outside that range fail.
     */
    private boolean isChinese(char a) {
        return a >= 0x4e00 && a <= 0x9fa5;
    }

    /**
     * Accepts only ASCII letters, so accented letters such as 'é' fail the name check.
     */
    private boolean isLetter(char a) {
        return a >= 'a' && a <= 'z' || a >= 'A' && a <= 'Z';
    }
}
