package com.rennenia.batterywidget.widget;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Looper;

import com.rennenia.batterywidget.R;
import com.rennenia.batterywidget.TestDevice;

import java.time.Duration;
import java.util.function.BooleanSupplier;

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

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 3000; !condition.getAsBoolean(); Thread.sleep(10))
            assertTrue(System.currentTimeMillis() < end);
    }

    private MediaPlayer playing(int index, int clip) throws InterruptedException {
        SoundsHelper.playOrStop(context);
        MediaPlayer[] players = ReflectionHelpers.getField(
                ReflectionHelpers.getStaticField(SoundsHelper.class, "soundThread"), "mediaPlayers");
        await(() -> players[index] != null && players[index].isPlaying());
        assertEquals(clip, shadowOf(players[index]).getSourceResId());
        return players[index];
    }

    @Test
    public void playsClipsInTurnAndStopsOnCallWhilePlaying() throws InterruptedException {
        playing(0, R.raw.sound01);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TestDevice.SOUND_LENGTH_IN_MILLIS));
        await(() -> !SoundThread.isRunning());

        MediaPlayer second = playing(1, R.raw.sound02);
        SoundsHelper.playOrStop(context);
        await(() -> !SoundThread.isRunning());
        assertNotEquals(ShadowMediaPlayer.State.STARTED, shadowOf(second).getState());
        assertEquals(0, (int) ReflectionHelpers.getStaticField(SoundThread.class, "index"));
    }
}
