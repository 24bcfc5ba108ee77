/*
 * Wraps one shared, default-configured Gson for serialising and parsing. Each helper catches any
 * exception and returns null instead, and only the Type-based parse prints the stack trace.
 */
package com.welterel.wulansdk.sdk.utils;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * Json 解析工具类
 *
 */
public class GsonUtil {

	private static Gson gson = new Gson();

	public static Gson getInstance() {
		return gson;
	}

	public static String toJson(Object obj) {
		String json = null;
		try {
			json = gson.toJson(obj);
		} catch (Exception e) {
		}
		return json;
	}

	public static <T> T parseInfoFromJson(String str, Class<T> cls) {
		T t = null;
		try {
			t = gson.fromJson(str, cls);
		} catch (Exception e) {
		}
		return t;
	}
	
	public static <T> T parseInfoFromJson(String str, Type type) {
		T t = null;
		try {
			t = gson.fromJson(str, type);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return t;
	}

}
