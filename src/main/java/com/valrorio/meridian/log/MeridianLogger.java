package com.valrorio.meridian.log;

import android.util.Log;

/**
 * Logs to android.util.Log under a tag, prefixed with the feature it belongs to.
 */
public class MeridianLogger {

	private final String tag;
	private final MeridianLogger$Feature feature;

	private MeridianLogger(String tag, MeridianLogger$Feature feature) {
		this.tag = tag;
		this.feature = feature;
	}

	public static MeridianLogger forTag(String tag) {
		return new MeridianLogger(tag, null);
	}

	public MeridianLogger andFeature(MeridianLogger$Feature feature) {
		return new MeridianLogger(tag, feature);
	}

	public void d(String message) {
		Log.d(tag, feature == null ? message : "[" + feature + "] " + message);
	}
}
