package meridian.location;

import android.content.Context;
import android.content.Intent;

import meridian.model.AppSession;
import meridian.util.PreferenceUtil;

/**
 * Stand-in for positioning, which needs a device's beacons and Wi-Fi: on start it reports the
 * position that the app bundle gives (none while the user turned location off), and announces it
 * with the status broadcast.
 */
public final class LocationService {

	public static final String ACTION_STATUS = "meridian.LocationStatus";

	private static boolean running;

	private LocationService() {
	}

	public static void start(Context context) {
		AppSession session = AppSession.getSession(context);
		running = true;
		session.setCurrentLocation(PreferenceUtil.getMode(context) == PreferenceUtil.MODE_OFF ? null : session.bundleLocation);
		context.sendBroadcast(new Intent(ACTION_STATUS));
	}

	public static void stop() {
		running = false;
	}

	public static boolean isRunning() {
		return running;
	}
}
