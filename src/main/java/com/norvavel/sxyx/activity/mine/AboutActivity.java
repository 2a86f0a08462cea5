/*
 * Shows the app's name and version under a title bar, with the back button leaving the screen.
 */
package com.norvavel.sxyx.activity.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norvavel.sxyx.R;
import com.norvavel.sxyx.base.BaseActivity;
import com.norvavel.sxyx.util.AppUtil;

/**
 * 关于我们: the app's name and version.
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {

    public static void start(Context context) {
        context.startActivity(new Intent(context, AboutActivity.class));
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_about;
    }

    /**
     * The version line fills the version_name format string with the name returned by
     * AppUtil.getVersionName.
     */
    @Override
    protected void init(Bundle savedInstanceState) {
        ((TextView) $(R.id.tv_title)).setText(R.string.about);
        $(R.id.iv_back).setOnClickListener(this);
        ((TextView) $(R.id.tv_version)).setText(getString(R.string.version_name, AppUtil.getVersionName()));
    }

    /**
     * Only the back button is registered with this listener, so any other id falls through and
     * does nothing.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            onBackPressed();
        }
    }
}
