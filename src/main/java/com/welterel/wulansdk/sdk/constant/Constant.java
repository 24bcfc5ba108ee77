/*
 * Holds SDK-wide string and integer codes plus mutable static fields that other classes read and
 * write directly, with no locking. AutomationClickListner reads currentActivity and fills in
 * automationCommitInfo on every click, so both must be set before a click is reported. A null
 * automationCommitInfo turns click reporting off.
 */
package com.welterel.wulansdk.sdk.constant;

import android.app.Activity;
import android.graphics.Bitmap;

import com.welterel.wulansdk.sdk.entity.AutomationCommitInfo;
import com.welterel.wulansdk.sdk.entity.AutomationConnectInfo;

import java.util.List;

public class Constant {
	public static final String HASCONNECTED = "connect";
	public static final String DISCONNECTED = "disconnect";
	public static final String SUBMIT_SUCCESS = "success";
	public static final String SUBMIT_FALSE = "false";
	public static final String ANDROID = "Android";

	/**
	 * These three codes are the values automation_Connect_Status takes, and it starts at
	 * AUTOMATION_WAIT_CONNECT (0).
	 */
	public static final int AUTOMATION_WAIT_CONNECT = 0;
	public static final int AUTOMATION_HASCONNECTED = 1;
	public static final int AUTOMATION_DISCONNECTED = 2;

	// 是否可以响应摇动事件
	public static boolean canShake = true;

	// 当前视图截图
	public static Bitmap viewBitmap = null;
	
	//记录当前的连接状态
	public static int automation_Connect_Status = AUTOMATION_WAIT_CONNECT;
	
	//记录服务器限制的数据
	public static AutomationConnectInfo automationConnectInfo;
	
	//需要监听的控件的信息
	public static AutomationCommitInfo automationCommitInfo;
	
	// 当前页面控件的位置信息
	public static List<AutomationConnectInfo.ViewLocation> listPageViewLoaction;
	
	//事件点：预判通过
	public static boolean isEventLD = false;
	// 当前显示的Activity
	public static Activity currentActivity = null;
}
