/*
 * Reads the charging state and the battery percentage from the system's last battery broadcast,
 * fetching it again on every call so the values are current.
 */
package com.rennenia.batterywidget.state;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

public class BatteryState {
    private Context context = null;
    private Intent batteryStatus = null;

    public BatteryState(Context context) {
        this.context = context;
    }

    public boolean isCharging() {
        refreshBatteryStatus();

        // The value is -1 when the extra is missing, which counts as not charging.
        int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);

        // A full battery also counts as charging.
        return status == BatteryManager.BATTERY_STATUS_CHARGING
                || status == BatteryManager.BATTERY_STATUS_FULL;

    }

    public int getBatteryLevel() {
        refreshBatteryStatus();

        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 100);

        // Gives an integer percent that is truncated: level 45 of scale 50 gives 90. If both
        // extras are missing, the defaults give 100.
        return level * 100 / scale;
    }

    private void refreshBatteryStatus() {
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // A null receiver registers nothing and only returns the sticky battery intent.
        batteryStatus = context.registerReceiver(null, ifilter);
    }
}
