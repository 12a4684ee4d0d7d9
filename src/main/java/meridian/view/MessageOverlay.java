package meridian.view;

import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A message centred over a frame's content.
 */
public final class MessageOverlay {

	public static final int STYLE_DEFAULT = 0;
	private static final String TAG = "meridian.MessageOverlay";

	private MessageOverlay() {
	}

	/** Shows the text, in the frame's message view (added on first use). */
	public static void show(FrameLayout frame, int style, String text) {
		TextView view = (TextView) frame.findViewWithTag(TAG);
		if (view == null) {
			view = new TextView(frame.getContext());
			view.setTag(TAG);
			view.setGravity(Gravity.CENTER);
			view.setTextColor(Color.WHITE);
			view.setPadding(32, 32, 32, 32);
			frame.addView(view);
		}
		view.setText(text);
	}

	public static void hide(FrameLayout frame) {
		frame.removeView(frame.findViewWithTag(TAG));
	}
}
