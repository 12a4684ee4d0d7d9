package meridian.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The items found for a query. The pending results are the app bundle's placemarks whose name
 * holds the query (ignoring case), by name.
 */
public class SearchResults {

	public final String query;
	public final List<SearchItem> items;

	public SearchResults(String query) {
		this(query, false);
	}

	public SearchResults(String query, boolean pickingDestination) {
		this(query, new ArrayList<SearchItem>());
		String text = query.toLowerCase(Locale.ROOT);
		for (DirectionsPoint point : AppSession.getInstance().placemarks.values()) {
			if (point.name != null && point.name.toLowerCase(Locale.ROOT).contains(text)) {
				items.add(new SearchResult(point));
			}
		}
		Collections.sort(items, (a, b) -> a.getTitle().compareToIgnoreCase(b.getTitle()));
	}

	public SearchResults(String query, List<SearchItem> items) {
		this.query = query;
		this.items = items;
	}

	/** A copy holding the first n items. */
	public SearchResults limit(int n) {
		return new SearchResults(query, new ArrayList<SearchItem>(items.subList(0, Math.min(n, items.size()))));
	}
}
