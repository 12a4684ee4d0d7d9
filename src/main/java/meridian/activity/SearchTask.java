/*
 * Runs a search off the main thread. doInBackground takes the query from the first parameter, asks
 * the server and turns the answer into one list of items. onPostExecute then runs on the main
 * thread, hides the activity's status overlay and hands the results, or null on failure, to the
 * activity.
 */
package meridian.activity;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import meridian.model.AppSession;
import meridian.model.DirectionsPoint;
import meridian.model.SearchHeaderItem;
import meridian.model.SearchItem;
import meridian.model.SearchResult;
import meridian.model.SearchResults;
import meridian.model.SearchSectionItem;
import meridian.util.ResponseParser;
import meridian.view.StatusOverlay;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The server search for a query, run with (query, legacyMode); the activity shows its results, or
 * no matches when it fails. The server has one search for legacy and other sessions.
 */
final class SearchTask extends AsyncTask<Object, Void, SearchResults> {

	final SearchActivity activity;

	SearchTask(SearchActivity activity) {
		this.activity = activity;
	}

	/** The server's answer for the query: results, sections (placemark types) and pages. */
	static JSONObject request(String query) throws Exception {
		// Needs an open session for the app id; the id and query are URI-encoded, so "a b" becomes
		// "a%20b".
		return ResponseParser.get(String.format("apps/%s/search?q=%s",
				Uri.encode(AppSession.getInstance().config.id), Uri.encode(query)));
	}

	@Override
	protected SearchResults doInBackground(Object... params) {
		String query = (String) params[0];
		try {
			JSONObject answer = request(query);
			List<SearchItem> items = new ArrayList<SearchItem>();
			// The list keeps the answer's order by kind: all sections, then results, then pages.
			JSONArray array = answer.getJSONArray("sections");
			for (int i = 0; i < array.length(); i++) {
				JSONObject section = array.getJSONObject(i);
				JSONArray points = section.getJSONArray("destinations");
				List<DirectionsPoint> destinations = new ArrayList<DirectionsPoint>();
				for (int j = 0; j < points.length(); j++) {
					destinations.add(new DirectionsPoint(points.getJSONObject(j)));
				}
				items.add(new SearchSectionItem(section.getString("title"), section.getString("action"),
						section.getJSONObject("data").toString(), destinations));
			}
			array = answer.getJSONArray("results");
			for (int i = 0; i < array.length(); i++) {
				items.add(new SearchResult(array.getJSONObject(i)));
			}
			array = answer.getJSONArray("pages");
			for (int i = 0; i < array.length(); i++) {
				items.add(new SearchHeaderItem(array.getJSONObject(i).getString("title"),
						Uri.parse("meridian://app/pages/" + Uri.encode(array.getJSONObject(i).getString("id")))));
			}
			return new SearchResults(query, items);
		} catch (Exception e) {
			// A missing array or field fails the whole search, not just that item.
			Log.e(SearchActivity.TAG, "Search failed", e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(SearchResults results) {
		StatusOverlay.hide(activity.frame);
		activity.showResults(results);
	}
}
