/*
 * A destination given only by a placemark type string, which the factory rejects when null or
 * empty.
 */
package com.valrorio.meridian.maps.directions;

public class DirectionsDestination$PlacemarkType extends DirectionsDestination {

	private String placemarkType;

	public String getPlacemarkType() {
		return placemarkType;
	}

	public void setPlacemarkType(String placemarkType) {
		this.placemarkType = placemarkType;
	}
}
