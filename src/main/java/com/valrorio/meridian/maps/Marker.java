package com.valrorio.meridian.maps;

import android.graphics.Bitmap;

/**
 * A bitmap shown at a map point; the anchor is the bitmap's fraction that sits on the point.
 */
public abstract class Marker {

	private final float x;
	private final float y;
	final float anchorX;
	final float anchorY;
	final float rotation;
	private boolean showsCallout = true;

	public Marker(float x, float y, float anchorX, float anchorY, float rotation) {
		this.x = x;
		this.y = y;
		this.anchorX = anchorX;
		this.anchorY = anchorY;
		this.rotation = rotation;
	}

	public abstract Bitmap getBitmap();

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public boolean getShowsCallout() {
		return showsCallout;
	}

	public void setShowsCallout(boolean showsCallout) {
		this.showsCallout = showsCallout;
	}
}
