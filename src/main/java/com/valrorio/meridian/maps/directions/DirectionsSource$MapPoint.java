/*
 * A source at a point on a map, identified by a map key. The coordinates are stored as two floats,
 * and getPoint builds a new PointF each call.
 */
package com.valrorio.meridian.maps.directions;

import android.graphics.PointF;

import com.valrorio.meridian.editor.EditorKey;

public class DirectionsSource$MapPoint extends DirectionsSource {

	private EditorKey mapKey;
	private float pointX;
	private float pointY;

	public EditorKey getMapKey() {
		return mapKey;
	}

	public void setMapKey(EditorKey mapKey) {
		this.mapKey = mapKey;
	}

	public PointF getPoint() {
		return new PointF(pointX, pointY);
	}

	public void setPoint(PointF point) {
		this.pointX = point.x;
		this.pointY = point.y;
	}

}
