/*
 * Runs a form for creating or editing a shop (customer) record: a business-card photo, up to three
 * extra images, names, phones, email, address, status and cooperation date. The activity opens in
 * mode 0 with a blank form, or in mode 1 filled from a passed record or from one fetched by
 * supplier_id. On save, check() validates the required fields. Without force_submit, the record is
 * stored as JSON in DBManager as a local draft. With force_submit, uploadImage() compresses and
 * uploads each local image, collects the URLs in iamge_url, and then submit() posts ADDSTORE or
 * UPDATESTORE. Picking an image goes through a permission request, SelectPopupWindow, and then the
 * gallery helper or the camera; mPosition selects the card slot (0) or the image grid (1) across
 * these asynchronous steps.
 */
package com.norvavel.sxyx.activity.mine.mypurchase;

import android.Manifest;
import android.app.Activity;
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
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.TimePickerView;
import com.google.gson.Gson;
import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.sxyx.R;
import com.norvavel.sxyx.adapter.AddImageAdapter;
import com.norvavel.sxyx.base.BaseActivity;
import com.norvavel.sxyx.bean.BaseResponse;
import com.norvavel.sxyx.bean.MyShopResponse;
import com.norvavel.sxyx.bean.ShopDetailResponse;
import com.norvavel.sxyx.cache.UserInfoCache;
import com.norvavel.sxyx.fragment.ImagePreviewFragment;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.WebAPI;
import com.norvavel.sxyx.util.DBManager;
import com.norvavel.sxyx.util.EventCenter;
import com.norvavel.sxyx.util.ImageCompressHelper;
import com.norvavel.sxyx.util.ImageSelectHelper;
import com.norvavel.sxyx.util.StringUtil;
import com.norvavel.sxyx.util.TimeUtil;
import com.norvavel.sxyx.util.ToastHelper;
import com.norvavel.sxyx.util.dialog.DialogHelper;
import com.norvavel.sxyx.util.dialog.SelectPopupWindow;
import com.norvavel.sxyx.util.glide.ImageLoaderImpl;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

/**
 * State is shared across asynchronous callbacks: mPosition and mCount are set before a permission
 * request so that the grant callback, the picker and onActivityResult all read the same target
 * slot later.
 */
