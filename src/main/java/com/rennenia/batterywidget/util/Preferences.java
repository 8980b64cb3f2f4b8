/*
 * Singleton access to the app's "Settings" shared preferences file, which holds the sound flag,
 * the cigarette activity flag and the chosen widget style index. The first Context passed to
 * getInstance is kept and used for every later call. Changing the widget index also sends a
 * one-shot request to UpdatingService, so the widget redraws with the new images.
 */
package com.rennenia.batterywidget.util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.rennenia.batterywidget.widget.UpdatingService;

import java.util.Random;

public class Preferences {
    private static final int MODE = Context.MODE_PRIVATE;
    private static final String TAG = "SharedPreferencesHandler";
    private static Preferences instance = null;
    private Context context = null;
    private Settings settings = null;

    private Preferences(Context context) {
        this.context = context;

        initPreferences();
    }

    public static Preferences getInstance(Context context) {
        // Later calls ignore their context and return the instance built from the first one.
        if (instance == null) {
            instance = new Preferences(context);
        }

        return instance;
    }

    public Settings getSettings() {
        return settings;
    }

    private void initPreferences() {
        settings = new Settings();
    }

    /**
     * Opens the named preferences file once and keeps one editor for all writes.
     */
    private abstract class PreferencesTemplate {
        public SharedPreferences preferences = null;
        public SharedPreferences.Editor preferencesEditor = null;

        /**
         * This is a non-static inner class, so it uses the outer instance's context.
         */
        public PreferencesTemplate(String preferencesName) {
            preferences = context.getSharedPreferences(preferencesName, MODE);
            preferencesEditor = preferences.edit();
        }
    }

    public class Settings extends PreferencesTemplate {
        public final static String NAME = "Settings";
        public final static String SOUND = "SOUND";
        public final static String WIDGET_INDEX = "WIDGET_INDEX";
        public final static String CIGARETTE_ACTIVITY = "CIGARETTE_ACTIVITY";

        public Settings() {
            super(NAME);

        }

        public void setWidgetIndex(int value) {
            preferencesEditor.putInt(WIDGET_INDEX, value);
            // commit writes synchronously, so the service started next reads the new index.
            preferencesEditor.commit();

            try {
                // Starts UpdatingService right away, so the widget shows the new images without
                // waiting for its timer.
                getPendingIntent(context).send();
            } catch (PendingIntent.CanceledException e) {
                e.printStackTrace();
            }
        }

        public int getWidgetIndex(int defValue) {
            return preferences.getInt(WIDGET_INDEX, defValue);
        }

        private PendingIntent getPendingIntent(Context context) {
            Intent intentUpdate = new Intent(context, UpdatingService.class);
            // The request code is 1234 plus a random 0..99, so it falls in 1234..1333. Each call
            // is therefore likely to get its own one-shot PendingIntent rather than an earlier
            // one.
            return PendingIntent.getService(
                    context,
                    (new Random().nextInt(100) + 1234),
                    intentUpdate,
                    PendingIntent.FLAG_ONE_SHOT
            );

        }

        public void setSound(boolean value) {
            preferencesEditor.putBoolean(SOUND, value);
            preferencesEditor.commit();
        }

        public boolean getSound(boolean defValue) {
            return preferences.getBoolean(SOUND, defValue);
        }

        public void setCigaretteActivity(boolean value) {
            preferencesEditor.putBoolean(CIGARETTE_ACTIVITY, value);
            preferencesEditor.commit();
        }

        public boolean getCigaretteActivity(boolean defValue) {
            return preferences.getBoolean(CIGARETTE_ACTIVITY, defValue);
        }

    }

}
