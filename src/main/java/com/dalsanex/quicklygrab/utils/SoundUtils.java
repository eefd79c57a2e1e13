package com.dalsanex.quicklygrab.utils;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;

import com.dalsanex.quicklygrab.R;

/**
 * Plays the alert sounds of res/raw, each a given number of times in a row.
 */
public class SoundUtils {

    public static void playDefault(Context context, int times) {
        play(context, R.raw.sound_default, times);
    }

    public static void playGirl(Context context, int times) {
        play(context, R.raw.sound_girl, times);
    }

    public static void playMan(Context context, int times) {
        play(context, R.raw.sound_man, times);
    }

    private static void play(Context context, int resId, final int times) {
        SoundPool soundPool = new SoundPool.Builder()
                .setMaxStreams(1)
                .setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build())
                .build();
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool pool, int sampleId, int status) {
                if (status == 0) {
                    // loop n repeats the sound n more times after the first.
                    pool.play(sampleId, 1f, 1f, 1, Math.max(times, 1) - 1, 1f);
                }
            }
        });
        soundPool.load(context, resId, 1);
    }
}
