package meridian.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.valrorio.meridian.editor.Placemark;

import java.util.Collections;
import java.util.List;

import meridian.model.AppSession;
import meridian.model.DirectionsPoint;
import meridian.model.PageLink;
import meridian.model.SearchResult;

/**
 * Builds the intents that open the app's screens: placemarks, pages, directions, maps and links.
 */
public final class IntentFactory {

	private IntentFactory() {
	}

	/** The placemark's template screen. */
	public static Intent forPlacemark(Context context, Placemark placemark) {
		// Goes through forUri, so the screen is TemplateViewActivity with default_placemark.html
		// and the placemark's id, started as a new task.
		return forUri(context, new Uri.Builder().scheme("meridian").authority("app")
				.appendPath("placemarks").appendPath(placemark.getKey().getId()).build());
	}

	public static Intent createPlacemarkIntent(Context context, Placemark placemark) {
		return forPlacemark(context, placemark);
	}

	/** The page's template screen. */
	public static Intent forLink(Context context, PageLink link) {
		// Built directly, without the new-task flag that forUri adds.
		return new Intent(context, TemplateViewActivity.class)
				.putExtra("meridian.TemplateName", "default_page.html")
				.putExtra("meridian.TemplateKind", "page")
				.putExtra("meridian.TemplateKindId", link.id);
	}

	public static Intent createDirectionsIntent(AppSession session, DirectionsPoint point) {
		return DirectionsActivity.createIntent(session, point, null, null);
	}

	public static Intent forDirectionsPoint(AppSession session, DirectionsPoint point) {
		return createDirectionsIntent(session, point);
	}

	public static Intent createDirectionsIntent(AppSession session, List points) {
		return DirectionsActivity.createIntent(session, null, points, null);
	}

	public static Intent createDirectionsIntent(AppSession session, List points, String type, DirectionsPoint from) {
		// DirectionsActivity reads "meridian.From"; a point with a placemark id starts the route
		// there instead of at the user.
		return DirectionsActivity.createIntent(session, null, points, type).putExtra("meridian.From", from);
	}

	/** The map screen showing the given map. */
	public static Intent forFacility(AppSession session, String facilityId) {
		return new Intent(session.context, MapActivityHost.class).putExtra("meridian.MapId", facilityId);
	}

	public static Intent forSearchResult(Context context, SearchResult result) {
		return forUri(context, result.uri(false));
	}

	/** The screen of an app link (meridian://app/pages/ID or .../placemarks/ID), or null. */
	public static Intent forUri(Context context, Uri uri) {
		// Any other scheme or host gives an empty path, so the result is null.
		List<String> path = "meridian".equals(uri.getScheme()) && "app".equals(uri.getHost())
				? uri.getPathSegments() : Collections.<String>emptyList();
		Intent intent = null;
		if (path.size() == 2 && "pages".equals(path.get(0))) {
			intent = new Intent(Intent.ACTION_VIEW, uri, context, PageActivity.class);
		} else if (path.size() == 2 && "placemarks".equals(path.get(0))) {
			intent = new Intent(context, TemplateViewActivity.class)
					.putExtra("meridian.TemplateName", "default_placemark.html")
					.putExtra("meridian.TemplateKind", "placemark")
					.putExtra("meridian.TemplateKindId", path.get(1));
		}
		// The new-task flag lets a context that is not an activity, such as LinkReceiver's, start
		// the screen.
		return intent == null ? null : intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	}

	/** The app link's screen, else whatever views the URI. */
	public static Intent createUriIntent(Context context, Uri uri) {
		Intent intent = forUri(context, uri);
		return intent != null ? intent : new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	}

	/** A VIEW intent for the URL, which the caller broadcasts to the app's LinkReceiver. */
	public static Intent createUrlIntent(Context context, String url) {
		// The explicit component sends it to LinkReceiver, which then opens its URI through
		// createUriIntent.
		return new Intent(Intent.ACTION_VIEW, Uri.parse(url), context, LinkReceiver.class);
	}
}
