/*
 * Checks the path from a network location fix to later events. The SDK is initialized with
 * location permissions, and then a fix at 22.82, 108.32 is simulated. The test waits until the
 * geocoded city is saved to preferences. An event recorded afterwards through WLData.onModel must
 * then carry the saved province, city and latitude.
 */
package com.welterel.wulansdk.sdk;

import static com.welterel.wulansdk.sdk.PageFlowTest.await;
import static com.welterel.wulansdk.sdk.PageFlowTest.event;
import static com.welterel.wulansdk.sdk.PageFlowTest.initSdk;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.welterel.wulansdk.sdk.entity.UploadInfo;
import com.welterel.wulansdk.sdk.utils.MyLocation;
import com.welterel.wulansdk.sdk.utils.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocationTest {

    @Test
    public void aNetworkFixIsGeocodedSavedAndCarriedByLaterEvents() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        MyLocation.init(context);   // no location permission yet: no manager, nothing to unregister
        MyLocation.unRegisterLocationChangeListener();
        // GPS off: Robolectric's addGpsStatusListener throws above API 30 whatever the target SDK.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        initSdk(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(22.82);
        fix.setLongitude(108.32);
        shadowOf(lm).simulateLocation(fix);
        // The save does not happen during simulateLocation, so the test polls until wl_city is
        // non-empty instead of asserting at once.
        await(() -> !PreferenceUtil.getString(context, "wl_city").isEmpty());
        assertEquals("广西", PreferenceUtil.getString(context, "wl_province"));
        WLData.onModel("社保查询");
        // The event is looked up by its type and value, so it is the one written by onModel after
        // the location was saved.
        UploadInfo info = event("model", "社保查询");
        assertEquals("广西", info.getProvince());
        assertEquals("南宁市", info.getCity());
        // The latitude comes back as the string "22.82", the same text as the double set on the
        // fix.
        assertEquals("22.82", info.getLatitude());
    }
}
