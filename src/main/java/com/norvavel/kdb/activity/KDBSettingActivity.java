/*
 * Settings screen with a back button and a quit row, both handled by one click listener; quitting
 * first asks for confirmation in a dialog, then hands off to the login screen's logout.
 */
package com.norvavel.kdb.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norvavel.kdb.R;
import com.norvavel.sxyx.activity.login.LoginActivity;
import com.norvavel.sxyx.base.BaseActivity;
import com.norvavel.sxyx.util.dialog.DialogHelper;

public class KDBSettingActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_back;
    private RelativeLayout rl_quit;
    @Override
    protected void init(Bundle savedInstanceState) {
        iv_back = $(R.id.iv_back);
        $(R.id.iv_back).setOnClickListener(this);
        rl_quit = $(R.id.rl_quit);
        $(R.id.rl_quit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Picks the action by view id; any other id is ignored.
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.rl_quit:
                logout();
                break;
            default:
                break;
        }
    }
    /**
     * The new-task flag lets callers pass a non-Activity context, such as the application context.
     */
    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(context,KDBSettingActivity.class);
        context.startActivity(intent);
    }

    private void logout() {
        // The message text comes from the other module's resources and the button labels from this
        // module's; only confirming logs out.
        DialogHelper.show(this, com.norvavel.sxyx.R.string.logout_tip, R.string.ok, R.string.cancle, new DialogHelper.DialogHelperCallback() {
            @Override
            public void onConfirm() {
                LoginActivity.logout(KDBSettingActivity.this);
            }

            @Override
            public void onCancel() {

            }
        });
    }
    @Override
    protected int getLayout() {
        return R.layout.kdb_setting_activity;
    }
}
