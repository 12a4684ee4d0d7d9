/*
 * Receives the Route that a DirectionsRequest parsed, on the main thread.
 */
package com.valrorio.meridian.requests;

import com.valrorio.meridian.maps.directions.Route;

public interface DirectionsRequest$DirectionsListener {

	void onDirectionsFound(Route route);
}
