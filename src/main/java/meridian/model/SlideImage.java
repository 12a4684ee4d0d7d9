package meridian.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * One image of a slideshow that a template page asks for: its URL and caption.
 */
public class SlideImage implements Serializable {

	public final String url;
	public final String caption;

	public SlideImage(JSONObject json) throws JSONException {
		url = json.getString("url");
		caption = json.optString("caption");
	}
}
