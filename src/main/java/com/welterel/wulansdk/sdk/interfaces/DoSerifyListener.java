/*
 * Callback pair that carries a status code and a message for success and failure.
 */
package com.welterel.wulansdk.sdk.interfaces;

public interface DoSerifyListener {
	public void success(int stat, String msg);

	public void fail(int stat, String msg);
}
