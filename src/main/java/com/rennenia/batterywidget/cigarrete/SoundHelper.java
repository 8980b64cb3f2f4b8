/*
 * Keeps one process-wide helper that starts and stops the breathing-sound thread. start() creates
 * a new SoundsThread only when the static running flag shows none is active, and stop() interrupts
 * the one it last created.
 */
package com.rennenia.batterywidget.cigarrete;

import android.content.Context;

public class SoundHelper {
	private static final String TAG = "SoundHelper";
	private Context context = null;

	private SoundsThread soundOfBreathThread = null;
	private static SoundHelper instance = null;

	private SoundHelper(Context context) {
		this.context = context;
	}

	/**
	 * The first caller's Context is kept for every later call, and contexts passed afterwards are
	 * ignored.
	 */
	public static SoundHelper getInstance(Context context) {
		if (instance == null) {
			instance = new SoundHelper(context);
		}
		return instance;
	}

	private boolean touching = false;

	public void setTouching(boolean touching) {
		this.touching = touching;
	}

	public boolean isTouching(){
		return touching;
	}

	public void start(){
		if(!SoundsThread.isRunning()) {
			soundOfBreathThread = new SoundsThread(context);
			soundOfBreathThread.start();
		}
	}

	public void stop(){
		if (SoundsThread.isRunning() && soundOfBreathThread != null) {
			soundOfBreathThread.interrupt();
		}
	}
}
