/*
 * Hosts the conversation list fragment under a title bar, whose back button closes the screen.
 */
package com.norvavel.sxyx.activity.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norvavel.sxyx.R;
import com.norvavel.sxyx.base.BaseActivity;
import com.norvavel.sxyx.fragment.RongcloudConversationListFragment;

/**
 * The chat conversations: RongcloudConversationListFragment under a title bar.
 */
public class RoncloudListActivity extends BaseActivity {

    /**
     * Needs an Activity, not just a Context, and starts the screen with a plain intent carrying no
     * extras.
     */
    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, RoncloudListActivity.class));
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_roncloud_list;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        ((TextView) $(R.id.tv_title)).setText(R.string.home_message);
        $(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // After the activity is recreated, the fragment manager restores the list fragment by
        // itself, so adding it again here would stack a second copy in fl_content.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_content, RongcloudConversationListFragment.newInstance()).commit();
        }
    }
}
