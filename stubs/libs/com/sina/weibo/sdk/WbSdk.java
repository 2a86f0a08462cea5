// Stand-in for the Weibo SDK's WbSdk: Weibo is not available in this build; install only records it.
package com.sina.weibo.sdk;

import android.content.Context;
import android.util.Log;

import com.sina.weibo.sdk.auth.AuthInfo;

public class WbSdk {
    private WbSdk() {
    }

    public static void install(Context context, AuthInfo authInfo) {
        Log.w("WbSdk", "Weibo is not available; app key " + authInfo.getAppKey() + " not registered");
    }
}
