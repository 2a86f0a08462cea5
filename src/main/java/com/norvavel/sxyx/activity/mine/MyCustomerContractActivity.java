/*
 * Shows a read-only contract screen filled from an OrderSupplyDetialInfo object passed in the
 * launching Intent. start() stores the object under the "info" extra. init() binds the text views
 * and the back button, then calls initData(), which reads the same extra back and copies its
 * fields into the views. Each view gets the field assigned in initData(), whatever its id
 * suggests.
 */
package com.norvavel.sxyx.activity.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norvavel.sxyx.R;
import com.norvavel.sxyx.base.BaseActivity;
import com.norvavel.sxyx.bean.OrderCustomerDetailResponse;

/**
 * 合同界面查看
 */

public class MyCustomerContractActivity extends BaseActivity {

    /**
     * Bound in init() before initData() writes to them.
     */
    TextView tv_delivery_time, tv_pay_time, tv_pay_name, tv_bank_number, tv_bank_name,
            tv_downpayment, tv_buyer, tv_salesman, tv_ballot_name;

    private OrderCustomerDetailResponse.OrderSupplyDetialInfo supplyDetialInfo;

    public static void start(Context context, OrderCustomerDetailResponse.OrderSupplyDetialInfo supplyDetialInfo) {

        Intent intent = new Intent(context, MyCustomerContractActivity.class);
        // The key "info" must match the one read with getSerializableExtra in initData(), so the
        // object has to travel as a Serializable extra.
        intent.putExtra("info", supplyDetialInfo);
        context.startActivity(intent);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_mycustomer_contract;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        ((TextView) $(R.id.tv_title)).setText(R.string.contract_detial);

        tv_delivery_time = (TextView) $(R.id.tv_delivery_time);
        tv_pay_time = (TextView) $(R.id.tv_pay_time);
        tv_pay_name = (TextView) $(R.id.tv_pay_name);
        tv_bank_number = (TextView) $(R.id.tv_bank_number);
        tv_bank_name = (TextView) $(R.id.tv_bank_name);
        tv_downpayment = (TextView) $(R.id.tv_downpayment);
        tv_buyer = (TextView) $(R.id.tv_buyer);
        tv_salesman = (TextView) $(R.id.tv_salesman);
        tv_ballot_name = (TextView) $(R.id.tv_ballot_name);

        $(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Runs last because initData() writes into the views bound above.
        initData();
    }

    public void initData() {
        Intent intent = getIntent();
        supplyDetialInfo = (OrderCustomerDetailResponse.OrderSupplyDetialInfo) intent.getSerializableExtra("info");
        // With no extra, the method returns early and every view keeps its layout text.
        if (supplyDetialInfo == null) {
            return;
        }
        // The view-to-field pairing here is the only mapping, so change it here if a label shows
        // the wrong value.
        tv_delivery_time.setText(supplyDetialInfo.export_code);
        tv_pay_time.setText(supplyDetialInfo.sign_date);
        tv_pay_name.setText(supplyDetialInfo.port_e_code);
        tv_bank_number.setText(supplyDetialInfo.prepackage_date);
        tv_bank_name.setText(supplyDetialInfo.price_terms);
        tv_downpayment.setText(supplyDetialInfo.currency);
        tv_buyer.setText(supplyDetialInfo.u_truename);
        tv_salesman.setText(supplyDetialInfo.u_tel);
        tv_ballot_name.setText(supplyDetialInfo.u_chat);
    }


}
