/*
 * Plays one of two sounds on its own thread and alternates between them on successive plays. The
 * running flag and the sound index are static, so all instances share them. A run started while
 * another is playing returns at once, and the index moves on after each play ends or is
 * interrupted. The run checks the player every 100 ms and releases it when playback finishes.
 */
package com.rennenia.batterywidget.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

import com.rennenia.batterywidget.R;

import java.util.concurrent.TimeUnit;

public class SoundThread extends Thread {
    private static final String TAG = "SoundThread";
    /**
     * Index of the next sound to play, 0 or 1, wrapping through increaseIndex as 0, 1, 0, and so
     * on.
     */
    private static int index = 0;
    private static final int[] soundsIds = {R.raw.sound01, R.raw.sound02};
    private static boolean running = false;

    private Context context = null;
    private MediaPlayer[] mediaPlayers = null;

    public SoundThread(Context context) {
        this.context = context;

        initMediaPlayers();
    }

    public static boolean isRunning() {
        return running;
    }

    @Override
    public void run() {
        super.run();

        // A second thread started during playback leaves here.
        if (running) {
            return;
        }
        running = true;

        playNextSound();


        sleepWhilePlaying();

        Log.d(TAG, "run: after sleep");

        // Skipped if the sleep was interrupted, because interrupt() has already released the
        // player and moved the index on.
        if (running) {
            releaseAndSetNext();
        }

        running = false;
    }

    @Override
    public void interrupt() {
        super.interrupt();

        // Runs on the caller's thread. It stops the current player and advances the index, which
        // also ends the polling loop, since the slot at the new index is null.
        releaseAndSetNext();
    }

    private void initMediaPlayers() {
        mediaPlayers = new MediaPlayer[soundsIds.length];
    }

    private void playNextSound() {
        int soundId = soundsIds[index];

        mediaPlayers[index] = MediaPlayer.create(context, soundId);
        mediaPlayers[index].start();
    }

    private void sleepWhilePlaying() {
        // The loop ends once the player finishes or its slot is cleared.
        while (mediaPlayers[index] != null && mediaPlayers[index].isPlaying()) {
            try {
                TimeUnit.MILLISECONDS.sleep(100);
            } catch (InterruptedException e) {
                running = false;
            }
        }
    }

    private void releaseAndSetNext() {
        release();
        increaseIndex();
    }

    private void release() {
        Log.d(TAG, "release: ");
        if(mediaPlayers[index] != null) {
            mediaPlayers[index].stop();
            mediaPlayers[index].release();
            mediaPlayers[index] = null;
        }
    }

    private void increaseIndex() {
        Log.d(TAG, "increaseIndex: ");
        index++;
        // The modulo keeps the index inside soundsIds: 1 + 1 = 2 becomes 0.
        index = index % soundsIds.length;
    }
}
