/*
 * Hosts the shopping cart screen. On first creation it adds one KJDSCartFragment into the
 * root_main container. When the activity is destroyed it posts a KJDS_EVENT_ADD_CARD event on the
 * default EventBus for any subscribers.
 */
package com.norvavel.kjds.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.norvavel.baselibrary.base.BaseActivity;
import com.norvavel.kjds.R;
import com.norvavel.kjds.fragment.KJDSCartFragment;
import com.norvavel.kjds.utils.KJDSEventCenter;

import org.greenrobot.eventbus.EventBus;

public class KJDSShopCartActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected int getLayout() {
        return R.layout.activity_shopcart;
    }

    @Override
    protected void init(Bundle bundle) {
        // After a configuration change the fragment manager restores the earlier fragment into
        // root_main, so adding another here would stack a second cart fragment.
        if (getSupportFragmentManager().findFragmentById(R.id.root_main) != null) {
            return;
        }
        FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
        beginTransaction.add(R.id.root_main, KJDSCartFragment.newInstance());
        beginTransaction.commit();
    }


    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().post(KJDSEventCenter.create(KJDSEventCenter.KJDS_EVENT_ADD_CARD));
    }
}
