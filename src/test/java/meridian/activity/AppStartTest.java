/*
 * Launches the map host activity as the launcher would, against the stub server and a fresh app
 * session, and waits until the map shows its markers. The launch test prints every visible
 * labelled view and saves the rendered window as a PNG under target. It then checks that the first
 * map, its markers and its controls appear, and that the marker is tinted in the theme color. The
 * helpers are static, and MapScreenTest imports them.
 */
package meridian.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import java.io.FileOutputStream;
import meridian.model.AppSession;
import meridian.stub.TestServer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import static org.junit.Assert.*;

/** The app's start: mvn -B test -Dtest=AppStartTest prints the first screen and saves target/app-start.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h600dp")
public class AppStartTest {
	@Before
	public void setUp() throws Exception {
		// Closing the session first keeps state left by an earlier test out of this one.
		AppSession.close();
		TestServer.start();
	}

	static Intent LAUNCHER() {
		return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName("com.valrorio.meridian", MapActivityHost.class.getName());
	}

	static MapActivityHost launch(Intent intent) throws Exception {
		MapActivityHost a = Robolectric.buildActivity(MapActivityHost.class, intent).setup().get();
		await(a);
		return a;
	}

	static void await(MapActivityHost a) throws Exception {
		// The map is ready when its view has more than one child (its markers) and no group
		// request of a map view fragment is still pending.
		TestServer.await(() -> a.mapFragment.getMapView().getChildCount() > 1 // its markers show
				&& !(a.mapFragment instanceof MapViewFragment && ((MapViewFragment) a.mapFragment).groupRequest != null));
	}

	/** The shown view whose text or content description is s, else null; each one is printed when out is set. */
	static View find(View v, String s, StringBuilder out) {
		// Hidden views are skipped together with their subtrees, so a view is found or printed
		// only while it is on screen.
		if (!v.isShown()) return null;
		CharSequence t = v instanceof TextView ? ((TextView) v).getText() : v.getContentDescription();
		// Disabled views print with an "(off)" mark. When s is null nothing matches, so the whole
		// visible tree is walked and printed.
		if (out != null && t != null && t.length() > 0) out.append('[').append(t).append(v.isEnabled() ? "] " : " (off)] ");
		if (t != null && t.toString().equals(s)) return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), s, out);
			if (f != null) return f;
		}
		return null;
	}

	@Test
	public void launcherOpensTheFirstMapWithItsMarkers() throws Exception {
		MapActivityHost a = launch(LAUNCHER());
		View root = a.getWindow().getDecorView();
		StringBuilder shown = new StringBuilder();
		find(root, null, shown);
		System.out.println("Screen: " + shown);
		// Drawing the decor view into a bitmap of its own size relies on the native graphics mode
		// set on the class.
		Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		try (FileOutputStream out = new FileOutputStream("target/app-start.png")) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		assertTrue(a.mapFragment instanceof MapViewFragment);
		for (String s : new String[] {"Level 1", "Coffee Corner", "Shoe Store", "Info Desk", "Elevator", "Search"}) assertNotNull(s, find(root, s, null));
		Bitmap marker = ((BitmapDrawable) ((ImageView) find(root, "Info Desk", null)).getDrawable()).getBitmap();
		// The pixel sampled two rows above the bottom centre of the Info Desk marker must equal
		// the theme's tint color.
		assertEquals(AppSession.getInstance().theme.tintColor, marker.getPixel(marker.getWidth() / 2, marker.getHeight() - 2));
	}
}
