/*
 * Static facade that a game drives through its Application and main Activity lifecycle. init reads
 * device and app identifiers, tracks foreground state and blocks on configLatch while a worker
 * thread fetches the encrypted config, then may start crash and ad reporting. onCreate starts
 * services at once or after the phone-state permission result. startSdkServices then fetches
 * settings, starts a one-minute report timer and a five-minute heartbeat, migrates cached accounts
 * and requests a one-key account. onResume, onPause and onDestroy keep the float ball, heartbeat
 * and receivers in step, with shared state held in static fields such as config and settings.
 */
package com.xy.common.xysdk;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.bun.miitmdid.core.JLibrary;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.bugly.crashreport.CrashReport;
import com.xy.common.xysdk.data.XY2BindPhone;
import com.xy.common.xysdk.data.XY2Config;
import com.xy.common.xysdk.data.XY2Settings;
import com.xy.common.xysdk.data.XYAccount;
import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.data.XYUserInfo;
import com.xy.common.xysdk.network.XYJsonCallback;
import com.xy.common.xysdk.ui.ActivityControlReceiver;
import com.xy.common.xysdk.ui.FloatBallHelper;
import com.xy.common.xysdk.ui.OneClickLoginManager;
import com.xy.common.xysdk.ui.XYLoginCenter;
import com.xy.common.xysdk.ui.XYPayCenter;
import com.xy.common.xysdk.util.DensityUtils;
import com.xy.common.xysdk.util.PreferenceUtils;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.widget.AccountDao;
import com.ys.floatingitem.FloatConfig;
import com.ys.floatingitem.FloatPermission;
import com.ys.soul.Soul;
import com.ys.soul.model.Response;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;

public class XYSdk {

    /**
     * Sent with each timer report: "0" after the first activity starts, "1" once every started
     * activity has stopped.
     */
    private static String foregroundFlag = "0";
    /**
     * Set only in the meizu branch of requestFloatBallPermission, when the app details settings
     * page is opened.
     */
    private static boolean overlayPermissionRequested = false;

    public static String gameId, gameType;
    public static XYUserInfo userInfo;
    public static XY2Settings settings;
    public static XY2Config config;

    /**
     * Receivers registered in onCreate, keyed by the Activity's toString() so that onDestroy can
     * find and unregister the one for the same activity.
     */
    private static final Map<String, BroadcastReceiver> receivers = new HashMap<>();
    private static boolean isInitialized;
    /**
     * Records that onResume wanted a heartbeat, so startSdkServices can start one after it creates
     * the handler even if the resume came first.
     */
    private static boolean resumePending = false;
    private static Timer loopTimer;
    /**
     * Created once in startSdkServices; null until then, which is why onResume and onDestroy check
     * it.
     */
    private static HeartbeatHandler handler = null;
    public static boolean isPCLogin = false;


    public static boolean isOtherLogin = false;
    public static boolean isFirstOtherLogin = true;
    private static boolean noticeShowing;


    /**
     * The callback is stored on the XYPayCenter singleton, so each call replaces the previous one.
     */
    public static void setUpateCallBack(com.xy.common.xysdk.a.SwitchCallback ysUpdateCallback) {
        XYPayCenter.instance().xyUpdateCallback = ysUpdateCallback;
    }

