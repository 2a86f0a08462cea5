/*
 * Settings screen that sets its title from the setting string and registers itself as click
 * listener on the back icon, the real-name row and the clear-cache row. onClick acts only on the
 * back icon.
 */
package com.norvavel.kjds.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norvavel.baselibrary.base.BaseActivity;
import com.norvavel.kjds.R;

public class KJDSSettingActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_title;

    /**
     * Starts the screen with an explicit intent and no extras or flags.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, KJDSSettingActivity.class));
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_kjds_setting;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        tv_title = $(R.id.tv_title);
        tv_title.setText(getResources().getString(R.string.setting));

        $(R.id.iv_back).setOnClickListener(this);
        $(R.id.ll_realname_setting).setOnClickListener(this);
        $(R.id.ll_clear_cache).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            onBackPressed();
        }
    }
}
