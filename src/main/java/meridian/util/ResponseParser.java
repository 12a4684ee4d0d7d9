package meridian.util;

import android.net.Uri;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import meridian.i.ServerUrl;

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
		HttpURLConnection connection = (HttpURLConnection) new URL(ServerUrl.getBaseUrl() + "/" + path).openConnection();
		try {
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode() + " for " + path);
			}
			return new JSONObject(new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next());
		} finally {
			connection.disconnect();
		}
	}
}
