// Stand-in for com.bigkoo.pickerview (Android-PickerView): the settings shared by the time and options picker builders.
package com.bigkoo.pickerview;

import android.content.Context;

@SuppressWarnings("unchecked")
public abstract class PickerOptions<B extends PickerOptions<B>> {
    final Context context;
    String submitText = "确定", cancelText = "取消", titleText = "";
    int titleSize = 18, subCalSize = 17, contentSize = 18;
    int titleColor = 0xFF000000, submitColor = 0xFF057DFF, cancelColor = 0xFF057DFF;
    int titleBgColor = 0xFFF5F5F5, bgColor = 0xFFFFFFFF;
    boolean outSideCancelable = true;

    PickerOptions(Context context) {
        this.context = context;
    }

    public B setSubmitText(String text) { submitText = text; return (B) this; }

    public B setCancelText(String text) { cancelText = text; return (B) this; }

    public B setTitleText(String text) { titleText = text; return (B) this; }

    public B setTitleSize(int size) { titleSize = size; return (B) this; }

    public B setTitleColor(int color) { titleColor = color; return (B) this; }

    public B setSubmitColor(int color) { submitColor = color; return (B) this; }

    public B setCancelColor(int color) { cancelColor = color; return (B) this; }

    public B setTitleBgColor(int color) { titleBgColor = color; return (B) this; }

    public B setBgColor(int color) { bgColor = color; return (B) this; }

    public B setOutSideCancelable(boolean cancelable) { outSideCancelable = cancelable; return (B) this; }

    /** Labels are drawn after each value in this stand-in, so centring them changes nothing. */
    public B isCenterLabel(boolean center) { return (B) this; }
}
