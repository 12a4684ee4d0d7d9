/*
 * Directions keeps the values passed in by its builder and turns each calculate() call into one
 * DirectionsRequest. It reports start, route, error and cancel events to its listener. Between
 * calls the only state is the request field. It is non-null while a request is outstanding and is
 * cleared by either request callback or by cancel(), so isCalculating() simply reads it. A
 * finished or cancelled Directions can be calculated again with the same inputs.
 */
package com.valrorio.meridian.maps.directions;

import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.log.MeridianLogger;
import com.valrorio.meridian.log.MeridianLogger$Feature;
import com.valrorio.meridian.requests.DirectionsRequest;
import com.valrorio.meridian.requests.DirectionsRequest$Builder;
import com.valrorio.meridian.requests.DirectionsRequest$DirectionsErrorListener;
import com.valrorio.meridian.requests.DirectionsRequest$DirectionsListener;

/**
 * Calculate directions (a {@link Route} object) using a source and destination. The source and
 * destination are expressed through {@link DirectionsSource} and {@link DirectionsDestination}.
 */

public class Directions {

	static final MeridianLogger logger = MeridianLogger.forTag("Directions").andFeature(MeridianLogger$Feature.DIRECTIONS);

	EditorKey appKey;
	DirectionsSource source;
	DirectionsDestination destination;
	TransportType transportType;
	Directions$DirectionsListener listener;

	DirectionsRequest request;

	Directions(EditorKey appKey, DirectionsSource source, DirectionsDestination destination,
	           TransportType transportType, Directions$DirectionsListener listener) {

		this.appKey = appKey;
		this.source = source;
		this.destination = destination;
		this.transportType = transportType;
		this.listener = listener;
	}

	/**
	 * Calculate the directions.
	 */
	public void calculate() {
		logger.d("Calculating directions");

		// A second calculate() while one is pending does not start another request. It reports an
		// error to the listener and leaves the first request running.
		if (isCalculating()) {
			listener.onDirectionsError(new Exception("Directions calculation already in progress."));
			return;
		}

		listener.onDirectionsStart();

		request = new DirectionsRequest$Builder()
			.setAppId(appKey.getId())
			.setSource(source)
			.setDestination(destination)
			.setTransportType(transportType)
			.setListener(new DirectionsRequest$DirectionsListener() {
				@Override
				public void onDirectionsFound(Route route) {
					listener.onDirectionsRoute(route);
					// Clearing the field ends the in-progress state, so a later calculate() can
					// send a fresh request.
					request = null;
				}
			})
			.setErrorListener(new DirectionsRequest$DirectionsErrorListener() {
				@Override
				public void onDirectionsError(Exception e) {
					listener.onDirectionsError(e);
					// Clearing the field on failure as well as on success means an error never
					// leaves the object stuck in the calculating state.
					request = null;
				}
			})
			.build();

		request.sendRequest();
	}

	/**
	 * Cancel the calculations for the directions.
	 */
	public void cancel() {
		// Only an outstanding request can be cancelled. Calling this again, or after a route or
		// error arrived, does nothing and does not fire onDirectionsCanceled.
		if (request != null) {
			request.cancel();
			request = null;
			listener.onDirectionsCanceled();
		}
	}

	public boolean isCalculating() {
		return request != null;
	}
}
