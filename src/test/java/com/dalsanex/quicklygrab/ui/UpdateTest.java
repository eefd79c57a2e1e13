/*
 * Exercises the update check on the person tab against AppVersion records posted to the cloud
 * store through TestSupport.rest. A local HttpServer serves a fixed byte array as the APK. check()
 * clicks the update row and waits for a new alert dialog or a toast, returning the dialog or null.
 * confirm() presses the dialog's positive button and waits for a toast or a started activity,
 * returning that activity's intent. Both wait at most 8 seconds, idling the main looper every 20
 * ms so work posted back to it runs.
 */
package com.dalsanex.quicklygrab.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.dalsanex.quicklygrab.R;
import com.dalsanex.quicklygrab.TestSupport;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.security.MessageDigest;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    private static final byte[] APK = "not really an apk".getBytes();
    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer files;
    private MainActivity main;
    private String apkUrl;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port; apkUrl is then built from the port actually
        // bound.
        files = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Each request to /app.apk gets status 200, a length equal to the array's, and the fixed
        // bytes.
        files.createContext("/app.apk", exchange -> {
            exchange.sendResponseHeaders(200, APK.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(APK);
            }
        });
        files.start();
        apkUrl = "http://127.0.0.1:" + files.getAddress().getPort() + "/app.apk";
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_person).performClick();
    }

    @After
    public void tearDown() {
        // A delay of 0 stops the server at once instead of waiting for open exchanges to finish.
        files.stop(0);
    }

    private static void addVersion(String fields) throws Exception {
        TestSupport.rest("POST", "/1.1/classes/AppVersion", "{" + fields + "}");
    }

    private AlertDialog check() throws Exception {
        // The dialog seen before the click is remembered so an older dialog is not taken for the
        // answer. Toasts are reset so only a new toast ends the wait.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        ShadowToast.reset();
        main.findViewById(R.id.rl_check_update).performClick();
        long end = System.currentTimeMillis() + 8000;
        while (ShadowAlertDialog.getLatestAlertDialog() == before && ShadowToast.getTextOfLatestToast() == null
                && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
        // Null when no new dialog appeared, either because only a toast came or because 8 seconds
        // passed.
        return latest == before ? null : latest;
    }

    private Intent confirm(AlertDialog dialog) throws Exception {
        ShadowToast.reset();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        long end = System.currentTimeMillis() + 8000;
        while (ShadowToast.getTextOfLatestToast() == null && shadowOf(app).peekNextStartedActivity() == null
                && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Returns null when nothing was started, which the wrong-MD5 case asserts.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void checkForUpdateOffersTheNewestCreatedVersion() throws Exception {
        addVersion("\"version_i\":10,\"version\":\"1.0\"");
        // A lone version with version_i 10 gives no dialog, only the already-latest toast.
        assertNull(check());
        assertEquals("你已是最新版本", ShadowToast.getTextOfLatestToast());

        // MD5 of the served bytes as 32 lowercase hex digits, the same format
        // DownloadManager.fileMd5 returns, so the check passes.
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(APK)));
        addVersion("\"version_i\":13,\"version\":\"1.3\",\"android_url\":\"" + apkUrl + "\",\"md5\":\"" + md5 + "\",\"target_size\":1536");
        addVersion("\"version_i\":12,\"version\":\"1.2\",\"android_url\":\"" + apkUrl + "\",\"md5\":\"" + md5 + "\",\"target_size\":2097152,\"update_log\":\"修复问题\"");
        // 1.3 (code 13) is posted before 1.2 (code 12), yet the dialog offers 1.2: the most
        // recently created record is chosen, not the highest version_i.
        AlertDialog dialog = check();
        assertEquals("发现新版本 1.2", shadowOf(dialog).getTitle().toString());
        // target_size 2097152 bytes is 2097152 / 1048576 = 2 MB, shown with two decimals as
        // 2.00MB.
        assertTrue(shadowOf(dialog).getMessage().toString().contains("2.00MB"));
        Intent install = confirm(dialog);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The downloaded file is expected as quicklygrab.apk under the update path of the
        // package's .fileProvider authority.
        assertEquals("content://" + app.getPackageName() + ".fileProvider/update/quicklygrab.apk", install.getData().toString());
        assertEquals("application/vnd.android.package-archive", install.getType());

        // A wrong MD5 installs nothing; a file under "path" stands in for a missing android_url.
        addVersion("\"version_i\":20,\"version\":\"2.0\",\"android_url\":\"" + apkUrl + "\",\"md5\":\"0123\"");
        // "0123" cannot equal a 32-digit digest, so the download ends in the check-failed toast
        // and no install intent.
        assertNull(confirm(check()));
        assertEquals("安装包校验失败", ShadowToast.getTextOfLatestToast());
        addVersion("\"version_i\":30,\"version\":\"3.0\",\"path\":{\"__type\":\"File\",\"objectId\":\"f1\",\"url\":\"" + apkUrl + "\"}");
        assertEquals("content://" + app.getPackageName() + ".fileProvider/update/quicklygrab.apk",
                confirm(check()).getData().toString());
        // Leaving the page before the answer comes: it is not shown on the page that is gone.
        main.findViewById(R.id.rl_check_update).performClick();
        main.findViewById(R.id.tab_home).performClick();
        // About 2 seconds (100 × 20 ms) of idling, with another tab shown, gives the abandoned
        // check time to answer.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        main.findViewById(R.id.tab_person).performClick();
        addVersion("\"version_i\":31,\"version\":\"3.1\"");
        // This check() clicks again; null means no new dialog came from either that click or the
        // abandoned one within the wait.
        assertNull(check());
    }
}
