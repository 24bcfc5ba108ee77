/*
 * Drives NFC identity-card reading for one Activity: it owns the NFC adapter setup, a
 * ZDTokenClient binding and a permission-guarded broadcast receiver. The constructor runs
 * onCreate; the host then calls onResume and onPause with the Activity lifecycle, and onDestroy at
 * the end, with onPause undoing what onResume enables. A discovered tag goes from MyReaderCallback
 * to the UI thread, then to a new WorkThread that hands it, with mMethod, mMode, the package name
 * and mService, to the token client. Broadcasts carrying a "What" code become Handler messages,
 * and both server addresses are cached in fields refreshed from the token service.
 */
package com.quameto.idcard;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.NfcB;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;

import com.quameto.service.ZDTokenClient;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.json.JSONException;
import org.json.JSONObject;

public class NfcReadService implements IDCardErrorCode {

	private static final String TAG = "NfcReadService";
	private NfcAdapter nfcAdapter = null;
	private PendingIntent pendingIntent = null;
	private IntentFilter tagDetected = null;
	private String[][] mTechLists;
	/**
	 * Holds exactly one filter, the tag-discovered filter set in onCreate; it is passed with
	 * mTechLists to enableForegroundDispatch.
	 */
	private IntentFilter[] mIntentFilterSet = new IntentFilter[1];
	Activity mContext = null;
	Handler mReportHandler = null;
	ZDTokenClient mZDTokenClient = null;
	/**
	 * Passed as the first argument of every tagCmd call; a setMethod call takes effect on the next
	 * tag read, because Read_iddata_with_tag reads the field each time.
	 */
	int mMethod = 2;
	/**
	 * Sent as the "Mode" field of the JSON given to tagCmd; nothing in this class changes it from
	 * MODE_.
	 */
	int mMode = MODE_;

	/**
	 * Defaults used until Get_psam_server_addr gets a reply with a "result" object; 9018 is also
	 * the fallback port in setExchServerAddr.
	 */
	int psam_remote_port = 9018;		// 换卡服务器
	String psam_remote_ip = "203.0.113.174";
	
	/**
	 * Defaults used until Get_idcard_server_addr gets a reply with a "result" object; 5060 is also
	 * the fallback port in setQueryServerAddr.
	 */
	int idcard_server_port = 5060;		// DN 读取服务器
	String idcard_server_ip = "192.168.1.110";
	ApplicationInfo mApplicationInfo;

	String mService = null;
	MyReaderCallback mMyReaderCallback = null;
	/**
	 * Created eagerly so registerMsgReceiver can register it; unregisterMsgReceiver later sets it
	 * to null.
	 */
	MsgReceiver mMsgReceiver = new MsgReceiver();

	/**
	 * Stores the Activity, the report Handler and the service string that goes to tagCmd, then
	 * runs onCreate at once, so NFC setup and the token-service bind start during construction.
	 */
	public NfcReadService(Activity activity, Handler handler, String service) {
		mContext = activity;
		mReportHandler = handler;
		mService = service;
		mApplicationInfo = mContext.getApplicationInfo();

		onCreate();
	}

	public void onCreate() {
		// Once an adapter is obtained, this check keeps setup from running again; a repeat would
		// register the receiver and bind the token service a second time.
		if (null == nfcAdapter) {
			nfcAdapter = NfcAdapter.getDefaultAdapter(mContext);
			// SINGLE_TOP sends foreground-dispatched tag intents to the running Activity instead
			// of stacking a new copy of it.
			Intent intent = new Intent(mContext, mContext.getClass());
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			pendingIntent = PendingIntent.getActivity(mContext, 0, intent, 0);
			tagDetected = new IntentFilter(
					NfcAdapter.ACTION_TAG_DISCOVERED);
			tagDetected.addCategory(Intent.CATEGORY_DEFAULT);
			// Foreground dispatch matches only tags that expose NfcB, while reader mode below
			// listens for more technologies.
			mTechLists = new String[][] { new String[] { NfcB.class.getName() } };
			mIntentFilterSet[0] = tagDetected;
			registerMsgReceiver();
			mZDTokenClient = new ZDTokenClient(mContext);
			mZDTokenClient.setListener(createListener());
			mZDTokenClient.bindTokenService();
		}
	}

