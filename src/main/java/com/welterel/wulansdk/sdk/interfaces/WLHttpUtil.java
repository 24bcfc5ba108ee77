package com.welterel.wulansdk.sdk.interfaces;

import java.io.IOException;

/**
 * WuLan 服务器的请求, 在新线程上执行, 结果交给 listener
 */
public class WLHttpUtil {

	private static final String JSON = "application/json;charset=utf-8";

	/**
	 * 上传日志
	 */
	public static void postJson(String json, HttpListener listener) {
		securityVerificationJson(json, DataURL.log(), listener);
	}

	public static void securityVerificationJson(String json, String url, HttpListener listener) {
		try {
			send(url, json.getBytes("UTF-8"), listener);
		} catch (IOException e) {
			listener.onFail(e);
		}
	}

	/**
	 * 逆地理编码
	 */
	public static void getLocationInfo(double latitude, double longitude, HttpListener listener) {
		send(DataURL.locaiton(latitude, longitude), null, listener);
	}

	private static void send(final String url, final byte[] body, final HttpListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result;
				try {
					result = AutomationHttpUtil.request(url, JSON, body);
				} catch (IOException e) {
					listener.onFail(e);
					return;
				}
				listener.onSuccess(result);
			}
		}).start();
	}
}
