/*
 * Shows one supplier, identified by the "id" extra. init starts two independent requests: one
 * loads the details and fills the text views and a round avatar, and one records a view and
 * announces it over EventBus. The loaded SupplierInfo is kept so the edit button can pass it to
 * AddSupplierActivity. An EVENT_KDB_ADD_EDIT_CUSTOMER event loads the details again for the stored
 * id.
 */
package com.norvavel.kdb.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.kdb.R;
import com.norvavel.kdb.bean.SupplierInfo;
import com.norvavel.sxyx.base.BaseActivity;
import com.norvavel.sxyx.cache.UserInfoCache;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.KdbAPI;
import com.norvavel.sxyx.http.WebAPI;
import com.norvavel.sxyx.util.EventCenter;
import com.norvavel.sxyx.util.StatusBarUtil;
import com.norvavel.sxyx.util.glide.ImageLoaderImpl;

import org.greenrobot.eventbus.EventBus;

public class SupplierDetailActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_head;
    private TextView tv_name;
    private TextView tv_phone;
    private TextView tv_wechat;
    private TextView tv_email;
    private TextView tv_company;
    private TextView tv_note;

    private String supplier_id;
    /**
     * Stays null until the detail request succeeds, so a tap on edit before then passes null to
     * AddSupplierActivity.
     */
    private SupplierInfo mSupplierInfo;

    public static void start(Context context, String id){
        Intent intent = new Intent(context,SupplierDetailActivity.class);
        intent.putExtra("id",id);
        context.startActivity(intent);
    }

    @Override
    protected int getLayout() {
        return R.layout.kdb_activity_supplier_detail;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // Colours the status bar with the gradient drawable.
        StatusBarUtil.setDrawable(this, R.drawable.kdb_shape_gradient_8b85ff);

        iv_head = $(R.id.iv_head);
        tv_name = $(R.id.tv_name);
        tv_phone = $(R.id.tv_phone);
        tv_wechat = $(R.id.tv_wechat);
        tv_email = $(R.id.tv_email);
        tv_company = $(R.id.tv_company);
        tv_note = $(R.id.tv_note);

        $(R.id.iv_back).setOnClickListener(this);
        $(R.id.iv_edit).setOnClickListener(this);

        // The id is kept in a field because onEvent needs it later to reload.
        supplier_id = getIntent().getStringExtra("id");
        getData(supplier_id);
        // This runs next to getData, and the two replies may arrive in either order.
        count(supplier_id);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            onBackPressed();
        } else if (id == R.id.iv_edit) {
            AddSupplierActivity.start(this,mSupplierInfo);
        }
    }

    /**
     * Reports a view of this supplier. Only a success posts EVENT_KDB_SUPPLIER_CLICK for other
     * subscribers; errors and network failures are ignored without any message.
     */
    private void count(String supplier_id) {
        String url = String.format("%s?supplier_id=%s&token=%s", KdbAPI.SUPPLIER_CLICK,
                supplier_id, UserInfoCache.getInstance().getUserInfo().token);
        HttpManager.getInstance().get(url, new HttpManager.ResponseCallbackWrapper<Object>() {
            @Override
            public void onSuccess(Object o) {
                EventBus.getDefault().post(EventCenter.create(EventCenter.EVENT_KDB_SUPPLIER_CLICK));
            }

            @Override
            public void onError(int code, String msg) {

            }

            @Override
            public void onFail() {

            }
        });
    }

    private void getData(String supplier_id) {
        String url = String.format("%s?id=%s&token=%s",
                KdbAPI.SUPPLIER_DETAIL,supplier_id,UserInfoCache.getInstance().getUserInfo().token);
        HttpManager.getInstance().get(url, new HttpManager.ResponseCallbackWrapper<SupplierInfo>() {
            @Override
            public void onSuccess(SupplierInfo supplierInfo) {
                // The reply is stored before display, so edit always gets the most recent result,
                // even a null one.
                mSupplierInfo = supplierInfo;
                show(supplierInfo);
            }

            @Override
            public void onError(int code, String msg) {
                // A server error shows the generic network message rather than the server's msg.
                ToastUtil.getInstance().showNetError();
            }

            @Override
            public void onFail() {

            }
        });
    }

    private void show(SupplierInfo supplierInfo){
        // A null reply leaves whatever the views already show.
        if(supplierInfo==null){
            return;
        }
        tv_name.setText(supplierInfo.name);
        tv_phone.setText(supplierInfo.telephone);
        tv_wechat.setText(supplierInfo.wechat);
        tv_email.setText(supplierInfo.email);
        tv_company.setText(supplierInfo.address);
        tv_note.setText(supplierInfo.remark);
        // headimg is joined straight onto KDB_HOST, so it must be a path relative to that host.
        ImageLoaderImpl.getInstance().displayCircle(WebAPI.KDB_HOST+supplierInfo.headimg,iv_head);
    }

    @Override
    protected boolean needEventBus() {
        // Returning true signs this screen up for the events handled in onEvent below.
        return true;
    }

    @Override
    public void onEvent(EventCenter eventCenter) {
        super.onEvent(eventCenter);
        // The base handling runs first. Only this event type reloads the details, using the
        // supplier_id saved in init.
        if(eventCenter.type==EventCenter.EVENT_KDB_ADD_EDIT_CUSTOMER){
            // reload the supplier details
            getData(supplier_id);
        }
    }
}
