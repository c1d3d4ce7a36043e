/*
 * Sets Accept: application/json on each request before passing it down the chain.
 */
package cn.com.pelribex.cy7call.http.interceptor;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Adds the headers every request shares.
 */
public class CommonInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        // header replaces any Accept value already present rather than appending another.
        return chain.proceed(chain.request().newBuilder()
                .header("Accept", "application/json")
                .build());
    }
}
