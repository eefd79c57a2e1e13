/*
 * Wraps TTAdSdk. init configures and starts the SDK and records success in sInit, so a later init
 * only reports success again. get returns whatever TTAdSdk.getAdManager gives, whether or not init
 * has run.
 */
package com.dalsanex.quicklygrab.utils;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;

/**
 * Starts the ad SDK once and hands out its ad manager.
 */
public class GMAdManagerHolder {
    /**
     * Set only when start reports success, so the next init after a failure tries again.
     */
    private static boolean sInit;

    public interface InitCallback {
        void success();

        void fail(int code, String msg);
    }

    public static TTAdManager get() {
        return TTAdSdk.getAdManager();
    }

    public static void init(Context context, final InitCallback callback) {
        // A repeat call skips the SDK and reports success at once.
        if (sInit) {
            callback.success();
            return;
        }
        TTAdSdk.init(context, new TTAdConfig.Builder()
                .appId("YOUR_AD_APP_ID")
                .appName("极速抢红包神器")
                .build());
        TTAdSdk.start(new TTAdSdk.Callback() {
            @Override
            public void success() {
                sInit = true;
                callback.success();
            }

            @Override
            public void fail(int code, String msg) {
                callback.fail(code, msg);
            }
        });
    }
}
