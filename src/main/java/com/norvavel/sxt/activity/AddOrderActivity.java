/*
 * Lets the user create a new order or edit an existing one, with three option lists loaded from
 * the server, text fields, and three image groups of up to three pictures each. The commit button
 * validates the form and then runs a chained sequence: the top group's images are compressed and
 * uploaded, then the middle group's, then the bottom group's. The returned path strings go into
 * contract_pic, pre_declar_doc and lading_bill, and the chain ends in submit (POST) in add mode or
 * UpdateInfo (PUT) in edit mode. The field type records which group the picker, camera and crop
 * results belong to. uploadCount, builder and image_upload are shared by the upload steps, which
 * must therefore run one group at a time.
 */
package com.norvavel.sxt.activity;

import android.Manifest;
import android.annotation.SuppressLint;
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
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvavel.baselibrary.base.BaseActivity;
import com.norvavel.baselibrary.util.DialogHelper;
import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.kjds.adapter.ImageSelectAdapter;
import com.norvavel.kjds.utils.ImagePreviewFragment;
import com.norvavel.kjds.utils.ImageSelectHelper;
import com.norvavel.kjds.widget.SelectPopupWindow;
import com.norvavel.sxt.R;
import com.norvavel.sxt.bean.OrderTypesBean;
import com.norvavel.sxt.bean.ReceiptOrderDetaiBean;
import com.norvavel.sxt.widget.CommonSelectTypePopWindow;
import com.norvavel.sxyx.cache.UserInfoCache;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.SxtAPI;
import com.norvavel.sxyx.util.EventCenter;
import com.norvavel.sxyx.util.ImageCompressHelper;
import com.norvavel.sxyx.util.StringUtil;
import com.norvavel.sxyx.util.UIHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

// 订单创建/编辑界面
public class AddOrderActivity extends BaseActivity implements View.OnClickListener {

    /**
     * TYPE_ADD and TYPE_EDIT are the values carried in the "pageType" extra. They choose the title
     * and button text, whether order details are fetched, and whether the upload chain ends in
     * submit or UpdateInfo.
     */
    public static final int TYPE_ADD = 1;
    public static final int TYPE_EDIT = 2;
    /**
     * Identify the three image groups, which map to topAdapter, middleAdapter and bottomAdapter.
     * The upload chain always runs them in the order TOP, MIDDLE, BOTTOM.
     */
    public static final int TYPE_TOP = 1;
    public static final int TYPE_MIDDLE = 2;
    public static final int TYPE_BOTTOM = 3;

    /**
     * Filled by getOrderTypes. They start empty, so the popups and getType still work before the
     * responses arrive. Each list is replaced wholesale on success.
     */
    private List<OrderTypesBean> businessTypeBean = new ArrayList<>();
    private List<OrderTypesBean> contractTypeBean = new ArrayList<>();
    private List<OrderTypesBean> customsClearanceTypeBean = new ArrayList<>();

    private ImageView iv_back;
    private EditText et_order_id, et_customs_clearance_number, et_bill_of_lading_number, et_contract_number;
    private TextView tv_contact_type, tv_business_type, tv_customs_clearance_type;
    private RecyclerView rv_contract_image, rv_declaration_image, rv_lading_image;
    private Button btn_commit;
    private LinearLayout ll_contract_type, ll_business_type, ll_customs_clearance_type;

    private SelectPopupWindow popupWindow;
    /**
     * Holds the count reported by the adapter's onSelect so that the gallery picker, launched
     * later from the permission callback, can receive it.
     */
    private int mCount;

    /**
     * These request codes are shared by permission requests and startActivityForResult.
     * REQUEST_CODE_CAMERA is used both for the camera permission and for the capture result.
     */
    private static final int REQUEST_CODE_SELECT = 1;
    private static final int REQUEST_CODE_CAMERA = 6;
    private static final int REQUEST_CODE_CROP = 8;

    /**
     * The camera writes into this file and the crop screen writes back over it. Its path is saved
     * in onSaveInstanceState so it survives the activity being recreated while the camera is in
     * front.
     */
    private File image_temp;

    private ImageSelectAdapter topAdapter /*合同*/, middleAdapter /*预申报*/, bottomAdapter /*提单*/;

