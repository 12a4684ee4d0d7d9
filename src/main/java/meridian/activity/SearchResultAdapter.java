/*
 * Adapter that renders each entry of the SearchActivity's searchResults.items as a
 * SearchResultRow. Header and section items show a disclosure icon. SearchResult items show an
 * image and decorator, and may start a SearchResolveTask to load their details in the background;
 * the activity's resultsCache tracks these tasks by key. Drawables seen on recycled rows go into a
 * soft-reference cache keyed by URI, so a result shown earlier can reuse its image without
 * reloading.
 */
package meridian.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

import meridian.c.SearchResultRow;
import meridian.model.AppSession;
import meridian.model.SearchHeaderItem;
import meridian.model.SearchItem;
import meridian.model.SearchResult;
import meridian.model.SearchSectionItem;
import meridian.view.DecoratorView;
import meridian.view.UriImageView;

final class SearchResultAdapter extends ArrayAdapter<SearchItem> {
	final SearchActivity activity;
	
	public SearchResultAdapter(SearchActivity searchActivity, Context context) {
		// ArrayAdapter is given the activity's item list itself, so both share one list. Resource
		// id 0 is passed because getView builds its rows directly.
		super(context, 0, searchActivity.searchResults.items);
		this.activity=searchActivity;
	}
	
	/**
	 * Soft references let the garbage collector drop drawables under memory pressure, and a
	 * cleared reference reads as a miss. Entries are only ever added here, never removed.
	 */
	private Map<Uri, SoftReference<Drawable>> drawableCache = new HashMap<Uri, SoftReference<Drawable>>();

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		
		SearchResultRow view = null;
		
		if (convertView == null) {
			view = new SearchResultRow(getContext());
			view.getTitle().setTextColor(SearchActivity.tintColors);
			view.getSubTitle().setTextColor(SearchActivity.tintColors);
		} else {
			// Recycled rows are reused as they are; the cast relies on this adapter receiving back
			// only rows it created.
			view = (SearchResultRow)convertView;
		}

		// Get the item for this view
		SearchItem item = activity.searchResults.items.get(position);

		// Get the views from the item
		UriImageView imageView = view.getImage();
		TextView titleView = view.getTitle();
		TextView subTitleView = view.getSubTitle();
		ImageView disclosureView = view.getDisclosure();
		DecoratorView decoratorView = view.getDecorator();
		
		if (item instanceof SearchHeaderItem || item instanceof SearchSectionItem) {
			// We have a section header or a header view, so show the
			// disclosure icon and don't show the image.
			disclosureView.setImageResource(item.getDisclosureIcon(true));
			imageView.setVisibility(ImageView.GONE);
			disclosureView.setVisibility(ImageView.VISIBLE);
			decoratorView.setVisibility(DecoratorView.GONE);
		}

		else if (item instanceof SearchResult) {
			// We have a search result, so show the image
			SearchResult searchResult = (SearchResult) item;
			imageView.setVisibility(ImageView.VISIBLE);
			disclosureView.setVisibility(ImageView.GONE);
			decoratorView.setResult(searchResult);

			// A detail load starts only when the result has a key, no task is registered for that
			// key and no details are loaded yet. The task is put in resultsCache before execute,
			// so rebinding the row while the task runs does not start a second one.
			if (searchResult.key != null) {
				SearchResolveTask currentOperation = activity.resultsCache.get(searchResult.key);
				if (currentOperation == null && searchResult.details == null) {
					SearchResolveTask task = new SearchResolveTask(activity);
					activity.resultsCache.put(searchResult.key, task);
					task.execute(searchResult);
				}
			}
			
			// Remember the drawable currently shown, then look up the one for this result
			if (imageView.getImageUri() != null && imageView.getDrawable() != null)
				drawableCache.put(imageView.getImageUri(), new SoftReference<Drawable>(imageView.getDrawable()));
			Drawable drawable;
			if (searchResult.imageUri == null) {
				drawable = null;
			} else {
				// For example, a row last showing URI A is rebound to a result with URI B. A's
				// drawable is stored under A, then B is looked up; if B was never cached or its
				// reference was cleared, setImageURI(B) loads it as usual.
				SoftReference<Drawable> reference = drawableCache.get(searchResult.imageUri);
				drawable = reference == null ? null : reference.get();
			}
			
			// Fall back on the usual means of image retrieval
			if (drawable != null) {
				Uri imageUri = searchResult.imageUri;
				// On a cache hit setImageURI is bypassed, so the URI held before is released
				// through the session, and currentUri and loading are updated by hand.
				if (imageView.currentUri != null)
					AppSession.getSession(imageView.getContext()).releaseImage(imageView.currentUri);
				imageView.currentUri = imageUri;
				imageView.loading = false;
				imageView.setImageDrawable(drawable);
			}
			else
				imageView.setImageURI(searchResult.imageUri);
		}
		
		// Show/hide subtitles
		if (item.subtitle.length() > 0)
			subTitleView.setVisibility(TextView.VISIBLE);
		else
			subTitleView.setVisibility(TextView.GONE);
		
		// Set text
		titleView.setText(item.getTitle());
		subTitleView.setText(item.subtitle);

		return view;
	}
	
}
