/*
 * Provides GXMonitor plugin helpers shared with other test classes, plus tests for certify, the
 * log actions, the crash handler and mappings. start brings up the servers, grants permissions and
 * runs init. login sets the verification flag and then sends log_login. events polls the store for
 * one account's rows as sorted "event|desc|org|deviceId" strings. Tests share one JVM and store,
 * so each logs in with its own account and filters events by that account.
 */
package com.zalratec.gxmonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.provider.Settings;

import com.pelratro.glybss.CordovaHarness;
import com.pelratro.glybss.MainActivity;
import com.welterel.orm.db.assit.QueryBuilder;
import com.welterel.wulansdk.sdk.WLData;
import com.welterel.wulansdk.sdk.db.LiteOrmDBUtil;
import com.welterel.wulansdk.sdk.entity.UploadInfo;
import com.welterel.wulansdk.sdk.utils.PreferenceUtil;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import standin.WuLanServers;

/** The methods share one JVM (WLData stays initialised, the store keeps its events): each uses its own account. */
@RunWith(RobolectricTestRunner.class)
public class GXMonitorTest {

    /**
     * nameUUIDFromBytes is deterministic, so this id gives the same DEVICE suffix in every run.
     */
    private static final String ANDROID_ID = "5a1b2c3d4e5f6a7b";
    /** "|org|deviceId" of the events stored after login: the device id is "1" and a UUID made from ANDROID_ID. */
    public static final String DEVICE = "|org1|1" + UUID.nameUUIDFromBytes(ANDROID_ID.getBytes()).toString().replace("-", "");

