/*
 * Watches every posted status-bar notification and reacts when its title or text carries a
 * red-packet marker from one of four chat apps, each marker checked only against its own package.
 * On a match it may wake and unlock the screen, or stop when the screen is off, then plays the
 * chosen alert sound. It increments the shared counter in GrabApplication and persists it, then
 * saves a RedPacketMoney row. Optionally it speaks the message and fires the notification's
 * content intent. dbHelper is built in onCreate; the TTS engine and keyguard lock live in fields
 * and are released in onDestroy.
 */
package com.dalsanex.quicklygrab.service;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.util.Log;

import com.dalsanex.quicklygrab.GrabApplication;
import com.dalsanex.quicklygrab.database.DbHelper;
import com.dalsanex.quicklygrab.database.exception.DbException;
import com.dalsanex.quicklygrab.model.RedPacketMoney;
import com.dalsanex.quicklygrab.utils.SharedPreferencesUtils;
import com.dalsanex.quicklygrab.utils.SoundUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class HongBaoNotificationService extends NotificationListenerService {

    /**
     * Engine for the latest spoken message; each new message's Listener shuts the previous one
     * down and replaces it here.
     */
    private TextToSpeech tts;
    /**
     * Created in onCreate and used by onNotificationPosted to save each matched packet.
     */
    private DbHelper dbHelper;
    /** The one keyguard lock this service disables; given back in onDestroy. */
    private KeyguardManager.KeyguardLock keyguardLock;


    /**
     * Each package name is paired with one text marker in onNotificationPosted. A marker seen in
     * another app's notification is ignored.
     */
    public static final String WX_PKG_NAME = "com.tencent.mm";
    public static final String QQ_PKG_NAME = "com.tencent.mobileqq";
    public static final String DINGDING_PKG_NAME = "com.alibaba.android.rimet";
    public static final String QIYE_WEIXIN_PKG_NAME = "com.tencent.wework";

    @Override
    public void onCreate() {
        super.onCreate();
        dbHelper = DbHelper.create(HongBaoNotificationService.this);
    }


    @Override
    public void onListenerConnected() {
        super.onListenerConnected();
        Log.d("tag", "已连接");
    }

    @Override
    public void onListenerDisconnected() {
        super.onListenerDisconnected();
        // This service is still running, so only a rebind request brings the listener back
        // (possible from Android 7.0 on).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            requestRebind(new ComponentName(getApplicationContext(), HongBaoNotificationService.class));
        }

    }

    /**
     * 判断通知是否开启
     */
    public static boolean isNotificationServiceRunning(Context context) {
        // Scans all running services and returns true as soon as one's class name equals this
        // service's. An empty list gives false.
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service :
                manager.getRunningServices(Integer.MAX_VALUE)) {
            if (HongBaoNotificationService.class.getName().equals(service.service.getClassName()))
                return true;
        }
        return false;
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        super.onNotificationRemoved(sbn);
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        super.onNotificationPosted(sbn);
        // The sender's package is read from sbn and is not carried inside the notification itself.
        Notification notification = sbn.getNotification();
        // 如果notification为null，调用extras会引起空指针异常
        if (notification == null) {
            return;
        }
        Bundle extras = notification.extras;
        String pkName = sbn.getPackageName();
        if (extras != null) {
            // The title is added before the text, so it is tested first. Empty or null strings are
            // skipped, so the list holds zero, one or two entries.
            List<String> msgStringList = new ArrayList<>();
            // 获取通知标题
            String notificationTitle = extras.getString(Notification.EXTRA_TITLE); //通知标题
            if (!TextUtils.isEmpty(notificationTitle)) {
                msgStringList.add(notificationTitle);
            }

            // 获取通知内容
            String notificationText = extras.getString(Notification.EXTRA_TEXT);  //通知内容
            if (!TextUtils.isEmpty(notificationText)) {
                msgStringList.add(notificationText);
            }
            if (msgStringList.size() > 0) {
                for (String msg : msgStringList) {
                    // Sound choice and repeat count are read per message. The defaults are 0
                    // (default sound) and 1 play.
                    int type = SharedPreferencesUtils.getParam(this, "music_type", 0);
                    int playTimes = SharedPreferencesUtils.getParam(this, "music_times", 1);
                    // Example: from com.tencent.mm, title "工作群" matches nothing, then text
                    // "[微信红包]恭喜发财" matches, so this branch runs once for that notification.
                    if (msg.contains("[微信红包]") && WX_PKG_NAME.equals(pkName)) {
                        // With lock-screen grabbing on, the screen is woken and unlocked.
                        // Otherwise an off screen ends the whole method through return, not break,
                        // so nothing is played, counted or saved.
                        if (SharedPreferencesUtils.getParam(this, "is_screen_lock_grab", false)) {
                            unlockScreen();
                        } else {
                            if (isScreenOff()) return;
                        }
                        // A type outside 0 to 2 plays no sound, but the rest of the branch still
                        // runs.
                        if (type == 0) {
                            SoundUtils.playDefault(this, playTimes);
                        } else if (type == 1) {
                            SoundUtils.playGirl(this, playTimes);
                        } else if (type == 2) {
                            SoundUtils.playMan(this, playTimes);
                        }
                        // The static counter is shared app-wide. It is written back to
                        // "grab_number" right after each increment, so the stored value follows
                        // the in-memory count.
                        GrabApplication.hongbaoNumber = GrabApplication.hongbaoNumber + 1;
                        SharedPreferencesUtils.setParam(this, "grab_number", GrabApplication.hongbaoNumber);
                        RedPacketMoney redPacketMoney = new RedPacketMoney();
                        redPacketMoney.setCreateTime(new Date(System.currentTimeMillis()));
                        // The amount is not known from the notification, so each record stores 0.0
                        // with the current time and a label naming the app.
                        redPacketMoney.setMoney(0.0D);
                        redPacketMoney.setWho("微信红包");
                        // A failed save is only logged; the sound, count and later steps are not
                        // undone or skipped.
                        try {
                            dbHelper.saveOrUpdate(redPacketMoney);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        if (SharedPreferencesUtils.getParam(this, "is_read_hongbao_message", false)) {
                            // 初始化
                            tts = new Listener(msg).start();
                        }
                        // The content intent is sent only when the "open notification" preference
                        // is on. A cancelled intent is only logged.
                        if (SharedPreferencesUtils.getParam(this, "is_open_notification", false)) {
                            PendingIntent pendingIntent = notification.contentIntent;
                            try {
                                pendingIntent.send();
                            } catch (PendingIntent.CanceledException e) {
                                e.printStackTrace();
                            }
                        }
                        // Leaving the loop keeps a notification whose title and text both match
                        // from being counted and announced twice.
                        break;
                    } else if (msg.contains("[QQ红包]") && QQ_PKG_NAME.equals(pkName)) {
                        if (SharedPreferencesUtils.getParam(this, "is_screen_lock_grab", false)) {
                            unlockScreen();
                        } else {
                            if (isScreenOff()) return;
                        }
                        if (type == 0) {
                            SoundUtils.playDefault(this, playTimes);
                        } else if (type == 1) {
                            SoundUtils.playGirl(this, playTimes);
                        } else if (type == 2) {
                            SoundUtils.playMan(this, playTimes);
                        }
                        GrabApplication.hongbaoNumber = GrabApplication.hongbaoNumber + 1;
                        SharedPreferencesUtils.setParam(this, "grab_number", GrabApplication.hongbaoNumber);
                        RedPacketMoney redPacketMoney = new RedPacketMoney();
                        redPacketMoney.setCreateTime(new Date(System.currentTimeMillis()));
                        redPacketMoney.setMoney(0.0D);
                        redPacketMoney.setWho("QQ红包");
                        try {
                            dbHelper.saveOrUpdate(redPacketMoney);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        if (SharedPreferencesUtils.getParam(this, "is_read_hongbao_message", false)) {
                            // 初始化
                            tts = new Listener(msg).start();
                        }
                        if (SharedPreferencesUtils.getParam(this, "is_open_notification", false)) {
                            PendingIntent pendingIntent = notification.contentIntent;
                            try {
                                pendingIntent.send();
                            } catch (PendingIntent.CanceledException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    } else if (msg.contains("[红包]") && DINGDING_PKG_NAME.equals(pkName)) {
                        if (SharedPreferencesUtils.getParam(this, "is_screen_lock_grab", false)) {
                            unlockScreen();
                        } else {
                            if (isScreenOff()) return;
                        }
                        if (type == 0) {
                            SoundUtils.playDefault(this, playTimes);
                        } else if (type == 1) {
                            SoundUtils.playGirl(this, playTimes);
                        } else if (type == 2) {
                            SoundUtils.playMan(this, playTimes);
                        }
                        GrabApplication.hongbaoNumber = GrabApplication.hongbaoNumber + 1;
                        SharedPreferencesUtils.setParam(this, "grab_number", GrabApplication.hongbaoNumber);
                        RedPacketMoney redPacketMoney = new RedPacketMoney();
                        redPacketMoney.setCreateTime(new Date(System.currentTimeMillis()));
                        redPacketMoney.setMoney(0.0D);
                        redPacketMoney.setWho("钉钉红包");
                        try {
                            dbHelper.saveOrUpdate(redPacketMoney);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        if (SharedPreferencesUtils.getParam(this, "is_read_hongbao_message", false)) {
                            // 初始化
                            tts = new Listener(msg).start();
                        }
                        if (SharedPreferencesUtils.getParam(this, "is_open_notification", false)) {
                            PendingIntent pendingIntent = notification.contentIntent;
                            try {
                                pendingIntent.send();
                            } catch (PendingIntent.CanceledException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    } else if (msg.contains("[拼手气红包]") && QIYE_WEIXIN_PKG_NAME.equals(pkName)) {
                        if (SharedPreferencesUtils.getParam(this, "is_screen_lock_grab", false)) {
                            unlockScreen();
                        } else {
                            if (isScreenOff()) return;
                        }
                        if (type == 0) {
                            SoundUtils.playDefault(this, playTimes);
                        } else if (type == 1) {
                            SoundUtils.playGirl(this, playTimes);
                        } else if (type == 2) {
                            SoundUtils.playMan(this, playTimes);
                        }
                        GrabApplication.hongbaoNumber = GrabApplication.hongbaoNumber + 1;
                        SharedPreferencesUtils.setParam(this, "grab_number", GrabApplication.hongbaoNumber);
                        RedPacketMoney redPacketMoney = new RedPacketMoney();
                        redPacketMoney.setCreateTime(new Date(System.currentTimeMillis()));
                        redPacketMoney.setMoney(0.0D);
                        redPacketMoney.setWho("企业微信红包");
                        try {
                            dbHelper.saveOrUpdate(redPacketMoney);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        if (SharedPreferencesUtils.getParam(this, "is_read_hongbao_message", false)) {
                            // 初始化
                            tts = new Listener(msg).start();
                        }
                        if (SharedPreferencesUtils.getParam(this, "is_open_notification", false)) {
                            PendingIntent pendingIntent = notification.contentIntent;
                            try {
                                pendingIntent.send();
                            } catch (PendingIntent.CanceledException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    }
                }
            }
        }
    }

    //解锁屏幕，可在通知栏唤醒屏幕后调用
    private void unlockScreen() {
        KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        // One lock is created on first use and reused, so onDestroy has a single lock to
        // re-enable.
        if (keyguardLock == null) {
            keyguardLock = km.newKeyguardLock("MyKeyguardLock");
        }
        keyguardLock.disableKeyguard();
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is taken. ON_AFTER_RELEASE lets
        // it stay lit a little after release. A new wake lock is made on each call.
        @SuppressLint("InvalidWakeLockTag") PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE | PowerManager.ACQUIRE_CAUSES_WAKEUP, "MyWakeLock");
        // Released by itself after 10 s; the screen then follows its own timeout.
        wakeLock.acquire(10 * 1000L);
    }

    //判断手机是否锁屏
    private boolean isScreenOff() {
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Uses the older isScreenOn query. True from it means the screen is lit, so this returns
        // false.
        if (powerManager.isScreenOn()) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stop ends any speech in progress before shutdown frees the engine. The field is cleared
        // so no later code touches a shut-down engine.
        if (tts != null) {
            tts.stop();
            tts.shutdown();
            tts = null;
        }
        // Runs only if unlockScreen ever ran, which is the only place the lock is created.
        if (keyguardLock != null) {
            keyguardLock.reenableKeyguard();
        }
    }

    /**
     * Holds one message's text until its TextToSpeech engine finishes initialising. The engine
     * calls onInit back on this listener.
     */
    private class Listener implements TextToSpeech.OnInitListener {

        private String text;
        /**
         * Set in start before initialisation is requested, so onInit can use it.
         */
        private TextToSpeech engine;

        public Listener(String text) {
            this.text = text;
        }

        /** Shuts the engine of an earlier message down and starts this message's own engine. */
        TextToSpeech start() {
            // Reads the outer field, which still holds the previous message's engine. The caller
            // then overwrites that field with the engine returned here.
            if (tts != null) {
                tts.shutdown();
            }
            engine = new TextToSpeech(HongBaoNotificationService.this, this);
            return engine;
        }

        @Override
        public void onInit(int status) {
            // Nothing is spoken if initialisation fails.
            if (status == TextToSpeech.SUCCESS) {
                int result = engine.setLanguage(Locale.CHINESE);
                // Speech runs only when setLanguage returns exactly LANG_AVAILABLE. The
                // country-level results LANG_COUNTRY_AVAILABLE and LANG_COUNTRY_VAR_AVAILABLE fall
                // through silently, as do missing-data and unsupported results.
                if (result == TextToSpeech.LANG_AVAILABLE) {
                    // QUEUE_ADD queues after anything already speaking on this engine. Each
                    // message gets its own engine, though, so this queue holds only this text.
                    engine.speak(text, TextToSpeech.QUEUE_ADD, null);
                }
            }
        }
    }

}
