/*
 * Shows one image of a list with its caption below. createIntent passes the whole list and an
 * index, and onCreate picks that entry and lays out the image over the caption.
 */
package meridian.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import meridian.model.AppSession;
import meridian.model.SlideImage;

/**
 * Shows the chosen one of a template page's images with its caption.
 */
public class SlideshowActivity extends Activity {

	private static final String EXTRA_IMAGES = "meridian.SlideImages";
	private static final String EXTRA_INDEX = "meridian.SlideIndex";

	public static Intent createIntent(AppSession session, List<SlideImage> images, int index) {
		return new Intent(session.context, SlideshowActivity.class)
				.putExtra(EXTRA_IMAGES, new ArrayList<SlideImage>(images)).putExtra(EXTRA_INDEX, index);
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing index extra means the first image; the index must lie within the list.
		SlideImage shown = ((List<SlideImage>) getIntent().getSerializableExtra(EXTRA_IMAGES)).get(getIntent().getIntExtra(EXTRA_INDEX, 0));
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		ImageView image = new ImageView(this);
		image.setImageURI(Uri.parse(shown.url));
		TextView caption = new TextView(this);
		caption.setText(shown.caption);
		// A height of 0 with weight 1 gives the image all the height the caption leaves.
		layout.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		layout.addView(caption);
		setContentView(layout);
	}
}
