/*
 * Tracks the device position through the platform LocationManager and turns each fix into a
 * province and city through a remote lookup. init stores the context, checks permissions, gets the
 * manager and registers for updates. Network updates are requested at once and the last known
 * network fix is applied straight away, while GPS updates start only when the GPS status listener
 * reports that the engine has started. Every fix goes through updateWithLocation, which stores the
 * coordinates and calls getLocationInfo. A successful lookup with status "OK" sets province and
 * city in static fields and in preferences. All state is static and shared by every caller, and
 * unRegisterLocationChangeListener removes both listeners.
 */
package com.welterel.wulansdk.sdk.utils;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.welterel.wulansdk.sdk.entity.LocationInfo;
import com.welterel.wulansdk.sdk.interfaces.HttpListener;
import com.welterel.wulansdk.sdk.interfaces.WLHttpUtil;

import java.util.Iterator;

/**
 * <p>描述：地理定位</p>
 * <p>注意：</p>
 * <dl>
 *     <dt>使用流程</dt>
 *     <dd>1、调用init方法传入context上下文进行初始化</dd>
 *     <dd>2、调用registenerLocationChangeListener方法注册定位监听</dd>
 *     <dd>3、注册成功，在LocationListener的onLocationChanged()中处理定位成功的请求</dd>
 *     <dd>4、不需要定位时候，调用unRegisterLocationChangeListener方法解除监听</dd>
 * </dl>
 */
public class MyLocation {
    /**
     * Created on the first lookup response and reused for later responses.
     */
    private static Gson gson;
    /**
     * Set by init and read by the permission check, the preference fallback in the getters and the
     * lookup callback, so init must run before any of these.
     */
    private static Context context;
    // 经度
    private static Double longitude;
    // 纬度
    private static Double latitude;
    // 海拔
    private static Double altitude;
    // 地理位置管理器，提供访问位置提供器，GPS，地址编码的程序
    private static LocationManager lm;
    /**
     * One listener instance is shared by every requestLocationUpdates call, so removeUpdates in
     * unRegisterLocationChangeListener can remove it by the same reference.
     */
    private static MyLocationListener listener;
    /**
     * Kept so that a repeated registration can remove the earlier status listener, and so that
     * unregistering can remove it.
     */
    private static GpsStatus.Listener gpsStatusListener;
    /**
     * 1000 * 60 * 30 = 1,800,000 ms, the minimum time between updates passed to
     * requestLocationUpdates, i.e. 30 minutes.
     */
    private static final long LOCATION_TIME = 1000 * 60 * 30;
    /**
     * Minimum distance in metres between updates passed to requestLocationUpdates.
     */
    private static final long LOCATION_DISTANCE = 1000;
    /**
     * Written by the network branch of registration and by the GPS-started event, then passed
     * straight to requestLocation.
     */
    private static String provider;

    /**
     * Must run before any other method here: it sets the context used for permission checks and
     * preferences. lm is only assigned, and the listener only registered, when both location
     * permissions are granted; otherwise registenerLocationChangeListener and
     * unRegisterLocationChangeListener have no manager to use and do nothing.
     */
    public static void init(Context c) {
        context = c;
        if (CheckPermission()) {
            lm = (LocationManager) context
                    .getSystemService(Context.LOCATION_SERVICE);
            registenerLocationChangeListener();
        }
    }

