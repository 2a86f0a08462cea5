/*
 * Downloads an update file on an IntentService worker thread and reports its progress both in a
 * notification and to a listener. startUpdate stores the listener in a static field and queues an
 * intent. onHandleIntent unpacks the URL and file path and calls handleUpdate, which first posts
 * the progress notification and then calls download. download streams the response to disk and
 * updates that same notification, id 0, in 10-point steps. Afterwards the notification is
 * cancelled on success or replaced with a failure notice, and onDestroy clears the static
 * listener.
 */
package com.norvavel.sxyx.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.widget.RemoteViews;

import com.norvavel.sxyx.R;
import com.norvavel.sxyx.http.HttpManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Request;
import okhttp3.Response;

public class UpdateService extends IntentService {

    private static final String ACTION_UPDATE = "com.sumsoar.sxyx.service.action.update";
    private static final String EXTRA_URL = "url";
    private static final String EXTRA_FILE_NAME = "file_name";
    /**
     * Once set, any later update intent handled by this service instance returns from handleUpdate
     * without work.
     */
    private boolean isRunning = false;
    /**
     * Static so that startUpdate can hand the listener over before the service instance exists;
     * all instances share it, and it is cleared in onDestroy.
     */
    private static OnProgressListener mProgressListener;
    private NotificationManager notificationManager;
    private Notification notification;

    public UpdateService() {
        super("UpdateService");
    }

