/*
 * Runs one-off SDK setup on an IntentService worker thread, off the main thread. The steps, in
 * order, are image loader creation, Weibo SDK registration, and Bugly crash reporting only when
 * the main process is running it.
 */
package com.norvavel.sxyx.service;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.norvavel.sxyx.AppApplication;
import com.norvavel.sxyx.util.glide.ImageLoaderImpl;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.tencent.bugly.crashreport.CrashReport;

/**
 * 在服务中初始化一些SDK
 */
public class InitApplicationService extends IntentService {

    private String TAG = "InitApplicationService";

    public InitApplicationService() {
        super("InitApplicationService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // One catch covers all the steps, so an exception in an earlier step skips the later ones;
        // for example, a Weibo failure means Bugly is never initialised.
        try {
            //图片加载初始化
            ImageLoaderImpl.getInstance();

            //微博的注册
            WbSdk.install(this, new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "http://www.redirect.example", null));
            //Bugly初始化，只在主进程
            if (AppApplication.checkMain(this)) {
                // Marks this device as non-development before initialising Bugly.
                CrashReport.setIsDevelopmentDevice(this, false);
                CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
