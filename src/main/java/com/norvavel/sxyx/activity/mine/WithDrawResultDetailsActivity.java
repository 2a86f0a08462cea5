/*
 * Displays the withdraw result details layout; init does no setup and loads no data, so the screen
 * shows only what the layout resource itself defines.
 */
package com.norvavel.sxyx.activity.mine;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvavel.sxyx.R;
import com.norvavel.sxyx.base.BaseActivity;

public class WithDrawResultDetailsActivity extends BaseActivity {

    private ImageView iv_back;
    private TextView title;

    @Override
    protected void init(Bundle savedInstanceState) {

    }

    @Override
    protected int getLayout() {
        return R.layout.activity_withdraw_result_details;
    }

}
