// Stand-in for the QQ SDK's UiError: why a QQ request failed.
package com.tencent.tauth;

import android.content.Context;

public class UiError {
    public int errorCode;
    public String errorMessage;
    public String errorDetail;

    public UiError(int errorCode, String errorMessage, String errorDetail) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.errorDetail = errorDetail;
    }

    /** The error every request gets from the stand-in: QQ is not available in this build. */
    static UiError notAvailable(Context context) {
        boolean zh = "zh".equals(context.getResources().getConfiguration().locale.getLanguage());
        return new UiError(-1, zh ? "QQ不可用" : "QQ is not available", "");
    }
}
