/*
 * Checks that GXMonitor init answers the same normal reply with or without the storage permission,
 * but only starts the SDK once it is granted. Before the grant, a login records no current user
 * and there is no database. After the grant, init binds a service, and a login stores an event.
 * That event's device id comes from ANDROID_ID, while its imei field holds the phone's IMEI.
 */
package com.zalratec.gxmonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.pelratro.glybss.CordovaHarness;
import com.pelratro.glybss.MainActivity;
import com.welterel.orm.db.assit.QueryBuilder;
import com.welterel.wulansdk.sdk.db.LiteOrmDBUtil;
import com.welterel.wulansdk.sdk.entity.UploadInfo;
import com.welterel.wulansdk.sdk.utils.DeviceFactory;
import com.welterel.wulansdk.sdk.utils.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** Its own JVM: WLData must not have been initialised before. */
@RunWith(RobolectricTestRunner.class)
public class GXMonitorInitTest {

    @Test
    public void initStartsTheSdkOnlyWithTheStoragePermission() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String imei = "866001020304050";   // a single-SIM phone: the default slot only
        // The IMEI is set on the shadow TelephonyManager before any SDK code reads it.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(imei);
        MainActivity activity = CordovaHarness.start(null).get();
        String normal = "{\"code\":\"0\",\"reason\":\"正常\"}";
        // The reply is the normal one even though the SDK does not start without the permission.
        assertEquals(normal, GXMonitorTest.exec(activity, "init", "[]").results.get(0).getMessage());
        GXMonitorTest.login(activity, "a7");
        // No current user was saved and no database exists, so the first login recorded nothing.
        assertEquals("", PreferenceUtil.getString(app, "pre_current_user"));
        assertNull(LiteOrmDBUtil.getLiteOrm());

        // Grants the permissions and sets ANDROID_ID, so the second init can start the SDK.
        GXMonitorTest.grant();
        assertEquals(normal, GXMonitorTest.exec(activity, "init", "[]").results.get(0).getMessage());
        // A bound service connection shows that the SDK started.
        assertFalse(shadowOf(app).getBoundServiceConnections().isEmpty());
        assertEquals(imei, DeviceFactory.getInstance(app).getDeviceID(app));   // leaves the events' device id alone
        GXMonitorTest.login(activity, "a7");
        // The stored event ends with DEVICE, built from ANDROID_ID, and not with the IMEI.
        assertEquals(Arrays.asList("model|登陆" + GXMonitorTest.DEVICE), GXMonitorTest.events("a7", 1));
        // The IMEI goes into the event's own imei field instead.
        assertEquals(imei, LiteOrmDBUtil.getLiteOrm().query(new QueryBuilder<>(UploadInfo.class)).get(0).getImei());
    }
}
