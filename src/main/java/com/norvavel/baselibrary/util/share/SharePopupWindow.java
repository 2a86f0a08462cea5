/*
 * Popup that lets the user pick a share target and passes the chosen ShareType and the stored
 * ShareInfo to ShareHelper. show dims the host activity's window, and the dismiss listener
 * restores full alpha, so any way of closing the popup undoes the dimming. setShareInfo should
 * come before a target is tapped; otherwise ShareHelper receives a null ShareInfo.
 */
package com.norvavel.baselibrary.util.share;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.norvavel.baselibrary.R;
import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.baselibrary.util.share.ShareHelper.ShareInfo;
import com.norvavel.baselibrary.util.share.ShareHelper.ShareType;

/**
 * 分享弹窗
 */
public class SharePopupWindow extends PopupWindow implements View.OnClickListener {

    private Activity activity;
    /**
     * A field so that the ShareCallback, which runs later, can tell which target was chosen; it
     * keeps its last value between taps.
     */
    private ShareType shareType = null;
    private ShareInfo mShareInfo;

    public SharePopupWindow(Activity activity) {

        this.activity = activity;
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.popupwindow_share, null);
        setContentView(view);

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable plus outside-touchable lets an outside tap or Back dismiss the window, which
        // also fires the alpha restore.
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);
        setContentView(view);
        setAnimationStyle(R.style.PopupAnimation);

        setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                setBackgroundAlpha(1f);
            }
        });
        view.findViewById(R.id.btn_cancel).setOnClickListener(this);
        view.findViewById(R.id.layout_wechat_moments).setOnClickListener(this);
        view.findViewById(R.id.layout_wechat_friends).setOnClickListener(this);
        view.findViewById(R.id.layout_qq).setOnClickListener(this);
        view.findViewById(R.id.layout_qzone).setOnClickListener(this);
        view.findViewById(R.id.layout_weibo).setOnClickListener(this);
    }

    public void setShareInfo(ShareInfo shareInfo) {
        if (shareInfo != null) {
            Log.i("setShareInfo()", "shareInfo: " + shareInfo);
            this.mShareInfo = shareInfo;
            // Appends the tail to the caller's object in place, so passing the same ShareInfo
            // twice appends it twice; null is ignored and keeps any earlier info.
            mShareInfo.description += activity.getString(R.string.share_tail);
        }
    }

    @Override
    public void onClick(final View v) {
        int id = v.getId();
        if (id == R.id.layout_wechat_moments) {
            shareType = ShareType.WECHAT_MOMENTS;
        } else if (id == R.id.layout_wechat_friends) {
            shareType = ShareType.WECHAT;
        } else if (id == R.id.layout_qq) {
            shareType = ShareType.QQ;
        } else if (id == R.id.layout_qzone) {
            shareType = ShareType.QQ_ZONE;
        } else if (id == R.id.layout_weibo) {
            shareType = ShareType.WEIBO;
        } else if (id == R.id.btn_cancel) {
            dismiss();
            // Cancel returns before both the share call and the delayed dismiss below.
            return;
        }
        if (shareType != null) {
            ShareHelper.getInstance().share(activity, shareType, mShareInfo, new ShareHelper.ShareCallback() {
                @Override
                public void onComplete() {
                    // WeChat targets close without a toast, while the others show a success toast
                    // first; errors and cancels only toast and leave closing to the delayed
                    // dismiss.
                    if (shareType == ShareType.WECHAT_MOMENTS || shareType == ShareType.WECHAT) {
                        dismiss();
                    } else {
                        ToastUtil.getInstance().show(R.string.share_success);
                        dismiss();
                    }
                }

                @Override
                public void onError(String errorMsg) {
                    ToastUtil.getInstance().show(R.string.share_fail);
                }

                @Override
                public void onCancel() {
                    ToastUtil.getInstance().show("取消分享");
                }
            });
        }

        // Runs for every target tap and closes the window 300 ms later, whatever the share
        // outcome.
        v.postDelayed(new Runnable() {
            public void run() {
                dismiss();
            }
        }, 300);

    }

    public void show(View parent, int gravity, int x, int y) {
        showAtLocation(parent, gravity, x, y);
        // 0.4 dims the content behind the popup; the dismiss listener sets it back to 1.
        setBackgroundAlpha(0.4f);
    }

    /**
     * 设置窗口透明度
     */
    private void setBackgroundAlpha(float bgAlpha) {
        // Changes the alpha of the whole activity window, not of the popup itself.
        WindowManager.LayoutParams lp = activity.getWindow()
                .getAttributes();
        lp.alpha = bgAlpha;
        activity.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        activity.getWindow().setAttributes(lp);
    }


}
