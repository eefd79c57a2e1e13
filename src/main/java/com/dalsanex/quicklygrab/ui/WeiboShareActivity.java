/*
 * Shares a title, text and link to Weibo and then closes itself. onCreate reads the three strings
 * from the launching intent, registers the share API and calls reqMsg. reqMsg builds a message
 * with the launcher icon as its image. It sends the message at once when a stored token is still
 * valid; otherwise it runs SSO authorization, and AuthListener sends the message after saving a
 * valid token. The share reply comes back through onNewIntent into onResponse, and the SSO result
 * comes through onActivityResult into the SsoHandler.
 */
package com.dalsanex.quicklygrab.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.dalsanex.quicklygrab.R;
import com.dalsanex.quicklygrab.utils.AccessTokenKeeper;
import com.dalsanex.quicklygrab.utils.SharedPreferencesUtils;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

public class WeiboShareActivity extends BaseActivity implements IWeiboHandler.Response {

    /**
     * Created in onCreate and used both to send and to parse the reply in onNewIntent, so it must
     * exist before either runs.
     */
    private IWeiboShareAPI mWeiboShareAPI;
    /**
     * Stays null unless reqMsg had to authorize; onActivityResult forwards results only in that
     * case.
     */
    private SsoHandler mSsoHandler;
    /**
     * Keys for the intent extras that callers set; a missing extra reads as null.
     */
    public static final String TITLE = "title";
    public static final String LINK = "link";
    public static final String CONTENT = "content";
    private String title, content, link;
    /**
     * Holds this activity itself; the casts to Activity in reqMsg and AuthListener rely on that.
     */
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = getIntent().getStringExtra(TITLE);
        link = getIntent().getStringExtra(LINK);
        content = getIntent().getStringExtra(CONTENT);
        context = this;
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
        mWeiboShareAPI.registerApp();
        // Sharing starts as soon as the activity is created, with no screen step in between.
        reqMsg(title, content,link);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // handleWeiboResponse reads the share result carried by the new intent and reports it to
        // onResponse on this activity.
        mWeiboShareAPI.handleWeiboResponse(intent, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mSsoHandler != null) {
            // Passes the SSO result back so the authorization can complete and reach AuthListener.
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    @Override
    public void onResponse(BaseResponse baseResp) {
        // 0: 成功, 1: 取消, 2: 失败
        switch (baseResp.errCode) {
            case 0:
                // Records a successful share under the is_share key.
                SharedPreferencesUtils.setParam(this, "is_share", true);
                Toast.makeText(this, "分享成功", Toast.LENGTH_SHORT).show();
                break;
            case 1:
                Toast.makeText(this, "取消分享新浪微博", Toast.LENGTH_SHORT).show();
                break;
            case 2:
                Toast.makeText(this, "分享新浪微博失败"
                        + "Error Message: " + baseResp.errMsg, Toast.LENGTH_LONG).show();
                break;
            default:
                // Any other code is only logged; the activity still finishes below.
                Log.i("weibo",baseResp.errMsg);
                break;
        }
        finish();
    }

    // 创建微博分享消息
    public void reqMsg(String title, String content, String link) {
        WeiboMultiMessage weiboMsg = new WeiboMultiMessage();
        //设置分享图片
        ImageObject imageObject = new ImageObject();
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),R.mipmap.ic_launcher);
        imageObject.setImageObject(bitmap);
        weiboMsg.imageObject = imageObject;
        // 初始化微博的分享消息
        TextObject textObject = new TextObject();
        // The download text is appended after the content, so a missing content extra shows as the
        // word null before it.
        textObject.text = content+",下载地址http://m.anzhi.com/app_15a4_com.dalsanex.quicklygrab.html";
        textObject.title = title;
        textObject.actionUrl = link;
        weiboMsg.textObject = textObject;

        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // The current time in milliseconds serves as the transaction id.
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMsg;
        Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(this.context);
        // A stored, unexpired token skips authorization; otherwise the request is built now but
        // sent only from AuthListener.onComplete.
        if (accessToken.isSessionValid()) {
            mWeiboShareAPI.sendRequest((Activity) this.context, request);
        } else {
            //授权获取token
            AuthInfo authInfo = new AuthInfo(context,
                    "YOUR_WEIBO_APP_KEY",
                    "http://redirect.example",
                    "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog"
            );
            // Kept in the field so onActivityResult can hand the SSO result back to it.
            mSsoHandler = new SsoHandler((Activity) this.context, authInfo);
            mSsoHandler.authorize(new AuthListener(request));
        }
    }

    /**
     * Carries the prepared request across the asynchronous authorization so it can be sent once a
     * token exists.
     */
    class AuthListener implements WeiboAuthListener {
        SendMultiMessageToWeiboRequest request;

        private AuthListener(SendMultiMessageToWeiboRequest request) {
            this.request = request;
        }

        @Override
        public void onComplete(Bundle values) {
            Oauth2AccessToken accessToken = Oauth2AccessToken.parseAccessToken(values);
            if (accessToken.isSessionValid()) {
                // Saving the token first lets later shares skip authorization.
                AccessTokenKeeper.writeAccessToken(WeiboShareActivity.this.context, accessToken);
                mWeiboShareAPI.sendRequest((Activity) WeiboShareActivity.this.context, request);

            } else {
                // No valid token: nothing can be shared, so the user is told and the screen closes.
                String code = values.getString("code");
                // Any code value in the bundle is appended to the failure message.
                Toast.makeText(WeiboShareActivity.this.context, code == null ? "微博授权失败" : "微博授权失败：" + code,
                        Toast.LENGTH_SHORT).show();
                finish();
            }
        }

        @Override
        public void onCancel() {
            Toast.makeText(WeiboShareActivity.this.context, "取消微博授权", Toast.LENGTH_SHORT).show();
            finish();
        }

        @Override
        public void onWeiboException(WeiboException e) {
            // Exceptions close the screen without any message to the user.
            finish();
        }
    }
}