    /** Grants what a user grants and gives the device an ANDROID_ID. */
    public static Application grant() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
        return app;
    }

    /** Starts the stand-ins and MainActivity, then runs "init". */
    public static MainActivity start() throws Exception {
        // The servers run before init so that its calls reach them.
        WuLanServers.start();
        grant();
        MainActivity activity = CordovaHarness.start(null).get();
        exec(activity, "init", "[]");
        return activity;
    }

    public static CordovaHarness.Reply exec(MainActivity activity, String action, String args) throws Exception {
        return CordovaHarness.exec(activity, "GXMonitor", action, new JSONArray(args));
    }

    /** Stores the verification flag, then logs in as account. */
    public static void login(MainActivity activity, String account) throws Exception {
        // The flag is set at every login, because log actions are dropped while it is missing.
        PreferenceUtil.putString(activity, "securityVerification", "true");
        // idno becomes the events' account key, and orgId 'org1' appears in DEVICE.
        exec(activity, "log_login", "[{idno:'" + account + "',orgId:'org1'}]");
    }

    /** "event|desc|org|deviceId" of account's stored events, once there are at least n (up to 10 s). */
    public static List<String> events(String account, int n) throws InterruptedException {
        List<String> found = new ArrayList<>();
        // Up to 500 passes of 20 ms, about ten seconds. The list is rebuilt on every pass, so it
        // reflects the latest rows, and it may end up holding more than n.
        for (int i = 0; i < 500 && found.size() < n; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            found.clear();
            for (UploadInfo e : LiteOrmDBUtil.getLiteOrm().query(new QueryBuilder<>(UploadInfo.class))) {
                if (account.equals(e.getAccountKey())) {
                    found.add(e.getEvent() + "|" + e.getEventDesc() + "|" + e.getOrgID() + "|" + e.getDeviceId());
                }
            }
        }
        // Natural ordering makes the assertions independent of storage order, e.g.
        // "except_business…" sorts before "model…", which sorts before "self…".
        found.sort(null);
        return found;
    }

    @Test
    public void certifyIsRefusedByTheServerAndPassesOnTheStoredFlag() throws Exception {
        MainActivity activity = start();
        // await waits for the asynchronous reply, in which the server refuses verification.
        PluginResult refused = exec(activity, "certify", "[]").await();
        assertEquals(PluginResult.Status.ERROR.ordinal(), refused.getStatus());
        assertEquals("{\"code\":10005,\"reason\":\"验证失败，应用sha1Code为空\"}", refused.getMessage());

        PreferenceUtil.putString(activity, "securityVerification", "true");
        // With the flag stored and the server stopped, certify still passes, and its result is
        // already present without waiting.
        WuLanServers.stop();
        PluginResult passed = exec(activity, "certify", "[]").results.get(0);
        assertEquals(PluginResult.Status.OK.ordinal(), passed.getStatus());
        assertEquals("{\"code\":10000,\"reason\":\"验证通过\"}", passed.getMessage());
    }

    @Test
    public void logActionsStoreOneEventEachOnceVerified() throws Exception {
        MainActivity activity = start();
        exec(activity, "log_login", "[{idno:'a9',orgId:'org1'}]"); // dropped: no verification flag yet
        exec(activity, "log_module", "[{modelName:'early'}]"); // dropped too
        login(activity, "a9");
        // The stored description is name#location, as the expected "NPE#Main.java:9" shows.
        exec(activity, "log_error", "[{name:'NPE',location:'Main.java:9'}]");
        exec(activity, "log_module", "[{modelName:'query'}]");
        exec(activity, "log_process", "[{processEventId:'p1',currentProcess:'step2'}]");
        assertEquals(Arrays.asList("except_business|NPE#Main.java:9" + DEVICE, "model|query" + DEVICE,
                "model|登陆" + DEVICE, "self|p1#step2" + DEVICE), events("a9", 4));
        // A log_login without orgId throws JSONException out of exec.
        assertThrows(JSONException.class, () -> exec(activity, "log_login", "[{idno:'a9'}]"));
    }

    @Test
    public void uncaughtExceptionIsRecordedThenHandedOn() throws Exception {
        List<Throwable> handed = new ArrayList<>();
        // The handler is set before start, so the SDK's handler installed later can pass the crash
        // on to it.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handed.add(e));
        MainActivity activity = start();
        login(activity, "a11");
        Exception crash = new IllegalStateException();
        // Calls whichever handler is default now, which is the SDK's.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        assertEquals(Arrays.asList(crash), handed);
        // The description is the exception class name, then #, then the first stack frame.
        assertEquals(Arrays.asList("except_system|java.lang.IllegalStateException#" + crash.getStackTrace()[0] + DEVICE,
                "model|登陆" + DEVICE), events("a11", 2));
    }

    @Test
    public void mappingIsStoredJoinedWithItsSeparator() throws Exception {
        MainActivity activity = start();
        login(activity, "a12");
        // LinkedHashMap keeps k1 before k2, giving "k1%_k2" and "v1%_v2".
        Map<String, String> map = new LinkedHashMap<>();
        map.put("k1", "v1");
        map.put("k2", "v2");
        WLData.onMapping(map);
        WLData.onChannel("wechat", map);
        // onMapping stores event and description as the string "null"; in sorted order, "channel"
        // comes first.
        assertEquals(Arrays.asList("channel|wechat|k1%_k2|v1%_v2", "null|null|k1%_k2|v1%_v2"), mappings("a12", 2));
    }

    /** "event|desc|mapping|mappingDesc" of account's stored events that have a mapping, once there are n. */
    private static List<String> mappings(String account, int n) throws InterruptedException {
        // Unlike events, this does not idle the main looper, and it keeps only rows whose mapping
        // is set.
        List<String> found = new ArrayList<>();
        for (int i = 0; i < 500 && found.size() < n; i++) {
            Thread.sleep(20);
            found.clear();
            for (UploadInfo e : LiteOrmDBUtil.getLiteOrm().query(new QueryBuilder<>(UploadInfo.class))) {
                if (account.equals(e.getAccountKey()) && e.getMapping() != null) {
                    found.add(e.getEvent() + "|" + e.getEventDesc() + "|" + e.getMapping() + "|" + e.getMappingDesc());
                }
            }
        }
        found.sort(null);
        return found;
    }
}
