/*
 * Retries an OkHttp call once when the response status is 404. The first response is closed, and
 * the same request is sent again with a Cookie header set to JSESSIONID plus the string from
 * refreshToken(). Any other status passes through unchanged.
 */
package com.norvavel.sxyx.http;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Token过期，自动刷新并重新请求
 */
public class TokenInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        //这里获取请求返回的数据
        Response originalResponse = chain.proceed(chain.request());
        // The retried response is returned whatever its status, so a second 404 ends here without
        // another retry.
        if(originalResponse.code()==404){
            Log.e("Token","Token过期,自动刷新");
            //获取最新的Token
            String newToken = refreshToken();
            //使用新的Token，创建新的请求
            Request newRequest = chain.request()
                    .newBuilder()
                    .header("Cookie", "JSESSIONID="+newToken)
                    .build();
            //丢弃旧的响应
            originalResponse.close();
            //重新请求
            return chain.proceed(newRequest);
        }
        return originalResponse;
    }

    /**
     * 获取最新的Token，目前返回空字符串
     */
    private String refreshToken() throws IOException{
        return "";
    }
}
