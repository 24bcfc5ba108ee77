/*
 * Checks the shake-to-connect flow. An accelerometer reading sends the current page and a PNG
 * upload to the analysis server, and the test then waits for the connection status. After that, a
 * click and a later page are also posted. received waits for the n-th body posted to an endpoint,
 * as recorded by WuLanServers.AUTOMATION, and reuses PageFlowTest's await and initSdk.
 */
package com.welterel.wulansdk.sdk;

import static com.welterel.wulansdk.sdk.PageFlowTest.await;
import static com.welterel.wulansdk.sdk.PageFlowTest.initSdk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.widget.TextView;

import com.pelratro.glybss.CordovaHarness;
import com.welterel.wulansdk.sdk.constant.Constant;
import com.welterel.wulansdk.sdk.interfaces.AutomationClickListner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;

import standin.WuLanServers;

@RunWith(RobolectricTestRunner.class)
public class ShakeTest {

    /** The n-th body (from 1) the analysis server got at this endpoint, waited for up to 10 s. */
    static String received(String endpoint, int n) throws Exception {
        // Both checks are needed because AUTOMATION has no list for an endpoint until its first
        // post arrives, so get alone would return null.
        await(() -> WuLanServers.AUTOMATION.containsKey(endpoint) && WuLanServers.AUTOMATION.get(endpoint).size() >= n);
        // ISO-8859-1 maps each byte to exactly one char, so binary parts of a multipart body, such
        // as PNG bytes, survive and can be searched with contains.
        return new String(WuLanServers.AUTOMATION.get(endpoint).get(n - 1), "ISO-8859-1");
    }

    @Test
    public void aShakeSendsTheCurrentPageAndConnectsThenLaterPagesAndClicksAreSent() throws Exception {
        // The accelerometer is added to the shadow SensorManager before initSdk, so it is already
        // present when the SDK starts.
        SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sm).addSensor(accelerometer);
        initSdk();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextView text = new TextView(activity);
        activity.setContentView(text);
        // The arguments are accuracy 3, timestamp 0, and values x=0, y=20 and z=9.8. This adds a
        // strong y-axis acceleration on top of gravity on z.
        shadowOf(sm).sendSensorEventToListeners(new SensorEvent(accelerometer, 3, 0, new float[] {0, 20, 9.8f}));
        String body = received("appParam", 1);
        JSONObject page = new JSONObject(body);
        assertEquals("Activity", page.getString("pageName"));
        assertTrue(page.getInt("screenWidth") > 0 && page.getInt("imageWidth") > 0);
        // The page body carries a view path naming the TextView at index 0 under Activity.
        assertTrue(body.contains("/TextView[0]Activity/TextView/"));
        String upload = received("upload", 1);
        // The upload is a multipart body with a field named userhead whose bytes include the PNG
        // signature.
        assertTrue(upload.contains("name=\"userhead\"") && upload.contains("\u0089PNG"));
        // The click and the later page are only exercised after the connection status reaches
        // AUTOMATION_HASCONNECTED.
        await(() -> Constant.automation_Connect_Status == Constant.AUTOMATION_HASCONNECTED);
        text.setOnClickListener(new AutomationClickListner());
        text.performClick();
        // The click is reported under the endpoint tcData with the current page's name.
        assertEquals("Activity", new JSONObject(received("tcData", 1)).getString("pageName"));
        CordovaHarness.start(new Intent());
        // Starting MainActivity after connecting posts a second appParam body, for the new page.
        assertEquals("MainActivity", new JSONObject(received("appParam", 2)).getString("pageName"));
    }
}
