/*
 * Renders one placemark as a map marker image. getBitmap builds a label view from the placemark's
 * name, or its type when the name is null, plus an icon from the owning fragment's cache and the
 * theme tint color. It then draws that view into a new bitmap of the view's measured size.
 */
package meridian.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View.MeasureSpec;

import com.valrorio.meridian.editor.Placemark;
import com.valrorio.meridian.maps.Marker;

import meridian.model.AppSession;
import meridian.view.MarkerLabelView;

/**
 * Legacy Marker provides a /Bitmap/ of the specific look and icon of a marker.
 */
class MapViewFragment$LegacyMarker extends Marker {

    /**
     * The placemark this marker is representing
     */
    private Placemark placemark;

    /**
     * Needed to get at the fragment's icon cache.
     */
    final MapViewFragment owner;

    private Context context;

    public MapViewFragment$LegacyMarker(MapViewFragment owner, Context context, Placemark placemark) {
        super(placemark.getX(), placemark.getY(), 0.5f, 0.5f, 0.0f);
        this.owner = owner;
        this.placemark = placemark;
        // Keeps the application context instead of the one passed in, so the marker holds no
        // reference to the calling activity.
        this.context = context.getApplicationContext();
    }

    @Override
    public Bitmap getBitmap() {

        AppSession app = AppSession.getInstance();
        int color = app.theme.tintColor;

        String text;

        if (this.placemark.getName() != null) {
            text = this.placemark.getName();
        } else {
            text = this.placemark.getType();
        }

        // iconFor already falls back to the generic bitmap when the type has none of its own. A
        // null here means neither bitmap loaded, and the generic key is tried once more.
        Drawable image = MapViewFragment.iconFor(this.owner, this.placemark.getType());

        if (image == null) {
            image = MapViewFragment.iconFor(this.owner, "generic");
        }

        MarkerLabelView callout = new MarkerLabelView(
                this.context, text,
                image, color);
        // UNSPECIFIED lets the label take its natural size. That size sets the bitmap's
        // dimensions, and layout must use the same size before draw; a zero width or height makes
        // createBitmap throw.
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        callout.measure(unspecified, unspecified);

        Bitmap bitmap = Bitmap.createBitmap(
                callout.getMeasuredWidth(),
                callout.getMeasuredHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        callout.layout(
                0,
                0,
                callout.getMeasuredWidth(),
                callout.getMeasuredHeight());
        callout.draw(canvas);

        return bitmap;
    }

    public Placemark getPlacemark() {
        return this.placemark;
    }
}
