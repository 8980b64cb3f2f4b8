/*
 * A main method runs the nested Host class through JUnit, prints each failure trace and exits with
 * 0 on success or 1 otherwise. Host runs under Robolectric with native graphics and the HomeScreen
 * shadow. It opens InfoActivity, idles two seconds and renders the decor view. It then creates a
 * widget, sends the provider an update for that widget id and starts the service the provider
 * asked for. After waiting for the timer threads to settle, it lays the widget out at 400x100 and
 * renders it. Both PNGs go to a target directory under the working directory.
 */
package com.rennenia.batterywidget;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.rennenia.batterywidget.info.InfoActivity;
import com.rennenia.batterywidget.widget.BatteryWidgetProvider;
import com.rennenia.batterywidget.widget.UpdatingService;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app under Robolectric, the host here: opens the launcher activity, adds a widget as
 * the home screen adds one, and writes target/main-screen.png and target/widget.png.
 */
public class AppStart {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Host.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(shadows = TestDevice.HomeScreen.class)
    public static class Host {

        @Test
        public void start() throws Exception {
            Application app = RuntimeEnvironment.getApplication();
            TestDevice.start();
            Activity activity = Robolectric.buildActivity(InfoActivity.class).setup().get();
            // Idling two seconds of looper time lets delayed posts run before the screen is
            // captured.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            write(activity.getWindow().getDecorView(), "main-screen.png");

            ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
            int widgetId = widgets.createWidget(BatteryWidgetProvider.class, R.layout.widget);
            new BatteryWidgetProvider().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                    .setComponent(new ComponentName(app, BatteryWidgetProvider.class))
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {widgetId}));
            // The update broadcast made the provider start a service; its intent is reused to
            // build and start UpdatingService.
            Intent started = shadowOf(app).getNextStartedService();
            Robolectric.buildService(UpdatingService.class, started).create().startCommand(0, 1);
            shadowOf(Looper.getMainLooper()).idle();
            // The service's timer redraws at once on its own thread; once that redraw is applied,
            // the timer sleeps towards the next one.
            for (Thread timer : TestDevice.timers()) {
                // Waits up to 5 seconds per timer thread for TIMED_WAITING, meaning the redraw is
                // done. On timeout it goes on without failing.
                for (long end = System.currentTimeMillis() + 5000;
                        timer.getState() != Thread.State.TIMED_WAITING && System.currentTimeMillis() < end; ) {
                    Thread.sleep(10);
                }
            }
            View widget = widgets.getViewFor(widgetId);
            // The widget view is not attached to a window, so it is measured and laid out by hand
            // at exactly 400x100 before drawing.
            widget.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
            widget.layout(0, 0, 400, 100);
            write(widget, "widget.png");
            System.out.println("Wrote target/main-screen.png and target/widget.png");
        }

        private static void write(View view, String name) throws Exception {
            // The bitmap takes the view's laid-out size; a zero width or height would make
            // createBitmap throw.
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(new File("target", name))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }
}
