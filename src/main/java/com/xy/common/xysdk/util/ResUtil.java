/*
 * Looks up resource ids by name in the app's own package. getInstance refreshes static fields
 * (application context, Resources, package name) from the given context on every call. It then
 * returns one shared instance, created lazily by the Holder class. Lookups read those static
 * fields, so any getInstance call with a non-null context prepares them.
 */
package com.xy.common.xysdk.util;

import android.content.Context;
import android.content.res.Resources;

public class ResUtil {

    /**
     * Shared by every caller and overwritten by each getInstance that receives a non-null context.
     * A null context keeps the earlier values.
     */
    private static Context appContext ;
    private static Resources  resources ;
    private static String packageName ;
    private ResUtil (){}
    /**
     *  Description 调用此方法初始化一些必须参数
     *  @param context
     *
     */
    private static void init (Context context){
        if(context != null){
            // Keeping the application context means this static field never holds an Activity.
            appContext = context.getApplicationContext();
            resources = appContext.getResources();
            packageName = appContext.getPackageName();
        }
    }
    private static class Holder{
        private static ResUtil  instance = new ResUtil();
    }
    /**
     * Description 单例模式获取ResUtil实例，并用传入的context初始化。
     *  @return
     *
     */
    public static ResUtil getInstance(Context context){
        init(context);
        return Holder.instance;
    }

    public int getIdentifier(String resType, String imageName) {
        if(resources != null){
            return resources.getIdentifier(imageName, resType, packageName);
        }
        // Returns 0 before any successful init. Resources.getIdentifier also returns 0 when the
        // name is not found.
        return 0;
    }

    public static int getIdentifier(Context context, String resType, String imageName) {
        // Example: getIdentifier(ctx, "id", "tv_content") returns the id of the view named
        // tv_content in the app's package.
        return getInstance(context).getIdentifier(resType,imageName);
    }
}
