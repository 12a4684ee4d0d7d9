package com.valrorio.meridian.maps.directions;

/**
 * How the route is travelled; sent to the server with the directions request.
 */
public enum TransportType {
	WALKING
}
