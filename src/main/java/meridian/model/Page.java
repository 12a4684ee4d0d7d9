package meridian.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A content page of the app, as the server's pages/{id} answers it.
 */
public class Page {

	public final String id;

	public Page(JSONObject json) throws JSONException {
		id = json.getString("id");
	}
}
