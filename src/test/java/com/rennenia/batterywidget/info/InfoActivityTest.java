/*
 * Robolectric tests for InfoActivity: its four-page pager with matching tabs, the loader and
 * banner, and the buttons and broadcasts it answers. Pages are reached with page(), which selects
 * an item and returns the root view of the fragment the pager built for it. Battery text is
 * checked with await(), which polls because the values arrive after the page is shown. The reading
 * in place after TestDevice.start() shows as level 74, USB, good health, Li-ion and 31.5 °C, and
 * setBattery changes it during a test. TestDevice.HomeScreen is installed as a shadow for every
 * test.
 */
package com.rennenia.batterywidget.info;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.ads.AdView;
import com.rennenia.applib.logic.Settings;
import com.rennenia.batterywidget.R;
import com.rennenia.batterywidget.TestDevice;
import com.rennenia.batterywidget.cigarrete.CigaretteActivity;
import com.rennenia.batterywidget.util.GraphicsIds;
import com.rennenia.batterywidget.util.Preferences;
import com.rennenia.batterywidget.widget.BatteryWidgetProvider;
import com.rennenia.batterywidget.widget.UpdatingService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestDevice.HomeScreen.class)
public class InfoActivityTest {
    private Context ctx;
    private Application app;
    /**
     * Default locale saved in setUp and restored in tearDown, because some tests change it and it
     * is global to the JVM.
     */
    private Locale locale;
    private ActivityController<InfoActivity> c;

    @Before
    public void setUp() {
        locale = Locale.getDefault();
        ctx = TestDevice.start();
        app = (Application) ctx;
    }

    @After
    public void tearDown() {
        if (c != null) c.destroy();
        Locale.setDefault(locale);
    }

