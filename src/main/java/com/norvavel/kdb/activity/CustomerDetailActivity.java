/*
 * Shows one customer's details. The id from the launching intent drives a detail request, whose
 * result fills the text views and a circular head image. In parallel, a click-count request runs,
 * and its success posts an event that the customer list uses to refresh its strip of common
 * customers. The loaded CustomerInfo is kept in a field so the edit button can pass it on, and so
 * an edit event can re-fetch the same id.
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
import com.norvavel.kdb.bean.CustomerInfo;
import com.norvavel.sxyx.base.BaseActivity;
import com.norvavel.sxyx.cache.UserInfoCache;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.KdbAPI;
import com.norvavel.sxyx.http.WebAPI;
import com.norvavel.sxyx.util.EventCenter;
import com.norvavel.sxyx.util.StatusBarUtil;
import com.norvavel.sxyx.util.glide.ImageLoaderImpl;

import org.greenrobot.eventbus.EventBus;

public class CustomerDetailActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_head;
    private TextView tv_name,tv_phone,tv_qq,tv_wechat,tv_email,tv_company,tv_job,tv_address,tv_note;

    private CustomerInfo mCustomerInfo;
    private String customer_id;

    @Override
    protected boolean needEventBus() {
        return true;
    }

    /**
     * Callers must supply the customer id; it travels under the "id" extra that init reads back.
     */
    public static void start(Context context, String id) {
        Intent starter = new Intent(context, CustomerDetailActivity.class);
        starter.putExtra("id", id);
        context.startActivity(starter);
    }

    @Override
    protected int getLayout() {
        return R.layout.kdb_activity_customer_detail;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        StatusBarUtil.setDrawable(this, R.drawable.kdb_shape_gradient_ff8d67);
        iv_head = $(R.id.iv_head);
        tv_name = $(com.norvavel.sxt.R.id.tv_name);
        tv_phone = $(R.id.tv_phone);
        tv_qq = $(R.id.tv_qq);
        tv_wechat = $(R.id.tv_wechat);
        tv_email = $(R.id.tv_email);
        tv_company = $(R.id.tv_company);
        tv_job = $(R.id.tv_job);
        tv_address = $(R.id.tv_address);
        tv_note = $(R.id.tv_note);
        $(R.id.iv_back).setOnClickListener(this);
        $(R.id.iv_edit).setOnClickListener(this);
        // Both requests are sent at once with the same id; neither waits for the other.
        customer_id = getIntent().getStringExtra("id");
        getData(customer_id);
        count(customer_id);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            onBackPressed();
        } else if (id == R.id.iv_edit) {
            // Until the detail request succeeds, mCustomerInfo is still null and is passed on as
            // is.
            AddCustomerActivity.start(this,mCustomerInfo);
        }
    }

    private void count(String customer_id){
        // Reports a view of this customer. Errors and failures are ignored, so a failed count
        // never affects what this screen shows.
        String url=String.format("%s?customer_id=%s&token=%s", KdbAPI.CUSTOMER_CLICK, customer_id, UserInfoCache.getInstance().getUserInfo().token);
        HttpManager.getInstance().get(url, new HttpManager.ResponseCallbackWrapper<Object>() {
            @Override
            public void onError(int code, String message) {

            }

            @Override
            public void onSuccess(Object bean) {
                // CustomerListActivity handles this event by calling getCommon, which reloads its
                // common-customer strip.
                EventBus.getDefault().post(EventCenter.create(EventCenter.EVENT_KDB_CUSTOMER_CLICK));
            }

            @Override
            public void onFail() {

            }
        });
    }

    private void getData(String customer_id){
        loading(true);
        // The token is read from the cached user info at call time, and the loading indicator
        // stays up until one of the three callbacks hides it.
        String url=String.format("%s?id=%s&token=%s",KdbAPI.CUSTOMER_DETAIL,customer_id, UserInfoCache.getInstance().getUserInfo().token);
        HttpManager.getInstance().get(url, new HttpManager.ResponseCallbackWrapper<CustomerInfo>() {
            @Override
            public void onError(int errId, String errmsg) {
                // A server error only hides the indicator; only onFail below also shows the
                // network-error toast.
                loading(false);
            }

            @Override
            public void onFail() {
                loading(false);
                ToastUtil.getInstance().showNetError();
            }

            @Override
            public void onSuccess(CustomerInfo bean) {
                loading(false);
                // Stored before show() because show reads the field rather than the callback
                // argument; the field also feeds the edit button.
                mCustomerInfo=bean;
                show();
            }
        });
    }

    private void show(){
        // A null success body leaves the views as they were.
        if(mCustomerInfo==null)return;
        tv_name.setText(mCustomerInfo.name);
        tv_phone.setText(mCustomerInfo.telephone);
        tv_qq.setText(mCustomerInfo.qq);
        tv_wechat.setText(mCustomerInfo.wechat);
        tv_email.setText(mCustomerInfo.email);
        tv_company.setText(mCustomerInfo.company);
        tv_job.setText(mCustomerInfo.position);
        tv_address.setText(mCustomerInfo.address);
        tv_note.setText(mCustomerInfo.remark);
        // The image address is the host constant followed by the stored head image path.
        ImageLoaderImpl.getInstance().displayCircle(WebAPI.KDB_HOST + mCustomerInfo.headimg,iv_head);
    }

    @Override
    public void onEvent(EventCenter event) {
        super.onEvent(event);
        switch (event.type) {
            case EventCenter.EVENT_KDB_EDIT_CUSTOMER:
                // Re-fetches with the id from the intent, so saved edits appear without reopening
                // the screen.
                getData(customer_id);
                break;
        }
    }

}
