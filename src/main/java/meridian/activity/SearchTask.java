package meridian.activity;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import meridian.model.AppSession;
import meridian.model.SearchItem;
import meridian.model.SearchResult;
import meridian.model.SearchResults;
import meridian.util.ResponseParser;
import meridian.view.StatusOverlay;

import org.json.JSONArray;

/**
 * The server search for a query, run with (query, legacyMode); the activity shows its results, or
 * no matches when it fails. The server has one search for legacy and other sessions.
 */
final class SearchTask extends AsyncTask<Object, Void, SearchResults> {

	final SearchActivity activity;

	SearchTask(SearchActivity activity) {
		this.activity = activity;
	}

	@Override
	protected SearchResults doInBackground(Object... params) {
		String query = (String) params[0];
		try {
			JSONArray results = ResponseParser.get(String.format("apps/%s/search?q=%s",
					Uri.encode(AppSession.getInstance().config.id), Uri.encode(query))).getJSONArray("results");
			List<SearchItem> items = new ArrayList<SearchItem>();
			for (int i = 0; i < results.length(); i++) {
				items.add(new SearchResult(results.getJSONObject(i)));
			}
			return new SearchResults(query, items);
		} catch (Exception e) {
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
