/*
 * Checks ScaleUIElement's sizing of a view in a RelativeLayout, reading the result from lp, the
 * params the view was added with. fit returns fitView's value followed by the resulting width x
 * height. With a 320 px screen and a share of 0.75, the returned width is 240. Without a forced
 * ratio, the view keeps the image's 200x40. With the ratio forced, it scales to 240x48, since 40 ×
 * 240 / 200 = 48. addMargins treats -1 as "keep the current margin".
 */
package com.rennenia.applib.scaling;

import static org.junit.Assert.*;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;

import com.rennenia.batterywidget.R;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class ScaleUIElementTest {

    private final ScaleUIElement scale = new ScaleUIElement();
    private Activity activity;
    private View view;
    private RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(10, 10);

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        RelativeLayout layout = new RelativeLayout(activity);
        view = new View(activity);
        layout.addView(view, lp);
        activity.setContentView(layout);
    }

    // the image is 200x40 px, the screen 320 px wide
    private String fit(double share, boolean forceWidth, boolean forceRatio, boolean bigger) {
        int nw = scale.fitView(activity.getResources(), view, share, R.drawable.cigarette01, forceWidth, forceRatio, bigger);
        return nw + ": " + lp.width + "x" + lp.height;
    }

    @Test
    public void fitViewSizesTheViewToAShareOfTheScreenWidth() {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        // With zero arguments, getDisplaySize returns the display metrics' width and height.
        assertArrayEquals(new int[] { dm.widthPixels, dm.heightPixels }, scale.getDisplaySize(activity, 0, 0));
        assertEquals("240: 200x40", fit(0.75, false, false, false));
        assertEquals("240: 240x48", fit(0.75, false, true, false));
        assertEquals("320: 320x32", fit(0.5, true, true, false));
        assertEquals("160: 160x40", fit(0.5, false, false, true));
    }

    @Test
    public void addMarginsKeepsAMarginGivenAsMinusOne() {
        lp.setMargins(1, 2, 3, 4);
        scale.addMargins(view, 5, -1, 7, -1);
        assertEquals("5 2 7 4", lp.leftMargin + " " + lp.topMargin + " " + lp.rightMargin + " " + lp.bottomMargin);
        scale.addMargins(view, -1, 6, -1, 8);
        assertEquals("5 6 7 8", lp.leftMargin + " " + lp.topMargin + " " + lp.rightMargin + " " + lp.bottomMargin);
    }
}
