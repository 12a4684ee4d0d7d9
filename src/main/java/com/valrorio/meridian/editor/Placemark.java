/*
 * Builds a read-only placemark from one object of the server's placemark JSON. Its key chains
 * placemark, then map, then app, from the object's "map" field and the given app id.
 */
package com.valrorio.meridian.editor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A placemark of a map, read from the server's placemark JSON.
 */
public class Placemark {

	private final EditorKey key;
	private final float x;
	private final float y;
	private final String name;
	private final String type;
	private final EditorKey relatedMapKey;

	public Placemark(JSONObject json, String appId) throws JSONException {
		EditorKey appKey = new EditorKey(appId);
		// A missing "id", "map", "x" or "y" throws JSONException. A missing "name" or "type"
		// becomes null instead.
		key = new EditorKey(json.getString("id"), new EditorKey(json.getString("map"), appKey));
		x = (float) json.getDouble("x");
		y = (float) json.getDouble("y");
		name = json.optString("name", null);
		type = json.optString("type", null);
		// The related map gets the same app parent, so it equals a map key built from the same two
		// ids.
		relatedMapKey = json.has("related_map") ? new EditorKey(json.getString("related_map"), appKey) : null;
	}

	public EditorKey getKey() {
		return key;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	/** The map this placemark leads to, or null. */
	public EditorKey getRelatedMapKey() {
		return relatedMapKey;
	}
}
