package meridian.loader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A server answer as a {@link Loader} got it: status, body and when it arrived.
 */
public class LoaderResponse {

	private final int status;
	private final String body;
	private final long received = System.currentTimeMillis();
	boolean parsed;

	LoaderResponse(int status, String body) {
		this.status = status;
		this.body = body;
	}

	/** The body as JSON, or null when it is not JSON. */
	public JSONObject json() {
		try {
			return new JSONObject(body);
		} catch (JSONException | NullPointerException e) {
			return null;
		}
	}

	/** A 2xx answer that the callback parsed. */
	public boolean isSuccessful() {
		return parsed && status >= 200 && status < 300;
	}

	/** Milliseconds since the answer arrived. */
	public long age() {
		return System.currentTimeMillis() - received;
	}
}
