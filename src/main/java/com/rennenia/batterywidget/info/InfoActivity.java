/*
 * Hosts the info screen. Four tabs (battery, settings, about, widget) sit in a TabHost backed by a
 * ViewPager through TabsAdapter. A full-screen loader covers the screen at start and is removed
 * when the interstitial closes, fails, opens or leaves the app, after one second if interstitial
 * returns false, or after ten seconds in any case. A receiver handles finish and buy-ad-block
 * broadcasts until onDestroy. Buying ad blocking hides the banner and the battery tab's shop
 * button. The radio and preview click handlers keep the highlighted preview, the checked radio and
 * the saved widget index in step.
 */
package com.rennenia.batterywidget.info;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TabHost;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.rennenia.applib.activity.BaseAppCompatActivity;
import com.rennenia.applib.logic.Settings;
import com.rennenia.batterywidget.R;
import com.rennenia.batterywidget.cigarrete.CigaretteActivity;
import com.rennenia.batterywidget.util.GraphicsIds;
import com.rennenia.batterywidget.util.Preferences;
import com.rennenia.batterywidget.widget.UpdatingService;
import com.google.android.gms.ads.AdListener;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Random;

public class InfoActivity extends BaseAppCompatActivity {


    private FirebaseAnalytics mFirebaseAnalytics;

	private TabHost tabHost = null;
	private ViewPager viewPager = null;
	private TabsAdapter tabsAdapter = null;
	private Preferences preferences = null;
	/**
	 * The two arrays list ids in different orders; setWidgetTypes and setRadioButtons match by id,
	 * not by position, so their order does not matter.
	 */
	private final int[] widgetViewsIds = {
		R.id.cigar,
		R.id.cigarette,
		R.id.joint
	};
	private final int[] radiosIds = {
		R.id.cigarette_radio,
		R.id.cigar_radio,
		R.id.joint_radio
	};
	
