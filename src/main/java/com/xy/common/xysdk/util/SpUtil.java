/*
 * Stores and reads single values in the private SharedPreferences file "share_date". The runtime
 * class of the value, or of the default, chooses the typed put or get method. Only String,
 * Integer, Boolean, Float and Long are handled.
 */
package com.xy.common.xysdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 数据存储工具类
 *
 */
public class SpUtil {
    public static void put(Context context, String key, Object object) {
        // A null object throws here. A type outside the five handled ones, such as Double, matches
        // no branch, so commit writes nothing new.
        String type = object.getClass().getSimpleName();

        SharedPreferences pref = context.getSharedPreferences("share_date", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        if ("String".equals(type)) {
            editor.putString(key, (String) object);
        } else if ("Integer".equals(type)) {
            editor.putInt(key, (Integer) object);
        } else if ("Boolean".equals(type)) {
            editor.putBoolean(key, (Boolean) object);
        } else if ("Float".equals(type)) {
            editor.putFloat(key, (Float) object);
        } else if ("Long".equals(type)) {
            editor.putLong(key, (Long) object);
        }

        // commit writes synchronously on the calling thread. Its success result is not checked.
        editor.commit();
    }

    /**
     * 获取保存的数据
     *
     */
    public static Object get(Context context, String key, Object defaultObject) {
        // The default's class decides which getter runs: "" leads to getString and true to
        // getBoolean. If the stored value has a different type, that getter throws
        // ClassCastException.
        String type = defaultObject.getClass().getSimpleName();

        SharedPreferences pref = context.getSharedPreferences("share_date", Context.MODE_PRIVATE);

        if ("String".equals(type)) {
            return pref.getString(key, (String) defaultObject);
        } else if ("Integer".equals(type)) {
            return pref.getInt(key, (Integer) defaultObject);
        } else if ("Boolean".equals(type)) {
            return pref.getBoolean(key, (Boolean) defaultObject);
        } else if ("Float".equals(type)) {
            return pref.getFloat(key, (Float) defaultObject);
        } else if ("Long".equals(type)) {
            return pref.getLong(key, (Long) defaultObject);
        }

        // An unsupported default type returns null without reading the file, which breaks the
        // callers' casts to primitives.
        return null;
    }
}
