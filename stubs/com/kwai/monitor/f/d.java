// Stand-in for the Kuaishou ad-monitor SDK's init config and its builder a_2 (obfuscated names
// kept as util.KuaishouUtil writes them).
package com.kwai.monitor.f;

import android.content.Context;

public class d {
    String appId;
    String appName;
    String channel;
    b oaidProvider;

    public static class a_2 {
        private final d config = new d();

        public static a_2 a(Context context) {
            return new a_2();
        }

        public a_2 a(String appId) {
            config.appId = appId;
            return this;
        }

        public a_2 b(String appName) {
            config.appName = appName;
            return this;
        }

        public a_2 c(String channel) {
            config.channel = channel;
            return this;
        }

        public a_2 a(boolean debug) {
            return this;
        }

        public a_2 a(b oaidProvider) {
            config.oaidProvider = oaidProvider;
            return this;
        }

        public d a() {
            return config;
        }
    }
}
