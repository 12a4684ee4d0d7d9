/*
 * Drives the launched map screen by tapping views found through their text or content description,
 * then waiting for the map to settle again. The tests cover the placemark callout in non-legacy
 * mode and the directions screen it opens, and the user's location marker moving with status
 * broadcasts. They also cover level paging and its end limits, locating onto a map outside the
 * group, placemarks that switch maps, and the loss of paging after a failed group request. Session
 * fields are changed before launch so that the activity reads them when it starts.
 */
package meridian.activity;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import com.valrorio.meridian.R;
import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.maps.MapView;
import meridian.model.AppSession;
import meridian.location.LocationService;
import meridian.model.CurrentLocation;
import meridian.stub.TestServer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import static meridian.activity.AppStartTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MapScreenTest {
	AppSession session;
	MapActivityHost a;

	@Before
	public void setUp() throws Exception {
		AppSession.close();
		TestServer.start();
		// The session is kept so tests can change legacy mode, the bundle location or the current
		// location before launch or during a test.
		session = AppSession.getSession(RuntimeEnvironment.getApplication());
	}

	View $(String s) {
		return find(a.getWindow().getDecorView(), s, null);
	}

	/**
	 * Waiting after the click lets any map load that the click starts finish before the next
	 * lookup.
	 */
	void tap(String s) throws Exception {
		$(s).performClick();
		await(a);
	}

	String next() {
		// Reads the template kind id of the next started activity, which also removes that intent
		// from the shadow's queue.
		return shadowOf(a).getNextStartedActivity().getStringExtra("meridian.TemplateKindId");
	}

	@Test
	public void nonLegacyCalloutOpensThePlacemarkAndDirectionsToIt() throws Exception {
		session.legacyMode = false;
		a = launch(LAUNCHER());
		tap("Shoe Store");
		((ViewGroup) $("Directions").getParent()).getChildAt(0).performClick();
		// The placemark behind the tapped Shoe Store callout is p2.
		assertEquals("p2", next());
		tap("Shoe Store");
		$("Directions").performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		// The started intent is replayed into a real directions activity, and the test waits until
		// that activity's map view holds a route.
		DirectionsActivity d = Robolectric.buildActivity(DirectionsActivity.class, i).setup().get();
		TestServer.await(() -> ((MapView) d.findViewById(R.id.mr_map_view)).getRoute() != null);
		View root = d.getWindow().getDecorView();
		assertNotNull(find(root, "Go Straight", null));
		assertNull(find(root, "Level 1", null));
		assertTrue(d.findViewById(R.id.mr_location_button).isShown());
		// Closing directions brings the level label back and hides the location button.
		d.findViewById(R.id.mr_directions_close).performClick();
		assertTrue(find(root, "Level 1", null) != null && !d.findViewById(R.id.mr_location_button).isShown());
	}

	void located(CurrentLocation at) {
		// Sets the session's location and broadcasts a status change, then drains the main looper
		// so the receiver has run before the asserts.
		session.setCurrentLocation(at);
		a.sendBroadcast(new Intent(LocationService.ACTION_STATUS));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void theUserShowsOnTheMapAndMovesWithTheStatus() throws Exception {
		a = launch(LAUNCHER());
		assertEquals(session.getCurrentLocation(), a.lastLocation);
		float x = $("You are here").getTranslationX();
		// Moving to (60, 30) on the same map must shift the marker to the right.
		located(new CurrentLocation(session.mapKey, 60, 30));
		assertTrue($("You are here").getTranslationX() > x);
		// A null location removes the marker.
		located(null);
		assertNull($("You are here"));
	}

	@Test
	public void pagingFollowsTheLevelsAndStopsAtTheEnds() throws Exception {
		a = launch(LAUNCHER());
		assertFalse($("<").isEnabled());
		tap(">");
		assertTrue($("<").isEnabled() && $(">").isEnabled() && $("Level 2") != null);
		tap(">");
		assertFalse($(">").isEnabled());
		// A tap on the disabled ">" button must leave Level 3 showing.
		tap(">");
		assertNotNull($("Level 3"));
		// The first "<" click does not wait; the next two clicks wait after each tap.
		$("<").performClick();
		tap("<");
		tap("<");
		assertNotNull($("Level 1"));
	}

	@Test
	public void locateGoesToTheUsersMapWhichOutsideAGroupCannotPage() throws Exception {
		// m9 shares the session map's parent, and the user is placed on it at (50, 0).
		session.bundleLocation = new CurrentLocation(new EditorKey("m9", session.mapKey.getParent()), 50, 0);
		a = launch(LAUNCHER());
		assertTrue($(">").isEnabled() && $("You are here") == null);
		tap("Locate");
		// After locating, the Parking map shows the user, with both paging buttons disabled.
		assertTrue($("Parking") != null && $("You are here") != null && !$("<").isEnabled() && !$(">").isEnabled());
	}

	@Test
	public void aPlacemarkWithARelatedMapSwitchesMapsOthersOpen() throws Exception {
		a = launch(LAUNCHER());
		tap("Elevator");
		// A placemark with a related map starts no activity and switches to Level 2 instead; the
		// Tea House placemark on that level opens its own screen with id p7.
		assertNull(shadowOf(a).getNextStartedActivity());
		assertTrue($("Level 2") != null && $("<").isEnabled());
		$("Tea House").performClick();
		assertEquals("p7", next());
	}

	@Test
	public void aFailedGroupRequestLeavesNoPaging() throws Exception {
		String url = System.getProperty("meridian.server");
		// Only create and start run here, so the server address can be broken between the first
		// map answer and the later lifecycle steps.
		ActivityController<MapActivityHost> c = Robolectric.buildActivity(MapActivityHost.class, LAUNCHER()).create().start();
		a = c.get();
		while (a.mapFragment.getMapView().getMapInfo() == null) {
			// Runs one main-looper task at a time until the map info has arrived.
			Thread.sleep(5);
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		Thread.sleep(500); // the placemarks answer waits on the main looper, the group request is to come
		// Port 1 on loopback makes the group request fail; the original property is restored in
		// the finally block.
		System.setProperty("meridian.server", "http://127.0.0.1:1");
		try {
			c.postCreate(null).resume().visible();
			await(a);
		} finally {
			System.setProperty("meridian.server", url);
		}
		assertTrue($("Level 1") != null && !$("<").isEnabled() && !$(">").isEnabled());
		tap(">");
		assertNotNull($("Level 1"));
	}
}
