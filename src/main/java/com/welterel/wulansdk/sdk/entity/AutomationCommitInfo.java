/*
 * Write-only holder for one click record: every field has a setter and none has a getter, so
 * anything that reads it must go through the private fields directly, as a reflective serializer
 * such as Gson does. An unset String stays null and an unset long stays 0.
 */
package com.welterel.wulansdk.sdk.entity;

/**
 * 被点击控件的上传信息, 由 AutomationClickListner 发送
 */
public class AutomationCommitInfo {
    private String logType;
    private String appKey;
    private String deviceId;
    private String mac;
    private String appVersion;
    private String ip;
    private String platform;
    private String vendor;
    private String os;
    private String carrier;
    private String pageName;
    /**
     * Position fields are strings, not numbers, so they are sent exactly as the caller formatted
     * them, with no rounding or locale change here.
     */
    private String longitude;
    private String latitude;
    private String altitude;
    private String city;
    private String province;
    /**
     * recordTime and sendTime are separate values, so a record can keep the moment it was made
     * apart from the moment it goes out; both stay 0 if never set.
     */
    private long recordTime;
    private long sendTime;

    public void setLogType(String logType) {
        this.logType = logType;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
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

    public void setRecordTime(long recordTime) {
        this.recordTime = recordTime;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }
}
