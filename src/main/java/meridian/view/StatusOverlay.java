/*
 * A busy overlay that fills a view group: a centred spinner with a white label underneath, shown
 * only in STYLE_LABEL. The static show and hide find the overlay by a fixed tag, so a group holds
 * at most one through show.
 */
package meridian.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A busy spinner, with a label in STYLE_LABEL, over a view group's content.
 */
public class StatusOverlay extends LinearLayout {

	public static final int STYLE_DEFAULT = 0;
	public static final int STYLE_LABEL = 1;
	private static final String TAG = "meridian.StatusOverlay";

	private final TextView label;

	StatusOverlay(Context context, int style) {
		super(context);
		// The tag is how hide finds this overlay again.
		setTag(TAG);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		addView(new ProgressBar(context));
		label = new TextView(context);
		label.setTextColor(Color.WHITE);
		label.setVisibility(style == STYLE_LABEL ? VISIBLE : GONE);
		addView(label);
	}

	public TextView getLabel() {
		return label;
	}

	/** Shows a new overlay in place of the group's earlier one. */
	public static StatusOverlay show(ViewGroup group, int style) {
		// Removing the earlier overlay first keeps spinners from stacking when show is called
		// twice.
		hide(group);
		StatusOverlay overlay = new StatusOverlay(group.getContext(), style);
		group.addView(overlay, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		return overlay;
	}

	public static void hide(ViewGroup group) {
		// Removes the view carrying the overlay's tag, whether or not it was added by show.
		group.removeView(group.findViewWithTag(TAG));
	}
}
