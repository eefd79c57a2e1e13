/*
 * Reads the screen width and converts dp to whole pixels, using the system-wide display metrics,
 * so no context is needed.
 */
package com.dalsanex.quicklygrab.utils;

import android.content.res.Resources;

public class ScreenUtils {
    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int dip2px(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
