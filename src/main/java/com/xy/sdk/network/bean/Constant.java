/*
 * Groups four named string key constants under one interface.
 */
package com.xy.sdk.network.bean;

public interface Constant {

    String AES_KEY = "YOUR_AES_KEY";
    String YQY_AES_KEY = "YOUR_YQY_AES_KEY";
    String B_KEY = "YOUR_B_KEY";
    String C_KEY = "YOUR_C_KEY";
}
