package meridian.util;

import android.content.Context;
import android.preference.PreferenceManager;

import meridian.location.LocationService;
import meridian.model.AppSession;

/**
 * The user's location mode, chosen in the preferences screen.
 */
public final class PreferenceUtil {

	public static final String KEY_MODE = "location_mode";
	public static final int MODE_ON = 0;
	public static final int MODE_OFF = 1;

	private PreferenceUtil() {
	}

	public static int getMode(Context context) {
		return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_MODE, "0"));
	}

	/**
	 * Drops the position found under the previous mode.
	 */
	public static void resetMode(Context context) {
		AppSession.getSession(context).setCurrentLocation(null);
	}

	/**
	 * Positioning is set up while it runs; it then reads the new mode itself.
	 */
	public static boolean isConfigured(Context context) {
		return LocationService.isRunning();
	}
}