public class ShopDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * These codes serve twice: they route onPermissionsGranted and onPermissionsDenied, and
     * REQUEST_CODE_CAMERA also identifies the capture result in onActivityResult.
     */
    private static final int REQUEST_CODE_SELECT = 1;
    private static final int REQUEST_CODE_CAMERA = 6;
    private static final int REQUEST_CODE_CROP = 8;

    private View layout_card;
    private ImageView iv_card;
    private View iv_card_del;
    private EditText et_name;
    private EditText et_shop;
    private EditText et_legal;
    private EditText et_phone;
    private EditText et_telphone;
    private EditText et_email;
    private EditText et_address;
    private TextView tv_save;
    private TextView tv_type;
    private TextView tv_time;
    private TextView tv_title;
    private ImageView iv_card_select;
    private View layout_root;

    private String supplier_id;
    private ShopDetailResponse.ShopDetailInfo shopDetailInfo;
    private AddImageAdapter adapter;
    private SelectPopupWindow popupWindow;
    /**
     * Index 0 holds the local business-card file; index 1 holds the last camera shot for the grid.
     * Both are indexed by mPosition.
     */
    private File image_temp[] = new File[2];
    /**
     * The file that slot mPosition held before camera() replaced it, put back if the capture is
     * cancelled.
     */
    private File pre_temp;
    /**
     * Format of tv_time; chooseData parses the text back with the same pattern.
     */
    private SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd");
    private List<String> customer_type;
    /**
     * URLs to send to the server, keyed -1 for the card and by grid index for the images;
     * uploadImage fills it from paths that are already remote and from upload responses.
     */
    private SparseArray<String> iamge_url;
    private String card_url;
    /**
     * Pending counter in uploadImage: it counts down as compressions finish, then counts back up
     * as uploads succeed.
     */
    private int count;
    /**
     * 0 for a new record, 1 for editing; set from the intent in getLayout and normalised in
     * init().
     */
    private int mode;
    /**
     * Selects UPDATESTORE instead of ADDSTORE in submit().
     */
    private boolean isEdit;
    /**
     * True only when started through the three-argument start(); it sends check() to the server
     * upload instead of the local draft save.
     */
    private boolean force_submit;
    /**
     * Last shop name that the server accepted or that was loaded, so focus loss on an unchanged
     * name does not query again.
     */
    private String pre_input;
    /**
     * Local files waiting for upload, with the same keys as iamge_url; values are replaced by
     * their compressed copies.
     */
    private SparseArray<File> image_upload;
    /**
     * Maximum number of images the gallery may return: 1 for the card, or the count reported by
     * the adapter for the grid.
     */
    private int mCount;
    /**
     * 0 targets the card, 1 the grid; also the index into image_temp.
     */
    private int mPosition;
    /**
     * Kept in a field so onDestroy can unregister the same instance.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    private TranslateAnimation shakeAnim;
    /**
     * Lower bound of the date picker range: the moment this activity object was created.
     */
    Calendar start = Calendar.getInstance();

    /**
     * Opens an empty form in mode 0; back then asks for confirmation before leaving.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, ShopDetailActivity.class);
        intent.putExtra("mode", 0);
        context.startActivity(intent);
    }

    /**
     * Edit mode with the record already in hand, so initViewForMode shows it without a network
     * fetch; a record with an id came from the local draft table.
     */
    public static void start(Context context, ShopDetailResponse.ShopDetailInfo info) {
        Intent intent = new Intent(context, ShopDetailActivity.class);
        intent.putExtra("mode", 1);
        intent.putExtra("info", info);
        context.startActivity(intent);
    }

    /**
     * Edit mode that loads the record from the server by supplier_id and sets force_submit, so
     * saving uploads to the server instead of saving a draft.
     */
    public static void start(Context context, String name, String supplier_id) {
        Intent intent = new Intent(context, ShopDetailActivity.class);
        intent.putExtra("mode", 1);
        intent.putExtra("name", name);
        intent.putExtra("supplier_id", supplier_id);
        intent.putExtra("force_submit", true);
        context.startActivity(intent);
    }

    @Override
    protected int getLayout() {
        // The mode is read here so that init() can branch on it.
        mode = getIntent().getIntExtra("mode", 0);
        return R.layout.activity_shop_detail_edit;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null drops any saved state, so after recreation the form is rebuilt from the
        // intent extras only; just the photo slot in use is kept for a pending camera result.
        super.onCreate(null);
        // The "image_temp" key exists only when onSaveInstanceState found a file in the current
        // slot; restoring it lets a camera result that arrives after recreation find its output
        // file.
        if (savedInstanceState != null && savedInstanceState.getString("image_temp") != null) {
            mPosition = savedInstanceState.getInt("position");
            image_temp[mPosition] = new File(savedInstanceState.getString("image_temp"));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the slot in use is saved, together with its index, since only a pending capture
        // needs it.
        if (image_temp[mPosition] != null) {
            outState.putInt("position", mPosition);
            outState.putString("image_temp", image_temp[mPosition].getAbsolutePath());
        }
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // info is null for the other two start variants; supplier_id may be null here and is then
        // taken from the record in show().
        shopDetailInfo = getIntent().getParcelableExtra("info");
        supplier_id = getIntent().getStringExtra("supplier_id");
        force_submit = getIntent().getBooleanExtra("force_submit", false);
        init();
    }

    /**
     * Maps any non-zero mode extra to edit mode (1); only 0 gives a new record.
     */
    private void init() {
        if (mode == 0) {
            isEdit = false;
            mode = 0;
            initViewForMode(0);
        } else {
            isEdit = true;
            mode = 1;
            initViewForMode(1);
        }
    }

    /**
     * The parameter carries the same value as the field mode, which init() has just set.
     */
    private void initViewForMode(int mode) {
        // The two customer statuses offered by the picker; select() preselects index 1 when the
        // current text matches the second entry.
        customer_type = new ArrayList<>();
        customer_type.add("意向");
        customer_type.add("成交");

        View space = $(R.id.space);
        layout_root = $(R.id.layout_root);
        tv_title = $(R.id.tv_title);
        tv_save = $(R.id.tv_save);
        iv_card_select = $(R.id.iv_card_select);
        layout_card = $(R.id.layout_card);
        iv_card = $(R.id.iv_card);
        iv_card_del = $(R.id.iv_card_del);
        et_shop = $(R.id.et_shop);
        et_name = $(R.id.et_name);
        et_phone = $(R.id.et_phone);
        et_telphone = $(R.id.et_telphone);
        et_email = $(R.id.et_email);
        et_address = $(R.id.et_address);
        et_legal = $(R.id.et_legal);
        tv_type = $(R.id.tv_type);
        tv_time = $(R.id.tv_time);

        et_shop.requestFocus();

        tv_save.setOnClickListener(this);
        $(R.id.iv_back).setOnClickListener(this);
        iv_card.setOnClickListener(this);
        $(R.id.iv_card_select).setOnClickListener(this);
        $(R.id.iv_card_del).setOnClickListener(this);
        $(R.id.ll_type).setOnClickListener(this);
        $(R.id.ll_time).setOnClickListener(this);
        $(R.id.tv_good_store).setOnClickListener(this);
        // Today is the default date; show() replaces it with the stored date in edit mode.
        tv_time.setText(formater.format(new Date()));

        // Every change to the contact name is copied into the legal-person field, overwriting what
        // was typed there. show() sets et_name before et_legal, so the loaded cus_boss value
        // survives.
        et_name.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {
            }

            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                et_legal.setText(charSequence);
            }
        });

        RecyclerView rv_image = $(R.id.rv_image);
        rv_image.setLayoutManager(new GridLayoutManager(this, 4));
        adapter = new AddImageAdapter();
        // Four columns, with the adapter limited to three images.
        adapter.setMaxCount(3);
        rv_image.setAdapter(adapter);
        adapter.setEventListener(new AddImageAdapter.EventListener() {
            // The count from the adapter becomes the gallery limit, and mPosition 1 sends the
            // result to the grid.
            public void onSelect(int count) {
                mCount = count;
                mPosition = 1;
                // On API levels above 16, storage permission is requested first and
                // onPermissionsGranted then calls selectImage(mPosition); on older levels the
                // picker opens directly.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                    requestPermission(REQUEST_CODE_SELECT, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE});
                } else {
                    selectImage(1);
                }
            }

            public void onPreview(ArrayList<String> images, int position) {
                ImagePreviewFragment.newInstance(images, position).show(getSupportFragmentManager(), "preview");
            }
        });
        // Checks name uniqueness when the field loses focus, skipping blank text and the name last
        // accepted in pre_input.
        et_shop.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    Editable text = ((EditText) view).getText();
                    if (text != null && text.length() > 0 && text.toString().trim().length() > 0) {
                        if (!text.toString().equals(pre_input)) {
                            query(text.toString());
                        }
                    }
                }
            }
        });


        // Detects the soft keyboard by comparing the root view height with the bottom of the
        // visible frame. For example, with a screen height of 1920 and r.bottom 1100 the
        // difference is 820, which is more than 640 (a third), so the spacer becomes 820 px tall
        // and the form can scroll above the keyboard.
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();

                layout_root.getWindowVisibleDisplayFrame(r);

                int screenHeight = layout_root.getRootView().getHeight();
                int heightDifference = screenHeight - r.bottom;
                boolean keyboardVisible = (heightDifference > (screenHeight / 3));
                Log.e("onGlobalLayout()", r.bottom + "#" + screenHeight + "#" + keyboardVisible + "#" + heightDifference);
                if (keyboardVisible) {
                    space.getLayoutParams().height = heightDifference;
                    space.setVisibility(View.VISIBLE);
                } else {
                    space.setVisibility(View.GONE);
                }
            }
        };
        layout_root.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        // In new mode the form stays blank, with only the default date.
        if (mode == 0) {
            return;
        }
        // A passed record is shown at once; otherwise the record is fetched by supplier_id.
        if (shopDetailInfo != null) {
            show();
        } else {
            getShopDetail();
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                return;
            case R.id.iv_card:
                preview();
                return;
            // Clears both the remote URL and the local file, so check() will again demand a card.
            case R.id.iv_card_del:
                iv_card_del.setVisibility(View.GONE);
                layout_card.setVisibility(View.GONE);
                card_url = null;
                image_temp[0] = null;
                return;
            case R.id.iv_card_select:
                // The card slot takes exactly one image.
                mCount = 1;
                mPosition = 0;
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                    requestPermission(REQUEST_CODE_SELECT, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE});
                } else {
                    selectImage(0);
                }
                return;
            case R.id.ll_time:
                chooseData(new TimePickerView.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {
                        tv_time.setText(formater.format(date));
                    }
                });
                return;
            case R.id.ll_type:
                select(customer_type, new OptionsPickerView.OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int option2, int options3, View v) {
                        tv_type.setText(customer_type.get(options1));
                    }
                });
                return;
            case R.id.tv_good_store:
                // supplier_id is still null for a new, unsaved record.
                ShopGoodsActivity.start(this, supplier_id, et_shop.getText().toString());
                return;
            case R.id.tv_save:
                check();
                return;
            default:
                return;
        }
    }
    /**
     * One animation instance is reused: 10 px horizontally and -8 px vertically, cycled 3 times
     * within 360 ms. Cancelling and clearing first makes a repeated error restart the shake.
     */
    private void shake(View view) {
        if (shakeAnim == null) {
            shakeAnim = new TranslateAnimation(0, 10, 0, -8);
            shakeAnim.setDuration(360);
            shakeAnim.setInterpolator(new CycleInterpolator(3));
        }
        shakeAnim.cancel();
        view.clearAnimation();
        view.setAnimation(shakeAnim);
        shakeAnim.start();
    }
    private void showTip(String tip) {
        ToastHelper.getInstance().show(tip);
    }

    /**
     * The remote card URL is checked first and the local file second; nothing opens if neither
     * exists.
     */
    private void preview() {
        ArrayList<String> previewUrls = new ArrayList<>();
        if (!isEmpty(card_url)) {
            previewUrls.add(card_url);
        } else if (image_temp[0] != null) {
            previewUrls.add(image_temp[0].getAbsolutePath());
        }
        if (previewUrls.size() > 0) {
            ImagePreviewFragment.newInstance(previewUrls, 0).show(getSupportFragmentManager(), "preview");
        }
    }

    /**
     * Fields are validated in this order, and the first failure shows a toast and stops. The card
     * passes with either a remote URL or a local file.
     */
    private void check() {
        if (StringUtil.isEmpty(card_url) && (image_temp[0] == null || StringUtil.isEmpty(image_temp[0].getAbsolutePath()))) {
            ToastUtil.getInstance().show("请上传名片");
            return;
        }
        // Only the shop name must be non-blank; the other fields are only checked for being
        // non-empty.
        if (isEmpty(et_shop.getText()) || et_shop.getText().toString().trim().length() == 0) {
            ToastUtil.getInstance().show("请填写店铺名称");
            return;
        }
        if (isEmpty(et_name.getText())) {
            ToastUtil.getInstance().show("请填写联系人简称");
            return;
        }
        if (isEmpty(et_legal.getText())) {
            ToastUtil.getInstance().show("请填写法人");
            return;
        }
        if (isEmpty(et_phone.getText())) {
            ToastUtil.getInstance().show("请填写联系电话");
            return;
        }
        if (force_submit) {//强制保存
            uploadImage();
        } else {
            save();
        }

    }

    /**
     * 保存到草稿箱
     */
    private void save() {
        // cus_cards gets the local path when a new card file was picked, otherwise the remote URL.
        // Grid paths are stored as they are, local or remote, and show() handles both when the
        // draft is reopened.
        loading(true);
        ShopDetailResponse.ShopDetailInfo info = new ShopDetailResponse.ShopDetailInfo();
        info.supplier_id = supplier_id;
        if (image_temp[0] == null) {
            info.cus_cards = card_url;
        } else {
            info.cus_cards = image_temp[0].getAbsolutePath();
        }
        info.cus_picpath = adapter.images;
        info.cus_full_name = et_shop.getText().toString();
        info.link_name = et_name.getText().toString();
        info.cus_boss_tel = et_phone.getText().toString();
        info.cus_tel = et_telphone.getText().toString();
        info.cus_email = et_email.getText().toString();
        info.cus_cooprate_time = tv_time.getText().toString();
        info.cus_status = tv_type.getText().toString();
        info.cus_addr = et_address.getText().toString();
        info.cus_boss = et_legal.getText().toString();

        String owner = UserInfoCache.getInstance().getUserInfo().userid;
        String json = new Gson().toJson(info);
        // An id on the loaded record means it came from the draft table, so that row is updated;
        // otherwise a new row is added under supplier_id, scoped to the current user.
        if (shopDetailInfo != null && shopDetailInfo.id != null) {//第二次修改 使用本地id替换
            DBManager.getInstance().update(owner, shopDetailInfo.id, json, DBManager.Type.SHOP);
        } else {
            DBManager.getInstance().add(owner, supplier_id, json, DBManager.Type.SHOP);
        }
        // Listeners receive the draft info; the draft list then opens and this screen closes.
        EventBus.getDefault().post(EventCenter.create(EventCenter.EVENT_EDIT_SHOP, info));
        loading(false);
        ToastUtil.getInstance().show("保存成功!");
        MyShopLocalActivity.start(this);
        finish();
    }

    /**
     * On success the name is remembered; a server error shakes the field's container and shows the
     * message. Network failure does nothing, so pre_input stays unchanged and the next focus loss
     * queries again.
     */
    private void query(String name) {
        HttpManager.post().url(WebAPI.NAMEREPEAT)
                .addParams("name", name)
                .execute(new HttpManager.ResponseCallback<BaseResponse>() {
                    @Override
                    public void onSuccess(BaseResponse response) {
                        pre_input = et_shop.getText().toString();
                    }

                    @Override
                    public void onError(String error) {
                        shake((View) et_shop.getParent());
                        showTip(error);
                    }

                    @Override
                    public void onFail() {

                    }
                });
    }

    /**
     * Expects uploadImage to have filled iamge_url. The card URL comes from key -1, or from
     * card_url when no new card was uploaded. Grid URLs are joined with '|' in key order: for keys
     * -1, 0 and 1 the result is "url0|url1".
     */
    private void submit() {
        loading(true);
        StringBuilder builder = new StringBuilder();
        String cardsUrl = iamge_url.get(-1, null);
        if (isEmpty(cardsUrl) && !isEmpty(card_url)) {
            cardsUrl = card_url;
        }

        for (int i = 0; i < iamge_url.size(); i++) {
            int index = iamge_url.keyAt(i);
            if (index != -1) {
                builder.append(iamge_url.valueAt(i));
                if (i < iamge_url.size() - 1) {
                    builder.append('|');
                }
            }
        }
        // isEdit selects the endpoint, and supplier_id is sent as id; the contact name fills both
        // link_name and cus_short_name.
        HttpManager.post().url(isEdit ? WebAPI.UPDATESTORE : WebAPI.ADDSTORE)
                .addParams("id", supplier_id)
                .addParams("cus_cards", cardsUrl)//名片图片
                .addParams("cus_full_name", et_shop.getText().toString())//店铺全名
                .addParams("link_name", et_name.getText().toString())//联系人真实姓名
                .addParams("cus_short_name", et_name.getText().toString())//联系人简称
                .addParams("cus_boss", et_legal.getText().toString())//法人姓名
                .addParams("cus_boss_tel", et_phone.getText().toString())
                .addParams("cus_status", tv_type.getText().toString())//status
                .addParams("cus_cooprate_time", tv_time.getText().toString())//cooprate time
                .addParams("cus_tel", et_telphone.getText().toString())
                .addParams("cus_picpath", builder.toString())//店铺证书 经营证书
                .addParams("cus_email", et_email.getText().toString())
                .addParams("cus_addr", et_address.getText().toString())
                .execute(new HttpManager.ResponseCallback<BaseResponse>() {
                    @Override
                    public void onSuccess(BaseResponse response) {
                        // A successful edit posts a MyShopInfo summary for lists, deletes the
                        // draft row when the record came from the draft table, and closes the
                        // screen.
                        if (isEdit) {
                            mode = 1;
                            getIntent().putExtra("name", et_shop.getText().toString());
                            MyShopResponse.MyShopInfo info = new MyShopResponse.MyShopInfo();
                            info.supplier_id = supplier_id;
                            info.cus_full_name = et_shop.getText().toString();
                            info.cus_addr = et_address.getText().toString();
                            info.cus_boss = et_legal.getText().toString();
                            info.link_name = et_name.getText().toString();
                            info.link_phone = et_phone.getText().toString();
                            info.cus_file = adapter.images;
                            EventBus.getDefault().post(EventCenter.create(EventCenter.EVENT_EDIT_SHOP, info));
                            if (shopDetailInfo != null && !isEmpty(shopDetailInfo.id)) {
                                DBManager.getInstance().delete(UserInfoCache.getInstance().getUserInfo().userid, shopDetailInfo.id, DBManager.Type.SHOP);
                            }
                            ToastUtil.getInstance().show(R.string.modify_success);
                            finish();
                            loading(false);
                        } else {
                            ToastUtil.getInstance().show(R.string.save_success);
                            loading(false);
                            EventBus.getDefault().post(EventCenter.create(EventCenter.EVENT_ADD_SHOP));
                            finish();
                        }
                    }

                    @Override
                    public void onError(String error) {
                        loading(false);
                        ToastUtil.getInstance().show(error);
                    }

                    @Override
                    public void onFail() {
                        loading(false);
                        ToastUtil.getInstance().showNetError();
                    }
                });
    }

    /**
     * Builds the work lists: a local card file goes in at key -1, grid paths starting with "http"
     * go straight into iamge_url, and every other grid path is queued by its index. count is the
     * number queued; with none queued, submit runs at once.
     */
    private void uploadImage() {
        loading(true);
        count = 0;
        iamge_url = new SparseArray<>();
        image_upload = new SparseArray<>();
        if (image_temp[0] != null) {
            count++;
            image_upload.put(-1, image_temp[0]);
        }
        for (int i = 0; i < adapter.images.size(); i++) {
            String path = adapter.images.get(i);
            if (path.startsWith("http")) {
                iamge_url.put(i, path);
            } else {
                count++;
                image_upload.put(i, new File(path));
            }
        }
        if (count == 0) {
            submit();
            return;
        }
        // Each queued file is compressed into a new randomly named JPEG in the external cache.
        // When count reaches 0, every compressed file is uploaded, and count then rises to
        // image_upload.size() before submit. For example, a card and two local images give 3, down
        // to 0, then up to 3 again.
        for (int i = image_upload.size() - 1; i >= 0; i--) {
            File file = new File(getExternalCacheDir(), UUID.randomUUID().toString() + ".jpg");
            int position = image_upload.keyAt(i);
            ImageCompressHelper.process(image_upload.valueAt(i), file, new ImageCompressHelper.OnCompletionListener() {
                @Override
                public void onSuccess(File file) {
                    Log.e("ImageCompress", "onSuccess() count: " + count + " size: " + image_upload.size() + " " + file + " " + image_upload);
                    count--;
                    image_upload.put(position, file);
                    if (count == 0) {
                        for (int i = 0; i < image_upload.size(); i++) {
                            final int key = image_upload.keyAt(i);
                            // Each response string is stored as the URL for that slot's key, with
                            // -1 meaning the card.
                            HttpManager.getInstance().uploadFile("http://img.upload.example/", image_upload.valueAt(i), new HttpManager.ResponseCallback<String>() {
                                @Override
                                public void onSuccess(String response) {
                                    count++;
                                    iamge_url.put(key, response);
                                    // all uploads finished
                                    if (count == image_upload.size()) {
                                        submit();
                                    }
                                }

                                // A failed upload hides the progress and shows a toast; submit is
                                // not reached because count never equals the size.
                                @Override
                                public void onError(String error) {
                                    loading(false);
                                    ToastUtil.getInstance().show(R.string.upload_fail);
                                }

                                @Override
                                public void onFail() {
                                    loading(false);
                                    ToastUtil.getInstance().show(R.string.upload_fail);
                                }
                            });
                        }
                    }
                }

                // A failed compression leaves count above 0, so the upload loop never starts.
                @Override
                public void onFail() {
                    loading(false);
                    ToastUtil.getInstance().show(R.string.upload_fail);
                }
            });
        }
    }

    private void getShopDetail() {
        // Fetches the record by supplier_id with the user's token. On error or failure the form
        // stays blank except for its defaults.
        HttpManager.post().url(WebAPI.GETSHOPTDETAIL)
                .addParams("supplier_id", supplier_id)
                .addParams("userCenterToken", UserInfoCache.getInstance().getUserInfo().userCenterToken)
                .execute(new HttpManager.ResponseCallback<ShopDetailResponse>() {
                    @Override
                    public void onSuccess(ShopDetailResponse response) {
                        shopDetailInfo = response.data;
                        show();
                    }

                    @Override
                    public void onError(String error) {

                    }

                    @Override
                    public void onFail() {

                    }
                });
    }

    /**
     * Copies the record into the form. supplier_id is replaced by the record's own, and pre_input
     * is set so that leaving the unchanged name does not trigger a uniqueness query.
     */
    private void show() {
        if (shopDetailInfo != null) {
            tv_title.setText(shopDetailInfo.cus_full_name);
            pre_input = shopDetailInfo.cus_full_name;
            supplier_id = shopDetailInfo.supplier_id;
            et_shop.setText(shopDetailInfo.cus_full_name);
            et_phone.setText(shopDetailInfo.cus_boss_tel);
            et_name.setText(shopDetailInfo.link_name);
            et_legal.setText(shopDetailInfo.cus_boss);
            et_telphone.setText(shopDetailInfo.cus_tel);
            et_email.setText(shopDetailInfo.cus_email);
            et_address.setText(shopDetailInfo.cus_addr);
            tv_type.setText(shopDetailInfo.cus_status);
            tv_time.setText(shopDetailInfo.cus_cooprate_time);
            // A multi-line address is left-aligned; a single line is right-aligned and vertically
            // centred.
            if (et_address.getLineCount() > 1) {
                et_address.setGravity(Gravity.LEFT);
            } else {
                et_address.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            }
            // A value without an "http" prefix is treated as a local file path (as saved in a
            // draft); otherwise it is loaded as a URL with a placeholder.
            if (!isEmpty(shopDetailInfo.cus_cards)) {
                card_url = shopDetailInfo.cus_cards;
                layout_card.setVisibility(View.VISIBLE);
                iv_card_del.setVisibility(View.VISIBLE);
                if (!StringUtil.isEmpty(shopDetailInfo.cus_cards) && !shopDetailInfo.cus_cards.startsWith("http"))
                    ImageLoaderImpl.getInstance().display(new File(shopDetailInfo.cus_cards), iv_card);
                else
                    ImageLoaderImpl.getInstance().display(shopDetailInfo.cus_cards, iv_card, R.mipmap.bg_img);
            }
            // The grid is replaced only when the record has images.
            if (shopDetailInfo.cus_picpath != null && shopDetailInfo.cus_picpath.size() > 0) {
                adapter.setData(shopDetailInfo.cus_picpath);
            }
        }
    }

    private void select(List<?> data, OptionsPickerView.OnOptionsSelectListener listener) {
        // Index 1 is preselected only when the current text equals the second status; any other
        // text gives index 0.
        int select = 0;
        if ("成交".equals(tv_type.getText().toString())) {
            select = 1;
        }
        OptionsPickerView pvOptions = new OptionsPickerView.Builder(this, listener)
                .setSubmitText(getString(R.string.ok))//确定按钮文字
                .setCancelText(getString(R.string.cancle))//取消按钮文字
                .setTitleText(getString(R.string.please_select))//标题
                .setTitleSize(20)//标题文字大小
                .setSubCalSize(18)
                .setContentTextSize(18)
                .setTitleColor(0xFF1A1A1A)//标题文字颜色
                .setSubmitColor(0xFF1A1A1A)//确定按钮文字颜色
                .setCancelColor(0xFF1A1A1A)//取消按钮文字颜色
                .setTitleBgColor(0xFFF0F0F0)//标题背景颜色
                .setBgColor(0xFFffffff)
                .setLabels("", "", "")
                .isCenterLabel(true)
                .setCyclic(false, false, false)
                .setSelectOptions(select, 1, 1)
                .setOutSideCancelable(true)
                .build();
        pvOptions.setPicker(data);
        pvOptions.show();
    }

    private void chooseData(TimePickerView.OnTimeSelectListener listener) {
        // The picker shows only the year, month and day columns, between start and endDate. The
        // initial selection is parsed from tv_time; empty text leaves it at now.
        Calendar endDate = Calendar.getInstance();
        Calendar selecDate = Calendar.getInstance();
        endDate.set(2050, 1, 01);
        if (!StringUtil.isEmpty(tv_time.getText().toString()))
            selecDate.setTime(TimeUtil.toDate(tv_time.getText().toString(), "yyyy-MM-dd"));
        TimePickerView timePickerView = new TimePickerView.Builder(this, listener)
                .setType(new boolean[]{true, true, true, false, false, false})
                .setCancelText(getString(R.string.cancle))
                .setSubmitText(getString(R.string.ok))
                .setContentSize(18)
                .setTitleSize(20)
                .setTitleText(getString(R.string.please_select))
                .setOutSideCancelable(true)
                .setTitleColor(0xFF1A1A1A)//标题文字颜色
                .setSubmitColor(0xFF1A1A1A)//确定按钮文字颜色
                .setCancelColor(0xFF1A1A1A)//取消按钮文字颜色
                .setTitleBgColor(0xFFF0F0F0)//标题背景颜色
                .setBgColor(0xFFffffff)
                .setDate(selecDate)
                .setRangDate(start, endDate)
                .setLabel("", "", "", "", "", "")
                .isCenterLabel(true)
                .build();
        timePickerView.show();
    }

    private void selectImage(int position) {
        // The popup is created once, but its listener is reset on every call. Camera requests
        // permission, and onPermissionsGranted then calls camera(). For the gallery, slot 0 takes
        // the first image as the card; for the grid, an mCount of 9 replaces the data and any
        // other count appends.
        mPosition = position;
        if (popupWindow == null) {
            popupWindow = new SelectPopupWindow(this);
        }
        popupWindow.setOnItemClickListener(new SelectPopupWindow.OnItemClickListener() {
            public void onCamera() {
                requestPermission(REQUEST_CODE_CAMERA, new String[]{Manifest.permission.CAMERA});
            }

            public void onGallery() {
                ImageSelectHelper.getInstance().select(ShopDetailActivity.this, mCount, new ImageSelectHelper.OnSelectListener() {
                    public void onComplete(List<String> images) {
                        if (mPosition == 0) {
                            image_temp[0] = new File(images.get(0));
                            layout_card.setVisibility(View.VISIBLE);
                            iv_card_del.setVisibility(View.VISIBLE);
                            ImageLoaderImpl.getInstance().display(image_temp[0], iv_card);
                        } else {
                            if (mCount == 9) {
                                adapter.setData(images);
                            } else {
                                adapter.addData(images);
                            }
                        }
                    }

                    @Override
                    public void onError() {

                    }
                });

            }
        });
        popupWindow.show(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * The previous file in the slot is kept in pre_temp so that a cancel can restore it. The new
     * file goes in the public Pictures directory. Any exception, for example when the file cannot
     * be created, is printed and the camera is not launched.
     */
    private void camera() {
        try {
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            pre_temp = image_temp[mPosition];
            image_temp[mPosition] = File.createTempFile("sumsoar_image_" + timeStamp, ".jpg", storageDir);
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(this, this.getPackageName() + ".fileprovider", image_temp[mPosition]);
            } else {
                uri = Uri.fromFile(image_temp[mPosition]);
            }
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.putExtra("return-data", false);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(intent, REQUEST_CODE_CAMERA);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
        if (requestCode == REQUEST_CODE_SELECT) {
            selectImage(mPosition);
        } else if (requestCode == REQUEST_CODE_CAMERA) {
            camera();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        super.onPermissionsDenied(requestCode, perms);
        if (requestCode == REQUEST_CODE_CAMERA) {
            DialogHelper.show(this, "拍照需要赋予相机权限", "知道了", "", new DialogHelper.DialogHelperCallback() {
                @Override
                public void onConfirm() {
                    requestPermission(REQUEST_CODE_CAMERA, new String[]{Manifest.permission.CAMERA});
                }

                @Override
                public void onCancel() {

                }
            });
        } else if (requestCode == REQUEST_CODE_SELECT) {
            DialogHelper.show(this, "请打开应用读写存储卡权限", "设置", "", new DialogHelper.DialogHelperCallback() {
                @Override
                public void onConfirm() {
                    requestPermission(REQUEST_CODE_SELECT, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE});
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
        ImageSelectHelper.getInstance().onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_CAMERA) {
                loading(true);
                ImageCompressHelper.process(image_temp[mPosition], image_temp[mPosition], new ImageCompressHelper.OnCompletionListener() {
                    @Override
                    public void onSuccess(File file) {
                        Log.e("ImageCompress", "onSuccess() " + file);
                        loading(false);
                        if (mPosition == 0) {
                            layout_card.setVisibility(View.VISIBLE);
                            iv_card_del.setVisibility(View.VISIBLE);
                            ImageLoaderImpl.getInstance().display(image_temp[0], iv_card);
                        } else {
                            adapter.addData(image_temp[mPosition].getAbsolutePath());
                        }
                    }

                    @Override
                    public void onFail() {
                        Log.e("ImageCompress", "onFail() 压缩失败");
                        loading(false);
                        if (mPosition == 0) {
                            layout_card.setVisibility(View.VISIBLE);
                            iv_card_del.setVisibility(View.VISIBLE);
                            ImageLoaderImpl.getInstance().display(image_temp[0], iv_card);
                        } else {
                            adapter.addData(image_temp[mPosition].getAbsolutePath());
                        }
                    }
                });
            } else if (requestCode == REQUEST_CODE_CROP) {
                loading(false);
                if (mPosition == 0) {
                    layout_card.setVisibility(View.VISIBLE);
                    iv_card_del.setVisibility(View.VISIBLE);
                    ImageLoaderImpl.getInstance().display(image_temp[0], iv_card);
                } else {
                    adapter.addData(image_temp[mPosition].getAbsolutePath());
                }
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            // A cancelled capture leaves an empty temp file, which is deleted; the slot gets back
            // the file it had before camera(), so an existing card photo survives.
            if (requestCode == REQUEST_CODE_CAMERA) {
                if (image_temp[mPosition] != null) {
                    image_temp[mPosition].delete();
                }
                image_temp[mPosition] = pre_temp;
            }
            if (requestCode == REQUEST_CODE_CROP) {
                loading(false);
            }
        }
    }

    /**
     * Lets the dialog callback below reach the superclass back behaviour, which an anonymous class
     * cannot call directly.
     */
    private void onBackPressedSuper() {
        super.onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // A new form asks for confirmation before being discarded; edit mode leaves at once.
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
        // Unregisters the keyboard listener; the null check covers a layout root that was never
        // found.
        if (layout_root != null) {
            layout_root.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
        }
        super.onDestroy();
    }
}
