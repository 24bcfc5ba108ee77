/*
 * Static helpers for device, network and app details. Device values come from the DeviceFactory
 * stored by init, so init must run before getDeviceUUID, getIMEI, getMac, getModel, getOS or
 * getOperators. The other helpers query Android system services or java.net on each call and keep
 * no state. On failure, getIP, getNetwork, getVersionName and getCertificateSHA1Fingerprint return
 * an empty string, and getAppProcessName falls back to the package name.
 */
package com.welterel.wulansdk.sdk.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.util.Collections;

/**
 * <p>描述：设备、网络和应用信息, 设备信息由 DeviceFactory 采集</p>
 */
public class Utils {

    private static DeviceFactory deviceFactory;

    /**
     * 初始化设备信息
     */
    public static void init(Context context) {
        deviceFactory = DeviceFactory.getInstance(context);
    }

    public static String getDeviceUUID(Context context) {
        return deviceFactory.getDeviceUUID(context);
    }

    public static String getIMEI(Context context) {
        return deviceFactory.getIMEI(context);
    }

    public static String getMac(Context context) {
        return deviceFactory.getMacAddress();
    }

    public static String getModel() {
        return deviceFactory.getPhoneModel();
    }

    public static String getOS() {
        return deviceFactory.getAndroidSdkRelease();
    }

    public static String getOperators(Context context) {
        return deviceFactory.getProviderName().getProiderName();
    }

    /**
     * 本机的第一个非回环 IPv4 地址, 没有时返回空串
     */
    public static String getIP(Context context) {
        try {
            // Interfaces and their addresses are scanned in enumeration order, and the first match
            // wins, so with both Wi-Fi and mobile data active the result depends on that order.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    // IPv6 addresses are skipped even when no IPv4 address exists, which gives the
                    // empty string below.
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 当前网络类型 (WIFI, MOBILE...), 无网络时返回空串
     */
    public static String getNetwork(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        // getTypeName names the active network even before it is connected, whereas
        // isNetworkAvailable also requires isConnected.
        return info == null ? "" : info.getTypeName();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        return info != null && info.isConnected();
    }

    private static NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, and both callers check for
        // that.
        return manager.getActiveNetworkInfo();
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 服务是否在运行
     */
    public static boolean isServiceWork(Context context, String serviceName) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every entry; the match compares full class names, so
        // serviceName must be fully qualified. On newer Android versions this list holds only the
        // app's own services.
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (info.service.getClassName().equals(serviceName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 在后台线程上运行
     */
    public static void post(Runnable runnable) {
        // Each call starts a new thread from no pool, so nothing limits how many run at once.
        new Thread(runnable).start();
    }

    /**
     * 当前进程名, 主进程即包名
     */
    public static String getAppProcessName(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
            if (info.pid == android.os.Process.myPid()) {
                return info.processName;
            }
        }
        // Reached when no process entry matches this pid; the package name is also the main
        // process's name by default.
        return context.getPackageName();
    }

    /**
     * 应用签名证书的 SHA1, 形如 "AB:CD:...", 取不到时返回空串
     */
    public static String getCertificateSHA1Fingerprint(Context context) {
        try {
            Signature[] signatures = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            // Only the first signature is hashed, so an app signed with several certificates
            // yields the digest of signatures[0].
            byte[] digest = MessageDigest.getInstance("SHA1").digest(signatures[0].toByteArray());
            StringBuilder sha1 = new StringBuilder();
            for (byte b : digest) {
                if (sha1.length() > 0) {
                    sha1.append(":");
                }
                // %02X writes each byte as two uppercase hex digits with a leading zero, so bytes
                // 0x0A and 0xFF give "0A:FF"; a 20-byte SHA-1 gives 59 characters.
                sha1.append(String.format("%02X", b));
            }
            return sha1.toString();
        } catch (Exception e) {
            // Any failure, including an empty signature array or an unknown package, ends here.
            return "";
        }
    }
}
