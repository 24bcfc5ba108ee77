/*
 * Keeps strings, and string maps serialized as JSON with Gson, in one private SharedPreferences
 * file. Each write commits synchronously, and reads return an empty value when a key is missing.
 */
package com.welterel.wulansdk.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Map;

/**
 * <p>描述：sharedPreferences相关</p>
 */
public class PreferenceUtil {

    /** 当前用户记录 */
    public static final String CURRENT_USER = "pre_current_user";
    public static final String CITY = "city";
    public static final String SERVICE_KEY = "service_key";



    /** 设备基本信息 */
    public static final String DEVICE_INFO = "device_info";
    public static final String SECURITY_VERIFICATION = "securityVerification";

    /**
     * 首选项名称
     */
    private static final String PREFERENCE_NAME = "wl_preference_name";
    public static final String PREFS_IMEI = "prefs_imei";
    private SharedPreferences sp;

    //option 0 为私有 1为公开
    static SharedPreferences getSP(Context ctx) {

        // Every key from every caller shares this single file, so key names must not collide.
        return ctx.getSharedPreferences(PREFERENCE_NAME,
                Context.MODE_PRIVATE);
    }

    /**
     * 保存字符串
     */
    public static void putString(Context ctx, String key, String value) {
        SharedPreferences.Editor edit = getSP(ctx).edit();
        edit.putString(key, value);
        // commit writes synchronously, so the value is saved before this method returns.
        edit.commit();
    }

    /**
     * 获取字符串，不存在时返回空串
     */
    public static String getString(Context ctx, String key) {
        // A missing key gives "" rather than null.
        return getSP(ctx).getString(key, "");
    }


    /**
     * 以json形式保存Map
     */
    public static void putMap(Context ctx, String key, Map<String, String> maps) {
        SharedPreferences.Editor edit = getSP(ctx).edit();
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        String json = gson.toJson(maps);
        edit.putString(key, json);
        edit.commit();
    }

    /**
     * 获取以json形式保存的Map
     */
    public static Map<String, String> getMap(Context ctx, String key) {
        // For a missing key jsonStr is "", and Gson returns null for empty input, so callers get
        // null rather than an empty map.
        String jsonStr = getSP(ctx).getString(key, "");
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        Map<String, String> maps = gson.fromJson(jsonStr, Map.class);
        return maps;
    }

}
