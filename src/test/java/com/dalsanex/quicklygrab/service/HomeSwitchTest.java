/*
 * Walks MainActivity's home switch through the conditions it checks in order: notification access
 * granted, listener service running, accessibility service enabled. Each is faked through secure
 * settings or the shadow ActivityManager. The status text, the button icon and the settings screen
 * a tap opens show which condition the activity found, and a resume makes it check again. With all
 * three met, taps toggle HongBaoService.iswork between watching and paused.
 */
package com.dalsanex.quicklygrab.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dalsanex.quicklygrab.R;
import com.dalsanex.quicklygrab.ui.MainActivity;
import com.dalsanex.quicklygrab.ui.TeachGrabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeSwitchTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();
    private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);

    private void grantNotificationAccess() {
        // Writes only this service's flattened component name into the listener setting.
        Settings.Secure.putString(resolver, "enabled_notification_listeners",
                new ComponentName(app, HongBaoNotificationService.class).flattenToString());
    }

    private void runListener() {
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, HongBaoNotificationService.class);
        // Makes the ActivityManager shadow report the listener service as running.
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(List.of(info));
    }

    private void enableAccessibility() {
        Settings.Secure.putInt(resolver, Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        // Another service comes first in the colon-separated list, so the app's entry has to be
        // found inside the list rather than matched as the whole value.
        Settings.Secure.putString(resolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "other/x.Other:" + app.getPackageName() + "/" + HongBaoService.class.getCanonicalName());
    }

    private String state() {
        return ((TextView) controller.get().findViewById(R.id.tv_working_state)).getText().toString();
    }

    private int icon() {
        // getCreatedFromResId tells which mipmap the button currently shows.
        return shadowOf(((ImageView) controller.get().findViewById(R.id.button_accessible)).getDrawable()).getCreatedFromResId();
    }

    private void tap() {
        controller.get().findViewById(R.id.button_accessible).performClick();
        // Idling runs whatever the click posted to the main looper before the state is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String nextAction() {
        return shadowOf(controller.get()).getNextStartedActivity().getAction();
    }

    @Test
    public void switchTurnsTheServiceOnAndOff() {
        grantNotificationAccess();
        runListener();
        enableAccessibility();
        HongBaoService service = Robolectric.buildService(HongBaoService.class).create().get();
        // onServiceConnected is called by hand because the service is only created here, never
        // bound.
        service.onServiceConnected();
        controller.setup();

        // The first tap starts watching and shows the close icon; the second tap pauses and shows
        // the open icon.
        tap();
        assertTrue(HongBaoService.iswork);
        assertEquals(R.mipmap.ic_close_money, icon());
        assertEquals("正在努力监控中...", state());
        tap();
        assertEquals(R.mipmap.ic_open_money, icon());
        assertEquals("已暂停通知", state());

        service.onUnbind(null);
        // Unbinding clears the static iswork flag.
        assertTrue(!HongBaoService.iswork);
        controller.get().findViewById(R.id.tv_teach).performClick();
        assertEquals(TeachGrabActivity.class.getName(),
                shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
        // Leaving the home tab takes its receiver away with its view.
        controller.get().findViewById(R.id.tab_record).performClick();
        // No receiver for working2 remains once the record tab replaces the home fragment.
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent("working2")).isEmpty());
    }

    @Test
    public void checksAccessThenListenerThenAccessibility() {
        controller.setup();
        assertEquals("请点击上方按钮给予通知使用权限", state());
        tap();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("通知使用权限申请", dialog.getTitleView().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", nextAction());

        grantNotificationAccess();
        // Pausing and resuming makes the activity check the conditions again and update its text.
        controller.pause().resume();
        assertEquals("请点击上方按钮重新关闭并启动通知使用权限服务", state());
        tap();
        // With access granted but no listener running, a tap shows a toast and opens the listener
        // settings again.
        assertEquals("需要关闭并重启通知权限", ShadowToast.getTextOfLatestToast());
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", nextAction());

        runListener();
        controller.pause().resume();
        assertEquals("请点击上方按钮启动无障碍服务", state());
        tap();
        // Without accessibility, the tap opens accessibility settings and the icon stays at open.
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, nextAction());
        assertEquals(R.mipmap.ic_open_money, icon());
    }
}
