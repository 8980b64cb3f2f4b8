/*
 * Tests for GraphicsIds: how a battery level picks an image of a type, and how types are found by
 * index, radio id, widget id or the stored setting.
 */
package com.rennenia.batterywidget.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.rennenia.batterywidget.R;
import com.rennenia.batterywidget.TestDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GraphicsIdsTest {

    @Test
    public void levelPicksImageFromFullToEmpty() {
        GraphicsIds.Type cigar = GraphicsIds.findTypeByIndex(1);
        // Boundaries: 90 to 100 give image 01, 89 gives 02, 10 gives 09, and 9 down to 0 give 10.
        int[][] cases = {{100, R.drawable.cigar01}, {90, R.drawable.cigar01}, {89, R.drawable.cigar02},
                {10, R.drawable.cigar09}, {9, R.drawable.cigar10}, {0, R.drawable.cigar10}};
        for (int[] c : cases) assertEquals("level " + c[0], c[1], cigar.getImageId(c[0]));
    }

    @Test
    public void lookupsFallBackToFirstTypeAndCurrentFollowsStoredIndex() {
        assertEquals(2, GraphicsIds.findTypeByIndex(2).getIndex());
        // An unknown index, or an id of the wrong kind for the lookup, falls back to type 0.
        assertEquals(0, GraphicsIds.findTypeByIndex(7).getIndex());
        assertEquals(1, GraphicsIds.findTypeByRadioId(R.id.cigar_radio).getIndex());
        assertEquals(0, GraphicsIds.findTypeByRadioId(R.id.joint).getIndex());
        assertEquals(2, GraphicsIds.findTypeByWidgetId(R.id.joint).getIndex());
        assertEquals(0, GraphicsIds.findTypeByWidgetId(R.id.cigar_radio).getIndex());

        Context context = TestDevice.start();
        // A fresh device has no stored index and gets type 0; after 1 is stored, the current type
        // follows it.
        assertEquals(0, GraphicsIds.getCurrentType(context).getIndex());
        Preferences.getInstance(context).getSettings().setWidgetIndex(1);
        assertEquals(1, GraphicsIds.getCurrentType(context).getIndex());
    }
}
