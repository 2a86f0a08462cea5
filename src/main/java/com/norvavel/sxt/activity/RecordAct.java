/*
 * Entry screen for filing that offers two choices: the user filing form and the purchaser filing
 * form. Each is opened with no existing record, so both start a new filing.
 */
package com.norvavel.sxt.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norvavel.sxt.R;
import com.norvavel.sxyx.base.BaseActivity;
import com.norvavel.sxyx.util.StatusBarUtil;

public class RecordAct extends BaseActivity implements View.OnClickListener {
    public static void start(Context context) {
        Intent intent = new Intent(context, RecordAct.class);
        context.startActivity(intent);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // Sets the status bar colour through `StatusBarUtil` before the title and click handlers
        // are set up.
        StatusBarUtil.setColor(this, 0);
        ((TextView) $(R.id.tv_title)).setText(getString(R.string.sxt_record));
        $(R.id.iv_back).setOnClickListener(this);
        $(R.id.rl_user).setOnClickListener(this);
        $(R.id.rl_purchaser).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.rl_user:
                //用户备案
                RecordUserPublishAct.start(RecordAct.this, null);

                break;
            // Views with any other id fall through the switch and do nothing.
            case R.id.rl_purchaser:
                //承购方备案
                RecordPurchaserPublishAct.start(RecordAct.this, null);

                break;
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.sxt_act_record;
    }
}
