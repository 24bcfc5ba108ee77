/*
 * Shared click handler that runs only while a set of controls is being tracked. It stamps the
 * shared Constant.automationCommitInfo with the current activity's simple class name, the latest
 * MyLocation values and the current time. It then posts the record as JSON to the click-info URL
 * on a new background thread, and the result is only logged.
 */
package com.welterel.wulansdk.sdk.interfaces;

import android.util.Log;
import android.view.View;

import com.google.gson.Gson;
import com.welterel.wulansdk.sdk.constant.Constant;
import com.welterel.wulansdk.sdk.utils.MyLocation;

/**
 * 所有View的点击事件会被转到这个里面
 */
public class AutomationClickListner implements View.OnClickListener {

	@Override
	public void onClick(View v) {
		// 需要监听的控件
		if (Constant.automationCommitInfo != null) {
			// 在这里获取当前的界面名称
			Constant.automationCommitInfo.setPageName(Constant.currentActivity
					.getClass().getSimpleName());
			// 填写位置和时间等
			Constant.automationCommitInfo.setLongitude(MyLocation
					.getLongitude());
			Constant.automationCommitInfo.setLatitude(MyLocation.getLatitude());
			Constant.automationCommitInfo.setAltitude(MyLocation.getAltitude());
			Constant.automationCommitInfo.setCity(MyLocation.getCity());
			Constant.automationCommitInfo.setProvince(MyLocation.getProvince());
			// Record time and send time are both taken at the click, because the post follows at
			// once.
			Constant.automationCommitInfo.setRecordTime(System
					.currentTimeMillis());
			Constant.automationCommitInfo.setSendTime(System
					.currentTimeMillis());
			// 在点击的线程上序列化, 下一次点击不会改动这次上传的内容
			final String json = new Gson().toJson(Constant.automationCommitInfo);

			// A fresh thread for each click keeps the network call off the UI thread, and quick
			// successive clicks each get their own post.
			new Thread(new Runnable() {
				@Override
				public void run() {
					AutomationHttpUtil.postJson(DataURL.URL_AUTOMATION_CLICKINFO,
							json,
							new HttpListener() {

								@Override
								public void onSuccess(String result) {
									Log.e("dch", "点击控件发送到服务器成功:" + result);
								}

								@Override
								public void onFail(Exception e) {
									Log.e("dch", "点击控件发送到服务器失败");
								}
							});
				}
			}).start();
		}
	}
}
