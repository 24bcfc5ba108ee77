/*
 * Plain holder with a getter and setter for most fields. Times are longs, and every other value,
 * coordinates included, is a String, so an absent value is null rather than zero. Because the
 * fields are the whole state, a field that is added or renamed changes what is stored and uploaded
 * for every event.
 */
package com.welterel.wulansdk.sdk.entity;

/**
 * 一条待上传的采集事件, 由 WLData 写入数据库, UploadService 读出上传。id 是数据库的行号。
 */
public class UploadInfo {
    /**
     * logType, event, eventDesc and the mapping pair are free strings; nothing here restricts
     * their values, so any check belongs to the code that fills them.
     */
    private String logType;
    private String appKey;
    private String deviceId;
    private String accountKey;
    private String appVersion;
    private String ip;
    private String platform;
    private String vendor;
    private String os;
    private String carrier;
    private String network;
    private long recordTime;
    /**
     * sendTime has a setter but no getter, so nothing reads it through this class.
     */
    private long sendTime;
    private String event;
    private String eventDesc;
    private String imei;
    private String orgID;
    private String serviceKey;
    private String mapping;
    private String mappingDesc;
    /**
     * Coordinates are kept as text; LocationTest expects getLatitude to return "22.82" for a fix
     * at latitude 22.82.
     */
    private String longitude;
    private String latitude;
    private String altitude;
    /**
     * As LocationTest checks, an event recorded after a location fix has been geocoded carries the
     * saved province and city in these fields.
     */
    private String city;
    private String province;
    private String country;
    /**
     * id has no getter or setter, so only code that works on the fields directly can read or
     * assign it.
     */
    private long id;

    public String getLogType() {
        return logType;
    }

    public void setLogType(String logType) {
        this.logType = logType;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getAccountKey() {
        return accountKey;
    }

    public void setAccountKey(String accountKey) {
        this.accountKey = accountKey;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getVendor() {
        return vendor;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    public String getOs() {
        return os;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public String getCarrier() {
        return carrier;
    }

    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }

    public String getNetwork() {
        return network;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public long getRecordTime() {
        return recordTime;
    }

    public void setRecordTime(long recordTime) {
        this.recordTime = recordTime;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public String getEventDesc() {
        return eventDesc;
    }

    public void setEventDesc(String eventDesc) {
        this.eventDesc = eventDesc;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getOrgID() {
        return orgID;
    }

    public void setOrgID(String orgID) {
        this.orgID = orgID;
    }

    public String getServiceKey() {
        return serviceKey;
    }

    public void setServiceKey(String serviceKey) {
        this.serviceKey = serviceKey;
    }

    public String getMapping() {
        return mapping;
    }

    public void setMapping(String mapping) {
        this.mapping = mapping;
    }

    public String getMappingDesc() {
        return mappingDesc;
    }

    public void setMappingDesc(String mappingDesc) {
        this.mappingDesc = mappingDesc;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getAltitude() {
        return altitude;
    }

    public void setAltitude(String altitude) {
        this.altitude = altitude;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }
}
