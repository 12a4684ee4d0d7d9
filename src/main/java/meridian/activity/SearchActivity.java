/*
 * Lists search results and sends the chosen one to another screen. onCreate and onNewIntent both
 * pass their intent to handleIntent, which picks a route. With direct suggestions on, a non-search
 * intent is a tapped suggestion: this activity finishes and opens its target. ACTION_SEARCH builds
 * results for the query, shown at once or while a SearchTask runs, and ACTION_VIEW opens a chosen
 * URI. searchResults backs the list, which onListItemClick reads by row position, and a
 * destinationSet from APP_DATA makes selections open directions.
 */
package meridian.activity;

import android.app.ListActivity;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import meridian.layout.HeaderFrameLayout;
import meridian.model.AppSession;
import meridian.model.DirectionsPoint;
import meridian.model.SearchItem;
import meridian.model.SearchResult;
import meridian.model.SearchResults;
import meridian.model.SearchSectionItem;
import com.valrorio.meridian.R;
import meridian.util.Analytics;
import meridian.util.AppConfig;
import meridian.util.LifecycleTracker;
import meridian.view.HeaderView;
import meridian.view.MessageOverlay;
import meridian.view.StatusOverlay;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists search results and opens the selected one.
 */
public class SearchActivity extends ListActivity   {

    final static String TAG = SearchActivity.class.getSimpleName();

    public static boolean isSearchEnabled() {
        return true;
    }

    /**
     * Pressed maps to black and every other state to white. The empty state set matches any state,
     * so it must come last.
     */
    final static ColorStateList tintColors = new ColorStateList(new int[][]{
            new int[]{android.R.attr.state_pressed},
            new int[0]
    }, new int[]{
            Color.BLACK,
            Color.WHITE
    });

    private HeaderView header;
    FrameLayout frame;
    /**
     * Results behind the current adapter. onListItemClick indexes this by row position, so it
     * changes only together with the adapter, as in showResults.
     */
    SearchResults searchResults;
    /**
     * Results built for the current query; shown in full, or limited while a SearchTask runs.
     */
    SearchResults pendingResults;
    SearchTask searchTask;
    /**
     * Set only from a destinationSet in APP_DATA and not cleared by a later intent without one.
     * While set, choosing a result opens directions instead of the result.
     */
    List destinationSet;

    /* This was set from user input */
    private String query;

    /**
     * Replaced by a new empty map for each ACTION_SEARCH intent.
     */
    Map<String, SearchResolveTask> resultsCache;

    private HeaderFrameLayout layout;

    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver closeReceiver = new SearchFinishReceiver(this);

