// Stand-in for the com.ys.soul HTTP library (an OkGo-style client no registry serves): GET requests
// on OkHttp with query parameters, answered on the Android main thread through its callbacks.
package com.ys.soul;

import android.app.Application;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public final class Soul {

    private static final HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
    private static OkHttpClient client;

    private Soul() {
    }

    /** Start-up set-up with the app; debug logs each request line. */
    public static void litBonfire(Application app, boolean debug) {
        bonfire(debug);
    }

    /** Turns request logging on or off. */
    public static void bonfire(boolean debug) {
        logging.setLevel(debug ? HttpLoggingInterceptor.Level.BASIC : HttpLoggingInterceptor.Level.NONE);
    }

    /** A GET of the full URL; {@link GetRequest#params} adds query parameters. */
    public static GetRequest loopGet(String url) {
        return new GetRequest(url);
    }

    static synchronized OkHttpClient client() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .addInterceptor(logging)
                    .build();
        }
        return client;
    }
}
