/*
 * Event-type string keys, one for each kind of record the SDK logs, such as page time, app use
 * time, starts, exceptions, requests, and page open, close and flow. All are compile-time
 * constants, so callers compare and send them as plain strings.
 */
package com.welterel.wulansdk.sdk.constant;

public class EventId {
	public final static String PAGE = "page_remain_time"; // 页面浏览时长
	public final static String APP_USETIME = "usetime";// 应用使用时长
	/*****************************/
	public final static String CHANNEL = "channel";// 渠道标识
	public final static String MODEL = "model";// SDK版本
	public final static String EXCEPTION_SYS = "except_system";// 系统异常
	public final static String EXCEPTION_BUS = "except_business";// 业务异常
	public final static String REQUEST_REPLY = "request_reply_time";// 请求响应时间
	public final static String START = "start";// 应用启动次数
	public final static String SELF = "self";// 消息推送 自身
	public final static String PAGEOPEN = "pageOpen";// 页面登陆/开启
	public final static String PAGECLOSE = "pageClose";// 页面登出/关闭
	/******************************/
	public final static String PAGEINTENT = "pageIntent";// 页面流转
	public final static String OPTIMALPATH = "optimalPath";// 最优路径
}
