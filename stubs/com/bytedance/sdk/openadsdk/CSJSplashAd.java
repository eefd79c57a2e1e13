/*
 * Stand-in for the ad SDK (an ad service that cannot be had here): only the members that the app
 * calls. It serves no ad: every load reports failure through its listener.
 */
package com.bytedance.sdk.openadsdk;

import android.view.View;

public interface CSJSplashAd {
    interface SplashAdListener {
        void onSplashAdShow(CSJSplashAd ad);

        void onSplashAdClick(CSJSplashAd ad);

        void onSplashAdClose(CSJSplashAd ad, int closeType);
    }

    void setSplashAdListener(SplashAdListener listener);

    View getSplashView();
}
