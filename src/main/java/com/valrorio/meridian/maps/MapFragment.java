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
 * Shows a {@link MapView} with its stock controls, and directions in a DirectionsControl. Events go
 * to the listeners registered on the map view; the fragment registers itself first.
 */
public class MapFragment extends Fragment implements MapView.MapEventListener, MapView.MarkerEventListener,
	MapView.DirectionsEventListener {

	private EditorKey mapKey;
	private DirectionsSource source;
	private DirectionsDestination destination;
	private MapOptions options;
	private boolean directionsStarted;
	private Directions directions;
	private MapView mapView;
	private DirectionsControl directionsControl;
	private MapButtonsLayout buttonsLayout;
	private TextView mapLabel;
	private TextView levelsControl;
	private View locationButton;

	public static MapFragment newInstance(EditorKey mapKey, MapOptions options) {
		return newInstance(mapKey, null, null, options);
	}

	public static MapFragment newInstance(EditorKey mapKey, DirectionsSource source, DirectionsDestination destination,
	                                      MapOptions options) {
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
		Bundle args = getArguments();
		mapKey = (EditorKey) args.getSerializable("mapKey");
		source = (DirectionsSource) args.getSerializable("source");
		destination = (DirectionsDestination) args.getSerializable("destination");
		options = (MapOptions) args.getSerializable("options");
		if (options == null) {
			options = MapOptions.getDefaultOptions();
		}
	}

	public void setMapOptions(MapOptions options) {
		this.options = options;
		if (mapView != null) {
			mapView.setOptions(options);
			applyOptions();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.mr_map_fragment, container, false);
		mapView = (MapView) root.findViewById(R.id.mr_map_view);
		directionsControl = (DirectionsControl) root.findViewById(R.id.mr_directions_control);
		buttonsLayout = (MapButtonsLayout) root.findViewById(R.id.mr_map_buttons);
		mapLabel = (TextView) root.findViewById(R.id.mr_map_label);
		levelsControl = (TextView) root.findViewById(R.id.mr_levels_control);
		locationButton = root.findViewById(R.id.mr_location_button);
		locationButton.setOnClickListener(v -> getMapView().onLocationButtonClick());
		root.findViewById(R.id.mr_directions_close).setOnClickListener(v -> closeDirections());
		directionsControl.setListener(step -> {
			if (mapView.getDirectionsEventListener() != null) {
				mapView.getDirectionsEventListener().onRouteStepIndexChange(step);
			}
		});
		mapView.loadHook = () -> {
			mapLabel.setText(mapView.getMapInfo().name);
			levelsControl.setText(String.valueOf(mapView.getMapInfo().level));
		};
		mapView.setOptions(options);
		applyOptions();
		mapView.setMapEventListener(this);
		mapView.setMarkerEventListener(this);
		mapView.setDirectionsEventListener(this);
		mapView.setMapKey(mapKey);
		return root;
	}

	private void applyOptions() {
		MapOptions current = mapView.getOptions();
		mapLabel.setVisibility(current.HIDE_MAP_LABEL ? View.GONE : View.VISIBLE);
		levelsControl.setVisibility(current.HIDE_LEVELS_CONTROL ? View.GONE : View.VISIBLE);
		locationButton.setVisibility(current.HIDE_LOCATION_BUTTON ? View.GONE : View.VISIBLE);
	}

	public MapView getMapView() {
		return mapView;
	}

	public MapButtonsLayout getMapButtonsLayout() {
		return buttonsLayout;
	}

	/**
	 * Calculates directions from the source argument, else from the user's position, and shows the
	 * route in the directions control.
	 */
	public void startDirections(DirectionsDestination destination) {
		directionsStarted = true;
		applyOptions();
		DirectionsSource from = source;
		if (from == null && mapView.getUserPoint() != null) {
			from = DirectionsSource.forMapPoint(mapView.getUserMapKey(), mapView.getUserPoint());
		}
		if (from == null) {
			directionsError(new Exception("No directions source: no source given and no user location"));
			return;
		}
		if (directions != null) {
			directions.cancel();
		}
		directions = new Directions$Builder()
			.setAppKey(mapView.getMapKey().getParent())
			.setSource(from)
			.setDestination(destination)
			.setListener(new Directions$DirectionsListener() {
				@Override
				public void onDirectionsStart() {
				}

				@Override
				public void onDirectionsRoute(Route route) {
					mapView.setRoute(route);
					directionsControl.setRoute(route);
					directionsControl.setVisibility(View.VISIBLE);
				}

				@Override
				public void onDirectionsError(Exception error) {
					directionsError(error);
				}

				@Override
				public void onDirectionsCanceled() {
				}
			})
			.build();
		directions.calculate();
	}

	private void directionsError(Throwable error) {
		if (mapView.getDirectionsEventListener() != null) {
			mapView.getDirectionsEventListener().onDirectionsError(error);
		}
	}

	private void closeDirections() {
		if (directions != null) {
			directions.cancel();
		}
		directionsControl.setVisibility(View.GONE);
		mapView.setRoute(null);
		if (mapView.getDirectionsEventListener() != null) {
			mapView.getDirectionsEventListener().onDirectionsClosed();
		}
	}

	@Override
	public void onMapLoadStart() {
	}

	@Override
	public void onMapLoadFinish() {
		if (destination != null && !directionsStarted) {
			startDirections(destination);
		}
	}

	@Override
	public void onMapLoadFail(Throwable error) {
	}

	@Override
	public Marker markerForPlacemark(Placemark placemark) {
		return null;
	}

	@Override
	public boolean onMarkerSelect(Marker marker) {
		return false;
	}

	@Override
	public boolean onCalloutClick(Marker marker) {
		return false;
	}

	@Override
	public boolean onDirectionsClick(Marker marker) {
		if (!(marker instanceof PlacemarkMarker)) {
			return false;
		}
		mapView.onMapClick();
		startDirections(DirectionsDestination.forPlacemarkKey(((PlacemarkMarker) marker).getPlacemark().getKey()));
		return true;
	}

	@Override
	public boolean onDirectionsClosed() {
		return false;
	}

	@Override
	public boolean onDirectionsError(Throwable error) {
		return false;
	}

	@Override
	public boolean onRouteStepIndexChange(int stepIndex) {
		return false;
	}

	@Override
	public void onUseAccessiblePathsChange() {
	}

	/**
	 * Holds the stock map controls.
	 */
	public static class MapButtonsLayout extends LinearLayout {

		public MapButtonsLayout(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public void setControlsVisible(boolean visible) {
			setVisibility(visible ? VISIBLE : GONE);
		}
	}
}
