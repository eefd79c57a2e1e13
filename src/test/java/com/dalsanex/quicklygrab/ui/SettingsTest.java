/*
 * Sets sound, repeat count and three switches on SettingActivity by clicking them. It then posts a
 * QQ red-packet notification to HongBaoNotificationService through AlertTest.post and checks the
 * alert that follows: the man-voice sound played three times, a held wake lock while the screen is
 * off, the text spoken by text-to-speech, and the notification's pending intent started. Finally
 * it reopens the settings screen to check the stored choices, the stored code for the silent
 * option and the record row's link.
 */
package com.dalsanex.quicklygrab.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.PowerManager;
import android.speech.tts.TextToSpeech;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import com.dalsanex.quicklygrab.R;
import com.dalsanex.quicklygrab.service.AlertTest;
import com.dalsanex.quicklygrab.service.HongBaoNotificationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void alertFollowsTheSettings() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.rb_music_man).performClick();
        settings.findViewById(R.id.rb_times_3).performClick();
        // Each switch gets exactly one click; the reopen check below shows this leaves
        // sw_open_notification on.
        for (int id : new int[]{R.id.sw_screen_lock_grab, R.id.sw_read_hongbao_message, R.id.sw_open_notification}) {
            settings.findViewById(id).performClick();
        }

        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every data source reports a 100 ms length with no preparation delay, so prepared players
        // can start at once. The create listener collects each player's shadow so the test can
        // fire completions by hand.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // Marks Chinese as available in the text-to-speech shadow, so a language request for
        // Locale.CHINA is not refused.
        ShadowTextToSpeech.addLanguageAvailability(Locale.CHINA);
        // Putting the screen in the non-interactive state is the case in which the held wake lock
        // is checked below.
        shadowOf(app.getSystemService(PowerManager.class)).setIsInteractive(false);
        HongBaoNotificationService service = Robolectric.buildService(HongBaoNotificationService.class).create().get();
        Intent chat = new Intent(Intent.ACTION_VIEW).setClassName(HongBaoNotificationService.QQ_PKG_NAME, "Chat");
        AlertTest.post(service, HongBaoNotificationService.QQ_PKG_NAME, "[QQ红包]", null,
                PendingIntent.getActivity(app, 0, chat, PendingIntent.FLAG_IMMUTABLE));

        assertEquals(DataSource.toDataSource(app, android.net.Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.sound_man)),
                players.get(0).getDataSource());
        // rb_times_3 means three plays in total. After the first and second completions the player
        // is STARTED again, and after the third it reaches END, the shadow's state once release()
        // has run.
        for (int i = 0; i < 2; i++) {
            players.get(0).invokeCompletionListener();
            assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        }
        players.get(0).invokeCompletionListener();
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Speech is checked only after the init callback is fired by hand with SUCCESS, since the
        // shadow never calls it on its own.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("[QQ红包]", shadowOf(tts).getLastSpokenText());
        // The chat activity is started from the notification's PendingIntent and appears on the
        // application shadow, not on an activity's.
        assertEquals("Chat", shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Reopened, the screen shows what was stored; the silent choice is stored as 3.
        settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // A second SettingActivity reads the choices back from storage: the man voice, three
        // times, and the notification switch checked.
        assertEquals(R.id.rb_music_man, ((RadioGroup) settings.findViewById(R.id.rg_music_type)).getCheckedRadioButtonId());
        assertEquals(R.id.rb_times_3, ((RadioGroup) settings.findViewById(R.id.rg_music_times)).getCheckedRadioButtonId());
        assertTrue(((CompoundButton) settings.findViewById(R.id.sw_open_notification)).isChecked());
        settings.findViewById(R.id.rb_music_none).performClick();
        assertEquals(3, (int) com.dalsanex.quicklygrab.utils.SharedPreferencesUtils.getParam(app, "music_type", 0));
        // The record row on settings starts RecordHongBaoActivity from the settings activity
        // itself.
        settings.findViewById(R.id.rl_record).performClick();
        assertEquals(RecordHongBaoActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }
}
