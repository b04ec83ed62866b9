/*
 * Captures an activity's window as a bitmap and saves bitmaps as JPEG files. captureScreen copies
 * the decor view's drawing cache and then releases the cache. saveBitmap writes the image into a
 * "gamesnap" folder on external storage under a timestamped name. It then broadcasts a media-scan
 * request so that gallery apps can list the file. It returns whether compression succeeded.
 */
package com.xy.common.xysdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

/**
 * @desc 截屏工具类
 */

public class ScreenshotUtil {

    /**
     * 截取屏幕
     */
    public static Bitmap captureScreen(Activity mContext) {
        View cv = mContext.getWindow().getDecorView();
        // The copy is made before the cache is disabled and destroyed, since the cached bitmap
        // belongs to the view and those calls release it.
        cv.setDrawingCacheEnabled(true);
        cv.buildDrawingCache();
        Bitmap bmp = cv.getDrawingCache();
        Bitmap screenBmp = null;
        if (null != bmp) {
            // The view must already be measured. A width or height of 0 makes createBitmap throw
            // IllegalArgumentException.
            screenBmp = Bitmap.createBitmap(bmp, 0, 0, cv.getMeasuredWidth(), cv.getMeasuredHeight());
        }
        cv.setDrawingCacheEnabled(false);
        cv.destroyDrawingCache();
        return screenBmp;
    }
    /**
     * 保存bitmap
     * @param bitmap
     * @return
     */

    public static boolean saveBitmap(Context mContext,Bitmap bitmap) {
        boolean isSuccess=false;
        String pathFile= Environment.getExternalStorageDirectory().getAbsolutePath()+ File.separator+"gamesnap";
        File file = new File(pathFile);
        if(!file.exists()){
            // mkdir creates only the last folder, and its result is not checked. If the folder is
            // missing, opening the stream fails and the method returns false.
            file.mkdir();
        }
        // The millisecond timestamp gives names such as gamesnap123.jpg, so files saved in
        // different milliseconds never overwrite each other.
        String name="gamesnap"+System.currentTimeMillis()+".jpg";
        File fileTemp = new File(file,name);
        try {
            try (FileOutputStream out = new FileOutputStream(fileTemp)) {
                // Quality is 60 out of 100. try-with-resources closes the stream even if
                // compression throws.
                isSuccess=bitmap.compress(Bitmap.CompressFormat.JPEG, 60, out);
                out.flush();
            }

            //通知媒体库扫描新文件，让图库可以实时显示图片
            Uri uri=Uri.fromFile(fileTemp);
            // The scan request is sent only if writing the file did not throw.
            mContext.sendBroadcast(new Intent( Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,uri));
        } catch (Exception e) {

            e.printStackTrace();
        }
        return isSuccess;
    }
}
