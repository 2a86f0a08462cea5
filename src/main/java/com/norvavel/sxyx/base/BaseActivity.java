package com.norvavel.sxyx.base;

import android.view.View;

import com.norvavel.sxyx.util.EventCenter;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The app's screens: the base library's screen with the app's event type and its decor view
 * open to subclasses.
 */
public abstract class BaseActivity extends com.norvavel.baselibrary.base.BaseActivity {
    protected View mDecorView;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Taken after the content is set, so subclasses get the decor view with the layout already
        // in it.
        mDecorView = getWindow().getDecorView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventCenter eventCenter) {
    }
}
