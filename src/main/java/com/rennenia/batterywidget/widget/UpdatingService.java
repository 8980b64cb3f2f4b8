/*
 * Foreground service that redraws every placed battery widget with the current level text and the
 * image of the chosen style. Each draw builds new RemoteViews in prepareUpdate and pushes them in
 * executeUpdate. This happens on creation, on every start command, and every 10 s from a timer
 * that createNotification starts. Each start command also posts the foreground notification; a
 * command carrying ACTION_STOP_SERVICE then stops the service, and onDestroy cancels the timer and
 * removes the notification.
 */
package com.rennenia.batterywidget.widget;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.rennenia.batterywidget.R;
import com.rennenia.batterywidget.cigarrete.CigaretteActivity;
import com.rennenia.batterywidget.info.InfoActivity;
import com.rennenia.batterywidget.state.BatteryState;
import com.rennenia.batterywidget.util.GraphicsIds;
import com.rennenia.batterywidget.util.Preferences;

import java.util.Timer;
import java.util.TimerTask;

public class UpdatingService extends Service {
    private static final String TAG = "MyService";
    /**
     * BatteryWidgetProvider sends this action when its widget count reaches 0.
     */
    public static final String ACTION_STOP_SERVICE = "com.rennenia.batterywidget.STOP_SERVICE";
    private final int REQUEST_CODE = 1234;
    private final int NOTIFICATION_ID = 6786;
    private final String CHANNEL_ID = "com.rennenia.batterywidget.notification";

    private Timer timerObj;

    private RemoteViews remoteViews = null;
    private BatteryState batteryState = null;
    private Preferences preferences = null;
    private boolean soundsTurnedOn = false;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Not bindable; the service is only started with intents.
        return null;

    }

    @Override
    public void onCreate() {
        super.onCreate();
        preferences = Preferences.getInstance(this);
        batteryState = new BatteryState(this);

        // Draws once as soon as the service exists, before the first start command arrives.
        prepareUpdate();
        executeUpdate();
    }

    private void createNotification() {
        Intent notificationIntent = new Intent(this, InfoActivity.class);
        // Tapping the notification opens InfoActivity. The request code is 1234 - 33 = 1201.
        PendingIntent pendingIntent =
                PendingIntent.getActivity(this, REQUEST_CODE - 33, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.app_name);
            String description = getString(R.string.service_text);
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationManager mNotificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Configure the notification channel.
            if (mNotificationManager != null && mNotificationManager.getNotificationChannel(CHANNEL_ID) == null) {
                // Runs only while the channel is missing, so repeated start commands do not create
                // it again.
                NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, name, importance);
                notificationChannel.setDescription(description);
                mNotificationManager.createNotificationChannel(notificationChannel);
            }
        }

        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher_ico)
                .setContentIntent(pendingIntent)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.service_text))
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .build();

        startForeground(NOTIFICATION_ID, notification);

        // Comes right after startForeground, so each start command starts the timer again.
        startTask();
    }

    private void startTask() {
        // The first run is immediate, then one every 10000 ms (10 s). Every start command comes
        // here, so the running timer is replaced, not left behind.
        if (timerObj != null) {
            timerObj.cancel();
        }
        timerObj = new Timer();
        TimerTask timerTaskObj = new TimerTask() {
            public void run() {
                prepareUpdate();
                executeUpdate();
            }
        };
        // PĘTLA
        timerObj.schedule(timerTaskObj, 0, 10000);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        prepareUpdate();
        executeUpdate();
        // The notification, and with it startForeground, comes before the stop check. A stop
        // command thus still meets the foreground start rule before stopSelf.
        createNotification();
        // A sticky restart can deliver a null intent, hence the checks.
        if(intent != null) {
            if(intent.getAction() != null) {
                if(ACTION_STOP_SERVICE.equals(intent.getAction())) {
                    stopSelf();
                }
            }
        }
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if(timerObj != null) {
            timerObj.cancel();
            // purge drops the cancelled tasks from the timer's queue.
            timerObj.purge();
        }
        // true also removes the notification.
        stopForeground(true);
        super.onDestroy();
    }

    // Synchronized, as the timer thread and the main thread both build and send the shared views.
    private synchronized void prepareUpdate() {
        initAppletRemoteView();
    }

    private void initAppletRemoteView() {
        try {
            // A new RemoteViews is built on each draw, so no setting from an earlier draw carries
            // over.
            remoteViews = new RemoteViews(getPackageName(), R.layout.widget);
            if (remoteViews != null) {
                int percents = batteryState.getBatteryLevel();
                // Example: level 45 gives the text "45%" and, with ten images, image index 5.
                String percentsString = percents + "%";

                initOnClickIntents();

                // The stored style is read on each draw, so a style change shows on the next
                // update.
                GraphicsIds.Type graph = GraphicsIds.getCurrentType(this);
                int imageId = graph.getImageId(percents);

                remoteViews.setTextViewText(R.id.battery_level, percentsString);
                remoteViews.setImageViewResource(R.id.image, imageId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initOnClickIntents() {
        Intent settingsIntent = new Intent(this, CigaretteActivity.class);
        // Both touch areas use this one pending intent, so each opens CigaretteActivity.
        PendingIntent settingsPendingIntent = PendingIntent.getActivity(this, 0, settingsIntent, 0);

        try {
            if (remoteViews != null) {
                remoteViews.setOnClickPendingIntent(R.id.widget_settings_area, settingsPendingIntent);
                remoteViews.setOnClickPendingIntent(R.id.widget_cigarrete_area, settingsPendingIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private synchronized void executeUpdate() {
        try {
            // Updating by the provider's ComponentName updates all of its widget instances at
            // once.
            ComponentName componentName = new ComponentName(this, BatteryWidgetProvider.class);
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);

            if (remoteViews != null) {
                appWidgetManager.updateAppWidget(componentName, remoteViews);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
