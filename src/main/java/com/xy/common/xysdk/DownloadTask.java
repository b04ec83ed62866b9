/*
 * Streams one HTTP download to a file while hashing it with MD5, then reports the outcome on the
 * main thread. start() shows the dialog on the calling thread before a worker thread runs
 * download(). Progress and the final report are posted through the main-looper handler, so the
 * listener, dialog and toast are touched only there. The field file is set only after a full,
 * verified download, and install() depends on it.
 */
package com.xy.common.xysdk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.xy.common.xysdk.util.SdkPrefs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

/**
 * Downloads url into the public "apkDownloads" dir on a background thread. Progress goes to
 * downloadListener when one is set, else to a progress dialog under title when started from an
 * Activity. A non-empty md5 must match the file, else it is deleted. The SDK update's package (the
 * download with a downloadListener) keeps its name in SdkPrefs; install() hands the file to the
 * system installer.
 */
public class DownloadTask {
    private final Context context;
    private final String url;
    private final String title;
    private final String desc;
    private final String md5;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Must be set before start(): it both keeps the dialog from showing and decides whether the
     * file name is saved to SdkPrefs.
     */
    public UpdateChecker.DownloadListener downloadListener;
    private ProgressDialog progressDialog;
    /**
     * Stays null on any failure, which makes install() do nothing.
     */
    private File file;

    public DownloadTask(Context context, String url, String title, String desc, String md5) {
        this.context = context;
        this.url = url;
        this.title = title;
        this.desc = desc;
        this.md5 = md5;
    }

    public void start() {
        // A dialog needs an Activity context, so with another context and no listener there is no
        // progress display, only the final toast.
        if (downloadListener == null && context instanceof Activity) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setTitle(title);
            if (!TextUtils.isEmpty(desc)) {
                progressDialog.setMessage(desc);
            }
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMax(100);
            // The download has no cancel path, so the dialog closes only in the final posted
            // runnable.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                download();
            }
        }).start();
    }

    private void download() {
        File target = null;
        // The toast text for every failure except an MD5 mismatch, which replaces it.
        String failure = "下载失败";
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            // Any status but 200 is a failure, and target is still null here, so the catch has no
            // file to delete.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            // This is -1 when the server sends no length, and percent then stays 0 for the whole
            // download.
            final long total = conn.getContentLength();
            File dir = Environment.getExternalStoragePublicDirectory("apkDownloads");
            dir.mkdirs();
            String name = Uri.parse(url).getLastPathSegment();
            // Named after the URL's last path segment, e.g. a URL ending in /pkg/game.apk gives
            // game.apk. A file already there with that name is overwritten.
            target = new File(dir, TextUtils.isEmpty(name) ? "download.apk" : name);
            MessageDigest digest = MessageDigest.getInstance("MD5");
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(target)) {
                byte[] buf = new byte[8192];
                long done = 0;
                int shown = -1;
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                    digest.update(buf, 0, n);
                    done += n;
                    // E.g. 500,000 of 2,000,000 bytes gives 25. The multiply is done in long, so
                    // done*100 cannot overflow int on large files.
                    final int percent = total > 0 ? (int) (done * 100 / total) : 0;
                    // A final copy of done for the posted runnable, which cannot capture the
                    // changing loop variable.
                    final long doneBytes = done;
                    // Posts once per new whole percent instead of once per 8 KB read.
                    if (percent != shown) {
                        shown = percent;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (downloadListener != null) {
                                    downloadListener.onProgress(percent, megabytes(doneBytes), megabytes(total));
                                } else if (progressDialog != null) {
                                    progressDialog.setProgress(percent);
                                }
                            }
                        });
                    }
                }
            }
            // Two lowercase hex digits per byte give the 32-character digest. The comparison below
            // ignores case, so an uppercase md5 also matches.
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format("%02x", b));
            }
            // An empty or null md5 skips the check.
            if (!TextUtils.isEmpty(md5) && !md5.equalsIgnoreCase(hex.toString())) {
                failure = "文件校验失败，请重新下载";
                throw new IOException("md5 mismatch");
            }
            file = target;
            if (downloadListener != null) {
                // Only the name is stored, because installFile rebuilds the path from the same
                // public directory.
                SdkPrefs.saveApkFilePath(context, target.getName());
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Deletes a partial or mismatching file so it is not installed.
            if (target != null) {
                target.delete();
            }
        }
        final String message = failure;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // With a listener, success calls onComplete and failure falls through to the toast
                // with the failure text. Without one, the toast reports either outcome.
                if (file != null && downloadListener != null) {
                    downloadListener.onComplete();
                } else {
                    Toast.makeText(context, file != null ? "下载完成" : message, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private static String megabytes(long bytes) {
        // E.g. 1,572,864 bytes gives "1.50", formatted in the default locale.
        return String.format("%.2f", bytes / 1024f / 1024f);
    }

    public void install() {
        if (file != null) {
            installFile(context, file.getName());
        }
    }

    /** Opens the system installer on the package named fileName in the public "apkDownloads" dir. */
    public void installFile(Context context, String fileName) {
        File apk = new File(Environment.getExternalStoragePublicDirectory("apkDownloads"), fileName);
        // The authority must match a FileProvider declared as the package name plus
        // ".fileprovider". A file outside its configured paths makes getUriForFile throw.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apk);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // The read grant lets the installer open the content URI, and NEW_TASK lets a non-Activity
        // context start it.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
