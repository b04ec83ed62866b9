/*
 * Picks a notch provider from the OS version and device maker, asks it for the notch rectangles
 * and turns the answer into a NotchInfo for the caller. getNotchInfo wraps the caller's callback
 * in a guard, so the caller hears back once. A missing provider, a provider that finds no notch,
 * or any exception all end in the same no-notch report. The provider may answer later, so the
 * caller's callback can run after getNotchInfo returns.
 */
package com.smarx.notchlib;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;

import com.smarx.notchlib.impl.CutoutNotchProvider;
import com.smarx.notchlib.impl.HuaweiNotchProvider;
import com.smarx.notchlib.impl.OppoNotchProvider;

import java.util.List;

/**
 * Notch manager: picks the provider for the device and reports its notch info exactly once.
 */
public class NotchManager {

    private static final NotchManager instance = new NotchManager();

    public static NotchManager getInstance() {
        return instance;
    }

    /**
     * hasNotch comes out true only for a non-null, non-empty list, so an empty list is reported as
     * no notch.
     */
    public void getNotchInfo(Activity activity, final NotchScreen.NotchCallback callback) {
        // A one-element array, because the anonymous callback can capture only final locals yet
        // must flip this flag.
        final boolean[] called = {false};
        NotchLib.NotchCallback result = new NotchLib.NotchCallback() {
            @Override
            public void onResult(List<Rect> notchRects) {
                // Drops any later report, e.g. when a provider answers and then throws, and the
                // catch below reports null again.
                if (called[0]) {
                    return;
                }
                called[0] = true;
                NotchScreen.NotchInfo info = new NotchScreen.NotchInfo();
                info.hasNotch = notchRects != null && !notchRects.isEmpty();
                info.notchRects = notchRects;
                callback.onResult(info);
            }
        };
        try {
            NotchLib provider = provider();
            if (provider != null && provider.hasNotch(activity)) {
                provider.getNotchRects(activity, result);
            } else {
                result.onResult(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            result.onResult(null);
        }
    }

    private static NotchLib provider() {
        // From Android P every device goes to the cutout provider, whatever its maker. Only O to
        // O_MR1 checks the maker. Older versions, or other makers on O, get null and so no notch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return new CutoutNotchProvider();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String mfr = Build.MANUFACTURER.toLowerCase();
            if (mfr.contains("huawei") || mfr.contains("honor")) {
                return new HuaweiNotchProvider();
            }
            if (mfr.contains("oppo")) {
                return new OppoNotchProvider();
            }
        }
        return null;
    }
}
