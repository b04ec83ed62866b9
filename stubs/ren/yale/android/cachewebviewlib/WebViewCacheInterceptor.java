// Stand-in for the CacheWebView library (ren.yale.android:cachewebviewlib): a web cache for a
// WebView's static files. It answers from the app's assets when an assets dir is set, else
// through an HTTP client with a disk cache that follows the servers' cache headers.
package ren.yale.android.cachewebviewlib;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceResponse;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Cache;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import ren.yale.android.cachewebviewlib.config.CacheExtensionConfig;

public class WebViewCacheInterceptor {
    private final Context context;
    private final CacheExtensionConfig extensionConfig;
    private final boolean debug;
    private final String assetsDir;
    private final OkHttpClient client;
    private String userAgent;
    private String referer;

    public static class Builder {
        private final Context context;
        private CacheExtensionConfig extensionConfig = new CacheExtensionConfig();
        private long cacheSize = 100 * 1024 * 1024L;
        private boolean debug;
        private String assetsDir;

        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public Builder setCacheExtensionConfig(CacheExtensionConfig config) {
            extensionConfig = config;
            return this;
        }

        public Builder setCacheSize(long bytes) {
            cacheSize = bytes;
            return this;
        }

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder setAssetsDir(String dir) {
            assetsDir = dir;
            return this;
        }

        public WebViewCacheInterceptor build() {
            return new WebViewCacheInterceptor(this);
        }
    }

    WebViewCacheInterceptor(Builder builder) {
        context = builder.context;
        extensionConfig = builder.extensionConfig;
        debug = builder.debug;
        assetsDir = builder.assetsDir;
        client = new OkHttpClient.Builder()
                .cache(new Cache(new File(context.getCacheDir(), "cachewebview"), builder.cacheSize))
                .build();
    }

    /**
     * Remembers the page and the WebView's user agent for the requests this cache makes.
     */
    public void loadUrl(String url, String userAgent) {
        this.referer = url;
        this.userAgent = userAgent;
    }

    /**
     * Null when the request is not one this cache answers; the WebView then loads it itself.
     */
    public WebResourceResponse interceptRequest(String url) {
        if (url == null || !url.startsWith("http")) {
            return null;
        }
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (!extensionConfig.canCache(extension)) {
            return null;
        }
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        InputStream asset = openAsset(url);
        if (asset != null) {
            log("asset " + url);
            return new WebResourceResponse(mime, null, asset);
        }
        try {
            Request.Builder request = new Request.Builder().url(url);
            if (userAgent != null) {
                request.header("User-Agent", userAgent);
            }
            if (referer != null) {
                request.header("Referer", referer);
            }
            Response response = client.newCall(request.build()).execute();
            if (!response.isSuccessful()) {
                response.close();
                return null;
            }
            log((response.cacheResponse() != null ? "cache " : "network ") + url);
            MediaType type = response.body().contentType();
            String encoding = type == null || type.charset() == null ? null : type.charset().name();
            return new WebResourceResponse(mime != null ? mime : type == null ? null : type.type() + "/" + type.subtype(),
                    encoding, response.body().byteStream());
        } catch (Exception e) {
            log(e.toString());
            return null;
        }
    }

    private InputStream openAsset(String url) {
        if (assetsDir == null) {
            return null;
        }
        String path = Uri.parse(url).getPath();
        try {
            return context.getAssets().open(assetsDir + (path.startsWith("/") ? "" : "/") + path);
        } catch (IOException e) {
            return null;
        }
    }

    private void log(String msg) {
        if (debug) {
            Log.d("CacheWebView", msg);
        }
    }
}
