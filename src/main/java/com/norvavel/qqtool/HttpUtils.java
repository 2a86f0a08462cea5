package com.norvavel.qqtool;

import com.norvavel.sxyx.http.HttpManager;

import java.io.InputStream;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Blocking download of a version file; call it off the main thread.
 */
public class HttpUtils {
    /** The body's stream, or null when the file can't be had. */
    public static InputStream getXML(String url) {
        try {
            Response response = HttpManager.getInstance().mOkHttpClient.newCall(new Request.Builder().url(url).build()).execute();
            // A failed status closes the response here; on success the caller owns the stream and
            // must close it.
            if (!response.isSuccessful()) {
                response.close();
                return null;
            }
            return response.body().byteStream();
        } catch (Exception e) {
            // Any error, including a malformed URL, gives null, the same as a failed status.
            return null;
        }
    }
}
