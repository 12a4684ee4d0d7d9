package meridian.loader;

import android.content.Context;

import com.valrorio.meridian.requests.MeridianRequest;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import meridian.i.ServerUrl;

/**
 * Loads server URLs (relative to the base URL) off the main thread and answers on it. Each URL's
 * last successful response is held in memory and answers again while the callback finds it usable.
 */
public class Loader {

	private static final Map<String, Object[]> HELD = new HashMap<String, Object[]>();

	private volatile boolean canceled;

	public Loader(Context context) {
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
		try {
			new URL(ServerUrl.getBaseUrl() + "/" + url);
		} catch (MalformedURLException e) {
			throw new RequestFailedException(e);
		}
		// A failed request or parse answers a failed response without an object.
		new MeridianRequest<Object[]>(loaded -> {
			if (!canceled) {
				callback.onLoaded((LoaderResponse) loaded[0], loaded[1]);
			}
		}, error -> {
			if (!canceled) {
				callback.onLoaded(new LoaderResponse(null), null);
			}
		}) {
			@Override
			protected String getPath() {
				return url;
			}

			@Override
			protected Object[] parse(String body) throws ParseFailedException {
				LoaderResponse response = new LoaderResponse(body);
				Object[] loaded = {response, callback.parse(response)};
				response.parsed = true;
				synchronized (HELD) {
					HELD.put(url, loaded);
				}
				return loaded;
			}
		}.sendRequest();
	}

	/** Drops the answers of the requests still running. */
	public void cancel() {
		canceled = true;
	}
}
