// Stand-in for the QQ SDK's UserInfo: QQ is not available, so the profile request reports it through
// the listener's onError.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

public class UserInfo {
    private final Context mContext;

    public UserInfo(Context context, QQToken token) {
        mContext = context;
    }

    public void getUserInfo(IUiListener listener) {
        Tencent.reportNotAvailable(mContext, listener);
    }
}
