/*
 * Activity showing a PreferencesFragment. It records the preference mode on creation, and when
 * paused resets the mode if it has changed since, starting and then stopping LocationService when
 * the app is not configured. When AppConfig enables it, it registers with LifecycleTracker on
 * create, resumes it on resume and unregisters on destroy.
 */
package meridian.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;

import meridian.location.LocationService;
import meridian.util.AppConfig;
import meridian.util.LifecycleTracker;
import meridian.util.PreferenceUtil;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
@SuppressWarnings("deprecation")
public class UserPreferenceActivity extends Activity {
	private Fragment contentFragment;
	private int savedMode = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (AppConfig.useLifecycleTracker)
			LifecycleTracker.from(this).register(this);
		
		savedMode = PreferenceUtil.getMode(this);
		
		// The fragment is added only on a fresh start; after recreation the FragmentManager
		// restores it and contentFragment stays null.
		if (savedInstanceState == null) {
			contentFragment = new PreferencesFragment();
			getFragmentManager().beginTransaction().add(android.R.id.content, contentFragment).commit();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (AppConfig.useLifecycleTracker)
			LifecycleTracker.from(this).unregister(this);
	}

	@Override
	protected void onPause() {
		if (savedMode != PreferenceUtil.getMode(this)) {
			PreferenceUtil.resetMode(this);
			// The mode is read again after the reset, so the next pause compares against the reset
			// value.
			savedMode = PreferenceUtil.getMode(this);
			if (!PreferenceUtil.isConfigured(this)) {
				LocationService.start(this);
				LocationService.stop();
			}
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (AppConfig.useLifecycleTracker)
			LifecycleTracker.from(this).resume(this);
	}
}
