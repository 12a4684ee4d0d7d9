package meridian.loader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A server answer as a {@link Loader} got it: body and when it arrived.
 */
public class LoaderResponse {

	private final String body;
	private final long received = System.currentTimeMillis();
	boolean parsed;

	LoaderResponse(String body) {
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

	/** A successful answer that the callback parsed. */
	public boolean isSuccessful() {
		return parsed;
	}

	/** Milliseconds since the answer arrived. */
	public long age() {
		return System.currentTimeMillis() - received;
	}
}
