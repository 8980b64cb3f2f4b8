/*
 * Toggles sound: it starts a new SoundThread when none is running, otherwise it interrupts the
 * current one, which stops its sound and moves on to the next.
 */
package com.rennenia.batterywidget.widget;

import android.content.Context;

public class SoundsHelper {
    private static final String TAG = "SoundsHelper";
    private static SoundThread soundThread;

    public static void playOrStop(Context context) {
        if (!SoundThread.isRunning()) {
            soundThread = new SoundThread(context);
            soundThread.start();
        } else {
            if(soundThread != null) {
                soundThread.interrupt();
                // Cleared so that the next call creates a fresh thread.
                soundThread = null;
            }
        }

    }
}
