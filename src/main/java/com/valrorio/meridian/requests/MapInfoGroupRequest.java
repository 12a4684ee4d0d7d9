/*
 * Fetches the maps of one group and parses each array element into a MapInfo under the builder's
 * app id. The request keeps the builder itself and reads its ids only when the path is built on
 * the worker thread. So changing the builder after build() still changes that request's path.
 */
package com.valrorio.meridian.requests;

import com.valrorio.meridian.maps.MapInfo;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the server for the maps of a group.
 */
public class MapInfoGroupRequest extends MeridianRequest<List<MapInfo>> {

	private final Builder builder;

	MapInfoGroupRequest(Builder builder) {
		super(builder.listener, builder.errorListener);
		this.builder = builder;
	}

	@Override
	protected String getPath() {
		// Ids are inserted unencoded: app "a1" and group "g1" give "apps/a1/groups/g1/maps".
		return "apps/" + builder.appId + "/groups/" + builder.groupId + "/maps";
	}

	@Override
	protected List<MapInfo> parse(String body) throws JSONException {
		// The body must be a JSON array; an empty array gives an empty list, and a malformed
		// element throws.
		JSONArray array = new JSONArray(body);
		List<MapInfo> maps = new ArrayList<>();
		for (int i = 0; i < array.length(); i++) {
			maps.add(new MapInfo(array.getJSONObject(i), builder.appId));
		}
		return maps;
	}

	/** Builder for the {@link MapInfoGroupRequest} class. */
	public static class Builder {

		String appId;
		String groupId;
		Listener<List<MapInfo>> listener;
		ErrorListener errorListener;

		public Builder setAppId(String appId) {
			this.appId = appId;
			return this;
		}

		public Builder setGroupId(String groupId) {
			this.groupId = groupId;
			return this;
		}

		public Builder setListener(Listener<List<MapInfo>> listener) {
			this.listener = listener;
			return this;
		}

		public Builder setErrorListener(ErrorListener errorListener) {
			this.errorListener = errorListener;
			return this;
		}

		public MapInfoGroupRequest build() {
			return new MapInfoGroupRequest(this);
		}
	}
}
