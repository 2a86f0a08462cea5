/*
 * Shows the outcome of a payment, success unless the Intent carries the fail code, and after two
 * seconds opens the order list with a tab chosen by that outcome and closes itself.
 */
package com.norvavel.kjds.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvavel.baselibrary.base.BaseActivity;
import com.norvavel.kjds.R;
import com.norvavel.kjds.utils.UIHelper;

/**
 * Describe:支付结果
 */
public class KJDSPayResultAct extends BaseActivity implements View.OnClickListener {

    /**
     * Codes passed in the result extra; the layout's default views show success, and only the fail
     * code changes them.
     */
    public static int RESULT_SUCCESS = 0;
    public static int RESULT_FAIL = 1;

    public static void start(Context context, int result) {
        Intent intent = new Intent(context, KJDSPayResultAct.class);
        intent.putExtra("result", result);
        context.startActivity(intent);
    }

    private ImageView tv_icon;
    private TextView tv_type, tv_hit;
    private int result;

    @Override
    protected int getLayout() {
        return R.layout.act_kjds_pay_result;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        ((TextView) $(R.id.tv_title)).setText(R.string.kjds_pay_result);
        tv_icon = $(R.id.tv_icon);
        tv_type = $(R.id.tv_type);
        tv_hit = $(R.id.tv_hit);

        // A missing extra counts as success.
        result = getIntent().getIntExtra("result", RESULT_SUCCESS);
        if (result == RESULT_FAIL) {
            tv_icon.setImageResource(R.mipmap.sc_fail);
            tv_type.setText(getString(R.string.kjds_pay_fail));
            tv_hit.setText(getString(R.string.kjds_pay_fail_hit));
        }

        $(R.id.iv_back).setOnClickListener(this);
        // The delayed task finishes the screen even if the user has not left it, so this page only
        // appears for about two seconds.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (result == RESULT_FAIL) {
                    // A failure opens the order list with index 1 and a success with index 0.
                    KJDSOrderListAct.startFishOther(KJDSPayResultAct.this, 1);
                }else{
                    KJDSOrderListAct.startFishOther(KJDSPayResultAct.this, 0);
                }
                finish();
            }
        }, 2000);

    }

    @Override
    public void onClick(View v) {
        if (UIHelper.isFastDoubleClick()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.iv_back) {
            onBackPressed();
        }
    }
}
