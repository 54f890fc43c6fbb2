package com.zallelin.nologin.utils;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.zallelin.nologin.javabeans.HttpReturn;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * The thread that talks to the account server. A message's what names the request (1 a phone
 * code, 6 an email code, 2 register), its data the form fields, and its obj the MyRunnable that
 * gets the answer on this thread.
 */
public class ZallelinHandlerThread extends HandlerThread {
	private static final int TIMEOUT = 10000;
	private Handler networkHandler;
	private String serverUrl;

	public interface MyRunnable {
		/** data holds request_code, and http_return unless the request failed. */
		void Run(Bundle data);
	}

	public ZallelinHandlerThread(String name) {
		super(name);
	}

	public void setServerUrl(String serverUrl) {
		this.serverUrl = serverUrl;
	}

	public synchronized Handler getNetworkHandler() {
		if (networkHandler == null) {
			networkHandler = new Handler(getLooper()) {
				@Override
				public void handleMessage(Message msg) {
					// Called directly from another thread, the request is queued to run on this one.
					if (Looper.myLooper() != getLooper()) {
						sendMessage(Message.obtain(msg));
						return;
					}
					Bundle result = new Bundle();
					result.putInt("request_code", msg.what);
					try {
						result.putSerializable("http_return", request(msg.what == 2 ? "register" : "code", msg.getData()));
					} catch (IOException | JSONException e) {
						// no http_return: the request failed
					}
					((MyRunnable) msg.obj).Run(result);
				}
			};
		}
		return networkHandler;
	}

	/** Posts the fields as a form and reads the answer, a JSON object with msgCode. */
	private HttpReturn request(String path, Bundle data) throws IOException, JSONException {
		StringBuilder form = new StringBuilder();
		for (String key : data.keySet()) {
			form.append(form.length() == 0 ? "" : "&").append(key).append('=')
					.append(URLEncoder.encode(data.getString(key), "UTF-8"));
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl + path).openConnection();
		connection.setConnectTimeout(TIMEOUT);
		connection.setReadTimeout(TIMEOUT);
		connection.setDoOutput(true);
		try (OutputStream out = connection.getOutputStream()) {
			out.write(form.toString().getBytes("UTF-8"));
		}
		try (BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"))) {
			return new HttpReturn(new JSONObject(in.readLine()).getInt("msgCode"));
		} finally {
			connection.disconnect();
		}
	}
}
