/*
 * Fills a popup once, at construction, with the fields of one logistics detail record and shows it
 * over a dimmed activity. show dims the window to 0.4, and every dismissal, whether by the close
 * button or an outside touch, restores full opacity through the dismiss listener.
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

public class OrderNoPopupWindow {

    private Activity activity;
    private PopupWindow popupWindow;

    private TextView fczt;
    private TextView tdh;
    private TextView khrq;
    private TextView qyg;
    private TextView mdg;
    private TextView gxl;

    @SuppressLint("SetTextI18n")
    public OrderNoPopupWindow(Activity activity, LogisticsDetailsResponse.DetailInfo info) {
        this.activity = activity;
        View view = LayoutInflater.from(activity).inflate(R.layout.popupwindow_order_no, null);
        fczt = view.findViewById(R.id.tv_fc_state);
        // Concatenating with an empty string turns each field into text whatever its type; a null
        // field shows as the word null.
        fczt.setText(info.status+"");
        tdh =  view.findViewById(R.id.tv_td_num);
        tdh.setText(info.bnote_ordernumber+"");
        khrq =  view.findViewById(R.id.tv_khrq);
        khrq.setText(info.bnote_fsailingdate+"");
        qyg =  view.findViewById(R.id.tv_qyg);
        qyg.setText(info.bnote_sport+"");
        mdg = view.findViewById(R.id.tv_mdg);
        mdg.setText(info.bnote_eport+"");
        gxl = view.findViewById(R.id.tv_gxl);
        gxl.setText(info.bnote_boxtype+"");

        view.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // popupWindow is assigned further down in this constructor, before any click can
                // arrive, so it is set by the time this runs.
                popupWindow.dismiss();
            }
        });
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setContentView(view);
        popupWindow.setAnimationStyle(R.style.PopupAnimation);

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setBackgroundAlpha(1f);
            }
        });
    }

    public void show(View parent, int gravity, int x, int y) {
        popupWindow.showAtLocation(parent, gravity, x, y);
        setBackgroundAlpha(0.4f);
    }

    private void setBackgroundAlpha(float alpha) {

        // Alpha applies to the whole activity window, which dims the screen behind the popup; the
        // dim flag is added on every call and is not cleared here.
        WindowManager.LayoutParams atr = activity.getWindow().getAttributes();
        atr.alpha = alpha;
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        activity.getWindow().setAttributes(atr);
    }
}
