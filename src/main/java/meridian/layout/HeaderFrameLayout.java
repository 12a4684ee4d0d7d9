package meridian.layout;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import meridian.model.AppSession;
import meridian.view.HeaderView;

/**
 * A header above a frame holding the list (android.R.id.list) of a ListActivity, on the theme's
 * tint, under the rows' white text.
 */
public class HeaderFrameLayout extends LinearLayout {

	private final HeaderView header;
	private final FrameLayout frame;

	public HeaderFrameLayout(Context context) {
		super(context);
		setOrientation(VERTICAL);
		header = new HeaderView(context);
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		frame = new FrameLayout(context);
		frame.setBackgroundColor(AppSession.getInstance().theme.tintColor);
		ListView list = new ListView(context);
		list.setId(android.R.id.list);
		frame.addView(list);
		addView(frame, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
	}

	public HeaderView getHeader() {
		return header;
	}

	public FrameLayout getFrame() {
		return frame;
	}
}
