/*
 * A destination at a point on a map, identified by a map key. The point is stored as two floats,
 * and getPointF returns a new PointF each call.
 */
package com.valrorio.meridian.maps.directions;

import android.graphics.PointF;

import com.valrorio.meridian.editor.EditorKey;

public class DirectionsDestination$MapPoint extends DirectionsDestination {

	private EditorKey mapKey;
	private float pointX;
	private float pointY;

	public EditorKey getMapKey() {
		return mapKey;
	}

	public void setMapKey(EditorKey mapKey) {
		this.mapKey = mapKey;
	}

	public PointF getPointF() {
		return new PointF(pointX, pointY);
	}

	public void setPointF(PointF point) {
		this.pointX = point.x;
		this.pointY = point.y;
	}
}
