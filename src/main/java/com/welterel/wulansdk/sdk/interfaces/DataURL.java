/*
 * Builds the SDK's server URLs from static fields. IP and the automation URLs are public and
 * non-final, so changing them at runtime changes every URL built afterwards. BaseURL joins getIP()
 * with the fixed port, and log() appends the log path to that base.
 */
package com.welterel.wulansdk.sdk.interfaces;

public class DataURL {
	public static String BaseURL() {
		return "http://" + getIP() + ":" + getPort();
	}

	// WuLan 服务器地址
	public static String IP = "203.0.113.13";

	// 获取IP值
	public static String getIP() {
		return IP;
	}

	// 获取端口号
	public static String getPort() {
		return "50000";
	}

	public static String log() {
		return BaseURL() + "/appLog/log";
	}

	/**
	 * Reads the IP field directly with its own port, so it does not depend on getPort().
	 */
	public static String serify() {
		return "http://" + IP + ":7030/appverify/api/v1/appverify";
	}

	// 逆地理编码服务地址
	public static String LOCATION_URL = "http://api.map.baidu.com/geocoder";

	/**
	 * Reverse-geocoding request with latitude before longitude: location(22.8, 108.3) yields
	 * "...&location=22.8,108.3&ak=" followed by the key parameter.
	 */
	public static String location(double lati, double longi) {
		return LOCATION_URL + "?output=json&location="
				+ lati + "," + longi + "&ak=" + "YOUR_BAIDU_AK";
	}

	// 自动化采集连接服务器:
	public static String URL_AUTOMATION_CONNECT = "http://192.168.1.247:8080/AnalyzeDataView/rest/SDK/appParam";
	// 自动化采集截屏上传到服务器:
	public static String URL_AUTOMATION_UPLOAD_IMAGE = "http://192.168.1.247:8080/AnalyzeDataView/rest/SDK/upload";
	// 自动化采集点击事件的上传数据:
	public static String URL_AUTOMATION_CLICKINFO = "http://192.168.1.247:8080/AnalyzeDataView/rest/SDK/tcData";

	// 当前屏幕的控件位置信息
	public static String URL_COMMIT_VIEWINFO = "";

	// 上传截图的参数key
	public static String KEY_UPLOAD_SCREENSHOTS = "userhead";
}
