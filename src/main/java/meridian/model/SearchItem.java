package meridian.model;

import android.net.Uri;

/**
 * A row of the search screen.
 */
public abstract class SearchItem {

	/** The second line of the row; empty when there is none. */
	public String subtitle = "";

	public abstract String getTitle();

	/** The arrow at the end of a row that opens more (the same art either way). */
	public int getDisclosureIcon(boolean highlighted) {
		return android.R.drawable.ic_media_play;
	}

	/** Where directions to this item lead; null when it is no place. */
	public DirectionsPoint directionsPoint() {
		return null;
	}

	/** The app link that this item opens (the app's items have one link either way). */
	public Uri uri(boolean legacy) {
		return null;
	}
}
