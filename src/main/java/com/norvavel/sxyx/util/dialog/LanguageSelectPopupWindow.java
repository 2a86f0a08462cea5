/*
 * Shows a full-width pop-up with tv_cn, tv_en and tv_cancel options and reports tv_cn as 0 and
 * tv_en as 1 to the listener. Showing dims the activity window to 0.4 alpha, and the dismiss
 * listener restores it to 1. Each tap closes the pop-up first, so the listener runs after
 * dismissal.
 */
package com.norvavel.sxyx.util.dialog;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.norvavel.sxyx.R;

public class LanguageSelectPopupWindow implements View.OnClickListener {
    private Activity activity;
    private PopupWindow popupWindow;
    private OnItemClickListener mListener;

    public LanguageSelectPopupWindow(Activity act) {
        activity = act;

        View body = LayoutInflater.from(activity).inflate(R.layout.popupwindow_language_select, null);

        // 实例化弹出框，宽度铺满，高度自适应
        popupWindow = new PopupWindow(body, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setContentView(body);
        //设定窗口进入和退出的动画
        popupWindow.setAnimationStyle(R.style.PopupAnimation);
        //弹出框消失后恢复背景透明度
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setBackgroundAlpha(1f);
            }
        });

        // The pop-up object handles all three taps itself; tv_cancel has no case in onClick and so
        // only closes the pop-up.
        body.findViewById(R.id.tv_cn).setOnClickListener(this);
        body.findViewById(R.id.tv_en).setOnClickListener(this);
        body.findViewById(R.id.tv_cancel).setOnClickListener(this);
    }

    /**
     * A null listener leaves taps closing the pop-up without reporting a choice.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    public void show(View anchor, int gravity, int x, int y) {
        popupWindow.showAtLocation(anchor, gravity, x, y);
        setBackgroundAlpha(0.4f);
    }

    /**
     * Sets the activity window alpha, where 1 is opaque, and applies it with setAttributes.
     */
    private void setBackgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        activity.getWindow().setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        // Dismissing first restores the window alpha through the dismiss listener before the
        // choice is handled.
        popupWindow.dismiss();
        if (mListener != null) {
            switch (v.getId()) {
                case R.id.tv_cn:
                    mListener.onChoose(0);
                    break;
                case R.id.tv_en:
                    mListener.onChoose(1);
                    break;
            }
        }
    }

    public interface OnItemClickListener {
        /**
         * 点击选中项
         *
         * @param position 0:中文,1:英文
         */
        void onChoose(int position);
    }
}
