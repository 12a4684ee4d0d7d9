/*
 * Robolectric tests for the directions step control. Each test inflates the map layout to get the
 * control, loads a route that the stub server computes, and then checks the step pager pages, the
 * distance formatting per locale, the previous and next buttons, and the step indexes reported to
 * the listener.
 */
package com.valrorio.meridian.maps.directions;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrorio.meridian.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import meridian.stub.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DirectionsControlTest {

	DirectionsControl control;
	final List<Integer> heard = new ArrayList<Integer>();
	Locale locale;

	@Before
	public void setUp() throws Exception {
		// The default locale is kept here because tests change it; tearDown puts it back so other
		// tests are not affected.
		locale = Locale.getDefault();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The map's layout holds the control, so that the inflater finishes it.
		View root = activity.getLayoutInflater().inflate(R.layout.mr_map_fragment, null);
		control = (DirectionsControl) root.findViewById(R.id.mr_directions_control);
		control.setVisibility(View.VISIBLE);
		// Records each step index that the control reports, in order.
		control.setListener(new DirectionsControl$DirectionsControlListener() {
			public void onDirectionsStepChanged(int stepIndex) {
				heard.add(stepIndex);
			}
		});
		activity.setContentView(root);
	}

	@After
	public void tearDown() {
		Locale.setDefault(locale);
	}

	/** The route from the coffee corner to the shoe store, as the server computes it. */
	Route route() throws Exception {
		// Starts the stub server, asks for directions from p1 to p2 and blocks until the recorder
		// sees the request end.
		TestServer.start();
		DirectionsTest.Recorder recorder = new DirectionsTest.Recorder();
		DirectionsTest.directions(DirectionsSource.forPlacemarkKey(DirectionsTest.placemark("p1")),
				DirectionsDestination.forPlacemarkKey(DirectionsTest.placemark("p2")), recorder).calculate();
		TestServer.await(recorder.ended());
		return recorder.route;
	}

	View page(int index) {
		// Runs pending main-thread work so the pager has built its pages before one is looked up
		// by its "stepN" tag.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return control.stepPager.findViewWithTag("step" + index);
	}

	String text(int index, int id) {
		return ((TextView) page(index).findViewById(id)).getText().toString();
	}

	@Test
	public void showsOnePagePerStepAndMovesWithTheButtons() throws Exception {
		Locale.setDefault(Locale.UK);
		control.setRoute(route());

		assertEquals(4, control.stepPager.getAdapter().getCount());
		assertEquals("Go Straight", text(0, R.id.mr_step_instructions));
		assertEquals("20 m", text(0, R.id.mr_step_distance));
		assertNotNull(((ImageView) page(0).findViewById(R.id.mr_step_icon)).getDrawable());
		// On the first step the previous button is INVISIBLE rather than GONE, so the layout keeps
		// its space.
		assertEquals(View.INVISIBLE, control.previousButton.getVisibility());
		assertEquals(View.VISIBLE, control.nextButton.getVisibility());

		control.nextButton.performClick();
		assertEquals(1, control.stepPager.getCurrentItem());
		assertEquals("Turn Right", text(1, R.id.mr_step_instructions));
		assertEquals(View.VISIBLE, control.previousButton.getVisibility());

		control.setStepIndex(3);
		// At index 3, the last of four steps, there is no next step.
		assertEquals(View.INVISIBLE, control.nextButton.getVisibility());
		control.previousButton.performClick();
		assertEquals(2, control.stepPager.getCurrentItem());
		// Next gives 1, setStepIndex(3) gives 3 and previous gives 2; loading the route reports no
		// step.
		assertEquals("[1, 3, 2]", heard.toString());
	}

	@Test
	public void distancesAreInFeetWhereTheLocaleIsNotMetric() throws Exception {
		Locale.setDefault(Locale.US);
		control.setRoute(route());
		// The same first step as 20 m in the UK: 20 × 3.2808 ≈ 65.6 ft, shown as 66.
		assertEquals("66 ft", text(0, R.id.mr_step_distance));
	}
}
