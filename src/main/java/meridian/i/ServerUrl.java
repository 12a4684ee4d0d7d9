package meridian.i;

/**
 * The base URL of the server that the SDK's requests and the app's loader talk to, from the system
 * property "meridian.server".
 */
public final class ServerUrl {

	private ServerUrl() {
	}

	public static String getBaseUrl() {
		return System.getProperty("meridian.server", "http://127.0.0.1:8080");
	}
}
