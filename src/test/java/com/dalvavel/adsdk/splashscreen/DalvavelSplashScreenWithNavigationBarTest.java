/*
 * Opens the splash screen with a navigation bar inside a Robolectric activity and checks its
 * buttons against a shadowed WebView. setUp creates the splash with one ad and a close callback
 * that counts calls in closed. It then finds the bar by its fixed id, the splash as the bar's
 * parent, and the WebView as the splash's first child. After each history change, the chrome
 * client's progress callback is fired at 100 so the bar refreshes, and the back and forward
 * enabled states are read as a "back forward" string.
 */
package com.dalvavel.adsdk.splashscreen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dalvavel.adsdk.DalvavelAd;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class DalvavelSplashScreenWithNavigationBarTest {

    private Activity activity;
    private int closed;
    private LinearLayout bar;
    private RelativeLayout splash;
    private WebView webView;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        new DalvavelSplashScreenWithNavigationBar(activity, new DalvavelAd("ad1", "https://ads.example/page1"),
                () -> closed++, false);
        bar = activity.findViewById(101010101);
        splash = (RelativeLayout) bar.getParent();
        webView = (WebView) splash.getChildAt(0);
    }

    private String backAndForward() {
        return bar.getChildAt(0).isEnabled() + " " + bar.getChildAt(1).isEnabled();
    }

    private String afterProgress() {
        // A progress of 100 is what makes the bar re-read the WebView history.
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
        return backAndForward();
    }

    @Test
    public void barFollowsHistoryReloadsAndOpensInBrowser() {
        ShadowWebView shadow = shadowOf(webView);
        assertEquals("https://ads.example/page1", shadow.getLastLoadedUrl());
        assertSame(activity.findViewById(android.R.id.content), splash.getParent());
        assertEquals(6, bar.getChildCount());
        shadow.pushEntryToHistory("https://ads.example/page1");
        // With one history entry the page can go neither back nor forward.
        assertEquals("false false", afterProgress());
        shadow.pushEntryToHistory("https://ads.example/page2");
        assertEquals("true false", afterProgress());
        bar.getChildAt(0).performClick();
        assertEquals("false true", afterProgress());
        bar.getChildAt(1).performClick();
        assertFalse(shadow.getWebViewClient().shouldOverrideUrlLoading(webView, "https://ads.example/page2"));
        // No progress callback is fired before this check, so it depends on the forward click and
        // the URL-loading hook alone having updated the bar.
        assertEquals("true false", backAndForward());

        bar.getChildAt(2).performClick();
        assertEquals(1, shadow.getReloadInvocations());
        // The fourth button opens the current page with ACTION_VIEW, then closes the splash: the
        // callback runs once and the splash is detached from the content view.
        bar.getChildAt(3).performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " https://ads.example/page2", browser.getAction() + " " + browser.getDataString());
        assertEquals(1, closed);
        assertNull(splash.getParent());
    }

    @Test
    public void doneClosesTheSplash() {
        // The sixth child closes the splash directly, with the same single callback and detach as
        // the browser button.
        bar.getChildAt(5).performClick();
        assertEquals(1, closed);
        assertNull(splash.getParent());
    }
}
