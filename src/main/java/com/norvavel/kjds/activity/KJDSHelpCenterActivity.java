/*
 * Shows the help center menu, where the back icon closes the screen and each of the four rows
 * opens KJDSHelpCenterDetailsAct with its own type number.
 */
package com.norvavel.kjds.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvavel.baselibrary.base.BaseActivity;
import com.norvavel.kjds.R;

public class KJDSHelpCenterActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_title;

    private LinearLayout ll_type1;

    private LinearLayout ll_type2;

    private LinearLayout ll_type3;

    private LinearLayout ll_type4;

    public static void start(Context context) {
        context.startActivity(new Intent(context, KJDSHelpCenterActivity.class));
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_helpcenter;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        $(R.id.iv_back).setOnClickListener(this);
        tv_title = $(R.id.tv_title);
        ll_type1 = $(R.id.ll_type1);
        ll_type2 = $(R.id.ll_type2);
        ll_type3 = $(R.id.ll_type3);
        ll_type4 = $(R.id.ll_type4);

        tv_title.setText("帮助中心");
        ll_type1.setOnClickListener(this);
        ll_type2.setOnClickListener(this);
        ll_type3.setOnClickListener(this);
        ll_type4.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_back) {
            onBackPressed();
        } else if (id == R.id.ll_type1) {
            KJDSHelpCenterDetailsAct.start(this, 1);
        } else if (id == R.id.ll_type2) {
            KJDSHelpCenterDetailsAct.start(this, 2);
        } else if (id == R.id.ll_type3) {
            KJDSHelpCenterDetailsAct.start(this, 3);
        } else if (id == R.id.ll_type4) {
            KJDSHelpCenterDetailsAct.start(this, 4);
        }
    }


}
