/*
 * Holds the app id as shared static state, written whenever a WLConfig is built.
 */
package com.welterel.wulansdk.sdk;

public class AppId {
    public static String appId="";
}
