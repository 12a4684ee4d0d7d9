/*
 * Answers the search dialog's suggestion queries. query takes the typed text from the URI, asks
 * the server through SearchTask.request and adds one row per result, with its URI as intent data
 * and its JSON as extra data. Writes are refused.
 */
package meridian.activity;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.Log;

import org.json.JSONArray;

import meridian.model.AppSession;
import meridian.model.SearchResult;

/**
 * The search dialog's suggestions (searchable.xml): a row for each result of the server's search
 * for the typed text, which opens as the result's app link with its JSON.
 */
public class SearchSuggestionProvider extends ContentProvider {

	@Override
	public boolean onCreate() {
		return true;
	}

	/** The typed text is the last segment of .../search_suggest_query/TEXT. */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		MatrixCursor cursor = new MatrixCursor(new String[] {BaseColumns._ID, SearchManager.SUGGEST_COLUMN_TEXT_1,
				SearchManager.SUGGEST_COLUMN_TEXT_2, SearchManager.SUGGEST_COLUMN_INTENT_DATA,
				SearchManager.SUGGEST_COLUMN_INTENT_EXTRA_DATA});
		// Opens the session from the bundle if needed, since SearchTask.request reads the app id
		// from AppSession.getInstance().
		AppSession.getSession(getContext());
		try {
			// Example: .../search_suggest_query/cafe searches for "cafe"; a URI without a text
			// segment searches for the empty string.
			JSONArray results = SearchTask.request(uri.getPathSegments().size() > 1 ? uri.getLastPathSegment() : "").getJSONArray("results");
			for (int i = 0; i < results.length(); i++) {
				SearchResult result = new SearchResult(results.getJSONObject(i));
				// The row id is the result's index in the answer.
				cursor.addRow(new Object[] {i, result.getTitle(), result.subtitle, result.uri(false), results.getJSONObject(i)});
			}
		} catch (Exception e) {
			// Any failure is logged, and the rows already added are still returned.
			Log.e(SearchActivity.TAG, "Suggestions failed", e);
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return SearchManager.SUGGEST_MIME_TYPE;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}
}
