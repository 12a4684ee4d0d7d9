package com.valrorio.meridian.maps;

import com.valrorio.meridian.editor.EditorKey;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A map's key, name, level and group (null outside any group), read from the server's JSON.
 */
public class MapInfo {

	public final EditorKey key;
	public final String name;
	public final int level;
	public final EditorKey groupKey;

	public MapInfo(JSONObject json, String appId) throws JSONException {
		EditorKey appKey = new EditorKey(appId);
		key = new EditorKey(json.getString("id"), appKey);
		name = json.optString("name");
		level = json.optInt("level");
		groupKey = json.has("group") ? new EditorKey(json.getString("group"), appKey) : null;
	}
}
