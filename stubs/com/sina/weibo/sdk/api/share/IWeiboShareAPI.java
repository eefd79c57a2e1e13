/*
 * Stand-in for the Weibo SDK (a sign-in and share service that cannot be had here): only the
 * members that the app calls. It refuses every sign-in and says so through the listener.
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Intent;

public interface IWeiboShareAPI {
    boolean registerApp();

    boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler);

    boolean sendRequest(Activity activity, BaseRequest request);
}
