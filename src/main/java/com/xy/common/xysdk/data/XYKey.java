/*
 * Two string key constants, implicitly public, static and final as interface fields.
 */
package com.xy.common.xysdk.data;

public interface XYKey {

    String A_KEY = "YOUR_A_KEY";
    String B_KEY = "YOUR_B_KEY";
}
