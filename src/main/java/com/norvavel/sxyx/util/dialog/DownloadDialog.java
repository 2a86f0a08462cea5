/*
 * Shows a card for one recommended app, and its single action label also serves as the card's
 * state: the click handler reads the label to decide between install, download or retry. When the
 * app has both a package name and a URL, setData fills the views and builds a progress listener
 * for UpdateService. That listener posts messages to the Handler, which updates the bar and label
 * on the Handler's thread. Dismissing drops the listener and the Handler, so any later progress is
 * ignored. Call setData before any click, since onClick reads the stored app info.
 */
package com.norvavel.sxyx.util.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norvavel.sxyx.R;
import com.norvavel.sxyx.base.BaseActivity;
import com.norvavel.sxyx.bean.RecommendAppResponse;
import com.norvavel.sxyx.service.UpdateService;
import com.norvavel.sxyx.util.AppUtil;
import com.norvavel.sxyx.util.glide.ImageLoaderImpl;

import java.io.File;

public final class DownloadDialog extends Dialog implements View.OnClickListener, DialogInterface.OnDismissListener {
    /**
     * Message codes sent by the progress listener and read in handleMessage.
     */
    private static final int MSG_UPDATE = 0;
    private static final int MSG_FINISH = 1;
    private static final int MSG_FAIL = -1;
    private ImageView iv_image;
    private TextView tv_name;
    private TextView tv_info;
    private TextView tv_download;
    private ProgressBar pb_download;
    private RecommendAppResponse.RecommendAppInfo mAppInfo;
    /**
     * Created with the constructing thread's looper, so view updates run there even when
     * UpdateService reports from another thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE:
                    // obj is the boxed Integer passed to obtainMessage in onProgress, and the
                    // label shows it as a percentage, e.g. 42 gives 42%.
                    int progress = (int) msg.obj;
                    pb_download.setProgress(progress);
                    tv_download.setText(progress + "%");
                    break;
                case MSG_FINISH:
                    pb_download.setProgress(0);
                    // This label is what onClick matches to install the downloaded file.
                    tv_download.setText("安装");
                    break;
                case MSG_FAIL:
                    // This label routes the next click back into the download branch.
                    tv_download.setText("重试");
                    break;
            }
        }
    };
    private UpdateService.OnProgressListener progressListener;

    public DownloadDialog(@NonNull Context context) {
        super(context, R.style.dialog);
        View contentView = LayoutInflater.from(context)
                .inflate(R.layout.dialog_download, getWindow().findViewById(android.R.id.content), false);
        setContentView(contentView);
        iv_image = contentView.findViewById(R.id.iv_image);
        tv_name = contentView.findViewById(R.id.tv_name);
        tv_info = contentView.findViewById(R.id.tv_info);
        tv_download = contentView.findViewById(R.id.tv_download);
        pb_download = contentView.findViewById(R.id.pb_download);
        contentView.findViewById(R.id.iv_close).setOnClickListener(this);
        tv_download.setOnClickListener(this);
        setOnDismissListener(this);
    }

    public void setData(RecommendAppResponse.RecommendAppInfo data) {
        try {
            mAppInfo = data;
            tv_name.setText(data.app_name);
            tv_info.setText(BaseActivity.isEmpty(data.message) ? "开发中,敬请期待..." : data.message);
            if (!BaseActivity.isEmpty(data.icon_url)) {
                ImageLoaderImpl.getInstance().display(data.icon_url, iv_image);
            }
            // Without a package name or URL the button only acknowledges. No listener is built,
            // and onClick returns at the matching guard.
            if (BaseActivity.isEmpty(data.package_name) || BaseActivity.isEmpty(data.url)) {
                tv_download.setText("知道了");
                return;
            }
            progressListener = new UpdateService.OnProgressListener() {
                @Override
                public void onProgress(int progress) {
                    // onDismiss nulls the handler, so progress that arrives after dismissal is
                    // dropped here.
                    if (handler != null) {
                        handler.obtainMessage(MSG_UPDATE, progress).sendToTarget();
                    }
                }

                @Override
                public void onSuccess(boolean result) {
                    if (handler != null) {
                        // true shows the install label and false the retry label.
                        handler.sendEmptyMessage(result ? MSG_FINISH : MSG_FAIL);
                    }
                }

                @Override
                public void onInstall(String path) {
                }
            };
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.iv_close:
                    dismiss();
                    break;
                case R.id.tv_download:
                    if (BaseActivity.isEmpty(mAppInfo.package_name) || BaseActivity.isEmpty(mAppInfo.url)) {
                        return;
                    }
                    // Rejects names containing a separator so the .apk is built directly in the
                    // public Downloads directory; e.g. com.a.b passes but a/b does not.
                    if (!isPlainFileName(mAppInfo.package_name)) {
                        return;
                    }
                    // Any other label, such as a percentage during a download, falls through and
                    // the click does nothing.
                    if ("安装".equals(tv_download.getText())) {
                        AppUtil.install(v.getContext(), new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), mAppInfo.package_name + ".apk").getAbsolutePath());
                    } else if ("下载".equals(tv_download.getText()) || "重试".equals(tv_download.getText())) {
                        // Builds the same path the install branch uses, e.g. package com.a.b gives
                        // <Downloads>/com.a.b.apk, so a finished download is found there.
                        String targetFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()
                                + "/" + mAppInfo.package_name + ".apk";
                        UpdateService.startUpdate(v.getContext(), mAppInfo.url, targetFile, progressListener);
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static boolean isPlainFileName(String name) {
        return name.indexOf('/') < 0 && name.indexOf('\\') < 0 && name.indexOf('\0') < 0
                && name.indexOf(File.separatorChar) < 0;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        progressListener = null;
        // Pending messages are removed before the handler is cleared so none reach the views of
        // the dismissed dialog.
        handler.removeCallbacksAndMessages(null);
        handler = null;
    }
}
