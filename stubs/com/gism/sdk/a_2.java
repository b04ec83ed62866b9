// Stand-in for the UC (Gism) ad-conversion SDK's init config builder (obfuscated name kept as
// util.UcUtil writes it).
package com.gism.sdk;

import android.app.Application;

public class a_2 {
    String appId;
    String appName;
    String channel;

    public static a_2 a(Application application) {
        return new a_2();
    }

    public a_2 a(String appId) {
        this.appId = appId;
        return this;
    }

    public a_2 b(String appName) {
        this.appName = appName;
        return this;
    }

    public a_2 c(String channel) {
        this.channel = channel;
        return this;
    }

    public a_2 a() {
        return this;
    }
}
