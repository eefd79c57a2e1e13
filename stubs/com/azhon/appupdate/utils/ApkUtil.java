/*
 * Replacement for the app updater library, which no registry here serves: the members that the
 * app calls. It shows the update dialog, downloads the APK, checks its MD5 and starts the install
 * through the app's UpdateFileProvider.
 */
package com.azhon.appupdate.utils;

import android.content.Context;

import java.io.File;

public class ApkUtil {
    /** Deletes the file at the path; true when one was there and is gone. */
    public static boolean deleteOldApk(Context context, String path) {
        File file = new File(path);
        return file.exists() && file.delete();
    }
}
