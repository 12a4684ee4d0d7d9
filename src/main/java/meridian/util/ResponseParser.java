package meridian.util;

import android.net.Uri;

import com.valrorio.meridian.requests.MeridianRequest;

import org.json.JSONObject;

/**
 * Reads JSON answers of the server.
 */
public final class ResponseParser {

	private ResponseParser() {
	}

	/** The details of the search result with this key. */
	public static JSONObject parse(String key) throws Exception {
		return get("results/" + Uri.encode(key));
	}

	/** The JSON object at a path relative to the server's base URL; an error status throws. */
	public static JSONObject get(String path) throws Exception {
		return new JSONObject(MeridianRequest.fetch(path));
	}
}
