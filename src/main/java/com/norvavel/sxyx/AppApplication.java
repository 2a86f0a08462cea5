/*
 * Application entry that wraps the base context with the saved language and then sets up
 * preferences, toasts, HTTP and the chat helper, and starts InitApplicationService. When stored
 * credentials exist, it restores the saved user into UserInfoCache and copies its token, avatar
 * URL, name and phone into KJDSHomeAct's static fields. getInstance returns the instance stored in
 * onCreate, so it is null before onCreate runs.
 */
package com.norvavel.sxyx;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.google.gson.Gson;
import com.norvavel.baselibrary.util.Preferences;
import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.kjds.activity.KJDSHomeAct;
import com.norvavel.sxyx.base.BaseActivity;
import com.norvavel.sxyx.bean.LoginResponse;
import com.norvavel.sxyx.cache.UserInfoCache;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.service.InitApplicationService;
import com.norvavel.sxyx.util.LanguageHelper;

import jiguang.chat.application.JGApplication;
import jiguang.chat.utils.JIMHelp;

public class AppApplication extends JGApplication {

    private static AppApplication mContext;
    public boolean             isChinese;

    @Override
    protected void attachBaseContext(Context base) {
        Context context = null;
        try {
            // Preferences is set up here on the base context ahead of wrapContext, and again in
            // init with the application itself.
            Preferences.init(base);
            context = LanguageHelper.getInstance().wrapContext(base);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.attachBaseContext(context);
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        init();
    }

    public static AppApplication getInstance() {
        return mContext;
    }

    private void init() {
        HttpManager.getInstance();
        ToastUtil.getInstance().init(getApplicationContext());
        Preferences.init(this);
        JIMHelp.getInstance().init(this);
        Intent intent = new Intent(mContext,InitApplicationService.class);
        startService(intent);

        if (isLogin()) {
            // A missing entry falls back to "{}", which Gson turns into a UserInfo with every
            // field at its default.
            LoginResponse.UserInfo userInfo = new Gson().fromJson(Preferences.getString("userinfo", "{}"), LoginResponse.UserInfo.class);
            UserInfoCache.getInstance().setUserInfo(userInfo);

            KJDSHomeAct.userToken = UserInfoCache.getInstance().getUserInfo().userCenterToken;
            KJDSHomeAct.userHeadUrl = UserInfoCache.getInstance().getUserInfo().userheadPictureurl;
            KJDSHomeAct.username = UserInfoCache.getInstance().getUserInfo().username;
            KJDSHomeAct.userphone = UserInfoCache.getInstance().getUserInfo().userphone;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.e("onConfigChanged()", "Config: " + newConfig);
        super.onConfigurationChanged(newConfig);
        // Any configuration change ends the whole process instead of letting the activities be
        // recreated.
        System.exit(0);
    }


    public static boolean checkMain(Context context) {
        // True only in the process whose name equals the package name; a null from getProcessName
        // gives false.
        return context.getPackageName().equals(getProcessName(context));
    }

    public static String getProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        // Reached when no running process entry matches this pid.
        return null;
    }
    //判断是否登录
    public static boolean isLogin() {
        // Because && binds tighter than ||, this is true when the account and password are both
        // set, or a QQ openid is set, or a WeChat openid is set.
        return !BaseActivity.isEmpty(Preferences.getUserAccount()) && !BaseActivity.isEmpty(Preferences.getPasswd()) ||
                !BaseActivity.isEmpty(Preferences.getQQopenid()) ||
                !BaseActivity.isEmpty(Preferences.getWechatOpenid());
    }
}
