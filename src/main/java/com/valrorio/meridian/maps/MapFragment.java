/*
 * Hosts a MapView inflated together with a directions control and a row of stock buttons, and
 * registers itself as the view's map, marker and directions listener. Arguments from newInstance
 * are read in onCreate. onCreateView wires the views and then sets the map key, which starts the
 * load. Directions start from a callout's directions button or, once, when the first load finishes
 * and a destination argument was given. Route steps, closes and errors are reported to whatever
 * directions listener the MapView holds at that moment, which may have replaced the fragment.
 */
package com.valrorio.meridian.maps;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valrorio.meridian.R;
import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.editor.Placemark;
import com.valrorio.meridian.maps.directions.Directions;
import com.valrorio.meridian.maps.directions.Directions$Builder;
import com.valrorio.meridian.maps.directions.Directions$DirectionsListener;
import com.valrorio.meridian.maps.directions.DirectionsControl;
import com.valrorio.meridian.maps.directions.DirectionsDestination;
import com.valrorio.meridian.maps.directions.DirectionsSource;
import com.valrorio.meridian.maps.directions.Route;

/**
 * A {@link MapView} with stock controls and directions. Events go to the map view's listeners,
 * at first the fragment itself.
 */
public class MapFragment extends Fragment implements MapView.MapEventListener, MapView.MarkerEventListener,
	MapView.DirectionsEventListener {

	/**
	 * Source and destination come from the arguments and may be null; a null source means
	 * directions start from the user's position.
	 */
	private DirectionsSource source;
	private DirectionsDestination destination;
	private MapOptions options;
	/**
	 * Stays true after the first startDirections call, even a failed one, so onMapLoadFinish
	 * starts the argument destination at most once for this instance.
	 */
	private boolean directionsStarted;
	/**
	 * The running calculation; only one is kept.
	 */
	private Directions directions;
	private MapView mapView;
	private DirectionsControl directionsControl;
	private MapButtonsLayout buttonsLayout;

	/**
	 * Without a destination argument, loading the map starts no directions.
	 */
	public static MapFragment newInstance(EditorKey mapKey, MapOptions options) {
		return newInstance(mapKey, null, null, options);
	}

	/**
	 * All four values go into the arguments bundle as Serializable, so they survive fragment
	 * recreation; source and destination may be null.
	 */
	public static MapFragment newInstance(EditorKey mapKey, DirectionsSource source,
		DirectionsDestination destination, MapOptions options) {
		Bundle args = new Bundle();
		args.putSerializable("mapKey", mapKey);
		args.putSerializable("source", source);
		args.putSerializable("destination", destination);
		args.putSerializable("options", options);
		MapFragment fragment = new MapFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The arguments are read without a null check, so the fragment must come from newInstance.
		Bundle args = getArguments();
		source = (DirectionsSource) args.getSerializable("source");
		destination = (DirectionsDestination) args.getSerializable("destination");
		options = (MapOptions) args.getSerializable("options");
	}

	/**
	 * Before onCreateView only the field changes, and onCreateView applies it later. After that,
	 * the options go straight to the view and the buttons.
	 */
	public void setMapOptions(MapOptions options) {
		this.options = options;
		if (mapView != null) {
			mapView.setOptions(options);
			buttonsLayout.apply(options);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout must hold every id looked up below, with the cast types.
		View root = inflater.inflate(R.layout.mr_map_fragment, container, false);
		mapView = (MapView) root.findViewById(R.id.mr_map_view);
		directionsControl = (DirectionsControl) root.findViewById(R.id.mr_directions_control);
		buttonsLayout = (MapButtonsLayout) root.findViewById(R.id.mr_map_buttons);
		TextView label = (TextView) root.findViewById(R.id.mr_map_label);
		TextView level = (TextView) root.findViewById(R.id.mr_levels_control);
		// getMapView() is read at click time, so the click reaches the current view.
		root.findViewById(R.id.mr_location_button).setOnClickListener(v -> getMapView().onLocationButtonClick());
		root.findViewById(R.id.mr_directions_close).setOnClickListener(v -> closeDirections());
		// Step changes in the control go to the map's current directions listener, not straight to
		// this fragment.
		directionsControl.setListener(step -> mapView.getDirectionsEventListener().onRouteStepIndexChange(step));
		// Runs before onMapLoadFinish, so the label and level show the new map before listeners
		// hear of it. The level prints as a plain number, 0 when the JSON has none.
		mapView.loadHook = () -> {
			label.setText(mapView.getMapInfo().name);
			level.setText(String.valueOf(mapView.getMapInfo().level));
		};
		setMapOptions(options);
		// Listeners must be registered before setMapKey, which calls onMapLoadStart at once.
		mapView.setMapEventListener(this);
		mapView.setMarkerEventListener(this);
		mapView.setDirectionsEventListener(this);
		// Set last, because it begins loading the map info and then the placemarks.
		mapView.setMapKey((EditorKey) getArguments().getSerializable("mapKey"));
		return root;
	}

	public MapView getMapView() {
		return mapView;
	}

	public MapButtonsLayout getMapButtonsLayout() {
		return buttonsLayout;
	}

	/** Directions from the source argument, else from the user's position, shown in the control. */
	public void startDirections(DirectionsDestination destination) {
		// Set before any check, so even a failed start keeps onMapLoadFinish from retrying.
		directionsStarted = true;
		buttonsLayout.apply(mapView.getOptions());
		DirectionsSource from = source;
		// The user's position is used only when setUserLocation gave a point; the user's map key
		// goes with it.
		if (from == null && mapView.userPoint != null) {
			from = DirectionsSource.forMapPoint(mapView.userMapKey, mapView.userPoint);
		}
		if (from == null) {
			// directionsError toasts the message and closes unless the listener handles it.
			directionsError(new Exception("No source and no user location"));
			return;
		}
		// The previous calculation is canceled before the field is overwritten.
		if (directions != null) {
			directions.cancel();
		}
		// The app key is the map key's parent, so the map key must already be set.
		directions = new Directions$Builder()
			.setAppKey(mapView.getMapKey().getParent())
			.setSource(from)
			.setDestination(destination)
			.setListener(new Directions$DirectionsListener() {
				@Override
				public void onDirectionsStart() {}

				@Override
				public void onDirectionsRoute(Route route) {
					// A new route resets the control to its first step and shows it; the map view
					// only stores the route.
					mapView.setRoute(route);
					directionsControl.setRoute(route);
					directionsControl.setStepIndex(0);
					directionsControl.setVisibility(View.VISIBLE);
				}

				@Override
				public void onDirectionsError(Exception error) {
					directionsError(error);
				}

				@Override
				public void onDirectionsCanceled() {}
			})
			.build();
		directions.calculate();
	}

	/**
	 * Hides the control and clears the route, then tells the map's directions listener; its answer
	 * is not used.
	 */
	private void closeDirections() {
		directionsControl.setVisibility(View.GONE);
		mapView.setRoute(null);
		mapView.getDirectionsEventListener().onDirectionsClosed();
	}

	/** An error that the listener leaves unhandled is shown, and the directions close. */
	private void directionsError(Exception error) {
		// A true answer means the listener took the error over. Otherwise the message is toasted
		// and directions close, even if they never opened.
		if (!mapView.getDirectionsEventListener().onDirectionsError(error)) {
			Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
			closeDirections();
		}
	}

	@Override
	public void onMapLoadStart() {}

	@Override
	public void onMapLoadFinish() {
		// Starts the argument destination only after the first load. Later loads, such as a map
		// change from the location button, don't restart it.
		if (destination != null && !directionsStarted) {
			startDirections(destination);
		}
	}

	@Override
	public void onMapLoadFail(Throwable error) {}

	@Override
	public Marker markerForPlacemark(Placemark placemark) {
		// Null makes MapView fall back to a PlacemarkMarker.
		return null;
	}

	@Override
	public boolean onMarkerSelect(Marker marker) {
		// False lets MapView open the callout if the marker allows one.
		return false;
	}

	@Override
	public boolean onCalloutClick(Marker marker) {
		return false;
	}

	@Override
	public boolean onDirectionsClick(Marker marker) {
		// Only default placemark markers carry a placemark key; the fragment returns false for any
		// other marker.
		if (!(marker instanceof PlacemarkMarker)) {
			return false;
		}
		// Closes the callout before directions start.
		mapView.onMapClick();
		startDirections(DirectionsDestination.forPlacemarkKey(((PlacemarkMarker) marker).getPlacemark().getKey()));
		return true;
	}

	@Override
	public boolean onDirectionsClosed() {
		return false;
	}

	/**
	 * False lets directionsError toast the message and close the directions.
	 */
	@Override
	public boolean onDirectionsError(Throwable error) {
		return false;
	}

	@Override
	public boolean onRouteStepIndexChange(int stepIndex) {
		return false;
	}

	@Override
	public void onUseAccessiblePathsChange() {}

	/** Holds the stock map controls. */
	public static class MapButtonsLayout extends LinearLayout {

		public MapButtonsLayout(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		/**
		 * Shows or hides the whole row, apart from the per-child flags that apply sets.
		 */
		public void setControlsVisible(boolean visible) {
			setVisibility(visible ? VISIBLE : GONE);
		}

		/** Children in order: label, levels control, location button. */
		void apply(MapOptions options) {
			// The first three children must be the label, levels control and location button, in
			// that order. A true flag hides its child; false shows it again.
			boolean[] hide = {options.HIDE_MAP_LABEL, options.HIDE_LEVELS_CONTROL, options.HIDE_LOCATION_BUTTON};
			for (int i = 0; i < hide.length; i++) {
				getChildAt(i).setVisibility(hide[i] ? GONE : VISIBLE);
			}
		}
	}
}
