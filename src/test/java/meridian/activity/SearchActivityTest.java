/*
 * Runs the search activity on search intents, view links and suggestion data, and checks the rows
 * it lists and the screen each pick opens. Setup restarts the stub server, opens a fresh session,
 * and fills a bundle whose destination set holds placemark p3. Passing that bundle as app_data
 * turns picks into directions. Local searches leave legacy mode and drop the search_url setting;
 * other searches reach the server, and some tests pause its background executor or drain the main
 * looper to see pending states. The helpers read the next started intent, check its component and
 * one extra, and reduce direction points to their ids.
 */
package meridian.activity;

import android.app.*;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.*;
import android.view.*;
import android.widget.TextView;

import java.util.*;

import com.valrorio.meridian.R;
import com.valrorio.meridian.maps.MapView;
import meridian.c.SearchResultRow;
import meridian.model.*;
import meridian.stub.TestServer;
import meridian.util.LifecycleTracker;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
	AppSession s;
	Bundle set = new Bundle();

	@Before
	public void setUp() throws Exception {
		TestServer.start();
		AppSession.close();
		s = AppSession.getSession(RuntimeEnvironment.getApplication());
		// The set is copied into an ArrayList so it can be put into the bundle as a Serializable.
		set.putSerializable("destinationSet", new ArrayList<>(Arrays.asList(s.placemarks.get("p3"))));
	}

	static Intent search(String q, Bundle b) {
		// The bundle travels under app_data, where the activity looks for the destination set.
		return new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, q).putExtra("app_data", b);
	}

	static SearchActivity open(Intent i) {
		return Robolectric.buildActivity(SearchActivity.class, i).setup().get();
	}

	static SearchActivity view(String u, Bundle b) {
		return open(new Intent(Intent.ACTION_VIEW, Uri.parse(u)).putExtra("app_data", b));
	}

	static boolean shows(Activity a, String t) {
		ArrayList<View> out = new ArrayList<>();
		a.getWindow().getDecorView().findViewsWithText(out, t, View.FIND_VIEWS_WITH_TEXT);
		return !out.isEmpty();
	}

	static String t(TextView v) {
		return v.getText().toString();
	}

	static SearchResultRow row(SearchActivity a, int i) {
		// Reads a row by its position among the list's children, so the row must already be laid
		// out.
		return (SearchResultRow) a.getListView().getChildAt(i);
	}

	static void pick(SearchActivity a, int i) {
		// Clicks by position with a null view, passing the position as the id as well.
		a.getListView().performItemClick(null, i, i);
	}

	static Intent opens(Activity a, Class<?> c, String key, String value) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		Object v = i.getExtras().get(key);
		// Direction points are compared by their id; other extras are compared by value.
		assertEquals(value, v instanceof DirectionsPoint ? ((DirectionsPoint) v).id : v);
		return i;
	}

	static void toSet(Intent i) {
		// The started directions intent must carry a destination set with exactly one point.
		assertEquals(1, ((List<?>) i.getSerializableExtra("meridian.DestinationSet")).size());
	}

	static Intent direct(String json, Class<?> c, String key, String v) {
		// The JSON is passed as the extra data key of a view intent, and the activity must finish
		// right after starting its target.
		SearchActivity a = open(new Intent(Intent.ACTION_VIEW).putExtra("intent_extra_data_key", json));
		assertTrue(a.isFinishing());
		return opens(a, c, key, v);
	}

	void local() {
		// Non-legacy mode without a search_url setting searches the bundle locally.
		s.legacyMode = false;
		s.settings.remove("search_url");
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Two matches show as rows; the picked one opens its placemark screen. */
	@Test
	public void twoMatchesShowAndPickedOneOpens() {
		local();
		SearchActivity a = open(search("rest", null));
		assertEquals(2, a.getListView().getCount());
		assertEquals("Restrooms", t(row(a, 0).getTitle()));
		assertEquals("Restrooms East", t(row(a, 1).getTitle()));
		pick(a, 1);
		opens(a, TemplateViewActivity.class, "meridian.TemplateKindId", "p4");
		// A header row with only a web address is inserted at the top of the results.
		a.searchResults.items.add(0, new SearchHeaderItem("Web", Uri.parse("https://example.com")));
		pick(a, 0); // no app screen: nothing opens
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	/** No match, or a failed remote search, shows the message; a data URI is the query. */
	@Test
	public void noMatchesShowsMessage() throws Exception {
		local();
		SearchActivity a = open(search("zzz", null));
		// A local miss shows a message naming the query and sets no adapter.
		assertTrue(shows(a, "No matches in Demo Mall for \"zzz\""));
		assertNull(a.getListAdapter());
		// The data URI "tea" takes the place of the "zzz" query, so Tea House is found.
		a = open(search("zzz", null).setData(Uri.parse("tea")));
		assertEquals("Tea House", t(row(a, 0).getTitle()));
		s.legacyMode = true;
		// A remote search against an unreachable server ends with the same message, once the
		// "Searching" text is gone.
		System.setProperty("meridian.server", "http://127.0.0.1:1");
		SearchActivity b = open(search("tea", null));
		TestServer.await(() -> shows(b, "No matches in Demo Mall for \"tea\"") && !shows(b, "Searching"));
	}

	/** Remote search: 3 pending rows under "Searching", then the server's rows and their details. */
	@Test
	public void remoteSearchFillsList() {
		PausedExecutorService x = new PausedExecutorService();
		// The paused executor holds each background task until runNext or runAll is called, so the
		// pending rows can be observed.
		ShadowPausedAsyncTask.overrideExecutor(x);
		SearchActivity a = open(search("e", null));
		// Three pending rows show before any background task has run.
		assertEquals(3, a.getListView().getCount());
		assertTrue(shows(a, "Searching"));
		x.runNext();
		idle();
		// After the first task runs and the looper drains, the list has eleven rows and no
		// "Searching" text.
		assertEquals(11, a.getListView().getCount());
		assertFalse(shows(a, "Searching"));
		pick(a, 10); // the header row of the page whose title holds the query
		assertEquals("meridian://app/pages/42", shadowOf(a).getNextStartedActivity().getDataString());
		// Running the remaining tasks fills in the subtitle and decorator of the rows.
		x.runAll();
		idle();
		SearchResultRow r = row(a, 2);
		assertEquals("Coffee Corner", t(r.getTitle()));
		assertEquals("Level 1", t(r.getSubTitle()));
		assertEquals("Espresso and pastries", t(r.getDecorator()));
	}

	/** Destination set (local search outside legacy): a pick or placemark link opens directions. */
	@Test
	public void destinationPickOpensDirections() {
		s.legacyMode = false;
		// Direct suggestions are turned off so the query lists rows instead of opening a result.
		s.config.directSuggestions = false;
		SearchActivity a = open(search("coffee", set));
		assertFalse(shows(a, "Searching"));
		pick(a, 0);
		toSet(opens(a, DirectionsActivity.class, "meridian.Destination", "p1"));
		// A placemark link with a "to" parameter opens directions to that id; without one, the
		// activity finishes and starts nothing.
		a = view("meridian://app/placemarks/zz?to=p2", set);
		opens(a, DirectionsActivity.class, "meridian.Destination", "p2");
		a = view("meridian://app/placemarks/zz", set);
		assertTrue(a.isFinishing());
		assertNull(shadowOf(a).getNextStartedActivity());
		// A view intent with no data also finishes.
		a = open(new Intent(Intent.ACTION_VIEW).putExtra("app_data", set));
		assertTrue(a.isFinishing());
		// Without the destination set, a placemark link opens the placemark screen.
		a = view("meridian://app/placemarks/p1", null);
		opens(a, TemplateViewActivity.class, "meridian.TemplateKindId", "p1");
	}

	/** Direct suggestions (the bundle's setting) open the result or its facility. */
	@Test
	public void directSuggestionOpensItsScreen() {
		local();
		direct("{id:p1}", TemplateViewActivity.class, "meridian.TemplateKindId", "p1");
		// A facility suggestion opens the map host on the map named by its facility_id.
		direct("{id:p2,facility:true,group:g,facility_id:m2}", MapActivityHost.class, "meridian.MapId", "m2");
		// The GetDirections action turns the same suggestion into directions.
		opens(open(new Intent("meridian.GetDirections").putExtra("intent_extra_data_key", "{id:p1}")), DirectionsActivity.class, "meridian.Destination", "p1");
	}

	/** A facility that only the server knows (p5, not in the bundle) is routed to as that placemark. */
	@Test
	public void aFacilityOnlyTheServerKnowsGetsItsRoute() throws Exception {
		Intent i = direct("{id:p5,facility:true}", DirectionsActivity.class, "meridian.Destination", "p5");
		// The intent is replayed into the directions activity, which must load a route of four
		// steps.
		MapView m = Robolectric.buildActivity(DirectionsActivity.class, i).setup().get().findViewById(R.id.mr_map_view);
		TestServer.await(() -> m.getRoute() != null);
		assertEquals(4, m.getRoute().getSteps().size());
	}

	/** A query naming a placemark type shows its section first; a tap gets directions to its set. */
	@Test
	public void aTypeQueryShowsItsSectionWhichGetsDirections() throws Exception {
		ActivityController<SearchActivity> c = Robolectric.buildActivity(SearchActivity.class, search("restroom", null)).setup();
		SearchActivity a = c.get();
		// The section row appears asynchronously, so the test waits for it as the first item and
		// then drains the looper.
		TestServer.await(() -> a.searchResults.items.get(0) instanceof SearchSectionItem);
		idle();
		assertEquals("Directions to the nearest restroom", t(row(a, 0).getTitle()));
		pick(a, 0);
		// The started intent is fed back to the same activity as a new intent; the activity then
		// finishes and starts directions to p3 with a two-point set.
		c.newIntent(shadowOf(a).getNextStartedActivity());
		assertTrue(a.isFinishing());
		Intent i = opens(a, DirectionsActivity.class, "meridian.Destination", "p3");
		assertEquals(2, ((List<?>) i.getSerializableExtra("meridian.DestinationSet")).size());
	}

	/** The search dialog's suggestions come from the server; the first one's intent opens its screen. */
	@Test
	public void aSuggestionOpensItsScreen() {
		// Queries the suggestion provider directly through the content resolver, as the search
		// dialog would.
		Cursor c = s.context.getContentResolver().query(Uri.parse("content://com.valrorio.meridian.search/search_suggest_query/tea"), null, null, null, null);
		assertTrue(c.moveToFirst());
		assertEquals("Tea House", c.getString(c.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
		// The intent is built from the first row's data and extra-data columns.
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(c.getString(c.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_DATA))))
				.putExtra(SearchManager.EXTRA_DATA_KEY, c.getString(c.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_EXTRA_DATA)));
		c.close();
		SearchActivity a = open(i);
		opens(a, TemplateViewActivity.class, "meridian.TemplateKindId", "p7");
	}

	/** The app's closing finishes the screen. */
	@Test
	public void closeBroadcastFinishes() {
		local();
		Activity map = Robolectric.buildActivity(Activity.class).get();
		LifecycleTracker.from(map).register(map);
		SearchActivity a = open(search("tea", null));
		// Unregistering the tracked activity after the search has opened must finish the search
		// screen once the looper drains.
		LifecycleTracker.from(map).unregister(map);
		idle();
		assertTrue(a.isFinishing());
	}
}
