/*
 * Sends HTTP requests through one shared OkHttp client and hands each reply to a typed callback on
 * the main thread. Builder gathers form fields and enqueues POST, PUT or DELETE requests, while
 * get and uploadFile enqueue directly. All of them go through enqueue, which reads the body on
 * OkHttp's thread and posts it through mHandler to deliver. deliver finds the callback's T by
 * reflection in typeOf. It then either unwraps the envelope's data for a ResponseCallbackWrapper
 * or converts the whole body for a ResponseCallback. Every request passes the redirect interceptor
 * first and the token interceptor second, so the token interceptor sees the rewritten URL.
 */
package com.norvavel.baselibrary.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * OkHttp wrapper: form posts, gets and uploads whose replies reach the callbacks on the main thread.
 * A reply is the envelope {code, msg, data}: code 200 is success, another code reaches onError with
 * msg, and I/O or parse failures reach onFail.
 */
public class HttpManager {
    /** System property that sends every request to another server (scheme, host and port replaced). */
    public static final String BACKEND = "sxyx.backend";
    /**
     * Created lazily by getInstance, which is synchronized so that concurrent first calls still
     * build only one client.
     */
    private static HttpManager instance;

    /**
     * Built once in the constructor; every request sent through this instance shares its
     * connection pool and dispatcher.
     */
    public OkHttpClient mOkHttpClient;
    public Gson gson = new Gson();
    /**
     * Bound to the main looper, so every callback method runs on the UI thread whichever thread
     * OkHttp finished on.
     */
    protected final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Application interceptors run in the order they are added, so tokenInterceptor receives the
     * request after redirect has rewritten it; subclasses may pass their own interceptor.
     */
    protected HttpManager(Interceptor tokenInterceptor) {
        mOkHttpClient = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        // redirect runs for each request, so setting or clearing the system
                        // property takes effect on the next call without rebuilding the client.
                        return chain.proceed(redirect(chain.request()));
                    }
                })
                .addInterceptor(tokenInterceptor)
                .build();
    }

    public static synchronized HttpManager getInstance() {
        if (instance == null) {
            instance = new HttpManager(new TokenInterceptor());
        }
        return instance;
    }

    /**
     * Each call returns a fresh Builder tied to the singleton, so fields added for one request
     * never carry into another.
     */
    public static Builder post(Context context) {
        return getInstance().newBuilder();
    }

    protected Builder newBuilder() {
        return new Builder(this);
    }

    private static Request redirect(Request request) {
        String backend = System.getProperty(BACKEND);
        // A missing, empty or unparseable value (HttpUrl.parse gives null) leaves the request
        // untouched.
        HttpUrl target = backend == null || backend.isEmpty() ? null : HttpUrl.parse(backend);
        if (target == null) {
            return request;
        }
        // Only scheme, host and port come from the property. Path and query are kept, except that
        // path //a//b becomes /a/b and query q={x} becomes q=%7Bx%7D; the old host travels in
        // X-Original-Host.
        HttpUrl url = request.url();
        // The JDK's server refuses raw braces (JSON put in a query) and a path that starts with "//"
        // (SxtAPI's): braces are escaped and doubled slashes folded.
        return request.newBuilder()
                .url(url.newBuilder().scheme(target.scheme()).host(target.host()).port(target.port())
                        .encodedQuery(url.encodedQuery() == null ? null : url.encodedQuery().replace("{", "%7B").replace("}", "%7D"))
                        .encodedPath(url.encodedPath().replaceAll("/{2,}", "/"))
                        .build())
                .header("X-Original-Host", url.host())
                .build();
    }

    public static class Builder {
        private final HttpManager manager;
        private String url;
        /**
         * Insertion order is the order of fields in the form body; putting a key again replaces
         * its value but keeps its first position.
         */
        private final Map<String, String> params = new LinkedHashMap<>();

        protected Builder(HttpManager manager) {
            this.manager = manager;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        /** Empty values are left out. */
        public Builder addParams(String key, String value) {
            // Null and "" are dropped, while a value made only of spaces is sent as it is.
            if (value != null && value.length() > 0) {
                params.put(key, value);
            }
            return this;
        }

        /** Sent even when empty. */
        public Builder addParams2(String key, String value) {
            // Null is sent as an empty field, since FormBody.Builder.add does not accept a null
            // value.
            params.put(key, value == null ? "" : value);
            return this;
        }

        /**
         * Built afresh on each call from the current params, so build and every exec variant see
         * the fields as they are at that moment.
         */
        private RequestBody form() {
            FormBody.Builder body = new FormBody.Builder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                body.add(e.getKey(), e.getValue());
            }
            return body.build();
        }

        /**
         * Every method carries the form body, PUT and DELETE included, and the callback object is
         * set as the request's tag.
         */
        private Request request(String method, Object tag) {
            return new Request.Builder().url(url).method(method, form()).tag(tag).build();
        }

        /**
         * Returns the POST request without sending it, and with no tag.
         */
        public Request build() {
            return request("POST", null);
        }

        /**
         * Whole-body callback: deliver converts the entire reply to T.
         */
        public <T> void execute(ResponseCallback<T> callback) {
            manager.enqueue(request("POST", callback), callback);
        }

        /**
         * Envelope callback: deliver passes only the data field on as T.
         */
        public <T> void exec(ResponseCallbackWrapper<T> callback) {
            manager.enqueue(request("POST", callback), callback);
        }

        public <T> void execPut(ResponseCallbackWrapper<T> callback) {
            manager.enqueue(request("PUT", callback), callback);
        }

        public <T> void execDel(ResponseCallbackWrapper<T> callback) {
            manager.enqueue(request("DELETE", callback), callback);
        }
    }

    /**
     * A GET with no body; url must already hold any query parameters.
     */
    public <T> void get(String url, ResponseCallback<T> callback) {
        enqueue(new Request.Builder().url(url).tag(callback).build(), callback);
    }

    public <T> void get(String url, ResponseCallbackWrapper<T> callback) {
        enqueue(new Request.Builder().url(url).tag(callback).build(), callback);
    }

    public void uploadFile(String url, String field, File file, ResponseCallback callback) {
        // One multipart part named by field carries the file bytes as application/octet-stream
        // under the file's own name.
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart(field, file.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), file))
                .build();
        enqueue(new Request.Builder().url(url).post(body).tag(callback).build(), callback);
    }

    /** Sends the request; the reply is handed to {@link #deliver} on the main thread. */
    protected void enqueue(Request request, final Object callback) {
        // Both callbacks below run on OkHttp's dispatcher thread, not on the UI thread.
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A cancelled call is dropped silently; any other I/O failure posts a null body,
                // which deliver turns into onFail.
                if (!call.isCanceled()) {
                    post(callback, null);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body;
                try {
                    // The body is read completely here, off the UI thread. The HTTP status is not
                    // checked, so an error status with an envelope body still goes through the
                    // code check.
                    body = response.body().string();
                } catch (IOException e) {
                    body = null;
                } finally {
                    // Closing in finally frees the connection even when reading failed; in that
                    // case the null body leads to onFail.
                    response.close();
                }
                post(callback, body);
            }
        });
    }

    private void post(final Object callback, final String body) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                deliver(callback, body);
            }
        });
    }

    /** body null: the request failed. */
    protected void deliver(Object callback, String body) {
        // Resolved before branching; a callback that is neither class gets no call.
        Type type = typeOf(callback);
        if (callback instanceof ResponseCallbackWrapper) {
            ResponseCallbackWrapper wrapper = (ResponseCallbackWrapper) callback;
            // A body that is not a JSON object, such as [1] or plain text, counts as a failure
            // here.
            JsonObject json = body == null ? null : asObject(body);
            if (json == null) {
                wrapper.onFail();
                return;
            }
            // A missing or non-numeric code counts as 200, per codeOf.
            int code = codeOf(json);
            if (code != 200) {
                wrapper.onError(code, msgOf(json));
                return;
            }
            Object data;
            try {
                JsonElement element = json.get("data");
                // A success without data, or with data set to null, reaches onSuccess(null).
                if (element == null || element.isJsonNull()) {
                    data = null;
                } else if (type == String.class) {
                    // For a String T, data 5 gives "5", and data {"a":1} gives its JSON text
                    // {"a":1}.
                    data = element.isJsonPrimitive() ? element.getAsString() : element.toString();
                } else {
                    // Gson throws a RuntimeException when data does not fit T, and the catch turns
                    // that into onFail.
                    data = gson.fromJson(element, type);
                }
            } catch (RuntimeException e) {
                wrapper.onFail();
                return;
            }
            wrapper.onSuccess(data);
        } else if (callback instanceof ResponseCallback) {
            ResponseCallback whole = (ResponseCallback) callback;
            if (body == null) {
                whole.onFail();
                return;
            }
            JsonObject json = asObject(body);
            // Unlike the wrapper path, a body that is not a JSON object counts as success with
            // code 200, so plain text reaches onSuccess when T is String or Object.
            int code = json == null ? 200 : codeOf(json);
            if (code != 200) {
                // Routed through the overridable onError hook, so a subclass can see the code that
                // the callback itself never gets.
                onError(whole, code, msgOf(json));
                return;
            }
            Object result;
            // String and Object callbacks get the raw body text without any parsing.
            if (type == String.class || type == Object.class) {
                result = body;
            } else {
                try {
                    // Any other T is parsed from the whole body, envelope included; a body that
                    // Gson cannot read as T ends in onFail.
                    result = gson.fromJson(body, type);
                } catch (RuntimeException e) {
                    whole.onFail();
                    return;
                }
            }
            whole.onSuccess(result);
        }
    }

    /**
     * The default drops code; a subclass can override this to act on particular codes.
     */
    protected void onError(ResponseCallback callback, int code, String msg) {
        callback.onError(msg);
    }

    private static JsonObject asObject(String body) {
        try {
            // Malformed JSON throws a RuntimeException, caught below as null; arrays and
            // primitives also give null.
            JsonElement element = new JsonParser().parse(body);
            return element.isJsonObject() ? element.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** A reply without a numeric code counts as success. */
    private static int codeOf(JsonObject json) {
        try {
            JsonElement code = json.get("code");
            // getAsInt also accepts a numeric string, so "401" gives 401. "abc" or an object
            // throws instead and falls back to 200.
            return code == null || code.isJsonNull() ? 200 : code.getAsInt();
        } catch (RuntimeException e) {
            return 200;
        }
    }

    private static String msgOf(JsonObject json) {
        JsonElement msg = json == null ? null : json.get("msg");
        // A missing or null msg becomes "".
        return msg == null || msg.isJsonNull() ? "" : msg.getAsString();
    }

    /** The T of the callback's class; String where the callback is raw. */
    private static Type typeOf(Object callback) {
        // Walks upwards from the callback's class. For an anonymous new
        // ResponseCallbackWrapper<SupplierList>() {...}, the first generic superclass is
        // ResponseCallbackWrapper<SupplierList>, which gives SupplierList.
        for (Class<?> c = callback.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            Type type = c.getGenericSuperclass();
            if (type instanceof ParameterizedType) {
                Type arg = ((ParameterizedType) type).getActualTypeArguments()[0];
                // A type variable, as in class Base<T> extends ResponseCallback<T>, is skipped and
                // the search moves on to the next superclass. A type such as List<Foo> is kept as
                // a ParameterizedType so that Gson can build it.
                if (arg instanceof Class || arg instanceof ParameterizedType) {
                    return arg;
                }
            }
        }
        return String.class;
    }

    /** Gets the whole reply body as T. */
    public static abstract class ResponseCallback<T> {
        /**
         * response is the raw body when T is String or Object, and the parsed body otherwise.
         */
        public abstract void onSuccess(T response);

        public abstract void onError(String msg);

        public abstract void onFail();
    }

    /** Gets the envelope's data as T. */
    public static abstract class ResponseCallbackWrapper<T> {
        /**
         * data is null when the envelope has no data or its data is null.
         */
        public abstract void onSuccess(T data);

        public abstract void onError(int code, String msg);

        public abstract void onFail();
    }
}
