/*
 * The launcher map screen. onCreate builds the view and picks the map from "meridian.MapId" or the
 * session's first map. It chooses the legacy or current map fragment from the session and
 * registers for the status broadcast that LocationService.start sends. onStart attaches the
 * placemark listener and starts positioning on each start, and onDestroy undoes the registrations.
 * The last position passed to updateLocation is kept in lastLocation.
 */
package meridian.activity;

import android.content.IntentFilter;
import android.graphics.PointF;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;

import com.valrorio.meridian.R;
import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.maps.MapFragment;
import com.valrorio.meridian.maps.MapOptions;
import com.valrorio.meridian.maps.MapView;

import meridian.location.LocationService;
import meridian.model.AppSession;
import meridian.model.CurrentLocation;
import meridian.util.AppConfig;
import meridian.util.LifecycleTracker;

/**
 * The launcher screen: the app's map (or the one named by "meridian.MapId") with the user's
 * position.
 */
public class MapActivityHost extends FragmentActivity {

	MapFragment mapFragment;
	CurrentLocation lastLocation;
	private StatusReceiver receiver;
	private boolean legacy;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppSession session = AppSession.getSession(this);
		if (AppConfig.useLifecycleTracker) {
			LifecycleTracker.from(this).register(this);
		}
		DisplayedChildAnimator animator = new DisplayedChildAnimator(this, this);
		FrameLayout frame = new FrameLayout(this);
		// The id lets the fragment transaction below find this frame as its container.
		frame.setId(R.id.mr_map_frame);
		animator.addView(frame);
		setContentView(animator);
		String mapId = getIntent().getStringExtra("meridian.MapId");
		// A map id from the intent, as IntentFactory.forFacility sets it, is taken under the app's
		// key.
		EditorKey mapKey = mapId != null ? new EditorKey(mapId, new EditorKey(session.config.id)) : session.mapKey;
		legacy = session.legacyMode;
		mapFragment = legacy ? MapViewFragment.create(mapKey) : MapFragment.newInstance(mapKey, MapOptions.getDefaultOptions());
		getSupportFragmentManager().beginTransaction().add(R.id.mr_map_frame, mapFragment).commit();
		receiver = new StatusReceiver(this);
		// Registered before onStart calls LocationService.start, so the broadcast that start sends
		// is received.
		registerReceiver(receiver, new IntentFilter(LocationService.ACTION_STATUS));
	}

	/** The map view exists once the fragment manager has started: listen to it and locate. */
	@Override
	protected void onStart() {
		super.onStart();
		// Only the non-legacy fragment gets the listener, for map, marker and directions events
		// alike.
		if (!legacy) {
			MapView mapView = mapFragment.getMapView();
			PlacemarkEventListener listener = new PlacemarkEventListener(mapFragment);
			mapView.setMapEventListener(listener);
			mapView.setMarkerEventListener(listener);
			mapView.setDirectionsEventListener(listener);
		}
		LocationService.start(this);
		// Posted to the map view's queue instead of run here.
		mapFragment.getView().post(new ShowControlsRunnable(this));
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (AppConfig.useLifecycleTracker) {
			LifecycleTracker.from(this).resume(this);
		}
	}

	@Override
	protected void onDestroy() {
		// Matches the registration in onCreate; the tracker is unregistered only under the same
		// flag that registered it.
		unregisterReceiver(receiver);
		if (AppConfig.useLifecycleTracker) {
			LifecycleTracker.from(this).unregister(this);
		}
		super.onDestroy();
	}

	/** The way in to search: one action-bar item, which opens the search dialog. */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(R.string.mr_header_search).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any selected item opens search; the only item this activity adds is the search one.
		return onSearchRequested();
	}

	void updateLocation(CurrentLocation location, boolean animate) {
		lastLocation = location;
		// No location (positioning off) shows no position.
		mapFragment.getMapView().setUserLocation(location == null ? null : location.mapKey, location == null ? null : new PointF(location.x, location.y));
	}
}
