/*
 * Calls TestService.checkNets with one reachable station between two dead ones and reads the log
 * under the Test tag. It waits for an errors line that names the second failed station, then
 * expects one line that lists each failed station with its district in input order. The reachable
 * server must have had exactly one request.
 */
package com.renlavia.mrp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.UUID;
import java.util.concurrent.Callable;

import okhttp3.mockwebserver.MockWebServer;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

/**
 * TestService.checkNets tries each station in turn and logs the failed ones.
 */
@RunWith(RobolectricTestRunner.class)
public class TestServiceTest {

    @After
    public void tearDown() throws Exception {
        Host.end();
    }

    /**
     * An unsaved station with a fixed district, so each error entry reads as name; Район.
     */
    private static Station station(String name, String url) {
        Station station = new Station(UUID.randomUUID());
        station.setName(name);
        station.setDistrict("Район");
        station.setUrl(url);
        return station;
    }

    @Test
    public void checkNetsLogsTheFailedStationsAsStationAndDistrict() throws Exception {
        MockWebServer server = Host.icyServer("Title", false);
        new TestService().checkNets(RuntimeEnvironment.getApplication(), asList(
                station("Плохая", Host.deadUrl()), station("Хорошая", server.url("/").toString()),
                station("Вторая плохая", Host.deadUrl())));
        Host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return last().contains("Вторая");
            }
        });
        // The good station sits between the two bad ones, so this line also shows that the check
        // goes on past a failure.
        assertEquals("errors = [Плохая; Район, Вторая плохая; Район]", last());
        // One request shows the reachable station was tried once.
        assertEquals(1, server.getRequestCount());
    }

    /**
     * Returns the latest message under the Test tag that starts with "errors", or an empty string
     * if there is none. Later entries replace earlier ones as the loop goes.
     */
    private static String last() {
        String last = "";
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Test")) {
            if (item.msg.startsWith("errors")) {
                last = item.msg;
            }
        }
        return last;
    }
}
