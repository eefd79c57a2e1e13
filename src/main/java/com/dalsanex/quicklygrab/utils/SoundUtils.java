/*
 * Each public method passes its raw resource to play. play makes a new MediaPlayer for each call
 * and runs the repeats from that player's completion callback, releasing the player after the last
 * one.
 */
package com.dalsanex.quicklygrab.utils;

import android.content.Context;
import android.media.MediaPlayer;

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
        MediaPlayer player = MediaPlayer.create(context, resId);
        if (player == null) {
            return;
        }
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            private int played = 1;

            @Override
            public void onCompletion(MediaPlayer mp) {
                // played counts the starts so far, the first one included. With times 2, the first
                // completion restarts the player and the second releases it; with times 0 or 1,
                // the first completion releases it.
                if (played < times) {
                    played++;
                    mp.start();
                } else {
                    mp.release();
                }
            }
        });
        player.start();
    }
}
