package com.valrorio.meridian.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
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
import java.util.Collections;
import java.util.List;

/**
 * STAND-IN for the map renderer: draws no map art, only a plain background, one view per marker at
 * its placemark (map units taken as dp), a callout and the user's position as a dot. Loads the map
 * info and placemarks of its map key from the server.
 */
public class MapView extends FrameLayout {

	public interface MapEventListener {
		void onMapLoadStart();

		void onMapLoadFinish();

		void onMapLoadFail(Throwable error);
	}

	public interface MarkerEventListener {
		Marker markerForPlacemark(Placemark placemark);

		boolean onMarkerSelect(Marker marker);

		boolean onCalloutClick(Marker marker);
	}

	public interface DirectionsEventListener {
		boolean onDirectionsClick(Marker marker);

		boolean onDirectionsClosed();

		boolean onDirectionsError(Throwable error);

		boolean onRouteStepIndexChange(int stepIndex);

		void onUseAccessiblePathsChange();
	}

	private EditorKey mapKey;
	private MapInfo mapInfo;
	private List<Placemark> placemarks;
	private Route route;
	private MapOptions options = MapOptions.getDefaultOptions();
	private EditorKey userMapKey;
	private PointF userPoint;
	private MapRequest infoRequest;
	private MapRequest placemarksRequest;
	private final List<View> markerViews = new ArrayList<>();
	private final View userDot;
	private View callout;
	private MapEventListener mapEventListener;
	private MarkerEventListener markerEventListener;
	private DirectionsEventListener directionsEventListener;

