/*
 * A destination naming one placemark by key. The DirectionsDestination factory also makes that key
 * the only search exclusion.
 */
package com.valrorio.meridian.maps.directions;

import com.valrorio.meridian.editor.EditorKey;

public class DirectionsDestination$PlacemarkKey extends DirectionsDestination {

	private EditorKey placemarkKey;

	public EditorKey getPlacemarkKey() {
		return placemarkKey;
	}

	public void setPlacemarkKey(EditorKey placemarkKey) {
		this.placemarkKey = placemarkKey;
	}
}