	/**
	 * Both foreground dispatch and reader mode are switched off here, because Android allows them
	 * only while the Activity is resumed.
	 */
	public void onPause() {
		if (nfcAdapter != null) {
			nfcAdapter.disableForegroundDispatch(mContext);
			disableReaderMode();
		}
	}

	public void onResume() {
		if (nfcAdapter != null) {
			// When NFC is off the user is sent to the system NFC settings, yet dispatch and reader
			// mode are still enabled on this pass.
			if (!nfcAdapter.isEnabled())
				mContext.startActivity(new Intent(
						Settings.ACTION_NFC_SETTINGS));
			nfcAdapter.enableForegroundDispatch(mContext, pendingIntent,
					mIntentFilterSet, mTechLists);
			enableReaderMode();
		}
	}

	/**
	 * Relies on onCreate having created the token client, since mZDTokenClient is used here
	 * without a null check.
	 */
	public void onDestroy() {
		unregisterMsgReceiver();
		mZDTokenClient.unbindTokenService();
	}

	public int getMethod() {
		return mMethod;
	}

	public void setMethod(int method) {
		mMethod = method;
	}

	/**
	 * Throws a bare Exception while the token service is not bound; otherwise it refreshes the
	 * cached address from the service and returns it. If the reply has no "result" or is not JSON,
	 * the previously cached value comes back, which at first is the default.
	 */
	public String readQueryServerAddr() throws Exception {
		if (mZDTokenClient.mZDTokenService == null) {
			throw new Exception();
		}
		Get_idcard_server_addr();
		return idcard_server_ip;
	}

	/**
	 * Same rule as readQueryServerAddr, but returns the cached query port.
	 */
	public int readQueryServerPort() throws Exception {
		if (mZDTokenClient.mZDTokenService == null) {
			throw new Exception();
		}
		Get_idcard_server_addr();
		return idcard_server_port;
	}

	/**
	 * Same rule as readQueryServerAddr, but refreshes through Get_psam_server_addr and returns the
	 * exchange host.
	 */
	public String readExchServerAddr() throws Exception {
		if (mZDTokenClient.mZDTokenService == null) {
			throw new Exception();
		}
		Get_psam_server_addr();
		return psam_remote_ip;
	}

	/**
	 * Same rule as readExchServerAddr, but returns the exchange port.
	 */
	public int readExchServerPort() throws Exception {
		if (mZDTokenClient.mZDTokenService == null) {
			throw new Exception();
		}
		Get_psam_server_addr();
		return psam_remote_port;
	}

	private ZDTokenClient.Listener createListener() {
		return new ZDTokenClient.Listener() {

			// Runs when the token service binds. It refreshes both addresses first, so the Bundle
			// holds current values, then posts MESSAGE_SERVICE_INIT with "host:port" strings; for
			// example, port 9018 makes "Exch-Server" end in ":9018".
			public void onBindConnect() {
				Get_psam_server_addr();
				Get_idcard_server_addr();
				if (mReportHandler != null) {
					Bundle bundle = new Bundle();
					bundle.putString("Exch-Server", new StringBuilder(
									psam_remote_ip).append(":")
							.append(psam_remote_port).toString());
					bundle.putString("Query-Server", new StringBuilder(
							idcard_server_ip).append(":").append(
							idcard_server_port).toString());
					Message msg_new = Message.obtain(mReportHandler,
							MESSAGE_SERVICE_INIT, bundle);
					mReportHandler.sendMessage(msg_new);
				}
			}

			// Rebinds straight away, so the read and set calls get a service again after a
			// disconnect.
			public void onBindDisconnect() {
				mZDTokenClient.bindTokenService();
			}
		};
	}

