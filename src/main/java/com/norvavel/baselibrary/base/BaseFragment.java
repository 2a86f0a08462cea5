/*
 * Provides an abstract fragment base that inflates its layout once and reuses that view each time
 * the view is recreated. It can register with EventBus, with registration off by default, and it
 * uses the host BaseActivity's loading dialog. It also turns the pager-style user-visible hint and
 * onResume into one onVisible hook for subclasses.
 */
package com.norvavel.baselibrary.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.norvavel.baselibrary.util.BaseEventCenter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseFragment extends Fragment {

    protected abstract int getLayout();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Registration happens before super.onCreate, and onDestroy unregisters. Because of that,
        // needEventBus must give the same answer at both points.
        if (needEventBus()) {
            EventBus.getDefault().register(this);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        if (needEventBus()) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    protected boolean needEventBus() {
        return false;
    }

    public View mContent;
    protected Context mContext;
    protected Activity mActivity;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // If getActivity returns null, the exception is swallowed and mActivity and mContext keep
        // their old values.
        try {
            mActivity = getActivity();
            mContext = mActivity.getApplicationContext();
        } catch (Exception e){}
        // Reusing mContent keeps view state across onDestroyView and onCreateView cycles.
        if (mContent == null) {
            mContent = inflater.inflate(getLayout(), container, false);
        }
        // A cached view may still be attached to its old container, and adding it again would
        // throw, so it is detached first.
        ViewGroup parent = (ViewGroup) mContent.getParent();
        if (parent != null) {
            parent.removeView(mContent);
        }
        return mContent;
    }

    /**
     * 设置全屏
     */
    public void setFullScreen(boolean fullscreen) {
        Activity activity = getActivity();
        if (activity != null) {
            WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
            if (fullscreen) {
                // FLAG_FULLSCREEN is changed through the attributes, and FLAG_LAYOUT_NO_LIMITS is
                // turned on and off together with it.
                attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                activity.getWindow().setAttributes(attrs);
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            } else {
                attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
                activity.getWindow().setAttributes(attrs);
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            }
        }
    }

    public void loading(boolean loading) {
        Activity activity = getActivity();
        // If the host is not a BaseActivity, the call does nothing.
        if (activity instanceof BaseActivity) {
            ((BaseActivity)activity).loading(loading);
        }
    }

    /**
     * findViewById
     */
    protected <T extends View> T $(@IdRes int viewId) {
        // This only works after onCreateView has set mContent. Before that it throws.
        return mContent.findViewById(viewId);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BaseEventCenter eventCenter){
    }

    protected boolean mIsVisible;

    @Override
    public void onResume() {
        super.onResume();
        // onVisible can run twice. For example, setUserVisibleHint(true) before resume calls it
        // once, and onResume calls it again.
        if (isAdded() && mIsVisible) {
            onVisible();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        mIsVisible = isVisibleToUser;
        if (isVisibleToUser) {
            onVisible();
        }
    }

    protected void onVisible() {
    }

}
