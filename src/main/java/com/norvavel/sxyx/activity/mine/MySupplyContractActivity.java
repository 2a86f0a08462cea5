/*
 * Displays the contract fields of one OrderSupplyDetialInfo passed in through the launching
 * intent. start stores the object under the key "info"; init binds the text views and then calls
 * initData, which reads the object back and copies its fields into the views.
 */
package com.norvavel.sxyx.activity.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norvavel.sxyx.R;
import com.norvavel.sxyx.base.BaseActivity;
import com.norvavel.sxyx.bean.OrderSupplyDetailResponse;

public class MySupplyContractActivity extends BaseActivity {

    private OrderSupplyDetailResponse.OrderSupplyDetialInfo supplyDetialInfo;

    TextView tv_delivery_time;
    TextView tv_pay_time;
    TextView tv_pay_name;
    TextView tv_bank_number;
    TextView tv_bank_name;
    TextView tv_downpayment;
    TextView tv_price_clause;
    TextView tv_buyer;
    TextView tv_salesman;
    TextView tv_ballot_name;

    /**
     * The bean goes into the intent under "info", and initData reads it back with
     * getSerializableExtra under that same key, so both sides must keep the key in step.
     */
    public static void start(Context context, OrderSupplyDetailResponse.OrderSupplyDetialInfo data) {
        Intent intent = new Intent(context, MySupplyContractActivity.class);
        intent.putExtra("info", data);
        context.startActivity(intent);
    }

    @Override
    protected void init(Bundle savedInstanceState) {

        TextView tvTitle = $(R.id.tv_title);
        tvTitle.setText(R.string.contract_detial);

        tv_delivery_time = $(R.id.tv_delivery_time);
        tv_pay_time = $(R.id.tv_pay_time);
        tv_pay_name = $(R.id.tv_pay_name);
        tv_bank_number = $(R.id.tv_bank_number);
        tv_bank_name = $(R.id.tv_bank_name);
        tv_downpayment = $(R.id.tv_downpayment);
        tv_price_clause = $(R.id.tv_price_clause);
        tv_buyer = $(R.id.tv_buyer);
        tv_salesman = $(R.id.tv_salesman);
        tv_ballot_name = $(R.id.tv_ballot_name);

        $(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Must come after the views are bound, since initData writes straight into these fields.
        initData();
    }

    public void initData() {
        supplyDetialInfo = (OrderSupplyDetailResponse.OrderSupplyDetialInfo) getIntent().getSerializableExtra("info");
        // Without the extra, the method stops here and every view keeps its layout text.
        if (supplyDetialInfo == null) {
            return;
        }
        tv_delivery_time.setText(supplyDetialInfo.delivery_date);
        tv_pay_time.setText(supplyDetialInfo.payable_day);
        tv_pay_name.setText(supplyDetialInfo.bank_account);
        tv_bank_number.setText(supplyDetialInfo.bank_number);
        tv_bank_name.setText(supplyDetialInfo.bank_deposit);
        // The deposit is shown with a yen sign in front, e.g. a deposit of 500 becomes "¥500".
        tv_downpayment.setText("¥" + supplyDetialInfo.deposit);
        tv_price_clause.setText(supplyDetialInfo.export_info);
        tv_buyer.setText(supplyDetialInfo.buyer);
        tv_salesman.setText(supplyDetialInfo.salesman);
        // Only the first product's name is shown, followed by "等"; a null or empty list leaves
        // this view untouched.
        if(supplyDetialInfo.pur_product != null && supplyDetialInfo.pur_product.size() > 0) {
            tv_ballot_name.setText(supplyDetialInfo.pur_product.get(0).name + "等");
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_mysupply_contract;
    }
}
