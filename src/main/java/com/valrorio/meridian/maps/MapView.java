/*
 * Loads a map's info and placemarks from the server. It shows each placemark as an ImageView
 * positioned by translation over a plain background, plus a callout with a directions button and a
 * dot for the user's position. setMapKey chains two requests, map info then placemarks, and each
 * step replaces the held request so cancel reaches whichever one is running. Load progress, marker
 * and callout clicks and directions clicks go to three listeners, which must be set before
 * setMapKey. Map units become pixels through px: 6dp a unit, from a 16dp inset.
 */
package com.valrorio.meridian.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrorio.meridian.R;
import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.editor.Placemark;
import com.valrorio.meridian.maps.directions.Route;
import com.valrorio.meridian.requests.MeridianRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * STAND-IN for the map renderer: no map art, only a plain background, marker views at their points
 * (6dp a map unit), a callout and the user's position as a dot. Its listeners must be set.
 */
public class MapView extends FrameLayout {

	/**
	 * onMapLoadStart is called at once. onMapLoadFinish comes after all markers and the load hook.
	 * onMapLoadFail reports the error of either request.
	 */
	public interface MapEventListener {
		void onMapLoadStart();
		void onMapLoadFinish();
		void onMapLoadFail(Throwable error);
	}

	/**
	 * markerForPlacemark may return null to get the default pin. A true answer from onMarkerSelect
	 * stops the callout; the answer from onCalloutClick is ignored.
	 */
	public interface MarkerEventListener {
		Marker markerForPlacemark(Placemark placemark);
		boolean onMarkerSelect(Marker marker);
		boolean onCalloutClick(Marker marker);
	}

	/**
	 * This view calls only onDirectionsClick, from the callout button, and ignores its answer.
	 */
	public interface DirectionsEventListener {
		boolean onDirectionsClick(Marker marker);
		boolean onDirectionsClosed();
		boolean onDirectionsError(Throwable error);
		boolean onRouteStepIndexChange(int stepIndex);
		void onUseAccessiblePathsChange();
	}

	private EditorKey mapKey;
	private MapInfo mapInfo;
	private Route route;
	/**
	 * Starts with every control shown.
	 */
	private MapOptions options = MapOptions.getDefaultOptions();
	/**
	 * Package-visible so MapFragment can use the user's position as a directions source; set
	 * through setUserLocation.
	 */
	EditorKey userMapKey;
	PointF userPoint;
	/**
	 * The request of the current load, first the info and then the placemarks.
	 */
	private MeridianRequest<?> request;
	/**
	 * Created once and added back after every removeAllViews, so it survives map changes.
	 */
	private final View userDot;
	/**
	 * At most one callout is open; null when none is.
	 */
	private View callout;
	private MapEventListener mapEventListener;
	private MarkerEventListener markerEventListener;
	private DirectionsEventListener directionsEventListener;

