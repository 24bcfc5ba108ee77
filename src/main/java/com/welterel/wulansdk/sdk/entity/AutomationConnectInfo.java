/*
 * Request body for the automation connect call. AutomationHttpUtil.startAumationEvent serializes
 * Constant.automationConnectInfo with Gson and posts it as JSON, and the screenshot goes out in a
 * separate multipart request. The class has setters only, so Gson reads the private fields, and
 * their names become the JSON keys. Renaming a field therefore changes what the server receives.
 * By default Gson leaves out String fields that were never set, because they are null, while unset
 * ints are still sent as 0.
 */
package com.welterel.wulansdk.sdk.entity;

import java.util.List;

/**
 * 摇一摇时发送给分析服务器的页面信息: 设备、截图大小、控件位置和定位
 */
public class AutomationConnectInfo {
    private String ip;
    private String appKey;
    private String accountKey;
    private String platform;
    private String deviceId;
    private String mac;
    private String vendor;
    private String os;
    private String netWork;
    private String appVersion;
    /**
     * Screen size and screenshot size travel as two separate pairs, so neither is derived from the
     * other here; each must be set on its own.
     */
    private int screenWidth;
    private int screenHeight;
    private String pageName;
    private int imageWidth;
    private int imageHeight;
    /**
     * Serialized as a JSON array of objects with the five ViewLocation fields; a null list is left
     * out, while an empty list becomes [].
     */
    private List<ViewLocation> viewInfos;
    private long recordTime;
    private String longitude;
    private String latitude;
    private String altitude;
    private String city;
    private String province;

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setAccountKey(String accountKey) {
        this.accountKey = accountKey;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public void setNetWork(String netWork) {
        this.netWork = netWork;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }

    /**
     * Keeps the caller's list itself, not a copy, so entries added to it before serialization
     * still appear in the JSON.
     */
    public void setViewInfos(List<ViewLocation> viewInfos) {
        this.viewInfos = viewInfos;
    }

    public void setRecordTime(long recordTime) {
        this.recordTime = recordTime;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setAltitude(String altitude) {
        this.altitude = altitude;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    /**
     * 页面上一个控件的路径、屏幕位置和大小
     */
    public static class ViewLocation {
        /**
         * Serialized by field name like the outer class; ints left unset go out as 0, and a null
         * viewName is omitted.
         */
        private String viewName;
        private int toScreenLeft;
        private int toScreenTop;
        private int viewWidth;
        private int viewHeight;

        public void setViewName(String viewName) {
            this.viewName = viewName;
        }

        public void setToScreenLeft(int toScreenLeft) {
            this.toScreenLeft = toScreenLeft;
        }

        public void setToScreenTop(int toScreenTop) {
            this.toScreenTop = toScreenTop;
        }

        public void setViewWidth(int viewWidth) {
            this.viewWidth = viewWidth;
        }

        public void setViewHeight(int viewHeight) {
            this.viewHeight = viewHeight;
        }
    }
}
