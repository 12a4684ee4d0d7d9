/*
 * Callback taking the step index that a directions control switches to.
 */
package com.valrorio.meridian.maps.directions;

public interface DirectionsControl$DirectionsControlListener {

	void onDirectionsStepChanged(int stepIndex);
}
