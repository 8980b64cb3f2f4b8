/*
 * Prepares device state for the tests. start nulls three singleton fields by reflection, stops the
 * battery updater and clears owned purchases. It makes every media data source report a length of
 * 1000 ms. It then sends a sticky battery broadcast and returns the application context.
 * HomeScreen routes provider-wide widget updates to each widget id of that provider. await polls a
 * condition every 10 ms until a deadline. timers finds live threads whose names start with
 * "Timer-", the default name java.util.Timer gives its thread.
 */
package com.rennenia.batterywidget;

import static org.junit.Assert.assertTrue;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.widget.RemoteViews;

import com.android.billingclient.api.BillingClient;
import com.rennenia.applib.logic.AppLibTracker;
import com.rennenia.batterywidget.cigarrete.SoundHelper;
import com.rennenia.batterywidget.info.BatteryUpdaterThread;
import com.rennenia.batterywidget.util.Preferences;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/**
 * The device's part in the tests: the sticky battery broadcast, playable sounds, and a fresh
 * process (the app's singletons keep the first test's context otherwise).
 */
public class TestDevice {

    public static final int SOUND_LENGTH_IN_MILLIS = 1000;

    /** The home screen's part: an update by provider reaches that provider's widgets. */
    @Implements(AppWidgetManager.class)
    public static class HomeScreen extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // Expands the provider into its widget ids and uses the shadow's per-id update, which
            // records the views for each widget.
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    public static Context start() {
        ReflectionHelpers.setStaticField(Preferences.class, "instance", null);
        ReflectionHelpers.setStaticField(SoundHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(AppLibTracker.class, "INSTANCE", null);
        BatteryUpdaterThread.setRunning(false);
        BillingClient.clearOwnedPurchases();
        ShadowMediaPlayer.setMediaInfoProvider(
                dataSource -> new ShadowMediaPlayer.MediaInfo(SOUND_LENGTH_IN_MILLIS, 0));
        Context context = RuntimeEnvironment.getApplication();
        // Level 74 of scale 100 with status charging on USB; the temperature extra is in tenths of
        // a degree, so 315 means 31.5 °C.
        setBattery(context, 74, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_USB,
                BatteryManager.BATTERY_HEALTH_GOOD, 315);
        return context;
    }

    /** Waits until the condition holds; fails with the message after the given time. */
    public static void await(String message, BooleanSupplier condition, long millis) throws InterruptedException {
        // The condition is checked before each assert and sleep, so a condition that already holds
        // returns at once. Otherwise the assert fails with the message once the deadline passes.
        for (long end = System.currentTimeMillis() + millis; !condition.getAsBoolean(); Thread.sleep(10))
            assertTrue(message, System.currentTimeMillis() < end);
    }

    /** The threads of the java.util.Timer objects that run now. */
    public static Set<Thread> timers() {
        // Timers created with their own thread name are not found here.
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getName().startsWith("Timer-")).collect(Collectors.toSet());
    }

    public static void setBattery(Context context, int level, int status, int plugged, int health, int temperature) {
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, status)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged)
                .putExtra(BatteryManager.EXTRA_HEALTH, health)
                .putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion")
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, temperature));
    }
}
