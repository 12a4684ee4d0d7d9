package meridian.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import meridian.location.LocationService;
import meridian.model.AppSession;
import meridian.util.PreferenceUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserPreferenceActivityTest {

	Application app;
	AppSession session;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		AppSession.close();
		LocationService.stop();
		session = AppSession.getSession(app);
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString(PreferenceUtil.KEY_MODE, "1").commit();
	}

	/** Opens the preferences as the system does, picks the location mode as the user would, and leaves. */
	void chooseModeAndLeave(String mode) throws Exception {
		Intent it = new Intent(Intent.ACTION_APPLICATION_PREFERENCES);
		String name = app.getPackageManager().resolveActivity(it, 0).activityInfo.name;
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), it).setup();
		PreferenceFragment fragment = (PreferenceFragment) controller.get().getFragmentManager().findFragmentById(android.R.id.content);
		((ListPreference) fragment.findPreference(PreferenceUtil.KEY_MODE)).setValue(mode);
		shadowOf(app).clearBroadcastIntents();
		controller.pause().stop().destroy();
	}

	int statusBroadcasts() {
		int count = 0;
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			count += LocationService.ACTION_STATUS.equals(intent.getAction()) ? 1 : 0;
		}
		return count;
	}

	@Test
	public void turningLocationOnRestartsItWhenNotConfigured() throws Exception {
		chooseModeAndLeave("0");
		assertEquals(1, statusBroadcasts());
		assertEquals(session.bundleLocation, session.getCurrentLocation());
	}

	@Test
	public void leavingWithoutAChangeOrWhileConfiguredStartsNothing() throws Exception {
		chooseModeAndLeave("1");
		assertEquals(0, statusBroadcasts());

		LocationService.start(app);
		session.setCurrentLocation(session.bundleLocation);
		chooseModeAndLeave("0");
		assertEquals(0, statusBroadcasts());
		assertNull(session.getCurrentLocation());
	}
}