	/** Runs before onMapLoadFinish. */
	Runnable loadHook;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Clicks on empty space close the callout.
		setBackgroundColor(0xffeeebe4);
		setOnClickListener(v -> onMapClick());
		userDot = new View(context);
		userDot.setBackgroundColor(0xffe53935);
		userDot.setContentDescription(context.getString(R.string.mr_user_location));
		userDot.setVisibility(GONE);
		// A 12dp square; updateUserDot shifts it back by 6dp so its centre sits on the point.
		addView(userDot, new LayoutParams((int) dp(12), (int) dp(12)));
	}

	public EditorKey getMapKey() {
		return mapKey;
	}

	/** Cancels any running load, then loads the map info and placemarks. */
	public void setMapKey(EditorKey mapKey) {
		// Canceling only stops delivery of the old answer on the main thread; its network call
		// still runs.
		if (request != null) {
			request.cancel();
		}
		// Drops the old markers and callout, then puts back the user dot.
		removeAllViews();
		addView(userDot);
		callout = null;
		this.mapKey = mapKey;
		mapInfo = null;
		updateUserDot();
		// The map listener is called without a null check, and the key must have an app parent.
		mapEventListener.onMapLoadStart();
		String appId = mapKey.getParent().getId();
		// For example, app "a1" and map "m1" give "apps/a1/maps/m1"; the placemarks come from that
		// path plus "/placemarks".
		String path = "apps/" + appId + "/maps/" + mapKey.getId();
		// The info is stored before the placemarks request starts, so getMapInfo is set by the
		// time the load hook runs.
		request = new MeridianRequest<MapInfo>(info -> {
			mapInfo = info;
			request = new MeridianRequest<List<Placemark>>(this::placemarksLoaded, this::loadFailed) {
				@Override
				protected String getPath() {
					return path + "/placemarks";
				}

				@Override
				protected List<Placemark> parse(String body) throws JSONException {
					JSONArray array = new JSONArray(body);
					List<Placemark> list = new ArrayList<>();
					for (int i = 0; i < array.length(); i++) {
						list.add(new Placemark(array.getJSONObject(i), appId));
					}
					return list;
				}
			};
			request.sendRequest();
		}, this::loadFailed) {
			@Override
			protected String getPath() {
				return path;
			}

			@Override
			protected MapInfo parse(String body) throws JSONException {
				return new MapInfo(new JSONObject(body), appId);
			}
		};
		request.sendRequest();
	}

	/**
	 * Markers are added before the dot is raised, which keeps the dot above them.
	 */
	private void placemarksLoaded(List<Placemark> list) {
		for (Placemark placemark : list) {
			addMarker(placemark);
		}
		userDot.bringToFront();
		if (loadHook != null) {
			loadHook.run();
		}
		mapEventListener.onMapLoadFinish();
	}

	private void loadFailed(Throwable error) {
		mapEventListener.onMapLoadFail(error);
	}

	/**
	 * The listener may replace the default pin. Each view is shifted so the bitmap's anchor
	 * fraction lands on the marker's point.
	 */
	private void addMarker(Placemark placemark) {
		Marker found = markerEventListener.markerForPlacemark(placemark);
		Marker marker = found != null ? found : new PlacemarkMarker(placemark);
		Bitmap bitmap = marker.getBitmap();
		ImageView view = new ImageView(getContext());
		view.setImageBitmap(bitmap);
		// The content description uses the placemark's name even for a custom marker.
		view.setContentDescription(placemark.getName());
		view.setRotation(marker.rotation);
		// At density 1, marker x 10 gives px 76; a 24-wide bitmap anchored at 0.5 then moves left
		// 12, to 64.
		view.setTranslationX(px(marker.getX()) - bitmap.getWidth() * marker.anchorX);
		view.setTranslationY(px(marker.getY()) - bitmap.getHeight() * marker.anchorY);
		view.setOnClickListener(v -> {
			// The callout opens only if the listener doesn't claim the selection and the marker
			// allows callouts.
			if (!markerEventListener.onMarkerSelect(marker) && marker.getShowsCallout()) {
				showCallout(marker, placemark);
			}
		});
		addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	private void showCallout(Marker marker, Placemark placemark) {
		// Closes any open callout first, so at most one stays open.
		onMapClick();
		LinearLayout box = new LinearLayout(getContext());
		TextView text = new TextView(getContext());
		text.setText(placemark.getName());
		// The text reports a callout click; the button asks for directions to the marker.
		text.setOnClickListener(v -> markerEventListener.onCalloutClick(marker));
		Button button = new Button(getContext());
		button.setText(R.string.mr_directions);
		button.setOnClickListener(v -> directionsEventListener.onDirectionsClick(marker));
		box.addView(text);
		box.addView(button);
		// The callout's top-left corner sits on the marker's point, with no anchor offset.
		box.setTranslationX(px(marker.getX()));
		box.setTranslationY(px(marker.getY()));
		callout = box;
		addView(box, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	/** Closes the callout. */
	public void onMapClick() {
		if (callout != null) {
			removeView(callout);
			callout = null;
		}
	}

	public MapInfo getMapInfo() {
		return mapInfo;
	}

	public Route getRoute() {
		return route;
	}

	/**
	 * Only stores the route; nothing in this view draws it.
	 */
	public void setRoute(Route route) {
		this.route = route;
	}

	public MapOptions getOptions() {
		return options;
	}

	/**
	 * Only stores the options; MapFragment applies them to its buttons.
	 */
	public void setOptions(MapOptions options) {
		this.options = options;
	}

	/** The dot shows while the user's position is on the current map. */
	public void setUserLocation(EditorKey mapKey, PointF point) {
		userMapKey = mapKey;
		userPoint = point;
		updateUserDot();
	}

	/** Goes to the map of the user's position. */
	public void onLocationButtonClick() {
		// On the same map nothing happens; otherwise the user's map loads fresh.
		if (userMapKey != null && !userMapKey.equals(mapKey)) {
			setMapKey(userMapKey);
		}
	}

	private void updateUserDot() {
		// The dot shows only when a point exists and its map key equals the current one.
		boolean shown = userPoint != null && userMapKey.equals(mapKey);
		userDot.setVisibility(shown ? VISIBLE : GONE);
		if (shown) {
			userDot.setTranslationX(px(userPoint.x) - dp(6));
			userDot.setTranslationY(px(userPoint.y) - dp(6));
		}
	}

	/** A map coordinate on screen: 6dp a unit, 16dp in from the edge, so that labels stay apart. */
	private float px(float units) {
		// For example, 2 units become dp(28): the 16dp inset plus 12dp.
		return dp(16 + 6 * units);
	}

	private float dp(float value) {
		// Scales by display density; at density 2, 12dp becomes 24 pixels.
		return value * getResources().getDisplayMetrics().density;
	}

	public void setMapEventListener(MapEventListener listener) {
		mapEventListener = listener;
	}

	public void setMarkerEventListener(MarkerEventListener listener) {
		markerEventListener = listener;
	}

	public DirectionsEventListener getDirectionsEventListener() {
		return directionsEventListener;
	}

	public void setDirectionsEventListener(DirectionsEventListener listener) {
		directionsEventListener = listener;
	}
}
