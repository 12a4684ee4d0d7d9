package meridian.loader;

import android.content.Context;
import android.os.Handler;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import meridian.i.ServerUrl;

/**
 * Loads server URLs (relative to the base URL) off the main thread and answers on it. Each URL's
 * last successful response is held in memory and answers again while the callback finds it usable.
 */
public class Loader {

	private static final Executor EXECUTOR = Executors.newCachedThreadPool();
	private static final Map<String, Object[]> HELD = new HashMap<String, Object[]>();

	private final Handler main;
	private volatile boolean canceled;

	public Loader(Context context) {
		main = new Handler(context.getMainLooper());
	}

	public void load(final String url, final LoaderCallback callback) throws RequestFailedException {
		Object[] held;
		synchronized (HELD) {
			held = HELD.get(url);
		}
		if (held != null && callback.isUsable((LoaderResponse) held[0], held[1])) {
			callback.onLoaded((LoaderResponse) held[0], held[1]);
			return;
		}
		final HttpURLConnection connection;
		try {
			connection = (HttpURLConnection) URI.create(ServerUrl.getBaseUrl() + "/" + url).toURL().openConnection();
		} catch (Exception e) {
			throw new RequestFailedException(e);
		}
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				LoaderResponse response;
				try {
					int status = connection.getResponseCode();
					InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
					Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
					response = new LoaderResponse(status, scanner.hasNext() ? scanner.next() : "");
					in.close();
				} catch (Exception e) {
					response = new LoaderResponse(0, null);
				} finally {
					connection.disconnect();
				}
				Object obj = null;
				try {
					obj = callback.parse(response);
					response.parsed = true;
					if (response.isSuccessful()) {
						synchronized (HELD) {
							HELD.put(url, new Object[] {response, obj});
						}
					}
				} catch (ParseFailedException e) {
					// Answered as a failed response without an object.
				}
				final LoaderResponse result = response;
				final Object parsed = obj;
				main.post(new Runnable() {
					@Override
					public void run() {
						if (!canceled) {
							callback.onLoaded(result, parsed);
						}
					}
				});
			}
		});
	}

	/** Drops the answers of the requests still running. */
	public void cancel() {
		canceled = true;
	}
}
