package com.xy.common.xysdk.network;

public class NetworkConfig {
    /**
     * Timeouts are in seconds: 5 to connect, 10 each to read and write.
     */
    public static final long DEFAULT_TIME_OUT = 5;
    public static final long DEFAULT_READ_WRITE_TIME_OUT = 10;

    public static final String TEST_URL = "https://interface.gamesdk.example";
    public static final String MAIN_URL = "https://www.gamesdk.example";

    /**
     * The one setting that points the API at another server: the Java system property
     * {@value #API_BASE_PROPERTY} holds a base URL such as http://127.0.0.1:8765. When it is set,
     * every API URL keeps its path and query and goes to that base; unset, URLs stay as written.
     */
    public static final String API_BASE_PROPERTY = "xy.api.base";

    public static final String getBuildUrl() {
        return apiUrl(MAIN_URL);
    }

    /** True when the setting points the API at another server. */
    public static boolean isRedirected() {
        return !System.getProperty(API_BASE_PROPERTY, "").isEmpty();
    }

    public static String apiUrl(String url) {
        String base = System.getProperty(API_BASE_PROPERTY, "");
        if (base.isEmpty() || url == null) {
            return url;
        }
        if (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        int hostStart = url.indexOf("://");
        hostStart = hostStart < 0 ? 0 : hostStart + 3;
        int pathStart = hostStart;
        while (pathStart < url.length() && "/?#".indexOf(url.charAt(pathStart)) < 0) {
            pathStart++;
        }
        return base + url.substring(pathStart);
    }
}
