/*
 * A source naming one placemark by its key. The factory rejects a null key before setting it.
 */
package com.valrorio.meridian.maps.directions;

import com.valrorio.meridian.editor.EditorKey;

public class DirectionsSource$PlacemarkKey extends DirectionsSource {

	private EditorKey placemarkKey;

	public EditorKey getPlacemarkKey() {
		return placemarkKey;
	}

	public void setPlacemarkKey(EditorKey placemarkKey) {
		this.placemarkKey = placemarkKey;
	}

}
