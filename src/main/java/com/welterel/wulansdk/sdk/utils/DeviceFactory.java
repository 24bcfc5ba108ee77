/*
 * Collects device, telephony, display and network identifiers, caching most of them in
 * SharedPreferences so that later calls read a found value back instead of querying again.
 * getInstance creates one instance lazily with double-checked locking. Its constructor keeps the
 * application context and the preferences from PreferenceUtil in static fields, which the
 * no-argument getters use; getters taking a Context read and write through PreferenceUtil with
 * that context instead. A TelephonyManager is fetched on first need and reused, while the
 * Build-based getters return system constants uncached.
 */
package com.welterel.wulansdk.sdk.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

/**
 *	用于采集用户设备信息
 */
@SuppressLint("NewApi") 
public class DeviceFactory {
	
	/**
	 * Carrier result of getProviderName; key and value are public, non-final fields shared by
	 * every user of a constant.
	 */
	public enum ProiderName {
		NONE(0, "未知"), MOBILE(1, "中国移动"), UNICOM(2, "中国联通"), TELECOM(3, "中国电信");
		public int key;
		public String value;

		ProiderName(int key, String value) {
			this.key = key;
			this.value = value;
		}
		
		/**
		 * Linear scan in declaration order: key 2 returns UNICOM's value, while a key with no
		 * constant, such as 9, returns null.
		 */
		public static String getProiderName(int key) {
			for (ProiderName c : ProiderName.values()) {
				if (c.key == key) {
					return c.value;
				}
			}
			return null;
		}

		public String getProiderName() {
			return value;
		}
		
		public int getProiderNameKey() {
			return key;
		}
	}
	
	/**
	 * 标识是通过sn获取
	 */
	private static final int UID_FROM_SN = 1;
	/**
	 * 标识是通过deviceid获取
	 */
	private static final int UID_FROM_DEVICE_ID = 2;
	/**
	 * 标识是通过UUID获取
	 */
	private static final int UID_FROM_UID = 3;
	
	/**
	 * SharedPreferences key
	 */
	protected static final String PREFS_DEVICE_ID = "prefs_device_id";
	/**
	 * SharedPreferences key
	 */
	protected static final String PREFS_ANDROID_ID = "prefs_android_id";
	/**
	 * SharedPreferences key
	 */
	protected static final String PREFS_DEVICE_UUID = "prefs_device_uuid";
	/**
	 * SharedPreferences key
	 */
	protected static final String PREFS_RESOLUTION_WIDTH = "prefs_resolution_width";
	/**
	 * SharedPreferences key
	 */
	protected static final String PREFS_RESOLUTION_HEIGHT = "prefs_resolution_height";
	/**
	 * SharedPreferences key
	 */
	protected static final String PREFS_RESOLUTION_DPI = "prefs_resolution_dpi";
	/**
	 * SharedPreferences key
	 */
	protected static final String PREFS_RESOLUTION_DENSITY = "prefs_resolution_density";
	/**
	 * SharedPreferences key
	 */
	protected static final String PREFS_PHONE_TYPE = "prefs_phone_type";
	/**
	 * SharedPreferences key
	 */
	protected static final String PREFS_MAC_ADDRESS = "prefs_mac_address";
	/**
	 * SharedPreferences key
	 */
	protected static final String PREFS_IMEI = "prefs_imei";
	/**
	 * SharedPreferences key
	 */
	protected static final String PREFS_IMSI_CODE = "prefs_imsi_code";
	/**
	 * SharedPreferences key
	 */
	protected static final String PREFS_MEID = "prefs_meid";
	
	/**
	 * Radio type codes; of these only CDMA is used, as the argument to getDeviceId(int) in
	 * getMEID.
	 */
	private static final int NONE = 0;
	/** Phone radio type */
    private static final int GSM = 1;
    /** Phone radio type */
    private static final int CDMA = 2;
    /** Phone radio type */
    private static final int SIP = 3;
	
