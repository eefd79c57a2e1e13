/*
 * Binds each control to one preference. Each control starts from the stored value and writes back
 * on every change, so nothing needs saving on exit. The sound and repeat choices are stored as
 * positions in the two id arrays, and the three switches as booleans under their own keys. The
 * records row opens RecordHongBaoActivity.
 */
package com.dalsanex.quicklygrab.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import androidx.appcompat.widget.SwitchCompat;

import com.dalsanex.quicklygrab.R;
import com.dalsanex.quicklygrab.utils.SharedPreferencesUtils;

/**
 * Settings of the red-packet alert: the sound, how often it plays, waking a locked screen,
 * reading the message aloud and opening the notification; and the way to the alert records.
 */
public class SettingActivity extends BaseActivity {
    /**
     * The position in this array is the stored music_type: 0 default, 1 girl, 2 man, 3 none.
     */
    private static final int[] MUSIC_TYPE_IDS = {R.id.rb_music_default, R.id.rb_music_girl, R.id.rb_music_man, R.id.rb_music_none};
    private static final int[] MUSIC_TIMES_IDS = {R.id.rb_times_1, R.id.rb_times_2, R.id.rb_times_3};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initToolbar("设置");

        RadioGroup musicType = findViewById(R.id.rg_music_type);
        int type = SharedPreferencesUtils.getParam(this, "music_type", 0);
        // Values 0 to 2 check their own button; any other value, such as 3, 7 or -1, checks
        // rb_music_none.
        musicType.check(MUSIC_TYPE_IDS[type >= 0 && type < 3 ? type : 3]);
        musicType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A checkedId that is not in the array, such as -1 when the group is cleared, is
                // stored as 0.
                SharedPreferencesUtils.setParam(SettingActivity.this, "music_type", indexOf(MUSIC_TYPE_IDS, checkedId));
            }
        });

        RadioGroup musicTimes = findViewById(R.id.rg_music_times);
        int times = SharedPreferencesUtils.getParam(this, "music_times", 1);
        // Clamps the value to 1..3 and shifts it to a zero-based index: stored 0 checks rb_times_1
        // and stored 5 checks rb_times_3.
        musicTimes.check(MUSIC_TIMES_IDS[Math.min(Math.max(times, 1), 3) - 1]);
        musicTimes.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Stored as a count from 1 to 3, the position plus one.
                SharedPreferencesUtils.setParam(SettingActivity.this, "music_times", indexOf(MUSIC_TIMES_IDS, checkedId) + 1);
            }
        });

        bindSwitch(R.id.sw_screen_lock_grab, "is_screen_lock_grab");
        bindSwitch(R.id.sw_read_hongbao_message, "is_read_hongbao_message");
        bindSwitch(R.id.sw_open_notification, "is_open_notification");

        findViewById(R.id.rl_record).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingActivity.this, RecordHongBaoActivity.class));
            }
        });
    }

    /**
     * Shows the stored flag, which defaults to false, and writes each change back under the same
     * key.
     */
    private void bindSwitch(int id, final String key) {
        SwitchCompat switchView = findViewById(id);
        switchView.setChecked(SharedPreferencesUtils.getParam(this, key, false));
        switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferencesUtils.setParam(SettingActivity.this, key, isChecked);
            }
        });
    }

    private static int indexOf(int[] ids, int id) {
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == id) {
                return i;
            }
        }
        // An unknown id gives 0, the first choice.
        return 0;
    }
}
