/*
 * Checks that send and sendRecom each log exactly one analytics event, read from Robolectric's log
 * under the FirebaseAnalytics tag. The expected strings show the mapping: send uses its first
 * argument as both event name and category, then item_name, item_id and value. sendRecom logs
 * under A4URecommendations with the category "Method " plus the method number.
 */
package com.rennenia.applib.logic;

import static org.junit.Assert.assertEquals;

import com.rennenia.batterywidget.TestDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class AppLibTrackerTest {

    @Test
    public void sendAndSendRecomLogOneEventEach() {
        AppLibTracker tracker = AppLibTracker.getInstance(TestDevice.start());
        tracker.send("Battery", "click", "like", 3);
        tracker.sendRecom(2, "install", "a.b", 5);
        assertEquals(List.of("Battery {item_category=Battery, item_id=like, item_name=click, value=3}",
                        "A4URecommendations {item_category=Method 2, item_id=a.b, item_name=install, value=5}"),
                ShadowLog.getLogsForTag("FirebaseAnalytics").stream().map(l -> l.msg).collect(Collectors.toList()));
    }
}
