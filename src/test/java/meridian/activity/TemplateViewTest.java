package meridian.activity;

import android.app.*;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.*;
import android.widget.TextView;
import com.valrorio.meridian.R;
import java.io.File;
import java.time.Duration;
import java.util.List;
import meridian.model.*;
import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TemplateViewTest {
	Application app = RuntimeEnvironment.getApplication();
	TemplateViewFragmentLegacy f;

	@Before
	public void setUp() {
		AppSession.close();
		AppSession.getSession(app);
	}

	static TemplateViewFragmentLegacy open(Intent it) {
		FragmentActivity a = Robolectric.buildActivity(TemplateViewActivity.class, it).create().get();
		// Only create runs, so the main looper is drained to let the fragment transaction commit
		// before the fragment is looked up under the content view.
		shadowOf(Looper.getMainLooper()).idle();
		return (TemplateViewFragmentLegacy) a.getSupportFragmentManager().findFragmentById(android.R.id.content);
	}

	static String url(TemplateViewFragmentLegacy f) {
		return shadowOf(f.webView).getLastLoadedUrl();
	}

	static void is(Class c, Intent it) {
		assertEquals(c.getName(), it.getComponent().getClassName());
	}

	static Intent page(String query) {
		return new Intent().putExtra("meridian.TemplateId", "default_page").putExtra(TemplateViewActivity.EXTRA_QUERY, query);
	}

	View header() {
		return f.rootView.findViewById(R.id.mr_header);
	}

	String title(String pageTitle) {
		// Fires the chrome client's title callback, then reads what the header's first child
		// shows.
		shadowOf(f.webView).getWebChromeClient().onReceivedTitle(f.webView, pageTitle);
		return ((TextView) ((ViewGroup) header()).getChildAt(0)).getText().toString();
	}

	Intent go(String url) {
		// Each URL must be claimed by the app rather than loaded in the web view; the started
		// intent is then read from the application.
		assertTrue(shadowOf(f.webView).getWebViewClient().shouldOverrideUrlLoading(f.webView, url));
		return shadowOf(app).getNextStartedActivity();
	}

	Intent cmd(String name, String data) {
		return go("cmd://{name:" + name + ",data:" + data + "}");
	}

	@Test
	public void templateOpensWithItsUrlTitleAndBackground() throws Exception {
		f = open(page("page=42"));
		String u = url(f);
		// The loaded URL carries the API level, the proxy, the app id, a 40-digit hex hash, the
		// app data file, the server and the URL scheme, followed by the query.
		assertTrue(u.matches("file://.*/templates/default_page.html\\?apilevel=4&apiproxy=__localserver__&appid=demo"
				+ "&apphash=[0-9a-f]{40}&appdata=/.*/appdata.json&appserver=http.*/&urlscheme=meridian&page=42"));
		// The template must exist as a real file on disk.
		assertTrue(new File(Uri.parse(u).getPath()).exists());
		assertEquals(0xffffffff, ((ColorDrawable) ((ViewGroup) f.rootView.findViewById(R.id.mr_frame)).getChildAt(0).getBackground()).getColor());
		assertEquals("Welcome", title("Welcome"));
		// title= wins over the page's title
		f = open(page("title=Hours"));
		assertEquals("Hours", title("Welcome"));
		// This definition has a title, a path and a red background, but the explicit URL given
		// alongside it is what gets loaded.
		TemplateDefinition d = new TemplateDefinition("x", new JSONObject("{title:X,path:x.html,background:'#ff0000'}"));
		f = open(new Intent().putExtra("meridian.TemplateDefinition", d).putExtra("meridian.TemplateURL", "http://h/x?title=T"));
		assertEquals("http://h/x?title=T", url(f));
		assertEquals(View.GONE, header().getVisibility());
	}

	@Test
	public void linksReachTheirScreens() {
		f = open(page(null));
		assertEquals("tel:123", go("tel:123").getDataString());
		String placemark = "file://" + AppSession.getSession().getFile("templates/default_placemark.html").getAbsolutePath() + "?placemark=p1&title=Food%20%26%20Drink";
		// Opening the started intent keeps the query, including its percent encoding.
		assertTrue(url(open(go(placemark))).matches(".*/default_placemark.html\\?.*&placemark=p1&title=Food%20%26%20Drink"));
		shadowOf(f.webView).getWebViewClient().onPageFinished(f.webView, placemark);
		// The looper is advanced 100 ms after the placemark page finishes, before the test checks
		// that the beacon service was started.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		is(BeaconService.class, shadowOf(app).getNextStartedService());
	}

	@Test
	public void webLinksGoToTheBrowserAndAppLinksToTheirScreens() {
		f = open(page(null));
		Intent web = go("https://www.example.com/pages/parking");
		// Web links start an implicit view intent with no component.
		assertTrue(Intent.ACTION_VIEW.equals(web.getAction()) && web.getComponent() == null);
		// App links start nothing directly; once the looper drains, the page activity receives the
		// link.
		assertNull(go("meridian://app/pages/77"));
		shadowOf(Looper.getMainLooper()).idle();
		Intent it = shadowOf(app).getNextStartedActivity();
		is(PageActivity.class, it);
		assertEquals("meridian://app/pages/77", it.getDataString());
	}

	@Test
	public void commandsReachTheirScreens() {
		f = open(page(null));
		is(PageActivity.class, cmd("browse", "{url:'meridian://app/pages/7'}"));
		Intent it = cmd("getDirections", "{placemark:{id:p1}}");
		is(DirectionsActivity.class, it);
		assertEquals("p1", ((DirectionsPoint) ((List) it.getSerializableExtra("meridian.DestinationSet")).get(0)).id);
		// A placemark set with a from placemark produces a two-point set and p3 as the start.
		it = cmd("getDirections", "{placemark_set:[{id:p1},{id:p2}],from_placemark:{id:p3}}");
		assertEquals(2, ((List) it.getSerializableExtra("meridian.DestinationSet")).size());
		assertEquals("p3", ((DirectionsPoint) it.getSerializableExtra("meridian.From")).id);
		assertEquals("video/mp4", cmd("playMedia", "{url:'http://h/v.mp4'}").getType());
		is(SlideshowActivity.class, cmd("showImages", "{index:1,images:[{url:a,caption:A},{url:b,caption:B}]}"));
		// Unknown commands and malformed JSON start nothing.
		assertNull(cmd("unknown", "{}"));
		assertNull(go("cmd://{bad"));
	}
}
