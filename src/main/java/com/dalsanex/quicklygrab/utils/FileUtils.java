package com.dalsanex.quicklygrab.utils;

import java.text.DecimalFormat;

public class FileUtils {
    /** A byte count as B, KB, MB or GB with two decimals, e.g. 1536 as 1.50KB. */
    public static String formatFileSize(long size) {
        DecimalFormat df = new DecimalFormat("0.00");
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return df.format(size / 1024.0) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            return df.format(size / (1024.0 * 1024)) + "MB";
        }
        return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
    }
}
