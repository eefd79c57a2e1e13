/*
 * Replacement for the app updater library, which no registry here serves: the members that the
 * app calls. It shows the update dialog, downloads the APK, checks its MD5 and starts the install
 * through the app's UpdateFileProvider.
 */
package com.azhon.appupdate.manager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.azhon.appupdate.config.UpdateConfiguration;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

public class DownloadManager {
    private static DownloadManager instance;
    private Context context;
    private String apkName;
    private String apkUrl;
    private String apkVersionName;
    private String apkMD5;
    private String apkDescription;
    private String apkSize;
    private UpdateConfiguration configuration = new UpdateConfiguration();

    /** One manager for the app; each call hands it the context that shows the next dialog. */
    public static synchronized DownloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadManager();
        }
        instance.context = context;
        return instance;
    }

    public DownloadManager setApkName(String apkName) {
        this.apkName = apkName;
        return this;
    }

    /**
     * The icon is dropped here because this version shows no download notification at all, whereas
     * the library uses this icon for the notification that tracks its download.
     */
    public DownloadManager setSmallIcon(int smallIcon) {
        return this;
    }

    public DownloadManager setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
        return this;
    }

    public DownloadManager setApkVersionName(String apkVersionName) {
        this.apkVersionName = apkVersionName;
        return this;
    }

    public DownloadManager setApkMD5(String apkMD5) {
        this.apkMD5 = apkMD5;
        return this;
    }

    public DownloadManager setConfiguration(UpdateConfiguration configuration) {
        this.configuration = configuration;
        return this;
    }

    public DownloadManager setApkDescription(String apkDescription) {
        this.apkDescription = apkDescription;
        return this;
    }

    /**
     * The version code is ignored, so download() shows the dialog for any version it is given. The
     * library first compares this code with the installed app's version code and shows its dialog
     * only for a higher one.
     */
    public DownloadManager setApkVersionCode(int apkVersionCode) {
        return this;
    }

    public DownloadManager setApkSize(String apkSize) {
        this.apkSize = apkSize;
        return this;
    }

    /** Shows the update dialog; confirming it downloads and installs the APK. */
    public void download() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle("发现新版本 " + apkVersionName)
                .setMessage("新版本大小：" + apkSize + "\n\n" + (apkDescription == null ? "" : apkDescription))
                .setPositiveButton("升级", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startDownload();
                    }
                });
        if (configuration.getDialogImage() != 0) {
            builder.setIcon(configuration.getDialogImage());
        }
        if (configuration.isForcedUpgrade()) {
            builder.setCancelable(false);
        } else {
            builder.setNegativeButton("以后再说", null);
        }
        builder.show();
    }

    private void startDownload() {
        final Context appContext = context.getApplicationContext();
        final File file = new File(appContext.getExternalCacheDir(), apkName);
        final String url = apkUrl;
        final String md5 = apkMD5;
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String error = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                        }
                    } finally {
                        connection.disconnect();
                    }
                    if (md5 != null && !md5.isEmpty() && !md5.equalsIgnoreCase(fileMd5(file))) {
                        error = "安装包校验失败";
                    }
                } catch (Exception e) {
                    error = "下载失败：" + e.getMessage();
                }
                final String failure = error;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (failure != null) {
                            Toast.makeText(appContext, failure, Toast.LENGTH_SHORT).show();
                        } else {
                            install(appContext, file);
                        }
                    }
                });
            }
        }).start();
    }

    private static void install(Context context, File file) {
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    private static String fileMd5(File file) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
        }
        return String.format("%032x", new BigInteger(1, digest.digest()));
    }
}
