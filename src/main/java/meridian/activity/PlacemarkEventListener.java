/*
 * Map event listener for a MapFragment that acts on only two events: a directions tap and a
 * callout tap on a placemark marker. Each of these builds an Intent through IntentFactory and
 * starts it from the fragment only if the package manager finds an activity for it. It returns
 * true only in that case. Every other callback does nothing and returns false or null, reporting
 * the event as not handled here.
 */
package meridian.activity;

import android.content.Context;
import android.content.Intent;

import com.valrorio.meridian.editor.Placemark;
import com.valrorio.meridian.maps.MapFragment;
import com.valrorio.meridian.maps.MapView;
import com.valrorio.meridian.maps.Marker;
import com.valrorio.meridian.maps.PlacemarkMarker;

import meridian.model.AppSession;
import meridian.model.DirectionsPoint;
import meridian.util.Analytics;

public class PlacemarkEventListener implements MapView.DirectionsEventListener, MapView.MapEventListener, MapView.MarkerEventListener {

    /**
     * Taken once in the constructor, so the fragment must already be attached to an activity when
     * this listener is built; getActivity() is dereferenced there.
     */
    private final Context appContext;
    private final MapFragment mapFragment;

    public PlacemarkEventListener(MapFragment mapFragment) {
        this.appContext = mapFragment.getActivity().getApplicationContext();
        this.mapFragment = mapFragment;
    }

    @Override
    public void onMapLoadStart() {}

    @Override
    public boolean onRouteStepIndexChange(int stepIndex) {
        return false;
    }

    @Override
    public boolean onMarkerSelect(Marker marker) {
        return false;
    }

    @Override
    public void onMapLoadFinish() {}

    @Override
    public void onMapLoadFail(Throwable error) {}

    @Override
    public void onUseAccessiblePathsChange() {}

    /**
     * The DirectionsPoint comes from the placemark: its key id becomes placemarkId, its parent
     * key's id becomes mapId, and its x/y become the point's coordinates. Markers that are not
     * placemarks, and intents nobody can receive, return false.
     */
    @Override
    public boolean onDirectionsClick(Marker marker) {
        boolean handled = false;
        if (marker instanceof PlacemarkMarker) {
            mapFragment.getMapView().onMapClick();
            DirectionsPoint point = new DirectionsPoint();
            Placemark placemark = ((PlacemarkMarker) marker).getPlacemark();
            point.placemarkId = placemark.getKey().getId();
            point.mapId = placemark.getKey().getParent().getId();
            point.x = placemark.getX();
            point.y = placemark.getY();
            Intent intent = IntentFactory.createDirectionsIntent(AppSession.getSession(), point);
            // An empty result from queryIntentActivities means no installed activity handles the
            // intent, so startActivity is skipped instead of throwing ActivityNotFoundException.
            if (intent != null && appContext.getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
                mapFragment.startActivity(intent);
                handled = true;
            }
        }
        return handled;
    }

    @Override
    public boolean onDirectionsClosed() {
        return false;
    }

    @Override
    public boolean onDirectionsError(Throwable error) {
        return false;
    }

    /**
     * Unlike onDirectionsClick, this calls the map view's click handler for every marker, not only
     * placemarks. The analytics event, for example "/<appId>/tap_placemark/<name>", is tracked
     * even when no activity can open the placemark.
     */
    @Override
    public boolean onCalloutClick(Marker marker) {
        boolean handled = false;
        mapFragment.getMapView().onMapClick();
        if (marker instanceof PlacemarkMarker) {
            Placemark placemark = ((PlacemarkMarker) marker).getPlacemark();
            Analytics.track(String.format("/%s/tap_placemark/%s", AppSession.getSession().app.getAppId(), placemark.getName()));
            Intent intent = IntentFactory.createPlacemarkIntent(appContext, placemark);
            if (intent != null &&
                    appContext.getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
                mapFragment.startActivity(intent);
                handled = true;
            }
        }

        return handled;
    }

    @Override
    public Marker markerForPlacemark(Placemark placemark) {
        return null;
    }
}
