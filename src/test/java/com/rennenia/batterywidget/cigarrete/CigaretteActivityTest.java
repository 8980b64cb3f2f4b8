/*
 * Robolectric tests that drive CigaretteActivity through its controller and check its rotated
 * square image, its button to InfoActivity, its banner height per screen size and the breath sound
 * started by holding the image. The sound tests reach the SoundHelper singleton's current breath
 * thread and its players by reflection. The static running flag of SoundsThread is cleared before
 * and after every test, so a thread left over from one test cannot run into the next. Tests that
 * use start() keep their controller in a field so tearDown can destroy it.
 */
package com.rennenia.batterywidget.cigarrete;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.rennenia.batterywidget.R;
import com.rennenia.batterywidget.TestDevice;
import com.rennenia.batterywidget.info.InfoActivity;
import com.rennenia.batterywidget.util.GraphicsIds;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CigaretteActivityTest {

    private Context context;
    private ActivityController<CigaretteActivity> controller;

    @Before
    public void setUp() {
        context = TestDevice.start();
        // The static flag outlives each test, so it is reset here before any activity is built.
        ReflectionHelpers.setStaticField(SoundsThread.class, "running", false);
    }

    @After
    public void tearDown() throws InterruptedException {
        // Waits up to 3 s, in 200 ms joins, for the current breath thread to end, and clears the
        // running flag before each join; with no thread stored the loop is skipped.
        Thread thread = ReflectionHelpers.getField(SoundHelper.getInstance(context), "soundOfBreathThread");
        for (long end = System.currentTimeMillis() + 3000; thread != null && thread.isAlive()
                && System.currentTimeMillis() < end; ) {
            ReflectionHelpers.setStaticField(SoundsThread.class, "running", false);
            thread.join(200);
        }
        ReflectionHelpers.setStaticField(SoundsThread.class, "running", false);
        if (controller != null) controller.destroy();
    }

    private CigaretteActivity start() {
        // setup() runs create, start, resume and visible; the main looper is then idled so posted
        // work runs, and window focus is delivered.
        controller = Robolectric.buildActivity(CigaretteActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        controller.windowFocusChanged(true);
        return controller.get();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void showsRotatedSquareImageOpensInfoAndFinishesWhenStopped() {
        CigaretteActivity activity = start();
        ImageView image = activity.findViewById(R.id.interaction_view);
        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        Bitmap source = BitmapFactory.decodeResource(activity.getResources(),
                GraphicsIds.getCurrentType(activity).getImageId(74));
        // Width and height swap, so the shown bitmap is the source turned a quarter turn.
        assertEquals(source.getHeight(), shown.getWidth());
        assertEquals(source.getWidth(), shown.getHeight());
        // Source pixel (x, y) must sit at (y, W-1-x) in the shown bitmap, W being the source
        // width; the source top-left corner lands bottom-left, and with W = 3 pixel (2, 0) lands
        // at (0, 0), a quarter turn counter-clockwise.
        for (int x = 0; x < source.getWidth(); x++)
            for (int y = 0; y < source.getHeight(); y++)
                assertEquals(source.getPixel(x, y), shown.getPixel(y, source.getWidth() - 1 - x));
        // The image must be a square whose side equals the container's height, and that height
        // must already be laid out above zero.
        int side = activity.findViewById(R.id.interaction_container).getHeight();
        assertTrue(side > 0);
        assertEquals(side, image.getLayoutParams().width);
        assertEquals(side, image.getLayoutParams().height);

        // Clicks the first Button found in the content tree.
        findButton(activity.findViewById(android.R.id.content)).performClick();
        assertEquals(InfoActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Pause and stop alone, with no back press, must finish the activity.
        controller.pause().stop();
        assertTrue(activity.isFinishing());
    }

    /**
     * Depth-first search in child order that returns the first Button, the root itself included,
     * or null when the tree has none.
     */
    private static Button findButton(View view) {
        if (view instanceof Button) return (Button) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button button = findButton(((ViewGroup) view).getChildAt(i));
                if (button != null) return button;
            }
        }
        return null;
    }

    @Test
    public void bannerHeightFollowsScreenHeight() {
        // Rows pair a screen height in dp with the expected banner height in dp: below 400 gives
        // 32, 400 to 720 gives 50, above 720 gives 90, with a row on each side of every boundary.
        int[][] heightToBanner = {{399, 32}, {400, 50}, {720, 50}, {721, 90}};
        for (int[] row : heightToBanner) {
            RuntimeEnvironment.setQualifiers("h" + row[0] + "dp");
            // A local controller, destroyed at the end of each row, so tearDown never sees it.
            ActivityController<CigaretteActivity> c = Robolectric.buildActivity(CigaretteActivity.class).setup();
            float density = c.get().getResources().getDisplayMetrics().density;
            // The layout height is in pixels, so the dp value is scaled by density and rounded; 50
            // dp at density 1.5 gives 75.
            assertEquals("h" + row[0], Math.round(row[1] * density),
                    c.get().findViewById(R.id.main_advert_layout).getLayoutParams().height);
            c.pause().stop().destroy();
        }
    }

    private void touch(View view, int action) {
        // Each event has down and event time 0, touch point (1, 1) and no meta state.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
    }

    private SoundsThread breathThread() {
        // Read fresh on every call because each press can leave a new thread in the singleton, and
        // the awaits below poll it.
        return ReflectionHelpers.getField(SoundHelper.getInstance(context), "soundOfBreathThread");
    }

    @Test
    public void holdingTheImagePlaysLoopingBreathAndLiftingStopsItWithoutCough() throws Exception {
        View image = start().findViewById(R.id.interaction_view);
        touch(image, MotionEvent.ACTION_DOWN); // a short tap: lifted before the breath begins
        touch(image, MotionEvent.ACTION_UP);
        // After a tap the thread must end within 3 s without ever having created the breath
        // player.
        SoundsThread tap = breathThread();
        tap.join(3000);
        assertFalse(tap.isAlive());
        assertNull(ReflectionHelpers.getField(tap, "soundOfBreath"));

        touch(image, MotionEvent.ACTION_DOWN);
        // Polls for up to 3 s until the thread of this hold has made its breath player.
        TestDevice.await("timed out", () -> ReflectionHelpers.getField(breathThread(), "soundOfBreath") != null, 3000);
        SoundsThread thread = breathThread();
        MediaPlayer breath = ReflectionHelpers.getField(thread, "soundOfBreath");
        assertTrue(breath.isPlaying());
        assertTrue(breath.isLooping());

        // Lifting must stop the breath at once, before the thread ends, and the thread must end
        // without creating a cough player.
        touch(image, MotionEvent.ACTION_UP);
        assertFalse(breath.isPlaying());
        thread.join(3000);
        assertFalse(thread.isAlive());
        assertFalse(SoundsThread.isRunning());
        assertNull(ReflectionHelpers.getField(thread, "soundOfCough"));
    }

    @Test
    public void breathStopsByItselfWithCoughAfterTenSeconds() throws Exception {
        touch(start().findViewById(R.id.interaction_view), MotionEvent.ACTION_DOWN);
        TestDevice.await("timed out", () -> ReflectionHelpers.getField(breathThread(), "soundOfBreath") != null, 3000);
        SoundsThread thread = breathThread();
        MediaPlayer breath = ReflectionHelpers.getField(thread, "soundOfBreath");
        // Waits up to 15 s, the ten seconds of breath plus margin, for the cough player to appear;
        // the breath must be stopped by then.
        TestDevice.await("timed out", () -> ReflectionHelpers.getField(thread, "soundOfCough") != null, 15000);
        assertFalse(breath.isPlaying());
        MediaPlayer cough = ReflectionHelpers.getField(thread, "soundOfCough");
        assertTrue(cough.isPlaying());

        // The main looper's clock is advanced 1.1 s so main-thread work delayed by up to that long
        // runs; only then must the running flag clear and the thread end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        TestDevice.await("timed out", () -> !SoundsThread.isRunning(), 3000);
        thread.join(3000);
        assertFalse(thread.isAlive());
    }
}