    /**
     * Runs every task on the main looper that is due now; the clock does not move.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    InfoActivity start() {
        c = Robolectric.buildActivity(InfoActivity.class).setup();
        return c.get();
    }

    /**
     * Selecting the item and idling lets the pager create the fragment; the tag follows the
     * "android:switcher:<pager id>:<position>" form that FragmentPagerAdapter gives its fragments,
     * and a page not yet created gives a null fragment and a NullPointerException.
     */
    static View page(InfoActivity a, int n) {
        ((ViewPager) a.findViewById(R.id.pager)).setCurrentItem(n);
        idle();
        return a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + n).getView();
    }

    /**
     * Polls for up to 3 s, sleeping 20 ms and then idling the main looper each turn so updates
     * posted from other threads get applied; on timeout the final assertion reports the text
     * actually shown.
     */
    static void await(View v, int id, String text) throws InterruptedException {
        TextView t = v.findViewById(id);
        for (long end = System.currentTimeMillis() + 3000; !text.contentEquals(t.getText())
                && System.currentTimeMillis() < end; idle()) Thread.sleep(20);
        assertEquals(text, t.getText().toString());
    }

    @Test
    public void tabsFollowPagerAndLoaderDropsOnNoFill() {
        // Only create() runs at first, so the state before start can be checked: loader visible
        // and action bar hidden.
        c = Robolectric.buildActivity(InfoActivity.class).create();
        InfoActivity a = c.get();
        View loader = a.findViewById(R.id.loader);
        assertEquals(View.VISIBLE, loader.getVisibility());
        assertFalse(a.getSupportActionBar().isShowing());
        c.start().postCreate(null).resume().visible();
        // Once resumed and idled, the loader is gone and the action bar shown; the test name ties
        // this to the ad request getting no fill.
        idle();
        assertEquals(View.GONE, loader.getVisibility());
        assertTrue(a.getSupportActionBar().isShowing());
        ViewPager pager = a.findViewById(R.id.pager);
        TabHost tabs = a.findViewById(android.R.id.tabhost);
        // Four pages, and selection syncs both ways: pager to tab host and tab host to pager.
        assertEquals(4, pager.getAdapter().getCount());
        pager.setCurrentItem(2);
        assertEquals(2, tabs.getCurrentTab());
        tabs.setCurrentTab(3);
        assertEquals(3, pager.getCurrentItem());
    }

    @Test
    public void adBlockedLoaderDropsAfterOneSecond() {
        // With ads blocked, the loader survives the first idle and goes only once the main clock
        // has moved one second.
        Settings.setAdBlocked(ctx, true);
        InfoActivity a = start();
        idle();
        assertEquals(View.VISIBLE, a.findViewById(R.id.loader).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, a.findViewById(R.id.loader).getVisibility());
        assertTrue(a.getSupportActionBar().isShowing());
    }

    @Test
    public void batteryTabShowsState() throws Exception {
        // UK locale, so the temperature is expected in Celsius with one decimal.
        Locale.setDefault(Locale.UK);
        View v = page(start(), 0);
        await(v, R.id.level_content, "74%");
        assertEquals(74, ((ProgressBar) v.findViewById(R.id.level_bar)).getProgress());
        await(v, R.id.health_content, "Good");
        await(v, R.id.plugged_content, "USB");
        await(v, R.id.technology_content, "Li-ion");
        await(v, R.id.temperature_content, "31.5°C");
    }

    @Test
    public void healthTexts() throws Exception {
        View v = page(start(), 0);
        // Each health code must map to its own text; level, status, plug and temperature stay
        // fixed, so only the health line changes.
        int[] codes = {BatteryManager.BATTERY_HEALTH_COLD, BatteryManager.BATTERY_HEALTH_DEAD,
                BatteryManager.BATTERY_HEALTH_UNKNOWN, BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE,
                BatteryManager.BATTERY_HEALTH_OVERHEAT, BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE};
        String[] texts = {"Cold", "Dead", "Unknown", "Over voltage", "Overheat", "Failure"};
        for (int i = 0; i < codes.length; i++) {
            TestDevice.setBattery(ctx, 74, BatteryManager.BATTERY_STATUS_CHARGING,
                    BatteryManager.BATTERY_PLUGGED_USB, codes[i], 315);
            await(v, R.id.health_content, texts[i]);
        }
    }

    @Test
    public void plugStates() throws Exception {
        View v = page(start(), 0);
        int on = BatteryManager.BATTERY_STATUS_CHARGING;
        // Pairs of status and plug: the text follows the plug while charging or full, reads
        // Unplugged when discharging with no plug and Unknown when charging with no plug, so both
        // values decide it.
        int[][] states = {{on, BatteryManager.BATTERY_PLUGGED_AC}, {on, BatteryManager.BATTERY_PLUGGED_WIRELESS},
                {BatteryManager.BATTERY_STATUS_FULL, BatteryManager.BATTERY_PLUGGED_USB},
                {BatteryManager.BATTERY_STATUS_DISCHARGING, 0}, {on, 0}};
        String[] texts = {"AC", "Wireless", "USB", "Unplugged", "Unknown"};
        for (int i = 0; i < states.length; i++) {
            TestDevice.setBattery(ctx, 74, states[i][0], states[i][1], BatteryManager.BATTERY_HEALTH_GOOD, 315);
            await(v, R.id.plugged_content, texts[i]);
        }
    }

    @Test
    public void temperatureInFahrenheitInUsAndBelowZero() throws Exception {
        // US locale gives Fahrenheit: 31.5 °C × 9 / 5 + 32 = 88.7 °F, and the -55 reading, -5.5
        // °C, gives -9.9 + 32 = 22.1 °F.
        Locale.setDefault(Locale.US);
        View v = page(start(), 0);
        await(v, R.id.temperature_content, "88.7°F");
        TestDevice.setBattery(ctx, 74, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_USB,
                BatteryManager.BATTERY_HEALTH_COLD, -55);
        await(v, R.id.temperature_content, "22.1°F");
        // No new battery state is sent here, yet the text must come back in Celsius after the
        // default locale changes.
        Locale.setDefault(Locale.UK);
        await(v, R.id.temperature_content, "-5.5°C");
    }

    @Test
    public void batteryButtonsOpenPageStoreAndShare() {
        View v = page(start(), 0);
        // Each button starts one activity, read back in order from the application's record of
        // started activities.
        v.findViewById(R.id.button_facebooklike).performClick();
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("http://www.facebook.com/SampleVendor?ref=ts&fref=ts", i.getDataString());
        v.findViewById(R.id.other_apps_btn).performClick();
        assertEquals("market://search?q=pub:SampleVendor", shadowOf(app).getNextStartedActivity().getDataString());
        v.findViewById(R.id.share_btn).performClick();
        i = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, i.getAction());
        // Sharing goes through a chooser that wraps a plain-text SEND intent whose text is the
        // share_text string.
        Intent send = i.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(ctx.getString(R.string.share_text), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void adBlockPurchase() throws Exception {
        InfoActivity a = start();
        View shop = page(a, 0).findViewById(R.id.shop_btn);
        // With no owned purchase a click leaves ads on: not blocked, shop button shown, and an
        // AdView first in the banner layout.
        shop.performClick();
        idle();
        assertFalse(Settings.isAdBlocked(ctx));
        assertEquals(View.VISIBLE, shop.getVisibility());
        assertTrue(((ViewGroup) a.findViewById(R.id.main_advert_layout)).getChildAt(0) instanceof AdView);
        // Registers an owned purchase of the "adblock" product, so the next click finds it and
        // turns ads off.
        BillingClient.addOwnedPurchase(new Purchase("{\"productId\":\"adblock\",\"purchaseToken\":\"t1\"}", "sig"));
        shop.performClick();
        idle();
        assertTrue(Settings.isAdBlocked(ctx));
        assertEquals(View.GONE, shop.getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.main_advert_layout).getVisibility());
        // A new activity after destruction must read the stored block: shop button gone and no
        // view added to the banner layout.
        c.destroy();
        a = start();
        assertEquals(View.GONE, page(a, 0).findViewById(R.id.shop_btn).getVisibility());
        assertEquals(0, ((ViewGroup) a.findViewById(R.id.main_advert_layout)).getChildCount());
    }

    @Test
    public void settingsTabChoosesWidgetType() {
        // A widget must exist so that UpdatingService has a widget image to redraw after the type
        // changes.
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(ctx));
        int widgetId = widgets.createWidget(BatteryWidgetProvider.class, R.layout.widget);
        View v = page(start(), 1);
        int blue = ctx.getColor(R.color.holo_blue);
        // The selected type's container is painted holo_blue and its radio checked; cigarette,
        // index 0, is the starting choice.
        assertEquals(blue, ((ColorDrawable) v.findViewById(R.id.cigarette).getBackground()).getColor());
        assertTrue(((RadioButton) v.findViewById(R.id.cigarette_radio)).isChecked());
        v.findViewById(R.id.joint_radio).performClick();
        assertEquals(blue, ((ColorDrawable) v.findViewById(R.id.joint).getBackground()).getColor());
        // A deselected container's background colour is 0, fully transparent.
        assertEquals(0, ((ColorDrawable) v.findViewById(R.id.cigarette).getBackground()).getColor());
        assertFalse(((RadioButton) v.findViewById(R.id.cigarette_radio)).isChecked());
        // Type indexes as used here: cigarette 0, cigar 1, joint 2.
        assertEquals(2, Preferences.getInstance(ctx).getSettings().getWidgetIndex(0));
        // The choice starts UpdatingService; running it with that intent redraws the widget with
        // the joint's image for level 74.
        ServiceController<UpdatingService> s = Robolectric.buildService(UpdatingService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        ImageView image = widgets.getViewFor(widgetId).findViewById(R.id.image);
        s.destroy();
        assertEquals(GraphicsIds.graphics[2].getImageId(74), shadowOf(image.getDrawable()).getCreatedFromResId());
        // Clicking the container, not its radio, also selects the type and unchecks the former
        // radio.
        v.findViewById(R.id.cigar).performClick();
        assertEquals(blue, ((ColorDrawable) v.findViewById(R.id.cigar).getBackground()).getColor());
        assertTrue(((RadioButton) v.findViewById(R.id.cigar_radio)).isChecked());
        assertFalse(((RadioButton) v.findViewById(R.id.joint_radio)).isChecked());
        assertEquals(1, Preferences.getInstance(ctx).getSettings().getWidgetIndex(0));
    }

    @Test
    public void aboutTabShowsVersionAndWritesMail() {
        View v = page(start(), 2);
        // The about page's version line ends with the full version name after a space.
        assertTrue(((TextView) v.findViewById(R.id.app_version)).getText().toString().endsWith(" 1.3.07.12"));
        v.findViewById(R.id.layout_email).performClick();
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, i.getAction());
        Intent send = i.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The mail goes through a chooser to the support address, and its body carries the app
        // name, the Android release and the device model.
        assertArrayEquals(new String[] {"help@samplevendor.example"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("APP: Cigarette Battery Widget v.1.3.07\nVersion: "
                + Build.VERSION.RELEASE + "\nModel: " + Build.MODEL));
    }

    @Test
    public void widgetTabShowsHowTo() {
        // Page 3's fragment root is itself the TextView holding the how-to text.
        assertEquals(ctx.getString(R.string.widget_howto), ((TextView) page(start(), 3)).getText().toString());
    }

    @Test
    public void batteryClickOpensCigaretteScreen() {
        page(start(), 0).findViewById(R.id.level_bar).performClick();
        assertEquals(CigaretteActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void alertBroadcastsBuyAdBlockAndFinish() throws Exception {
        InfoActivity a = start();
        BillingClient.addOwnedPurchase(new Purchase("{\"productId\":\"adblock\",\"purchaseToken\":\"t1\"}", "sig"));
        // With the purchase owned, BUY_ADBLOCK turns ads off and leaves the activity open;
        // FINISH_REQUEST then finishes it.
        ctx.sendBroadcast(new Intent("com.rennenia.applib.activity.AlertActivity.BUY_ADBLOCK"));
        idle();
        assertTrue(Settings.isAdBlocked(ctx));
        assertFalse(a.isFinishing());
        ctx.sendBroadcast(new Intent("com.rennenia.applib.activity.AlertActivity.FINISH_REQUEST"));
        idle();
        assertTrue(a.isFinishing());
    }

    @Test
    public void backTwiceSoonLeaves() {
        InfoActivity a = start();
        // The first back press only warns with a toast.
        a.onBackPressed();
        assertEquals("Press back again to leave", ShadowToast.getTextOfLatestToast());
        // 2.1 s later the earlier press no longer counts, so the next press only warns again, and
        // the press right after it leaves.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        a.onBackPressed();
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void bannerShownOnlineHiddenOffline() {
        ViewGroup ads = start().findViewById(R.id.main_advert_layout);
        assertTrue(ads.getChildAt(0) instanceof AdView);
        // 50 px equals 50 dp at Robolectric's default density of 1.
        assertEquals(50, ads.getLayoutParams().height);
        c.destroy();
        // With no active network, the banner layout is hidden on the next start.
        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(View.GONE, start().findViewById(R.id.main_advert_layout).getVisibility());
    }
}
