/*
 * A horizontal search-list row built in code: an image, a column of title, subtitle and decorator,
 * and a disclosure arrow. The row sets no content; callers fill its children through the getters.
 */
package meridian.c;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import meridian.view.DecoratorView;
import meridian.view.UriImageView;

/**
 * A row of the search list: image, title, subtitle and details, and a disclosure arrow.
 */
public class SearchResultRow extends LinearLayout {

	private final UriImageView image;
	private final TextView title;
	private final TextView subTitle;
	private final DecoratorView decorator;
	private final ImageView disclosure;

	public SearchResultRow(Context context) {
		super(context);
		// Eight density-independent pixels in pixels; at density 2 that is 16, so the image below
		// is 96 pixels square.
		int pad = (int) (8 * getResources().getDisplayMetrics().density);
		setPadding(pad, pad, pad, pad);
		setGravity(Gravity.CENTER_VERTICAL);
		image = new UriImageView(context);
		addView(image, new LayoutParams(pad * 6, pad * 6));
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(VERTICAL);
		texts.setPadding(pad, 0, pad, 0);
		title = new TextView(context);
		title.setTextSize(18);
		texts.addView(title);
		subTitle = new TextView(context);
		texts.addView(subTitle);
		decorator = new DecoratorView(context);
		texts.addView(decorator);
		// Width 0 with weight 1 lets the text column take the width that the image and arrow
		// leave.
		addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		disclosure = new ImageView(context);
		addView(disclosure);
	}

	public TextView getTitle() {
		return title;
	}

	public TextView getSubTitle() {
		return subTitle;
	}

	public UriImageView getImage() {
		return image;
	}

	public ImageView getDisclosure() {
		return disclosure;
	}

	public DecoratorView getDecorator() {
		return decorator;
	}
}
