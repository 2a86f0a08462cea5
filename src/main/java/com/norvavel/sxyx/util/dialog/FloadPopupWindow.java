/*
 * Shows a full-width pop-up card with the fields of one logistics detail record, filled once when
 * the object is built. Showing dims the activity window to 0.4 alpha. The dismiss listener
 * restores it to 1 whether the pop-up is closed by its button or by an outside tap.
 */
package com.norvavel.sxyx.util.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norvavel.sxyx.R;
import com.norvavel.sxyx.bean.LogisticsDetailsResponse;

public class FloadPopupWindow {
    private Activity activity;
    private PopupWindow popupWindow;
    private TextView order, xh, qf, sjh, cph, gxl;

    @SuppressLint("SetTextI18n")
    public FloadPopupWindow(Activity act, LogisticsDetailsResponse.DetailInfo data) {
        activity = act;

        View body = LayoutInflater.from(activity).inflate(R.layout.popupwindow_fload, null);
        order = (TextView) body.findViewById(R.id.tv_order);
        // Concatenating with an empty string turns any field into text, so a null field shows as
        // null.
        order.setText("" + data.bnote_billnum);
        xh = (TextView) body.findViewById(R.id.tv_xh);
        xh.setText("" + data.bonte_boxnumber);
        qf = (TextView) body.findViewById(R.id.tv_qf);
        qf.setText("" + data.bnote_sealingnum);
        sjh = (TextView) body.findViewById(R.id.tv_sjh);
        cph = (TextView) body.findViewById(R.id.tv_cph);
        cph.setText("" + data.bonte_licensenumber);
        gxl = (TextView) body.findViewById(R.id.tv_gxl);
        gxl.setText("" + data.bnote_arktype);

        // The listener reads popupWindow only when tapped, after the constructor has assigned it
        // below.
        body.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        // 实例化弹出框，宽度铺满，高度自适应
        popupWindow = new PopupWindow(body, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // With a background drawable set, outside taps can dismiss the pop-up.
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
    }

    /**
     * Dims after the pop-up is placed at the given gravity and offset.
     */
    public void show(View anchor, int gravity, int x, int y) {
        popupWindow.showAtLocation(anchor, gravity, x, y);
        setBackgroundAlpha(0.4f);
    }

    /**
     * Changes the alpha of the whole activity window and applies it with setAttributes;
     * FLAG_DIM_BEHIND is added on each call.
     */
    private void setBackgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        activity.getWindow().setAttributes(lp);
    }
}
