package meridian.model;

import android.net.Uri;

import org.json.JSONObject;

/**
 * A placemark found by a search, from the server's result JSON or from the app bundle.
 */
public class SearchResult extends SearchItem {

	public String key;
	public String id;
	public String title;
	public String group;
	public String facilityId;
	public boolean isFacility;
	public Uri imageUri;
	/** Loaded from the server after the row shows; null until then. */
	public SearchResultDetails details;
	final DirectionsPoint point;

	public SearchResult(JSONObject json) {
		key = json.optString("key", null);
		id = json.optString("id", null);
		title = json.optString("title");
		subtitle = json.optString("subtitle");
		group = json.optString("group", null);
		facilityId = json.optString("facility_id", null);
		isFacility = json.optBoolean("facility");
		String image = json.optString("image", null);
		imageUri = image == null ? null : Uri.parse(image);
		point = new DirectionsPoint(json);
		point.mapId = json.optString("map", point.mapId);
	}

	/** A result for a placemark of the app bundle. */
	public SearchResult(DirectionsPoint placemark) {
		key = "placemark:" + placemark.id;
		id = placemark.id;
		title = placemark.name;
		point = placemark;
	}

	/** Results of one key are one place, so a pending result's loaded details find the server's row. */
	@Override
	public boolean equals(Object o) {
		return o == this || key != null && o instanceof SearchResult && key.equals(((SearchResult) o).key);
	}

	@Override
	public int hashCode() {
		return key == null ? 0 : key.hashCode();
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public DirectionsPoint directionsPoint() {
		return point;
	}

	@Override
	public Uri uri(boolean legacy) {
		return Uri.parse("meridian://app/placemarks/" + Uri.encode(id));
	}
}
