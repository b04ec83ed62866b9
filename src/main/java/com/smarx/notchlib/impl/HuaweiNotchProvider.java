/*
 * Loads a vendor utility class by name through the activity's class loader to learn whether the
 * screen has a notch and how large it is. It then turns that size into a rectangle with
 * DisplayUtils.getNotchRect. Any failure, such as the class being absent, yields false or a null
 * result instead of an exception.
 */
package com.smarx.notchlib.impl;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;

import com.smarx.notchlib.NotchLib;
import com.smarx.notchlib.display.DisplayUtils;

import java.util.ArrayList;

/**
 * @Description  华为
 */
@TargetApi(Build.VERSION_CODES.O)
public class HuaweiNotchProvider implements NotchLib {

    @Override
    public boolean hasNotch(Activity activity) {
        boolean ret = false;
        try {
            Class<?> HwNotchSizeUtil = activity.getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");
            // The method is static, so the receiver passed to invoke is ignored.
            ret = (Boolean) HwNotchSizeUtil.getMethod("hasNotchInScreen").invoke(HwNotchSizeUtil);
        } catch (Throwable e) {
        }
        return ret;
    }

    @Override
    public void getNotchRects(final Activity activity, final NotchCallback callback) {
        try {
            Class<?> HwNotchSizeUtil = activity.getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");
            // Read as width at index 0 and height at index 1; a shorter array throws and is
            // reported as null below.
            int[] ret = (int[]) HwNotchSizeUtil.getMethod("getNotchSize").invoke(HwNotchSizeUtil);
            ArrayList<Rect> rects = new ArrayList<>();
            Rect rect = DisplayUtils.getNotchRect(activity, ret[0], ret[1]);
            rects.add(rect);
            callback.onResult(rects);
        } catch (Throwable e) {
            callback.onResult(null);
        }
    }
}
