/*
 * Runs each request on a new thread of its own through AutomationHttpUtil.send, so listener
 * callbacks arrive off the calling thread. JSON uploads post UTF-8 bytes, and getLocationInfo
 * passes a null body, which request turns into a GET.
 */
package com.welterel.wulansdk.sdk.interfaces;

import java.nio.charset.StandardCharsets;

/**
 * WuLan 服务器的请求, 在新线程上执行, 结果交给 listener
 */
public class WLHttpUtil {

	/**
	 * 上传日志
	 */
	public static void postJson(String json, HttpListener listener) {
		securityVerificationJson(json, DataURL.log(), listener);
	}

	public static void securityVerificationJson(String json, String url, HttpListener listener) {
		send(url, json.getBytes(StandardCharsets.UTF_8), listener);
	}

	/**
	 * 逆地理编码
	 */
	public static void getLocationInfo(double latitude, double longitude, HttpListener listener) {
		send(DataURL.location(latitude, longitude), null, listener);
	}

	private static void send(final String url, final byte[] body, final HttpListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The JSON content type is passed for the GET as well, but request only sets it
				// when there is a body.
				AutomationHttpUtil.send(url, AutomationHttpUtil.JSON, body, listener);
			}
		}).start();
	}
}
