/*
 * Drives SplashActivity's first-launch consent dialog under Robolectric. Agreeing stores consent
 * and an install time, applies the remote config from the file named by
 * AGConnectConfig.SOURCE_PROPERTY, and starts MainActivity. Declining starts nothing and stores
 * nothing. Launches with consent already stored skip the dialog, and the consent text's two links
 * each open a local page.
 */
package com.dalsanex.quicklygrab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dalsanex.quicklygrab.ui.LocalWebViewActivity;
import com.dalsanex.quicklygrab.ui.MainActivity;
import com.dalsanex.quicklygrab.ui.SplashActivity;
import com.dalsanex.quicklygrab.ui.fragment.HomeFragment;
import com.dalsanex.quicklygrab.ui.fragment.PersonFragment;
import com.dalsanex.quicklygrab.ui.fragment.RecordFragment;
import com.dalsanex.quicklygrab.utils.SharedPreferencesUtils;
import com.huawei.agconnect.remoteconfig.AGConnectConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // Clearing the property after each test keeps one test's config file from reaching the
        // next; agreeWithFailingFetchStillOpensMainScreen depends on no source being set.
        System.clearProperty(AGConnectConfig.SOURCE_PROPERTY);
    }

    private MaterialDialog launch(ActivityController<SplashActivity> controller) {
        // The dialog is read once setup has taken the splash through its start-up steps; the cast
        // fails if the latest dialog is not a MaterialDialog.
        controller.setup();
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /** Agrees in the consent dialog and returns what the splash started then. */
    private Intent agree() throws Exception {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class);
        MaterialDialog dialog = launch(controller);
        assertEquals("用户须知", dialog.getTitleView().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // Waiting for the finish, rather than idling the looper once, lets work done off the main
        // thread complete before the started intent is read.
        TestSupport.waitFor(() -> controller.get().isFinishing());
        // Consent is stored under is_privacy_show and the install time as a positive long; the
        // Boolean and Long defaults must match the types the app stored.
        assertTrue(SharedPreferencesUtils.getParam(app, "is_privacy_show", false));
        assertTrue(SharedPreferencesUtils.getParam(app, "install_time", 0L) > 0);
        return shadowOf(controller.get()).getNextStartedActivity();
    }

    @Test
    public void agreeAppliesRemoteConfigAndOpensMainScreen() throws Exception {
        File config = File.createTempFile("remote", ".json");
        // customConfig holds JSON inside a string, so its quotes are escaped twice, once for Java
        // and once for JSON; vipPrice and isAuto are checked below.
        Files.writeString(config.toPath(), "{\"customConfig\":\"{\\\"vipPrice\\\":18,\\\"isAuto\\\":true,\\\"delayLoad\\\":0}\"}");
        System.setProperty(AGConnectConfig.SOURCE_PROPERTY, config.getPath());
        Intent next = agree();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(18, Constants.vipPrice);
        assertTrue(Constants.isAuto);

        // The intent the splash started is replayed into a fresh MainActivity; each tab click
        // swaps the fragment held in fl_content, which current reads.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertTrue(current(main) instanceof HomeFragment);
        main.findViewById(R.id.tab_record).performClick();
        assertTrue(current(main) instanceof RecordFragment);
        main.findViewById(R.id.tab_person).performClick();
        assertTrue(current(main) instanceof PersonFragment);
        main.findViewById(R.id.tab_home).performClick();
        assertTrue(current(main) instanceof HomeFragment);
        assertNotNull(main.findViewById(R.id.button_accessible));
    }

    private static Fragment current(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fl_content);
    }

    @Test
    public void agreeWithFailingFetchStillOpensMainScreen() throws Exception {
        // No source property is set, so the config fetch fails, and the splash still moves on to
        // MainActivity.
        assertEquals(MainActivity.class.getName(), agree().getComponent().getClassName());
    }

    @Test
    public void agreeWithoutCustomConfigStillOpensMainScreen() throws Exception {
        File config = File.createTempFile("remote", ".json");
        // An empty object has no customConfig key, which must not stop the launch.
        Files.writeString(config.toPath(), "{}");
        System.setProperty(AGConnectConfig.SOURCE_PROPERTY, config.getPath());
        assertEquals(MainActivity.class.getName(), agree().getComponent().getClassName());
    }

    @Test
    public void declineFinishesAndAsksAgainNextTime() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class);
        // The negative button finishes the splash at once, so no wait is needed here, unlike when
        // agreeing.
        launch(controller).getActionButton(DialogAction.NEGATIVE).performClick();
        assertTrue(controller.get().isFinishing());
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        assertFalse(SharedPreferencesUtils.getParam(app, "is_privacy_show", false));
        // reset forgets the dialog already shown, so a non-null result proves the second launch
        // showed the dialog again.
        ShadowDialog.reset();
        assertNotNull(launch(Robolectric.buildActivity(SplashActivity.class)));
    }

    @Test
    public void laterLaunchGoesStraightOn() throws Exception {
        SharedPreferencesUtils.setParam(app, "is_privacy_show", true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // With consent stored, no dialog appears and the splash still moves on to MainActivity
        // after its wait.
        assertNull(ShadowDialog.getLatestDialog());
        TestSupport.waitFor(splash::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void adFreeLaunchOnlyWaits() throws Exception {
        SharedPreferencesUtils.setParam(app, "is_privacy_show", true);
        // With is_eraise_ad also set, the launch must still end in MainActivity without a dialog.
        SharedPreferencesUtils.setParam(app, "is_eraise_ad", true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNull(ShadowDialog.getLatestDialog());
        TestSupport.waitFor(splash::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void consentLinksOpenTheirPages() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class);
        TextView content = launch(controller).getCustomView().findViewById(R.id.tv_content);
        Spanned text = (Spanned) content.getText();
        String[] names = {"《用户协议》", "《隐私协议》"};
        // froms and pages pair with names by index: the user-terms link must send from 101 and
        // load user_terms.html, and the privacy link from 100 and privacy.html.
        int[] froms = {101, 100};
        String[] pages = {"file:///android_asset/user_terms.html", "file:///android_asset/privacy.html"};
        for (int i = 0; i < 2; i++) {
            int start = text.toString().indexOf(names[i]);
            // Exactly one ClickableSpan must cover each link's characters; clicking it with the
            // content view starts LocalWebViewActivity.
            ClickableSpan[] spans = text.getSpans(start, start + names[i].length(), ClickableSpan.class);
            assertEquals(1, spans.length);
            spans[0].onClick(content);
            Intent intent = shadowOf(controller.get()).getNextStartedActivity();
            assertEquals(LocalWebViewActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(froms[i], intent.getIntExtra("from", 0));
            // Building the page from the captured intent checks how LocalWebViewActivity maps the
            // from extra to the asset URL it loads.
            LocalWebViewActivity page = Robolectric.buildActivity(LocalWebViewActivity.class, intent).setup().get();
            WebView webView = page.findViewById(R.id.webview);
            assertEquals(pages[i], shadowOf(webView).getLastLoadedUrl());
        }
    }
}
