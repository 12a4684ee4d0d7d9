/*
 * Receives the exception of a failed DirectionsRequest, on the main thread.
 */
package com.valrorio.meridian.requests;

public interface DirectionsRequest$DirectionsErrorListener {

	void onDirectionsError(Exception error);
}
