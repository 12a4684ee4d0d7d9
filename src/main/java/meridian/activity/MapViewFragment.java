/*
 * Shows a map whose placemarks are drawn as LegacyMarker bitmaps and puts its own controls over
 * it. Selecting a marker either switches to a linked map or opens the placemark. When a map loads,
 * onMapLoadFinish checks its group key, sending a MapInfoGroupRequest when the group changes.
 * mapKeys then drives the left and right paging buttons through onNavigate and
 * updateNavigationButtons. The built-in location button stays hidden, its job taken by onLocate,
 * except while directions show: startDirections shows it and hides the controls, and
 * onDirectionsClosed reverses both.
 */
package meridian.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;

import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.editor.Placemark;
import com.valrorio.meridian.maps.MapFragment;
import com.valrorio.meridian.maps.MapOptions;
import com.valrorio.meridian.maps.Marker;
import com.valrorio.meridian.maps.directions.DirectionsDestination;
import com.valrorio.meridian.maps.directions.DirectionsSource;
import com.valrorio.meridian.requests.MapInfoGroupRequest;

import meridian.layout.LayoutHelper;
import meridian.model.AppSession;
import meridian.util.Analytics;
import meridian.util.SettingsUtil;
import meridian.view.MapControlsView;
import meridian.view.OnLocateListener;
import meridian.view.OnNavigateListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MapViewFragment extends MapFragment implements OnNavigateListener, OnLocateListener {

    @Override
    public Marker markerForPlacemark(Placemark placemark) {
        // Every marker this fragment makes is a LegacyMarker, which the cast in onMarkerSelect
        // relies on.
        MapViewFragment$LegacyMarker marker = new MapViewFragment$LegacyMarker(this, getActivity(), placemark);
        marker.setShowsCallout(false);
        return marker;
    }

    /* Group navigation */
    private MapControlsView navigationControls;
    /**
     * Group of the map last loaded; onMapLoadFinish compares against it, so a request is sent only
     * when the group changes.
     */
    EditorKey currentGroupKey;
    /**
     * Latest group request, if one was sent; cancelled and replaced when a different group loads.
     */
    MapInfoGroupRequest groupRequest;

    // Legacy icon cache
    Map iconCache;

    /**
     * Returns the white icon with shadow for a type, building and caching it on first use. A type
     * with no bitmap of its own gets the generic bitmap, cached under the requested type. When
     * neither bitmap loads, null is returned and nothing is cached, so the next call tries the
     * loads again.
     */
    static Drawable iconFor(MapViewFragment me, String type) {

        if (me.iconCache == null) {
            me.iconCache = new HashMap();
        }

        Drawable icon = (Drawable) me.iconCache.get(type);

        if (icon == null) {

            // try to load an icon specific to this type
            Bitmap image = SettingsUtil.loadBitmap(me.getActivity(), type);

            // if that fails, try to load the generic icon
            if (image == null) {
                image = SettingsUtil.loadBitmap(me.getActivity(), "generic");
            }

            if (image != null) {

                // create a canvas to create the composite image
                Bitmap outImage = Bitmap.createBitmap(
                        image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
                Bitmap mask = Bitmap.createBitmap(
                        image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas outCanvas = new Canvas(outImage);
                Canvas maskCanvas = new Canvas(mask);

                Paint shadowPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
                // Alpha 166 of 255: an opaque icon pixel gives a shadow pixel about 65% opaque.
                shadowPaint.setAlpha(166);

                Paint iconPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

                // white shadow one pixel below, then the white icon on top
                outCanvas.drawBitmap(image, 0, 1, shadowPaint);
                // SRC_IN with white keeps each pixel's alpha but makes its color white, turning
                // the shadow into a white silhouette. Since the shadow starts at y 1 in a bitmap
                // of the same height, the image's last row falls outside.
                outCanvas.drawColor(Color.WHITE, PorterDuff.Mode.SRC_IN);

                maskCanvas.drawBitmap(image, 0, 0, iconPaint);
                maskCanvas.drawColor(Color.WHITE, PorterDuff.Mode.SRC_IN);
                // The opaque white icon drawn at the origin covers most of the shadow, which stays
                // visible only below the icon's lower edges.
                outCanvas.drawBitmap(mask, 0, 0, iconPaint);

                // Create a Drawable to represent the image and cache it
                icon =
                        new BitmapDrawable(me.getActivity().getResources(), outImage);

                // icon is cached. release resource allocated
                // bitmaps for which canvases were created.
                image.recycle();
                image = null;

                mask.recycle();
                mask = null;

                // Stored under the requested type, so each type that fell back to generic gets its
                // own entry.
                me.iconCache.put(type, icon);
            }

        }

        return icon;

    }

    /**
     * Clears the stored group request; the return value is always null.
     */
    static MapInfoGroupRequest clearGroupRequest(MapViewFragment me) {
        me.groupRequest = null;
        return null;
    }

    public MapViewFragment() {
    }

    public static MapViewFragment create(EditorKey mapKey) {
        MapOptions options = MapOptions.getDefaultOptions();
        MapViewFragment fragment = new MapViewFragment();
        // Takes the argument bundle from the base factory, so this subclass starts with the same
        // map key and options.
        fragment.setArguments(MapFragment.newInstance(mapKey, options).getArguments());
        return fragment;
    }

    public static MapViewFragment createWithPlacemark(EditorKey mapKey, Placemark placemark) {
        return createForPlacemarks(mapKey, null, placemark, MapOptions.getDefaultOptions());
    }

    public static MapViewFragment createWithPlacemarks(EditorKey mapKey, Placemark start, Placemark end) {
        return createForPlacemarks(mapKey, start, end, MapOptions.getDefaultOptions());
    }

    private static MapViewFragment createForPlacemarks(EditorKey mapKey, Placemark start, Placemark end, MapOptions options) {
        // A null start leaves the source null. end is required, since its key is read without a
        // check.
        DirectionsSource source = start != null ? DirectionsSource.forPlacemarkKey(start.getKey()) : null;
        DirectionsDestination destination = DirectionsDestination.forPlacemarkKey(end.getKey());
        return createForDirections(mapKey, source, destination, options);
    }

    public static MapViewFragment createForDirections(EditorKey mapKey, DirectionsSource source, DirectionsDestination destination, MapOptions options) {
        MapViewFragment fragment = new MapViewFragment();
        fragment.setArguments(MapFragment.newInstance(mapKey, source, destination, options).getArguments());
        return fragment;
    }

    /**
     * Map keys in paging order, indexed by onNavigate; cleared when a map with no group loads.
     */
    ArrayList mapKeys;

    /**
     * Needs mapKeys from onCreate and navigationControls from onCreateView. With keys A, B, C and
     * B shown, index 1 enables both arrows. A map missing from the list gives -1, which enables
     * only the right arrow.
     */
    final void updateNavigationButtons() {
        if (this.mapKeys.size() > 0) {
            int curPos = this.mapKeys.indexOf(getMapView().getMapKey());
            this.navigationControls.setNavigateRightEnabled(curPos < this.mapKeys.size() - 1);
            this.navigationControls.setNavigateLeftEnabled(curPos > 0);
        } else {
            this.navigationControls.setNavigateRightEnabled(false);
            this.navigationControls.setNavigateLeftEnabled(false);
        }
    }

    @Override
    public final void onNavigate(boolean forward) {

        // indexOf gives -1 when the shown map is not in the list: forward then moves to index 0,
        // while back gives -2 and returns.
        int newIndex = this.mapKeys.indexOf(getMapView().getMapKey());

        if (forward) {
            ++newIndex;
        } else {
            --newIndex;
        }

        // Keeps the index inside the list; with three keys, going back from 0 or forward from 2
        // stops here.
        if (newIndex < 0 || newIndex > this.mapKeys.size() - 1) {
            return;
        }

        getMapView().setMapKey((EditorKey) this.mapKeys.get(newIndex));
        this.updateNavigationButtons();
    }

    @Override
    public final void onLocate() {
        this.getMapView().onLocationButtonClick();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MapOptions options = MapOptions.getDefaultOptions();
        // Locating goes through MapControlsView and onLocate instead. startDirections shows the
        // location button again, and onDirectionsClosed hides it.
        options.HIDE_LEVELS_CONTROL = true;
        options.HIDE_LOCATION_BUTTON = true;
        options.HIDE_MAP_LABEL = true;
        setMapOptions(options);
        // Created here, before any map load, because onMapLoadFinish and the navigation callbacks
        // read it.
        this.mapKeys = new ArrayList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        LayoutHelper layout = new LayoutHelper(this.getActivity());

        // Add navigation controls
        this.navigationControls = new MapControlsView(this.getActivity());

        // The controls become a full-size overlay added to the map's root view, which must be a
        // ViewGroup for the cast below. Zoom controls are off, and this fragment takes both
        // navigate and locate callbacks.
        this.navigationControls.setNavigateButtons(1);
        this.navigationControls.setZoomControlsVisible(false);
        this.navigationControls.setOnNavigateListener(this);
        this.navigationControls.setOnLocateListener(this);

        ((ViewGroup) root).addView(this.navigationControls, layout.params(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        return root;
    }

    @Override
    public boolean onDirectionsClosed() {
        // Puts the map name back as title, because onMapLoadFinish leaves the title alone while a
        // route is shown, and undoes what startDirections changed.
        this.navigationControls.setTitle(this.getMapView().getMapInfo().name);
        this.navigationControls.setControlsVisible(true);
        MapOptions options = getMapView().getOptions();
        options.HIDE_LOCATION_BUTTON = true;
        setMapOptions(options);
        return super.onDirectionsClosed();
    }

    @Override
    public void onMapLoadFinish() {
        super.onMapLoadFinish();

        // maps that belong to a group can be paged through
        EditorKey groupKey = getMapView().getMapInfo().groupKey;

        // No group: clearing the list disables both arrows.
        if (groupKey == null) {
            this.currentGroupKey = null;
            this.mapKeys.clear();
            this.updateNavigationButtons();
        } else if (!groupKey.equals(this.currentGroupKey)) {
            // Recorded first, so a later load of the same group takes the last branch. This branch
            // leaves mapKeys and the buttons unchanged.
            this.currentGroupKey = groupKey;

            if (this.groupRequest != null) {
                // Only one group request is kept, so the previous one is cancelled before the
                // field is replaced.
                this.groupRequest.cancel();
            }

            // The group key's parent supplies the app id, and the key itself supplies the group
            // id.
            this.groupRequest = new MapInfoGroupRequest.Builder()
                    .setAppId(this.currentGroupKey.getParent().getId())
                    .setGroupId(this.currentGroupKey.getId())
                    .setListener(new MapGroupResponseListener(this))
                    .setErrorListener(new MapGroupErrorListener(this))
                    .build();
            this.groupRequest.sendRequest();
        } else {
            // Same group as before: the list stays, and only the arrows follow the new current
            // map.
            this.updateNavigationButtons();
        }

        // While a route is shown the title is left alone; onDirectionsClosed restores it.
        if (this.getMapView().getRoute() == null) {
            this.navigationControls.setTitle(this.getMapView().getMapInfo().name);
        }
    }

    @Override
    public boolean onMarkerSelect(Marker marker) {
        MapViewFragment$LegacyMarker legacyMarker = (MapViewFragment$LegacyMarker) marker;
        Placemark placemark = legacyMarker.getPlacemark();
        // A placemark linked to another map switches the view to that map in place. Any other
        // placemark is tracked as /<slug>/tap_placemark/<name> and opened only if IntentFactory
        // returns an intent.
        EditorKey mapKey = placemark.getRelatedMapKey();
        if (mapKey != null) {
            this.getMapView().setMapKey(mapKey);
        } else {
            Analytics.track(String.format("/%s/tap_placemark/%s", AppSession.getInstance().config.slug(), placemark.getName()));
            Intent it = IntentFactory.forPlacemark(getActivity(), placemark);
            if (it != null) {
                this.startActivity(it);
            }
        }
        // Returns true on both branches.
        return true;
    }

    @Override
    public void startDirections(DirectionsDestination destination) {
        // navigationControls exists only after onCreateView has run.
        if (this.navigationControls != null) {
            this.navigationControls.setControlsVisible(false);
        }
        MapOptions options = getMapView().getOptions();
        options.HIDE_LOCATION_BUTTON = false;
        getMapView().setOptions(options);
        super.startDirections(destination);
    }
}
