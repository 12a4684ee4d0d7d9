package meridian.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * One of the app's HTML templates: a file of the app bundle, its title and its background.
 */
public class TemplateDefinition implements Serializable {

	public String id;
	public String title;
	/** Bundle path of a tiled background image; empty for none. */
	public String patternPath;
	public String backgroundColor;
	String path;

	public TemplateDefinition(String id, JSONObject json) throws JSONException {
		this.id = id;
		title = json.getString("title");
		path = json.getString("path");
		patternPath = json.optString("pattern");
		backgroundColor = json.optString("background", "#ffffff");
	}

	public String getPath() {
		return path;
	}
}