	/**
	 * Set by getDeviceUUID only when it computes a new id; being static, it holds the last one
	 * computed.
	 */
	protected static UUID uuid;
	
	/**
	 * volatile makes the fully constructed instance visible to threads that pass the unlocked null
	 * check in getInstance.
	 */
	private static volatile DeviceFactory factory;
	
	private static Context context;
	private TelephonyManager mTelephonyMgr;
	private static SharedPreferences prefs;
	
	/**
	 * The context argument matters only for the call that creates the instance; later calls ignore
	 * it.
	 */
	public static DeviceFactory getInstance(Context context){
		if(factory == null) {
			synchronized(DeviceFactory.class) {
				if(factory == null) {
					factory = new DeviceFactory(context);
				}
			}
		}
		return factory;
	}
	
	private DeviceFactory(Context context){
		// this.context is the static field, so it is set once, from the first caller's application
		// context.
		if(this.context == null){
			this.context = context.getApplicationContext();
		}
		prefs = PreferenceUtil.getSP(this.context);
	}
	
	/** 
	 * 获取设备的UUID码
	 */
	public String getDeviceUUID(Context context){
		// Returns a cached string: a one-digit source tag (the UID_FROM_ constant of the branch
		// taken) followed by the UUID's 32 hex digits without hyphens. Example: tag 1 with UUID
		// 123e4567-e89b-12d3-a456-426614174000 gives "1123e4567e89b12d3a456426614174000".
		String uid = PreferenceUtil.getString(context, "device_info");
		if (TextUtils.isEmpty(uid)) {
			uid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			//部分设备的ANDROID_ID都是9774d56d682e549c，需要针对这种值进行特殊处理，用IMEI代替
			
			int uidfrom=-1;
			try {
				if(!"9774d56d682e549c".equals(uid)){
					// nameUUIDFromBytes is deterministic, so the same ANDROID_ID always maps to
					// the same UUID, even after the cache is cleared.
					uuid = UUID.nameUUIDFromBytes(uid.getBytes("utf8"));
					uidfrom = UID_FROM_SN;
				}else{
					if(mTelephonyMgr == null){
						mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
					}
					uid = mTelephonyMgr.getDeviceId();
					//不相信设备唯一码能保证唯一，可能厂商没实现，为000000000000000
					if (TextUtils.isEmpty(uid)||uid.startsWith("000000")) {
						// A random UUID cannot be recomputed, so in this branch only the cached
						// "device_info" value keeps the id stable.
						uuid = UUID.randomUUID();
						uidfrom = UID_FROM_UID;
					}else{
						uuid = UUID.nameUUIDFromBytes(uid.getBytes("utf8"));
						uidfrom = UID_FROM_DEVICE_ID;
					}
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				// Falls back to a random id, tagged 3, when the charset name is rejected.
				uuid = UUID.randomUUID();
				uidfrom = UID_FROM_UID;
			}
			
			StringBuffer suuid = new StringBuffer();
			suuid.append(uidfrom).append(
					 uuid.toString().replace("-", ""));
			uid = suuid.toString();
			
			// Once stored, later calls return this string without reading ANDROID_ID or the
			// telephony id again.
			PreferenceUtil.putString(context, "device_info", uid);
		} 
		return uid;
	}
	
	/**
	 * Cached under its own key, apart from getDeviceUUID's. A cached value starting with "000000"
	 * is fetched again.
	 */
	public String getDeviceID(Context context){
		// An empty or zero-prefixed result is still written back but fails the same check next
		// time, so such a device queries the telephony service on every call.
		String did = PreferenceUtil.getString(context, PREFS_DEVICE_ID);
		if (TextUtils.isEmpty(did) || did.startsWith("000000")) {
			if(mTelephonyMgr == null){
				mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			}
			did = mTelephonyMgr.getDeviceId();
			PreferenceUtil.putString(context, PREFS_DEVICE_ID, did);
		}
		return did;
	}
	
	/**
	 * 获取IMEI 国际移动设备辨识码
	 * 
	 * @return
	 */
	public String getIMEI(Context context) {
		// Makes the same getDeviceId() call as getDeviceID but caches under PREFS_IMEI, so the two
		// keys hold the same value independently.
		String imei = PreferenceUtil.getString(context, PREFS_IMEI);
		if (TextUtils.isEmpty(imei) || imei.startsWith("000000")) {
			if(mTelephonyMgr == null){
				mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			}
			// The default slot's device id, which a single-SIM device also has.
			imei = mTelephonyMgr.getDeviceId();
			
			PreferenceUtil.putString(context, PREFS_IMEI, imei);
		}
		return imei;
	}
	
	/**
	 * 获取MEID 移动设备辨识码
	 * 
	 * @return
	 */
	public String getMEID() {
		// Reads the static prefs directly rather than going through PreferenceUtil, as the other
		// no-argument getters do.
		String meid = prefs.getString(PREFS_MEID, null);
		if (TextUtils.isEmpty(meid) || meid.startsWith("000000")) {
			if(mTelephonyMgr == null){
				mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			}
			meid = mTelephonyMgr.getDeviceId(CDMA);
			prefs.edit().putString(PREFS_MEID, meid).commit();
		}
		return meid;
	}
	
	/**
	 * 获取IMSI 国际移动用户识别码
	 * 
	 * @return
	 */
	public String getIMSI() {
		// Unlike the IMEI and MEID getters, this reuses a cached value that starts with zeros;
		// only an empty one is read again.
		String imsi = prefs.getString(PREFS_IMSI_CODE, null);
		if (TextUtils.isEmpty(imsi)) {
			if(mTelephonyMgr == null){
				mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			}
			imsi = mTelephonyMgr.getSubscriberId();
			prefs.edit().putString(PREFS_IMSI_CODE, imsi).commit();
		}
		return imsi;
	}
	
	/**
	 * 获取运营商 
	 * @return
	 */
	public ProiderName getProviderName(){
		 // Stays NONE when the SIM operator string is null or matches none of the listed codes.
		 ProiderName provider = ProiderName.NONE;

		if(mTelephonyMgr == null){
			mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		}
		// The operator string is the SIM's MCC followed by its MNC, compared whole against the
		// codes below.
		String providerName = mTelephonyMgr.getSimOperator();
		if (providerName != null) {
			// 中国移动
			if (providerName.equals("46000") || providerName.equals("46002")
					|| providerName.equals("46007")) {
				provider = ProiderName.MOBILE;
			}
			// 中国联通
			else if (providerName.equals("46001")) {
				provider = ProiderName.UNICOM;
			}
			// 中国电信
			else if (providerName.equals("46003")) {
				provider = ProiderName.TELECOM;
			}
		}
		return provider;
	}
	
	/**
	 * 获取手机型号
	 * @return
	 */
	public String getPhoneModel(){
		return Build.MODEL;
	}
	
	/**
	 * 获取产品
	 * @return
	 */
	public String getPhoneProduct(){
		return Build.PRODUCT;
	}
	
	/**
	 * 获取品牌
	 * @return
	 */
	public String getPhoneBrand(){
		return Build.BRAND;
	}
	
	/**
	 * 获取手机制造商
	 * @return
	 */
	public String getPhoneManufacturer(){
		return Build.MANUFACTURER;
	}
	
	/**
	 * 获取系统显示版本号
	 * @return
	 */
	public String getPhoneDisplay(){
		return Build.DISPLAY;
	}
	/**
	 * 获取CPU ABI
	 * @return
	 */
	public String getCpuAbi(){
		return Build.CPU_ABI;
	}
	/**
	 * 获取第二CPU ABI
	 * @return
	 */
	public String getCpuAbi2(){
		return Build.CPU_ABI2;
	}
	
	/**
	 * 获取手机分辨率密度数
	 * @return
	 */
	public float getPhoneDensity(){
		// 0 marks a missing entry, so a real density is cached once and never refreshed; commit
		// writes synchronously before returning.
		float density = prefs.getFloat(PREFS_RESOLUTION_DENSITY, 0f);
		if (0f == density) {
			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			density = metrics.density;
			prefs.edit().putFloat(PREFS_RESOLUTION_DENSITY, density).commit();
		}
		return  density;
	}
	
	/**
	 * 获取屏幕高度像素
	 * @return
	 */
	public int getPhoneHeight(){
		// Taken from the display metrics at the first call and then fixed by the cache, so it
		// keeps the orientation that was current then.
		int height = prefs.getInt(PREFS_RESOLUTION_HEIGHT, 0);
		if (height == 0) {
			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			height = metrics.heightPixels;
			prefs.edit().putInt(PREFS_RESOLUTION_HEIGHT, height).commit();
		}
		return  height;
	}
	
	/**
	 * 获取屏幕宽度像素
	 * @return
	 */
	public int getPhoneWidth(){
		int width = prefs.getInt(PREFS_RESOLUTION_WIDTH, 0);
		if (width == 0) {
			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			width = metrics.widthPixels;
			prefs.edit().putInt(PREFS_RESOLUTION_WIDTH, width).commit();
		}
		return  width;
	}
	
	/**
	 * 获取屏幕dpi
	 * @return
	 */
	public int getPhoneDpi(){
		int dpi = prefs.getInt(PREFS_RESOLUTION_DPI, 0);
		if (dpi == 0) {
			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			dpi = metrics.densityDpi;
			prefs.edit().putInt(PREFS_RESOLUTION_DPI, dpi).commit();
		}
		return  dpi;
	}
	
	/**
	 * 获取手机类型
	 * @return
	 */
	public int getPhoneType(){
		// -1 marks a missing entry because 0, the phone type for no radio, is a valid value that
		// must still be cached.
		int type = prefs.getInt(PREFS_PHONE_TYPE, -1);
		if (type == -1) {
			if(mTelephonyMgr == null){
				mTelephonyMgr = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
			}
			type = mTelephonyMgr.getPhoneType();
			prefs.edit().putInt(PREFS_PHONE_TYPE, type).commit();
		}
		return  type;
	}
	
	/**
	 * 获取mac 地址
	 * @return
	 */
	public String getMacAddress(){
		// An empty result from WifiInfo leaves the check true, so the next call asks the Wi-Fi
		// service again.
		String macAddr = prefs.getString(PREFS_MAC_ADDRESS, null);
		if (TextUtils.isEmpty(macAddr)) {
			// 计算Mac地址
			WifiManager wifi = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			macAddr = info.getMacAddress(); // 获取mac地址
			prefs.edit().putString(PREFS_MAC_ADDRESS, macAddr).commit();
		}
		return macAddr;
	}
	
	/**
	 * 获取设备sn号
	 * @return
	 */
	public String getDeviceSN(){
		// Caches ANDROID_ID under its own key, separate from the "device_info" value that
		// getDeviceUUID derives from it.
		String sn = prefs.getString(PREFS_ANDROID_ID, null);
		if (TextUtils.isEmpty(sn)) {
			// Android手机所有操作系统都有一个“ANDROID_ID”，一个64位的数字（16位16进制），在设备第一次启动时产生并存储下来，当设备恢复出厂设置（factory data reset）后会重置
			sn = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
			prefs.edit().putString(PREFS_ANDROID_ID, sn).commit();
		}
		return sn;
	}
	
	public int getAndroidSdkInt(){
		return Build.VERSION.SDK_INT;
	}
	
	public String getAndroidSdkRelease(){
		return Build.VERSION.RELEASE;
	}
}
