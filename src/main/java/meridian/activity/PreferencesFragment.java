/*
 * Builds the preference screen in code with one list preference, the location mode, which
 * LocationService reads to report no position when it is off.
 */
package meridian.activity;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import meridian.util.PreferenceUtil;

/**
 * The app's preferences: the location mode.
 */
public class PreferencesFragment extends PreferenceFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(getActivity());
		ListPreference mode = new ListPreference(getActivity());
		mode.setKey(PreferenceUtil.KEY_MODE);
		mode.setTitle("Location");
		mode.setEntries(new CharSequence[]{"On", "Off"});
		// Stored as strings of the mode constants, since a list preference keeps string values;
		// "On" is the default.
		mode.setEntryValues(new CharSequence[]{String.valueOf(PreferenceUtil.MODE_ON), String.valueOf(PreferenceUtil.MODE_OFF)});
		mode.setDefaultValue(String.valueOf(PreferenceUtil.MODE_ON));
		mode.setSummary("%s");
		screen.addPreference(mode);
		setPreferenceScreen(screen);
	}
}