    /**
     * The listener is stored before the service starts; intents are queued and handled one at a
     * time on the IntentService worker.
     */
    public static void startUpdate(Context context, String url, String filePath, OnProgressListener listener) {
        mProgressListener = listener;
        Intent intent = new Intent(context, UpdateService.class);
        intent.setAction(ACTION_UPDATE);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_FILE_NAME, filePath);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.e("UpdateService", "onHandleIntent() " + intent);
        if (intent != null) {
            final String action = intent.getAction();
            // Intents with any other action are ignored.
            if (ACTION_UPDATE.equals(action)) {
                final String url = intent.getStringExtra(EXTRA_URL);
                final String fileName = intent.getStringExtra(EXTRA_FILE_NAME);
                handleUpdate(url, fileName);
            }
        }
    }

    private void handleUpdate(String url, String fileName) {
        Log.e("UpdateService", "url: " + url + " file: " + fileName);
        if (isRunning) {
            return;
        }
        isRunning = true;
        // This must run before download, which writes into notificationManager and
        // notification.contentView.
        notification();

        try {
            boolean result = download(url, fileName);
            //成功更新进度
            if (mProgressListener != null) {
                // onSuccess receives the result on both success and failure, and always before
                // onInstall.
                mProgressListener.onSuccess(result);
            }
            //安装
            if (result) {
                if (mProgressListener != null) {
                    mProgressListener.onInstall(fileName);
                }
                // On success the progress notification is removed; on failure the same id 0 is
                // reused, so the failure notice replaces it.
                notificationManager.cancel(0);
            } else {
                // From Android O on, a notification needs a channel; creating one that already
                // exists with the same id leaves it in place.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    String NOTIFICATION_CHANNEL_ID = "sb";
                    NotificationChannel mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "update", NotificationManager.IMPORTANCE_DEFAULT);
                    mChannel.enableLights(true);
                    mChannel.setLightColor(Color.GREEN);
                    notificationManager.createNotificationChannel(mChannel);
                    // getNotification is the older name for build and returns the built
                    // notification.
                    Notification n = new Notification.Builder(this, NOTIFICATION_CHANNEL_ID)
                            .setContentTitle(getString(R.string.app_name))
                            .setContentText("下载失败")
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .getNotification();
                    notificationManager.notify(0, n);
                } else {
                    Notification n = new Notification.Builder(this)
                            .setContentTitle(getString(R.string.app_name))
                            .setContentText("下载失败")
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .getNotification();
                    notificationManager.notify(0, n);
                }
                //下载失败
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void notification() {
        try {
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // FLAG_UPDATE_CURRENT keeps one PendingIntent for request code 0 and refreshes its
            // extras.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, RemoteViews.class), PendingIntent.FLAG_UPDATE_CURRENT);
            RemoteViews customView = new RemoteViews(getApplication().getPackageName(), R.layout.update_progress);
            // A maximum of 100 puts the bar on the same 0-100 scale as the percentage computed in
            // download.
            customView.setProgressBar(R.id.progressBar, 100, 0, false);//设置新的进度
            customView.setTextViewText(R.id.tv_progress, "0%");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String NOTIFICATION_CHANNEL_ID = "sb";
                NotificationChannel mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "update", NotificationManager.IMPORTANCE_DEFAULT);
                mChannel.enableLights(true);
                mChannel.setLightColor(Color.GREEN);
                notificationManager.createNotificationChannel(mChannel);
                notification = new Notification.Builder(this, NOTIFICATION_CHANNEL_ID)
                        .setTicker("版本更新")
                        .setWhen(System.currentTimeMillis())
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentIntent(pendingIntent)
                        .setContent(customView)
                        .getNotification();
                notificationManager.notify(0, notification);
            } else {
                notification = new Notification.Builder(this) //在最低版本上显示的通知
                        .setTicker("版本更新")
                        .setWhen(System.currentTimeMillis())
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentIntent(pendingIntent)
                        .setContent(customView)
                        .getNotification();
                notificationManager.notify(0, notification);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 下载成功为true 失败或者异常为false
     */
    public boolean download(String url, String fileName) {
        boolean result = false;
        try {
            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("Accept-Encoding", "identity")
                    .build();
            // The synchronous execute is acceptable because this runs on the IntentService worker
            // thread.
            Response response = HttpManager.getInstance().mOkHttpClient.newCall(request).execute();
            if (response.isSuccessful()) {
                InputStream is = null;
                OutputStream os = null;
                try {
                    File f = new File(fileName);
                    File fileDir = f.getParentFile();
                    // Missing parent directories are created so that FileOutputStream can open the
                    // file.
                    if (fileDir != null && !fileDir.exists()) {
                        fileDir.mkdirs();
                    }
                    is = response.body().byteStream();
                    os = new FileOutputStream(f);
                    long totalLength = response.body().contentLength();
                    Log.e("download()", "contentLength: " + totalLength);
                    byte[] buffer = new byte[1024 * 4];
                    int len = 0;
                    long writeLength = 0;
                    int progress = 0;
                    int lastProgress = 0;
                    while ((len = is.read(buffer)) != -1) {
                        os.write(buffer, 0, len);
                        writeLength += len;
                        // The percentage comes from bytes written over the reported length; for
                        // example, 250,000 of 1,000,000 bytes gives (int)(0.25 × 100) = 25.
                        progress = (int) ((writeLength * 1f / totalLength) * 100);
                        // The notification is only redrawn on steps of at least 10 points: with
                        // lastProgress 20, a progress of 29 is skipped and 30 triggers an update,
                        // while the listener still gets every chunk.
                        if (progress - lastProgress >= 10) {
                            //更新新的进度
                            notification.contentView.setProgressBar(R.id.progressBar, 100, progress, false);
                            notification.contentView.setTextViewText(R.id.tv_progress, progress + "%");
                            notificationManager.notify(0, notification);
                            lastProgress = progress;
                        }
                        Log.e("UpdateService", "download() progress: " + progress + "%");
                        //进度
                        if (mProgressListener != null) {
                            mProgressListener.onProgress(progress);
                        }
                    }
                    os.flush();
                    // The result becomes true only after the whole stream has been copied and
                    // flushed.
                    result = true;
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Both streams are closed even after an error, and failures while closing are
                    // ignored.
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {

                        }
                    }
                    if (os != null) {
                        try {
                            os.close();
                        } catch (IOException e) {

                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns false for a non-2xx response or for any exception.
        return result;
    }

    /**
     * All callbacks run on the IntentService worker thread, not the main thread, so UI work inside
     * them must be posted elsewhere.
     */
    public interface OnProgressListener {
        //进度0-100
        void onProgress(int progress);

        //结果
        void onSuccess(boolean isSuccess);

        //安装
        void onInstall(String filePath);
    }

    @Override
    public void onDestroy() {
        Log.e("UpdateService", "onDestroy()");
        // Clearing the static listener stops it from being held after the service ends, which
        // happens once its intent queue is empty.
        mProgressListener = null;
        super.onDestroy();
    }
}
