package com.norvavel.sxyx.base;

import com.norvavel.sxyx.util.EventCenter;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The app's fragments: told when they are shown or hidden, whether by a pager or by their host
 * showing and hiding them, and registered for the app's events.
 */
public abstract class BaseFragment extends com.norvavel.baselibrary.base.BaseFragment {

    /**
     * Every app fragment is registered with EventBus. The empty onEvent below keeps that
     * registration valid.
     */
    @Override
    protected boolean needEventBus() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventCenter eventCenter) {
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The pager can set the hint before the view exists. mContent is null then, and onResume
        // reports the first showing instead.
        if (mContent != null) {
            onVisibleChange(isVisibleToUser);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        onVisibleChange(!hidden);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A pager also resumes its off-screen pages, so the page counts as shown only when both
        // the pager hint and the host say so. Subclasses may get true twice in a row.
        if (getUserVisibleHint() && !isHidden()) {
            onVisibleChange(true);
        }
    }

    /** The page has become shown (true) or hidden (false). */
    protected void onVisibleChange(boolean visible) {
    }

    /** The page has been picked in its host's tabs. */
    public void onSelected() {
    }
}
