package meridian.model;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A point to get directions to or from: a placemark, or a spot on a map.
 */
public class DirectionsPoint implements Serializable {

	public String id;
	public String placemarkId;
	public String mapId;
	public String name;
	public float x;
	public float y;

	public DirectionsPoint() {
	}

	public DirectionsPoint(JSONObject json) {
		id = json.optString("id", null);
		placemarkId = json.optString("placemark_id", id);
		mapId = json.optString("map_id", null);
		name = json.optString("name", null);
		x = (float) json.optDouble("x", 0);
		y = (float) json.optDouble("y", 0);
	}
}
