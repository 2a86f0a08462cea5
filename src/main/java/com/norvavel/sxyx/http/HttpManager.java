/*
 * Wraps the base library's HTTP client as a lazily made singleton with TokenInterceptor added. It
 * builds multipart uploads for single files, raw JPEG bytes, file lists and videos with progress.
 * Each upload request is tagged with its callback object, which cancelTag later matches by
 * identity. Deliveries to UploadImageCallback get the raw reply body, and errors for
 * SimpleResponseCallback keep their code; every other callback type is left to the base class.
 */
package com.norvavel.sxyx.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.List;

import jiguang.chat.application.JGApplication;
import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * The app's HTTP client: the base library's, with this package's token interceptor and the upload
 * forms the app's screens use.
 */
public class HttpManager extends com.norvavel.baselibrary.http.HttpManager {
    private static final MediaType STREAM = MediaType.parse("application/octet-stream");
    /**
     * Made on the first getInstance call and kept for the whole process.
     */
    private static HttpManager instance;

    private HttpManager() {
        super(new TokenInterceptor());
    }

    /**
     * Synchronized so two threads calling at once cannot each build a client.
     */
    public static synchronized HttpManager getInstance() {
        if (instance == null) {
            instance = new HttpManager();
        }
        return instance;
    }

    /**
     * Every call builds a fresh request builder from the shared client.
     */
    public static Builder post() {
        return getInstance().newBuilder();
    }

    /** The reply body is the stored file name. */
    public void uploadFile(String url, File file, ResponseCallback callback) {
        // Sends the file under the form field name "file".
        uploadFile(url, "file", file, callback);
    }

    /**
     * The bytes go in a single part named "file" with the file name "image.jpg" and the image/jpeg
     * type.
     */
    public void uploadFile(String url, byte[] jpeg, ResponseCallback callback) {
        upload(url, new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", "image.jpg", RequestBody.create(MediaType.parse("image/jpeg"), jpeg)), callback);
    }

    /**
     * Each file becomes its own part under the same field name, typed application/octet-stream and
     * named after the file. An empty list sends a form with no parts.
     */
    public void uploadFile(String url, String field, List<File> files, UploadImageCallback callback) {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (File file : files) {
            body.addFormDataPart(field, file.getName(), RequestBody.create(STREAM, file));
        }
        upload(url, body, callback);
    }

    public void uploadFile2(String url, String field, File file, ResponseCallback callback) {
        uploadFile(url, field, file, callback);
    }

    /**
     * Same as the list form above, but with the field fixed to "file" and a
     * ResponseCallbackWrapper callback.
     */
    public void uploadFiles(String url, List<File> files, ResponseCallbackWrapper callback) {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (File file : files) {
            body.addFormDataPart("file", file.getName(), RequestBody.create(STREAM, file));
        }
        upload(url, body, callback);
    }

    /**
     * The video part is typed video/mp4 and wrapped in ProgressRequestBody, together with the
     * listener passed in.
     */
    public void uploadVideo(String url, File video, SimpleResponseCallback callback, ProgressRequestBody.ProgressListener listener) {
        upload(url, new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", video.getName(), new ProgressRequestBody(MediaType.parse("video/mp4"), video, listener)), callback);
    }

    /**
     * Common path for every multipart upload: a POST of the built body, handed to the base enqueue
     * with the callback.
     */
    private void upload(String url, MultipartBody.Builder body, Object callback) {
        // The callback doubles as the request tag, which is what cancelTag looks for.
        enqueue(new Request.Builder().url(url).post(body.build()).tag(callback).build(), callback);
    }

    /** Cancels the requests made with this callback. */
    public void cancelTag(Object callback) {
        // Tags are compared by identity, so only calls made with this exact callback object are
        // cancelled. Both the waiting and the running calls are checked; calls that have already
        // finished are not affected.
        for (Call call : mOkHttpClient.dispatcher().queuedCalls()) {
            if (call.request().tag() == callback) call.cancel();
        }
        for (Call call : mOkHttpClient.dispatcher().runningCalls()) {
            if (call.request().tag() == callback) call.cancel();
        }
    }

    public boolean isConnected() {
        ConnectivityManager manager = (ConnectivityManager) JGApplication.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network gives null, which counts as not connected, as does a network that is
        // present but not connected.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public <T> T parse(String json, Class<T> clazz) {
        return gson.fromJson(json, clazz);
    }

    public String toJson(Object object) {
        return gson.toJson(object);
    }

    /**
     * The text is hashed as UTF-8. Any exception is rethrown unchecked as IllegalStateException.
     */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            // BigInteger with signum 1 reads the digest as a positive number. The %032x pattern
            // pads it to 32 hex digits, so a digest starting with zero bytes keeps its leading
            // zeros.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * An UploadImageCallback gets the raw body string, or onFail when the body is null. Every
     * other callback goes to the base deliver.
     */
    @Override
    protected void deliver(Object callback, String body) {
        if (callback instanceof UploadImageCallback) {
            UploadImageCallback upload = (UploadImageCallback) callback;
            if (body == null) {
                upload.onFail();
            } else {
                upload.onSuccess(body);
            }
            // Returning here keeps the base deliver from handling the same body a second time.
            return;
        }
        super.deliver(callback, body);
    }

    /**
     * A SimpleResponseCallback receives the code along with the message. Other callbacks get the
     * base handling.
     */
    @Override
    protected void onError(ResponseCallback callback, int code, String msg) {
        if (callback instanceof SimpleResponseCallback) {
            ((SimpleResponseCallback) callback).onError(code, msg);
        } else {
            super.onError(callback, code, msg);
        }
    }

    /** A ResponseCallback that is told the error code as well. */
    public static abstract class SimpleResponseCallback<T> extends ResponseCallback<T> {
        /**
         * A caller of the message-only form is reported with the code -1.
         */
        @Override
        public void onError(String msg) {
            onError(-1, msg);
        }

        public abstract void onError(int code, String msg);
    }

    /** Gets the raw reply body of a picture upload. */
    public static abstract class UploadImageCallback {
        public abstract void onSuccess(Object response);

        public abstract void onError(String msg);

        public abstract void onFail();
    }
}
