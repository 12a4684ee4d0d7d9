package meridian.model;

import android.net.Uri;

/**
 * A titled row that opens an app link.
 */
public class SearchHeaderItem extends SearchItem {

	public final String title;
	public final Uri link;

	public SearchHeaderItem(String title, Uri link) {
		this.title = title;
		this.link = link;
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public Uri uri(boolean legacy) {
		return link;
	}
}
