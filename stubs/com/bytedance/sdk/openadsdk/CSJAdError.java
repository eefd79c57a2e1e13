/*
 * Stand-in for the ad SDK (an ad service that cannot be had here): only the members that the app
 * calls. It serves no ad: every load reports failure through its listener.
 */
package com.bytedance.sdk.openadsdk;

public class CSJAdError {
    private final int code;
    private final String msg;

    public CSJAdError(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
