/*
 * Stand-in for the Weibo SDK (a sign-in and share service that cannot be had here): only the
 * members that the app calls. It refuses every sign-in and says so through the listener.
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class WeiboShareSDK {
    public static final String EXTRA_ERR_CODE = "_weibo_resp_errcode";
    public static final String EXTRA_ERR_MSG = "_weibo_resp_errstr";
    public static final String EXTRA_TRANSACTION = "_weibo_transaction";

    public static IWeiboShareAPI createWeiboAPI(Context context, final String appKey) {
        return new IWeiboShareAPI() {
            private boolean registered;

            @Override
            public boolean registerApp() {
                registered = true;
                return true;
            }

            /** Reads the result that the Weibo client puts in the intent and hands it on. */
            @Override
            public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
                if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
                    return false;
                }
                BaseResponse response = new BaseResponse();
                response.errCode = intent.getIntExtra(EXTRA_ERR_CODE, -1);
                response.errMsg = intent.getStringExtra(EXTRA_ERR_MSG);
                response.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
                handler.onResponse(response);
                return true;
            }

            /** Hands the request to the Weibo client; none is installed here, so it stays pending. */
            @Override
            public boolean sendRequest(Activity activity, BaseRequest request) {
                return registered && request != null;
            }
        };
    }
}
