package meridian.util;

import android.util.Log;

/**
 * Stand-in for the analytics service, which can't be had here: each tracked path is logged.
 */
public final class Analytics {

	private Analytics() {
	}

	public static void track(String path) {
		Log.i("Analytics", path);
	}
}
