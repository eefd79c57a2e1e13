/*
 * Feeds notifications straight into HongBaoNotificationService.onNotificationPosted and checks
 * what the service does with them. It checks which sound plays and how often, the counter and
 * stored record for each recognised message, and the wake lock and keyguard when the screen is
 * off. It also checks speech and the opening of the notification's intent. The last test checks
 * DbHelper's ordering and updates directly.
 */
package com.dalsanex.quicklygrab.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.PowerManager;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.speech.tts.TextToSpeech;

import com.dalsanex.quicklygrab.GrabApplication;
import com.dalsanex.quicklygrab.R;
import com.dalsanex.quicklygrab.database.DbHelper;
import com.dalsanex.quicklygrab.database.sqlite.Selector;
import com.dalsanex.quicklygrab.model.RedPacketMoney;
import com.dalsanex.quicklygrab.utils.SharedPreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class AlertTest {
    /**
     * Filled by the create listener with every MediaPlayer the service makes, in order, so its
     * size counts the sounds started.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    private Application app;
    private HongBaoNotificationService service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Gives every source a 100 ms duration and no preparation delay, so the shadow player has
        // media info for the raw sounds.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // Only onCreate runs; the service is never bound, so notifications reach it only through
        // direct calls.
        service = Robolectric.buildService(HongBaoNotificationService.class).create().get();
    }

    /**
     * The package is used as both the package and the op package, with id 1 and no tag; title,
     * text and intent may each be null.
     */
    public static void post(HongBaoNotificationService service, String pkg, String title, String text, PendingIntent intent) {
        Notification.Builder builder = new Notification.Builder(RuntimeEnvironment.getApplication(), "c")
                .setContentTitle(title).setContentText(text).setContentIntent(intent);
        service.onNotificationPosted(new StatusBarNotification(pkg, pkg, 1, null, 0, 0, builder.build(),
                Process.myUserHandle(), null, System.currentTimeMillis()));
    }

    private List<RedPacketMoney> records() throws Exception {
        // Passing true sorts newest first, as dbHelperOrdersNewestFirstAndUpdatesById shows.
        return DbHelper.create(app).findAll(Selector.from(RedPacketMoney.class).orderBy("createTime", true));
    }

    private DataSource sound(int resId) {
        // Builds a raw resource's android.resource URI so that equals can match it against a
        // player's data source.
        return DataSource.toDataSource(app, android.net.Uri.parse("android.resource://" + app.getPackageName() + "/" + resId));
    }

    @Test
    public void weChatRedPacketAlertsCountsAndRecords() throws Exception {
        SharedPreferencesUtils.setParam(app, "music_type", 1);
        SharedPreferencesUtils.setParam(app, "music_times", 2);
        // hongbaoNumber is static, so the check is made against its value before posting rather
        // than against a fixed number.
        int before = GrabApplication.hongbaoNumber;
        post(service, HongBaoNotificationService.WX_PKG_NAME, "张三", "[微信红包]恭喜发财", null);

        assertEquals(1, players.size());
        ShadowMediaPlayer player = players.get(0);
        assertEquals(sound(R.raw.sound_girl), player.getDataSource());
        // With music_type 1, sound_girl plays; with music_times 2, the first completion restarts
        // the player and the second releases it, leaving it in END.
        player.invokeCompletionListener();
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        player.invokeCompletionListener();
        assertEquals(ShadowMediaPlayer.State.END, player.getState());

        assertEquals(before + 1, GrabApplication.hongbaoNumber);
        assertEquals(before + 1, (int) SharedPreferencesUtils.getParam(app, "grab_number", 0));
        assertEquals(1, records().size());
        // The record names the source app's red packet, not the sender given in the title.
        assertEquals("微信红包", records().get(0).getWho());
    }

    @Test
    public void eachAppNeedsItsOwnMarker() throws Exception {
        // These three are counted: a QQ marker in the title with no text, a generic marker from
        // DINGDING_PKG_NAME, and a marker in both the title and the text, which still yields only
        // one record.
        post(service, HongBaoNotificationService.QQ_PKG_NAME, "[QQ红包]恭喜发财", null, null);
        post(service, HongBaoNotificationService.DINGDING_PKG_NAME, "群", "[红包]大吉大利", null);
        post(service, HongBaoNotificationService.QIYE_WEIXIN_PKG_NAME, "[拼手气红包]", "[拼手气红包]", null);
        // A marker from another package, a notification without extras, and one without texts.
        post(service, HongBaoNotificationService.WX_PKG_NAME, "[红包]", "[QQ红包]", null);
        // A matching marker from a package the service does not handle is ignored.
        post(service, "com.other.app", "[微信红包]", null, null);
        post(service, HongBaoNotificationService.WX_PKG_NAME, null, null, null);
        // A notification with null extras must be skipped without throwing.
        Notification bare = new Notification();
        bare.extras = null;
        service.onNotificationPosted(new StatusBarNotification(HongBaoNotificationService.WX_PKG_NAME,
                HongBaoNotificationService.WX_PKG_NAME, 2, null, 0, 0, bare, Process.myUserHandle(), null, 0));

        List<String> names = new ArrayList<>();
        for (RedPacketMoney record : records()) {
            names.add(record.getWho());
        }
        assertEquals(3, names.size());
        assertTrue(names.containsAll(List.of("QQ红包", "钉钉红包", "企业微信红包")));
        assertEquals(3, players.size());
        // With music_type unset, the default sound is chosen.
        assertEquals(sound(R.raw.sound_default), players.get(0).getDataSource());
    }

    @Test
    public void screenOffAlertsOnlyWhenLockScreenGrabIsOn() throws Exception {
        shadowOf(app.getSystemService(PowerManager.class)).setIsInteractive(false);
        post(service, HongBaoNotificationService.WX_PKG_NAME, "[微信红包]", null, null);
        // With is_screen_lock_grab unset, a screen-off message is neither recorded nor played.
        assertEquals(0, records().size());
        assertTrue(players.isEmpty());

        SharedPreferencesUtils.setParam(app, "is_screen_lock_grab", true);
        SharedPreferencesUtils.setParam(app, "music_type", 3);
        post(service, HongBaoNotificationService.WX_PKG_NAME, "[微信红包]", null, null);
        // The wake lock is held and the keyguard disabled while the record is saved; music_type 3
        // starts no MediaPlayer.
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(wakeLock.isHeld());
        KeyguardManager.KeyguardLock keyguard = app.getSystemService(KeyguardManager.class).newKeyguardLock("t");
        assertFalse(shadowOf(keyguard).isEnabled());
        assertEquals(1, records().size());
        assertTrue(players.isEmpty());
        // The screen is held for a while only, and the lock screen comes back with the service.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(11));
        // Advancing the clock 11 seconds releases the wake lock, so its timeout is no longer than
        // that.
        assertFalse(wakeLock.isHeld());
        // onDestroy re-enables the keyguard that the service disabled.
        service.onDestroy();
        assertTrue(shadowOf(keyguard).isEnabled());
    }

    @Test
    public void speaksAndOpensTheNotificationWhenSet() {
        SharedPreferencesUtils.setParam(app, "is_read_hongbao_message", true);
        SharedPreferencesUtils.setParam(app, "is_open_notification", true);
        // Without this availability, the shadow engine reports Chinese as unsupported.
        ShadowTextToSpeech.addLanguageAvailability(Locale.CHINA);
        Intent chat = new Intent(Intent.ACTION_VIEW).setClassName(HongBaoNotificationService.WX_PKG_NAME, "Chat");
        post(service, HongBaoNotificationService.WX_PKG_NAME, "李四", "[微信红包]恭喜发财",
                PendingIntent.getActivity(app, 0, chat, PendingIntent.FLAG_IMMUTABLE));

        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertNotNull(tts);
        // The shadow never calls onInit by itself, so the test does; the text spoken then is the
        // notification's text, not its title.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("[微信红包]恭喜发财", shadowOf(tts).getLastSpokenText());
        // With is_open_notification set, the content intent is sent, which starts its Chat
        // activity.
        assertEquals("Chat", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void eachMessageSpeaksOnItsOwnEngineAndTheEarlierOneIsShutDown() {
        SharedPreferencesUtils.setParam(app, "is_read_hongbao_message", true);
        ShadowTextToSpeech.addLanguageAvailability(Locale.CHINA);
        post(service, HongBaoNotificationService.WX_PKG_NAME, "李四", "[微信红包]恭喜发财", null);
        TextToSpeech first = ShadowTextToSpeech.getLastTextToSpeechInstance();
        post(service, HongBaoNotificationService.QQ_PKG_NAME, "[QQ红包]大吉大利", null, null);
        TextToSpeech second = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // A new message shuts down the engine of the one before it.
        assertTrue(shadowOf(first).isShutdown());
        // A late init on the shut-down engine must not make the newer engine speak, so the second
        // engine says only its own text, and only once.
        shadowOf(first).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        shadowOf(second).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals(List.of("[QQ红包]大吉大利"), shadowOf(second).getSpokenTextList());
    }

    @Test
    public void dbHelperOrdersNewestFirstAndUpdatesById() throws Exception {
        DbHelper db = DbHelper.create(app);
        // The records are saved out of time order, so the sort, not the insertion order, decides
        // the result.
        for (long time : new long[]{2000, 3000, 1000}) {
            RedPacketMoney record = new RedPacketMoney();
            record.setCreateTime(new java.util.Date(time));
            record.setWho("r" + time);
            db.saveOrUpdate(record);
        }
        List<RedPacketMoney> all = records();
        assertEquals(List.of("r3000", "r2000", "r1000"), List.of(all.get(0).getWho(), all.get(1).getWho(), all.get(2).getWho()));
        RedPacketMoney first = all.get(0);
        first.setMoney(8.8);
        // Saving a loaded record again updates the same row, so there are still three rows.
        db.saveOrUpdate(first);
        all = records();
        assertEquals(3, all.size());
        assertEquals(8.8, all.get(0).getMoney(), 0);
        // Passing false sorts oldest first.
        List<RedPacketMoney> oldest = db.findAll(Selector.from(RedPacketMoney.class).orderBy("createTime", false));
        assertEquals("r1000", oldest.get(0).getWho());
    }
}
