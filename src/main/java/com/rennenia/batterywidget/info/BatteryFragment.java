/*
 * Runs the battery tab. Creating the view starts a BatteryUpdaterThread that keeps the battery
 * readouts on that view current, and destroying the view stops it. The Facebook, other-apps, share
 * and shop buttons all route clicks to this fragment's onClick. The shop button is hidden whenever
 * Settings reports ad blocking as bought, and InfoActivity can also hide it through hideBuyButton.
 * A shop click calls back into InfoActivity, so this fragment must be hosted by that activity.
 */
package com.rennenia.batterywidget.info;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.rennenia.applib.logic.Settings;
import com.rennenia.batterywidget.R;

public class BatteryFragment extends Fragment implements View.OnClickListener {
    private final static String EXA_FB = "http://www.facebook.com/SampleVendor?ref=ts&fref=ts";
    private BatteryUpdaterThread updaterThread = null;
    /**
     * Guards against starting a second thread for the same fragment; onDestroyView resets it, so a
     * recreated view gets a new thread bound to that new view.
     */
    private boolean started = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_battery, container, false);

        if (!started) {
            // The thread keeps references to this view and activity and looks up its TextViews in
            // this view.
            updaterThread = new BatteryUpdaterThread(v, getActivity());
            updaterThread.start();
            started = true;
        }

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initWidgets();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (started) {
            // The running flag is static and shared by every BatteryUpdaterThread. The interrupt
            // cuts the one-second sleep short, so the loop sees the cleared flag at once instead
            // of after the next poll.
            BatteryUpdaterThread.setRunning(false);
            updaterThread.interrupt();
            updaterThread = null;
            started = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-checks the purchase state each time the tab resumes; a purchase made elsewhere hides
        // the button here.
        checkBuyButton();
    }

    /**
     * Returns true only when the view is attached and contains the shop button. The null and
     * isAdded checks let InfoActivity call this from a delayed handler when the view may already
     * be gone.
     */
    public boolean hideBuyButton() {
        boolean result = false;
        if (getView() != null && isAdded()) {
            View v = getView().findViewById(R.id.shop_btn);
            if (v != null) {
                v.setVisibility(View.GONE);
                result = true;
            }
        }
        return result;
    }

    private void initWidgets() {
        getView().findViewById(R.id.button_facebooklike).setOnClickListener(this);
        getView().findViewById(R.id.other_apps_btn).setOnClickListener(this);
        getView().findViewById(R.id.share_btn).setOnClickListener(this);
        checkBuyButton();
    }

    private void checkBuyButton() {
        View v = getView().findViewById(R.id.shop_btn);
        // Once hidden, the button stays GONE for the life of this view. When ads are not blocked,
        // only the click listener is set and visibility is left as the layout has it.
        if (Settings.isAdBlocked(getContext())) {
            v.setVisibility(View.GONE);
        } else {
            v.setOnClickListener(this);
        }
    }

    private void shareApp() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        // When the task is later reset, the activity started from this chooser is cleared from it.
        sendIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        Resources resources = getResources();

        sendIntent.putExtra(Intent.EXTRA_SUBJECT, resources.getString(R.string.share_title));
        sendIntent.putExtra(Intent.EXTRA_TEXT, resources.getString(R.string.share_text));
        startActivity(Intent.createChooser(sendIntent, resources.getString(R.string.how_to_share)));
    }
    @Override
    public void onClick(View v) {
        // The buttons are told apart by view id; ids not listed here are ignored.
        if (v.getId() == R.id.button_facebooklike) {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(EXA_FB));
            startActivity(intent);
        } else if (v.getId() == R.id.other_apps_btn) {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://search?q=pub:" + "SampleVendor"));
            startActivity(intent);
        } else if (v.getId() == R.id.share_btn) {
            shareApp();
        } else if (v.getId() == R.id.shop_btn) {
            Log.d("BatteryWidget", "ShouldlauchPurchase");
            ((InfoActivity)getActivity()).buyAdblockCigarette();
        }
    }
}
