package meridian.view;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The view that carries a frame's background (colour or tiled pattern) behind its children.
 */
public class FrameBackgroundView extends FrameLayout {

	/** The only style: a plain background. */
	public static final int DEFAULT_STYLE = 0;

	public FrameBackgroundView(Context context) {
		super(context);
	}

	/**
	 * Puts a new background view behind the frame's children, filling the frame or sized to its
	 * content.
	 */
	public static FrameBackgroundView wrap(FrameLayout frame, int style, boolean fill) {
		FrameBackgroundView view = new FrameBackgroundView(frame.getContext());
		int size = fill ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT;
		frame.addView(view, 0, new LayoutParams(size, size));
		return view;
	}
}