    /**
     * On API levels below 23 this returns true without checking. From 23 on, both fine and coarse
     * location must be granted. The first missing permission is logged and ends the check, so with
     * fine granted and coarse denied the result is false.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private static boolean CheckPermission() {
        String[] permissions = new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
        };
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String str : permissions) {
                int Request = context.checkSelfPermission(str);
                if (Request != PackageManager.PERMISSION_GRANTED) {
                    MyLogcat.log("获取地理位置权限失败: " + str);
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 注册位置更改监听。
     */
    public static void registenerLocationChangeListener() {
        // lm stays null when init was not called or a permission was missing.
        if (lm == null) {
            return;
        }
        // 判断是否支持Gps自动获取本地地址
        if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            // GPS updates are not requested here but only once the GPS engine reports
            // GPS_EVENT_STARTED. A listener added earlier is removed first.
            if (gpsStatusListener != null) {
                lm.removeGpsStatusListener(gpsStatusListener);
            }
            lm.addGpsStatusListener(gpsStatusListener = new GpsStatus.Listener() {

                @Override
                public void onGpsStatusChanged(int event) {
                    switch (event) {
                        case GpsStatus.GPS_EVENT_FIRST_FIX:
                            break;
                        case GpsStatus.GPS_EVENT_STARTED:
                            // 定位启动后请求GPS定位
                            provider = LocationManager.GPS_PROVIDER;
                            requestLocation(provider);
                            break;
                        case GpsStatus.GPS_EVENT_STOPPED:
                            break;
                        // Passing null makes getGpsStatus allocate a new status object. Counting
                        // stops when the iterator runs out or count passes maxSatellites, so with
                        // 8 visible satellites and a max of 255 it prints 8.
                        case GpsStatus.GPS_EVENT_SATELLITE_STATUS:// 卫星状态改变
                            // 取当前状态
                            GpsStatus gpsStatus = lm.getGpsStatus(null);
                            int maxSatellites = gpsStatus.getMaxSatellites();
                            Iterator<GpsSatellite> iters = gpsStatus
                                    .getSatellites().iterator();
                            int count = 0;
                            while (iters.hasNext() && count <= maxSatellites) {
                                count++;
                                iters.next();
                            }
                            System.out.println("搜索到：" + count + "颗卫星");
                            break;
                        default:
                            break;
                    }

                }
            });
        }

