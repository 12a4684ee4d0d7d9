package meridian.model;

import org.json.JSONObject;

/**
 * More about a search result, from the server's results/{key} JSON.
 */
public class SearchResultDetails {

	public final String title;
	public final String description;
	public final String phone;

	public SearchResultDetails(JSONObject json) {
		title = json.optString("title");
		description = json.optString("description");
		phone = json.optString("phone");
	}
}
