/*
 * Provides an abstract activity base that subclasses fill in through getLayout and init. Before
 * creation, the base context is wrapped by LanguageHelper. onCreate then sets the layout, keeps
 * the decor view for $ lookups, registers with the default EventBus when needEventBus allows, runs
 * init and sets the status bar colour. It also discards saved state, routes runtime permission
 * results through EasyPermissions, and keeps one lazily built loading dialog that can be shown or
 * hidden from any thread.
 */
package com.norvavel.baselibrary.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import com.norvavel.baselibrary.R;
import com.norvavel.baselibrary.util.BaseEventCenter;
import com.norvavel.baselibrary.util.LanguageHelper;
import com.norvavel.baselibrary.util.LoadingHelp;
import com.norvavel.baselibrary.util.StatusBarUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implementing PermissionCallbacks lets EasyPermissions report results back to this activity
 * through onPermissionsGranted and onPermissionsDenied.
 */
public abstract class BaseActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {
    /**
     * Holds the application context, not the activity, so it is set only once onCreate runs.
     */
    protected Context mContext;
    protected abstract int getLayout();
    protected abstract void init(Bundle savedInstanceState);

    @Override
    protected void attachBaseContext(Context newBase) {
        // If wrapping throws, the unwrapped context is used, so the activity still attaches.
        Context context = newBase;
        try {
            context = LanguageHelper.getInstance().wrapContext(newBase);
        } catch (Exception e){
            e.printStackTrace();
        }
        super.attachBaseContext(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getApplicationContext();
        setContentView(getLayout());
        // The decor view must be stored before init runs, so that subclasses can call $ inside
        // init.
        mDecorView = getWindow().getDecorView();
        // EventBus refuses to register an object with no subscriber method, and onEvent below
        // gives every subclass one.
        if (needEventBus()) {
            EventBus.getDefault().register(this);
        }
        init(savedInstanceState);
        StatusBarUtil.setColor(this, 0);
    }

    /**
     * Registration in onCreate and unregistration in onDestroy both call this, so an override must
     * return the same value every time.
     */
    protected boolean needEventBus() {
        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Clearing after super drops everything the framework saved, so on re-creation onCreate
        // and init get a bundle with no entries.
        outState.clear();
    }

    @Override
    protected void onDestroy() {
        if (needEventBus()) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    private View mDecorView;
    /**
     * Searches the whole decor view, not just the content layout, and returns null for an id it
     * cannot find.
     */
    protected final <T extends View> T $(@IdRes int viewId) {
        return mDecorView.findViewById(viewId);
    }

    public void requestPermission(final int requestCode, @NonNull String... perms) {
        // Uses the storage-permission tip string as the rationale whatever permissions are
        // requested.
        requestPermission(getString(R.string.request_storage_permission_tip), requestCode, perms);
    }

    public void requestPermission(final String message, final int requestCode, @NonNull String... perms) {
        EasyPermissions.requestPermissions(this, message, requestCode, perms);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions sorts the results and calls onPermissionsGranted or onPermissionsDenied
        // on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        Log.e(getClass().getSimpleName(), "onPermissionsDenied() "+ requestCode +" "+ perms);
        // The settings dialog only appears when at least one permission was denied with "don't ask
        // again", because asking again would not show the system prompt.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            try {
                new AppSettingsDialog.Builder(this).build().show();
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    private Dialog loading;
    /**
     * With true, it builds the dialog once and then reuses it. With false, it dismisses the dialog
     * on the main thread. It returns null if it is hidden before it was ever shown.
     */
    public Dialog loading(boolean loading) {
        if (loading) {
            if (this.loading == null) {
                this.loading = LoadingHelp.showLoading(this);
            }
            this.loading.show();
        } else {
            if (this.loading != null) {
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    this.loading.dismiss();
                } else {
                    // A call from a background thread posts the dismiss to the main looper,
                    // because dialogs must be changed on the UI thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                BaseActivity.this.loading.dismiss();
                            } catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        }
        return this.loading;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BaseEventCenter eventCenter) {
    }

    /**
     * True for null and for a zero-length sequence, so " " counts as not empty.
     */
    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }


}
