package com.valrorio.meridian.maps.directions;

import com.valrorio.meridian.editor.EditorKey;

/**
 * Builder for the {@link Directions} class.
 */
public class Directions$Builder {

	private EditorKey appKey;
	private DirectionsSource source;
	private DirectionsDestination destination;
	private TransportType transportType;
	private Directions$DirectionsListener listener;

	/**
	 * Build the directions builder.
	 */
	public Directions$Builder() {
		// WALKING is the default only here. The copy constructor takes the other instance's
		// transport type as it is.
		transportType = TransportType.WALKING;
	}

	/**
	 * Build the directions builder with a {@link Directions} instance.
	 *
	 * @param other The other {@link Directions} instance.
	 */
	public Directions$Builder(Directions other) {
		// Goes through the setters, so appKey, source and destination are null-checked again.
		// Listener and transport type are copied even when null.
		setAppKey(other.appKey);
		setSource(other.source);
		setDestination(other.destination);
		setTransportType(other.transportType);
		setListener(other.listener);
	}

	/**
	 * Build a {@link Directions} instance.
	 *
	 * @return The {@link Directions} instance.
	 */
	public Directions build() {
		// Only appKey, source and destination are required. Listener and transport type may still
		// be null here.
		if (appKey == null) {
			throw new UnsupportedOperationException("Must call Builder.setApp().");
		}
		if (source == null) {
			throw new UnsupportedOperationException("Must call Builder.setSource().");
		}
		if (destination == null) {
			throw new UnsupportedOperationException("Must call Builder.setDestination().");
		}

		return new Directions(appKey, source, destination, transportType, listener);
	}

	/**
	 * Set the application's {@link EditorKey}.
	 */
	public Directions$Builder setAppKey(EditorKey appKey) {
		if (appKey == null) {
			throw new IllegalArgumentException("appKey parameter must not be null.");
		}
		this.appKey = appKey;
		return this;
	}

	/**
	 * Set the directions {@link DirectionsDestination destination} (desired location to get
	 * directions to).
	 */
	public Directions$Builder setDestination(DirectionsDestination destination) {
		if (destination == null) {
			throw new IllegalArgumentException("destination parameter must not be null.");
		}
		this.destination = destination;
		return this;
	}

	/**
	 * Set the directions {@link Directions$DirectionsListener listener}.
	 */
	public Directions$Builder setListener(Directions$DirectionsListener listener) {
		// No null check: a null listener is accepted.
		this.listener = listener;
		return this;
	}

	/**
	 * Set the directions {@link DirectionsSource source} (desired location to
	 * get directions from).
	 */
	public Directions$Builder setSource(DirectionsSource source) {
		if (source == null) {
			throw new IllegalArgumentException("source parameter must not be null.");
		}
		this.source = source;
		return this;
	}

	/**
	 * Sets the {@link TransportType transport type} for the directions.
	 */
	public Directions$Builder setTransportType(TransportType type) {
		// A null type is accepted and replaces the WALKING default.
		this.transportType = type;
		return this;
	}
}
