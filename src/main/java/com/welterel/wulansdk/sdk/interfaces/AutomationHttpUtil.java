/*
 * Performs HTTP calls synchronously on the calling thread with HttpURLConnection. request opens
 * the connection, writes an optional body and reads the whole reply as UTF-8. send then turns that
 * result, or an IOException, into one listener callback. startAumationEvent makes two calls in
 * sequence with one shared listener: first the JSON form of Constant.automationConnectInfo, then
 * Constant.viewBitmap as a PNG in a multipart body built by hand. Either reply can therefore set
 * the connection status. WLHttpUtil reuses send on threads of its own.
 */
package com.welterel.wulansdk.sdk.interfaces;

import android.graphics.Bitmap;

import com.google.gson.Gson;
import com.welterel.wulansdk.sdk.constant.Constant;
import com.welterel.wulansdk.sdk.utils.MyLogcat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * 自动化采集的请求, 在调用线程上同步执行
 */
public class AutomationHttpUtil {

	private static final int TIMEOUT = 10 * 1000;

	static final String JSON = "application/json;charset=utf-8";

	public static void postJson(String url, String json, HttpListener listener) {
		send(url, JSON, json.getBytes(StandardCharsets.UTF_8), listener);
	}

	/**
	 * 请求 url, 应答交给 listener.onSuccess, 失败交给 listener.onFail
	 */
	static void send(String url, String contentType, byte[] body, HttpListener listener) {
		String result;
		try {
			result = request(url, contentType, body);
		} catch (IOException e) {
			// Returning here keeps a failed request from also reaching onSuccess.
			listener.onFail(e);
			return;
		}
		listener.onSuccess(result);
	}

	/**
	 * 发送页面信息和截图, 服务器的应答决定连接状态
	 */
	public static void startAumationEvent() {
		HttpListener listener = new HttpListener() {
			@Override
			public void onSuccess(String result) {
				// Only an exact match with one of the two constants changes the status; any other
				// reply leaves it as it was.
				if (Constant.HASCONNECTED.equals(result)) {
					Constant.automation_Connect_Status = Constant.AUTOMATION_HASCONNECTED;
				} else if (Constant.DISCONNECTED.equals(result)) {
					Constant.automation_Connect_Status = Constant.AUTOMATION_DISCONNECTED;
				}
			}

			@Override
			public void onFail(Exception e) {
				MyLogcat.e("自动化采集发送失败: " + e);
			}
		};
		postJson(DataURL.URL_AUTOMATION_CONNECT, new Gson().toJson(Constant.automationConnectInfo), listener);

		// The part ends at the first occurrence of the boundary, so it must not appear inside the
		// PNG bytes; the time suffix makes such a clash unlikely.
		String boundary = "----WuLanBoundary" + System.currentTimeMillis();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] head = ("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + DataURL.KEY_UPLOAD_SCREENSHOTS
				+ "\"; filename=\"screenshot.png\"\r\nContent-Type: image/png\r\n\r\n").getBytes(StandardCharsets.UTF_8);
		// The closing delimiter starts with CRLF to end the image part and puts -- after the
		// boundary to mark it as the last part.
		byte[] tail = ("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8);
		body.write(head, 0, head.length);
		// The quality argument has no effect for PNG; the compressed bytes go straight into the
		// body between head and tail.
		Constant.viewBitmap.compress(Bitmap.CompressFormat.PNG, 100, body);
		body.write(tail, 0, tail.length);
		send(DataURL.URL_AUTOMATION_UPLOAD_IMAGE, "multipart/form-data; boundary=" + boundary, body.toByteArray(), listener);
	}

	/**
	 * body 为 null 时 GET, 否则 POST; 应答不是 200 时抛出 IOException
	 */
	static String request(String url, String contentType, byte[] body) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			// With a null body no output stream is opened and the call stays a GET; this is how
			// WLHttpUtil.getLocationInfo fetches geocoding.
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", contentType);
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			}
			// Any status other than 200, other 2xx codes included, becomes an IOException, so send
			// reports it through onFail.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException(url + ": HTTP " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream result = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1; ) {
				result.write(buffer, 0, n);
			}
			in.close();
			// Decoding only once, after all bytes are in, keeps multi-byte UTF-8 characters intact
			// when they straddle two 4096-byte reads.
			return result.toString("UTF-8");
		} finally {
			// disconnect runs on every path, including the throw for a non-200 status.
			conn.disconnect();
		}
	}
}
