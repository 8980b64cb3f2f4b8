/*
 * Tests SoundsHelper.playOrStop, which plays the clips in turn and stops a clip that is still
 * playing. The static index and running flag of SoundThread are reset before each test, and the
 * players are read from the static soundThread field.
 */
package com.rennenia.batterywidget.widget;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Looper;

import com.rennenia.batterywidget.R;
import com.rennenia.batterywidget.TestDevice;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SoundsHelperTest {
    private Context context;

    @Before
    public void setUp() {
        context = TestDevice.start();
        ReflectionHelpers.setStaticField(SoundThread.class, "index", 0);
        ReflectionHelpers.setStaticField(SoundThread.class, "running", false);
    }

    /**
     * Calls playOrStop, waits up to 3 s for the player in the given slot to start, checks its clip
     * and returns it.
     */
    private MediaPlayer playing(int index, int clip) throws InterruptedException {
        SoundsHelper.playOrStop(context);
        MediaPlayer[] players = ReflectionHelpers.getField(
                ReflectionHelpers.getStaticField(SoundsHelper.class, "soundThread"), "mediaPlayers");
        TestDevice.await("not playing", () -> players[index] != null && players[index].isPlaying(), 3000);
        assertEquals(clip, shadowOf(players[index]).getSourceResId());
        return players[index];
    }

    @Test
    public void playsClipsInTurnAndStopsOnCallWhilePlaying() throws InterruptedException {
        playing(0, R.raw.sound01);
        // Advancing the main clock by the clip length lets the first clip end and the running flag
        // clear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TestDevice.SOUND_LENGTH_IN_MILLIS));
        TestDevice.await("still running", () -> !SoundThread.isRunning(), 3000);

        MediaPlayer second = playing(1, R.raw.sound02);
        // A call while the second clip plays stops it rather than starting the next one, and the
        // index reads 0 again.
        SoundsHelper.playOrStop(context);
        TestDevice.await("still running", () -> !SoundThread.isRunning(), 3000);
        assertNotEquals(ShadowMediaPlayer.State.STARTED, shadowOf(second).getState());
        assertEquals(0, (int) ReflectionHelpers.getStaticField(SoundThread.class, "index"));
    }
}
