/*
 * Offers an app update in a dialog, downloads the APK through UpdateService into the public
 * Downloads folder as the package name plus ".apk", and installs it. The listener built in
 * onCreateDialog only posts messages to handler, so every view change happens in handleMessage on
 * the looper of the thread that built the fragment. The bottom button's label doubles as state: a
 * percentage while downloading, the retry string after failure and the install string after
 * success, and onClick compares against those strings. A forced update cannot be cancelled by
 * back, by touching outside or with the cancel button. From Android 8.0 installing first checks
 * the unknown-sources permission and may detour through the settings screen, resuming in
 * onActivityResult. onDismiss clears the listener and handler so later download events are
 * dropped.
 */
package com.norvavel.sxyx.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norvavel.sxyx.R;
import com.norvavel.sxyx.bean.AppUpdateResponse;
import com.norvavel.sxyx.service.UpdateService;
import com.norvavel.sxyx.util.AppUtil;
import com.norvavel.sxyx.util.dialog.DialogHelper;

import java.io.File;
import java.util.List;

public final class UpgradeFragment extends DialogFragment implements View.OnClickListener, DialogInterface.OnDismissListener {

    private TextView tv_title;
    private TextView tv_message;
    private ProgressBar pb_download;
    private TextView tv_download;

    private View layout_choice;

    private UpdateService.OnProgressListener progressListener;
    private AppUpdateResponse.AppUpdateInfo updateInfo;

    public static UpgradeFragment newInstance() {
        return new UpgradeFragment();
    }

    /**
     * Must be called before onCreateDialog, which reads updateInfo; returns this so it chains
     * after newInstance.
     */
    public UpgradeFragment with(AppUpdateResponse.AppUpdateInfo updateInfo) {
        this.updateInfo = updateInfo;
        return this;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The content view serves only as the parent for layout params; inflating with
        // attachToRoot false keeps the view out of it.
        ViewGroup container = (ViewGroup) getActivity().findViewById(android.R.id.content);

        View view = LayoutInflater
                .from(getContext())
                .inflate(R.layout.fragment_upgrade, container, false);

        Dialog dialog = new Dialog(getActivity(), R.style.dialog);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);

        tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_message = (TextView) view.findViewById(R.id.tv_message);
        pb_download = (ProgressBar) view.findViewById(R.id.pb_download);
        tv_download = (TextView) view.findViewById(R.id.tv_download);
        layout_choice = view.findViewById(R.id.layout_choice);

        view.findViewById(R.id.tv_ok).setOnClickListener(this);
        view.findViewById(R.id.tv_cancel).setOnClickListener(this);
        tv_download.setOnClickListener(this);

        // Each callback only posts a message; once onDismiss sets handler to null, callbacks still
        // arriving from UpdateService are ignored.
        progressListener = new UpdateService.OnProgressListener() {
            @Override
            public void onProgress(int progress) {
                if (handler != null) {
                    handler.obtainMessage(MSG_UPDATE, progress).sendToTarget();
                }
            }

            @Override
            public void onSuccess(boolean success) {
                if (handler != null) {
                    handler.sendEmptyMessage(success ? MSG_FINISH : MSG_FAIL);
                }
            }

            @Override
            public void onInstall(String filePath) {
                if (handler != null) {
                    handler.obtainMessage(MSG_INSTALL, filePath).sendToTarget();
                }
            }
        };

        if (updateInfo != null) {
            tv_title.setText(getText(R.string.find_update) + updateInfo.version);
            tv_message.setText(updateInfo.tip);

            // A forced update makes the fragment non-cancelable, and the cancel button is also
            // greyed out and disabled below.
            setCancelable(!updateInfo.is_force);
            //强制更新
            if (updateInfo.is_force) {
                TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
                tv_cancel.setEnabled(false);
                tv_cancel.setBackgroundColor(0xFFE0E0E0);
                tv_cancel.setTextColor(0xFF666666);
            }
        }

