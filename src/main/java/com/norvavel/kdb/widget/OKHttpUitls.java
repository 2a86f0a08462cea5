/*
 * Runs a plain GET through the shared OkHttp client and hands the result to one listener. enqueue
 * runs the call off the main thread. Each outcome is posted through a main-looper Handler, so
 * listener code may touch views.
 */
package com.norvavel.kdb.widget;

import android.os.Handler;
import android.os.Looper;

import com.norvavel.sxyx.http.HttpManager;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Plain GET that hands the raw body to the listener on the main thread.
 */
public class OKHttpUitls {
    private OKHttpGetListener onOKHttpGetListener;
    /**
     * Bound to the main looper, so every posted callback runs on the UI thread regardless of which
     * OkHttp thread completed the call.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public void get(String url) {
        Request request = new Request.Builder().url(url).build();
        HttpManager.getInstance().mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.post(() -> {
                    // The listener is read when the post runs, not when get was called; a null
                    // listener drops the result silently.
                    if (onOKHttpGetListener != null) onOKHttpGetListener.error(e.getMessage());
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read here, on OkHttp's thread, because string() does blocking IO.
                // Any response that arrives goes to success whatever its HTTP status code.
                String body = response.body().string();
                handler.post(() -> {
                    if (onOKHttpGetListener != null) onOKHttpGetListener.success(body);
                });
            }
        });
    }

    public void setOnOKHttpGetListener(OKHttpGetListener onOKHttpGetListener) {
        this.onOKHttpGetListener = onOKHttpGetListener;
    }

    public interface OKHttpGetListener {
        void error(String msg);

        void success(String response);
    }
}