    /**
     * Handles a search, view or directions intent.
     * @return false when another activity was started in place of this one
     */
    private boolean handleIntent(Intent intent) {

        // Both callers in this class ignore the returned value.
        boolean success = true;

        // With directSuggestions on, any non-search intent is a tapped suggestion. Its result
        // arrives as JSON in SearchManager.EXTRA_DATA_KEY. This activity finishes and hands off to
        // another.
        if (AppSession.getInstance().config.directSuggestions && !Intent.ACTION_SEARCH.equals(intent.getAction())) {
            // finish only marks the activity to close, so the activities started below still
            // launch and this one does not stay behind them.
            this.finish();
            String json = (String) intent.getSerializableExtra(SearchManager.EXTRA_DATA_KEY);
            try {
                JSONObject data = new JSONObject(json);
                SearchResult fakeResult = new SearchResult(data);

                if (Intent.ACTION_VIEW.equals(intent.getAction())) {
                    if (fakeResult.isFacility) {
                        // isFacility is already true here, so only the group decides. Grouped
                        // facilities open the facility; others open directions to the result's id.
                        boolean isGroupedFacility = fakeResult.isFacility && fakeResult.group != null;
                        if (isGroupedFacility) {
                            Log.d(TAG, "item is groupedFacility "+fakeResult.facilityId);
                            Intent it = IntentFactory.forFacility(AppSession.getInstance(), fakeResult.facilityId);
                            this.startActivity(it);
                        } else {
                            DirectionsPoint destination = new DirectionsPoint();
                            destination.id = fakeResult.id;
                            Intent it = IntentFactory.forDirectionsPoint(AppSession.getInstance(), destination);
                            this.startActivity(it);
                        }
                    } else {
                        Intent it = IntentFactory.forSearchResult(getApplicationContext(), fakeResult);
                        this.startActivity(it);
                    }
                } else if ("meridian.GetDirections".equals(intent.getAction())) {
                    DirectionsPoint destination = new DirectionsPoint();
                    destination.id = fakeResult.id;

                    // The destination set and directions type come from the app_data bundle, if any.
                    Bundle appData = intent.hasExtra(SearchManager.APP_DATA) ? intent.getBundleExtra(SearchManager.APP_DATA) : Bundle.EMPTY;
                    List destinationList = (List) appData.getSerializable("destinationSet");
                    String directionsType = appData.getString("destinationType");
                    Intent it = DirectionsActivity.createIntent(AppSession.getInstance(), destination, destinationList, directionsType);

                    this.startActivity(it);
                }
            } catch (JSONException e) {
                Log.e(TAG, "Error parsing JSON", e);
            }
            // Every suggestion path, including a JSON parse failure, returns false because the
            // activity has already finished.
            success = false;

        } else if (Intent.ACTION_SEARCH.equals(intent.getAction())) {

            Uri intentData = intent.getData();

            Bundle appData = intent.getBundleExtra(SearchManager.APP_DATA);
            if (appData != null) {
                Serializable destinations = appData.getSerializable("destinationSet");
                if (destinations != null && destinations instanceof List) {
                    this.destinationSet = (List) destinations;
                }
            }

            if (intentData != null) {
                // A data URI takes precedence over the QUERY extra.
                this.query = intentData.toString();
            } else {
                this.query = intent.getStringExtra(SearchManager.QUERY);
            }

            Log.d(TAG, "Query: " + this.query);

            if (this.searchTask != null) {
                // Only one search runs at a time; a new query cancels the previous task.
                this.searchTask.cancel(true);
                this.searchTask = null;
            }

            // Empties the list at once; with nothing to show, the no-matches message for the new
            // query appears until results are set.
            this.showResults(null);

            // The query is URI-encoded in the tracked path, so "coffee shop" becomes
            // coffee%20shop.
            Analytics.track(String.format("/%s/search/%s", AppSession.getInstance().config.slug(), Uri.encode(this.query)));

            // The two-argument constructor is chosen whenever a destination set is present.
            if (this.destinationSet != null) {
                this.pendingResults = new SearchResults(this.query, true);
            } else {
                this.pendingResults = new SearchResults(this.query);
            }

            this.resultsCache = new HashMap<String, SearchResolveTask>();

            boolean hasSearchUrl = AppSession.getInstance().settings.get("search_url") != null;

            // The task runs in legacy mode, or when a search_url setting exists and no destination
            // is being picked. Meanwhile limit(3) of the pending results are shown under a
            // searching label. Otherwise the pending results are shown in full and no task starts.
            if ((hasSearchUrl && this.destinationSet == null) || AppSession.getInstance().legacyMode) {
                this.showResults(this.pendingResults.limit(3));
                this.searchTask = (SearchTask) new SearchTask(this).execute(
                        this.query, AppSession.getInstance().legacyMode);
                StatusOverlay.show(this.frame, StatusOverlay.STYLE_LABEL).getLabel().setText(R.string.mr_search_searching);
            } else {
                this.showResults(this.pendingResults);
            }
        } else if (Intent.ACTION_VIEW.equals(intent.getAction())) {

            Uri intentData = intent.getData();

            if (intentData != null) {
                String paths = intentData.getEncodedPath();
                String query = intentData.getEncodedQuery();
                if (query != null) {
                    // Keeps the query in the tracked path: path /placemarks/12 with query to=7
                    // gives /placemarks/12?to=7.
                    paths = paths + "?" + query;
                }
                Analytics.track(String.format("/%s/search/selected/%s", AppSession.getInstance().config.slug(), paths));
            }

            Bundle appData = intent.getBundleExtra(SearchManager.APP_DATA);
            if (appData != null) {
                Serializable destinations = appData.getSerializable("destinationSet");
                if (destinations != null && destinations instanceof List) {
                    this.destinationSet = (List) destinations;
                }
            }

            // Picking a destination: a placemarks/<id> URI resolves through the session placemarks
            // and falls back to the "to" query parameter. An unresolved or missing URI finishes the
            // activity.
            if (this.destinationSet != null) {
                // Uri.EMPTY has no path segments, so a missing URI leaves destination null and the
                // activity finishes.
                List<String> paths = (intentData == null ? Uri.EMPTY : intentData).getPathSegments();
                DirectionsPoint destination = null;
                // For placemarks/12?to=7, placemark 12 is looked up first, and 7 only if 12 is not
                // in the session. intentData cannot be null inside this block, because Uri.EMPTY
                // has no segments.
                if (paths.size() == 2 && paths.get(0).compareTo("placemarks") == 0) {
                    destination = AppSession.getInstance().placemarks.get(paths.get(1));
                    if (destination == null) {
                        String toId = intentData.getQueryParameter("to");
                        if (toId != null) {
                            destination = AppSession.getInstance().placemarks.get(toId);
                        }
                    }
                }
                if (destination == null) {
                    this.finish();
                    success = false;
                } else {
                    // success is false either way: the activity finished, or directions were
                    // started over it.
                    Intent it = DirectionsActivity.createIntent(AppSession.getInstance(), destination, this.destinationSet, null);
                    startActivity(it);
                    success = false;
                }
            } else if (intentData != null) {
                // Without a destination set, the URI goes to IntentFactory; when no intent comes
                // back, the failure is only logged.
                Intent launchIntent = IntentFactory.forUri(getApplicationContext(), intentData);
                if (launchIntent != null) {
                    List<String> paths = intentData.getPathSegments();
                    if (paths.size() == 2 && paths.get(0).compareTo("placemarks") == 0) {
                        DirectionsPoint destination = AppSession.getInstance().placemarks.get(paths.get(1));
                        if (destination == null) {
                            String toId = intentData.getQueryParameter("to");
                            if (toId != null) {
                                destination = AppSession.getInstance().placemarks.get(toId);
                            }
                        }
                    }
                    startActivity(launchIntent);
                } else {
                    Log.d(TAG, "Failed to create intent for search suggestion.");
                }
            }
        }

        return success;
    }