    /**
     * Server paths for each image group, filled by the upload chain before submit or UpdateInfo
     * reads them. In add mode a group with no images leaves its value as "".
     */
    private String contract_pic = "", lading_bill = "", pre_declar_doc = "";

    /**
     * Overwritten in init from the extra, with -1 when the extra is missing. With -1, no branch in
     * initView or upLoadImg matches.
     */
    private int pageType = TYPE_ADD;
    /**
     * The order id, put only by the edit starter. It is used for both the details URL and the
     * update URL, and is null in add mode.
     */
    private String id;

    /**
     * Starts the screen in edit mode. FLAG_ACTIVITY_NEW_TASK lets it be launched from a Context
     * that is not an Activity.
     */
    public static void start(Context context , String id){
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("pageType" , TYPE_EDIT);
        intent.putExtra("id" , id);
        intent.setClass(context , AddOrderActivity.class);
        context.startActivity(intent);
    }

    /**
     * Starts the screen in add mode. No "id" extra is put, so id stays null.
     */
    public static void start(Context context){
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("pageType" , TYPE_ADD);
        intent.setClass(context , AddOrderActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayout() {
        return com.norvavel.sxyx.R.layout.activity_add_order;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // The extras are read before initView, because initView branches on pageType.
        pageType = getIntent().getIntExtra("pageType" , -1);
        id = getIntent().getStringExtra("id");
        initView();

        // Restores the pending camera file after recreation, so the capture result in
        // onActivityResult can still find it.
        if (savedInstanceState != null && savedInstanceState.getString("image_temp") != null) {
            image_temp = new File(savedInstanceState.getString("image_temp"));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The path is saved only once a capture has been started, because image_temp is null until
        // camera() runs.
        if (image_temp != null) {
            outState.putString("image_temp", image_temp.getAbsolutePath());
        }
    }

    @SuppressLint("ResourceAsColor")
    private void initView() {

        TextView tv_title = (TextView) $(R.id.tv_title);
        iv_back = (ImageView) $(R.id.iv_back);
        et_order_id = (EditText) $(com.norvavel.sxyx.R.id.et_order_id);
        ll_contract_type = (LinearLayout) $(com.norvavel.sxyx.R.id.ll_contract_type);
        tv_contact_type = (TextView) $(com.norvavel.sxyx.R.id.tv_contact_type);
        ll_customs_clearance_type = (LinearLayout) $(com.norvavel.sxyx.R.id.ll_customs_clearance_type);
        tv_customs_clearance_type = (TextView) $(com.norvavel.sxyx.R.id.tv_customs_clearance_type);
        ll_business_type = (LinearLayout) $(com.norvavel.sxyx.R.id.ll_business_type);
        tv_business_type = (TextView) $(com.norvavel.sxyx.R.id.tv_business_type);
        et_customs_clearance_number = (EditText) $(com.norvavel.sxyx.R.id.et_customs_clearance_number);
        et_bill_of_lading_number = (EditText) $(com.norvavel.sxyx.R.id.et_bill_of_lading_number);
        btn_commit = (Button) $(R.id.btn_commit);
        rv_contract_image = (RecyclerView) $(com.norvavel.sxyx.R.id.rv_contract_image);
        rv_declaration_image = (RecyclerView) $(com.norvavel.sxyx.R.id.rv_declaration_image);
        rv_lading_image = (RecyclerView) $(com.norvavel.sxyx.R.id.rv_lading_image);
        et_contract_number = (EditText) $(com.norvavel.sxyx.R.id.et_contract_number);

        // All five clickable views are routed to onClick, which switches on the view id.
        iv_back.setOnClickListener(this);
        ll_contract_type.setOnClickListener(this);
        ll_business_type.setOnClickListener(this);
        ll_customs_clearance_type.setOnClickListener(this);
        btn_commit.setOnClickListener(this);

        // One adapter per image group. The listeners and upload steps identify the group by
        // comparing adapter references.
        topAdapter = new ImageSelectAdapter();
        middleAdapter = new ImageSelectAdapter();
        bottomAdapter = new ImageSelectAdapter();

        initSelectModule(rv_contract_image, topAdapter);
        initSelectModule(rv_declaration_image, middleAdapter);
        initSelectModule(rv_lading_image, bottomAdapter);

        // getOrderTypes maps "1" to customs clearance, "2" to contract and anything else to
        // business types. The three requests are independent, and each writes only its own list,
        // so the order in which responses arrive does not matter.
        getOrderTypes("1");
        getOrderTypes("2");
        getOrderTypes("3");

        // Edit mode also fetches the order details, and show fills the form when they arrive.
        if(pageType == TYPE_ADD){
            tv_title.setText(R.string.New_order);
            btn_commit.setText(R.string.submit);
        } else if (pageType == TYPE_EDIT){
            tv_title.setText(R.string.edit_order);
            btn_commit.setText(R.string.save);
            getOrderDetails(id);
        }
    }

    private void initSelectModule(RecyclerView recyclerView, ImageSelectAdapter adapter) {
        // A three-column grid paired with a limit of three images per group.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.setAdapter(adapter);
        adapter.setMaxCount(3);
        initAdapterListener(adapter);
    }

    private void initAdapterListener(ImageSelectAdapter adapter) {
        adapter.setEventListener(new ImageSelectAdapter.EventListener() {
            @Override
            public void onSelect(int count) {
                // Stores the group in the shared field type, so the permission callback,
                // selectImage and the camera/crop results know which adapter to add images to.
                if (adapter == topAdapter) type = TYPE_TOP;
                else if (adapter == middleAdapter) type = TYPE_MIDDLE;
                else if (adapter == bottomAdapter) type = TYPE_BOTTOM;
                // Above JELLY_BEAN, storage permission is requested first, and
                // onPermissionsGranted with REQUEST_CODE_SELECT then calls selectImage(type).
                // mCount is assigned only on this branch.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                    mCount = count;
                    requestPermission(REQUEST_CODE_SELECT, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE});
                } else
                    selectImage(type);
            }

            @Override
            public void onPreview(int position) {
                // Collects the image paths, local or remote, in adapter order, so position indexes
                // the same picture in the preview.
                ArrayList<String> list = new ArrayList<>();
                for (ImageSelectAdapter.ImageInfo s : adapter.images) {
                    list.add(s.image);
                }
                ImagePreviewFragment fragment = ImagePreviewFragment.newInstance(list, position);
                fragment.setImageInfo(adapter.images);
                fragment.show(getSupportFragmentManager(), "o.o");
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Ids are matched against two R classes: back and commit come from this module, and the
        // type rows come from the sxyx module.
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case com.norvavel.sxyx.R.id.ll_contract_type:
                // The popup is anchored to btn_commit and shows whatever list has loaded. A pick
                // writes only the entry's msg into the text view, and getType maps it back to a
                // code at send time.
                new CommonSelectTypePopWindow(this)
                        .setTitle(getResources().getString(R.string.contract_type))
                        .setData(contractTypeBean)
                        .setOnItemClickListener(position -> tv_contact_type.setText(contractTypeBean.get(position).getMsg()))
                        .show(btn_commit);
                break;
            case com.norvavel.sxyx.R.id.ll_business_type:
                new CommonSelectTypePopWindow(this)
                        .setTitle(getResources().getString(R.string.business_type))
                        .setData(businessTypeBean)
                        .setOnItemClickListener(position -> tv_business_type.setText(businessTypeBean.get(position).getMsg()))
                        .show(btn_commit);
                break;
            case com.norvavel.sxyx.R.id.ll_customs_clearance_type:
                new CommonSelectTypePopWindow(this)
                        .setTitle(getResources().getString(R.string.declaration_method))
                        .setData(customsClearanceTypeBean)
                        .setOnItemClickListener(position -> tv_customs_clearance_type.setText(customsClearanceTypeBean.get(position).getMsg()))
                        .show(btn_commit);
                break;
            case R.id.btn_commit:
                // Guards against rapid double taps, which would otherwise start two overlapping
                // upload chains on the same shared state.
                if (UIHelper.isFastDoubleClick())
                    ToastUtil.getInstance().show("请不要重复点击");
                else
                    checkInfo();
                break;
        }
    }

    // 三种类型均使用该接口,区别在于获取的type属性不同.
    private void getOrderTypes(final String type){
        // The token and type are sent as query parameters on the shared order-types endpoint.
        String url = SxtAPI.GETORDERTYPES+"?token="+ UserInfoCache.getInstance().getUserInfo().token+"&type="+type;
        com.norvavel.sxyx.http.HttpManager.getInstance().get(url, new com.norvavel.sxyx.http.HttpManager.ResponseCallbackWrapper<List<OrderTypesBean>>() {
            @Override
            public void onSuccess(List<OrderTypesBean> data) {
                // Any type other than "1" or "2" is stored as the business type list.
                if(type.equals("1"))
                    customsClearanceTypeBean = data;
                else if(type.equals("2"))
                    contractTypeBean = data;
                else
                    businessTypeBean = data;
            }

            // Errors and failures are ignored, so the matching list keeps its previous contents,
            // which are empty at start.
            @Override
            public void onError(int code, String msg) {
            }

            @Override
            public void onFail() {
            }
        });
    }

    // 获取订单的详情
    private void getOrderDetails(String order_id){
        // The order id is appended to the path, and the token follows as a query parameter.
        String url = SxtAPI.GETORDERDETAILS + order_id
                +"?token="+UserInfoCache.getInstance().getUserInfo().token;
        com.norvavel.sxyx.http.HttpManager.getInstance().get(url, new com.norvavel.sxyx.http.HttpManager.ResponseCallbackWrapper<ReceiptOrderDetaiBean>() {
            @Override
            public void onSuccess(ReceiptOrderDetaiBean data) {
                AddOrderActivity.this.show(data);
            }

            @Override
            public void onError(int code, String msg) {
            }

            @Override
            public void onFail() {
            }
        });
    }

    private void show(ReceiptOrderDetaiBean data) {
        // The contract number comes from the zhiding code if that is non-empty, otherwise from the
        // shangjian code. The contract type name is set only when one of the two is present.
        et_order_id.setText(data.getComplete_code());
        if(!StringUtil.isEmpty(data.getZhiding_order_code())){
            tv_contact_type.setText(data.getTrade_order_type_name());
            et_contract_number.setText(data.getZhiding_order_code());
        } else if(!StringUtil.isEmpty(data.getShangjian_order_code())){
            tv_contact_type.setText(data.getTrade_order_type_name());
            et_contract_number.setText(data.getShangjian_order_code());
        }
        tv_business_type.setText(data.getOrder_type_name());
        // Contract pictures are added without a check, while the other two groups are added only
        // when their server string is non-empty.
        topAdapter.addData(getPicList(data.getContract_pic()));
        if(!StringUtil.isEmpty(data.getDeclare_type_name()))
            tv_customs_clearance_type.setText(data.getDeclare_type_name());
        if(!StringUtil.isEmpty(data.getDeclaration_code()))
            et_customs_clearance_number.setText(data.getDeclaration_code());
        if(!StringUtil.isEmpty(data.getPre_declar_doc()))
        middleAdapter.addData(getPicList(data.getPre_declar_doc()));
        if(!StringUtil.isEmpty(data.getLading_code()))
            et_bill_of_lading_number.setText(data.getLading_code());
        if(!StringUtil.isEmpty(data.getLading_bill()))
        bottomAdapter.addData(getPicList(data.getLading_bill()));
    }

    /**
     * Splits a server image string on a literal pipe; the backslashes are needed because split
     * takes a regex, in which | means alternation. For example, "a.jpg|b.jpg" gives two ImageInfo
     * entries, each with 0 as the second argument. Entries starting with "http" are later treated
     * by UpLoadPic as already uploaded.
     */
    private List<ImageSelectAdapter.ImageInfo> getPicList(String text) {
        List<ImageSelectAdapter.ImageInfo> list = new ArrayList<>();
        String[] arr = text.split("\\|");
        for (int i = 0; i < arr.length; i++) {
            list.add(new ImageSelectAdapter.ImageInfo(arr[i], 0));
        }
        return list;
    }

    // 当文本框为空时, 传空字符串
    private String returnParams(String src){
        // For a non-null string, both branches return a value equal to src. A null argument would
        // throw at length().
        return src.length() == 0 ? "" : src;
    }

    // 新增订单
    private void submit() {
        // The last step of the add chain, reached only after all three picture fields are set. The
        // type fields send the code that getType finds for the shown text. Every callback clears
        // the loading state started in upLoadImg.
        com.norvavel.sxyx.http.HttpManager.post()
                .url(SxtAPI.POSTNEWORDERS)
                .addParams2("token", UserInfoCache.getInstance().getUserInfo().token)
                .addParams2("contract", returnParams(et_contract_number.getText().toString().trim()))
                .addParams2("trade_order_type", returnParams(getType(tv_contact_type.getText().toString().trim(), contractTypeBean)))
                .addParams2("declare_type", returnParams(getType(tv_customs_clearance_type.getText().toString().trim(), customsClearanceTypeBean)))
                .addParams2("order_type", returnParams(getType(tv_business_type.getText().toString().trim(), businessTypeBean)))
                .addParams2("contract_pic", returnParams(contract_pic))
                .addParams2("lading_code", returnParams(et_bill_of_lading_number.getText().toString().trim()))
                .addParams2("lading_bill", returnParams(lading_bill))
                .addParams2("declaration_code", returnParams(et_customs_clearance_number.getText().toString().trim()))
                .addParams2("pre_declar_doc", returnParams(pre_declar_doc))
                .exec(new com.norvavel.sxyx.http.HttpManager.ResponseCallbackWrapper<Object>() {
                    @Override
                    public void onError(int code, String msg) {
                        AddOrderActivity.this.loading(false);
                        ToastUtil.getInstance().show(msg);
                    }

                    @Override
                    public void onFail() {
                        AddOrderActivity.this.loading(false);
                    }

                    @Override
                    public void onSuccess(Object data) {
                        AddOrderActivity.this.loading(false);
                        ToastUtil.getInstance().show(R.string.Success);
                        // Notifies other screens through EventBus that an order was added, before
                        // the activity closes.
                        EventBus.getDefault().post(EventCenter.create(EventCenter.EVENT_ADD_RECEIPT_ORDER));
                        AddOrderActivity.this.finish();
                    }
                });
    }

    // 更新订单
    private void UpdateInfo() {
        // The last step of the edit chain. It sends a PUT through the baselibrary HttpManager,
        // with the order id appended to the URL, and uses the same parameters as submit.
        com.norvavel.baselibrary.http.HttpManager.post(this).url(SxtAPI.UPDATEINFO + id)
                .addParams2("token", UserInfoCache.getInstance().getUserInfo().token)
                .addParams2("contract", returnParams(et_contract_number.getText().toString().trim()))
                .addParams2("trade_order_type", returnParams(getType(tv_contact_type.getText().toString().trim(), contractTypeBean)))
                .addParams2("declare_type", returnParams(getType(tv_customs_clearance_type.getText().toString().trim(), customsClearanceTypeBean)))
                .addParams2("order_type", returnParams(getType(tv_business_type.getText().toString().trim(), businessTypeBean)))
                .addParams2("contract_pic", returnParams(contract_pic))
                .addParams2("lading_code", returnParams(et_bill_of_lading_number.getText().toString().trim()))
                .addParams2("lading_bill", returnParams(lading_bill))
                .addParams2("declaration_code", returnParams(et_customs_clearance_number.getText().toString().trim()))
                .addParams2("pre_declar_doc", returnParams(pre_declar_doc))
                .execPut(new com.norvavel.baselibrary.http.HttpManager.ResponseCallbackWrapper<Object>() {
                    @Override
                    public void onError(int code, String msg) {
                        AddOrderActivity.this.loading(false);
                        ToastUtil.getInstance().show(msg);
                    }

                    @Override
                    public void onFail() {
                        AddOrderActivity.this.loading(false);
                    }

                    @Override
                    public void onSuccess(Object data) {
                        AddOrderActivity.this.loading(false);
                        ToastUtil.getInstance().show(R.string.Success);
                        // Posts the update event so that listening screens can refresh.
                        EventBus.getDefault().post(EventCenter.create(EventCenter.EVENT_UPDATE_RECEIPT_ORDER));
                        AddOrderActivity.this.finish();
                    }
                });
    }

    /**
     * Does a reverse lookup from display text to code and returns the first match. For example, an
     * entry with msg "A" and code "7" gives "7" for "A". It returns "" when nothing is chosen or
     * the list has not loaded.
     */
    private String getType(String order_type, List<OrderTypesBean> id_array) {
        for(OrderTypesBean typesBean : id_array){
            if(order_type.equals(typesBean.getMsg()))
                return typesBean.getCode();
        }
        return "";
    }

    // 检查信息
    private void checkInfo() {
        // Only the first failing field is reported. The customs clearance and lading fields are
        // optional here. If all checks pass, the upload chain starts at the top group.
        if (isEmpty(et_contract_number))
            ToastUtil.getInstance().show(R.string.input_contract_number);
        else if (isEmpty(tv_contact_type))
            ToastUtil.getInstance().show(R.string.please_choose_the_type_of_contract);
        else if (isEmpty(tv_business_type))
            ToastUtil.getInstance().show(R.string.please_choose_the_business_type);
        else if (topAdapter.images.size() == 0)
            ToastUtil.getInstance().show(R.string.please_upload_the_attachment_to_the_contract);
        else
            upLoadImg(TYPE_TOP);
    }

    /**
     * Counts the compressions still pending in the current group. It is reset at the start of each
     * group.
     */
    private int uploadCount = 0;
    /**
     * The group currently targeted by the picker, camera and crop. The upload methods take a
     * parameter of the same name that shadows it, so the upload chain leaves this field unchanged.
     */
    private int type = 0;

    // 根据传入的type值来确定组
    private void upLoadImg(int type) {
        // Called once per group step, so loading(true) can run up to three times in one chain. It
        // is switched off only in the final request callbacks or on an error.
        loading(true);
        // In add mode every image is uploaded (upLoadAddPic). In edit mode only the local images
        // are uploaded (UpLoadPic), and remote paths are kept.
        switch (pageType){
            case TYPE_ADD:
                if (type == TYPE_TOP) upLoadAddPic(type,topAdapter);
                else if (type == TYPE_MIDDLE) upLoadAddPic(type,middleAdapter);
                else if (type == TYPE_BOTTOM) upLoadAddPic(type,bottomAdapter);
                break;
            case TYPE_EDIT:
                if (type == TYPE_TOP) UpLoadPic(type,topAdapter);
                else if (type == TYPE_MIDDLE) UpLoadPic(type,middleAdapter);
                else if (type == TYPE_BOTTOM) UpLoadPic(type,bottomAdapter);
                break;
        }
    }

    /**
     * In edit mode, collects the already-uploaded remote paths, each followed by "|", so that the
     * upload response can be appended after them. It is shared across groups and cleared at the
     * start of each UpLoadPic.
     */
    private StringBuilder builder = new StringBuilder();
    /**
     * The same list instance is passed to upLoadFile and modified in place there. It is cleared at
     * the start of each group.
     */
    private List<File> image_upload = new ArrayList<>();    // 实际需上传的文件集合

    // 若存在网络图时,将获取的path添加上|
    private void UpLoadPic(int type, ImageSelectAdapter adapter) {
        // Resets the per-group state, because these fields still hold the previous group's values.
        uploadCount = 0;
        image_upload.clear();
        if(builder.toString().length() != 0){
            builder.delete(0,builder.toString().length());
        }
        if(adapter.images.size() != 0){
            for (int i = 0; i < adapter.images.size(); i++){
                String path = adapter.images.get(i).image;
                // Paths not starting with "http" are local files. For example, a remote path r
                // followed by a local path l gives builder "r|", uploadCount 1 and image_upload
                // [l].
                if(!path.startsWith("http")){
                    uploadCount++;
                    image_upload.add(new File(path));
                } else {
                    builder.append(path).append("|");
                }
            }
            // If any local file exists, upLoadFile uploads it and appends the response to builder.
            // Otherwise the group is finished right here.
            if(uploadCount != 0)
                upLoadFile(type,image_upload);
            else {
                if(type == TYPE_TOP) {
                    // Drops the trailing separator, so "a|b|" becomes "a|b".
                    contract_pic = builder.toString().substring(0,builder.toString().length() - 1);
                    upLoadImg(TYPE_MIDDLE);
                } else if (type == TYPE_MIDDLE) {
                    pre_declar_doc = builder.toString().substring(0,builder.toString().length() - 1);
                    upLoadImg(TYPE_BOTTOM);
                } else if (type == TYPE_BOTTOM) {
                    lading_bill = builder.toString().substring(0,builder.toString().length() - 1);
                    UpdateInfo();
                }
            }
        } else {
            // An empty group leaves its picture field unchanged and moves on to the next step.
            if(type == TYPE_TOP)
                upLoadImg(TYPE_MIDDLE);
            else if (type == TYPE_MIDDLE)
                upLoadImg(TYPE_BOTTOM);
            else if (type == TYPE_BOTTOM)
                UpdateInfo();
        }
    }

    private void upLoadAddPic(int type, ImageSelectAdapter adapter) {
        // In add mode every image is a local file, so each one is compressed and uploaded, and
        // builder is not used.
        uploadCount = 0;
        image_upload.clear();
        if(adapter.images.size() != 0){
            for (int i = 0; i < adapter.images.size(); i++){
                String path = adapter.images.get(i).image;
                uploadCount++;
                image_upload.add(new File(path));
            }
            // Only reached when the group has at least one image; an empty group skips straight to
            // the next step below.
            upLoadFile(type,image_upload);
        }else {
            if(type == TYPE_TOP)
                upLoadImg(TYPE_MIDDLE);
            else if (type == TYPE_MIDDLE)
                upLoadImg(TYPE_BOTTOM);
            else if (type == TYPE_BOTTOM)
                submit();
        }
    }

    // 压缩全部图片后一次性上传
    private void upLoadFile(final int type, final List<File> image_upload) {
        // Compresses each file into a new uuid-named jpg in the external cache. Callbacks may
        // arrive in any order, so each one writes back to its captured index, which keeps the
        // on-screen order. With two files, uploadCount goes 2→1→0, and the single upload request
        // is sent on the second success.
        for (int i = image_upload.size() - 1; i >= 0; i--) {
            final int index = i;
            final File file = new File(getExternalCacheDir(), UUID.randomUUID().toString() + ".jpg");
            ImageCompressHelper.process(image_upload.get(i), file, new ImageCompressHelper.OnCompletionListener() {
                @Override
                public void onSuccess(File file) {
                    uploadCount--;
                    image_upload.set(index, file);
                    if (uploadCount == 0)
                        HttpManager.getInstance().uploadFiles(SxtAPI.UPLOADIMAGE, image_upload, new HttpManager.ResponseCallbackWrapper() {
                            @Override
                            public void onError(int code, String msg) {
                                AddOrderActivity.this.loading(false);
                            }

                            @Override
                            public void onFail() {
                                AddOrderActivity.this.loading(false);
                            }

                            @Override
                            public void onSuccess(Object data) {
                                // In add mode the response is stored as is. In edit mode it is
                                // appended to builder after the remote paths, so "r|" plus "n"
                                // gives "r|n".
                                switch (pageType){
                                    case TYPE_ADD:
                                        if (type == TYPE_TOP) {
                                            contract_pic = (String) data;
                                            upLoadImg(TYPE_MIDDLE);
                                        } else if (type == TYPE_MIDDLE) {
                                            pre_declar_doc = (String) data;
                                            upLoadImg(TYPE_BOTTOM);
                                        } else if (type == TYPE_BOTTOM) {
                                            lading_bill = (String) data;
                                            submit();
                                        }
                                        break;
                                    case TYPE_EDIT:
                                        if (type == TYPE_TOP) {
                                            // builder is not cleared here, and UpLoadPic clears it
                                            // before the next group collects its own remote paths.
                                            contract_pic = builder.append((String) data).toString();
                                            upLoadImg(TYPE_MIDDLE);
                                        } else if (type == TYPE_MIDDLE) {
                                            pre_declar_doc = builder.append((String) data).toString();
                                            upLoadImg(TYPE_BOTTOM);
                                        } else if (type == TYPE_BOTTOM) {
                                            lading_bill = builder.append((String) data).toString();
                                            UpdateInfo();
                                        }
                                }
                            }
                        });
                }

                @Override
                public void onFail() {
                    // A failed compression never decrements uploadCount, so it can no longer reach
                    // zero, and this group's upload is not sent. The chain stops here with loading
                    // switched off.
                    AddOrderActivity.this.loading(false);
                    ToastUtil.getInstance().showNetError();
                }
            });
        }
    }

    /**
     * Both overloads test whether the trimmed text is empty. The EditText overload is chosen at
     * compile time for EditText arguments.
     */
    private boolean isEmpty(EditText editText) {
        return editText.getText().toString().trim().length() == 0;
    }

    private boolean isEmpty(TextView editText) {
        return editText.getText().toString().trim().length() == 0;
    }

    /**
     * Hides the keyboard and shows a bottom popup offering the gallery or the camera. Gallery
     * picks are added to the group given by the parameter, and the picker receives mCount. The
     * camera is opened only after its permission is granted.
     */
    private void selectImage(final int type) {
        UIHelper.hintKeyBoard(this);
        popupWindow = new SelectPopupWindow(this);
        popupWindow.setOnItemClickListener(new SelectPopupWindow.OnItemClickListener() {
            @Override
            public void onGallery() {
                ImageSelectHelper.getInstance().select(AddOrderActivity.this, mCount, new ImageSelectHelper.OnSelectListener() {
                    @Override
                    public void onComplete(List<String> list) {
                        List<ImageSelectAdapter.ImageInfo> arr = new ArrayList<>();
                        for (String s : list) {
                            arr.add(new ImageSelectAdapter.ImageInfo(s, 0));
                        }
                        if (type == TYPE_TOP) {
                            topAdapter.addData(arr);
                        } else if (type == TYPE_MIDDLE) {
                            middleAdapter.addData(arr);
                        } else if (type == TYPE_BOTTOM) {
                            bottomAdapter.addData(arr);
                        }
                    }

                    @Override
                    public void onError() {

                    }
                });
            }

            @Override
            public void onCamera() {
                // The camera path does not pass the parameter on; its results are later routed by
                // the field type.
                requestPermission(REQUEST_CODE_CAMERA, new String[]{Manifest.permission.CAMERA});
            }
        });
        popupWindow.show(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Resumes the action that was waiting for permission: selectImage for storage, camera() for
     * the camera.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
        if (requestCode == REQUEST_CODE_SELECT) {
            selectImage(type);
        } else if (requestCode == REQUEST_CODE_CAMERA) {
            camera();
        }
    }

    /**
     * Only a camera denial shows a dialog, whose confirm button asks again. A storage denial does
     * nothing, so no picker opens.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        super.onPermissionsDenied(requestCode, perms);
        if (requestCode == REQUEST_CODE_CAMERA) {
            DialogHelper.show(this, R.string.ok, R.string.ok, com.norvavel.sxyx.R.string.empty, new DialogHelper.DialogHelperCallback() {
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

    private void camera() {
        image_temp = new File(getExternalCacheDir(), UUID.randomUUID().toString() + ".png");
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", image_temp);
        else
            uri = Uri.fromFile(image_temp);

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The grant flags let the camera app write to the content Uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, REQUEST_CODE_CAMERA);
    }

    private void crop(File file) {
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        // Asks a crop activity to write back over the same Uri, so image_temp holds the cropped
        // image when REQUEST_CODE_CROP returns.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.setDataAndType(uri, "image/*");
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
            if (type == TYPE_TOP) {
                topAdapter.addData(file.getAbsolutePath());
            } else if (type == TYPE_MIDDLE) {
                middleAdapter.addData(file.getAbsolutePath());
            } else if (type == TYPE_BOTTOM) {
                bottomAdapter.addData(file.getAbsolutePath());
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to ImageSelectHelper first so that it can handle its gallery
        // results. Only RESULT_OK is handled here, so a cancelled capture or crop adds nothing.
        ImageSelectHelper.getInstance().onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_CAMERA) {
                // A successful capture leads straight into crop on the same temp file.
                crop(image_temp);
            } else if (requestCode == REQUEST_CODE_CROP) {
                // The cropped file is added to the group chosen by the field type, which was set
                // when the user tapped add in that group.
                if (type == TYPE_TOP) {
                    topAdapter.addData(image_temp.getAbsolutePath());
                } else if (type == TYPE_MIDDLE) {
                    middleAdapter.addData(image_temp.getAbsolutePath());
                } else if (type == TYPE_BOTTOM){
                    bottomAdapter.addData(image_temp.getAbsolutePath());
                }
            }
        }
    }
}
