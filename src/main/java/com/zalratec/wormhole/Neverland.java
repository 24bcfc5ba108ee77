/*
 * Holds static strings shared across the app: MainActivity writes content, and the Wormhole plugin
 * reads content through content4 for the web page.
 */
package com.zalratec.wormhole;

public class Neverland {

    public static String content = "";
    public static String content1 = "test";
    public static String content2 = "";
    public static String content3 = "";
    public static String content4 = "";
    public static String content5 = "";
    public static String content6 = "";
    public static String content7 = "";
    public static String content8 = "";
    public static String content9 = "";
}
