/*
 * A horizontal title bar for the app's screens, built in code rather than from a layout. It holds
 * a single-line white title that takes the spare width, and a search button at the end that starts
 * hidden. Callers set the text, the tint from the session theme and whether the button shows.
 */
package meridian.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import meridian.activity.SearchActivity;
import meridian.model.AppSession;

/**
 * The title bar of the app's screens, with a search button.
 */
public class HeaderView extends LinearLayout {

	private final TextView title;
	private final ImageButton searchButton;

	public HeaderView(Context context) {
		this(context, null);
	}

	public HeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Eight density-independent pixels in device pixels; at density 2.0 that is 16 px, giving
		// a minimum bar height of 96 px.
		int pad = (int) (8 * getResources().getDisplayMetrics().density);
		setGravity(Gravity.CENTER_VERTICAL);
		setMinimumHeight(pad * 6);
		setPadding(pad, 0, 0, 0);
		title = new TextView(context);
		title.setTextColor(Color.WHITE);
		title.setTextSize(20);
		// Zero width with weight 1 lets the title take all the width the button leaves.
		addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		searchButton = new ImageButton(context);
		searchButton.setImageResource(android.R.drawable.ic_menu_search);
		searchButton.setBackgroundColor(Color.TRANSPARENT);
		// Stays hidden until setSearchButtonVisible(true) is called.
		searchButton.setVisibility(GONE);
		searchButton.setOnClickListener(v -> {
			// The click is forwarded only when the bar sits in a SearchActivity; anywhere else it
			// does nothing.
			if (getContext() instanceof SearchActivity) {
				((SearchActivity) getContext()).searchClick(v);
			}
		});
		addView(searchButton);
	}

	/** Paints the bar in the theme's tint. */
	public void setTint(AppSession session) {
		setBackgroundColor(session.theme.tintColor);
	}

	public void setTitle(String text) {
		title.setText(text);
	}

	public void setSearchButtonVisible(boolean visible) {
		searchButton.setVisibility(visible ? VISIBLE : GONE);
	}
}
