/*
 * Builds a full-width bottom popup that shows five bill-of-lading fields of a logistics detail
 * record. The host activity is dimmed while the popup is open. The constructor fills the views and
 * configures the window. show displays the popup and lowers the window alpha. The dismiss listener
 * restores the alpha, so the dimming is undone whether the popup closes by the close button, an
 * outside tap or back.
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

/**
 * Shows the bill of lading of a logistics record (bill number, bill option, release way, release
 * number and date) in a bottom popup that dims the activity window while open.
 */
public class BillOfLadingPopupWindow {

    private Activity activity;
    private PopupWindow popupWindow;

    @SuppressLint("SetTextI18n")
    public BillOfLadingPopupWindow(Activity activity, LogisticsDetailsResponse.DetailInfo info) {
        this.activity = activity;
        View view = LayoutInflater.from(activity).inflate(R.layout.popupwindow_bill_of_lading, null);
        ((TextView) view.findViewById(R.id.tv_bill_num)).setText(info.bnote_billnum + "");
        ((TextView) view.findViewById(R.id.tv_bill_select)).setText(info.bnote_billselect + "");
        ((TextView) view.findViewById(R.id.tv_release)).setText(info.bnote_release + "");
        ((TextView) view.findViewById(R.id.tv_deli_num)).setText(info.bnote_delinum + "");
        ((TextView) view.findViewById(R.id.tv_send_date)).setText(info.bnote_senddate + "");

        view.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // popupWindow is assigned further down in the constructor, so it is set before any
                // click can arrive.
                popupWindow.dismiss();
            }
        });
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A non-null background lets outside touches and the back key dismiss the popup.
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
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

    /**
     * The alpha applies to the whole activity window: 0.4 fades it while the popup is open, and 1
     * restores it.
     */
    private void setBackgroundAlpha(float alpha) {
        WindowManager.LayoutParams atr = activity.getWindow().getAttributes();
        atr.alpha = alpha;
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        activity.getWindow().setAttributes(atr);
    }
}
