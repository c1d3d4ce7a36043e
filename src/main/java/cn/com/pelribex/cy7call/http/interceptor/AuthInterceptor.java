/*
 * Adds the stored device id as the devId header on each request before passing it down the chain.
 */
package cn.com.pelribex.cy7call.http.interceptor;

import cn.com.pelribex.cy7call.util.AppPrefs;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Names the device on every request.
 */
public class AuthInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        // header replaces any devId already on the request instead of adding a second one.
        return chain.proceed(chain.request().newBuilder()
                .header("devId", AppPrefs.getDevId())
                .build());
    }
}
