/*
 * Binds to a service in the package named by SERVICE_PACKAGE and forwards commands and NFC tag
 * reads to it over its binder interface. bindTokenService only starts the bind. The
 * ServiceConnection callback then stores the proxy in mZDTokenService and notifies the Listener. A
 * disconnect or unbindTokenService clears that field again. command and tagCmd both call through
 * the shared field, so they need a completed connection first. A RemoteException is logged, and
 * command then returns an empty string.
 */
package com.quameto.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.nfc.Tag;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

/**
 * Client of the token service (package com.quameto.service): binds it and passes commands and
 * card reads on to it.
 */
public class ZDTokenClient {

	public static final String SERVICE_PACKAGE = "com.quameto.service";

	/**
	 * Set from the binder on connect and reset to null on disconnect or unbind; it is public, so
	 * callers can test it before calling command or tagCmd.
	 */
	public IZDTokenService mZDTokenService = null;
	private Context mContext;
	private Listener mListener;

	public interface Listener {
		void onBindConnect();

		void onBindDisconnect();
	}

	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName name, IBinder service) {
			// asInterface wraps the raw binder in the proxy that command and tagCmd call through.
			mZDTokenService = IZDTokenService.Stub.asInterface(service);
			if (mListener != null) {
				mListener.onBindConnect();
			}
		}

		public void onServiceDisconnected(ComponentName name) {
			mZDTokenService = null;
			if (mListener != null) {
				mListener.onBindDisconnect();
			}
		}
	};

	public ZDTokenClient(Context context) {
		mContext = context;
	}

	public void setListener(Listener listener) {
		mListener = listener;
	}

	public boolean bindTokenService() {
		Intent intent = new Intent();
		intent.setPackage(SERVICE_PACKAGE);
		// The result only says whether the bind request was accepted; the proxy arrives later
		// through mConnection, not by the time this returns.
		return mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
	}

	public void unbindTokenService() {
		// The field is cleared here because Android does not call onServiceDisconnected when the
		// client unbinds itself.
		mContext.unbindService(mConnection);
		mZDTokenService = null;
	}

	/**
	 * Returns the service's JSON answer, or "" when the call fails.
	 */
	public String command(int cmd, int arg1, int arg2, String json) {
		try {
			return mZDTokenService.command(cmd, arg1, arg2, json);
		} catch (RemoteException e) {
			Log.e("ZDTokenClient", "command " + cmd, e);
			return "";
		}
	}

	public void tagCmd(int method, String info, String service, Tag tag) {
		try {
			mZDTokenService.tagCmd(method, info, service, tag);
		} catch (RemoteException e) {
			Log.e("ZDTokenClient", "tagCmd", e);
		}
	}
}
