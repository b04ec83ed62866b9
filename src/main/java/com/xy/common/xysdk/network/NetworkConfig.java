package com.xy.common.xysdk.network;

public class NetworkConfig {
    /**
     * Timeouts are in seconds: 5 to connect, 10 each to read and write.
     */
    public static final long DEFAULT_TIME_OUT = 5;
    public static final long DEFAULT_READ_WRITE_TIME_OUT = 10;

    public static final String TEST_URL = "https://interface.gamesdk.example";
    public static final String MAIN_URL = "https://www.gamesdk.example";

    public static final String getBuildUrl() {
        return MAIN_URL;
    }
}
