/*
 * Checks that, once the SDK is started through the GXMonitor plugin, it stores page events as
 * activities open, hand over to one another and close. The static helpers are shared with other
 * test classes through static imports. initSdk brings the SDK up ready to record. await idles the
 * main looper while polling a condition. find scans the stored UploadInfo rows for an event id and
 * description prefix, and event combines await and find. The single test drives a plain Activity,
 * then MainActivity, then stops the first activity, and waits for the matching event after each
 * step.
 */
package com.welterel.wulansdk.sdk;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.pelratro.glybss.CordovaHarness;
import com.pelratro.glybss.MainActivity;
import com.welterel.orm.db.assit.QueryBuilder;
import com.welterel.wulansdk.sdk.db.LiteOrmDBUtil;
import com.welterel.wulansdk.sdk.entity.UploadInfo;
import com.welterel.wulansdk.sdk.utils.PreferenceUtil;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

import standin.WuLanServers;

@RunWith(RobolectricTestRunner.class)
public class PageFlowTest {

    /** Starts MainActivity, then GXMonitor init and log_login, behind the stored licence flag. */
    static void initSdk(String... permissions) throws Exception {
        WuLanServers.start();
        Application app = RuntimeEnvironment.getApplication();
        // Storage and phone-state permissions are granted before init, because GXMonitorInitTest
        // shows that init leaves the SDK unstarted without the storage permission.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        // Extra permissions come from the caller; with no arguments this grants nothing beyond the
        // line above.
        shadowOf(app).grantPermissions(permissions);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        // The verification flag must be stored before log_login, since GXMonitorTest shows that
        // log actions are dropped while it is missing.
        PreferenceUtil.putString(app, "securityVerification", "true");
        MainActivity activity = CordovaHarness.start(new Intent()).get();
        CordovaHarness.exec(activity, "GXMonitor", "init", new JSONArray());
        CordovaHarness.exec(activity, "GXMonitor", "log_login", new JSONArray("[{idno:'450102',orgId:'4501'}]"));
    }

    /** Idles the main looper until done, for at most ten seconds. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // The limit is 500 passes of 20 ms, about ten seconds. The loop stops early once done
        // holds, and on timeout it returns quietly, leaving the caller's assertion to fail.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The stored event with this id whose description starts with desc, or null. */
    static UploadInfo find(String id, String desc) {
        // Every call re-reads all stored rows, and the first match in query order is returned.
        for (UploadInfo info : LiteOrmDBUtil.getLiteOrm().query(new QueryBuilder<UploadInfo>(UploadInfo.class))) {
            // The prefix match is anchored at the start, so "Activity#" matches the plain
            // Activity's descriptions but not "MainActivity#...".
            if (id.equals(info.getEvent()) && info.getEventDesc().startsWith(desc)) {
                return info;
            }
        }
        return null;
    }

    /**
     * Queries again after waiting, so the result is null if no match appeared within the ten
     * seconds.
     */
    static UploadInfo event(String id, String desc) throws InterruptedException {
        await(() -> find(id, desc) != null);
        return find(id, desc);
    }

    @Test
    public void activitiesStartedAfterInitStoreOpenIntentAndClose() throws Exception {
        initSdk();
        // setup drives create, start and resume, which is what produces the pageOpen for the plain
        // Activity.
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        assertNotNull(event("pageOpen", "Activity#"));
        // Starting MainActivity while the first activity is resumed should store a pageIntent
        // whose description begins "Activity#MainActivity", then a pageOpen for MainActivity.
        CordovaHarness.start(new Intent());
        assertNotNull(event("pageIntent", "Activity#MainActivity"));
        assertNotNull(event("pageOpen", "MainActivity#"));
        // Pause followed by stop is the step expected to produce the pageClose for the first
        // activity.
        first.pause().stop();
        assertNotNull(event("pageClose", "Activity#"));
    }
}
