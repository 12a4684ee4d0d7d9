package com.valrorio.meridian.maps.directions;

/**
 * One leg of a {@link Route}: its length in meters and the turn that starts it.
 */
public class RouteStep {

	private final double distance;
	private final String instructions;

	public RouteStep(double distance, String instructions) {
		this.distance = distance;
		this.instructions = instructions;
	}

	public double getDistance() {
		return distance;
	}

	public String getInstructions() {
		return instructions;
	}
}
