package meridian.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

import meridian.model.AppSession;

/**
 * Reads the app bundle's settings and placemark type icons.
 */
public final class SettingsUtil {

	private SettingsUtil() {
	}

	/** The icon of a placemark type, icons/TYPE.png in the bundle; null when it has none. */
	public static Bitmap loadBitmap(Context context, String type) {
		try {
			InputStream in = context.getAssets().open("icons/" + type + ".png");
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
	}

	public static String getSetting(Context context, String name) {
		return AppSession.getSession(context).settings.get(name);
	}
}
