/*
 * Shows a non-cancelable in-game update dialog. The dialog either offers to download a new game
 * package or, when an earlier download is recorded in SdkPrefs, offers to install it. onCreate
 * copies the download URL and expected MD5 from the Intent into static StringUtils fields, then
 * picks showInstallDialog or showUpdateDialog based on the stored APK path. The update button goes
 * through a storage permission check to startDownload, whose DownloadTask listener moves the same
 * dialog views through progress and completion to an install button. The install button instead
 * runs checkDownloadedFile, which installs a verified file from the public apkDownloads folder or
 * deletes it and falls back to the update dialog.
 */
package com.xy.common.xysdk.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.xy.common.xysdk.DownloadTask;
import com.xy.common.xysdk.UpdateChecker;
import com.xy.common.xysdk.XYSdk;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.util.LogUtil;
import com.xy.common.xysdk.util.ResUtil;
import com.xy.common.xysdk.util.SdkPrefs;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.ViewStyleUtils;
import com.xy.common.xysdk.widget.XY_SpringProgressView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Timer;
import java.util.TimerTask;

public class DownloadUpActivity extends BaseControlActivity {

    /**
     * Holds the activity itself; it is the Context for dialog building, inflation and ResUtil
     * lookups, and it is cast back to Activity for the permission request.
     */
    private Context context;

    private View backgroundView;
    private RelativeLayout mainLayout;
    private RelativeLayout downloadingLayout;
    private RelativeLayout showTextLayout;
    private TextView percentText;
    private XY_SpringProgressView progressView;
    private TextView titleText;
    private TextView contentText;
    private TextView sizeText;
    private TextView contextText;
    private TextView actionButton;
    /**
     * Tip lines that startTipRotation writes into contentText, one every four seconds; tipIndex
     * walks through them and wraps at tips.length.
     */
    String[] tips = new String[]{"全力下载中，请耐心等待！",
            "泡杯茶的功夫，就更新八九不离十了~",
            "人生就是打怪升级、打怪升级、打怪打怪打怪…",
            "休息、休息一下~~", "做人呢，开心最重要，找到懂我的兄弟最开心。"};

