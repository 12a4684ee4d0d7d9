package meridian.util;

import android.util.DisplayMetrics;

/**
 * Build-time switches of the app.
 */
public final class AppConfig {

	/** Screens report their lifecycle to the LifecycleTracker. */
	public static boolean trackActivities = true;
	public static boolean useLifecycleTracker = true;
	/** The density that the bundle's images are drawn for. */
	public static int density = DisplayMetrics.DENSITY_DEFAULT;

	private AppConfig() {
	}
}
