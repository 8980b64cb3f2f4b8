/*
 * App widget receiver that keeps UpdatingService running while widgets exist and asks it to stop
 * when none are left. It counts placed widgets in its own shared preferences file: the count rises
 * on a widget's options change and falls on deletion, and a flag for each id keeps one widget from
 * being counted twice. Almost every broadcast starts the service again, and the service redraws
 * all widgets on each start.
 */
package com.rennenia.batterywidget.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

public class BatteryWidgetProvider extends AppWidgetProvider {
	private static final String TAG = "BatteryWidgetProvider";
	/**
	 * This file name is separate from the Settings file used by Preferences.
	 */
	private String PREFS_ID = "com.rennenia.batterywidget";
	private String WIDGETS_COUNT = "widgetsCount";
	private String WIDGET_COUNTED = "widgetCounted";

	@Override
	public void onUpdate(Context context,  AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// A failure to start the service is only logged.
		try {
			startService(context);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
		// The count rises on a widget's first options change (a resize changes them again) and
		// falls on every deletion.
		addWidget(context, appWidgetId);
		try {
			startService(context);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);

	}

	@Override
	public void onReceive(Context context, Intent intent) {

		// super dispatches to the other callbacks first, and then every broadcast starts the
		// service again, except those that take widgets away: onDeleted stops it at zero.
		super.onReceive(context, intent);
		if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(intent.getAction())
				|| AppWidgetManager.ACTION_APPWIDGET_DISABLED.equals(intent.getAction())) {
			return;
		}
		try {
			startService(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {

		super.onDeleted(context, appWidgetIds);
		// The count is lowered before it is read back, so deleting the last widget sees 0 here.
		deleteWidget(context, appWidgetIds);

		// At zero the service receives its stop action. The package is set so that only this app
		// receives it.
		if (getWidgetCount(context) <= 0) {
			try {
				Intent intent =new Intent(UpdatingService.ACTION_STOP_SERVICE);
				intent.setPackage(context.getPackageName());
				context.startService(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		
		
	}

	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
		
	}

	@Override
	public void onRestored(Context context, int[] oldWidgetIds,	int[] newWidgetIds) {
		super.onRestored(context, oldWidgetIds, newWidgetIds);
		startService(context);
		
	}

	private void startService(Context context) {
		// From Android O on, the start must be a foreground start, and the service then calls
		// startForeground in onStartCommand.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			context.startForegroundService(new Intent(context, UpdatingService.class));
		} else {
			context.startService(new Intent(context, UpdatingService.class));
		}
		
	}

	private void addWidget(Context context, int appWidgetId) {
		SharedPreferences sp = context.getSharedPreferences(PREFS_ID, Context.MODE_PRIVATE);
		// Example: the first options change for widget 7 stores widgetCounted7 = true and raises
		// the count from 0 to 1. Later changes for 7 return here.
		if (sp.getBoolean(WIDGET_COUNTED + appWidgetId, false)) return;
		int count = sp.getInt(WIDGETS_COUNT, 0);
		sp.edit().putInt(WIDGETS_COUNT, ++count).putBoolean(WIDGET_COUNTED + appWidgetId, true).commit();
	}

	private void deleteWidget(Context context, int[] appWidgetIds) {
		SharedPreferences sp = context.getSharedPreferences(PREFS_ID, Context.MODE_PRIVATE);
		int count = sp.getInt(WIDGETS_COUNT, 0);
		// never store a negative widget count
		SharedPreferences.Editor editor = sp.edit().putInt(WIDGETS_COUNT, count > 0 ? count - 1 : 0);
		// Each deleted id loses its flag, while the count drops by one per call, for example from
		// 2 to 1.
		for (int appWidgetId : appWidgetIds) editor.remove(WIDGET_COUNTED + appWidgetId);
		editor.commit();
	}

	private int getWidgetCount(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFS_ID, Context.MODE_PRIVATE);
		// The count is read twice, once for the log and once to return.
		Log.d(TAG, "getWidgetCount: " + sp.getInt(WIDGETS_COUNT, 0));
		return sp.getInt(WIDGETS_COUNT, 0);
	}
}
