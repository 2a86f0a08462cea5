/*
 * Full-width bottom popup that offers gallery, camera and cancel rows. The class itself handles
 * all three clicks. show displays the popup and dims the activity window. The dismiss listener
 * restores full opacity, so closing by any route undoes the dimming.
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

/**
 * Bottom popup to pick a picture from the gallery or take one with the camera.
 */
public class SelectPopupWindow implements View.OnClickListener {
    private final Activity activity;
    private final PopupWindow popupWindow;
    /**
     * May stay null, and then clicks only dismiss the popup.
     */
    private OnItemClickListener mListener;

    public interface OnItemClickListener {
        void onGallery();

        void onCamera();
    }

    public SelectPopupWindow(Activity activity) {
        this.activity = activity;
        View view = LayoutInflater.from(activity).inflate(R.layout.popupwindow_select, null);
        view.findViewById(R.id.tv_gallery).setOnClickListener(this);
        view.findViewById(R.id.tv_camera).setOnClickListener(this);
        view.findViewById(R.id.tv_cancel).setOnClickListener(this);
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

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    public void show(View parent, int gravity, int x, int y) {
        popupWindow.showAtLocation(parent, gravity, x, y);
        setBackgroundAlpha(0.4f);
    }

    @Override
    public void onClick(View v) {
        // Every row dismisses first, cancel included, and then gallery or camera is reported.
        // Cancel has no callback.
        popupWindow.dismiss();
        if (mListener == null) return;
        if (v.getId() == R.id.tv_gallery) {
            mListener.onGallery();
        } else if (v.getId() == R.id.tv_camera) {
            mListener.onCamera();
        }
    }

    /**
     * Sets the alpha of the whole activity window: 0.4 while the popup is shown, 1 after it is
     * dismissed.
     */
    private void setBackgroundAlpha(float alpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        activity.getWindow().setAttributes(lp);
    }
}
