/*
 * Static helpers that read app and device details and act on other apps: version code and name,
 * app label, network state, installed packages, launching another app, total memory, CPU hardware
 * name and frequency. They also include an exit dialog and a reflective write to a framework
 * warning flag. No state is kept between calls; methods take a Context when they need the package
 * manager or a system service. Most failures are caught and printed, and the method then returns a
 * fallback such as -1, "", null, "0MB", 0 or false.
 */
package com.xy.sdk.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;

public class AppUtils {

    /**
     * Uses reflection in two separate steps: it makes a PackageParser$Package constructor
     * accessible, then fetches the current ActivityThread and sets its mHiddenApiWarningShown
     * field to true. Each step has its own try, so if the first fails the second still runs, and
     * any failure is only printed.
     */
    public static void disableHiddenApiWarning() {
        try {
            Class.forName("android.content.pm.PackageParser$Package")
                    .getDeclaredConstructor(String.class).setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Class<?> cls = Class.forName("android.app.ActivityThread");
            Method declaredMethod = cls
                    .getDeclaredMethod("currentActivityThread");
            declaredMethod.setAccessible(true);
            Object activityThread = declaredMethod.invoke(null);
            Field mHiddenApiWarningShown = cls
                    .getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }


    /**
     * 获取移动设备本地识别码
     *
     * @return 移动设备本地识别码
     */
    public static String getDeviceId() {
        String serial;
        // Builds a 15-character string: the literal "35" followed by one digit for each of 13
        // Build fields, the last digit of that field's length. For example, a BOARD of length 12
        // adds 2 and a BRAND of length 7 adds 7.
        String m_szDevIDShort =
                "35" + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10)
                        + (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10)
                        + (Build.DISPLAY.length() % 10) + (Build.HOST.length() % 10)
                        + (Build.ID.length() % 10) + (Build.MANUFACTURER.length() % 10)
                        + (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10)
                        + (Build.TAGS.length() % 10) + (Build.TYPE.length() % 10)
                        + (Build.USER.length() % 10);
        UUID deviceUuid;
        try {
            // SERIAL is read by reflection. The UUID uses the hash of the short string as its high
            // 64 bits and the serial's hash as its low 64 bits, so the same fields and serial give
            // the same id on every call.
            serial = Build.class.getField("SERIAL").get(null).toString();
            deviceUuid = new UUID(m_szDevIDShort.hashCode(), serial.hashCode());
        } catch (Exception exception) {
            //无法读取序列号时用随机值
            serial = "serial" + new Random(System.currentTimeMillis()).nextInt();
            // With the random serial from this fallback, the low half of the id comes from a
            // time-seeded random number, so it usually differs between calls.
            deviceUuid = new UUID(m_szDevIDShort.hashCode(), serial.hashCode());
        }

        // UUID.toString gives the 36-character hyphenated form.
        return deviceUuid.toString();
    }

