/*
 * Shows the settings tab and restores the saved widget type. It reads the index from Preferences,
 * highlights that type's preview and checks its radio. InfoActivity.setWidgetTypes writes the same
 * index when the user picks another type.
 */
package com.rennenia.batterywidget.info;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.fragment.app.Fragment;

import com.rennenia.applib.logic.Settings;
import com.rennenia.batterywidget.R;
import com.rennenia.batterywidget.util.GraphicsIds;
import com.rennenia.batterywidget.util.Preferences;
import com.google.android.gms.ads.AdView;

public class SettingsFragment extends Fragment{
	private final static String TAG = "SettingsFragment";
	public static boolean adBlocked = true;
	private Preferences preferences = null;
    private AdView adview;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set here so it is ready before onCreateView calls toggleProper.
		preferences = Preferences.getInstance(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		adBlocked = Settings.isAdBlocked(getActivity());
		View v =  inflater.inflate(R.layout.fragment_settings, container, false);
		
		toggleProper(v);
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		adBlocked = Settings.isAdBlocked(getActivity());
	}
	
	private void toggleProper(View v) {
		// The default index is 0 when nothing is saved. The index must lie within
		// GraphicsIds.graphics or the lookup throws.
		int index = preferences.getSettings().getWidgetIndex(0);
		GraphicsIds.Type type = GraphicsIds.graphics[index];
		
		// When the view exists in this layout, its id equals type.getWidgetId().
		int id = v.findViewById(type.getWidgetId()).getId();
			
		int rbId = type.getRadioId();
		View view = v.findViewById(id);
		// Only the saved type is highlighted; the other previews keep the background the layout
		// gives them.
		view.setBackgroundColor(v.getResources().getColor(R.color.holo_blue));
		RadioButton rb = v.findViewById(rbId);
		rb.setChecked(true);
		
	}
}
