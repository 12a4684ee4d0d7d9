package com.valrorio.meridian.maps.directions;

import android.graphics.PointF;

import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.internal.util.Strings;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * A destination for directions.
 *
 * @see DirectionsDestination$MapPoint
 * @see DirectionsDestination$PlacemarkKey
 * @see DirectionsDestination$PlacemarkType
 */
public class DirectionsDestination implements Serializable {

	/**
	 * Null unless set. forPlacemarkKey sets it to a list holding only that placemark.
	 */
	private List searchExclusions;

	/**
	 * A location on a map.
	 *
	 * @param mapKey the map {@link com.valrorio.meridian.editor.EditorKey} identifying the map
	 * @param point  the location in the map; must not be null and must have real coordinates
	 */
	public static DirectionsDestination forMapPoint(EditorKey mapKey, PointF point) {
		if (mapKey == null) {
			throw new IllegalArgumentException("mapKey parameter must not be null.");
		}
		// Only NaN is rejected; infinite coordinates pass.
		if (point == null || Float.isNaN(point.x) || Float.isNaN(point.y)) {
			throw new IllegalArgumentException("point parameter must not be null and must have real numbers.");
		}

		DirectionsDestination$MapPoint mapPoint = new DirectionsDestination$MapPoint();
		mapPoint.setMapKey(mapKey);
		mapPoint.setPointF(point);
		return mapPoint;
	}

	/**
	 * A placemark identified by its {@link com.valrorio.meridian.editor.EditorKey}. The
	 * placemark itself is also set as the destination's only search exclusion.
	 *
	 * @param placemarkKey the placemark to get directions to
	 */
	public static DirectionsDestination forPlacemarkKey(EditorKey placemarkKey) {
		if (placemarkKey == null) {
			throw new IllegalArgumentException("placemarkKey parameter must not be null.");
		}
		DirectionsDestination$PlacemarkKey destination = new DirectionsDestination$PlacemarkKey();
		destination.setPlacemarkKey(placemarkKey);
		// Arrays.asList gives a fixed-size list, so adding to or removing from the exclusions
		// throws UnsupportedOperationException.
		destination.setSearchExclusions(Arrays.asList(placemarkKey));
		return destination;
	}

	/**
	 * Creates one placemark destination for each of the given
	 * {@link com.valrorio.meridian.editor.EditorKey}s.
	 *
	 * @param placemarkKeys the placemarks to get directions to
	 */
	public static List forPlacemarkKeys(Collection placemarkKeys) {
		// Duplicate keys each produce their own destination. A null element fails in
		// forPlacemarkKey after earlier keys were already converted.
		if (placemarkKeys == null || placemarkKeys.size() <= 0) {
			throw new IllegalArgumentException("placemarkKeys parameter must not be null or of zero size.");
		}

		List destinations = new ArrayList();
		// Unchecked cast: an element that is not an EditorKey throws ClassCastException here.
		for (EditorKey key : (Collection<EditorKey>) placemarkKeys) {
			destinations.add(forPlacemarkKey(key));
		}
		return destinations;
	}

	/**
	 * A destination given by a placemark type.
	 *
	 * @param placemarkType the placemark type to get directions to
	 */
	public static DirectionsDestination forPlacemarkType(String placemarkType) {
		// An empty string is rejected as well as null.
		if (Strings.isNullOrEmpty(placemarkType)) {
			throw new IllegalArgumentException("placemarkType parameter must not be null or empty.");
		}

		DirectionsDestination$PlacemarkType destination = new DirectionsDestination$PlacemarkType();
		destination.setPlacemarkType(placemarkType);
		return destination;
	}

	public List getSearchExclusions() {
		// Returns the stored list itself, so changes to it change this destination's exclusions.
		return searchExclusions;
	}

	public void setSearchExclusions(List searchExclusions) {
		this.searchExclusions = searchExclusions;
	}
}
