/*
 * Displays the withdraw money layout with no setup in init. Its click handler first drops rapid
 * repeat taps through UIHelper.isFastDoubleClick, then reaches a switch whose only branch is
 * default.
 */
package com.norvavel.sxyx.activity.mine;

import android.os.Bundle;
import android.view.View;

import com.norvavel.sxyx.R;
import com.norvavel.sxyx.base.BaseActivity;
import com.norvavel.sxyx.util.UIHelper;

public class WithdrawMoneyActivity extends BaseActivity implements View.OnClickListener {
    @Override
    protected void init(Bundle savedInstanceState) {
    }

    @Override
    public void onClick(View v) {
        if (UIHelper.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            default:
                break;
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_withdraw_money;
    }
}
