/*
 * Shows the about page. It inflates the layout, appends the installed version name and the library
 * version integer to the version label, and sets the email row to open a chooser with a support
 * message. That message ends with the app name, app version, OS release and device model. The
 * ad-blocked flag is read from Settings when the view is created and read again on each resume.
 */
package com.rennenia.batterywidget.info;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.rennenia.applib.logic.Settings;
import com.rennenia.batterywidget.R;
import com.google.android.gms.ads.AdView;

public class AboutFragment extends Fragment {

	private final static String TAG = "AboutFragment";
    private AdView adview;
	private boolean adBlocked = true;
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Read before inflating; onResume reads it again, so the flag follows a purchase made
		// while this fragment stays alive.
		adBlocked = Settings.isAdBlocked(getActivity());
		View v =  inflater.inflate(R.layout.fragment_about, container, false);
		setAppVersion(v);
		
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// getView() is non-null here because onCreateView has already returned the view this
		// listener is attached to.
		View email = getView().findViewById(R.id.layout_email);
		email.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// If the package lookup fails, version stays empty and the footer reads "v." with
				// nothing after it.
				String version = "";
				try {
					version = getContext().getPackageManager().getPackageInfo(
							getContext().getPackageName(), 0).versionName;
				} catch (Exception x) {
					x.printStackTrace();
				}

				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				emailIntent.setType("message/rfc822");
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
						new String[] { "help@samplevendor.example" });
				// The text starts with two blank lines above the separator, then for example "APP:
				// <name> v.1.4", "Version: <OS release>" and "Model: <device model>" on separate
				// lines.
				emailIntent.putExtra(
						android.content.Intent.EXTRA_TEXT,
						"\n\n"
								+ "--------------------------------------------------\n"
								+ "APP: " + getString(R.string.app_name)
								+ " v." + version
								+ "\nVersion: " + Build.VERSION.RELEASE
								+ "\nModel: " + Build.MODEL);
				startActivity(Intent.createChooser(emailIntent, ""));
			}
		});
		
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reread on every resume, after the superclass call.
		adBlocked = Settings.isAdBlocked(getActivity());
	}

	private void setAppVersion(View v) {
		String version = "";
		try {
			version = getActivity().getPackageManager().getPackageInfo(
					getActivity().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// With versionName "1.4" and applib_version 7, the label's existing text gains " 1.4.7".
		int versionNum = getResources().getInteger(R.integer.applib_version);
		
		TextView appVersionTextView = v.findViewById(R.id.app_version);
		// This appends to the label rather than replacing it, so it is correct only once per view;
		// each onCreateView inflates a fresh view, so each label is appended to once.
		appVersionTextView.setText(appVersionTextView.getText() + " " + version + "." + versionNum);
	}
}
