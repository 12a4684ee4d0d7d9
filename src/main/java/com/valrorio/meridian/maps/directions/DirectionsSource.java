package com.valrorio.meridian.maps.directions;

import android.graphics.PointF;

import com.valrorio.meridian.editor.EditorKey;

import java.io.Serializable;

/**
 * A source for directions.
 *
 * @see DirectionsSource$MapPoint
 * @see DirectionsSource$PlacemarkKey
 */
public class DirectionsSource implements Serializable {

	/**
	 * A location on a map.
	 *
	 * @param mapKey the map {@link com.valrorio.meridian.editor.EditorKey} identifying the map
	 * @param point  the location in the map; must not be null and must have real coordinates
	 */
	public static DirectionsSource forMapPoint(EditorKey mapKey, PointF point) {
		if (mapKey == null) {
			throw new IllegalArgumentException("mapKey parameter must not be null.");
		}
		// Same checks as for destinations: NaN is rejected and infinite coordinates pass.
		if (point == null || Float.isNaN(point.x) || Float.isNaN(point.y)) {
			throw new IllegalArgumentException("point parameter must not be null and must have real numbers.");
		}

		DirectionsSource$MapPoint mapPoint = new DirectionsSource$MapPoint();
		// The setter copies the coordinates as floats, so the caller's PointF can change
		// afterwards without effect.
		mapPoint.setPoint(point);
		mapPoint.setMapKey(mapKey);
		return mapPoint;
	}

	/**
	 * A placemark identified by its {@link com.valrorio.meridian.editor.EditorKey}.
	 */
	public static DirectionsSource forPlacemarkKey(EditorKey placemarkKey) {
		if (placemarkKey == null) {
			throw new IllegalArgumentException("placemarkKey parameter must not be null.");
		}

		// Unlike the destination factory, this sets no search exclusions; sources do not have any.
		DirectionsSource$PlacemarkKey placemarkSource = new DirectionsSource$PlacemarkKey();
		placemarkSource.setPlacemarkKey(placemarkKey);
		return placemarkSource;
	}
}
