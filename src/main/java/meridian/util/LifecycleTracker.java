package meridian.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import meridian.location.LocationService;

/**
 * Keeps the app's first live screen, the one it was entered by. When that one goes the app has
 * closed: positioning stops and "meridian.AppClosed" is broadcast, so that the screens left
 * close too.
 */
public final class LifecycleTracker {

	public static final String ACTION_APP_CLOSED = "meridian.AppClosed";

	private static LifecycleTracker instance;

	private final Context application;
	private Activity root;

	private LifecycleTracker(Context application) {
		this.application = application;
	}

	/** The tracker of the running application. */
	public static synchronized LifecycleTracker from(Context context) {
		if (instance == null || instance.application != context.getApplicationContext()) {
			instance = new LifecycleTracker(context.getApplicationContext());
		}
		return instance;
	}

	public static LifecycleTracker getInstance(Context context) {
		return from(context);
	}

	public void register(Activity activity) {
		if (root == null) {
			root = activity;
		}
	}

	/** A resumed screen is live, even when it was not registered on creation. */
	public void resume(Activity activity) {
		register(activity);
	}

	public void unregister(Activity activity) {
		if (activity == root) {
			root = null;
			LocationService.stop();
			application.sendBroadcast(new Intent(ACTION_APP_CLOSED));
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
