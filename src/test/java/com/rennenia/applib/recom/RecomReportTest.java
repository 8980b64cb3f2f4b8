/*
 * Posts one RecomReport to a local stats server and compares the JSON body received. The
 * constructor arguments (2, 5, 1, 1500, 0.75, 0.5, 0.25) come out as Method, Matching,
 * NotInstalled and Duration, with the three floats as MaxRelev, AvgRelev and MinRelev. Each app
 * rank's MatchCnt is the size of its concept list: 3 for a.b, 1 for c.d. The server is started
 * inside the test, so tearDown relies on it being set.
 */
package com.rennenia.applib.recom;

import static org.junit.Assert.assertEquals;

import com.rennenia.applib.utils.WebUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import statsserver.StatsServer;

@RunWith(RobolectricTestRunner.class)
public class RecomReportTest {

    private StatsServer server;

    @After
    public void tearDown() {
        System.clearProperty(WebUtils.STATS_SERVER_PROPERTY);
        server.stop();
    }

    @Test
    public void postsSummaryWithEachAppsRank() throws Exception {
        server = StatsServer.start();
        System.setProperty(WebUtils.STATS_SERVER_PROPERTY, server.getBaseUrl());
        LinkedList<AppRank> ranks = new LinkedList<>(List.of(new AppRank("a.b", 0.75f, List.of("x", "y", "z")),
                new AppRank("c.d", 0.25f, List.of("x"))));
        RecomReport report = new RecomReport(2, 5, 1, 1500, 0.75f, 0.5f, 0.25f, ranks);
        report.send();
        report.get(10, TimeUnit.SECONDS);
        assertEquals(List.of("{\"report\":{\"Method\":2,\"Matching\":5,\"NotInstalled\":1,\"MinRelev\":0.25,"
                + "\"AvgRelev\":0.5,\"MaxRelev\":0.75,\"Duration\":1500,\"AppsRanks\":["
                + "{\"AppId\":\"a.b\",\"Rank\":0.75,\"MatchCnt\":3},{\"AppId\":\"c.d\",\"Rank\":0.25,\"MatchCnt\":1}]}}"),
                server.getReceivedReports());
    }
}
