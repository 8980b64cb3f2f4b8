/*
 * Polls the battery on a background thread once a second. Each poll fetches the sticky
 * ACTION_BATTERY_CHANGED intent and posts a runnable to the activity's main thread. That runnable
 * fills in the level bar, level percentage, health, charging source, technology and temperature
 * views of the inflated battery layout. The intent is read on the worker thread and the views are
 * written only on the main thread. The loop continues while a static running flag is true: run
 * sets it, and BatteryFragment clears it and interrupts the thread to stop it.
 */
package com.rennenia.batterywidget.info;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rennenia.batterywidget.R;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class BatteryUpdaterThread extends Thread{

    private View inflaterView = null;
    private Activity activity = null;
    /**
     * Written by the worker on each poll and read by the posted runnable when that runnable runs,
     * not when it was posted.
     */
    private Intent batteryStatus = null;

    private TextView healthContent = null;
    private TextView levelContent = null;
    private TextView pluggedContent = null;
    private TextView technologyContent = null;
    private TextView temperatureContent = null;


    private ProgressBar levelBar = null;

    private final int SLEEP_PERIOD_IN_SECONDS = 1;

    /**
     * Static, so one flag is shared by every instance; clearing it stops whichever thread is
     * looping.
     */
    private static boolean running = false;

    /**
     * Clearing the flag alone lets the loop finish its current sleep of up to one second;
     * BatteryFragment also interrupts the thread to end that sleep.
     */
    public static void setRunning(boolean v) {
        running = v;
    }

    public BatteryUpdaterThread(View inflaterView, Activity activity) {

        this.inflaterView = inflaterView;
        this.activity = activity;
        initViews();
    }

    @Override
    public void run() {
        super.run();

        // Set at the start of run; the loop then repeats until setRunning(false) is called.
        running = true;

        while(running) {
            updateBatteryStates();

            try {
                // An interrupt ends the sleep early with InterruptedException, which is caught
                // here; the loop then rechecks running.
                TimeUnit.SECONDS.sleep(SLEEP_PERIOD_IN_SECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private void initBatteryStatus() {
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // A null receiver registers nothing; the call just returns the current sticky battery
        // intent.
        batteryStatus = activity.registerReceiver(null, ifilter);
    }

    private void initViews() {
        healthContent = inflaterView.findViewById(R.id.health_content);
        levelContent = inflaterView.findViewById(R.id.level_content);
        pluggedContent = inflaterView.findViewById(R.id.plugged_content);
        technologyContent = inflaterView.findViewById(R.id.technology_content);
        temperatureContent = inflaterView.findViewById(R.id.temperature_content);

        levelBar = inflaterView.findViewById(R.id.level_bar);
    }

    private void updateBatteryStates() {


        // Views are looked up again in the same inflated view before every poll.
        initViews();
        initBatteryStatus();

        // Widgets may only be changed on the main thread, so all six setters run inside this
        // posted runnable.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setLevelBar();
                setHealthDescription();
                setLevel();
                setPluggedState();
                setTechnology();
                setTemperature();
            }
        });

    }


    private void setLevelBar() {
        int  level = getLevel();

        levelBar.setProgress(level);
    }
    private void setHealthDescription() {
        String health;
        // A missing health extra counts as GOOD; any value not listed, such as unspecified
        // failure, shows health_failure.
        int healthValue = batteryStatus.getIntExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD);
        switch (healthValue) {
            case BatteryManager.BATTERY_HEALTH_COLD:
                health = activity.getString(R.string.health_cold);
                break;
            case BatteryManager.BATTERY_HEALTH_DEAD:
                health = activity.getString(R.string.health_dead);
                break;
            case BatteryManager.BATTERY_HEALTH_GOOD:
                health = activity.getString(R.string.health_good);
                break;
            case BatteryManager.BATTERY_HEALTH_UNKNOWN:
                health = activity.getString(R.string.health_unknown);
                break;
            case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
                health = activity.getString(R.string.health_over_voltage);
                break;
            case BatteryManager.BATTERY_HEALTH_OVERHEAT:
                health = activity.getString(R.string.health_overheat);
                break;
            default:
                    health = activity.getString(R.string.health_failure);
        }

        healthContent.setText(health);
    }
    private void setLevel() {
        int level = getLevel();
        levelContent.setText(level + "%");
    }
    private void setPluggedState() {
        int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        // FULL counts as charging because the device is still on a charger. Discharging, not
        // charging, unknown or a missing status (-1) all show unplugged.
        boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING
                || status == BatteryManager.BATTERY_STATUS_FULL;
        String charging = null;
        if (isCharging) {
            // Kept when the plug extra is missing (-1) or names a kind that is not listed below.
            charging = activity.getString(R.string.charging_unknown);
            int chargePlugKind = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
            switch(chargePlugKind) {
                case BatteryManager.BATTERY_PLUGGED_AC:
                        charging = activity.getString(R.string.charging_AC);
                    break;
                case BatteryManager.BATTERY_PLUGGED_USB:
                        charging = activity.getString(R.string.charging_USB);
                    break;
                case BatteryManager.BATTERY_PLUGGED_WIRELESS:
                        charging = activity.getString(R.string.charging_wireless);
                    break;
                default:
            }


        } else {
            charging = activity.getString(R.string.charging_unplugged);
        }
        pluggedContent.setText(charging);
    }
    private void setTechnology() {
        String technology = batteryStatus.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
        technologyContent.setText(technology);
    }

    private void setTemperature() {
        // The extra is in tenths of a degree Celsius: 315 becomes "31.5", -55 becomes "-5.5".
        int temperature = batteryStatus.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
        // The sign is added separately because Java division truncates toward zero: -5 gives -5/10
        // = 0 and -5%10 = -5, so the result is "-0.5", whereas 0 alone would lose the sign.
        String content = (temperature < 0 ? "-" : "") + Math.abs(temperature / 10) + "." + Math.abs(temperature % 10);
        // Fahrenheit is used only when the default locale equals Locale.US exactly. For example,
        // 31.5 becomes 1.8*31.5+32 = 88.7, shown as "88.7" followed by the degree string and "F".
        if (Locale.getDefault().equals(Locale.US)) {
            double f = Float.parseFloat(content);
            f = (float) ((1.8 * f) + 32.0);
            content = String.valueOf((float)f) + activity.getString(R.string.degree) + "F";
        } else {
            content += activity.getString(R.string.degree) + "C";
        }
        temperatureContent.setText(content);
    }


    private int getLevel() {
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 100);

        // The level is scaled to a percentage with truncation: level 150 of scale 200 gives 75,
        // and 99 of 200 gives 49. If both extras are missing, the result is 100.
        return (level * 100) / scale;
    }
}
