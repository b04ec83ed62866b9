/*
 * Builds TLS pieces limited to chosen certificates and hosts. createSSLSocketFactory loads X.509
 * certificates from raw resources into an empty in-memory KeyStore and returns a TLS socket
 * factory whose trust manager checks server chains against them. createHostnameVerifier accepts a
 * host only if it appears in a given list. The two methods are independent and are applied to a
 * client separately.
 */
package com.xy.common.xysdk.network;

import android.content.Context;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class HttpsSecurityFactory {
    /**
     * 创建 SSLSocketFactory
     * @param context 上下文
     * @param cres 证书文件 id 集合
     * @return SSLSocketFactory
     */
    public static SSLSocketFactory createSSLSocketFactory(Context context,int[] cres) {
        try {
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            final KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with a null stream and password makes a new empty store, so only the
            // certificates added below are trusted.
            keyStore.load(null, null);
            for (int i = 0, count = cres.length; i < count; i++) {
                final int cre = cres[i];
                InputStream certificateIs = context.getResources().openRawResource(cre);
                // Aliases are the array index as text ("0", "1" and so on), which keeps each
                // resource's entry unique.
                keyStore.setCertificateEntry(i + "", certificateFactory.generateCertificate(certificateIs));
                if (certificateIs != null) certificateIs.close();
            }
            final TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(keyStore);
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, trustManagerFactory.getTrustManagers(), new SecureRandom());
            return sslContext.getSocketFactory();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    /**
     * 创建 HostnameVerifier
     * @param hosts 容许通信的 host 集合
     * @return HostnameVerifier
     */
    public static HostnameVerifier createHostnameVerifier(final List<String> hosts){
        return new HostnameVerifier() {
            @Override
            public boolean verify(String s, SSLSession sslSession) {
                boolean result = false;
                // The match is exact apart from case. With hosts ["api.example.com"],
                // "API.example.com" passes but "x.api.example.com" does not, and an empty list
                // rejects every host.
                for (String host:hosts) {
                    if (host.equalsIgnoreCase(s)) {
                        result = true;
                    }
                }
                return result;
            }
        };
    }
}
