package meridian.stub;

import android.os.Looper;

import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stub server once for the tests and points the server setting at it.
 */
public final class TestServer {

	private static StubServer server;

	private TestServer() {
	}

	public static synchronized void start() throws Exception {
		if (server == null) {
			server = StubServer.start();
		}
		System.setProperty("meridian.server", server.baseUrl());
	}

	/** Runs the main looper, where answers arrive from other threads, until the condition holds. */
	public static void await(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!done.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(5);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
