// Stand-in for the com.ys.soul HTTP library (see Soul): one GET request being built and run.
package com.ys.soul;

import android.os.Handler;
import android.os.Looper;

import com.ys.soul.callback.Callback;
import com.ys.soul.model.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.Request;

public class GetRequest {

    private final String url;
    private final List<String[]> params = new ArrayList<>();

    GetRequest(String url) {
        this.url = url;
    }

    public GetRequest params(String key, String value) {
        params.add(new String[]{key, value});
        return this;
    }

    /** Runs the request on the calling thread. */
    public okhttp3.Response execute() throws IOException {
        return newCall().execute();
    }

    /** Runs the request in the background; the callback is called on the main thread. */
    public <T> void execute(final Callback<T> callback) {
        final Call call;
        try {
            call = newCall();
        } catch (IOException e) {
            deliver(callback, null, e);
            return;
        }
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                deliver(callback, null, e);
            }

            @Override
            public void onResponse(Call c, okhttp3.Response response) {
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    T body = callback.convertResponse(response);
                    if (body == null) {
                        throw new IOException("empty body");
                    }
                    deliver(callback, body, null);
                } catch (Exception e) {
                    deliver(callback, null, e);
                } finally {
                    response.close();
                }
            }
        });
    }

    private Call newCall() throws IOException {
        HttpUrl parsed = HttpUrl.parse(url);
        if (parsed == null) {
            throw new IOException("bad url: " + url);
        }
        HttpUrl.Builder builder = parsed.newBuilder();
        for (String[] param : params) {
            builder.addQueryParameter(param[0], param[1]);
        }
        return Soul.client().newCall(new Request.Builder().url(builder.build()).get().build());
    }

    private static <T> void deliver(final Callback<T> callback, final T body, final Exception error) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Response<T> response = new Response<>(body, error);
                if (error == null) {
                    callback.onSuccess(response);
                } else {
                    callback.onError(response);
                }
            }
        });
    }
}
