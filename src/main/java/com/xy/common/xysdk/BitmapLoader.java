package com.xy.common.xysdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;

/**
 * 加载assets中的主题图片
 * Images are read from assets/&lt;themeStyle&gt;/&lt;name&gt;; a name the theme folder lacks is read
 * from assets/default/&lt;name&gt;.
 */
public class BitmapLoader {

    /**
     * Asset folder of the current theme.
     */
    public static String themeStyle = "default";

    /**
     * Returns null when neither the theme folder nor the default folder holds the image.
     */
    public static Bitmap loadBitmap(Context context, String name) {
        // decodeStream gives null for data it cannot decode, so a broken theme image also falls
        // back to the default folder.
        Bitmap bitmap = decode(context, themeStyle + "/" + name);
        if (bitmap == null) {
            // With themeStyle "default" this reads the same path a second time.
            bitmap = decode(context, "default/" + name);
        }
        return bitmap;
    }

    public static Drawable loadDrawable(Context context, String name) {
        return new BitmapDrawable(context.getResources(), loadBitmap(context, name));
    }

    private static Bitmap decode(Context context, String path) {
        InputStream in = null;
        try {
            in = context.getAssets().open(path);
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        } finally {
            // Closed in finally, so the asset stream is released after a failed decode too.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
