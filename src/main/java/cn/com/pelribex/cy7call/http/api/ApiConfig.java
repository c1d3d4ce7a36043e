/*
 * Builds one process-wide Retrofit client for ApiService. It targets the server URL read from
 * AppPrefs, uses 15-second connect, read and write timeouts, and adds two interceptors in a fixed
 * order. getInstance creates the singleton lazily under a class lock, and callers then take
 * getApiService. setBaseUrl rebuilds the Retrofit instance and the service only when the new URL
 * differs from the cached static baseUrl, so a service obtained before the change keeps using the
 * old host.
 */
package cn.com.pelribex.cy7call.http.api;

import cn.com.pelribex.cy7call.http.interceptor.AuthInterceptor;
import cn.com.pelribex.cy7call.http.interceptor.CommonInterceptor;
import cn.com.pelribex.cy7call.util.AppPrefs;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiConfig {

    Retrofit retrofit;

    private ApiService apiService;

    /**
     * Static so the static initializer, the constructor and setBaseUrl share it; it holds the URL
     * the current apiService was built for.
     */
    private static String baseUrl;

    private static ApiConfig instance;

    /**
     * buildClient reads this for all three timeouts, so a change affects only clients built
     * afterwards.
     */
    int timeoutSeconds = 15;

    static {
        baseUrl = AppPrefs.getServerUrl();
    }

    private ApiConfig() {

        OkHttpClient.Builder builder = buildClient();

        // Re-read here so an instance created after class loading uses the URL stored at that
        // moment.
        baseUrl = AppPrefs.getServerUrl();

        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(builder.build())
                .build();
        apiService = retrofit.create(ApiService.class);
    }

    /**
     * Returns a fresh builder each time, so every rebuild gets new interceptor instances;
     * AuthInterceptor is added before CommonInterceptor and so runs first on each request.
     */
    private OkHttpClient.Builder buildClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .readTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .writeTimeout(timeoutSeconds, TimeUnit.SECONDS);
        builder.addInterceptor(new AuthInterceptor());
        builder.addInterceptor(new CommonInterceptor());
        return builder;
    }

    public void setBaseUrl(String baseUrl) {
        // The comparison is with the static field, so passing the current URL again does nothing
        // and keeps the existing apiService.
        if (!ApiConfig.baseUrl.equals(baseUrl)) {
            OkHttpClient.Builder builder = buildClient();
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .client(builder.build())
                    .build();
            apiService = retrofit.create(ApiService.class);
            // Updated only after the new service is created; if Retrofit rejects the URL and
            // throws, the old URL and service stay in place.
            ApiConfig.baseUrl = baseUrl;
        }
    }

    public static ApiConfig getInstance() {

        if (instance == null) {

            // The second null check inside the lock stops two threads that both saw null from
            // building two instances.
            synchronized (ApiConfig.class) {

                if (instance == null)
                    instance = new ApiConfig();
            }

        }

        return instance;
    }

    public ApiService getApiService() {
        return apiService;
    }
}
