/*
 * Settings screen: init wires each row to onClick, fills the cache-size and version labels, binds
 * the push-notification switch to a per-user preference, and decides whether the unbind row is
 * shown. Rows open another screen, run a server version check, clear the cache, or log out after a
 * confirmation dialog. The cached user info is shared state: init and the click handlers read it,
 * and refreshUserInfo copies fresh server fields onto it or logs the user out. A language-switch
 * event marks the intent and recreates the activity.
 */
package com.norvavel.sxyx.activity.mine;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norvavel.baselibrary.util.Preferences;
import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.sxyx.R;
import com.norvavel.sxyx.activity.login.LoginActivity;
import com.norvavel.sxyx.base.BaseActivity;
import com.norvavel.sxyx.bean.AppUpdateResponse;
import com.norvavel.sxyx.bean.InitResponse;
import com.norvavel.sxyx.bean.LoginResponse;
import com.norvavel.sxyx.cache.UserInfoCache;
import com.norvavel.sxyx.fragment.UpgradeFragment;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.WebAPI;
import com.norvavel.sxyx.util.AppUtil;
import com.norvavel.sxyx.util.CacheUtils;
import com.norvavel.sxyx.util.EventCenter;
import com.norvavel.sxyx.util.JPushHelper;
import com.norvavel.sxyx.util.StatusBarUtil;
import com.norvavel.sxyx.util.dialog.DialogHelper;
import com.norvavel.sxyx.widget.SwitchButton;

import java.util.HashSet;

