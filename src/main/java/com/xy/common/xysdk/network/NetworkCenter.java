/*
 * Gives the SDK one shared OkHttpClient and makes Retrofit service proxies over it. The first
 * instance() call creates the object and its client. createService then builds or reuses a
 * Retrofit bound to the URL from NetworkConfig.getBuildUrl(), using RxJava call adapters and Gson
 * conversion, and returns a proxy for the given interface.
 */
package com.xy.common.xysdk.network;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Lazily built singleton that holds one OkHttpClient and one Retrofit. instance() is synchronized,
 * so no thread sees the instance before its client is built.
 */
public class NetworkCenter {

    private static NetworkCenter instance;

    private OkHttpClient httpClient;

    private Retrofit retrofit;

    /**
     * Starts empty, so the first createService call always builds a Retrofit.
     */
    private String baseUrl;

    private NetworkCenter() {
        this.baseUrl = "";
    }

    public static synchronized NetworkCenter instance() {
        if (instance == null) {
            instance = new NetworkCenter();
            instance.initClient();
        }
        return instance;
    }

    private void initClient() {
        /**
         * 创建日志打印拦截器
         */
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        // Level NONE means the interceptor writes nothing; raising this level is the one change
        // needed to log traffic.
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);

        // Connects time out after 5 seconds, and reads and writes after 10, taken from
        // NetworkConfig.
        httpClient = new OkHttpClient.Builder()
                .connectTimeout(NetworkConfig.DEFAULT_TIME_OUT, TimeUnit.SECONDS)
                .readTimeout(NetworkConfig.DEFAULT_READ_WRITE_TIME_OUT, TimeUnit.SECONDS)
                .writeTimeout(NetworkConfig.DEFAULT_READ_WRITE_TIME_OUT, TimeUnit.SECONDS)
                .addNetworkInterceptor(httpLoggingInterceptor)
                .build();
    }

    public<T> T createService(Class<T> serviceClass) {

        /**
         * 创建 Retrofit
         * 用于操作通信请求
         */
        if (retrofit == null || !baseUrl.equals(NetworkConfig.getBuildUrl())) {
            baseUrl = NetworkConfig.getBuildUrl();
            retrofit = new Retrofit.Builder()
                    .client(httpClient)
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .baseUrl(baseUrl)
                    .build();
        }

        return retrofit.create(serviceClass);
    }

}
