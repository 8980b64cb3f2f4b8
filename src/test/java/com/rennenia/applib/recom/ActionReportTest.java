/*
 * Runs ActionReport against a local stats server, reached by pointing the WebUtils system property
 * at it. Rows are inserted straight into the actions table. send inserts the given SQL value
 * tuples, starts a report and waits up to 10 seconds for it. If the task is still PENDING, nothing
 * was started, which is how an empty log shows. A confirmed post empties the log. A row with a
 * NULL action is still posted but, since the server does not confirm it, stays in the log.
 */
package com.rennenia.applib.recom;

import static org.junit.Assert.*;

import android.content.Context;
import android.os.AsyncTask;

import com.rennenia.applib.a4u.A4UDatabase;
import com.rennenia.applib.utils.WebUtils;
import com.rennenia.batterywidget.TestDevice;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

import statsserver.StatsServer;

@RunWith(RobolectricTestRunner.class)
public class ActionReportTest {

    private Context ctx;
    private StatsServer server;

    @Before
    public void setUp() throws Exception {
        ctx = TestDevice.start();
        server = StatsServer.start();
        System.setProperty(WebUtils.STATS_SERVER_PROPERTY, server.getBaseUrl());
    }

    @After
    public void tearDown() {
        System.clearProperty(WebUtils.STATS_SERVER_PROPERTY);
        server.stop();
    }

    private ActionReport send(String rows) throws Exception {
        // Try-with-resources closes the helper before ActionReport opens the database.
        try (A4UDatabase db = new A4UDatabase(ctx)) {
            if (!rows.isEmpty()) db.getWritableDatabase().execSQL("INSERT INTO actions(method, action, package) VALUES " + rows);
        }
        ActionReport report = new ActionReport(ctx);
        report.send();
        // Waiting on a task that never started would block, so get is called only once it has left
        // PENDING.
        if (report.getStatus() != AsyncTask.Status.PENDING) report.get(10, TimeUnit.SECONDS);
        return report;
    }

    @Test
    public void sendsLogAndClearsItOnResult1() throws Exception {
        send("(1, 'click', 'a.b'), (2, 'install', 'c.d')");
        assertEquals("[{\"report\":{\"actions\":[{\"Method\":1,\"Action\":\"click\",\"Package\":\"a.b\"},"
                + "{\"Method\":2,\"Action\":\"install\",\"Package\":\"c.d\"}]}}]", server.getReceivedReports().toString());
        assertEquals(0, A4UDatabase.getActionReport(ctx).length);
    }

    @Test
    public void keepsLogWhenServerDoesNotConfirm() throws Exception {
        send("(1, NULL, 'a.b')");
        assertEquals(1, server.getReceivedReports().size());
        assertEquals(1, A4UDatabase.getActionReport(ctx).length);
    }

    @Test
    public void sendsNothingForEmptyLog() throws Exception {
        assertEquals(AsyncTask.Status.PENDING, send("").getStatus());
        assertTrue(server.getReceivedReports().isEmpty());
    }
}