    /**
     * Fills device and app identifiers, starts foreground tracking and waits for the SDK config so
     * the ad setup below can read it. login must not be null, since the if unboxes it.
     */
    public static void init(Application context, String gameId, Boolean login) {


        try {
            StringUtils.oaid = com.xy.common.xysdk.util.SdkPrefs.getOaid(context.getApplicationContext());
            // A cached OAID skips the lookup; otherwise StringUtils.oaid is set only when the
            // callback fires, and the callback also caches it for later launches.
            if (TextUtils.isEmpty(StringUtils.oaid) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                //初始化oaid，只支持android9及以上
                JLibrary.InitEntry(context);
                com.xy.common.xysdk.util.OaidHelper oaidHelper = new com.xy.common.xysdk.util.OaidHelper(new com.xy.common.xysdk.util.OaidHelper.OaidCallback() {
                    @Override
                    public void onOaidReceived(String oaid) {
                        StringUtils.oaid = oaid;
                        com.xy.common.xysdk.util.LogUtil.error("===oaid" + oaid);
                        //保存数据
                        com.xy.common.xysdk.util.SdkPrefs.saveOaid(context, oaid);
                    }
                });
                oaidHelper.init(context);
            }
        } catch (Exception e) {
            // A failure in the OAID lookup is only printed, leaving StringUtils.oaid as it was,
            // and initialisation continues.
            e.printStackTrace();
        }


        // The empty-string literal selects the String overload, which stores gameId and reads
        // appid and aid; the crash-report channel below needs those values, so this call must come
        // first.
        init(context, gameId, "");
        Soul.bonfire(false);

        if (login) {
            CrashReport.initCrashReport(context, "YOUR_BUGLY_APP_ID", false);

            // The channel is appid and aid joined by a hyphen, for example appid "100" and aid "7"
            // give "100-7".
            CrashReport.setAppChannel(context, StringUtils.appid + "-" + StringUtils.aid);
            CrashReport.setAppPackage(context, context.getPackageName());
            CrashReport.setAppVersion(context, com.xy.sdk.util.AppUtils.getAppVersionCode(context) + "");

        }

        // Counts started activities to derive foregroundFlag. For example, starting A then B moves
        // the count 0→1→2 and sets "0" on the first step; stopping both moves it 2→1→0 and sets
        // "1" only on the last.
        context.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

            @Override
            public void onActivityStopped(Activity activity) {

                startedActivityCount--;
                if (startedActivityCount == 0) {
                    foregroundFlag = "1";  //应用切到后台
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {

                if (startedActivityCount == 0) {
                    foregroundFlag = "0";  //应用切到前台
                }
                startedActivityCount++;

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

        });

        //sdk 配置获取
        new Thread(new Runnable() {
            @Override
            public void run() {
                // fetchSdkConfig does blocking network I/O, so it runs on its own thread; its
                // finally block counts down configLatch, which the await below depends on.
                fetchSdkConfig(context);
            }
        }).start();

        // Blocks the calling thread until fetchSdkConfig has finished, whether it succeeded or
        // failed; an interrupt is only printed and setup continues, possibly with config still
        // null.
        try {
            configLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // config stays null when the fetch failed, in which case none of the ad SDKs below are
        // initialised.
        if (config != null) {
            //广点通上报
            if (isGDT()) {
                // isGDT reads the id and secret that fetchSdkConfig passes to XYPayCenter.setGDT,
                // which is why this check must come after the latch.
                com.xy.common.xysdk.util.GdtSdk.init(context, XYPayCenter.instance().gdtId, XYPayCenter.instance().gdtSec);
            }


            // Each ad SDK starts only when both its id and its name checks pass; startSdkServices
            // later calls BaiduSdk.start for the same pairs.
            if ((config.isUCAppid() && config.isUCAppname())) {
                com.xy.common.xysdk.util.UcUtil.init(context, config.ucappid, config.ucappname);
                com.xy.common.xysdk.util.UcUtil.launchApp();
            }


            //百度sdk初始化，需要广告方提供的appid和秘钥
            if ((config.isBaiduAppid() && config.isBaiduAppname())) {
                com.xy.common.xysdk.util.LogUtil.info("上报百度 init");
                // The id string is parsed as a long, so a non-numeric baiduappid throws
                // NumberFormatException out of init.
                com.xy.common.xysdk.util.BaiduSdk.init(context, Long.parseLong(config.baiduappid), config.baiduappname);
            }

            if ((config.isBaidusosoAppid() && config.isBaidusosoAppname())) {

                com.xy.common.xysdk.util.LogUtil.info("上报百度凤巢 init");
                com.xy.common.xysdk.util.BaiduSdk.init(context, Long.parseLong(config.baidusosoappid), config.baidusosoappname);
            }
        }


    }


    /**
     * Stores the game identifiers in static fields that fetchSdkConfig and checkUpdate read later,
     * then reads the version name, appid and aid into StringUtils.
     */
    public static void init(Application context, String gameId, String gameType) {


        XYSdk.gameId = gameId;
        XYSdk.gameType = gameType;
        try {
            StringUtils.appVersionName = com.xy.sdk.util.AppUtils.getAppVersionName(context);
            StringUtils.appid = com.xy.common.xysdk.util.AppInfoUtil.getAppKey(context);
            StringUtils.aid = com.xy.common.xysdk.util.AppInfoUtil.getAid(context);

        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup throws, the StringUtils values after the failing call stay
            // unchanged, and the clipboard step still runs.
            e.printStackTrace();
        }


        com.xy.common.xysdk.util.AppInfoUtil.processClipboard(context);


    }


    /**
     * Runs once the phone-state permission question is settled, from onCreate or
     * onRequestPermissionsResult. The steps go in this order: ad SDKs from config, then the
     * network check and settings fetch, the login center, the report timer, the heartbeat, the
     * account migration and the one-key account request.
     */
    private static void startSdkServices(final Activity mContext) {



        if (config != null) {
            // ToutiaoUtil gets appid and aid concatenated with no separator, for example "100" and
            // "7" give "1007".
            if ((config.isTappid() && config.isTappname()))
                com.xy.common.xysdk.util.ToutiaoUtil.init(mContext, config.tappid, StringUtils.appid+StringUtils.aid);

            if ((config.isKappid() && config.isKappname())) {
                //          kuaishou
                com.xy.common.xysdk.util.KuaishouUtil.init(mContext, config.kappid, config.kappname);
            }

            if (config != null) {

                if ((config.isBaiduAppid() && config.isBaiduAppname())) {
                    com.xy.common.xysdk.util.BaiduSdk.start();
                }

                if ((config.isBaidusosoAppid() && config.isBaidusosoAppname())) {

                    com.xy.common.xysdk.util.BaiduSdk.start();
                }

            }
        }
        // Shows a blocking retry dialog when offline; with a network it starts the settings fetch
        // and a second config fetch.
        checkNetworkAndRetry(mContext);

        XYLoginCenter.instance().init(mContext);
        startReportTimer(mContext);

        // The handler keeps only the application context, is created once and is reused by later
        // activities.
        if (handler == null) {
            handler = new HeartbeatHandler(mContext.getApplicationContext());
        }

        // Starts the heartbeat when onResume ran earlier, for instance while the permission prompt
        // was open; the hasMessages(0) check keeps a second chain from starting while one is
        // queued.
        if (resumePending && !handler.hasMessages(0)) {
            handler.sendEmptyMessage(0);
            resumePending = false;
        }

        //后台缓存账号
        List<XYAccount> accountList = PreferenceUtils.getAccountList(mContext);
        // Accounts cached in preferences are copied into AccountDao with the current time, so a
        // later start finds an empty list and copies nothing again.
        if (accountList != null && accountList.size() > 0) {
            for (XYAccount xyAccount : accountList) {
                AccountDao accountDao = new AccountDao(mContext);
                accountDao.saveAccount(new AccountRecord(xyAccount.account,
                        xyAccount.password, System.currentTimeMillis(), "", "", "0"));
            }
        }
        //置空，无论有无账号
        PreferenceUtils.setAccountList(mContext, new ArrayList<XYAccount>());

        //一键登录账号
        Soul.loopGet(StringUtils.AESencryption(mContext, new StringBuilder().append("&isonekeyusername=1"),
                "https://api.gamesdk.example/sdkv2/account/getRegAccount"))
                .execute(new XYJsonCallback<XYCommonResp<EncryptedPayload>>(new TypeToken<XYCommonResp<EncryptedPayload>>() {
                }, mContext) {
                    @Override
                    public void onSuccess(Response<XYCommonResp<EncryptedPayload>> response) {
                        XYCommonResp<EncryptedPayload> resp = response.body();
                        // Only a successful response is decrypted, and the username and password
                        // are used only when both are non-empty.
                        if (response.body().isSuccess()) {
                            String info = StringUtils.AESdecrypt(resp.result.data, resp.result.key);
                            XY2BindPhone xyBindPhone = new Gson().fromJson(info, XY2BindPhone.class);
                            if (!TextUtils.isEmpty(xyBindPhone.onekeyusername) && !TextUtils.isEmpty(xyBindPhone.onekeypassword)) {
                                StringUtils.onekeyusername = xyBindPhone.onekeyusername;
                                StringUtils.onekeypassword = xyBindPhone.onekeypassword;

                                AccountDao accountDao = new AccountDao(mContext);
                                List<AccountRecord> records = accountDao.loadAccounts();
                                // The one-key account is saved locally only when no account is
                                // stored yet, so it is never added to an existing list.
                                if (records == null || records.size() <= 0) {
                                    AccountDao accountDao1 = new AccountDao(mContext);
                                    accountDao1.saveAccount(new AccountRecord(xyBindPhone.onekeyusername, xyBindPhone.onekeypassword,
                                            System.currentTimeMillis(), "", "", "0"));
                                }

                            }
                        }
                        // onSuccess and onError both count down XYLoginCenter.initCountDownLatch,
                        // so whatever waits on it is released whether the request worked or not.
                        XYLoginCenter.instance().initCountDownLatch.countDown();
                    }

                    @Override
                    public void onError(Response<XYCommonResp<EncryptedPayload>> response) {
                        super.onError(response);
                        XYLoginCenter.instance().initCountDownLatch.countDown();
                    }
                });
    }

    /**
     * Called from the game's own permission callback. Code 4097 starts services whatever
     * grantResults hold. Code 4353 goes to GdtSdk only when isGDT is true, and every code is
     * passed to BaiduSdk once for each configured id and name pair.
     */
    public static void onRequestPermissionsResult(Activity context, int requestCode, String[] permissions, int[] grantResults) {

        com.xy.common.xysdk.util.LogUtil.error("onRequestPermissionsResult");
        if (requestCode == XYYOU_PERMISSIONS_REQUEST_READ_PHONE_STATE) {
            startSdkServices(context);
        }

        //广点通权限
        if (isGDT() && 4353 == requestCode) {
            com.xy.common.xysdk.util.GdtSdk.onRequestPermissionsResult(context, requestCode, permissions, grantResults);
        }

        if (config != null) {
            if ((config.isBaiduAppid() && config.isBaiduAppname())) {
                com.xy.common.xysdk.util.LogUtil.error("baidu onRequestPermissionsResult");
                com.xy.common.xysdk.util.BaiduSdk.onRequestPermissionsResult(requestCode, permissions, grantResults);

            }
            if ((config.isBaidusosoAppid() && config.isBaidusosoAppname())) {
                com.xy.common.xysdk.util.LogUtil.error("baidu onRequestPermissionsResult");
                com.xy.common.xysdk.util.BaiduSdk.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }

        }


    }

    /**
     * Shared by onCreate's permission request and onRequestPermissionsResult; the two must match
     * for services to start after the prompt.
     */
    public static final int XYYOU_PERMISSIONS_REQUEST_READ_PHONE_STATE = 4097;
    public static final int XYYOU_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 4098;
    public static final int XYYOU_PERMISSIONS_REQUEST_OR_CODE_LOGIN = 4102;


    public static void exit(Activity context) {
        com.xy.sdk.util.AppUtils.showExitDialog(context);
    }

    /**
     * When offline, the reconnect button dismisses the dialog and calls this method again,
     * repeating until a network is found or the user exits.
     */
    private static void checkNetworkAndRetry(final Activity activity) {
        boolean networkConnected = StringUtils.isNetworkConnected(activity);
        if (!networkConnected) {
            final AlertDialog dialog = new AlertDialog.Builder(activity).create();
            // setContentView runs after show(), so the custom layout replaces the default dialog
            // content; the dialog cannot be cancelled.
            dialog.show();
            dialog.setCancelable(false);
            Window window = dialog.getWindow();
            dialog.setContentView(com.xy.common.xysdk.util.ResUtil.getIdentifier(activity, "layout", "xyyou_dialog_select"));
            TextView mContent = window.findViewById(com.xy.common.xysdk.util.ResUtil.getIdentifier(activity, "id", "xyyou_tv_content_dialog"));
            TextView mOk = window.findViewById(com.xy.common.xysdk.util.ResUtil.getIdentifier(activity, "id", "xyyou_tv_ok_dialog"));
            TextView mCancel = window.findViewById(com.xy.common.xysdk.util.ResUtil.getIdentifier(activity, "id", "xyyou_tv_cancel_dialog"));
            mOk.setText("退出");
            mCancel.setText("重连");
            com.xy.common.xysdk.util.ViewStyleUtils.setTextStyle(mCancel, XYTheme.buttonSize, XYTheme.buttonColor);

            mCancel.setBackground(com.xy.common.xysdk.util.ViewStyleUtils.createCornerDrawable(activity, mCancel, 0, 0, XYTheme.mainColor, 0, 0, 0, XYTheme.UIRadius));
            mContent.setText("网络断开，请打开网络");
            mCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    checkNetworkAndRetry(activity);
                }
            });
            // Exit finishes the activity and then ends the whole process with System.exit(0).
            mOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    activity.finish();
                    System.exit(0);
                }
            });
        } else {
            fetchSdkSettings(activity);
            // This fetch refreshes config again; configLatch counts down only from one, so this
            // second countDown has no further effect.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    fetchSdkConfig(activity.getApplication());
                }
            }).start();
        }
    }

    /**
     * @param context 游戏mainActivity
     */
    public static void onCreate(Activity context) {
        StringUtils.gameActivity = context;
        // On API 23 and higher without READ_PHONE_STATE, services wait for the result that arrives
        // through onRequestPermissionsResult with code 4097; below API 23 they start at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!(context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)) {
                context.requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, XYSdk.XYYOU_PERMISSIONS_REQUEST_READ_PHONE_STATE);
            } else {
                startSdkServices(context);
            }
        } else {
            startSdkServices(context);
        }

        //广点通模块初始化
        com.xy.common.xysdk.util.GdtSdk.onCreate(context);


        // A new receiver is registered on every onCreate and kept under this activity's toString()
        // key; onDestroy must get the same activity to unregister it.
        ActivityControlReceiver activityControlReceiver = new ActivityControlReceiver(context);
        IntentFilter filter = new IntentFilter("activity_control");
        // From Android 13 registration takes an export flag; RECEIVER_NOT_EXPORTED limits the
        // "activity_control" broadcast to senders inside this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(activityControlReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(activityControlReceiver, filter);
        }
        receivers.put(context.toString(), activityControlReceiver);

    }


    /**
     * onResume() 方法里检查心跳包 handler
     *
     * @param context 游戏mainActivity
     */
    public static void onResume(final Activity context) {




        com.xy.common.xysdk.util.KuaishouUtil.onResume(context); //用于页面复活的统计量
        // Marks the resume so that startSdkServices can start the heartbeat if the handler does
        // not exist yet; when it does exist, a heartbeat is sent now unless one is already queued.
        resumePending = true;
        if (handler != null && !handler.hasMessages(0)) {
            handler.sendEmptyMessage(0);
        }

        // new Handler() binds to the calling thread's Looper, so this must run on the main thread.
        // After 500 ms the float ball is rebuilt for a logged-in user when ball_show is "1", and
        // the try also catches settings not having been loaded yet.
        new Handler().postDelayed(new Runnable() {

            public void run() {

                if (StringUtils.isLogined) {
                    try {
                        if (settings.ball_show != null && TextUtils.equals(settings.ball_show, "1")) {
                            FloatBallHelper.clearFloatItem();
                            FloatBallHelper.show(context);
                            FloatBallHelper.showFloatItem();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        }, 500);

        //广点通统计
        if (isGDT()) {
            com.xy.common.xysdk.util.GdtSdk.onResume(context);
        }

        //   Toutiao
        com.xy.common.xysdk.util.ToutiaoUtil.onResume(context);


    }


    /**
     * True only when both the id and the secret held by XYPayCenter are non-empty; fetchSdkConfig
     * fills them.
     */
    public static boolean isGDT() {
        if (TextUtils.isEmpty(XYPayCenter.instance().gdtId) || TextUtils.isEmpty(XYPayCenter.instance().gdtSec))
            return false;
        else
            return true;
    }


    public static void onPause(Activity context) {


        com.xy.common.xysdk.util.KuaishouUtil.onPause(context);//用于页面回退的统计量上报,此处调用onPause
        // Saves the position only while the ball is shown; x is the screen width minus dip2px(50).
        // For example, if dip2px(50) returns 150 on a 1080 px wide screen, x is 930, and a
        // half-hidden ball also gets dip2px(25) added to its y.
        if (FloatConfig.isShowing && FloatBallHelper.getFloatItem() != null) {
            if (FloatConfig.isHalfHidden) {
                FloatBallHelper.saveFloatPosition(context, FloatConfig.getScreenWidth(context) - DensityUtils.dip2px(context, 50), FloatBallHelper.getFloatItem().getPositionY() + DensityUtils.dip2px(context, 25));
            } else {
                // When useLastX is set, the last recorded x is kept instead of the width-based x.
                if (FloatConfig.useLastX) {
                    FloatBallHelper.saveFloatPosition(context, FloatConfig.lastX, FloatBallHelper.getFloatItem().getPositionY());
                } else {
                    FloatBallHelper.saveFloatPosition(context, FloatConfig.getScreenWidth(context) - DensityUtils.dip2px(context, 50), FloatBallHelper.getFloatItem().getPositionY());
                }
            }
        }
        // Cleared after saving, so the next pause applies the half-hidden offset only if
        // FloatConfig sets the flag again.
        FloatConfig.isHalfHidden = false;

        //Toutiao
        com.xy.common.xysdk.util.ToutiaoUtil.onPause(context);
    }

    public static void onDestroy(Activity context) {
        // The timer and the handler are absent until startSdkServices ran, for example while the
        // phone-state permission is still pending.
        if (loopTimer != null)
            loopTimer.cancel();

        com.xy.common.xysdk.util.ToastUtil.showLoading(context);
        // Failures while unregistering are caught, so the heartbeat removal and
        // XYLoginCenter.onDestroy below still run.
        try{
            String key = context.toString();
            context.unregisterReceiver(receivers.get(key));
            receivers.remove(key);
        }catch (Exception e){
            e.printStackTrace();
        }
        // Removing message 0 ends the heartbeat chain, because each handled message is what
        // schedules the next one.
        if (handler != null)
            handler.removeMessages(0);
        XYLoginCenter.instance().onDestroy(context);
    }


    /**
     * Open an alert window permission management interface for the user to open the
     * alert window permission.
     */
    public static void requestAlertWindowPermission(Activity context) {
        // Below API 23 nothing happens. On newer versions the meizu check runs first, then the
        // overlay settings screen for this package opens with request code 272; if starting it
        // throws, a toast tells the user to enable the permission by hand.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestFloatBallPermission(context);
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                intent.setData(Uri.parse("package:" + context.getPackageName()));
                context.startActivityForResult(intent, REQUEST_ALERT_WINDOW_PERMISSION);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "请点击【权限管理】-打开【悬浮窗】权限", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 判断权限是否已开启
     *
     * @param context
     * @return
     */
    public static boolean hasPermissionOnActivityResult(Context context) {
        return FloatPermission.hasPermission(context);
    }

    /**
     * 检查更新
     *
     * @param activity
     */
    public static void checkUpdate(Activity activity, String versionName) {
        boolean isDebug = false;
        // Uses the gameId and gameType stored by init, with debug mode off.
        new UpdateChecker(activity, isDebug).check(XYSdk.gameId, XYSdk.gameType);

    }

    /**
     * Request code given to startActivityForResult in requestAlertWindowPermission, which the
     * game's onActivityResult can match.
     */
    public static final int REQUEST_ALERT_WINDOW_PERMISSION = 272;
    public static final int FLAG_SCANQCODE = 20109;

    /**
     * 显示悬浮球
     *
     * @param context
     */
    public static void getFloatBall(Activity context) {
        // The same clear, show, showFloatItem sequence that onResume runs, but without the login
        // or ball_show checks.
        FloatBallHelper.clearFloatItem();
        FloatBallHelper.show(context);
        FloatBallHelper.showFloatItem();

    }


    /**
     * Fetches the settings asynchronously, and XYPayCenter.initConfig runs with gameId whatever
     * the outcome. On failure the "default" theme is applied and settings keeps its earlier value.
     * The context is cast to Activity, so callers must pass one, as checkNetworkAndRetry does.
     */
    private static void fetchSdkSettings(final Context context) {

        Soul.loopGet(StringUtils.AESencryption(context, new StringBuilder()
                , "https://api.gamesdk.example/sdkv2/sdkinit/sdkSettings"))
                .execute(new XYJsonCallback<XYCommonResp<EncryptedPayload>>(new TypeToken<XYCommonResp<EncryptedPayload>>() {
                }, context) {
                    @Override
                    public void onSuccess(Response<XYCommonResp<EncryptedPayload>> response) {
                        XYCommonResp<EncryptedPayload> resp = response.body();

                        if (response.body().isSuccess()) {
                            String info = StringUtils.AESdecrypt(resp.result.data, resp.result.key);

                            com.xy.common.xysdk.util.LogUtil.debug("info:" + info);
                            // settings is replaced before initShowWindow and handleAutoLogin,
                            // which both read it.
                            settings = new Gson().fromJson(info, XY2Settings.class);
                            XYLoginCenter.instance().applyTheme(context, settings.XYTheme);
                            initShowWindow();
                            handleAutoLogin((Activity) context);

                        } else {
                            XYLoginCenter.instance().applyTheme(context, "default");
                        }
                        XYPayCenter.instance().initConfig((Activity) context, gameId);
                    }

                    @Override
                    public void onError(Response<XYCommonResp<EncryptedPayload>> response) {
                        super.onError(response);
                        XYLoginCenter.instance().applyTheme(context, "default");
                        XYPayCenter.instance().initConfig((Activity) context, gameId);
                    }
                });

    }

    //  一键登录
    private static void handleAutoLogin(Activity activity) {
        // "0" disables auto login and "1" starts the one-click pre-login; any other value does
        // nothing.
        if (settings.autologin.equals("0")) {
            return;
        }

        if (settings.autologin.equals("1")) {

            OneClickLoginManager.getInstance().preLogin(activity);
        } else if (settings.autologin.equals("2")) {
        }
    }

    /**
     * Starts at one; fetchSdkConfig counts it down in finally and init awaits it, so only the
     * first countDown matters.
     */
    private static CountDownLatch configLatch = new CountDownLatch(1);

    /**
     * Changed only by the lifecycle callbacks registered in init, which Android calls on the main
     * thread.
     */
    private static int startedActivityCount = 0;


    /**
     * Runs synchronously on a worker thread. The query string is built inside a try, so a failure
     * partway keeps the pairs added so far and the request still goes out.
     */
    private static void fetchSdkConfig(Application context) {

        String sb = "";

        try {
            sb += ("&bd_vid=" + StringUtils.bdVid);
            sb += ("&design_id=" + StringUtils.desginId);
            sb += ("&aid=" + StringUtils.aid);
            sb += ("&appid=" + StringUtils.appid);
            sb += ("&version=13.37");
            sb += ("&model=" + Build.MODEL);
            sb += ("&package=" + context.getPackageName());
            sb += ("&packageVersion=" + com.xy.sdk.util.AppUtils.getAppVersionName(context));
            sb += ("&gameid=" + XYSdk.gameId);
            sb += ("&etype=android");
            sb += ("&oaid=" + StringUtils.oaid);

        } catch (Exception e) {
            e.printStackTrace();

        }

        try {
            // execute() blocks until the response arrives, which is why callers start this on a
            // new Thread.
            okhttp3.Response response = Soul.loopGet(StringUtils.AESencryption(sb, "https://api.gamesdk.example/sdkv2/sdkinit/sdkConfig"))
                    .execute();
            JSONObject json = new JSONObject(response.body().string());
            JSONObject result = json.optJSONObject("result");
            Gson gson = new Gson();
            // The payload is decrypted from result field "o" with result field "t" as the key; a
            // missing result object throws and leaves config unchanged.
            String infoS = StringUtils.AESdecrypt(result.optString("o"), result.optString("t"));
            // the config carries service secrets, so its content is not logged
            com.xy.common.xysdk.util.LogUtil.debug("config info loaded");
            config = gson.fromJson(infoS, XY2Config.class);
            OneClickLoginManager.getInstance().initTySdk(context);

            // The id and name are copied to XYPayCenter only when both are present, and isGDT
            // depends on them later.
            if (config.isGDTAppid() && config.isGDTAppname()) {
                XYPayCenter.instance().setGDT(config.gdtappid, config.gdtappname);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            // Counted down in finally, so init's await returns even when the request or the
            // parsing failed.
            configLatch.countDown();
        }

    }

    /**
     * 1：支付弹窗 2：登录弹窗 3：悬浮球
     * 默认无弹窗
     */
    public static void initShowWindow() {

        // Flags are set only when public_show is "1" and a trigger list exists. For example,
        // trigger ["1","3"] enables the pay and float-ball windows and leaves the login flag
        // untouched; unknown entries are ignored, and nothing here sets a flag back to false.
        if (settings.trigger != null && settings.public_show.equals("1")) {


            if (settings.trigger.size() > 0) {
                for (int i = 0; i < settings.trigger.size(); i++) {
                    switch (settings.trigger.get(i)) {
                        case "1":      //1：支付弹窗
                            StringUtils.isPayShowWindow = true;
                            break;
                        case "2":      //2：登录弹窗
                            StringUtils.isLoginShowWindow = true;
                            break;
                        case "3":      //3：悬浮球
                            StringUtils.isFloatBallShowWindow = true;
                            break;

                    }

                }
            }

        }

    }

    /**
     * Each message 0 sends one heartbeat and schedules the next 300000 ms (five minutes) later, so
     * one queued message keeps the chain alive until removeMessages(0).
     */
    private  static class HeartbeatHandler extends Handler {
        /**
         * A weak reference lets the context be collected; once it is, get() returns null and
         * sendHeartbeat receives null.
         */
        private WeakReference<Context> contextRef;

        HeartbeatHandler(Context context) {
            this.contextRef = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            Context context = contextRef.get();
            XYLoginCenter.instance().sendHeartbeat(context);
            sendEmptyMessageDelayed(0, 300000L);
        }

    }


    /**
     * When agreementSet is "2" and the stored agreement value is still 0, the agreement screen
     * comes first; otherwise control goes straight to showNotice.
     */
    public static void showUserAgreement(Activity activity) {
        if (settings != null && settings.agreementSet != null && settings.agreementSet.equals("2")
                && PreferenceUtils.getUserAgreem(activity) == 0) {
            XYLoginCenter.instance().userAgreement(activity);
        } else {
            showNotice(activity);
        }

    }


    /**
     * Works as a two-step toggle. The first call opens the notice when notice_show is "1" and sets
     * noticeShowing. The next call sees the flag, logs in if isUserAgreem is set and clears the
     * flags. With no notice, login happens on the first call.
     */
    public static synchronized void showNotice(final Activity activity) {
        if (noticeShowing) {
            if (StringUtils.isUserAgreem) {
                XYLoginCenter.instance().xyLogin(activity, null);
                StringUtils.isUserAgreem = false;
            }
            noticeShowing = false;
            return;
        }

        if (settings !=null && settings.notice_show != null && settings.notice_show.equals("1")) {
            XYLoginCenter.instance().openNotice(activity);
            noticeShowing = true;
        } else {
            if (StringUtils.isUserAgreem) {
                XYLoginCenter.instance().xyLogin(activity, null);
                StringUtils.isUserAgreem = false;
            }

        }
    }


    /**
     * Restarts the minute report: the start time is reset and any earlier timer is cancelled, so
     * only one runs. A daemon timer then reports first after 100 ms and every 60000 ms after that.
     */
    public static void startReportTimer(final Context context) {
        StringUtils.startTime = StringUtils.getTimeSeconds();
        if (loopTimer != null) {
            loopTimer.cancel();
        }
        loopTimer = new Timer(true);
        TimerTask task = new TimerTask() {
            public void run() {
                // With no user or no user id the report sends an empty id; the current
                // foregroundFlag goes with every report.
                if (userInfo== null) {
                    StringUtils.openisclick(context, "2", "", foregroundFlag,"");
                } else if (userInfo.id == null){
                    StringUtils.openisclick(context, "2", "", foregroundFlag,"");
                }else {
                    StringUtils.openisclick(context, "2", XYSdk.userInfo.id, foregroundFlag,"");
                }


            }
        };
        loopTimer.schedule(task, 100, 1000*60);
    }


    /**
     * Only a manufacturer whose lowercased name is "meizu" gets extra handling. On API 23 and
     * higher without overlay permission, it shows a toast and opens the app details screen with
     * request code 400; every other maker falls through.
     */
    public static void requestFloatBallPermission(final Activity activity) {
        String manufacturer = Build.MANUFACTURER;
        manufacturer = manufacturer.toLowerCase();
        switch (manufacturer) {
            case "meizu":
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!Settings.canDrawOverlays(activity)) {
                        overlayPermissionRequested = true;
                        Toast.makeText(activity, "请点击【权限管理】-打开【悬浮窗】权限", Toast.LENGTH_LONG).show();
                        // 若未授权，则请求权限
                        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.parse("package:" + activity.getPackageName()));
                        activity.startActivityForResult(intent, 400);
                    }
                }
                break;

            default:
                break;
        }
    }

}