        // For a non-forced update, back dismisses through the fragment so onDismiss clears the
        // handler and listener.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                //强制更新时避免按返回键关闭
                if (keyCode == KeyEvent.KEYCODE_BACK && updateInfo != null && updateInfo.is_force) {
                    // Consuming back here keeps a forced update dialog open.
                    return true;
                }

                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismiss();
                }
                return false;
            }
        });

        return dialog;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.tv_ok:
                //开始下载
                layout_choice.setVisibility(View.INVISIBLE);

                try {
                    // This path is rebuilt the same way for retry, install and onActivityResult,
                    // so all four must match; e.g. package "com.example.app" gives
                    // ".../Download/com.example.app.apk".
                    String fileRoot = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
                    String fileName = fileRoot + '/' + getContext().getPackageName() + ".apk";
                    File file = new File(fileName);
                    String filePath = file.getAbsolutePath();

                    // Any exception while starting the download is only printed, and the choice
                    // buttons stay hidden.
                    UpdateService.startUpdate(getContext(), updateInfo.download_url, filePath, progressListener);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.tv_cancel:
                //取消更新
                if (updateInfo != null && updateInfo.is_force) {
                    return;
                }
                dismiss();
                break;
            case R.id.tv_download:
                //点击按钮更新
                try {
                    // Without a download URL the button does nothing at all.
                    if (updateInfo == null || updateInfo.download_url == null || updateInfo.download_url.length() <= 0) {
                        return;
                    }

                    // The label is the install string only after MSG_FINISH; percentage labels
                    // match neither branch, so clicks during download do nothing.
                    if (getString(R.string.install).equals(tv_download.getText())) {
                        //安装
                        String fileRoot = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
                        String fileName = fileRoot + '/' + getContext().getPackageName() + ".apk";
                        File file = new File(fileName);
                        //检查最终保存路径是否存在
                        if (file.exists() && file.length() > 0) {
                            install(fileName);
                        }

                    } else if (getString(R.string.retry).equals(tv_download.getText())) {
                        //重新下载
                        String fileRoot = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
                        String fileName = fileRoot + '/' + getContext().getPackageName() + ".apk";

                        // Retry restarts the download to the same path with the same listener, and
                        // handler updates the label again.
                        UpdateService.startUpdate(getContext(), updateInfo.download_url, fileName, progressListener);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // MSG_UPDATE carries an Integer percent, e.g. 42 sets the bar to 42 and the label to
            // "42%"; MSG_FAIL resets the bar to 0 and MSG_INSTALL carries the file path from
            // onInstall.
            switch (msg.what) {
                case MSG_FAIL:
                    pb_download.setProgress(0);
                    tv_download.setText(R.string.retry);
                    break;
                case MSG_FINISH:
                    pb_download.setProgress(100);
                    tv_download.setText(R.string.install);
                    break;
                case MSG_UPDATE:
                    int progress = (int) msg.obj;
                    pb_download.setProgress(progress);
                    tv_download.setText(progress + "%");
                    break;
                case MSG_INSTALL:
                    install((String) msg.obj);
                    break;
            }
        }
    };

    /**
     * 安装
     */
    private void install(String filePath) {
        try {
            // canRequestPackageInstalls exists only from Android 8.0, so older versions go
            // straight to AppUtil.install.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {  //版本号8.0及以上
                boolean havePermission = getContext().getPackageManager().canRequestPackageInstalls();

                //注意在AndroidManifest.xml中需要加上  <uses-permission android:name="android.permission.REQUEST_INSTALL_PACKAGES" />
                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
                List<ResolveInfo> list = getContext().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                // The prompt appears only when a settings screen for unknown sources resolves and
                // permission is missing; in every other case installation proceeds directly.
                if (list != null && list.size() > 0 && !havePermission) {
                    DialogHelper
                            .show(getContext(), "安装应用需要打开未知来源权限,请去设置中开启权限", "设置", "", new DialogHelper.DialogHelperCallback() {
                                @Override
                                public void onConfirm() {
                                    startInstallPermissionSetting();
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                    return;
                }

            }

            AppUtil.install(getContext(), filePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Matched in onActivityResult to resume installation after the settings screen.
     */
    private static final int REQUESTCODE_INSTALL_PERMISSION = 213;

    private void startInstallPermissionSetting() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Uri packageURI = Uri.parse("package:" + getContext().getPackageName());
                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                // The result returns to this fragment's onActivityResult, not to the activity's
                // handler.
                startActivityForResult(intent, REQUESTCODE_INSTALL_PERMISSION);    //此为设置完成后返回到获取界面
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK retries install with the fixed Downloads path; install checks the
        // permission again, so if it is still missing the prompt reappears.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUESTCODE_INSTALL_PERMISSION:
                    String fileRoot = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
                    String fileName = fileRoot + '/' + getContext().getPackageName() + ".apk";
                    install(fileName);
                    break;
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // With handler null, late listener callbacks become no-ops, and removing all queued
        // messages stops pending progress from reaching views.
        progressListener = null;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        handler = null;
    }

    /**
     * Values for Message.what, sent by progressListener and handled in handleMessage.
     */
    private static final int MSG_FAIL = -1;
    private static final int MSG_UPDATE = 0;
    private static final int MSG_FINISH = 1;
    private static final int MSG_INSTALL = 2;
}