    final void showResults(SearchResults results) {
        this.searchResults = results;

        // An empty result set is treated the same as null.
        if (this.searchResults != null && this.searchResults.items.size() > 0) {
            MessageOverlay.hide(this.frame);
            // Each new result set gets a new adapter.
            setListAdapter(new SearchResultAdapter(this, this));
        } else {
            setListAdapter(null);

            // The format string gets the app name first and the query second.
            MessageOverlay.show(
                    this.frame,
                    MessageOverlay.STYLE_DEFAULT,
                    String.format(Locale.getDefault(),
                            this.getString(R.string.mr_search_no_matches_for),
                            AppSession.getInstance().config.name,
                            this.query));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Lifecycle tracking runs only when AppConfig.trackActivities is on.
        if (AppConfig.trackActivities) LifecycleTracker.getInstance(this).activityCreated(this);

        IntentFilter appClosedFilter = new IntentFilter();
        appClosedFilter.addAction(LifecycleTracker.ACTION_APP_CLOSED);
        // Registered before the intent is handled, so LifecycleTracker.ACTION_APP_CLOSED is
        // received from the start.
        registerReceiver(this.closeReceiver, appClosedFilter);

        Intent intent = this.getIntent();

        this.layout = new HeaderFrameLayout(this);
        this.setContentView(layout);

        this.header = this.layout.getHeader();
        this.header.setTint(AppSession.getInstance());
        this.header.setTitle(this.getString(R.string.mr_header_search));
        this.header.setSearchButtonVisible(true);

        // frame must be set before handleIntent, because showResults and the status overlay draw
        // into it.
        this.frame = this.layout.getFrame();

        this.handleIntent(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (AppConfig.trackActivities) LifecycleTracker.getInstance(this).activityDestroyed(this);

        this.unregisterReceiver(this.closeReceiver);
        if (this.searchTask != null) {
            // A search still running is cancelled, with interruption allowed.
            this.searchTask.cancel(true);
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // position indexes the list currently held in searchResults.
        SearchItem item = this.searchResults.items.get(position);
        Intent launchIntent;
        if (item instanceof SearchSectionItem) {
            SearchSectionItem section = (SearchSectionItem) item;
            // A section row relaunches SearchActivity with the section's action. Its data and
            // destination set go in the extras that handleIntent reads.
            launchIntent = new Intent(section.action, null, this, SearchActivity.class);
            launchIntent.putExtra(SearchManager.EXTRA_DATA_KEY, section.data);
            // Only meridian.GetDirections sections carry a destination set, which handleIntent's
            // directions branch reads back from APP_DATA.
            if ("meridian.GetDirections".equals(section.action)) {
                Bundle appData = new Bundle();
                appData.putSerializable("destinationSet", (Serializable) section.destinations);
                launchIntent.putExtra(SearchManager.APP_DATA, appData);
            }
            this.startActivity(launchIntent);

        } else {
            DirectionsPoint point = item.directionsPoint();
            Uri u = item.uri(false);

            // Tracked as the encoded path plus any query, the same form handleIntent uses for
            // ACTION_VIEW.
            String path = u.getEncodedPath();
            String query = u.getEncodedQuery();
            if (query != null) {
                path = path + "?" + query;
            }
            Analytics.track(String.format("/%s/search/selected/%s", AppSession.getInstance().config.slug(), path));

            // When picking a destination, a result without a directions point finishes the
            // activity, and one with a point opens directions to it.
            if (this.destinationSet != null) {
                if (point == null) {
                    this.finish();
                } else {
                    Intent it = DirectionsActivity.createIntent(AppSession.getInstance(), point, this.destinationSet, null);
                    startActivity(it);
                }
            } else if (u != null) {
                // Otherwise the result's URI is opened, if IntentFactory can make an intent for
                // it.
                launchIntent = IntentFactory.forUri(getApplicationContext(), u);
                if (launchIntent != null) {
                    startActivity(launchIntent);
                }
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Each new intent is handled like the first, so a new search replaces the shown results.
        this.handleIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (AppConfig.trackActivities) LifecycleTracker.getInstance(this).activityResumed(this);
    }

    @Override
    public boolean onSearchRequested() {
        return super.onSearchRequested();
    }


    /**
     * Opens the search dialog.
     *
     * @param view the clicked view
     */
    public void searchClick(View view) {
        // Click handler for a view; opens the search dialog through onSearchRequested.
        onSearchRequested();
    }
}
