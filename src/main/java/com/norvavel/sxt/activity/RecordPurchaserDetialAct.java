/*
 * Shows the current user's overseas purchaser filing. `getData` requests it using only the login
 * token, stores the response in `detialInfo`, then calls `showData` to fill the fields. The filing
 * state code decides whether the re-file and edit buttons appear. The edit button hands the stored
 * response to `RecordPurchaserPublishAct`.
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
import com.norvavel.sxt.bean.RecordPurchaserDetialResponse;
import com.norvavel.sxyx.base.BaseActivity;
import com.norvavel.sxyx.cache.UserInfoCache;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.SxtAPI;
import com.norvavel.sxyx.util.StringUtil;

/**
 * 承购方备案
 */
public class RecordPurchaserDetialAct extends BaseActivity implements View.OnClickListener {
    private TextView tv_state;
    private TextView tv_name;
    private TextView tv_birth;
    private TextView tv_nationality;
    private TextView tv_licence_num;
    private TextView tv_address;
    private TextView tv_phone;
    private TextView tv_social_account;
    private TextView tv_email;
    private TextView tv_sex;
    private TextView tv_sccode;
    private TextView tv_purs_name;
    private RelativeLayout rl_sccode;
    private RelativeLayout rl_purs_name;
    private TextView tv_record;
    private TextView tv_right;
    /**
     * Last response from `getData`; it is null until one arrives, and `showData` also stops when
     * its data part is null.
     */
    private RecordPurchaserDetialResponse detialInfo;

    public static void start(Context context) {
        Intent intent = new Intent(context, RecordPurchaserDetialAct.class);
        context.startActivity(intent);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        tv_state = $(R.id.tv_state);
        tv_name = $(R.id.tv_name);
        tv_birth = $(R.id.tv_birth);
        tv_nationality = $(R.id.tv_nationality);
        tv_licence_num = $(R.id.tv_licence_num);
        tv_address = $(R.id.tv_address);
        tv_phone = $(R.id.tv_phone);
        tv_social_account = $(R.id.tv_social_account);
        tv_email = $(R.id.tv_email);
        tv_sex = $(R.id.tv_sex);
        tv_sccode = $(R.id.tv_sccode);
        tv_purs_name = $(R.id.tv_purs_name);
        rl_sccode = $(R.id.rl_sccode);
        rl_purs_name = $(R.id.rl_purs_name);
        tv_record = $(R.id.tv_record);
        tv_right = $(R.id.tv_right);
        $(R.id.iv_back).setOnClickListener(this);
        $(R.id.tv_record).setOnClickListener(this);
        $(R.id.tv_right).setOnClickListener(this);

        // Called after all views are bound, since the success callback writes into them.
        getData();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_record:
                //备案
                RecordAct.start(RecordPurchaserDetialAct.this);
                break;
            case R.id.tv_right:
                //编辑
                RecordPurchaserPublishAct.start(RecordPurchaserDetialAct.this, detialInfo);
                break;
        }
    }

    public void getData() {
        // No record id is sent, so the server picks the filing from the token alone; the URL is
        // `OVERSEASRECORDS` + "?token=" + token.
        String url = String.format("%s?token=%s", SxtAPI.OVERSEASRECORDS, UserInfoCache.getInstance().getUserInfo().token);
        HttpManager.getInstance().get(url, new HttpManager.ResponseCallbackWrapper<RecordPurchaserDetialResponse>() {
            @Override
            public void onError(int code, String msg) {
                ToastUtil.getInstance().show(msg);
            }

            @Override
            public void onFail() {
                ToastUtil.getInstance().showNetError();
            }

            @Override
            public void onSuccess(RecordPurchaserDetialResponse response) {
                detialInfo = response;
                showData();
            }
        });
    }

    private void showData() {
        // Both the response and its nested data are needed, because every field below is read
        // through `getData()`.
        if (detialInfo == null || detialInfo.getData() == null) {
            return;
        }
        // The state text is built from the application context rather than the activity.
        tv_state.setText(detialInfo.getCurrentState(getApplicationContext()));
        // Only state code 3 shows both the re-file and edit buttons. Any other code, for example
        // 1, hides both.
        if (3 == detialInfo.getStateCode()) {
            tv_record.setVisibility(View.VISIBLE);
            tv_right.setVisibility(View.VISIBLE);
        } else {
            tv_record.setVisibility(View.GONE);
            tv_right.setVisibility(View.GONE);
        }
        tv_name.setText(detialInfo.getData().getCompany_name());
        tv_birth.setText(detialInfo.getData().getBirth_date());
        tv_nationality.setText(detialInfo.getData().getNationality());
        tv_licence_num.setText(detialInfo.getData().getCert_code());
        tv_address.setText(detialInfo.getData().getAddress());
        tv_phone.setText(detialInfo.getData().getTel());
        tv_social_account.setText(detialInfo.getData().getSocial_account());
        tv_email.setText(detialInfo.getData().getEmail());
        // Writing the comparison as `"0".equals(...)` keeps a null sex value from throwing. "0"
        // shows the male string, and any other value, null included, shows the female string.
        tv_sex.setText("0".equals(detialInfo.getData().getSex()) ? R.string.sxt_male : R.string.sxt_female);
        // These rows are only ever made visible here and never hidden, so their starting
        // visibility comes from the layout. The row and its text are updated only when the code is
        // non-empty.
        if (!StringUtil.isEmpty(detialInfo.getData().getSc_code())) {
            rl_sccode.setVisibility(View.VISIBLE);
            tv_sccode.setText(detialInfo.getData().getSc_code());
        }
        // Same rule for the partner name row: its text is set and the row shown only when the name
        // is non-empty.
        if (!StringUtil.isEmpty(detialInfo.getData().getPurs_partnername())) {
            rl_purs_name.setVisibility(View.VISIBLE);
            tv_purs_name.setText(detialInfo.getData().getPurs_partnername());
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.sxt_act_record_purchaser_detial;
    }
}
