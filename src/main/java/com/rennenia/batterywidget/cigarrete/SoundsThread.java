package com.rennenia.batterywidget.cigarrete;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

import com.rennenia.batterywidget.R;

import java.util.concurrent.TimeUnit;

public class SoundsThread extends Thread {

	private String TAG = "SoundsThread";
	private MediaPlayer soundOfBreath = null;
	/**
	 * Static and shared by every instance. SoundHelper reads it to decide whether to start or
	 * stop. It is set as soon as a thread is made, so a release before the breath starts stops it.
	 */
	private static volatile boolean running = false;
	private MediaPlayer soundOfCough = null;
	private Context context = null;
	private long timeCounter = 0;
	final private int MAX_BREATHING_LENGTH_IN_MILLIS = 10000;
	final private int TIME_OF_BREATHING_CAUSING_COUGH_IN_MILLIS = 7000;
	final private int TIME_UNIT_IN_MILLIS = 100;

	public SoundsThread(Context context) {
		this.context = context;
		running = true;
	}

	public static boolean isRunning() {
		return running;
	}

	@Override
	public void run() {
		super.run();

		if (soundOfCough != null && soundOfCough.isPlaying())
			return;

		stopSoundOfBreath();
		startSoundOfBreath();
		countDownTimeAndInterrupt();
	}

	@Override
	public void interrupt() {
		// Clearing running ends the counting loop. The rest of this method runs on whichever
		// thread calls interrupt().
		super.interrupt();
		running = false;
		stopSoundOfBreath();
		// A cough plays only if the breath lasted more than 7000 ms: release at 7100 ms coughs, at
		// 7000 ms it does not.
		if (timeCounter <= TIME_OF_BREATHING_CAUSING_COUGH_IN_MILLIS) return;
		playSoundOfCoughAndMonitor();
	}

	private void startSoundOfCough() {
		soundOfCough = MediaPlayer.create(context, R.raw.sound02);
		soundOfCough.start();
	}

	private synchronized void startSoundOfBreath() {
		// A stop that came first leaves the breath unplayed.
		if (!running) return;
		if (soundOfBreath != null && soundOfBreath.isPlaying()) soundOfBreath.stop();

		initSoundOfBreath();
		soundOfBreath.start();
	}

	private synchronized void stopSoundOfBreath() {
		if (soundOfBreath != null && soundOfBreath.isPlaying())
			finalizeSoundOfBreath();
	}

	private void initSoundOfBreath() {
		soundOfBreath = MediaPlayer.create(context, R.raw.sound01);
		// Looping keeps the breath playing until it is stopped.
		soundOfBreath.setLooping(true);
	}

	private void finalizeSoundOfBreath() {
		Log.d(TAG , "finalizeSoundOfBreath: ");
		soundOfBreath.stop();
		soundOfBreath.release();
		soundOfBreath = null;
	}

	private void countDownTimeAndInterrupt() {
		timeCounter = 0;
		while (running) {
			try {
				// running becoming false or an interrupt() from another thread ends it; the cough
				// that interrupt() plays sets running again.
				TimeUnit.MILLISECONDS.sleep(TIME_UNIT_IN_MILLIS);
			} catch (InterruptedException e) {
				e.printStackTrace();
				break;
			}
			timeCounter += TIME_UNIT_IN_MILLIS;
			// After 101 ticks (10100 ms) the thread interrupts itself, which always leads to a
			// cough.
			if (timeCounter > MAX_BREATHING_LENGTH_IN_MILLIS) {
				interrupt();
			}
		}
	}

	private void playSoundOfCoughAndMonitor() {
		startSoundOfCough();
		// running is true again while the cough plays, so SoundHelper.start() is refused until the
		// cough ends.
		running = true;
		while (running) {
			try {
				TimeUnit.MILLISECONDS.sleep(TIME_UNIT_IN_MILLIS);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (!soundOfCough.isPlaying()) {
				running = false;
			}
		}
	}
}
