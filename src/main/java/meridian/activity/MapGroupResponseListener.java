/*
 * Handles a successful map-group response. It clears the pending request and sorts the returned
 * maps in place by ascending level. It then replaces the fragment's mapKeys with their keys in
 * that order and refreshes the navigation buttons.
 */
package meridian.activity;

import com.valrorio.meridian.maps.MapInfo;
import com.valrorio.meridian.requests.MeridianRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class MapGroupResponseListener implements MeridianRequest.Listener<List<MapInfo>> {
	final MapViewFragment fragment;
	
	MapGroupResponseListener(MapViewFragment mapViewFragment) {
		this.fragment=mapViewFragment;
	}

	@Override
	public final void onResponse(List<MapInfo> response) {
		MapViewFragment.clearGroupRequest(fragment);
		fragment.mapKeys.clear();
		Collections.sort(response, new MapInfoLevelComparator(this));
		fragment.mapKeys = new ArrayList<>();
		for (MapInfo map: response)
			fragment.mapKeys.add(map.key);
		
		fragment.updateNavigationButtons();
	}
}