        // If both providers are enabled, provider holds the network value until the GPS-started
        // event overwrites it.
        if (lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            provider = LocationManager.NETWORK_PROVIDER;
            requestLocation(provider);
            // Applying the last known fix now gives coordinates before the first callback arrives;
            // a null result is ignored by updateWithLocation.
            Location location = lm
                    .getLastKnownLocation(provider);
            updateWithLocation(location);
        }
    }


    /**
     * 获取经度
     */
    public static String getLongitude() {
        // Before the first fix longitude is null, and String.valueOf(Object) returns "null"; the
        // same holds for the other two getters.
        return String.valueOf(longitude);
    }

    /**
     * 获取纬度
     */
    public static String getLatitude() {
        return String.valueOf(latitude);
    }

    /**
     * 获取海拔
     */
    public static String getAltitude() {
        return String.valueOf(altitude);
    }

    /**
     * 获取省份
     */
    public static String getProvince() {
        // province is "" until a lookup succeeds in this process, so the value stored by an
        // earlier run is read, and getString gives "" if none was stored.
        return "".equals(province) ? PreferenceUtil.getString(context, PROVINCE) : province;
    }

    /**
     * 获取城市
     */
    public static String getCity() {
        return "".equals(city) ? PreferenceUtil.getString(context, CITY) : city;
    }

    private String getProvider() {
        // 构建位置查询条件
        Criteria criteria = new Criteria();
        // 是否查询海拨：是
        criteria.setAltitudeRequired(true);
        // 是否查询方位角 : 否
        criteria.setBearingRequired(false);
        // 是否允许付费：否
        criteria.setCostAllowed(false);
        MyLogcat.log("Current LocationManager:" + lm.getBestProvider(criteria, true));
        return lm.getBestProvider(criteria, true);
    }

    /**
     * 获取location监听
     */
    protected static LocationListener getListener() {
        // Created once on first use; later calls return the same instance.
        if (null == listener) {
            listener = new MyLocationListener();
        }
        return listener;
    }

    static class MyLocationListener implements LocationListener {

        @Override
        public void onLocationChanged(Location location) {
            // 当定位信息发生改变时，更新当前位置
            Log.i("location", "onLocationChanged");
            // Each update leads to one lookup request, so lookups happen no more often than the
            // time and distance limits allow.
            updateWithLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            // 定位状态改变
            Log.i("location", "onStatusChanged");
        }

        @Override
        public void onProviderEnabled(String provider) {
            // 定位服务开启
            Log.i("location", "onProviderEnabled");
        }

        @Override
        public void onProviderDisabled(String provider) {
            // 定位服务关闭，切换到另一个定位提供器
            Log.i("location", "onProviderDisabled");
            // Moves the shared listener to the other provider; any other provider name is ignored.
            switch (provider) {
                case LocationManager.NETWORK_PROVIDER:
                    requestLocation(LocationManager.GPS_PROVIDER);
                    break;
                case LocationManager.GPS_PROVIDER:
                    requestLocation(LocationManager.NETWORK_PROVIDER);
                    break;
            }
        }
    }

    private static void updateWithLocation(Location location) {
        // A null location leaves the earlier coordinates and place names unchanged.
        if (location != null) {
            longitude = location.getLongitude();
            latitude = location.getLatitude();
            altitude = location.getAltitude();
            // The province and city logged here come from an earlier lookup, since the lookup for
            // this fix is only started below.
            MyLogcat.log("*********************" + longitude + "," + latitude + "," + altitude + "**************" + province + "," + city + "**********");
            getLocationInfo(location.getLatitude(), location.getLongitude());

        }
    }

    private static void requestLocation(String provider) {
        // The caller must ensure lm is set; registration checks it first, and the callbacks exist
        // only after a request through lm.
        lm.requestLocationUpdates(provider, LOCATION_TIME, LOCATION_DISTANCE, getListener());
    }

    /**
     * 解除注册位置更改监听。
     * 需要停止定位的时间需要 调用此方法
     */
    public static void unRegisterLocationChangeListener() {
        if (lm == null) {
            return;
        }
        // Because every request used the same listener, this one call stops updates from both
        // providers.
        lm.removeUpdates(getListener());
        if (gpsStatusListener != null) {
            lm.removeGpsStatusListener(gpsStatusListener);
            // Cleared so that a later registration does not remove an already removed listener.
            gpsStatusListener = null;
        }
    }


    /**
     * "" means no lookup has succeeded in this process; the getters then fall back to the stored
     * values.
     */
    private static String province = "";
    private static String city = "";
    /**
     * Preference keys under which the last resolved province and city survive a restart.
     */
    private static final String PROVINCE = "wl_province";
    private static final String CITY = "wl_city";

    /**
     * 地理反编译，得到当前位置坐标所在地
     *
     * @param latitude
     * @param longitude
     */
    private static void getLocationInfo(double latitude, double longitude) {
        // The response arrives as a raw string in onSuccess, or as an exception in onFail.
        WLHttpUtil.getLocationInfo(latitude, longitude, new HttpListener() {
            @Override
            public void onSuccess(String results) {
                if (gson == null) {
                    gson = new GsonBuilder()
                            .create();
                }
                LocationInfo m = gson.fromJson(results, new TypeToken<LocationInfo>() {
                }.getType());
                // Any status other than "OK", or a null parse result, leaves the previous province
                // and city in place.
                if (null != m && "OK".equals(m.getStatus())) {
                    province = changeProvince(m.getResult().getAddressComponent().getProvince());
                    city = m.getResult().getAddressComponent().getCity();
                    MyLogcat.log(province + ", " + city);
                    // Stored so that getProvince and getCity can answer after a restart, before a
                    // new lookup succeeds.
                    PreferenceUtil.putString(context, PROVINCE, province);
                    PreferenceUtil.putString(context, CITY, city);
                }
            }

            @Override
            public void onFail(Exception e) {
                MyLogcat.e(e.getMessage());
            }
        });
    }


    /**
     * 去掉省份名称中的“市”“省”“自治区”等后缀，为空时返回null
     */
    private static String changeProvince(String provice) {
        MyLogcat.log("省份转化之前数据为：" + provice);
        // Examples: "广东省" becomes "广东", "北京市" becomes "北京", "内蒙古自治区" becomes "内蒙古", "广西壮族自治区"
        // becomes "广西". "市" and "省" are removed anywhere in the name, before the autonomous-region
        // checks.
        if (!TextUtils.isEmpty(provice)) {
            if (provice.indexOf("市") != -1) {
                provice = provice.replace("市", "");
            }
            if (provice.indexOf("省") != -1) {
                provice = provice.replace("省", "");
            }
            if (provice.indexOf("内蒙古自治区") != -1) {
                provice = provice.replace("自治区", "");
            }
            if (provice.indexOf("广西壮族自治区") != -1) {
                provice = provice.replace("壮族自治区", "");
            }
            if (provice.indexOf("宁夏回族自治区") != -1) {
                provice = provice.replace("回族自治区", "");
            }
            if (provice.indexOf("新疆维吾尔自治区") != -1) {
                provice = provice.replace("维吾尔自治区", "");
            }
            MyLogcat.log("省份转化之后数据为：" + provice);
        } else {
            MyLogcat.log("省份转化返回为空");
            provice = null;
        }
        return provice;
    }


}
