package meridian.model;

import android.webkit.JavascriptInterface;

import com.valrorio.meridian.requests.MeridianRequest;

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
		try {
			return MeridianRequest.fetch(path);
		} catch (Exception e) {
			return null;
		}
	}
}
