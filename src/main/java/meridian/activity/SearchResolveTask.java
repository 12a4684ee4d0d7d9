package meridian.activity;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import meridian.c.SearchResultRow;
import meridian.model.SearchResult;
import meridian.model.SearchResultDetails;
import meridian.util.ResponseParser;

final class SearchResolveTask extends AsyncTask<SearchResult, Void, SearchResult> {

	final SearchActivity activity;
	
	SearchResolveTask(SearchActivity activity) {
		this.activity=activity;
	}
	
	private static SearchResult loadResult(SearchResult... result) {
		try {
			result[0].details = new SearchResultDetails(ResponseParser.parse(result[0].key));
			return result[0];
		}
		catch (Exception ex) {
			Log.e(SearchActivity.TAG, "Error", ex);
			return null;
		}
	}

	protected final SearchResult doInBackground(SearchResult[] objects) {
		return loadResult(objects);
	}

	protected final void onPostExecute(SearchResult result) {
		if (result != null) {
			
			// Find position
			int position = activity.searchResults.items.indexOf(result);
			ListView listView = activity.getListView();
			View view = listView.getChildAt(position - listView.getFirstVisiblePosition());
			
			if (view != null && view instanceof SearchResultRow) {					
				// Set the updated search result object here.
				SearchResultRow searchResultView = (SearchResultRow)view;
				searchResultView.getDecorator().setResult(result);
			}
			
			// Don't forget to remove the task when done with it
			activity.resultsCache.remove(result.key);
		} else {
			// Failed: forget the task, so the row asks again when it is next shown.
			activity.resultsCache.values().remove(this);
		}
	}
}