public class SettingActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Shows the total cache size; also handed to CacheUtils.clearAllCache when the user confirms
     * clearing.
     */
    private TextView tv_cache;
    /**
     * Unbind row; shown only when the cached authorizeStr is non-null, non-empty and not "00",
     * decided either in init or after refreshUserInfo.
     */
    private View layout_unbind;
    public static void start(Context context) {
        context.startActivity(new Intent(context, SettingActivity.class));
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_setting;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void init(Bundle savedInstanceState) {

        StatusBarUtil.setColor(this, Color.TRANSPARENT);
        ((TextView)$(R.id.tv_title)).setText(R.string.settings);
        $(R.id.iv_back).setOnClickListener(this);
        $(R.id.layout_userinfo).setOnClickListener(this);

        $(R.id.layout_modify_username).setOnClickListener(this);
        $(R.id.layout_modify_passwd).setOnClickListener(this);
        $(R.id.layout_about).setOnClickListener(this);
        $(R.id.layout_address).setOnClickListener(this);
        $(R.id.tv_logout).setOnClickListener(this);

        $(R.id.layout_version).setOnClickListener(this);
        $(R.id.layout_label).setOnClickListener(this);
        $(R.id.layout_language).setOnClickListener(this);
        $(R.id.layout_share).setOnClickListener(this);
        $(R.id.layout_clear).setOnClickListener(this);
        $(R.id.layout_real_name).setOnClickListener(this);
        tv_cache = $(R.id.tv_cache);
        // The size is computed once, during init, from the application context.
        tv_cache.setText(CacheUtils.getTotalCacheSize(getApplicationContext()));
        layout_unbind = $(R.id.layout_unbind);
        layout_unbind.setOnClickListener(this);
        SwitchButton sb =  $(R.id.switch_notify);

        TextView tv_version = $(R.id.tv_version);
        tv_version.setText(AppUtil.getVersionName());
        // Precondition: the cache must hold user info, since its userid is read directly.
        final  String userId = UserInfoCache.getInstance().getUserInfo().userid;
        // Only the stored value "1" turns the switch on; "0", any other returned value, or null
        // leaves it off.
        boolean open = "1".equals(Preferences.getNoticeState(userId))? true: false;
        // Set before the listener is attached, so restoring the saved state cannot trigger any
        // push change.
        sb.setChecked(open);
        sb.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton buttonView, boolean isChecked) {
                if(isChecked){
                    Preferences.saveNoticeState(UserInfoCache.getInstance().getUserInfo().userid,"1");
                    JPushHelper.getInstance().resumePush();
                    // After push resumes, any tags JPushHelper holds are applied again; when it
                    // returns null this step is skipped.
                    HashSet<String> tags = JPushHelper.getInstance().getTag();
                    if(tags != null){
                        JPushHelper.getInstance().setTag(tags);
                    }

                }else{
                    //不使能推送通知
                    JPushHelper.getInstance().stopPush();
                    Preferences.saveNoticeState(UserInfoCache.getInstance().getUserInfo().userid,"0");
                }
            }
        });
        String  authorizeStr = UserInfoCache.getInstance().getUserInfo().authorizeStr;
        // An absent, empty or "00" authorization string triggers a server refresh, which then
        // decides the unbind row's visibility; any other value shows the row at once with no
        // request.
        if(authorizeStr== null || authorizeStr.length() == 0 || "00".equals(authorizeStr)){
            refreshUserInfo();
        }else{
            layout_unbind.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.layout_userinfo :
                PersonInformationActivity.start(this);
                break;
            case R.id.layout_about:
                AboutActivity.start(this);
                break;
            case R.id.layout_address:
                AddressListActivity.start(this,0);
                break;
            case R.id.tv_logout:
                logout();
                break;
            case R.id.layout_version:
                checkUpdate();
                break;
            case R.id.layout_label:
                // Passes true only when remindDomian is exactly "0"; null or any other value
                // passes false.
                LabelActivity.start(this,"0".equals(UserInfoCache.getInstance().getUserInfo().remindDomian));
                break;
            case R.id.layout_language:
                SetLanguageActivity.start(this);
                break;
            case R.id.layout_share:
                QRCodeActivity.start(this);
                break;
            case R.id.layout_clear:
                cleanCache();
                break;
            case R.id.layout_modify_username :
                ModifyUsernameActivity.start(this);
                break;
            case R.id.layout_real_name :
                RealNameActivity.start(this);
                break;
            case R.id.layout_modify_passwd :
                ModifyPasswdActivity.start(this);
                break;
            case R.id.layout_unbind:
                UnbindActivity.start(this);
            default:
                break;
        }
    }

    private void checkUpdate() {
        // Shows the loading state; each of the three callbacks below clears it.
        loading(true);
        HttpManager.post().url(WebAPI.GETAPPVERSION).execute(new HttpManager.ResponseCallback<AppUpdateResponse>() {
            @Override
            public void onSuccess(AppUpdateResponse result) {
                loading(false);
                try {
                    // A missing result, data or android entry ends the check with no dialog and no
                    // toast.
                    if (result != null && result.data != null && result.data.android != null) {
                        int versionCode = AppUtil.getVersionCode();
                        AppUpdateResponse.AppUpdateInfo version = result.data.android;
                        // The server version string is compared as an integer with the local
                        // version code: server "12" against local 11 shows the upgrade dialog,
                        // while "11" or lower shows the latest-version toast.
                        if(version != null &&  Integer.parseInt(version.version) > versionCode){
                            //有更新版本
                            UpgradeFragment.newInstance().with(version).show(getSupportFragmentManager(),"upgrade");
                        }else{
                            //没有有更新版本
                            ToastUtil.getInstance().show(R.string.latest_version);
                        }

                    }
                } catch (Exception e) {
                    // A null or non-numeric version string makes parseInt throw; it is only
                    // printed, so the user sees neither dialog nor toast.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String message) {
                loading(false);
                // The server's error message is shown to the user as is.
                ToastUtil.getInstance().show(message);
            }

            @Override
            public void onFail() {
                // A failed request only clears the loading state, without any message.
                loading(false);
            }
        });
    }

    private void logout(){

        // Logout happens only on confirm; cancel does nothing.
        DialogHelper.show(this, R.string.logout_tip,
                R.string.ok, R.string.cancle, new DialogHelper.DialogHelperCallback() {
                    @Override
                    public void onConfirm() {
                        LoginActivity.logout(SettingActivity.this);
                    }

                    @Override
                    public void onCancel() {

                    }
                });

    }
    private void cleanCache() {
        DialogHelper.show(this, R.string.min_clean_cacha,
                R.string.ok, R.string.cancle, new DialogHelper.DialogHelperCallback() {
                    @Override
                    public void onConfirm() {
                        // Runs only after confirmation; tv_cache is passed along with the
                        // application context.
                        CacheUtils.clearAllCache(getApplicationContext(),tv_cache);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    @Override
    protected boolean needEventBus() {
        // Returns true for the base class; onEvent below handles the language-switch event.
        return true;
    }

    /**
     * No loading indicator is shown, and errors and failures are ignored; only a successful
     * response changes anything.
     */
    public void refreshUserInfo(){
        HttpManager.post().url(WebAPI.REFRESHUSERMESS)
                .execute(new HttpManager.ResponseCallback<InitResponse>() {
                    @Override
                    public void onSuccess(InitResponse result) {
                        try {
                            if (result != null && result.data != null) {
                                LoginResponse.UserInfo userInfo = result.data;
                                // An isdown of 0 logs the user out with the application context;
                                // any other value merges the new fields into the cached user info.
                                if(userInfo.isdown == 0){
                                    LoginActivity.logout(getApplicationContext());
                                }else{
                                    // Copies seven fields onto the object returned by the cache;
                                    // fields not listed here keep their previous values.
                                    LoginResponse.UserInfo cacheUserInfo = UserInfoCache.getInstance().getUserInfo();
                                    cacheUserInfo.identity = userInfo.identity;
                                    cacheUserInfo.state = userInfo.state;
                                    cacheUserInfo.tid = userInfo.tid;
                                    cacheUserInfo.authorizeStr = userInfo.authorizeStr;
                                    cacheUserInfo.remindDomian = userInfo.remindDomian;
                                    cacheUserInfo.userheadPictureurl = userInfo.userheadPictureurl;
                                    cacheUserInfo.username = userInfo.username;
                                    // Same authorization test as in init, but here the row is also
                                    // hidden again when the refreshed value is absent, empty or
                                    // "00".
                                    if(!(cacheUserInfo.authorizeStr== null || cacheUserInfo.authorizeStr.length() == 0 || "00".equals(cacheUserInfo.authorizeStr))){
                                        layout_unbind.setVisibility(View.VISIBLE);
                                    }else{
                                        layout_unbind.setVisibility(View.GONE);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // Any exception while merging is only printed, leaving the fields
                            // copied so far in place.
                            e.printStackTrace();
                        }
                    }

                    // Errors and failures leave the screen unchanged, with no message.
                    @Override
                    public void onError(String message) {

                    }

                    @Override
                    public void onFail() {

                    }
                });
    }

    @Override
    public void onEvent(EventCenter event) {
        super.onEvent(event);
        if(event.type == EventCenter.EVENT_SWITCH_LANGUAGE){
            // The extra "select" is set to 0 before recreate(), which rebuilds the activity with
            // this same intent, so the new instance sees the value.
            Intent intent = getIntent();
            if(intent != null){
                intent.putExtra("select",0);
            }
            recreate();
        }
    }
}
