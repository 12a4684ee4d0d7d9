/*
 * Handles a failed map-group request. It clears the fragment's pending group request and its map
 * keys, refreshes the navigation buttons, drops the current group key and logs the failure.
 */
package meridian.activity;

import android.util.Log;

import com.valrorio.meridian.requests.MeridianRequest;

final class MapGroupErrorListener implements MeridianRequest.ErrorListener {
	final MapViewFragment fragment;
	
	MapGroupErrorListener(MapViewFragment mapViewFragment) {
		this.fragment=mapViewFragment;
	}

	@Override
	public final void onError(Throwable error) {
		MapViewFragment.clearGroupRequest(fragment);
		fragment.mapKeys.clear();
		fragment.updateNavigationButtons();
		// The next map load of the group asks again.
		fragment.currentGroupKey = null;
		Log.e("MapViewFragment", "Error loading map group");
	}
}
