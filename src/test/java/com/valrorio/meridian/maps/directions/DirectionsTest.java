/*
 * Exercises the route calculator against the local test server, which is started before each test.
 * Each test builds an instance with an app key, a source, a destination and a listener, calls
 * calculate, and waits until the listener has recorded a route or an error. The recording listener
 * keeps every callback in order, so each test can assert the exact sequence of start, route, error
 * and cancel events. The tests cover a successful route and its step instructions, each source and
 * destination kind, a server error, a second calculation on a busy instance, cancellation, and
 * argument checks in the builder and the factories.
 */
package com.valrorio.meridian.maps.directions;

import android.graphics.PointF;

import com.valrorio.meridian.editor.EditorKey;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import meridian.stub.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class DirectionsTest {

	/**
	 * Map key m1 is a child of the app key, and placemark keys are made as children of m1, so
	 * every key in these tests sits under the demo app.
	 */
	static final EditorKey APP = new EditorKey("demo");
	static final EditorKey M1 = new EditorKey("m1", APP);

	/** Records the listener calls in order. */
	static class Recorder implements Directions$DirectionsListener {
		/**
		 * Callback names in arrival order; the tests compare whole lists, so an extra or a missing
		 * callback fails them.
		 */
		final List<String> calls = new ArrayList<String>();
		/**
		 * The last route delivered, which the tests read after waiting.
		 */
		Route route;

		public void onDirectionsStart() {
			calls.add("start");
		}

		public void onDirectionsRoute(Route route) {
			this.route = route;
			calls.add("route");
		}

		public void onDirectionsError(Exception error) {
			calls.add("error");
		}

		public void onDirectionsCanceled() {
			calls.add("canceled");
		}

		/**
		 * This is the condition polled by TestServer.await. It is true once a route or an error
		 * callback has been recorded, so a cancel alone does not end the wait.
		 */
		Callable<Boolean> ended() {
			return new Callable<Boolean>() {
				public Boolean call() {
					return calls.contains("route") || calls.contains("error");
				}
			};
		}
	}

	/**
	 * The instance is returned without calling calculate, so each test can start, repeat or cancel
	 * the calculation itself.
	 */
	static Directions directions(DirectionsSource source, DirectionsDestination destination, Recorder listener) {
		return new Directions$Builder().setAppKey(APP).setSource(source).setDestination(destination)
				.setListener(listener).build();
	}

	static EditorKey placemark(String id) {
		return new EditorKey(id, M1);
	}

	static List<String> instructions(Route route) {
		List<String> words = new ArrayList<String>();
		// getSteps is read as plain objects and cast, so each element must be a RouteStep.
		for (Object step : route.getSteps()) {
			words.add(((RouteStep) step).getInstructions());
		}
		return words;
	}

	@Before
	public void setUp() throws Exception {
		TestServer.start();
	}

	@Test
	public void calculatesTheRouteThatTheServerComputes() throws Exception {
		Recorder recorder = new Recorder();
		directions(DirectionsSource.forPlacemarkKey(placemark("p1")), DirectionsDestination.forPlacemarkKey(placemark("p2")), recorder).calculate();
		// calculate returns before the answer arrives, so the test polls until the recorder has
		// ended.
		TestServer.await(recorder.ended());

		assertEquals(Arrays.asList("start", "route"), recorder.calls);
		assertEquals(Arrays.asList("Go Straight", "Turn Right", "Turn Left", "Arrive at Your Destination"), instructions(recorder.route));
		// The first step's distance must be 20, within a tolerance of 0.01.
		assertEquals(20.0, ((RouteStep) recorder.route.getSteps().get(0)).getDistance(), 0.01);
	}

	@Test
	public void everyKindOfSourceAndDestinationResolves() throws Exception {
		// The nearest restroom to the map point is p3; excluding it leads on to p4, further east.
		DirectionsSource point = DirectionsSource.forMapPoint(M1, new PointF(10, 10));
		DirectionsDestination restroom = DirectionsDestination.forPlacemarkType("restroom");
		Recorder nearest = new Recorder();
		directions(point, restroom, nearest).calculate();
		TestServer.await(nearest.ended());
		// The same destination object is changed and reused, so the second request carries the
		// exclusion of p3 while the source stays the map point at (10, 10).
		restroom.setSearchExclusions(Collections.singletonList(placemark("p3")));
		Recorder excluded = new Recorder();
		directions(point, restroom, excluded).calculate();
		TestServer.await(excluded.ended());
		assertEquals(Arrays.asList("Go Straight", "Arrive at Your Destination"), instructions(nearest.route));
		// Only the length is checked: the route that skips p3 must have more than the two steps of
		// the nearest route.
		assertTrue(instructions(excluded.route).size() > 2);

		Recorder toPoint = new Recorder();
		directions(DirectionsSource.forPlacemarkKey(placemark("p1")), DirectionsDestination.forMapPoint(M1, new PointF(50, 40)), toPoint).calculate();
		TestServer.await(toPoint.ended());
		assertEquals(Arrays.asList("Go Straight", "Turn Right", "Arrive at Your Destination"), instructions(toPoint.route));
	}

	@Test
	public void aServerErrorReachesTheListener() throws Exception {
		Recorder recorder = new Recorder();
		// An unknown placemark id makes the request fail, and the failure must arrive as an error
		// callback after start, not as a thrown exception.
		directions(DirectionsSource.forPlacemarkKey(placemark("nowhere")), DirectionsDestination.forPlacemarkKey(placemark("p2")), recorder).calculate();
		TestServer.await(recorder.ended());
		assertEquals(Arrays.asList("start", "error"), recorder.calls);
	}

	@Test
	public void aSecondCalculationWhileRunningFailsAndCancelStopsTheFirst() throws Exception {
		Recorder recorder = new Recorder();
		Recorder other = new Recorder();
		Directions directions = directions(DirectionsSource.forPlacemarkKey(placemark("p1")), DirectionsDestination.forPlacemarkKey(placemark("p2")), recorder);
		directions.calculate();
		// A separate instance with the same request runs alongside, to show the answer the first
		// instance would have received.
		directions(DirectionsSource.forPlacemarkKey(placemark("p1")), DirectionsDestination.forPlacemarkKey(placemark("p2")), other).calculate();
		// Calling calculate again on the running instance reports an error to its listener but
		// leaves the first calculation in progress, as the next two asserts show.
		directions.calculate();
		// This is checked at once, without waiting, so the error from the repeated call must be
		// delivered synchronously.
		assertEquals(Arrays.asList("start", "error"), recorder.calls);
		assertTrue(directions.isCalculating());

		directions.cancel();
		// A second cancel on an instance that is already cancelled must not add a second canceled
		// callback, as the final list shows.
		directions.cancel();
		// The same request, sent at the same moment and not cancelled, has had its answer.
		TestServer.await(other.ended());
		assertEquals(Arrays.asList("start", "route"), other.calls);
		// No route reaches the cancelled instance, even though its twin received one.
		assertEquals(Arrays.asList("start", "error", "canceled"), recorder.calls);
		assertTrue(!directions.isCalculating());
	}

	@Test
	public void builderAndFactoriesRejectMissingArguments() {
		// Each call must throw IllegalArgumentException: a null source, a NaN coordinate, a null
		// key, an empty key list, and an empty type name.
		Runnable[] illegal = {
				() -> new Directions$Builder().setSource(null),
				() -> DirectionsSource.forMapPoint(M1, new PointF(Float.NaN, 1)),
				() -> DirectionsDestination.forPlacemarkKey(null),
				() -> DirectionsDestination.forPlacemarkKeys(Collections.emptyList()),
				() -> DirectionsDestination.forPlacemarkType(""),
		};
		for (Runnable call : illegal) {
			try {
				call.run();
				fail();
			} catch (IllegalArgumentException expected) {
			}
		}
		try {
			// A builder given an app key and a source but neither a destination nor a listener
			// fails at build with UnsupportedOperationException instead.
			new Directions$Builder().setAppKey(APP).setSource(DirectionsSource.forPlacemarkKey(placemark("p1"))).build();
			fail();
		} catch (UnsupportedOperationException expected) {
		}
	}
}