    private View dialogView;
    /**
     * One dialog field serves both flows: showInstallDialog always replaces it, while
     * showUpdateDialog reuses it only when the tip timer also exists.
     */
    AlertDialog dialog = null;
    /**
     * Static, so the start time of the latest download is shared across instances; startDownload
     * sets it and onComplete reads it to report elapsed seconds.
     */
    private static long downloadStartTime;
    /**
     * 后台下载器引用
     */
    private DownloadTask downloader;
    static AlertDialog sharedDialog;
    /**
     * Only startTipRotation creates this, so a null value tells showUpdateDialog that the current
     * dialog came from showInstallDialog; onDestroy cancels it.
     */
    Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResUtil.getIdentifier(this, "layout", "activity_download_up"));
        context = this;
        //数据初始化
        StringUtils.downloadUrl = getIntent().getStringExtra("downloadUrl");
        // The URL and MD5 live in static StringUtils fields so that onRequestPermissionsResult,
        // checkDownloadedFile and the install-dialog fallback can read them later without the
        // Intent.
        StringUtils.fileMd5 = getIntent().getStringExtra("fileMd5");
        // A non-empty stored APK path means an earlier download was recorded, so the install
        // prompt is shown instead of the update prompt.
        storedApkPath = SdkPrefs.getApkFilePath(DownloadUpActivity.this);
        if (!storedApkPath.equals("") || storedApkPath == null) {
            showInstallDialog();
        } else {
            showUpdateDialog(StringUtils.downloadUrl, StringUtils.fileMd5);
        }
    }

    /**
     * Builds the dialog views on the first call, or when the current dialog came from
     * showInstallDialog, then shows the prompt if it is not already visible. The view fields found
     * here are later rewritten by startDownload and its listener, so this or showInstallDialog
     * must run before any download starts.
     */
    private void showUpdateDialog(final String downloadUrl,final String fileMd5) {
        //第一步，初始化dialog
        // The install dialog is built without the tip timer; it gives way to the update prompt.
        if (dialog == null || timer == null) {
            if (dialog != null)
                dialog.dismiss();
            dialog = new AlertDialog.Builder(context).create();
            dialog.setCancelable(false);
            // The transparent window lets the background image and the rounded mainLayout form the
            // visible shape of the dialog.
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            //“发现新版本”的UI界面
            dialogView = LayoutInflater.from(context).inflate(
                    ResUtil.getIdentifier(context, "layout", "xyyou2_update"), null);

            backgroundView = dialogView.findViewById(ResUtil.getIdentifier(context, "id", "xy_view_bg_update"));

            mainLayout = (RelativeLayout) dialogView.findViewById(ResUtil.getIdentifier(context, "id", "xy_rl_mainUI_update"));
            downloadingLayout = (RelativeLayout) dialogView.findViewById(ResUtil.getIdentifier(context, "id", "xy_rl_downloading_update"));

            showTextLayout = (RelativeLayout) dialogView.findViewById(ResUtil.getIdentifier(context, "id", "xy_rl_showtext_update"));
            percentText = (TextView) dialogView.findViewById(ResUtil.getIdentifier(context,"id", "xy_tv_percent_update"));
            progressView = (XY_SpringProgressView) dialogView.findViewById(ResUtil.getIdentifier(context, "id", "xy_progress_update"));
            titleText = (TextView) dialogView.findViewById(ResUtil.getIdentifier(context, "id", "xy_tv_title_update"));
            contentText = (TextView) dialogView.findViewById(ResUtil.getIdentifier(context, "id", "xy_tv_content_update"));
            TextView problemText = (TextView) dialogView.findViewById(ResUtil.getIdentifier(context, "id", "xy_tv_problem_update"));
            sizeText = (TextView) dialogView.findViewById(ResUtil.getIdentifier(context, "id", "xy_tv_size_update"));
            contextText = (TextView) dialogView.findViewById(ResUtil.getIdentifier(context, "id", "xy_tv_context_update"));
            actionButton = (TextView) dialogView.findViewById(ResUtil.getIdentifier(context, "id", "xy_btn_action_update"));

            ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            // 无可用网络时按非移动网络处理
            if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                contextText.setText("当前为移动网络，建议连WIFI后立即更新，畅玩新版。");
            } else {
                contextText.setText("发现游戏新版本，立即更新即刻畅玩。");
            }

            ViewStyleUtils.setBackgroundImage(context, backgroundView,
                    XYTheme.littledialogbackgroundColorWidth, XYTheme.littledialogbackgroundColorHeight,
                    "xyyou2_bigdialogbackground.png");
            mainLayout.setBackground(ViewStyleUtils.createRoundDrawable(context, mainLayout, XYTheme.dialogWidth, XYTheme.dialogHeight, XYTheme.backgroundColor, XYTheme.UIRadius));

            ViewStyleUtils.setTextStyle(titleText, XYTheme.loginTipSize, XYTheme.primaryColor);
            ViewStyleUtils.setTextStyle(contentText, XYTheme.buttonSize, XYTheme.supportColor);
            ViewStyleUtils.setTextStyle(contextText, XYTheme.accountSize, XYTheme.secondaryColor);
            ViewStyleUtils.setTextStyle(percentText, XYTheme.buttonSize, XYTheme.secondaryColor);
            ViewStyleUtils.setTextStyle(problemText, XYTheme.buttonSize, XYTheme.secondaryColor);
            ViewStyleUtils.setTextStyle(sizeText, XYTheme.buttonSize, XYTheme.secondaryColor);

            ViewStyleUtils.setTextStyle(actionButton, XYTheme.buttonSize, XYTheme.buttonColor);
            actionButton.setBackground(ViewStyleUtils.createRoundDrawable(context, actionButton, XYTheme.buttonWidth, XYTheme.buttonHeight, XYTheme.mainColor, XYTheme.buttonRadius));

            // A maximum of 100 lets the percentage from onProgress map straight onto the bar.
            progressView.setMaxCount(100);

            // The tip timer starts only when the dialog is built here, which is also what makes
            // later calls skip the rebuild.
            startTipRotation();

            // Opens XYServiceActivity on top while this dialog stays up.
            problemText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.startActivity(new Intent(context, XYServiceActivity.class));
                }
            });
        }
        //第二步，显示更新提示
        if (!dialog.isShowing()) {
            // The prompt size is reapplied before each showing because startDownload switches the
            // background and panel to the larger downloading size.
            ViewStyleUtils.setBackgroundImage(context, backgroundView,
                    XYTheme.littledialogbackgroundColorWidth, XYTheme.littledialogbackgroundColorHeight,
                    "xyyou2_bigdialogbackground.png");
            mainLayout.setBackground(ViewStyleUtils.createRoundDrawable(context, mainLayout, XYTheme.dialogWidth, XYTheme.dialogHeight, XYTheme.backgroundColor, XYTheme.UIRadius));

            titleText.setText("游戏更新提示");
            actionButton.setText("立即更新");
            // The click captures this call's URL and MD5 and routes them through the permission
            // check rather than downloading directly.
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkPermissionAndDownload((Activity) context, downloadUrl, fileMd5);
                }
            });
            // The custom view is set after show(), because AlertDialog installs its own layout
            // when first shown and would otherwise replace it.
            dialog.show();
            dialog.setContentView(dialogView);
        }
    }

    /**
     * Runs after the request made in checkPermissionAndDownload. It ignores requestCode and
     * re-checks the storage permission itself, taking the URL and MD5 from the StringUtils statics
     * because the request does not carry them. If the permission was denied, a toast is shown, the
     * app's system settings page opens, and no download starts.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //点击“始终允许”，就获得权限了
        if (DownloadUpActivity.this.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            startDownload(StringUtils.downloadUrl, StringUtils.fileMd5);
        } else {
            Toast.makeText(this, "请点击【权限管理】—> 打开【存储】等必要权限", Toast.LENGTH_LONG).show();
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivity(intent);
        }
    }

    /**
     * From API 23 on, external storage writing is a runtime permission. If it is granted, the
     * download starts now; otherwise it is requested and the download resumes in
     * onRequestPermissionsResult. Older versions grant it at install time, so the download starts
     * directly.
     */
    private void checkPermissionAndDownload(final Activity context, final String downloadUrl, final String fileMd5) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                startDownload(downloadUrl, fileMd5);
            } else {
                context.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, XYSdk.XYYOU_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
            }

        } else {
            startDownload(downloadUrl, fileMd5);
        }
    }

    /**
     * Switches the dialog into its downloading state: progress layout shown, text layout hidden,
     * larger background and a UIWidth by UIHeight panel. It then creates a DownloadTask, attaches
     * the listener and starts it.
     */
    private void startDownload(String downloadUrl, String fileMd5) {
        // Recorded before the task starts so the elapsed time reported in onComplete covers the
        // whole download.
        downloadStartTime = System.currentTimeMillis();

        downloadingLayout.setVisibility(View.VISIBLE);
        showTextLayout.setVisibility(View.GONE);
        titleText.setText("游戏正在更新中");

        ViewStyleUtils.setBackgroundImage(context, backgroundView,
                XYTheme.bigdialogbackgroundColorWidth, XYTheme.bigdialogbackgroundColorHeight,
                "xyyou2_bigdialogbackground.png");
        mainLayout.setBackground(ViewStyleUtils.createRoundDrawable(context, mainLayout, XYTheme.UIWidth, XYTheme.UIHeight, XYTheme.backgroundColor, XYTheme.UIRadius));


        //启动下载
            downloader = new DownloadTask(context, downloadUrl,
                    context.getResources().getString(ResUtil.getIdentifier(context, "string", "xyyou_download_title")),
                    "", fileMd5);

        // The listener is assigned before start() so the task has a receiver from the first
        // progress callback.
        downloader.downloadListener = new UpdateChecker.DownloadListener() {
            @Override
            public void onProgress(int currentProgress, String haveFileEdSize, String totalFileSize) {
                LogUtil.error("progress = " + currentProgress);
                // Progress below 10 leaves the bar and percent text alone, so 7 only updates the
                // size text, for example "3M/42M" for "3" and "42". At 37 the bar shows 37 of 100
                // and the text reads "37%".
                if (progressView != null) {
                    if (currentProgress >= 10) {
                        progressView.setCurrentCount(currentProgress);
                        percentText.setText(currentProgress + "%");
                    }
                }
                //更新进度文字
                sizeText.setText(haveFileEdSize + "M" + "/" + totalFileSize + "M");
            }

            @Override
            public void onComplete() {

                if (progressView != null) {
                    progressView.setCurrentCount(100);
                    percentText.setText("100%");
                }
                long downloadEndTime = System.currentTimeMillis();
                // Integer division truncates, so 65432 ms becomes 65 and is reported as
                // "PackUpdateTime-65".
                long second = (downloadEndTime - downloadStartTime) / 1000;
                StringUtils.openisclick(context, "1", "", "PackUpdateTime-" + second, "1");
                // Returns to the text layout and the smaller prompt size for the install step.
                downloadingLayout.setVisibility(View.GONE);
                showTextLayout.setVisibility(View.VISIBLE);

                ViewStyleUtils.setBackgroundImage(context, backgroundView,
                        XYTheme.littledialogbackgroundColorWidth, XYTheme.littledialogbackgroundColorHeight,
                        "xyyou2_bigdialogbackground.png");
                mainLayout.setBackground(ViewStyleUtils.createRoundDrawable(context, mainLayout, XYTheme.dialogWidth, XYTheme.dialogHeight, XYTheme.backgroundColor, XYTheme.UIRadius));

                titleText.setText("游戏下载完毕");
                actionButton.setText("点击安装");
                // The age line is appended only when settings exist and game_age_notice is neither
                // empty nor "0"; a value of "12" adds "本游戏适合12岁以上玩家" on a second line.
                if (XYSdk.settings != null && !TextUtils.isEmpty(XYSdk.settings.game_age_notice) && !TextUtils.equals(XYSdk.settings.game_age_notice, "0")) {
                    contextText.setText("大人久等啦，赶紧安装更新开启新征程吧！\n本游戏适合" + XYSdk.settings.game_age_notice + "岁以上玩家");
                } else {
                    contextText.setText("大人久等啦，赶紧安装更新开启新征程吧！");
                }
                // Replaces the update listener, so the same button now installs through the task
                // that downloaded the file.
                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        downloader.install();
                    }
                });
            }
        };
        downloader.start();
    }

    /**
     * The Handler is created on the calling UI thread, so handleMessage changes contentText there,
     * while the Timer's background thread only posts messages. The first tick comes after 5 ms,
     * then one every 4000 ms.
     */
    private void startTipRotation() {
        Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Post-increment shows the current tip and then advances. After index 4 is shown,
                // tipIndex becomes 5, equal to tips.length, and resets to 0, giving the order 0,
                // 1, 2, 3, 4, 0 and so on.
                contentText.setText(tips[tipIndex++]);
                if (tipIndex >= tips.length) {
                    tipIndex = 0;
                }
                return false;
            }
        });
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 0;
                handler.sendMessage(message);
            }
        }, 5, 4 * 1000);// 设定指定的时间time,此处为4000毫秒
    }

    /**
     * Filled from SdkPrefs in onCreate; it is logged and null-checked by the install button.
     */
    private String storedApkPath = "";
    int tipIndex = 0;

    /**
     * Looks for the recorded APK in the apkDownloads folder of public external storage. A missing
     * or empty folder clears the stored path and shows the update dialog. Otherwise each entry is
     * judged on its own: a file whose name contains the stored path and whose MD5 matches is
     * installed, and any other entry is deleted, clears the stored path and calls
     * showUpdateDialog.
     */
    public void checkDownloadedFile() {
        String apkFilePath = SdkPrefs.getApkFilePath(DownloadUpActivity.this);
        File rootPath = Environment.getExternalStoragePublicDirectory("/apkDownloads/");
        if (!rootPath.exists() && !rootPath.isDirectory()) {
            System.out.println("//不存在");
            SdkPrefs.saveApkFilePath(DownloadUpActivity.this, "");
            // Clearing the stored path makes the next onCreate open the update prompt instead of
            // the install prompt.
            showUpdateDialog(StringUtils.downloadUrl, StringUtils.fileMd5);
        } else {
            File[] files = rootPath.listFiles();
            if (files.length == 0) {
                SdkPrefs.saveApkFilePath(DownloadUpActivity.this, "");
                showUpdateDialog(StringUtils.downloadUrl, StringUtils.fileMd5);
            } else {
                for (File file : files) {
                    String fileName = file.getName();
                    // The name test is a substring check, so a stored value "abc" matches a file
                    // named "abc.apk".
                    if (file.isFile() && fileName.contains(apkFilePath) && matchesMd5(file, StringUtils.fileMd5)) {
                        LogUtil.info("==1234" + apkFilePath);
                        // In this flow downloader is the placeholder task with empty arguments
                        // made at the end of showInstallDialog; only installFile with an explicit
                        // path is used on it.
                        downloader.installFile(DownloadUpActivity.this, apkFilePath);
                    } else {
                        file.delete();
                        SdkPrefs.saveApkFilePath(DownloadUpActivity.this, "");
                        // The first such call rebuilds the dialog because timer is still null and
                        // starts the timer. Later calls in the same loop find both fields set and
                        // the dialog showing, so they change nothing.
                        showUpdateDialog(StringUtils.downloadUrl, StringUtils.fileMd5);
                    }
                }
            }
        }
    }

    /**
     * Returns true only when an expected MD5 is given and the file's digest, as hex, equals it. An
     * empty expected value, a read error or a missing MD5 algorithm all yield false, so
     * checkDownloadedFile deletes that file.
     */
    private static boolean matchesMd5(File file, String expectedMd5) {
        if (TextUtils.isEmpty(expectedMd5)) {
            return false;
        }
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // Reads 8192-byte chunks and feeds only the bytes actually read, so a short final
            // chunk is hashed correctly.
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                // Writes each byte as two lowercase hex digits; the mask undoes sign extension.
                // For byte 0xF3 (-13), b >> 4 is -1, and -1 & 0xF is 15, giving 'f'; the low
                // nibble 3 gives "f3". A 16-byte digest yields 32 characters.
                hex.append(Character.forDigit((b >> 4) & 0xF, 16));
                hex.append(Character.forDigit(b & 0xF, 16));
            }
            // Because of equalsIgnoreCase and trim, an expected value in uppercase or with
            // surrounding spaces still matches.
            return hex.toString().equalsIgnoreCase(expectedMd5.trim());
        } catch (IOException | NoSuchAlgorithmException e) {
            return false;
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling ends the timer thread so no tip messages are posted for a destroyed activity;
        // timer stays null when only the install dialog was built.
        if (timer != null)
            timer.cancel();
        super.onDestroy();
    }

    /**
     * Builds the dialog directly in its finished-download state, with the same layout and styling
     * as showUpdateDialog but no tip timer. The title reads "游戏下载完毕" and the button offers to
     * install. The visibility and background changes settle on the text layout at the smaller
     * prompt size.
     */
    private void showInstallDialog() {
        dialog = new AlertDialog.Builder(context).create();
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        //“发现新版本”的UI界面
        dialogView = LayoutInflater.from(context).inflate(
                ResUtil.getIdentifier(context, "layout", "xyyou2_update"), null);

        backgroundView = dialogView.findViewById(ResUtil.getIdentifier(context, "id", "xy_view_bg_update"));

        mainLayout = (RelativeLayout) dialogView.findViewById(ResUtil.getIdentifier(context, "id", "xy_rl_mainUI_update"));
        downloadingLayout = (RelativeLayout) dialogView.findViewById(ResUtil.getIdentifier(context, "id", "xy_rl_downloading_update"));

        showTextLayout = (RelativeLayout) dialogView.findViewById(ResUtil.getIdentifier(context, "id", "xy_rl_showtext_update"));
        percentText = (TextView) dialogView.findViewById(ResUtil.getIdentifier(context,"id", "xy_tv_percent_update"));
        progressView = (XY_SpringProgressView) dialogView.findViewById(ResUtil.getIdentifier(context, "id", "xy_progress_update"));
        titleText = (TextView) dialogView.findViewById(ResUtil.getIdentifier(context, "id", "xy_tv_title_update"));
        contentText = (TextView) dialogView.findViewById(ResUtil.getIdentifier(context, "id", "xy_tv_content_update"));
        TextView problemText = (TextView) dialogView.findViewById(ResUtil.getIdentifier(context, "id", "xy_tv_problem_update"));
        sizeText = (TextView) dialogView.findViewById(ResUtil.getIdentifier(context, "id", "xy_tv_size_update"));
        contextText = (TextView) dialogView.findViewById(ResUtil.getIdentifier(context, "id", "xy_tv_context_update"));
        actionButton = (TextView) dialogView.findViewById(ResUtil.getIdentifier(context, "id", "xy_btn_action_update"));

        ViewStyleUtils.setBackgroundImage(context, backgroundView,
                XYTheme.littledialogbackgroundColorWidth, XYTheme.littledialogbackgroundColorHeight,
                "xyyou2_bigdialogbackground.png");
        mainLayout.setBackground(ViewStyleUtils.createRoundDrawable(context, mainLayout, XYTheme.dialogWidth, XYTheme.dialogHeight, XYTheme.backgroundColor, XYTheme.UIRadius));

        ViewStyleUtils.setTextStyle(titleText, XYTheme.loginTipSize, XYTheme.primaryColor);
        ViewStyleUtils.setTextStyle(contentText, XYTheme.buttonSize, XYTheme.supportColor);
        ViewStyleUtils.setTextStyle(contextText, XYTheme.accountSize, XYTheme.secondaryColor);
        ViewStyleUtils.setTextStyle(percentText, XYTheme.buttonSize, XYTheme.secondaryColor);
        ViewStyleUtils.setTextStyle(problemText, XYTheme.buttonSize, XYTheme.secondaryColor);
        ViewStyleUtils.setTextStyle(sizeText, XYTheme.buttonSize, XYTheme.secondaryColor);

        ViewStyleUtils.setTextStyle(actionButton, XYTheme.buttonSize, XYTheme.buttonColor);
        actionButton.setBackground(ViewStyleUtils.createRoundDrawable(context, actionButton, XYTheme.buttonWidth, XYTheme.buttonHeight, XYTheme.mainColor, XYTheme.buttonRadius));
        downloadingLayout.setVisibility(View.VISIBLE);
        showTextLayout.setVisibility(View.GONE);

        ViewStyleUtils.setBackgroundImage(context, backgroundView,
                XYTheme.bigdialogbackgroundColorWidth, XYTheme.bigdialogbackgroundColorHeight,
                "xyyou2_bigdialogbackground.png");

        downloadingLayout.setVisibility(View.GONE);
        showTextLayout.setVisibility(View.VISIBLE);

        ViewStyleUtils.setBackgroundImage(context, backgroundView,
                XYTheme.littledialogbackgroundColorWidth, XYTheme.littledialogbackgroundColorHeight,
                "xyyou2_bigdialogbackground.png");
        mainLayout.setBackground(ViewStyleUtils.createRoundDrawable(context, mainLayout, XYTheme.dialogWidth, XYTheme.dialogHeight, XYTheme.backgroundColor, XYTheme.UIRadius));

        titleText.setText("游戏下载完毕");
        actionButton.setText("点击安装");
        contextText.setText("大人久等啦，赶紧安装更新开启新征程吧！");

        dialog.show();
        dialog.setContentView(dialogView);

        // On click, storedApkPath has already been read in onCreate, so checkDownloadedFile runs
        // against the recorded path.
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.info("=="+storedApkPath);
                try {
                    if (storedApkPath != null) {
                        //检查本地缓存文件是否已经存在下载包
                        checkDownloadedFile();
                    }
                } catch (Exception e) {
                    // Any exception from the file check leads to a fresh download from the
                    // StringUtils URL, reusing the views found above.
                    e.printStackTrace();
                    startDownload(StringUtils.downloadUrl, StringUtils.fileMd5);
                    LogUtil.info("=="+e.toString());
                }
            }
        });

        // The placeholder gives checkDownloadedFile a downloader to call installFile on;
        // startDownload replaces it with a real task.
        downloader = new DownloadTask(context, "", "", "", "");
    }

}
