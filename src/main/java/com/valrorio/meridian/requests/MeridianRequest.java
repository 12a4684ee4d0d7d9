package com.valrorio.meridian.requests;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import meridian.i.ServerUrl;

/**
 * Base of the SDK's requests: sendRequest() runs the HTTP call off the main thread and answers on
 * the main thread, unless cancel() ran first.
 */
public abstract class MeridianRequest<T> {

	public interface Listener<T> {
		void onResponse(T response);
	}

	public interface ErrorListener {
		void onError(Throwable error);
	}

	private static final Executor EXECUTOR = Executors.newCachedThreadPool();

	private Listener<T> listener;
	private ErrorListener errorListener;
	private volatile boolean canceled;

	protected MeridianRequest(Listener<T> listener, ErrorListener errorListener) {
		this.listener = listener;
		this.errorListener = errorListener;
	}

	/**
	 * The path and query of the request, relative to the server's base URL.
	 */
	protected abstract String getPath();

	protected abstract T parse(String body) throws Exception;

	public void sendRequest() {
		final Handler main = new Handler(Looper.getMainLooper());
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				T response = null;
				Exception error = null;
				try {
					response = parse(fetch(getPath()));
				} catch (Exception e) {
					error = e;
				}
				final T result = response;
				final Exception failure = error;
				main.post(new Runnable() {
					@Override
					public void run() {
						if (canceled) {
							return;
						}
						if (failure != null) {
							if (errorListener != null) {
								errorListener.onError(failure);
							}
						} else if (listener != null) {
							listener.onResponse(result);
						}
					}
				});
			}
		});
	}

	public void cancel() {
		canceled = true;
	}

	/**
	 * GETs a path relative to the server's base URL and answers the body; an error status throws
	 * with the server's message.
	 */
	public static String fetch(String path) throws IOException, JSONException {
		HttpURLConnection connection = (HttpURLConnection) new URL(ServerUrl.getBaseUrl() + "/" + path).openConnection();
		try {
			int status = connection.getResponseCode();
			InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
			String body = in == null ? "" : new String(readAll(in), "UTF-8");
			if (status >= 400) {
				throw new IOException("Server error " + status + ": " + new JSONObject(body).optString("error"));
			}
			return body;
		} finally {
			connection.disconnect();
		}
	}

	/** Reads the stream to its end and closes it. */
	public static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0; ) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}
