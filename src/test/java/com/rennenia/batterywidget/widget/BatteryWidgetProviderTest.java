/*
 * Robolectric tests that hand widget broadcasts straight to BatteryWidgetProvider.onReceive and
 * then run the UpdatingService the provider asked for, using the intent it recorded. One widget is
 * created per test with type index 2 stored, and views are read back from what the shadow widget
 * manager holds for it. The deletion test replays every queued start request in order, as the
 * system would, to prove that the last deletion leaves no service, notification or new timer
 * thread behind.
 */
package com.rennenia.batterywidget.widget;

import static android.appwidget.AppWidgetManager.*;
import static org.junit.Assert.*;
import static org.robolectric.Robolectric.buildService;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.rennenia.batterywidget.R;
import com.rennenia.batterywidget.TestDevice;
import com.rennenia.batterywidget.cigarrete.CigaretteActivity;
import com.rennenia.batterywidget.info.InfoActivity;
import com.rennenia.batterywidget.util.GraphicsIds;
import com.rennenia.batterywidget.util.Preferences;

import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestDevice.HomeScreen.class)
public class BatteryWidgetProviderTest {
    private Application app;
    private int id;
    private ServiceController<UpdatingService> service;

    @Before
    public void setUp() {
        app = (Application) TestDevice.start();
        Preferences.getInstance(app).getSettings().setWidgetIndex(2);
        id = shadowOf(getInstance(app)).createWidget(BatteryWidgetProvider.class, R.layout.widget);
        // Creating the widget can queue a service start of its own; clearing the record leaves
        // only the starts made by the test.
        shadowOf(app).clearStartedServices();
    }

    @After
    public void tearDown() {
        if (service != null) service.destroy();
    }

    /** The STOP_SERVICE request that this broadcast made, if any; earlier requests stay queued. */
    private Intent receive(String action) {
        int before = shadowOf(app).getAllStartedServices().size();
        // Every extra an action might read is sent at once, all naming the current id, so one
        // helper serves all actions.
        new BatteryWidgetProvider().onReceive(app, new Intent(action).putExtra(EXTRA_APPWIDGET_ID, id)
                .putExtra(EXTRA_APPWIDGET_IDS, new int[]{id}).putExtra(EXTRA_APPWIDGET_OLD_IDS, new int[]{id})
                .putExtra(EXTRA_APPWIDGET_OPTIONS, new Bundle()));
        return shadowOf(app).getAllStartedServices().stream().skip(before)
                .filter(i -> UpdatingService.ACTION_STOP_SERVICE.equals(i.getAction())).findAny().orElse(null);
    }

    private View view(int viewId) {
        return shadowOf(getInstance(app)).getViewFor(id).findViewById(viewId);
    }

    /**
     * Takes the next recorded start in order and checks that it targets UpdatingService.
     */
    private Intent started() {
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(UpdatingService.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void updateStartsServiceThatDrawsWidgetInForeground() {
        receive(ACTION_APPWIDGET_UPDATE);
        // Running the service with the provider's intent draws the widget: the level text and the
        // current type's image for level 74.
        service = buildService(UpdatingService.class, started()).create().startCommand(0, 1);
        assertEquals("74%", ((TextView) view(R.id.battery_level)).getText().toString());
        assertEquals(GraphicsIds.getCurrentType(app).getImageId(74),
                (int) ReflectionHelpers.getField(view(R.id.image), "mResource"));

        // The service must run in the foreground, and its notification opens InfoActivity when
        // tapped.
        Notification n = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("com.rennenia.batterywidget.notification", n.getChannelId());
        assertEquals(app.getString(R.string.app_name), n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(app.getString(R.string.service_text), n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(InfoActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void lastDeletionAndDisableLeaveNoServiceRunning() throws Exception {
        // Threads alive before the test, so the final check can tell new timer threads apart.
        Set<Thread> timers = TestDevice.timers();
        assertNotNull(receive(ACTION_APPWIDGET_DELETED));
        receive(ACTION_APPWIDGET_OPTIONS_CHANGED);
        receive(ACTION_APPWIDGET_OPTIONS_CHANGED); // a resize
        id++;
        receive(ACTION_APPWIDGET_OPTIONS_CHANGED);
        // After options changes for this id and the next, deleting the next id must not ask for a
        // stop while this id is still in use; deleting this id then must.
        assertNull(receive(ACTION_APPWIDGET_DELETED));
        id--;
        Intent stop = receive(ACTION_APPWIDGET_DELETED);
        receive(ACTION_APPWIDGET_DISABLED);
        // The stop request names the package and resolves to UpdatingService.
        assertEquals(app.getPackageName(), stop.getPackage());
        assertEquals(UpdatingService.class.getName(),
                app.getPackageManager().resolveService(stop, 0).serviceInfo.name);

        // As the system does: the requests in the order made, a new service after one stopped itself.
        ServiceController<UpdatingService> last = null;
        // A service that stopped itself is destroyed and the next request builds a new one; last
        // keeps the newest one built.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (service == null) service = last = buildService(UpdatingService.class, intent).create();
            service.withIntent(intent).startCommand(0, 1);
            if (shadowOf(service.get()).isStoppedBySelf()) {
                service.destroy();
                service = null;
            }
        }
        assertNull("a service still runs", service);
        // The last service built must have asked for its foreground notification to be removed.
        assertTrue(shadowOf(last.get()).getNotificationShouldRemoved());
        // Within 2 s, every running timer thread must be one that already existed before the test.
        TestDevice.await("a timer is still running", () -> timers.containsAll(TestDevice.timers()), 2000);
    }

    @Test
    public void bothWidgetAreasOpenCigaretteScreen() {
        // Only create() runs here, yet both areas must open CigaretteActivity.
        service = buildService(UpdatingService.class).create();
        for (int area : new int[]{R.id.widget_settings_area, R.id.widget_cigarrete_area}) {
            assertTrue(view(area).performClick());
            assertEquals(CigaretteActivity.class.getName(),
                    shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void restoredWidgetStartsService() {
        // A restored widget must start UpdatingService, which started() asserts.
        receive(ACTION_APPWIDGET_RESTORED);
        started();
    }
}
