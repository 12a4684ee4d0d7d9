package com.valrorio.meridian.maps.directions;

/**
 * Hears how a {@link Directions#calculate()} ends.
 */
public interface Directions$DirectionsListener {

	void onDirectionsStart();

	void onDirectionsRoute(Route route);

	void onDirectionsError(Exception error);

	void onDirectionsCanceled();
}
