package meridian.model;

import org.json.JSONObject;

/**
 * More about a search result, from the server's results/{key} JSON.
 */
public class SearchResultDetails {

	public final String description;

	public SearchResultDetails(JSONObject json) {
		description = json.optString("description");
	}
}
