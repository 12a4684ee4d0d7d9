package meridian.activity;

import android.app.*;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.ViewGroup;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import meridian.model.AppSession;
import meridian.stub.TestServer;
import meridian.view.StatusOverlay;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PageActivityTest {
	Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		AppSession.close();
		TestServer.start();
	}

	ActivityController<PageActivity> link(String id) {
		Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse("meridian://app/pages/" + id));
		// Checks that the manifest routes the link to PageActivity before the activity is built.
		assertEquals(PageActivity.class.getName(), app.getPackageManager().resolveActivity(it, 0).activityInfo.name);
		return Robolectric.buildActivity(PageActivity.class, it).setup();
	}

	Activity loaded(String id) throws Exception {
		Activity a = link(id).get();
		// Waits until the activity finishes itself, which marks the end of loading whether it
		// succeeded or failed.
		TestServer.await(a::isFinishing);
		return a;
	}

	static void showsPage(Activity a, String id) {
		assertTrue(a.isFinishing());
		assertTrue(TemplateViewTest.url(TemplateViewTest.open(shadowOf(a).getNextStartedActivity())).matches(".*/default_page.html\\?.*&page=" + id));
	}

	static void closesEmpty(Activity a) {
		assertTrue(a.isFinishing());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void legacyLinkOpensItsPage() throws Exception {
		AppSession.getSession(app);
		ActivityController<PageActivity> c = link("42");
		ViewGroup root = (ViewGroup) ((ViewGroup) c.get().findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(root.getChildAt(0) instanceof StatusOverlay);
		assertEquals(0xffeceff1, ((ColorDrawable) root.getBackground()).getColor());
		TestServer.await(c.get()::isFinishing);
		showsPage(c.get(), "42");
		c.destroy();
		// Destroying the activity empties its root layout.
		assertEquals(0, root.getChildCount());
		// The held answer opens it without the server
		System.setProperty("meridian.server", "http://127.0.0.1:1");
		showsPage(link("42").get(), "42");
	}

	@Test
	public void failuresCloseWithoutOpeningAnything() throws Exception {
		// With no session opened, the link closes at once.
		closesEmpty(link("42").get());
		AppSession.getSession(app);
		closesEmpty(loaded("404"));
		HttpServer text = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// A local server answers every path with the two bytes "hi", which the page activity
		// cannot use, so it closes without opening anything.
		text.createContext("/", x -> {x.sendResponseHeaders(200, 2); x.getResponseBody().write("hi".getBytes()); x.close();});
		text.start();
		System.setProperty("meridian.server", "http://127.0.0.1:" + text.getAddress().getPort());
		closesEmpty(loaded("7"));
		text.stop(0);
	}

	@Test
	public void nonLegacyLinkOpensTheTemplateViewForThatId() {
		AppSession.getSession(app).legacyMode = false;
		showsPage(link("7").get(), "7");
	}
}
