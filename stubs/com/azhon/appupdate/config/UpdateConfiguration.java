/*
 * Replacement for the app updater library, which no registry here serves: the members that the
 * app calls. It shows the update dialog, downloads the APK, checks its MD5 and starts the install
 * through the app's UpdateFileProvider.
 */
package com.azhon.appupdate.config;

public class UpdateConfiguration {
    private boolean forcedUpgrade;
    private int dialogImage;

    public boolean isForcedUpgrade() {
        return forcedUpgrade;
    }

    public UpdateConfiguration setForcedUpgrade(boolean forcedUpgrade) {
        this.forcedUpgrade = forcedUpgrade;
        return this;
    }

    public UpdateConfiguration setEnableLog(boolean enableLog) {
        return this;
    }

    public UpdateConfiguration setDialogProgressBarColor(int color) {
        return this;
    }

    public UpdateConfiguration setDialogButtonColor(int color) {
        return this;
    }

    public UpdateConfiguration setDialogButtonTextColor(int color) {
        return this;
    }

    public int getDialogImage() {
        return dialogImage;
    }

    public UpdateConfiguration setDialogImage(int dialogImage) {
        this.dialogImage = dialogImage;
        return this;
    }
}
