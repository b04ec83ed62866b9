/*
 * Reads app identifiers from the manifest and matches attribution parameters found on the
 * clipboard. getAppKey and getAid first ask ManifestReader, and fall back to integer meta-data.
 * processClipboard gets the marker-wrapped tokens from readClipboardTokens and passes them in
 * order to applyClipboardParams. That method parses each token as a query-style string and accepts
 * it when its app and aid match StringUtils.appid and StringUtils.aid. An accepted string sets
 * StringUtils.bdVid and desginId and is saved under "bdVid", so the next call to processClipboard
 * tries the saved string before the clipboard.
 */
package com.xy.common.xysdk.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * @desc AppInfo工具类
 */

public class AppInfoUtil {

    /**
     * 从Manifest获取AppKey
     *
     * @param context
     * @return
     * @throws PackageManager.NameNotFoundException
     */
    public static String getAppKey(Context context) throws PackageManager.NameNotFoundException {
        String appKey = "";
        appKey = ManifestReader.getAppKey(context);
        if (!StringUtils.isEmpty(appKey))
            return appKey;
        ApplicationInfo appInfo = context.getPackageManager()
                .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        // The fallback reads the key as an integer meta-data entry and turns it into decimal text.
        // A missing entry gives "0", because Bundle.getInt defaults to 0.
        appKey = "" + appInfo.metaData.getInt("XOPENSDK_APPKEY");
        return appKey;
    }

    public static String getAid(Context context) throws PackageManager.NameNotFoundException {
        String aid = "";

        aid = ManifestReader.getAid(context);
        if (!StringUtils.isEmpty(aid))
            return aid;
        ApplicationInfo appInfo = context.getPackageManager()
                .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        // With no meta-data at all, aid stays "". A missing AID entry gives "0".
        if (appInfo.metaData != null)
            aid = String.valueOf(appInfo.metaData.getInt("AID"));

        return aid;
    }


    /**
     * 处理剪贴板匹配逻辑
     *
     * @param context
     */
    public static void processClipboard(Context context) {

        // The saved value is the whole parameter string that applyClipboardParams last accepted,
        // not only the bd_vid.
        String localBdVid = (String) SpUtil.get(context, "bdVid", "");
        //读取本地matchInfo和读取剪切板并解析数据
        ArrayList<String> clipboardParamsMap = readClipboardTokens(context);


        boolean match = false;
        //检测本地记录的旧的参数是否还有效, 无效则使用剪切板的
        if (StringUtils.isEmpty(localBdVid)) {
            if (clipboardParamsMap != null && clipboardParamsMap.size() > 0) {
                for (String token : clipboardParamsMap) {
                    match = applyClipboardParams(context, token);
                    if (match)
                        break;
                }
            }

        } else {
            // The saved string fails once appid or aid differs from the values it was saved with.
            // The clipboard tokens are then tried in order until one matches.
            match = applyClipboardParams(context, localBdVid);
            if (!match) {
                if (clipboardParamsMap != null && clipboardParamsMap.size() > 0) {
                    for (String token : clipboardParamsMap) {
                        match = applyClipboardParams(context, token);
                        if (match)
                            break;
                    }
                }
            }
        }

    }

    /**
     * 读取剪切板数据
     *
     * @param context
     * @return
     */
    public static ArrayList<String> readClipboardTokens(Context context) {
        // The method returns an empty list rather than null when the clipboard has no clip or no
        // matching items.
        ArrayList<String> tokens = new ArrayList<>();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard.getPrimaryClip(); //获取剪切板中的数据
        if (clip != null && clip.getItemCount() > 0) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                try {
                    // An item without text makes getText() return null, so toString throws; the
                    // empty catch then skips that item.
                    String clipboardInfo = clip.getItemAt(i).getText().toString();
                    // Example: "kyxy::app=1&aid=2::kyxy" yields "app=1&aid=2". replace removes
                    // every occurrence of the markers, not only the ones at the two ends.
                    if (clipboardInfo.startsWith("kyxy::") && clipboardInfo.endsWith("::kyxy")) {

                        //提取参数
                        String bdClipboardInfo = clipboardInfo
                                .replace("kyxy::", "")
                                .replace("::kyxy", "");

                        // A token found in several clip items is kept once, in the order it was
                        // first seen.
                        if (!tokens.contains(bdClipboardInfo)) {
                            tokens.add(bdClipboardInfo);
                        }
                    }
                } catch (Exception e) {

                }
            }
        }
        return tokens;
    }

    public static boolean applyClipboardParams(Context context, String params) {
        HashMap<String, String> paramsMap = new HashMap<>();
        if (!StringUtils.isEmpty(params)) {
            // Example: "app=5&aid=7&bd_vid=abc" becomes {app=5, aid=7, bd_vid=abc}. A pair without
            // '=' or with an empty value is dropped. A value that contains '=' is cut at that '='.
            // A repeated key keeps its last value.
            String[] kvs = params.split("&");
            for (String kv : kvs) {
                String[] kvStr = kv.split("=");
                if (kvStr.length > 1) {
                    paramsMap.put(kvStr[0], kvStr[1]);
                }
            }
            // StringUtils.appid must be non-null before this call, and both fields must match
            // exactly.
            if (StringUtils.appid.equals(paramsMap.get("app")) && StringUtils.aid.equals(paramsMap.get("aid"))) {
                if (paramsMap.containsKey("bd_vid"))
                    StringUtils.bdVid = paramsMap.get("bd_vid");
                if (paramsMap.containsKey("desgin_id"))
                    StringUtils.desginId = paramsMap.get("desgin_id");

                // The raw parameter string is stored, so it is parsed again on the next run.
                SpUtil.put(context, "bdVid", params);
                return true;
            }
        }
        return false;
    }
}
