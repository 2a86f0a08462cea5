// Stand-in for the Weibo SDK's AuthInfo: the app key, redirect url and scope of the app's Weibo entry.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {
    private final String mAppKey;

    /**
     * The redirect url and scope are dropped here; the SDK's AuthInfo keeps them.
     */
    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
        mAppKey = appKey;
    }

    public String getAppKey() {
        return mAppKey;
    }
}
