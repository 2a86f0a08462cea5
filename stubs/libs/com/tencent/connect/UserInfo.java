// Stand-in for the QQ SDK's UserInfo: the profile (nickname) of the user Tencent.setSignIn set, when the
// token is that user's; else QQ is not available, reported through the listener's onError.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

public class UserInfo {
    private final Context mContext;
    private final QQToken mToken;

    public UserInfo(Context context, QQToken token) {
        mContext = context;
        mToken = token;
    }

    public void getUserInfo(IUiListener listener) {
        Tencent.answer(mContext, mToken, listener);
    }
}
