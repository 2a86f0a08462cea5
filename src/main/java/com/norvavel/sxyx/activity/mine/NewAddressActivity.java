/*
 * Collects a new address, a province, city and district chosen through AddressSelectHelper plus
 * free detail text, and posts it to the ADDADDRESS endpoint. The picker callback stores the three
 * region parts in fields and shows them; submit checks both inputs, shows the loading state and
 * sends the request. On success it returns RESULT_OK to the caller and finishes.
 */
package com.norvavel.sxyx.activity.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.sxyx.R;
import com.norvavel.sxyx.base.BaseActivity;
import com.norvavel.sxyx.bean.BaseResponse;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.WebAPI;
import com.norvavel.sxyx.util.AddressSelectHelper;
import com.norvavel.sxyx.util.StatusBarUtil;

public class NewAddressActivity extends BaseActivity implements View.OnClickListener{

    private EditText et_detail;
    private TextView tv_address;
    private String mProvince;
    private String mCity;
    private String mArea;

    /**
     * Started for a result, so the caller gets the requestCode back in onActivityResult; only a
     * successful save sets RESULT_OK.
     */
    public static void start(Activity activity,int requestCode){
        Intent intent = new Intent(activity,NewAddressActivity.class);
        activity.startActivityForResult(intent,requestCode);
    }
    @Override
    protected void init(Bundle savedInstanceState) {
        StatusBarUtil.setColor(this,0);
        TextView tvTitle = $(R.id.tv_title);
        tvTitle.setText(R.string.add_address);
        $(R.id.iv_back).setOnClickListener(this);
        tv_address = $(R.id.tv_address);
        et_detail = $(R.id.et_detail);
        $(R.id.layout_select).setOnClickListener(this);
        $(R.id.btn_save).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_save:
                submit();
                break;
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.layout_select:
                selectAddress();
                break;
            default:break;
        }
    }

    private AddressSelectHelper helper;
    private void selectAddress(){
        // The helper is created on the first tap and reused on later ones, so only one instance
        // exists per screen.
        if(helper==null){
            helper = AddressSelectHelper.newInstance(this);
        }
        helper.select(new AddressSelectHelper.OnSelectListener() {
            @Override
            public void onSelect(String province,String city,String district) {
                mProvince = province;
                mCity = city;
                mArea = district;
                // Shows the three parts joined with no separator, e.g. "P" + "C" + "D" gives
                // "PCD".
                tv_address.setText(province+city+district);
            }
        });
    }

    private void submit(){
        // In this class tv_address gets text only in onSelect, which assigns mProvince, mCity and
        // mArea in the same call, so passing this check means all three were set.
        if(isEmpty(tv_address.getText())){
            ToastUtil.getInstance().show(R.string.please_select_location);
            return;
        }
        if(isEmpty(et_detail.getText())){
            ToastUtil.getInstance().show(R.string.please_input_location);
            return;
        }

        // Each of the three callbacks below calls loading(false) first, so the indicator clears
        // whether the request fails, errors or succeeds.
        loading(true);

        HttpManager.post().url(WebAPI.ADDADDRESS)
                .addParams("address_province",mProvince)
                .addParams("address_city",mCity)
                .addParams("address_area",mArea)
                .addParams("address_others",et_detail.getText().toString())
                .execute(new HttpManager.ResponseCallback<BaseResponse>() {
                    @Override
                    public void onFail() {
                        loading(false);
                        // onFail shows a generic network message, while onError below shows the
                        // message text the callback receives.
                        ToastUtil.getInstance().showNetError();
                    }

                    @Override
                    public void onError(String message) {
                        loading(false);
                        ToastUtil.getInstance().show(message);
                    }

                    @Override
                    public void onSuccess(BaseResponse response) {
                        loading(false);
                        ToastUtil.getInstance().show(R.string.add_success);
                        // The result is set before finish so the caller receives RESULT_OK; no
                        // data intent goes with it.
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                });
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_newaddress;
    }
}
