// Stand-in for the UC (Gism) ad-conversion SDK's event factory (obfuscated name kept as
// util.UcUtil writes it): register, pay and custom events.
package com.gism.sdk;

public class b {

    public static com.gism.sdk.a.b.a_2 a() {
        return new com.gism.sdk.a.b.a_2("register");
    }

    public static com.gism.sdk.a.b.a_2 b() {
        return new com.gism.sdk.a.b.a_2("pay");
    }

    public static com.gism.sdk.a.b.a_2 c() {
        return new com.gism.sdk.a.b.a_2("custom");
    }
}
