/*
 * Opens a route on a map screen. onCreate reads the destination (or the first of a destination
 * set), a placemark type and a start point from the intent, fills in points known only by id, and
 * picks the map from the destination, else the start, else the session's first map. With no start
 * placemark the route begins at the user, whose position onStart puts on the map.
 */
package meridian.activity;

import android.content.Intent;
import android.graphics.PointF;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.maps.MapOptions;
import com.valrorio.meridian.maps.directions.DirectionsDestination;
import com.valrorio.meridian.maps.directions.DirectionsSource;

import java.util.ArrayList;
import java.util.List;

import meridian.location.LocationService;
import meridian.model.AppSession;
import meridian.model.CurrentLocation;
import meridian.model.DirectionsPoint;

/**
 * Shows the route to a directions point (or a placemark type) on its map, from a given point or
 * from the user's position.
 */
public class DirectionsActivity extends FragmentActivity {

	private MapViewFragment fragment;
	private boolean fromUser;

	public static Intent createIntent(AppSession session, DirectionsPoint destination, List destinationSet, String directionsType) {
		// The set is copied into an ArrayList so it can go in the intent as a serializable extra;
		// a null set stays null.
		return new Intent(session.context, DirectionsActivity.class)
				.putExtra("meridian.Destination", destination)
				.putExtra("meridian.DestinationSet", destinationSet == null ? null : new ArrayList(destinationSet))
				.putExtra("meridian.DestinationType", directionsType);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppSession session = AppSession.getSession(this);
		Intent intent = getIntent();
		DirectionsPoint to = (DirectionsPoint) intent.getSerializableExtra("meridian.Destination");
		List set = (List) intent.getSerializableExtra("meridian.DestinationSet");
		if (to == null && set != null && !set.isEmpty()) {
			to = (DirectionsPoint) set.get(0);
		}
		to = resolve(session, to);
		DirectionsPoint from = resolve(session, (DirectionsPoint) intent.getSerializableExtra("meridian.From"));
		EditorKey appKey = new EditorKey(session.config.id);
		// Example: a destination on map "m1" gives the key of "m1" under the app key; when neither
		// point carries a map, the session's first map is used.
		String mapId = to != null && to.mapId != null ? to.mapId : from != null ? from.mapId : null;
		EditorKey mapKey = mapId != null ? new EditorKey(mapId, appKey) : session.mapKey;
		String type = intent.getStringExtra("meridian.DestinationType");
		DirectionsDestination destination;
		if (type != null) {
			destination = DirectionsDestination.forPlacemarkType(type);
		} else if (to.placemarkId != null || to.mapId == null) {
			// A point known by its id alone is the placemark of that id.
			destination = DirectionsDestination.forPlacemarkKey(new EditorKey(to.placemarkId != null ? to.placemarkId : to.id, mapKey));
		} else {
			// Example: a destination with map "m1", no placemark id and x 10, y 20 routes to the
			// point (10, 20) on "m1".
			destination = DirectionsDestination.forMapPoint(mapKey, new PointF(to.x, to.y));
		}
		DirectionsSource source = null;
		// Only a start point with a placemark id becomes the source; any other start point leaves
		// the route starting at the user.
		if (from != null && from.placemarkId != null) {
			source = DirectionsSource.forPlacemarkKey(new EditorKey(from.placemarkId, new EditorKey(from.mapId, appKey)));
		}
		fromUser = source == null;
		if (fromUser) {
			// Started here so that the session holds the position, or null when location is off,
			// by the time onStart reads it.
			LocationService.start(this);
		}
		fragment = MapViewFragment.createForDirections(mapKey, source, destination, MapOptions.getDefaultOptions());
		getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
	}

	/** A point known only by its id gets its map and position from the session's placemarks. */
	private static DirectionsPoint resolve(AppSession session, DirectionsPoint point) {
		// Only a point without a map whose id is a key of the session's placemarks is replaced, by
		// that placemark's point; null and other points come back as given.
		return point != null && point.mapId == null && session.placemarks.containsKey(point.id)
				? session.placemarks.get(point.id) : point;
	}

	@Override
	protected void onStart() {
		// The fragment added in onCreate has its map view once super.onStart has run; when no
		// position is known, none is set.
		super.onStart();
		CurrentLocation location = AppSession.getSession(this).getCurrentLocation();
		if (fromUser && location != null) {
			fragment.getMapView().setUserLocation(location.mapKey, new PointF(location.x, location.y));
		}
	}
}