	private AlertDialog alert = null;
	private BaseActivityReceiver baseReceiver = null;
	/**
	 * Static, so it is shared across instances; refreshed in onCreate and again on each resume.
	 */
	public static boolean adBlocked = true;
    private View loader;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, 885, 0);
		setContentView(R.layout.activity_info);

		preferences = Preferences.getInstance(this);
		baseReceiver = new BaseActivityReceiver();
		// These action strings must match what the sender broadcasts; BaseActivityReceiver
		// compares against the same two strings.
		IntentFilter alertFilter = new IntentFilter("com.rennenia.applib.activity.AlertActivity.FINISH_REQUEST");
		alertFilter.addAction("com.rennenia.applib.activity.AlertActivity.BUY_ADBLOCK");
		registerReceiver(baseReceiver, alertFilter);
		tabHost = findViewById(android.R.id.tabhost);
		tabHost.setHorizontalScrollBarEnabled(true);
		// A TabHost found with findViewById needs setup() before any tab is added.
		tabHost.setup();

		viewPager = findViewById(R.id.pager);
		tabsAdapter = new TabsAdapter(this, tabHost, viewPager);

		// Tab order matters: hideBuyButton() takes page 0 and expects the BatteryFragment.
		tabsAdapter.addTab(tabHost.newTabSpec("battery").setIndicator(getString(R.string.tab_battery)),
				BatteryFragment.class, null);

		tabsAdapter.addTab(tabHost.newTabSpec("settings").setIndicator(getString(R.string.tab_settings)),
                SettingsFragment.class, null);
		tabsAdapter.addTab(tabHost.newTabSpec("about").setIndicator(getString(R.string.tab_about)),
				AboutFragment.class, null);

        tabsAdapter.addTab(tabHost.newTabSpec("widget").setIndicator(getString(R.string.tab_widget)),
                WidgetFragment.class, null);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setIcon(R.drawable.ic_launcher_ico);
		actionBar.setLogo(R.drawable.ic_launcher_ico);
		actionBar.setDisplayUseLogoEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);

		if (savedInstanceState != null) {
			// Restores the tab that was selected before recreation, by its tag string stored under
			// "tab".
			tabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));
		}
        loader = findViewById(R.id.loader);
        // The loader is drawn above the pager, and the action bar stays hidden until the loader
        // goes.
        loader.bringToFront();
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        // A fallback: after ten seconds onPostLoader runs even if no ad callback has fired.
        hideDelayedScreenLoader();
		adBlocked = Settings.isAdBlocked(getApplicationContext());

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // If this returns true, the loader is removed only from the listener's close, failure,
        // leave-app and open callbacks; load and click change nothing. If it returns false,
        // hideScreenLoader removes it after one second.
        if (!interstitial(0, false, new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                onPostLoader();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                onPostLoader();
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                onPostLoader();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                onPostLoader();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
            }
        })) {
            hideScreenLoader();
        }
	}

    /**
     * May run more than once, since an ad callback and the ten-second fallback both call it.
     * Repeat calls just hide the loader again, show the bar and schedule one more check.
     */
    private void onPostLoader() {
        loader.setVisibility(View.GONE);
        if (getSupportActionBar() != null) {
            getSupportActionBar().show();
        }
        // One second later, the shop button is hidden if ad blocking is bought; hideBuyButton
        // returns false without error when the battery page is not present.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Settings.isAdBlocked(InfoActivity.this)) {
                    hideBuyButton();
                }
            }
        }, 1000);
    }

    private void hideDelayedScreenLoader() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
            // The Handler was created on the main thread in onCreate, so this already runs there
            // and runOnUiThread executes the inner runnable at once.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onPostLoader();
                }
            });
            }
        }, 10 * 1000);
    }

    /**
     * Unlike onPostLoader, this path does not schedule the shop-button check.
     */
    private void hideScreenLoader() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loader.setVisibility(View.GONE);
                    if (getSupportActionBar() != null) {
                        getSupportActionBar().show();
                    }
                }
            });
            }
        }, 1000);
    }

    @Override
	protected void onPostSetContentView() {
		View adsLayout = findViewById(R.id.main_advert_layout);
		if (adsLayout != null && !Settings.isAdBlocked(this)) {
			// The banner area is sized only while ads are shown, and before the superclass
			// continues.
			adsLayout.getLayoutParams().height = getBannerHeight();
		}
		super.onPostSetContentView();
	}
	
	private int getBannerHeight() {
		DisplayMetrics metrics = getResources().getDisplayMetrics();

		// For example, 1920 px at density 3.0 is 640 dp, which selects 50 dp, returned as 150 px.
		// Heights above 720 dp select 90 and heights below 400 select 32.
		int dpHeight = Math.round(metrics.heightPixels / metrics.density);
		if (dpHeight > 720) dpHeight = 90;
		else if (dpHeight < 400) dpHeight = 32;
		else dpHeight = 50;
		return Math.round(TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, dpHeight, metrics));
	}

    @Override
    protected void adBlockBought() {
        // After a purchase, the banner area and the battery tab's shop button are both hidden.
        super.adBlockBought();

        View adsLayout = findViewById(R.id.main_advert_layout);

        if (adsLayout != null) {
            adsLayout.setVisibility(View.GONE);
        }

        hideBuyButton();
    }

    private boolean hideBuyButton() {
        boolean result = false;
        try {
            // The page that the pager shows, under the tag that FragmentPagerAdapter gives it.
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0");
            if (fragment != null && fragment instanceof BatteryFragment) {
                result = ((BatteryFragment)fragment).hideBuyButton();
            }
        } catch (Exception ex) {

        }

        return result;
    }

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		adBlocked = Settings.isAdBlocked(getApplicationContext());
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(baseReceiver != null) {
			// Paired with registerReceiver in onCreate.
			unregisterReceiver(baseReceiver);
		}
	}

	@Override
	protected String getDummyGooglePlusViewLink() {
		return getString(R.string.applib_exa_gplink);
	}
	
	public void onShopClicked(View v) {
	}
	
	public void onOtherAppsClicked(View v) {
	}
	
	public void onShareClicked(View v) {}
	
	/**
	 * Maps the clicked radio to its preview view, then updates the highlight, the saved index and
	 * the radio group exactly as a preview click does.
	 */
	public void onRadioClicked(View v)  {
		
		RadioButton rb = (RadioButton)v;
		int id = v.getId();
		int viewId;
		switch(id){
			case R.id.cigar_radio : viewId = R.id.cigar; break;
			case R.id.cigarette_radio : viewId = R.id.cigarette; break;
			case R.id.joint_radio : viewId = R.id.joint; break;
			default: viewId = View.NO_ID;
		}
		
		v = findViewById(viewId);
		setWidgetTypes(v);
		setRadioButtons(rb);
	}
	
	/**
	 * The reverse mapping: from the clicked preview view to its radio.
	 */
	public void onWidgetTypeClicked(View v) {
		int id = v.getId();
		
		RadioButton rb = null;
		switch(id) {
			case R.id.cigar: 
				rb = findViewById(R.id.cigar_radio); break;
			case R.id.cigarette:
				rb = findViewById(R.id.cigarette_radio); break;
			case R.id.joint:
				rb = findViewById(R.id.joint_radio);
		}
		
		setWidgetTypes(v);
		setRadioButtons(rb);
	}
	
