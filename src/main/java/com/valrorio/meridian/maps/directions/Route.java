package com.valrorio.meridian.maps.directions;

import java.util.List;

/**
 * A calculated route: the list of {@link RouteStep}s from the source to the destination.
 */
public class Route {

	private final List steps;

	public Route(List steps) {
		this.steps = steps;
	}

	public List getSteps() {
		return steps;
	}
}
