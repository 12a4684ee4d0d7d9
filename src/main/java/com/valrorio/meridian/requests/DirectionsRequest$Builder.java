/*
 * Collects a DirectionsRequest's arguments through chained setters, each returning this same
 * builder. build() passes them unchanged to the request's package-private constructor. Nothing is
 * checked here: every field starts null, and any field left unset reaches the request as null.
 */
package com.valrorio.meridian.requests;

import com.valrorio.meridian.maps.directions.DirectionsDestination;
import com.valrorio.meridian.maps.directions.DirectionsSource;
import com.valrorio.meridian.maps.directions.TransportType;

/**
 * Builder for the {@link DirectionsRequest} class.
 */
public class DirectionsRequest$Builder {

	private String appId;
	private DirectionsSource source;
	private DirectionsDestination destination;
	/**
	 * Optional: a null transport type leaves the transport parameter out of the path.
	 */
	private TransportType transportType;
	/**
	 * The request's wrappers call both listeners without a null check, so each must be set before
	 * an answer arrives.
	 */
	private DirectionsRequest$DirectionsListener listener;
	private DirectionsRequest$DirectionsErrorListener errorListener;

	public DirectionsRequest$Builder setAppId(String appId) {
		this.appId = appId;
		return this;
	}

	public DirectionsRequest$Builder setSource(DirectionsSource source) {
		this.source = source;
		return this;
	}

	public DirectionsRequest$Builder setDestination(DirectionsDestination destination) {
		this.destination = destination;
		return this;
	}

	public DirectionsRequest$Builder setTransportType(TransportType transportType) {
		this.transportType = transportType;
		return this;
	}

	public DirectionsRequest$Builder setListener(DirectionsRequest$DirectionsListener listener) {
		this.listener = listener;
		return this;
	}

	public DirectionsRequest$Builder setErrorListener(DirectionsRequest$DirectionsErrorListener errorListener) {
		this.errorListener = errorListener;
		return this;
	}

	/**
	 * Each call makes a new request, so the builder can be reused with the same fields.
	 */
	public DirectionsRequest build() {
		return new DirectionsRequest(appId, source, destination, transportType, listener, errorListener);
	}
}
