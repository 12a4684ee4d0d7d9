package meridian.model;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.requests.MeridianRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The running app's data, read from the app bundle (the assets' appdata.json and the files it
 * names).
 */
public class AppSession {

	public static final String BUNDLE_FILE = "appdata.json";

	private static AppSession instance;

	/** The app's identity. config and app are the same object under two names. */
	public static class Config {
		public String id;
		public String name;
		public boolean directSuggestions;
		String slug;

		public String slug() {
			return slug;
		}

		public String getAppId() {
			return id;
		}
	}

	public static class Theme {
		public int tintColor;
		int backgroundColor;

		public Drawable backgroundDrawable() {
			return new ColorDrawable(backgroundColor);
		}
	}

	public final Context context;
	public final Config config = new Config();
	public final Config app = config;
	public final Theme theme = new Theme();
	public boolean legacyMode;
	public final Map<String, String> settings = new HashMap<String, String>();
	/** Placemark id to its point, for search suggestions and directions. */
	public final Map<String, DirectionsPoint> placemarks = new HashMap<String, DirectionsPoint>();
	public final Map<String, TemplateDefinition> templates = new HashMap<String, TemplateDefinition>();
	/** The map the app opens first. */
	public EditorKey mapKey;
	/** The user's position as the positioning stand-in reports it; null until it does. */
	CurrentLocation currentLocation;
	/** Where the bundle says the user stands (positioning stand-in). */
	public CurrentLocation bundleLocation;

	AppSession(Context context, JSONObject json) throws JSONException {
		this.context = context;
		config.id = json.getString("id");
		config.name = json.getString("name");
		config.slug = json.getString("slug");
		config.directSuggestions = json.optBoolean("direct_suggestions");
		legacyMode = json.optBoolean("legacy");
		theme.tintColor = Color.parseColor(json.getJSONObject("theme").getString("tint"));
		theme.backgroundColor = Color.parseColor(json.getJSONObject("theme").getString("background"));
		EditorKey appKey = new EditorKey(config.id);
		mapKey = new EditorKey(json.getString("map"), appKey);
		JSONObject location = json.getJSONObject("location");
		bundleLocation = new CurrentLocation(new EditorKey(location.getString("map"), appKey),
				(float) location.getDouble("x"), (float) location.getDouble("y"));
		JSONObject object = json.getJSONObject("settings");
		for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
			String key = keys.next();
			settings.put(key, object.getString(key));
		}
		object = json.getJSONObject("placemarks");
		for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
			String key = keys.next();
			placemarks.put(key, new DirectionsPoint(object.getJSONObject(key)));
		}
		object = json.getJSONObject("templates");
		for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
			String key = keys.next();
			templates.put(key, new TemplateDefinition(key, object.getJSONObject(key)));
		}
	}

	/**
	 * The current session, or null when none was opened.
	 */
	public static AppSession getInstance() {
		return instance;
	}

	public static AppSession getSession() {
		return instance;
	}

	/**
	 * The current session, opened from the app bundle when there is none.
	 */
	public static synchronized AppSession getSession(Context context) {
		if (instance == null) {
			try {
				InputStream in = context.getAssets().open(BUNDLE_FILE);
				instance = new AppSession(context.getApplicationContext(), new JSONObject(new String(MeridianRequest.readAll(in), "UTF-8")));
			} catch (IOException | JSONException e) {
				throw new IllegalStateException("The app bundle cannot be read", e);
			}
		}
		return instance;
	}

	/** Closes the session; getInstance() answers null until one is opened again. */
	public static synchronized void close() {
		instance = null;
	}

	public CurrentLocation getCurrentLocation() {
		return currentLocation;
	}

	public void setCurrentLocation(CurrentLocation location) {
		currentLocation = location;
	}

	/**
	 * Drops the files taken out of the bundle, so that each is read from it again.
	 */
	public void refresh() {
		delete(new File(context.getFilesDir(), "bundle"));
	}

	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}

	/**
	 * A file of the app bundle on disk, taken out of the bundle on first use.
	 */
	public File getFile(String path) {
		File file = new File(new File(context.getFilesDir(), "bundle"), path);
		if (!file.exists()) {
			try {
				file.getParentFile().mkdirs();
				InputStream in = context.getAssets().open(path);
				OutputStream out = new FileOutputStream(file);
				out.write(MeridianRequest.readAll(in));
				out.close();
			} catch (IOException e) {
				// A path that the bundle lacks stays missing.
			}
		}
		return file;
	}

	/**
	 * Digest of the app id and the installed package, which the templates get as "apphash".
	 */
	public static byte[] getAppHash(String appId, Context context) {
		try {
			return MessageDigest.getInstance("SHA-1").digest((appId + ":" + context.getPackageName()).getBytes("UTF-8"));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Images are loaded per view; there is no shared cache to give them back to.
	 */
	public void releaseImage(Uri uri) {
	}
}