    /**
     * 显示退出对话框
     *
     * @param activity activity窗口
     */
    public static void showExitDialog(final Activity activity) {
        // The positive button, labelled cancel, only dismisses the dialog. The negative button,
        // labelled confirm, finishes the activity and ends the process with System.exit(0).
        Dialog mDialog = new AlertDialog.Builder(activity)
                .setMessage("确定退出游戏？")
                .setPositiveButton("取消",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        activity.finish();
                        System.exit(0);
                    }
                })
                .create();
        mDialog.show();
    }


    /**
     * Gives -1 when this app's own package lookup fails.
     */
    public static int getAppVersionCode(Context context) {
        return getVersionCodeByPackage(context, context.getPackageName());
    }

    /**
     * Returns -1 for an empty name or a package the manager cannot find; otherwise returns the int
     * versionCode.
     */
    private static int getVersionCodeByPackage(Context context, String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            return -1;
        }

        PackageInfo pkgInfo;
        PackageManager pkgMgr = context.getPackageManager();
        try {
            pkgInfo = pkgMgr.getPackageInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            pkgInfo = null;
            e.printStackTrace();
        }
        return pkgInfo == null ? -1 : pkgInfo.versionCode;
    }

    /**
     * 获取应用版本名称
     *
     * @param context
     * @return 当前应用的版本名称
     */
    public synchronized static String getAppVersionName(Context context) {
        // Starts as "" so a failed lookup returns an empty string; a null versionName from the
        // package is returned as null. The method is synchronized on the AppUtils class.
        String versionName = "";

        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi;

            pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return versionName;
    }

    /**
     * 获取应用名称
     */
    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }


    /**
     * 判断当前网路是否连接
     *
     * @param context
     * @return
     */
    public static boolean isNetworkConnected(Context context) {
        // Returns true at the first network whose state is CONNECTED. A missing service, a null or
        // empty array, or no connected entry all give false.
        ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (mConnectivityManager != null) {
            NetworkInfo[] mNetworkInfo = mConnectivityManager.getAllNetworkInfo();
            if (mNetworkInfo != null && mNetworkInfo.length > 0) {
                for (int i = 0; i < mNetworkInfo.length; i++) {
                    if (mNetworkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 检测一系列包名是否已安装，并返回对应的Json数组
     *
     * @param allPkgName
     * @return
     */
    public static String checkAppsInstalled(Context context, String allPkgName) {
        // Takes a JSON array text of package names and returns a JSON array of booleans in the
        // same order. For example, ["a.b","c.d"] with only a.b installed gives [true,false]. Empty
        // input, or text that does not parse as a JSON array, gives "".
        if (TextUtils.isEmpty(allPkgName)) {
            return "";
        }

        // The installed list is read once and reused for every name in the input.
        List<String> allAppsPkgName = getInstalledPackages(context);

        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(allPkgName);

            JSONArray output = new JSONArray();
            for (int i = 0; i < jsonArray.length(); ++i) {
                // optString returns the string form of a non-string element, so it is still
                // compared as text.
                String pkgName = jsonArray.optString(i);
                if (allAppsPkgName.contains(pkgName)) {
                    output.put(true);
                } else {
                    output.put(false);
                }
            }

            return output.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }


    }

    private static List<String> getInstalledPackages(Context context) {
        PackageManager pckMan = context.getPackageManager();
        List<String> packageNames = new ArrayList<>();
        Intent mainStartup = new Intent(Intent.ACTION_MAIN, null);
        mainStartup.addCategory(Intent.CATEGORY_LAUNCHER);
        // GET_UNINSTALLED_PACKAGES also lists apps that were removed but kept their data, so those
        // names count as installed too.
        List<ApplicationInfo> apps = pckMan.getInstalledApplications(
                PackageManager.GET_UNINSTALLED_PACKAGES);
        for (ApplicationInfo app : apps) {
            packageNames.add(app.packageName);
        }
        return packageNames;
    }

    /**
     * Reads the whole package list on each call, so checking many names at once is cheaper through
     * checkAppsInstalled.
     */
    public static boolean isAppInstalled(Context context, String pkgName) {
        return getInstalledPackages(context).contains(pkgName);
    }

    /**
     * Does nothing when the package is not found or has no launcher activity. Otherwise it starts
     * the first MAIN/LAUNCHER activity in that package through an explicit component.
     */
    public static void launchApp(Context context, String pkgName) {
        PackageInfo pi = null;
        try {
            pi = context.getPackageManager().getPackageInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (pi == null) {
            return;
        }
        Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
        resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        resolveIntent.setPackage(pi.packageName);

        List<ResolveInfo> apps = context.getPackageManager().queryIntentActivities(resolveIntent, 0);

        // When the package has several launcher activities, only the first one the query returns
        // is used.
        ResolveInfo ri = apps.isEmpty() ? null : apps.iterator().next();
        if (ri != null) {
            String packageName = ri.activityInfo.packageName;
            String className = ri.activityInfo.name;

            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            ComponentName cn = new ComponentName(packageName, className);

            intent.setComponent(cn);
            context.startActivity(intent);
        }
    }

    /**
     * Reads the first line of /proc/meminfo and takes its second whitespace-separated field as kB,
     * then rounds up to MB. If the read fails, the value stays null and the result is "0MB".
     */
    public static String getTotalMemory(Context context) {
        String memInfoPath = "/proc/meminfo";// 系统内存信息文件
        String memTotalKb = null;
        int totalMb = 0;

        try {
            FileReader localFileReader = new FileReader(memInfoPath);
            BufferedReader localBufferedReader = new BufferedReader(
                    localFileReader, 8192);
            // 读取meminfo第一行中的系统总内存大小
            memTotalKb = localBufferedReader.readLine().split("\\s+")[1];

            localBufferedReader.close();

        } catch (Exception e) {
            e.printStackTrace();
        }


        if (memTotalKb != null) {
            // For example, 3809004 kB / 1024 = 3719.73, which ceil turns into 3720, giving
            // "3720MB".
            totalMb = (int) Math.ceil(Float.valueOf(memTotalKb) / 1024);
        }
        return totalMb + "MB";
    }

    /**
     * Scans every line of /proc/cpuinfo. Returns null when no line contains "Hardware" or when
     * reading fails.
     */
    public static String getCpuHardware() {
        String hardware = null;
        try {
            //读取CPU信息
            InputStream pIn = new FileInputStream("/proc/cpuinfo");
            InputStreamReader ir = new InputStreamReader(pIn);
            BufferedReader input = new BufferedReader(ir);
            String strLine = "";
            while ((strLine = input.readLine()) != null) {
                // Takes the text after the first ':', up to any second ':', trimmed. A later
                // matching line replaces an earlier one.
                if (strLine.contains("Hardware")) {
                    String[] array = strLine.split(":");
                    if (array.length > 1) {
                        hardware = array[1].trim();
                    }
                }
            }
            pIn.close();
        } catch (Exception e) {
            e.printStackTrace();

        }
        return hardware;
    }

    /**
     * 获取CPU当前频率（单位KHZ）
     *
     * @return
     */
    public static int getCpuCurFreq() {
        // Reads cpu0's current scaling frequency in kHz from sysfs. A missing file or an I/O error
        // gives 0; parse errors are not caught here and reach the caller.
        FileReader fr = null;
        BufferedReader br = null;
        try {
            fr = new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq");
            br = new BufferedReader(fr);
            return Integer.parseInt(br.readLine().trim());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Both readers are closed in finally, so this also runs after the successful return
            // above.
            if (fr != null) {
                try {
                    fr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return 0;
    }

}