public void onBatteryClick(View v) {
		
		Intent intent = new Intent(this, CigaretteActivity.class);
		startActivity(intent);
	}
	
	/**
	 * The request code is random in 1234..1333. FLAG_UPDATE_CURRENT makes a later request with the
	 * same code update the existing PendingIntent instead of creating a new one.
	 */
	private PendingIntent getPendingIntent(Context context) {
        Intent intent = new Intent(context, UpdatingService.class);
        Random r = new Random();
        return PendingIntent.getService(context, 1234 + r.nextInt(100), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
	
	/**
	 * Checks only the radio whose id equals the given view's id and unchecks the others; if no id
	 * matches, all of them end up unchecked.
	 */
	private void setRadioButtons(View button) {
		
		for (int i = 0; i < radiosIds.length; i++) {
			boolean checked = radiosIds[i] == button.getId();
			RadioButton rb = findViewById(radiosIds[i]);
			rb.setChecked(checked);
		}
	}
	
	/**
	 * Highlights the clicked preview and clears the others. It saves that type's index, which
	 * SettingsFragment later reads to restore the selection.
	 */
	private void setWidgetTypes(View v) {
		
		int id = v.getId();
		
		for (int i = 0; i < (widgetViewsIds.length); i++) {
			View view = findViewById(widgetViewsIds[i]);
			
			if (widgetViewsIds[i] == id) {
				view.setBackgroundColor(getResources().getColor(R.color.holo_blue));
				preferences.getSettings().setWidgetIndex(GraphicsIds.findTypeByWidgetId(id).getIndex());
			} else {
				view.setBackgroundColor(getResources().getColor(android.R.color.transparent));
			}
		}
	}

	public class BaseActivityReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
        	// Only the two actions in the receiver's filter reach this receiver; the first closes
        	// the activity and the second starts the purchase.
        	if(intent.getAction().equals("com.rennenia.applib.activity.AlertActivity.FINISH_REQUEST")) {
        		finish();
        	} else if (intent.getAction().equals("com.rennenia.applib.activity.AlertActivity.BUY_ADBLOCK")) {
                buyAdblockCigarette();
        	}
        }
    }

    /**
     * Public so BatteryFragment's shop button can start the purchase through its host.
     */
    public void buyAdblockCigarette() {
        buyAdblock();
    }

	protected String getMarketAppUrl() {
		return "market://details?id=com.rennenia.batterywidget";
	}

    @Override
    protected boolean showBackPressAgainMessage() {
        return true;
    }

    @Override
    protected boolean hideBannerOffline() {
        return true;
    }


}
