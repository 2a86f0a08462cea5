/*
 * Sends each request once; when the status is 404 it closes that response and sends the same
 * request again with a Cookie header built from refreshToken(), returning the second response.
 */
package com.norvavel.baselibrary.http;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class TokenInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        //查看是否token过期
        Request request = chain.request();

        Response response = chain.proceed(request);

        //这里直接判断的HTTP的状态码
        if (response.code() == 404) {
            Log.e("Token","Token过期,自动刷新");
            String refreshToken = refreshToken();
            // Closing the first response before retrying releases its connection.
            response.close();

            response =  chain.proceed(request.newBuilder().header("Cookie", "JSESSIONID=" + refreshToken).build());
        }
        return response;
    }

    private String refreshToken() throws IOException {
        return "";
    }

}
