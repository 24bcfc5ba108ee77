/*
 * HTTP callback that receives the response body on success or the exception on failure.
 */
package com.welterel.wulansdk.sdk.interfaces;

public interface HttpListener {

	public void onSuccess(String result);

	public void onFail(Exception e);
}
