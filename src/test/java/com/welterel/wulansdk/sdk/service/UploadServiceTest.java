/*
 * Checks that UploadService posts stored events to the log server in rounds of at most ten, and
 * that a refused round is posted again. Eleven events are stored: one login plus ten log_module
 * calls. The first round of ten is refused, and the same ten are posted again once the server
 * accepts. The remaining one follows in a third round. roundsUntil idles the main looper and
 * re-triggers the service about once a second until the log server has received enough arrays.
 */
package com.welterel.wulansdk.sdk.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pelratro.glybss.MainActivity;
import com.zalratec.gxmonitor.GXMonitorTest;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import standin.WuLanServers;

/** Its own JVM: a store and a log server that no other test has used. */
@RunWith(RobolectricTestRunner.class)
public class UploadServiceTest {

    /** Idles until the log server has n arrays, starting a round about once a second. */
    private static void roundsUntil(ServiceController<UploadService> service, int n) throws InterruptedException {
        // The limit is 500 passes of 20 ms, about ten seconds. Every 50th pass, about once a
        // second, a start command is sent with i as its start id.
        for (int i = 1; i <= 500 && WuLanServers.LOGS.size() < n; i++) {
            if (i % 50 == 0) {
                service.startCommand(0, i);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void postsAtMostTenARoundAndKeepsThemWhileThePostFails() throws Exception {
        MainActivity activity = GXMonitorTest.start();
        GXMonitorTest.login(activity, "a10");
        for (int i = 0; i < 10; i++) {
            GXMonitorTest.exec(activity, "log_module", "[{modelName:'m" + i + "'}]");
        }
        // Eleven is the login event plus the ten module events.
        assertEquals(11, GXMonitorTest.events("a10", 11).size());

        // A refused post is still recorded in LOGS, which is why LOGS holds three arrays and not
        // two.
        WuLanServers.refuseLogs = true;
        // Creating and binding the service starts it without waiting for the first start command.
        ServiceController<UploadService> service = Robolectric.buildService(UploadService.class).create().bind();
        roundsUntil(service, 1);
        WuLanServers.refuseLogs = false;
        roundsUntil(service, 3);
        // Array 0 is the refused round and array 1 is its retry; each holds ten events.
        assertEquals(10, new JSONArray(WuLanServers.LOGS.get(0)).length());
        assertEquals(10, new JSONArray(WuLanServers.LOGS.get(1)).length());
        // The third round carries only the one remaining event, from account a10.
        assertEquals(1, new JSONArray(WuLanServers.LOGS.get(2)).length());
        assertEquals("a10", new JSONArray(WuLanServers.LOGS.get(2)).getJSONObject(0).getString("accountKey"));
    }
}
