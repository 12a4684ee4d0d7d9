package meridian.model;

import android.webkit.JavascriptInterface;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import meridian.i.ServerUrl;

/**
 * The apiproxy of template pages (window.__localserver__): reads the app's data from the server.
 */
public class JsBridge {

	private static final JsBridge INSTANCE = new JsBridge();

	public static JsBridge getInstance() {
		return INSTANCE;
	}

	/**
	 * The body that the server answers for a path relative to its base URL, or null when the
	 * request fails. Pages call it on the bridge's own thread.
	 */
	@JavascriptInterface
	public String get(String path) {
		try (InputStream in = new URL(ServerUrl.getBaseUrl() + "/" + path).openStream()) {
			Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
			return scanner.hasNext() ? scanner.next() : "";
		} catch (Exception e) {
			return null;
		}
	}
}
