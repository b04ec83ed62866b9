/*
 * Fetches a URL over a blocking URLConnection, reads the body as UTF-8 and returns it as one
 * string. Any failure is printed, and the method returns whatever text was read before the
 * failure, or "". On Android the main thread may not do network work, so call this from a
 * background thread.
 */
package com.xy.common.xysdk.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

public class HttpUtil {

    public static String getUrlContent(String urlStr) {
        String content = "";

        URL url = null;
        URLConnection connection = null;
        BufferedReader br = null;
        try {
            url = new URL(urlStr);
            connection = url.openConnection();

            connection.setRequestProperty("accept", "*/*");
            connection.setRequestProperty("connection", "Keep-Alive");
            connection.setRequestProperty("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");
            // Connecting and each read wait may take at most ten seconds, so an unresponsive host
            // fails instead of blocking without limit.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.connect();
            br = new BufferedReader(new InputStreamReader(connection.getInputStream(), "utf-8"));

            String s = null;
            // readLine strips line endings, so the lines are joined with no separator; "a\nb"
            // becomes "ab".
            while ((s = br.readLine()) != null) {
                content += s;
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }

        return content;
    }
}
