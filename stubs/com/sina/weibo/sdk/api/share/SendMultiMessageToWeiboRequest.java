/*
 * Stand-in for the Weibo SDK (a sign-in and share service that cannot be had here): only the
 * members that the app calls. It refuses every sign-in and says so through the listener.
 */
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class SendMultiMessageToWeiboRequest extends BaseRequest {
    public WeiboMultiMessage multiMessage;
}