	/** Runs when a map has loaded, before the MapEventListener hears of it. */
	Runnable loadHook;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(0xffeeebe4);
		setOnClickListener(v -> onMapClick());
		GradientDrawable dot = new GradientDrawable();
		dot.setShape(GradientDrawable.OVAL);
		dot.setColor(0xff1e88e5);
		userDot = new View(context);
		userDot.setBackground(dot);
		userDot.setContentDescription(context.getString(R.string.mr_user_location));
		userDot.setVisibility(GONE);
		addView(userDot, new LayoutParams((int) dp(12), (int) dp(12)));
	}

	public EditorKey getMapKey() {
		return mapKey;
	}

	/**
	 * Shows another map: drops the current markers and any running load, then loads the map.
	 */
	public void setMapKey(EditorKey mapKey) {
		cancelLoad();
		onMapClick();
		for (View view : markerViews) {
			removeView(view);
		}
		markerViews.clear();
		this.mapKey = mapKey;
		mapInfo = null;
		placemarks = null;
		updateUserDot();
		if (mapEventListener != null) {
			mapEventListener.onMapLoadStart();
		}
		infoRequest = new MapRequest(mapKey, false, info -> {
			mapInfo = (MapInfo) info;
			loaded();
		}, this::loadFailed);
		placemarksRequest = new MapRequest(mapKey, true, list -> {
			placemarks = (List<Placemark>) list;
			loaded();
		}, this::loadFailed);
		infoRequest.sendRequest();
		placemarksRequest.sendRequest();
	}

	private void cancelLoad() {
		if (infoRequest != null) {
			infoRequest.cancel();
			placemarksRequest.cancel();
		}
		infoRequest = placemarksRequest = null;
	}

	private void loaded() {
		if (mapInfo == null || placemarks == null) {
			return;
		}
		infoRequest = placemarksRequest = null;
		for (Placemark placemark : placemarks) {
			addMarker(placemark);
		}
		if (loadHook != null) {
			loadHook.run();
		}
		if (mapEventListener != null) {
			mapEventListener.onMapLoadFinish();
		}
	}

	private void loadFailed(Throwable error) {
		cancelLoad();
		if (mapEventListener != null) {
			mapEventListener.onMapLoadFail(error);
		}
	}

	private void addMarker(Placemark placemark) {
		Marker found = markerEventListener != null ? markerEventListener.markerForPlacemark(placemark) : null;
		Marker marker = found != null ? found : new PlacemarkMarker(placemark);
		Bitmap bitmap = marker.getBitmap();
		ImageView view = new ImageView(getContext());
		view.setImageBitmap(bitmap);
		view.setContentDescription(placemark.getName());
		view.setRotation(marker.getRotation());
		view.setTranslationX(dp(marker.getX()) - bitmap.getWidth() * marker.getAnchorX());
		view.setTranslationY(dp(marker.getY()) - bitmap.getHeight() * marker.getAnchorY());
		view.setOnClickListener(v -> {
			if ((markerEventListener == null || !markerEventListener.onMarkerSelect(marker)) && marker.getShowsCallout()) {
				showCallout(marker, placemark);
			}
		});
		markerViews.add(view);
		addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	private void showCallout(Marker marker, Placemark placemark) {
		onMapClick();
		LinearLayout box = new LinearLayout(getContext());
		box.setBackgroundColor(0xffffffff);
		TextView text = new TextView(getContext());
		text.setText(placemark.getName());
		text.setOnClickListener(v -> {
			if (markerEventListener != null) {
				markerEventListener.onCalloutClick(marker);
			}
		});
		Button button = new Button(getContext());
		button.setText(R.string.mr_directions);
		button.setOnClickListener(v -> {
			if (directionsEventListener != null) {
				directionsEventListener.onDirectionsClick(marker);
			}
		});
		box.addView(text);
		box.addView(button);
		box.setTranslationX(dp(marker.getX()));
		box.setTranslationY(dp(marker.getY()));
		callout = box;
		addView(box, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Closes the callout.
	 */
	public void onMapClick() {
		if (callout != null) {
			removeView(callout);
			callout = null;
		}
	}

	public MapInfo getMapInfo() {
		return mapInfo;
	}

	public List<Placemark> getPlacemarks() {
		return placemarks != null ? placemarks : Collections.<Placemark>emptyList();
	}

	public Route getRoute() {
		return route;
	}

	public void setRoute(Route route) {
		this.route = route;
	}

	public MapOptions getOptions() {
		return options;
	}

	public void setOptions(MapOptions options) {
		this.options = options;
	}

	/**
	 * Sets the user's position; the dot shows while it is on the current map.
	 */
	public void setUserLocation(EditorKey mapKey, PointF point) {
		userMapKey = mapKey;
		userPoint = point;
		updateUserDot();
	}

	public EditorKey getUserMapKey() {
		return userMapKey;
	}

	public PointF getUserPoint() {
		return userPoint;
	}

	/**
	 * Goes to the map of the user's position.
	 */
	public void onLocationButtonClick() {
		if (userMapKey != null && !userMapKey.equals(mapKey)) {
			setMapKey(userMapKey);
		}
	}

	private void updateUserDot() {
		boolean shown = userPoint != null && userMapKey.equals(mapKey);
		userDot.setVisibility(shown ? VISIBLE : GONE);
		if (shown) {
			userDot.setTranslationX(dp(userPoint.x - 6));
			userDot.setTranslationY(dp(userPoint.y - 6));
		}
	}

	private float dp(float value) {
		return value * getResources().getDisplayMetrics().density;
	}

	public MapEventListener getMapEventListener() {
		return mapEventListener;
	}

	public void setMapEventListener(MapEventListener listener) {
		mapEventListener = listener;
	}

	public MarkerEventListener getMarkerEventListener() {
		return markerEventListener;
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

	/**
	 * Loads a map's info, or its placemarks.
	 */
	private static class MapRequest extends MeridianRequest<Object> {

		private final EditorKey mapKey;
		private final boolean placemarks;

		MapRequest(EditorKey mapKey, boolean placemarks, Listener<Object> listener, ErrorListener errorListener) {
			super(listener, errorListener);
			this.mapKey = mapKey;
			this.placemarks = placemarks;
		}

		@Override
		protected String getPath() {
			return "apps/" + Uri.encode(mapKey.getParent().getId()) + "/maps/" + Uri.encode(mapKey.getId())
				+ (placemarks ? "/placemarks" : "");
		}

		@Override
		protected Object parse(String body) throws JSONException {
			String appId = mapKey.getParent().getId();
			if (!placemarks) {
				return new MapInfo(new JSONObject(body), appId);
			}
			JSONArray array = new JSONArray(body);
			List<Placemark> list = new ArrayList<>();
			for (int i = 0; i < array.length(); i++) {
				list.add(new Placemark(array.getJSONObject(i), appId));
			}
			return list;
		}
	}
}