	/**
	 * Queries the token service with second argument 20, the same value setQueryServerAddr writes
	 * with, and expects {"result":{"server":...,"port":...}}. The fields change only when both
	 * keys parse. A missing key or a malformed reply throws JSONException before any assignment,
	 * so the old values stay and the exception is only printed.
	 */
	void Get_idcard_server_addr() {
		String cmd = "";
		String result = "";
		if (mZDTokenClient != null) {
			result = mZDTokenClient.command(1, 20, 0, cmd);
			try {
				JSONObject json_base = new JSONObject(result);
				if (json_base.has("result")) {
					JSONObject json_result = json_base
							.getJSONObject("result");
					int port = json_result.getInt("port");
					String server = json_result.getString("server");
					idcard_server_port = port;
					idcard_server_ip = server;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Works like Get_idcard_server_addr but uses code 30, matching setExchServerAddr, and has no
	 * null check on mZDTokenClient.
	 */
	void Get_psam_server_addr() {
		String cmd = "";
		String result = "";
		result = mZDTokenClient.command(1, 30, 0, cmd);
		try {
			JSONObject json_base = new JSONObject(result);
			if (json_base.has("result")) {
				JSONObject json_result = json_base
						.getJSONObject("result");
				int port = json_result.getInt("port");
				String server = json_result.getString("server");
				psam_remote_ip = server;
				psam_remote_port = port;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void enableReaderMode() {
		// Listens for NFC-A, B, F and V tags, and skips the NDEF check so raw tags reach the
		// callback.
		int READER_FLAGS = NfcAdapter.FLAG_READER_NFC_A
				| NfcAdapter.FLAG_READER_NFC_B
				| NfcAdapter.FLAG_READER_NFC_F
				| NfcAdapter.FLAG_READER_NFC_V
				| NfcAdapter.FLAG_READER_SKIP_NDEF_CHECK;
		READER_FLAGS |= NfcAdapter.FLAG_READER_NO_PLATFORM_SOUNDS;
		// A new callback is made on every resume, so mMyReaderCallback always refers to the one
		// enabled last.
		mMyReaderCallback = new MyReaderCallback();
		nfcAdapter.enableReaderMode(mContext, mMyReaderCallback,
				READER_FLAGS, null);
	}

	
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void disableReaderMode(){
		if(nfcAdapter != null){
			nfcAdapter.disableReaderMode(mContext);
		}
	}
	
	/**
	 * synchronized so that tags found in quick succession, each on its own WorkThread, reach
	 * tagCmd one at a time. The JSON looks like {"Mode":0,"packageName":"<this app's package>"}; a
	 * JSONException is only printed, and then no command is sent.
	 */
	synchronized void Read_iddata_with_tag(Tag tag) {
		JSONObject j_info = new JSONObject();
		try {
			j_info.put("Mode", mMode);
			j_info.put("packageName", mApplicationInfo.packageName);
			String strInfo = j_info.toString();
			mZDTokenClient.tagCmd(mMethod, strInfo,
					mService, tag);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true only when all of these hold: the server is non-null and at least 6 characters,
	 * the token service is bound, the name resolves, the port is 1 to 65534, and the reply has a
	 * "result" key. A null or non-numeric port becomes 0 and then the default, so port "abc" sends
	 * {"server":...,"port":5060}. A failed lookup or a bad reply is printed and gives false.
	 */
	public boolean setQueryServerAddr(String server, String port) {
		boolean ret = false;
		if (null != server && server.length() >= 6) {
			if (mZDTokenClient.mZDTokenService == null) {
				return ret;
			} else {
				int iport = 0;
				try {
					JSONObject json_base = new JSONObject();
					// The lookup only checks that the name resolves; its result is discarded, and
					// the original string is what gets sent.
					InetAddress.getByName(server);
					if (port != null) {
						try {
							iport = Integer.valueOf(port);
						} catch (NumberFormatException e) {
						}
					}
					if (iport == 0) {
						iport = 5060;
					}
					// The bounds reject 65535 and negatives such as "-1", which would give false
					// without any call to the service.
					if (iport > 0 && iport < 65535) {
						json_base.put("server", server);
						json_base.put("port", iport);
						String cmd = json_base.toString();
						String result = mZDTokenClient
								.command(2, 20, 0, cmd);
						log("Set addr " + cmd + ", " + result);
						json_base = new JSONObject(result);
						if (json_base.has("result")) {
							ret = true;
						}
					}
				} catch (UnknownHostException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return ret;
	}

	/**
	 * Same checks and outcome as setQueryServerAddr, but it uses code 30 and the default port
	 * 9018.
	 */
	public boolean setExchServerAddr(String server, String port) {
		boolean ret = false;
		if (null != server && server.length() >= 6) {
			if (mZDTokenClient.mZDTokenService == null) {
				return ret;
			} else {
				int iport = 0;
				try {
					JSONObject json_base = new JSONObject();
					InetAddress.getByName(server);
					if (port != null) {
						try {
							iport = Integer.valueOf(port);
						} catch (NumberFormatException e) {
						}
					}
					if (iport == 0) {
						iport = 9018;
					}
					if (iport > 0 && iport < 65535) {
						json_base.put("server", server);
						json_base.put("port", iport);
						String cmd = json_base.toString();
						String result = mZDTokenClient.command(
								2, 30, 0, cmd);
						log("Set addr " + cmd + ", " + result);
						json_base = new JSONObject(result);
						if (json_base.has("result")) {
							ret = true;
						}
					}
				} catch (UnknownHostException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return ret;
	}

	void registerMsgReceiver() {
		IntentFilter intentfilter = new IntentFilter();
		intentfilter.addAction("com.quameto.service.IDCARD_MESSAGE");
		// 只接收持有令牌服务权限的应用发来的读卡消息
		mContext.registerReceiver(mMsgReceiver, intentfilter,
				"com.quameto.service.permission.IDCARD_MESSAGE", null);
	}

	/**
	 * Setting the field to null makes a second call skip unregisterReceiver.
	 */
	void unregisterMsgReceiver() {
		if (mMsgReceiver != null) {
			mContext.unregisterReceiver(mMsgReceiver);
			mMsgReceiver = null;
		}
	}

	private void log(String message) {
		Log.d("NfcReadService", message);
	}

	private void loge(String message) {
		Log.e("NfcReadService", message);
	}

	private void logv(String message) {
		Log.v("NfcReadService", message);
	}

	private static void slog(String message) {
		Log.d("NfcReadService", message);
	}

	private void loge(String message, Throwable ex) {
		Log.e("NfcReadService", message);
	}

	/**
	 * Turns each IDCARD_MESSAGE broadcast into a Handler message whose what is the broadcast's
	 * "What" extra. Progress and error codes carry the "Info" string as obj, and the two query
	 * results carry a filled IDcardData. A missing "What" reads as 0, which is dropped like any
	 * other unlisted code, and nothing is sent while mReportHandler is null.
	 */
	class MsgReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			Message msg_new = null;
			IDcardData identityCard = null;
			String Action = intent.getAction();
			String info = null;
			int what = 0;
			if( mReportHandler != null )
			{
				if (Action.equals("com.quameto.service.IDCARD_MESSAGE")) {
					what = intent.getIntExtra("What", 0);
					switch (what) {
					case MESSAGE_IDDATA_STEP_EXCH:
						info = intent.getStringExtra("Info");
						msg_new = Message.obtain(mReportHandler,
								MESSAGE_IDDATA_STEP_EXCH, info);
						mReportHandler.sendMessage(msg_new);
						break;
					case MESSAGE_IDCARD_HANDLE_START:
						info = intent.getStringExtra("Info");
						msg_new = Message.obtain(mReportHandler,
								MESSAGE_IDCARD_HANDLE_START, info);
						mReportHandler.sendMessage(msg_new);
						break;
					case MESSAGE_IDCARD_READ_TAG_ID:
						info = intent.getStringExtra("Info");
						msg_new = Message.obtain(mReportHandler,
								MESSAGE_IDCARD_READ_TAG_ID, info);
						mReportHandler.sendMessage(msg_new);
						break;
					case MESSAGE_DN_READ_INFO:
						info = intent.getStringExtra("Info");
						msg_new = Message.obtain(mReportHandler,
								MESSAGE_DN_READ_INFO, info);
						mReportHandler.sendMessage(msg_new);
						break;
					// The DN and exchange results are built the same way and differ only in the
					// message code. A missing string extra becomes null, and a missing ItemNum
					// becomes 0.
					case MESSAGE_IDDATA_DN_QUERY:
						identityCard = new IDcardData();
						// This placeholder is overwritten by the "Information" extra a few lines
						// below.
						identityCard.setInformation("处理结束");
						identityCard.setName(intent.getStringExtra("Name"));
						identityCard.setSex(intent.getStringExtra("Sex"));
						identityCard.setEthnicity(intent
								.getStringExtra("Ethnicity"));
						identityCard.setBirth(intent.getStringExtra("Birth"));
						identityCard.setAddress(intent.getStringExtra("Address"));
						identityCard.setCardNo(intent.getStringExtra("CardNo"));
						identityCard.setAuthority(intent
								.getStringExtra("Authority"));
						identityCard.setPeriod(intent.getStringExtra("Period"));
						identityCard.setInformation(intent
								.getStringExtra("Information"));
						identityCard.setPhoto(intent
								.getByteArrayExtra("Photo"));
						identityCard.setItem(intent.getStringExtra("Item"));
						identityCard.setItemNum(intent.getIntExtra("ItemNum", 0));
						msg_new = Message.obtain(mReportHandler,
								MESSAGE_IDDATA_DN_QUERY, identityCard);
						mReportHandler.sendMessage(msg_new);
						break;
					case MESSAGE_IDDATA_EXCH_QUERY:
						identityCard = new IDcardData();
						identityCard.setInformation("处理结束");
						identityCard.setName(intent.getStringExtra("Name"));
						identityCard.setSex(intent.getStringExtra("Sex"));
						identityCard.setEthnicity(intent
								.getStringExtra("Ethnicity"));
						identityCard.setBirth(intent.getStringExtra("Birth"));
						identityCard.setAddress(intent.getStringExtra("Address"));
						identityCard.setCardNo(intent.getStringExtra("CardNo"));
						identityCard.setAuthority(intent
								.getStringExtra("Authority"));
						identityCard.setPeriod(intent.getStringExtra("Period"));
						identityCard.setInformation(intent
								.getStringExtra("Information"));
						identityCard.setPhoto(intent
								.getByteArrayExtra("Photo"));
						identityCard.setItem(intent.getStringExtra("Item"));
						identityCard.setItemNum(intent.getIntExtra("ItemNum", 0));
						msg_new = Message.obtain(mReportHandler,
								MESSAGE_IDDATA_EXCH_QUERY, identityCard);
						mReportHandler.sendMessage(msg_new);
						break;
					case MESSAGE_DN_READ_ERROR:
						info = intent.getStringExtra("Info");
						msg_new = Message.obtain(mReportHandler,
								MESSAGE_DN_READ_ERROR, info);
						mReportHandler.sendMessage(msg_new);
						break;
					case MESSAGE_EXCH_READ_ERROR:
						info = intent.getStringExtra("Info");
						msg_new = Message.obtain(mReportHandler,
								MESSAGE_EXCH_READ_ERROR, info);
						mReportHandler.sendMessage(msg_new);
						break;
					default:
						break;

					}
				}
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	public class MyReaderCallback implements NfcAdapter.ReaderCallback{

		public Tag mTag = null;
		/**
		 * Hands each discovered tag to the UI thread, which starts a WorkThread, so tagCmd runs on
		 * a fresh thread rather than the UI thread; mTag keeps only the latest tag.
		 */
		@Override
		public void onTagDiscovered(final Tag tag) {
			mTag = tag;
			mContext.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					WorkThread work_thread = new WorkThread(tag);
					work_thread.start();
				}
			});
		}
	}
	
	/**
	 * One thread per discovered tag; it only forwards to Read_iddata_with_tag, whose lock puts
	 * overlapping reads in order.
	 */
	class WorkThread extends Thread {
		Tag tag;

		WorkThread(Tag newTag) {
			tag = newTag;
		}

		public void run() {
			Read_iddata_with_tag(tag);
		}

	}
	
}
