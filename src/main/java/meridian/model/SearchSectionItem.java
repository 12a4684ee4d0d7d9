package meridian.model;

import java.util.List;

/**
 * A row that runs the search screen again with an action (e.g. "meridian.GetDirections") on the
 * result JSON in data.
 */
public class SearchSectionItem extends SearchItem {

	public final String title;
	public final String action;
	public final String data;
	public final List destinations;

	public SearchSectionItem(String title, String action, String data, List destinations) {
		this.title = title;
		this.action = action;
		this.data = data;
		this.destinations = destinations;
	}

	@Override
	public String getTitle() {
		return title;
	}
}
