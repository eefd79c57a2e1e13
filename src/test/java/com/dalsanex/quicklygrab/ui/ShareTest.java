/*
 * Follows sharing from the person tab to WeiboShareActivity and checks how that screen reacts to
 * the stored Weibo token and to the SDK's reply. shareIntent() opens the share dialog and clicks
 * its first row, which must be 新浪微博. storeToken() writes a token through AccessTokenKeeper.
 * respond() delivers a reply as a new intent carrying the error code and the message "x". The
 * shared title, link and content are read from the extras of the started intent.
 */
package com.dalsanex.quicklygrab.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dalsanex.quicklygrab.R;
import com.dalsanex.quicklygrab.utils.AccessTokenKeeper;
import com.dalsanex.quicklygrab.utils.SharedPreferencesUtils;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private Intent shareIntent() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_person).performClick();
        main.findViewById(R.id.rl_share_us).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("新浪微博", dialog.getItems().get(0).toString());
        // The dialog's list is a RecyclerView with no child views until it is measured and laid
        // out. Idling the main looper then lets it bind its rows, so child 0 exists to be clicked.
        dialog.getRecyclerView().measure(0, 0);
        dialog.getRecyclerView().layout(0, 0, 600, 600);
        shadowOf(Looper.getMainLooper()).idle();
        dialog.getRecyclerView().getChildAt(0).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Only uid, access_token and expires_in are set. A positive expires_in such as "3600" yields a
     * token that is still valid when the share screen starts.
     */
    private void storeToken(String expiresIn) {
        Bundle values = new Bundle();
        values.putString("uid", "1");
        values.putString("access_token", "token");
        values.putString("expires_in", expiresIn);
        AccessTokenKeeper.writeAccessToken(app, Oauth2AccessToken.parseAccessToken(values));
    }

    private void respond(ActivityController<WeiboShareActivity> controller, int code) {
        controller.newIntent(new Intent().putExtra(WeiboShareSDK.EXTRA_ERR_CODE, code).putExtra(WeiboShareSDK.EXTRA_ERR_MSG, "x"));
    }

    @Test
    public void shareGoesOutWithAValidTokenAndReportsTheResult() {
        Intent intent = shareIntent();
        assertEquals(WeiboShareActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("极速抢红包神器", intent.getStringExtra(WeiboShareActivity.TITLE));
        assertEquals("https://shouji.baidu.com/detail/1795634", intent.getStringExtra(WeiboShareActivity.LINK));
        assertTrue(intent.getStringExtra(WeiboShareActivity.CONTENT).startsWith("极速抢红包神器—红包来了"));

        storeToken("3600");
        ActivityController<WeiboShareActivity> controller = Robolectric.buildActivity(WeiboShareActivity.class, intent).setup();
        // With a valid token the screen stays open after setup, waiting for the SDK's reply.
        assertFalse(controller.get().isFinishing());
        respond(controller, 0);
        assertTrue(SharedPreferencesUtils.getParam(app, "is_share", false));
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        assertTrue(controller.get().isFinishing());

        String[] texts = {"取消分享新浪微博", "分享新浪微博失败Error Message: x"};
        // Codes 1 and 2 map to texts[0] and texts[1]: cancel, then failure, whose text ends with
        // the message extra "x". Each code gets a fresh activity because the previous one is
        // already finishing.
        for (int code = 1; code <= 2; code++) {
            controller = Robolectric.buildActivity(WeiboShareActivity.class, intent).setup();
            respond(controller, code);
            assertEquals(texts[code - 1], ShadowToast.getTextOfLatestToast());
            assertTrue(controller.get().isFinishing());
        }
    }

    @Test
    public void withoutAValidTokenTheRefusedSignInClosesTheScreen() {
        // With no token stored, the screen finishes during setup. The same happens once the stored
        // token's expiry time is moved one second into the past.
        assertTrue(Robolectric.buildActivity(WeiboShareActivity.class).setup().get().isFinishing());
        storeToken("3600");
        Oauth2AccessToken expired = AccessTokenKeeper.readAccessToken(app);
        expired.setExpiresTime(System.currentTimeMillis() - 1000);
        AccessTokenKeeper.writeAccessToken(app, expired);
        assertTrue(Robolectric.buildActivity(WeiboShareActivity.class).setup().get().isFinishing());
    }
}
