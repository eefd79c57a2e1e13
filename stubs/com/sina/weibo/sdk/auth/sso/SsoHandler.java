/*
 * Stand-in for the Weibo SDK (a sign-in and share service that cannot be had here): only the
 * members that the app calls. It refuses every sign-in and says so through the listener.
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

public class SsoHandler {
    public SsoHandler(Activity activity, AuthInfo authInfo) {
    }

    /** Sign-in is not available here: the listener is told so at once. */
    public void authorize(WeiboAuthListener listener) {
        listener.onWeiboException(new WeiboException("Weibo sign-in is not available"));
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
