/*
 * Stand-in for the Weibo SDK (a sign-in and share service that cannot be had here): only the
 * members that the app calls. It refuses every sign-in and says so through the listener.
 */
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {
    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
    }
}
