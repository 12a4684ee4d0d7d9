package meridian.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A content page of the app, as the server's pages/{id} answers it.
 */
public class Page {

	public final String id;
	public final String title;
	public final String body;

	public Page(JSONObject json) throws JSONException {
		id = json.getString("id");
		title = json.getString("title");
		body = json.getString("body");
	}
}
