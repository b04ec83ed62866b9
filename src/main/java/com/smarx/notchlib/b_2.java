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
public class b_2 {

    private static final b_2 instance = new b_2();

    public static b_2 a() {
        return instance;
    }

    public void a(Activity activity, final a_2.a_3 callback) {
        final boolean[] called = {false};
        NotchLib.NotchCallback result = new NotchLib.NotchCallback() {
            @Override
            public void onResult(List<Rect> notchRects) {
                if (called[0]) {
                    return;
                }
                called[0] = true;
                a_2.b info = new a_2.b();
                info.a = notchRects != null && !notchRects.isEmpty();
                info.b = notchRects;
                callback.a(info);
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
