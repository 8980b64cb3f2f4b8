/*
 * Shows a battery-level image as an interactive cigarette and plays breathing sounds while it is
 * held. onCreate sets up the battery reader and the shared SoundHelper. Each window focus change
 * looks up the image view, redraws it for the current battery level and reinstalls the touch
 * listener, which starts the sound on a press and stops it on release or cancel. The activity
 * finishes itself when stopped, and sizes its banner area from the screen height in dp.
 */
package com.rennenia.batterywidget.cigarrete;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.rennenia.applib.activity.BaseAppCompatActivity;
import com.rennenia.applib.logic.Settings;
import com.rennenia.batterywidget.R;
import com.rennenia.batterywidget.info.InfoActivity;
import com.rennenia.batterywidget.state.BatteryState;
import com.rennenia.batterywidget.util.GraphicsIds;

public class CigaretteActivity extends BaseAppCompatActivity
{
	protected static final String TAG = "CigaretteActivity";
	public static boolean adBlocked = false;
	private BatteryState batteryState = null;
	private ImageView interactionView = null;
	private SoundHelper soundHelper = null;
	/**
	 * Kept here, not in the touch listener, so the listener that a focus change puts in still
	 * sees the press that began before it.
	 */
	private boolean started = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, 853, 0);
		disableFeature(FEATURE_A4U_ALERT);
		// adBlocked is public and static, so it holds the value from the most recently created
		// instance and can be read without one.
		adBlocked = Settings.isAdBlocked(this);
		setContentView(R.layout.activity_cigarette);

		batteryState = new BatteryState(this);
		soundHelper = SoundHelper.getInstance(this);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Runs on both gaining and losing focus, each time re-reading the battery level,
		// rebuilding the image and replacing the touch listener.
		interactionView = findViewById(R.id.interaction_view);

		rotateView();
		initSoundsOnTouch();

		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Finishing on stop means leaving the screen closes it, so coming back goes through
		// onCreate again.
		finish();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected boolean hideBannerOffline() {
		return true;
	}

	@Override
	protected void onPostSetContentView() {
		View advertLayout = findViewById(R.id.main_advert_layout);

		if (advertLayout != null && !Settings.isAdBlocked(this)) {
			advertLayout.getLayoutParams().height = getBannerHeight();
		}
		super.onPostSetContentView();
	}

	private int getBannerHeight() {
		DisplayMetrics metrics = getResources().getDisplayMetrics();

		// Example: 1920 px high at density 3.0 is 640 dp, which keeps 50 dp, i.e. 150 px; above
		// 720 dp gives 90 dp and below 400 dp gives 32 dp.
		int screenHeightInDp = Math.round(metrics.heightPixels / metrics.density);
		int dimension = 50;
		if (screenHeightInDp > 720)
			dimension = 90;
		else if (screenHeightInDp < 400)
			dimension = 32;

		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dimension, metrics));
	}

	public void onInfoClick(View view) {
		startActivity(new Intent(this, InfoActivity.class));
	}

	private void rotateView() {
		int batteryLevel = batteryState.getBatteryLevel();

		Bitmap decodedResource = BitmapFactory.decodeResource(getResources(),
				GraphicsIds.getCurrentType(this).getImageId(batteryLevel));
		Matrix matrix = new Matrix();
		// Turns the image a quarter turn (270 degrees clockwise), so the rotated bitmap has its
		// width and height swapped.
		matrix.postRotate(270);
		Bitmap myImg = Bitmap.createBitmap(decodedResource, 0, 0, decodedResource.getWidth(),
				decodedResource.getHeight(), matrix, true);

		BitmapDrawable bmd = new BitmapDrawable(getResources(), myImg);
		interactionView.setImageBitmap(myImg);
		interactionView.setImageDrawable(bmd);
		View interactionContainer = findViewById(R.id.interaction_container);
		// The view becomes a square whose side is the container's current height, centred in its
		// parent; a container not yet laid out has height 0.
		int interactionSize = interactionContainer.getHeight();
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(interactionSize, interactionSize);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		interactionView.setLayoutParams(layoutParams);
	}

	private void initSoundsOnTouch() {
		interactionView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				int action = motionEvent.getAction();

				// The started flag pairs DOWN with UP, so a repeated DOWN does not restart the
				// sound and an UP without a DOWN is ignored. A gesture the system cancels ends as
				// an UP does.
				if (action == MotionEvent.ACTION_DOWN && !started) {
					started = true;
					soundHelper.start();
					Log.d(TAG, "onTouch: start");
				} else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && started) {
					started = false;
					soundHelper.stop();
					Log.d(TAG, "onTouch: stop");
				}

				// Returning true consumes every event, including ones that change nothing, so the
				// view keeps receiving the gesture up to its UP or CANCEL.
				return true;
			}
		});
	}

	@Override
	protected boolean showBackPressAgainMessage(){
		return true;
	}
}
