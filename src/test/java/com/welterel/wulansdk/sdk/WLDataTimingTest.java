/*
 * Checks how WLData stores timings. Page and request durations are stored as "name#start#stop",
 * and app use time as "start#end". A use time left over from an earlier run is reported at the
 * next start. assertStartBeforeStop parses a description and requires start to be no later than
 * stop. Both tests first call initSdk so that WLData is recording.
 */
package com.welterel.wulansdk.sdk;

import static com.welterel.wulansdk.sdk.PageFlowTest.await;
import static com.welterel.wulansdk.sdk.PageFlowTest.event;
import static com.welterel.wulansdk.sdk.PageFlowTest.find;
import static com.welterel.wulansdk.sdk.PageFlowTest.initSdk;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.welterel.wulansdk.sdk.utils.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WLDataTimingTest {

    static void assertStartBeforeStop(String desc) {
        // For example, "list#100#200" splits into three parts, and 100 <= 200 passes; any other
        // part count fails.
        String[] part = desc.split("#");
        assertTrue(desc, part.length == 3 && Long.parseLong(part[1]) <= Long.parseLong(part[2]));
    }

    @Test
    public void pageAndRequestTimesAreStoredAsNameStartStop() throws Exception {
        initSdk();
        WLData.onPageStop("never");
        WLData.onPageStart("list");
        // The request starts inside the page and ends after it, so start and stop calls are paired
        // by name rather than by nesting.
        WLData.onRequest("query");
        WLData.onPageStop("list");
        WLData.onResponse("query");
        assertStartBeforeStop(event("page_remain_time", "list#").getEventDesc());
        assertStartBeforeStop(event("request_reply_time", "query#").getEventDesc());
        assertNull(find("page_remain_time", "never#"));
    }

    @Test
    public void useTimeIsStoredAtEndAndForAnEarlierRunLeftUnreported() throws Exception {
        initSdk();
        Context context = RuntimeEnvironment.getApplication();
        // These preferences pose as times saved by an earlier run, and onAppStart is expected to
        // report them as usetime "1000#61000".
        PreferenceUtil.putString(context, "appStartTime", "1000");
        PreferenceUtil.putString(context, "appEndTime", "61000");
        WLData.onAppStart();
        assertNotNull(event("usetime", "1000#61000"));
        // An empty prefix matches any description, so this only checks that some start event was
        // stored.
        assertNotNull(event("start", ""));
        // onAppStart has replaced appStartTime with the new run's start.
        String start = PreferenceUtil.getString(context, "appStartTime");
        // appEndTime is filled in after onAppStart returns, so the test waits for it before
        // reading.
        await(() -> !PreferenceUtil.getString(context, "appEndTime").isEmpty());
        String end = PreferenceUtil.getString(context, "appEndTime");
        WLData.onAppEnd();
        // onAppEnd stores the current run's use time from the two preference values read above.
        assertNotNull(event("usetime", start + "#" + end));
        // A second end unbinds nothing: on a device, unbinding a connection no longer bound throws.
        shadowOf(RuntimeEnvironment.getApplication()).setUnbindServiceShouldThrowIllegalArgument(true);
        WLData.onAppEnd();
    }
}
