/*
 * Loads the signed-in user's merchant record and shows its fields, along with a state line from
 * the response. getData() fetches with the user's token, keeps the response and calls showData()
 * to fill the views. The record and re-file buttons only appear when the state code is 3;
 * re-filing opens RecordUserPublishAct with the loaded response. Three optional rows are shown
 * only when their values are non-empty.
 */
package com.norvavel.sxt.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.sxt.R;
import com.norvavel.sxt.bean.RecordUserDetialResponse;
import com.norvavel.sxyx.base.BaseActivity;
import com.norvavel.sxyx.cache.UserInfoCache;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.SxtAPI;
import com.norvavel.sxyx.util.StringUtil;

public class RecordUserDetialAct extends BaseActivity implements View.OnClickListener {
    private TextView tv_license,tv_legal_name,tv_company,tv_legal_code,tv_phone,tv_contact_phone,tv_company_address,tv_customs_number,tv_credit_code,tv_type,tv_email,tv_sccode,tv_purs_name,tv_state,tv_record,tv_right,tv_trade_name;
    /**
     * These rows are revealed in showData only when their field has a value.
     */
    private RelativeLayout rl_sccode,rl_purs_name,rl_trade_name;

    private RecordUserDetialResponse detialInfo;

    public static void start(Context context) {
        context.startActivity(new Intent(context, RecordUserDetialAct.class));
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        tv_state = $(R.id.tv_state);
        tv_license = $(R.id.tv_license);
        tv_legal_name = $(R.id.tv_legal_name);
        tv_company = $(R.id.tv_company);
        tv_legal_code = $(R.id.tv_legal_code);
        tv_phone = $(R.id.tv_phone);
        tv_contact_phone = $(R.id.tv_contact_phone);
        tv_company_address = $(R.id.tv_company_address);
        tv_customs_number = $(R.id.tv_customs_number);
        tv_credit_code = $(R.id.tv_credit_code);
        tv_type = $(R.id.tv_type);
        tv_email = $(R.id.tv_email);
        tv_sccode = $(R.id.tv_sccode);
        tv_purs_name = $(R.id.tv_purs_name);
        tv_record = $(R.id.tv_record);
        tv_right = $(R.id.tv_right);
        tv_trade_name = $(R.id.tv_trade_name);
        rl_sccode = $(R.id.rl_sccode);
        rl_purs_name = $(R.id.rl_purs_name);
        rl_trade_name = $(R.id.rl_trade_name);

        $(R.id.iv_back).setOnClickListener(this);
        $(R.id.tv_record).setOnClickListener(this);
        $(R.id.tv_right).setOnClickListener(this);

        getData();
    }

    @Override
    protected int getLayout() {
        return R.layout.sxt_act_record_user_detial;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_record:
                RecordAct.start(this);
                break;
            case R.id.tv_right:
                // Hands the last loaded response to the publish screen so it can be filled in
                // again.
                RecordUserPublishAct.start(this,detialInfo);
                break;
        }
    }

    public void getData(){
        // The token goes into the query string, so the request is MERCHANTRECORDS followed by
        // "?token=" and the user-center token.
        String url = String.format("%s?token=%s",SxtAPI.MERCHANTRECORDS, UserInfoCache.getInstance().getUserInfo().userCenterToken);
        HttpManager.getInstance().get(url,new HttpManager.ResponseCallbackWrapper<RecordUserDetialResponse>(){
            @Override
            public void onError(int code, String message) {
                ToastUtil.getInstance().show(message);
            }

            @Override
            public void onFail() {
                ToastUtil.getInstance().showNetError();
            }

            @Override
            public void onSuccess(RecordUserDetialResponse response) {
                // Kept so tv_right can pass it on, then rendered.
                detialInfo = response;
                showData();
            }
        });
    }

    private void showData(){
        // If there is no response or no data, nothing is filled, not even the state line.
        if (detialInfo ==null){
            return;
        }

        if (detialInfo.getData()==null){
            return;
        }

        tv_state.setText(detialInfo.getCurrentState(getApplicationContext()));

        // State code 3 shows both the record and re-file buttons; any other code hides them.
        if (detialInfo.getStateCode() == 3){
            tv_record.setVisibility(View.VISIBLE);
            tv_right.setVisibility(View.VISIBLE);
        }else{
            tv_record.setVisibility(View.GONE);
            tv_right.setVisibility(View.GONE);
        }

        tv_license.setText(detialInfo.getData().getBusiness_licence_num());
        tv_legal_name.setText(detialInfo.getData().getFaren_name());
        tv_company.setText(detialInfo.getData().getCompany_name());
        tv_legal_code.setText(detialInfo.getData().getFaren_code());
        tv_phone.setText(detialInfo.getData().getTel());
        tv_contact_phone.setText(detialInfo.getData().getContact_phone());
        tv_company_address.setText(detialInfo.getData().getAddress());
        tv_credit_code.setText(detialInfo.getData().getCert_code());
        tv_type.setText(detialInfo.getData().getType());
        tv_email.setText(detialInfo.getData().getEmail());
        tv_customs_number.setText(detialInfo.getData().getCustoms_code());
        // These rows only become visible here and are never hidden again; an empty value leaves
        // the row as it was.
        if (!StringUtil.isEmpty(detialInfo.getData().getSc_code())){
            rl_sccode.setVisibility(View.VISIBLE);
            tv_sccode.setText(detialInfo.getData().getSc_code());
        }
        if (!StringUtil.isEmpty(detialInfo.getData().getPurs_partnername())){
            rl_purs_name.setVisibility(View.VISIBLE);
            tv_purs_name.setText(detialInfo.getData().getPurs_partnername());
        }

        if (!StringUtil.isEmpty(detialInfo.getData().getTrade_name())){
            rl_trade_name.setVisibility(View.VISIBLE);
            tv_trade_name.setText(detialInfo.getData().getTrade_name());
        }
    }
}
