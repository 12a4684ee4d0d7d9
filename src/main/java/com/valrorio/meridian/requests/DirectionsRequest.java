/*
 * Builds a GET path under the app's directions endpoint from the source, the destination, an
 * optional transport type and the destination's exclusions. It then parses the JSON answer into a
 * Route of RouteSteps. The base class runs fetch and parse off the main thread and delivers the
 * result through the two wrapper listeners made in the constructor, which forward to the
 * directions listeners.
 */
package com.valrorio.meridian.requests;

import android.graphics.PointF;
import android.net.Uri;

import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.maps.directions.DirectionsDestination;
import com.valrorio.meridian.maps.directions.DirectionsDestination$MapPoint;
import com.valrorio.meridian.maps.directions.DirectionsDestination$PlacemarkKey;
import com.valrorio.meridian.maps.directions.DirectionsDestination$PlacemarkType;
import com.valrorio.meridian.maps.directions.DirectionsSource;
import com.valrorio.meridian.maps.directions.DirectionsSource$MapPoint;
import com.valrorio.meridian.maps.directions.DirectionsSource$PlacemarkKey;
import com.valrorio.meridian.maps.directions.Route;
import com.valrorio.meridian.maps.directions.RouteStep;
import com.valrorio.meridian.maps.directions.TransportType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the server for the {@link Route} from a source to a destination.
 */
public class DirectionsRequest extends MeridianRequest<Route> {

	private final String appId;
	private final DirectionsSource source;
	private final DirectionsDestination destination;
	private final TransportType transportType;

	/**
	 * Package-private, so code outside this package builds it through DirectionsRequest$Builder.
	 */
	DirectionsRequest(String appId, DirectionsSource source, DirectionsDestination destination,
	                  TransportType transportType, final DirectionsRequest$DirectionsListener listener,
	                  final DirectionsRequest$DirectionsErrorListener errorListener) {
		// The base class only hands over Exceptions to its error listener, so the cast in the
		// error wrapper holds.
		super(new Listener<Route>() {
			@Override
			public void onResponse(Route route) {
				listener.onDirectionsFound(route);
			}
		}, new ErrorListener() {
			@Override
			public void onError(Throwable error) {
				errorListener.onDirectionsError((Exception) error);
			}
		});
		this.appId = appId;
		this.source = source;
		this.destination = destination;
		this.transportType = transportType;
	}

	@Override
	protected String getPath() {
		// Uri.Builder encodes each segment and query value. With no scheme or authority the result
		// starts with "/", which the final substring removes so fetch can add its own slash.
		Uri.Builder uri = new Uri.Builder().appendPath("apps").appendPath(appId).appendPath("directions");
		if (transportType != null) {
			// Sends the constant's name, such as "WALKING".
			uri.appendQueryParameter("transport", transportType.name());
		}
		// Any source that is not a map point must be a placemark key, or the cast throws.
		if (source instanceof DirectionsSource$MapPoint) {
			DirectionsSource$MapPoint point = (DirectionsSource$MapPoint) source;
			appendPoint(uri, "from", point.getMapKey(), point.getPoint());
		} else {
			// Only the placemark's own id is sent; its map and app parents are left out.
			uri.appendQueryParameter("from_placemark", ((DirectionsSource$PlacemarkKey) source).getPlacemarkKey().getId());
		}
		// Each destination kind adds its own parameters: to_map, to_x and to_y, or to_placemark,
		// or to_type.
		if (destination instanceof DirectionsDestination$MapPoint) {
			DirectionsDestination$MapPoint point = (DirectionsDestination$MapPoint) destination;
			appendPoint(uri, "to", point.getMapKey(), point.getPointF());
		} else if (destination instanceof DirectionsDestination$PlacemarkKey) {
			uri.appendQueryParameter("to_placemark", ((DirectionsDestination$PlacemarkKey) destination).getPlacemarkKey().getId());
		} else {
			uri.appendQueryParameter("to_type", ((DirectionsDestination$PlacemarkType) destination).getPlacemarkType());
		}
		// Ids are joined with commas, so keys "p1" and "p2" give exclude=p1,p2. A null or empty
		// list sends no parameter.
		List exclusions = destination.getSearchExclusions();
		if (exclusions != null && !exclusions.isEmpty()) {
			StringBuilder ids = new StringBuilder();
			for (Object key : exclusions) {
				// Each element must be an EditorKey; only its id is sent.
				ids.append(ids.length() > 0 ? "," : "").append(((EditorKey) key).getId());
			}
			uri.appendQueryParameter("exclude", ids.toString());
		}
		// For example, app "a1" with WALKING gives "/apps/a1/directions?transport=WALKING&…", and
		// the leading slash is dropped.
		return uri.build().toString().substring(1);
	}

	/**
	 * Adds three parameters named after the prefix. For "from", from_map carries the map key's id,
	 * and from_x and from_y carry the coordinates as String.valueOf prints them, so 2.5f becomes
	 * "2.5".
	 */
	private static void appendPoint(Uri.Builder uri, String prefix, EditorKey mapKey, PointF point) {
		uri.appendQueryParameter(prefix + "_map", mapKey.getId())
			.appendQueryParameter(prefix + "_x", String.valueOf(point.x))
			.appendQueryParameter(prefix + "_y", String.valueOf(point.y));
	}

	@Override
	protected Route parse(String body) throws JSONException {
		// The body must be an object with a "steps" array. A missing array, or a step without
		// distance or instructions, throws JSONException, which reaches the error listener. An
		// empty array gives a Route with no steps.
		JSONArray array = new JSONObject(body).getJSONArray("steps");
		List<RouteStep> steps = new ArrayList<RouteStep>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject step = array.getJSONObject(i);
			steps.add(new RouteStep(step.getDouble("distance"), step.getString("instructions")));
		}
		return new Route(steps);
	}
}
