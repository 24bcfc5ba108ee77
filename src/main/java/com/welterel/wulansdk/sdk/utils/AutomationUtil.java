/*
 * Captures the foreground screen when the device is shaken. startShake registers an accelerometer
 * listener while Constant.canShake holds, and starts a 10-second timer that clears the flag and
 * unregisters the listener. On a strong enough jolt the listener vibrates and calls
 * initAutomationEvent. That method runs on its own thread under the class lock: it records each
 * ImageView or TextView with its path, position and size, fills the shared
 * Constant.automationConnectInfo, then calls AutomationHttpUtil.startAumationEvent. The listener
 * and the timer read manager, sensorListner and vibrator, which startShake sets, so startShake
 * must run before any shake is handled.
 */
package com.welterel.wulansdk.sdk.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.welterel.wulansdk.sdk.constant.Constant;
import com.welterel.wulansdk.sdk.entity.AutomationConnectInfo;
import com.welterel.wulansdk.sdk.interfaces.AutomationHttpUtil;

import java.util.ArrayList;
import java.util.List;

public class AutomationUtil {
	private static SensorEventListener sensorListner;
	private static SensorManager manager;
	private static Vibrator vibrator;
	/**
	 * Rebuilt by each getViewPath call and extended in place by getParentpath, so two path
	 * computations running at once would mix their output; captures in initAutomationEvent run one
	 * at a time under the class lock.
	 */
	private static StringBuffer viewPath;
	
	/**
	 * 获取view在页面中的路径
	 * @param view
	 * @param activity
	 * @return
	 */
	public static String getViewPath(View view,Activity activity){
		// The result is the ancestor chain followed by the activity and view names. Example: a
		// TextView at index 2 of a LinearLayout inside a ContentFrameLayout in MainActivity starts
		// as "MainActivity/TextView/". getParentpath prepends "/TextView[2]" and then
		// "LinearLayout", giving "LinearLayout/TextView[2]MainActivity/TextView/".
		viewPath = new StringBuffer();
		if (!TextUtils.isEmpty(activity.getClass().getSimpleName())) {
			 viewPath.append(activity.getClass().getSimpleName()+"/");
		}
		if (!TextUtils.isEmpty(view.getClass().getSimpleName())) {
			viewPath.append(view.getClass().getSimpleName()+"/");
		}
		getParentpath(view);
		Log.e("dch---", viewPath.toString());
		return viewPath.toString();
	}

	/**
	 * Recurses upward, prepending "/Name[index]" for each level, where index is the view's
	 * position among its parent's children. It stops at a null parent or one whose simple class
	 * name is ContentFrameLayout, and there prepends the top view's bare name.
	 */
	private static void getParentpath(View view) {
		if (view.getParent() != null && !(view.getParent().getClass().getSimpleName().equals("ContentFrameLayout"))) {
			if (view.getParent() instanceof View) {
				if (viewPath == null ) {
					viewPath.append("/"+view.getClass().getSimpleName()+"["+((ViewGroup) view.getParent()).indexOfChild(view)+"]");
				}else {
					viewPath.insert(0, "/"+view.getClass().getSimpleName()+"["+((ViewGroup) view.getParent()).indexOfChild(view)+"]");
				}
			}
			// A parent that is not a View makes the cast throw ClassCastException; the catch
			// prepends that parent's class name and ends the walk there.
			try {
				getParentpath((View)view.getParent());
			} catch (Exception e) {
				viewPath.insert(0, view.getParent().getClass().getSimpleName());
			}
		}else{
			 viewPath.insert(0, view.getClass().getSimpleName());
        }
	}

	/**
	 * 获取view在屏幕上的坐标
	 * @param view
	 * @return
	 */
	public static int[] getViewLocation(View view){
		int[] location=new int[2];
		view.getLocationOnScreen(location);
		return location;
	}
	/**
	 * The timer starts on every call, even when canShake is false, and unregisters whichever
	 * listener the static field holds when it fires. A second call within 10 s is therefore cut
	 * short by the first call's timer.
	 */
	public static void startShake(Application application) {
		if (Constant.canShake) {
			// A listener from an earlier call is removed before a new one is registered.
			if (manager != null && sensorListner != null) {
				manager.unregisterListener(sensorListner);
			}
			 sensorListner=new MySensorEventListner(application);
			manager = (SensorManager) application.getSystemService(Application.SENSOR_SERVICE); 
			vibrator = (Vibrator) application.getSystemService(Application.VIBRATOR_SERVICE);  
			manager.registerListener(sensorListner,
					manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
			SensorManager.SENSOR_DELAY_NORMAL);
		}
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					Thread.sleep(10000);
					// Clearing the flag also makes onSensorChanged ignore readings, and later
					// startShake calls register nothing until the flag is set true again.
					Constant.canShake = false;
					if (manager != null &&  sensorListner != null ) {
						manager.unregisterListener(sensorListner);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
				).start();
	}
	
