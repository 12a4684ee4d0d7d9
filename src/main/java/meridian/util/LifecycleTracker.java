package meridian.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashSet;
import java.util.Set;

import meridian.location.LocationService;

/**
 * Keeps the app's live screens. When the last one goes the app has closed: positioning stops and
 * "meridian.AppClosed" is broadcast.
 */
public final class LifecycleTracker {

	public static final String ACTION_APP_CLOSED = "meridian.AppClosed";

	private static LifecycleTracker instance;

	private final Set<Activity> activities = new HashSet<Activity>();

	public static synchronized LifecycleTracker from(Context context) {
		if (instance == null) {
			instance = new LifecycleTracker();
		}
		return instance;
	}

	public static LifecycleTracker getInstance(Context context) {
		return from(context);
	}

	public void register(Activity activity) {
		activities.add(activity);
	}

	/** A resumed screen is live, even when it was not registered on creation. */
	public void resume(Activity activity) {
		activities.add(activity);
	}

	public void unregister(Activity activity) {
		if (activities.remove(activity) && activities.isEmpty()) {
			LocationService.stop();
			activity.getApplicationContext().sendBroadcast(new Intent(ACTION_APP_CLOSED));
		}
	}

	public void activityCreated(Activity activity) {
		register(activity);
	}

	public void activityResumed(Activity activity) {
		resume(activity);
	}

	public void activityDestroyed(Activity activity) {
		unregister(activity);
	}
}
