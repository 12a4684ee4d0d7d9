package meridian.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import meridian.model.AppSession;
import meridian.model.SlideImage;

/**
 * Shows a template page's images one at a time with their captions: a tap on the right half goes
 * to the next image, on the left half to the previous one.
 */
public class SlideshowActivity extends Activity {

	private static final String EXTRA_IMAGES = "meridian.SlideImages";
	private static final String EXTRA_INDEX = "meridian.SlideIndex";

	private List<SlideImage> images;
	private int index;
	private ImageView image;
	private TextView caption;

	public static Intent createIntent(AppSession session, List<SlideImage> images, int index) {
		return new Intent(session.context, SlideshowActivity.class)
				.putExtra(EXTRA_IMAGES, new ArrayList<SlideImage>(images)).putExtra(EXTRA_INDEX, index);
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		images = (List<SlideImage>) getIntent().getSerializableExtra(EXTRA_IMAGES);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		image = new ImageView(this);
		caption = new TextView(this);
		layout.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		layout.addView(caption);
		setContentView(layout);
		show(getIntent().getIntExtra(EXTRA_INDEX, 0));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			show(index + (event.getX() * 2 > getWindow().getDecorView().getWidth() ? 1 : -1));
		}
		return true;
	}

	private void show(int position) {
		if (position >= 0 && position < images.size()) {
			index = position;
			image.setImageURI(Uri.parse(images.get(index).url));
			caption.setText(images.get(index).caption);
		}
	}
}