	/**
	 * 用户摇一摇时，发送自动化性能测试的数据
	 * @param currentActivity
	 */
	public static void initAutomationEvent(final Activity currentActivity){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// 一次只做一次采集, 两次摇动的采集不会交错改写共享的路径和控件列表
				synchronized (AutomationUtil.class) {
					try {
						// The lock is held through this one-second wait, so a second shake's
						// capture starts only after this one has finished and sent.
						Thread.sleep(1000);
						Constant.viewBitmap = AutomationUtil.getShortScreen(currentActivity);
						// A fresh list for each capture, so the sent info holds only this screen's
						// views.
						Constant.listPageViewLoaction = new ArrayList<AutomationConnectInfo.ViewLocation>();
						List<View> children = AutomationUtil.getAllChildViews(currentActivity);
						if (children != null && children.size()>0) {
							for (View child : children) {
								AutomationConnectInfo.ViewLocation viewLocation = new AutomationConnectInfo.ViewLocation();
								// Only ImageView and TextView instances, subclasses included, are
								// recorded; containers and other views are skipped.
								if (child instanceof ImageView || child instanceof TextView) {
									viewLocation.setViewName(AutomationUtil.getViewPath(child,currentActivity));
									int[] location = AutomationUtil.getViewLocation(child);
									viewLocation.setToScreenLeft(location[0]);
									viewLocation.setToScreenTop(location[1]);
									viewLocation.setViewWidth(child.getWidth());
									viewLocation.setViewHeight(child.getHeight());
									Constant.listPageViewLoaction.add(viewLocation);
								}
							}
						}
						// Real metrics of the whole display, which can differ from the bitmap size
						// stored just below.
						DisplayMetrics outMetrics = getSize(currentActivity);
						Constant.automationConnectInfo.setScreenWidth(outMetrics.widthPixels);
						Constant.automationConnectInfo.setScreenHeight(outMetrics.heightPixels);
						Constant.automationConnectInfo.setPageName(currentActivity.getClass().getSimpleName());
						Constant.automationConnectInfo.setImageWidth(Constant.viewBitmap.getWidth());
						Constant.automationConnectInfo.setImageHeight(Constant.viewBitmap.getHeight());
						Constant.automationConnectInfo.setViewInfos(Constant.listPageViewLoaction);
						Constant.automationConnectInfo.setRecordTime(System.currentTimeMillis());
						Constant.automationConnectInfo.setLongitude(MyLocation.getLongitude());
						Constant.automationConnectInfo.setLatitude(MyLocation.getLatitude());
						Constant.automationConnectInfo.setAltitude(MyLocation.getAltitude());
						Constant.automationConnectInfo.setCity(TextUtils.isEmpty(MyLocation.getCity()) ? "未知":MyLocation.getCity());
						Constant.automationConnectInfo.setProvince(TextUtils.isEmpty(MyLocation.getProvince()) ? "未知":MyLocation.getProvince());
						AutomationHttpUtil.startAumationEvent();
					} catch (InterruptedException e) {
						e.printStackTrace();
					} finally {
						// Runs even if the sleep was interrupted, logging whatever the shared info
						// still holds from earlier captures.
						MyLogcat.e(Constant.automationConnectInfo.toString());
					}
				}
			}
		}
				).start();
	}

	public static List<View> getAllChildViews(Activity activity) {
		View view = activity.getWindow().getDecorView();
		return getAllChildViews(view);
	}

	/**
	 * Depth-first pre-order, root excluded: a root with children A (which has child A1) and B
	 * yields [A, A1, B]. A view that is not a ViewGroup yields an empty list.
	 */
	public static List<View> getAllChildViews(View view) {
		List<View> allchildren = new ArrayList<View>();
		if (view instanceof ViewGroup) {
			ViewGroup vp = (ViewGroup) view;
			for (int i = 0; i < vp.getChildCount(); i++) {
				View viewchild = vp.getChildAt(i);
				allchildren.add(viewchild);
				allchildren.addAll(getAllChildViews(viewchild));
			}
		}
		return allchildren;
	}

	/**
	 * 获取Activity内容的截图
	 * @param activity
	 * @return bp
	 */
	public static Bitmap getShortScreen(Activity activity){
		activity.getWindow().getDecorView().setDrawingCacheEnabled(true);
		Bitmap bp = activity.getWindow().getDecorView().getDrawingCache();
		return bp;
	}
	
	/**
	 * 获取屏幕的宽和高
	 * @param activity
	 */
	public static DisplayMetrics getSize(Activity activity){
		DisplayMetrics outMetrics = new DisplayMetrics(); 
        WindowManager windowManager = activity.getWindowManager();  
        windowManager.getDefaultDisplay().getRealMetrics(outMetrics);  
        return outMetrics;
	}


	  //activity 摇一摇
	private static class MySensorEventListner implements SensorEventListener {
		static final int UPDATE_INTERVAL = 500;
		long mLastUpdateTime;
		private Context context;

		public MySensorEventListner(Context context) {
			this.context = context;
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

		@Override
		public void onSensorChanged(SensorEvent event) {
			if (Constant.canShake) {
				// 摇一摇的检测
				long currentTime = System.currentTimeMillis();
				// Readings within 500 ms of the last checked one are dropped; mLastUpdateTime
				// starts at 0, so the first reading is always checked.
				if ((currentTime - mLastUpdateTime) >= UPDATE_INTERVAL) {
					mLastUpdateTime = currentTime;
					// Any axis beyond 17 m/s² counts as a shake; gravity alone is about 9.8, so a
					// phone at rest does not trigger it.
					if (Math.abs(event.values[0]) > 17.0F
							|| Math.abs(event.values[1]) > 17.0F
							|| Math.abs(event.values[2]) > 17.0F) {
						vibrator.vibrate(200);
						// Captures whichever activity Constant.currentActivity holds at this
						// moment.
						initAutomationEvent(Constant.currentActivity);
					}
				}
			}
		}

	}
}
