/*
 * Plain holder that pairs an int tag and an int icon with a display name.
 */
package com.xy.common.xysdk.data;

public class FloatBean {
    public int tag;
    public String name;
    public int icon;
}
