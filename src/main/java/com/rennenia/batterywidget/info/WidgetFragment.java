/*
 * Page fragment that only inflates the fragment_widget_layout resource and has no state or logic
 * of its own.
 */
package com.rennenia.batterywidget.info;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.rennenia.batterywidget.R;

/**
 * Klasa podklas do zakładek
 */

public class WidgetFragment extends Fragment {
    /**
     * A public no-argument constructor lets Fragment.instantiate and fragment restoration create
     * this class.
     */
    public WidgetFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // false, because the container attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_widget_layout, container, false);
    }

}
