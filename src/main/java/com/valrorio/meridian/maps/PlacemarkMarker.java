/*
 * The default marker of a placemark. It keeps the placemark so directions can target its key, and
 * draws a new 24×34 pin bitmap on every getBitmap call.
 */
package com.valrorio.meridian.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.valrorio.meridian.editor.Placemark;

/**
 * The default marker of a placemark: a pin anchored bottom-center. Stand-in marker art: one solid
 * colour shape.
 */
public class PlacemarkMarker extends Marker {

	private final Placemark placemark;

	public PlacemarkMarker(Placemark placemark) {
		// Anchor (0.5, 1) puts the bitmap's bottom centre, which is the pin tip at (12, 34), on
		// the placemark's point, with no rotation.
		super(placemark.getX(), placemark.getY(), 0.5f, 1f, 0f);
		this.placemark = placemark;
	}

	public Placemark getPlacemark() {
		return placemark;
	}

	@Override
	public Bitmap getBitmap() {
		Bitmap bitmap = Bitmap.createBitmap(24, 34, Bitmap.Config.ARGB_8888);
		Path pin = new Path();
		// A circle of radius 11 around (12, 12), plus a triangle from its sides at y 17 down to
		// the tip at the bottom edge.
		pin.addCircle(12, 12, 11, Path.Direction.CW);
		pin.moveTo(3, 17);
		pin.lineTo(12, 34);
		pin.lineTo(21, 17);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(0xffd84315);
		new Canvas(bitmap).drawPath(pin, paint);
		return bitmap;
	}
}
